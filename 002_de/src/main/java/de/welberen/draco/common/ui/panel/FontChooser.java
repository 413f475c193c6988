/*
 * Lets the user pick font family, size, bold, italic, underline and colour, and shows the result
 * on a preview label. Every control except the colour button calls updatePreview through one
 * shared listener. updatePreview rebuilds the shared attributes map from the current control state
 * and applies it, together with the chosen colour, to the preview. The colour button opens the
 * embedded JColorChooser in a dialog owned by the given frame, then keeps or restores its colour
 * depending on the choice. setAttributes loads a text style into the controls, and getAttributes
 * and getColor read the result back.
 */
package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class FontChooser extends JPanel {

    private static final String PREVIEW_TEXT = "Preview Font";
    /**
     * The offered sizes are kept as strings; updatePreview parses the selected one with
     * Float.valueOf, so every entry must be numeric.
     */
    private static final String[] FONT_SIZES = new String[]{"8", "9", "10", "11", "12",
        "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
    private final JFrame parent;
    private String[] fontNames;
    private JComboBox<String> cmbFontName;
    private JComboBox<String> cmbFontSize;
    private JToggleButton btnBold;
    private JToggleButton btnItalic;
    private JToggleButton btnUnderline;
    private JButton btnColor;
    private FontLabel previewLabel;
    /**
     * One chooser instance is reused for every colour dialog, and its current colour is the colour
     * state of this panel.
     */
    private final JColorChooser colorChooser;
    /**
     * A live map rebuilt by each updatePreview call; getAttributes hands out this same instance,
     * so its contents change with later edits.
     */
    private final Map<TextAttribute, Object> attributes;

    public FontChooser(JFrame parent) {
        super(new GridBagLayout());
        this.parent = parent;
        this.colorChooser = new JColorChooser();
        // An empty panel replaces the chooser's default preview area.
        colorChooser.setPreviewPanel(new JPanel());
        // Removes the panel at index 1 until only the first chooser panel remains; the index stays
        // 1 because the array shrinks after each removal.
        while (colorChooser.getChooserPanels().length > 1) {
            colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[1]);
        }
        this.attributes = new HashMap<>();
        initComponent();
    }

    private void initComponent() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // All installed font family names fill the family combo, which spans all five columns of
        // row 0.
        fontNames = ge.getAvailableFontFamilyNames();
        GridBagConstraintsBuilder gbc = new GridBagConstraintsBuilder();
        gbc.gridwidth(5);
        gbc.fill(GridBagConstraints.BOTH);

        FontChooser.UpdateActionListener listener = new FontChooser.UpdateActionListener();
        cmbFontName = new JComboBox<>();
        cmbFontName.setModel(new DefaultComboBoxModel<>(fontNames));
        cmbFontName.addActionListener(listener);
        add(cmbFontName, gbc.build());

        gbc = new GridBagConstraintsBuilder(0, 1);
        gbc.fill(GridBagConstraints.BOTH);
        gbc.weightx(1.0);
        cmbFontSize = new JComboBox<>();
        // All controls share this one listener, so any change re-renders the preview.
        cmbFontSize.addActionListener(listener);
        cmbFontSize.setModel(new DefaultComboBoxModel<>(FONT_SIZES));
        add(cmbFontSize, gbc.build());

        gbc = new GridBagConstraintsBuilder(1, 1);
        btnBold = new JToggleButton("<html><b>B</b>");
        btnBold.addActionListener(listener);
        add(btnBold, gbc.build());
        gbc = new GridBagConstraintsBuilder(2, 1);
        btnItalic = new JToggleButton("<html><i>I</i>");
        btnItalic.addActionListener(listener);
        add(btnItalic, gbc.build());
        gbc = new GridBagConstraintsBuilder(3, 1);
        btnUnderline = new JToggleButton("<html><u>U</u>");
        btnUnderline.addActionListener(listener);
        add(btnUnderline, gbc.build());
        gbc = new GridBagConstraintsBuilder(4, 1);
        btnColor = new JButton(" ");
        btnColor.addActionListener(new ColorChooserListener());
        // The swatch starts red until setAttributes or the colour dialog sets it.
        btnColor.setBackground(Color.red);
        add(btnColor, gbc.build());

        gbc = new GridBagConstraintsBuilder(0, 2);
        gbc.gridwidth(5);
        gbc.insets(new Insets(2, 0, 0, 0));
        gbc.fill(GridBagConstraints.BOTH);

        JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.add(previewLabel = new FontLabel(PREVIEW_TEXT), BorderLayout.CENTER);
        add(previewPanel, gbc.build());
    }

    /**
     * This only takes the combo out of the layout; it keeps its selection, and updatePreview still
     * reads the family from it.
     */
    public void removeFontNamesPanel() {
        remove(cmbFontName);
    }

    public Map<TextAttribute, Object> getAttributes() {
        return attributes;
    }

    public Color getColor() {
        return colorChooser.getColor();
    }

    public void setAttributes(AttributeSet attrs) {
        String name = StyleConstants.getFontFamily(attrs);
        // On a non-editable combo, a family or size that is not in the list leaves the previous
        // selection unchanged.
        cmbFontName.setSelectedItem(name);

        int size = StyleConstants.getFontSize(attrs);
        cmbFontSize.setSelectedItem(String.valueOf(size));

        // Setting toggle states programmatically fires no action events, so the explicit
        // updatePreview at the end is what applies them and the colour.
        btnBold.setSelected(StyleConstants.isBold(attrs));
        btnItalic.setSelected(StyleConstants.isItalic(attrs));
        btnUnderline.setSelected(StyleConstants.isUnderline(attrs));

        colorChooser.setColor(StyleConstants.getForeground(attrs));
        btnColor.setBackground(StyleConstants.getForeground(attrs));
        updatePreview();
    }

    protected void updatePreview() {
        StringBuilder previewText = new StringBuilder(PREVIEW_TEXT);
        String name = (String) cmbFontName.getSelectedItem();
        String size = (String) cmbFontSize.getSelectedItem();

        // Cleared first so that a style switched off does not linger from the previous call.
        attributes.clear();
        attributes.put(TextAttribute.FAMILY, name);
        attributes.put(TextAttribute.SIZE, Float.valueOf(size));

        // The wrapping must come first because the next block's offsets assume it: 6 is the length
        // of "<html>" and 7 of "</html>". Traced: "<html>Preview Font</html>" (25 chars) gets
        // "<u>" at 6, then 28 minus 7 = 21 places "</u>" just before "</html>".
        if (btnUnderline.isSelected()) {
            previewText.insert(0, "<html>");
            previewText.append("</html>");
        }

        if (btnUnderline.isSelected()) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
            previewText.insert(6, "<u>");
            previewText.insert(previewText.length() - 7, "</u>");
        }

        if (btnBold.isSelected()) {
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        }

        if (btnItalic.isSelected()) {
            attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        }

        Font font = new Font(attributes);

        previewLabel.setText(previewText.toString());
        previewLabel.setFont(font);
        Color color = colorChooser.getColor();
        // Pure white text would vanish on the white preview, so that one colour gets a grey
        // background instead.
        if (color.getRed() == 255 && color.getGreen() == 255 && color.getBlue() == 255) {
            previewLabel.setBackground(Color.GRAY);
        } else {
            previewLabel.setBackground(Color.WHITE);
        }
        previewLabel.setForeground(color);

        previewLabel.repaint();
    }

    private static final class FontLabel extends JLabel {

        FontLabel(String text) {
            super(text, JLabel.CENTER);
            setBackground(Color.white);
            setForeground(Color.black);
            setOpaque(true);
            setBorder(new LineBorder(Color.black));
            setPreferredSize(new Dimension(130, 70));
        }
    }

    private final class UpdateActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updatePreview();
        }
    }

    private final class ColorChooserListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog is built and shown on a later event-dispatch turn; being document-modal,
            // setVisible blocks until it closes.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    BaseDialog dlg = BaseDialog.create(
                            parent,
                            Bundle.FontChooser_colorchooser_title(),
                            Dialog.ModalityType.DOCUMENT_MODAL,
                            colorChooser,
                            BaseDialog.Option.OK,
                            BaseDialog.Option.CANCEL);
                    dlg.setDefaultButton(BaseDialog.Option.OK);
                    dlg.setResizable(false);
                    dlg.pack();
                    // The colour is remembered before showing because edits in the dialog change
                    // the shared chooser directly; any result other than OK restores it.
                    final Color previous = colorChooser.getColor();
                    dlg.setVisible(true);
                    // Only OK copies the chosen colour to the swatch and re-renders the preview.
                    if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                        btnColor.setBackground(colorChooser.getColor());
                        updatePreview();
                    } else {
                        colorChooser.setColor(previous);
                    }
                }
            });
        }
    }
}
