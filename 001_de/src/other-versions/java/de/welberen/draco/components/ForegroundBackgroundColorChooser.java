/*
 * Input component for picking a foreground and a background colour from one 17-entry palette,
 * shown as two combo boxes joined by a localized label. Each combo holds palette indexes 0 to 16
 * rather than colours, and the renderer looks each index up in OSD_COLORS to show its name on its
 * colour. The value is one Integer that packs the background index from bit 16 upward and the
 * foreground index in the low 8 bits. Selection changes in either combo are reported as a
 * "SELECTED" action to the shared SelectionChangedListener, except during setValue, which detaches
 * the listener while it selects.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.util.NbBundle;

public class ForegroundBackgroundColorChooser extends JComponent implements InputComponent {

    /**
     * Key looked up through NbBundle for the label text between the two combos.
     */
    private static final String LABEL_TEXT = "ForegroundBackgroundColorChooser.on"; // NOI18N
    /**
     * An entry's array position is the index stored in the combo models. Entry 0 has no colour and
     * shows as "----" with no fill of its own.
     */
    private static final OsdColor[] OSD_COLORS = new OsdColor[]{
                new OsdColor(null, "----"),
                new OsdColor(new Color(0, 0, 0), "black"),
                new OsdColor(new Color(28, 28, 28), "gray 1"),
                new OsdColor(new Color(60, 60, 60), "gray 2"),
                new OsdColor(new Color(93, 93, 93), "gray 3"),
                new OsdColor(new Color(125, 125, 125), "gray 4"),
                new OsdColor(new Color(158, 158, 158), "gray 5"),
                new OsdColor(new Color(190, 190, 190), "gray 6"),
                new OsdColor(new Color(222, 222, 222), "gray 7"),
                new OsdColor(new Color(222, 222, 255), "grayblue"),
                new OsdColor(new Color(255, 190, 125), "lightorange"),
                new OsdColor(new Color(162, 162, 255), "lightblue"),
                new OsdColor(new Color(255, 0, 0), "red"),
                new OsdColor(new Color(0, 255, 0), "green"),
                new OsdColor(new Color(255, 255, 0), "yellow"),
                new OsdColor(new Color(0, 0, 255), "blue"),
                new OsdColor(new Color(255, 255, 255), "white")
            };

    /**
     * Both combos hold Integer palette indexes, not Color objects.
     */
    private JComboBox<Integer> cmbFgColor;
    private JComboBox<Integer> cmbBgColor;
    private JLabel lblOn;
    private ColorChooserItemChangeListener listener;

    public ForegroundBackgroundColorChooser() {
        init();
    }

    private void init() {
        listener = new ColorChooserItemChangeListener(this);

        setLayout(new HorizontalLayout());
        cmbFgColor = new JComboBox<Integer>();
        cmbFgColor.addItemListener(listener);
        cmbFgColor.setModel(createColorModel());
        cmbFgColor.setRenderer(new ComboBoxRenderer(cmbFgColor));
        cmbBgColor = new JComboBox<Integer>();
        cmbBgColor.addItemListener(listener);
        cmbBgColor.setModel(createColorModel());
        cmbBgColor.setRenderer(new ComboBoxRenderer(cmbBgColor));

        lblOn = new JLabel(NbBundle.getMessage(ForegroundBackgroundColorChooser.class, LABEL_TEXT));

        add(cmbFgColor);
        add(lblOn);
        add(cmbBgColor);

        setMinimumSize(new Dimension(14, 26));
        setPreferredSize(new Dimension(14, 26));
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        cmbFgColor.addPropertyChangeListener(listener);
        cmbBgColor.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        cmbFgColor.removePropertyChangeListener(listener);
        cmbBgColor.removePropertyChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        cmbFgColor.setEnabled(enabled);
        cmbBgColor.setEnabled(enabled);
        lblOn.setEnabled(enabled);
    }

    public JComboBox getCmbFgColor() {
        return cmbFgColor;
    }

    public JComboBox getCmbBgColor() {
        return cmbBgColor;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        cmbFgColor.setName(name);
        cmbBgColor.setName(name);
    }

    @Override
    public void setValue(Object obj) {
        // The client property is stored for any object, but only an Integer changes the
        // selections; any other value leaves both combos as they are.
        putClientProperty(InputComponent.PROPERTY_VALUE, obj);

        if (obj instanceof Integer) {
            cmbBgColor.removeItemListener(listener);
            cmbFgColor.removeItemListener(listener);

            Integer value = (Integer) obj;

            // set backgroundcolor
            int bgColor = value >> 16;
            cmbBgColor.setSelectedIndex(bgColor);

            // set foregroundcolor
            int fgColor = value & 0xFF;
            cmbFgColor.setSelectedIndex(fgColor);

            cmbBgColor.addItemListener(listener);
            cmbFgColor.addItemListener(listener);
        }
    }

    @Override
    public Object getValue() {
        // Inverse of setValue: background 12 and foreground 5 give (12 << 16) | 5 = 786437. An
        // unselected combo's -1 is masked to 255.
        Integer value = (0xFF & cmbBgColor.getSelectedIndex()) << 16;
        value = (0xFF & cmbFgColor.getSelectedIndex()) | value;
        return value;
    }

    private ComboBoxModel<Integer> createColorModel() {
        // Indexes 0 to 16 match the positions in OSD_COLORS one to one.
        DefaultComboBoxModel<Integer> colorModel = new DefaultComboBoxModel<Integer>(new Integer[]{
                    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        return colorModel;
    }

    /**
     * One instance is shared by both combos and ignores the event details. Since it does not
     * filter by state, the DESELECTED and SELECTED events of a single change both trigger a
     * report.
     */
    private final static class ColorChooserItemChangeListener implements ItemListener {

        private final ForegroundBackgroundColorChooser source;

        ColorChooserItemChangeListener(ForegroundBackgroundColorChooser source) {
            this.source = source;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // The event source is the chooser, not the combo that changed, so receivers see one
            // component.
            InputComponentFunctionality.SelectionChangedListener.getInstance().actionPerformed(new ActionEvent(source, 0, "SELECTED"));
        }

    }

    private static final class ComboBoxRenderer extends JLabel implements ListCellRenderer<Integer> {

        private final JComponent component;
        private Color bgColor;

        public ComboBoxRenderer(JComponent component) {
            this.component = component;
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value means there is nothing to show, so the cell is blank and unfilled.
            if (value == null) {
                setText("");
                setBackground(bgColor = null);
                return this;
            }
            int colorIndex = value;
            // Dark gray text is used on "----", gray 7, grayblue, green, yellow and white, and
            // white text on all other entries.
            if (colorIndex == 0 || colorIndex == 9 || colorIndex == 8 || colorIndex == 13 || colorIndex == 14 || colorIndex == 16) {
                setForeground(Color.DARK_GRAY);
            } else {
                setForeground(Color.WHITE);
            }
            setText(OSD_COLORS[colorIndex].getName());
            // The colour is kept so that paintComponent can fill with it.
            setBackground(bgColor = OSD_COLORS[colorIndex].getColor());
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (bgColor != null) {
                g.setColor(bgColor);
                // Fills an area the size of the owning combo, not of this label, before the label
                // paints its text.
                g.fillRect(0, 0, component.getSize().width, component.getSize().height);
            }
            super.paintComponent(g);
        }

    }

    private final static class OsdColor {

        private final Color color;
        private final String name;

        public OsdColor(Color color, String name) {
            this.color = color;
            this.name = name;
        }

        public Color getColor() {
            return color;
        }

        public String getName() {
            return name;
        }
    }

}
