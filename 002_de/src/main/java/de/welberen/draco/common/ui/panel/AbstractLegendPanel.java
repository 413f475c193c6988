package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Basisklasse für ein Panel, welches eine Legende darstellt.
 *
 * <p> Der Konstruktor setzt <code>setBorder</code> auf <code>BorderFactory.createEmptyBorder()</code>
 * und <code>setOpaque</code> auf <code>false</code>. Danach ruft er init() auf, welche von den
 * spezialisierten Unterklassen selbst implementiert werden muss.
 *
 */
public abstract class AbstractLegendPanel extends JPanel {

    public static final int ICON_SIZE = 22;

    /**
     * Creates a new instance of AbstractLegendPanel
     */
    public AbstractLegendPanel(final LayoutManager layout) {
        super(layout);

        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        // Runs during the superclass constructor, so field initializers of the subclass have not
        // run yet when init() is called.
        init();
    }

    /**
     * Muss von Unterklassen implementiert werden.
     */
    protected abstract void init();

    /**
     * Fügt eine statusfarbe in das Panel ein.
     *
     * @param panel der Parent des Panels, welche die statusfarb-Labels enthält
     * @param color die Farbe, welche bei dem Label angezeigt werden soll
     * @param text der Text welcher angezeigt werden soll
     * @param row die Zeile, in welche die Statusfarbe eingefügt werden soll
     * @param col die Spalte, in welche die Statusfarbe eingefügt werden soll
     * @param full wenn gesetzt wird das label komplett mit der angegebenen farbe gefüllt
     */
    public void addColorState(final JPanel panel, final Color color, final String text, final int row, final int col, final boolean full) {
        // Each entry takes two grid columns: the swatch at col and the text at col + 1. The next
        // entry in the same row therefore starts at col + 2.
        Label label = new Label();
        label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));

        Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);

        // The label is 22 pixels square. With the 2-pixel empty border and an 11-pixel line on
        // each side (26 > 22), the line covers the whole inside, so the swatch shows as solid
        // colour. The background is not painted because the label is not opaque.
        if (full) {
            label.setOpaque(false);
            label.setBackground(color);
            border = new CompoundBorder(border, BorderFactory.createLineBorder(color, 11));
        } else {
            // A 2-pixel line inside the 2-pixel margin leaves an outlined frame with an empty
            // centre.
            border = new CompoundBorder(border, BorderFactory.createLineBorder(color, 2));
        }
        label.setBorder(border);
        // Weight 0 and a 3-pixel left inset keep the swatch at its preferred size; the text column
        // gets weight 1 and takes the spare space.
        panel.add(label, getGridBagConstraints(col, row, 0, 3));

        label = new Label(text);
        // Only text labels that start from an even column get the fixed width, so descriptions in
        // stacked rows line up.
        if ((col % 2) == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), ICON_SIZE));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }

    /**
     * Liefert einen Hinweis, welcher Platz maximal für die Beschreibungen vorgesehen ist.
     *
     * @return maximal benötigte Breite für den beschreibenden Text
     */
    protected abstract int getMaximumLabelWidth();

    /**
     * Fügt ein Icon mit beschreibendem Text in das Panel ein.
     *
     * @param panel der Parent, welcher die Labels enthält
     * @param icon das anzuzeigende Icon
     * @param text der Text welcher angezeigt werden soll
     * @param row die Zeile, in welche das Icon eingefügt werden soll
     * @param col die Spalte, in welche das Icon eingefügt werden soll
     */
    public void addIcon(final JPanel panel, final ImageIcon icon, final String text, final int row, final int col) {
        Label label = new Label();
        label.setIcon(icon);

        // Same cell layout as addColorState, so icons and colour swatches can share one legend
        // grid.
        panel.add(label, getGridBagConstraints(col, row, 0, 3));
        label = new Label(text);
        if ((col % 2) == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), ICON_SIZE));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }

    /**
     * The weight is used for both x and y. Insets are top 4 and right 1, with a left inset chosen
     * by the caller.
     */
    protected GridBagConstraints getGridBagConstraints(int gridx, int gridy, int weight, int insetLeft) {
        return new GridBagConstraintsBuilder(gridx, gridy)
                .weightx(weight)
                .weighty(weight)
                .anchor(GridBagConstraints.WEST)
                .insets(new Insets(4, insetLeft, 0, 1))
                .build();
    }

    public static class Label extends JLabel {

        public Label() {
        }

        public Label(String text) {
            super(text);
        }

        @Override
        public void setFont(Font font) {
            super.setFont(font);
        }

        /**
         * JLabel's constructor calls updateUI, so these UIManager values are used from creation on
         * and again after every look-and-feel change. A missing key yields null, which leaves the
         * foreground and font to be inherited.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            setForeground(UIManager.getColor("buttonPanelForeground"));
            setFont(UIManager.getFont("PanelFontInfo"));
        }
    }

}
