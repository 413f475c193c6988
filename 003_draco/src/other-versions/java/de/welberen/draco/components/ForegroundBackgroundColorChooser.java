/*
 * Lets the user pick a foreground and a background OSD colour from two combo boxes with a bundle
 * label between them, and exposes the pair as one packed Integer through the InputComponent value
 * methods. Both combos hold the OsdColors ids in enum order, and since each id equals its
 * position, a selected index doubles as a colour id. One item listener forwards every combo change
 * to the shared SelectionChangedListener, and setValue detaches it while it syncs the combos. A
 * custom renderer paints each entry on its own colour with a contrasting text colour.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.util.NbBundle;

public class ForegroundBackgroundColorChooser extends JComponent implements InputComponent {
    
    private static final Logger LOG = Logger.getLogger(ForegroundBackgroundColorChooser.class.getName());

    private static final String LABEL_TEXT = "ForegroundBackgroundColorChooser.on";

    private JComboBox<Integer> cmbFgColor;

    private JComboBox<Integer> cmbBgColor;

    private JLabel lblOn;

    /**
     * One instance serves both combos, so setValue can detach and re-attach it with a single
     * reference.
     */
    private ColorChooserItemChangeListener listener;

    /**
     * Enumeration of the available OSD colors.
     *
     */
    public static enum OsdColors implements IDable, Nameable {

        NONE(0, null, getBundleMessage("OsdColors.none")),
        BLACK(1, new Color(0, 0, 0), getBundleMessage("OsdColors.black")),
        GRAY1(2, new Color(28, 28, 28), getBundleMessage("OsdColors.gray1")),
        GRAY2(3, new Color(60, 60, 60), getBundleMessage("OsdColors.gray2")),
        GRAY3(4, new Color(93, 93, 93), getBundleMessage("OsdColors.gray3")),
        GRAY4(5, new Color(125, 125, 125), getBundleMessage("OsdColors.gray4")),
        GRAY5(6, new Color(158, 158, 158), getBundleMessage("OsdColors.gray5")),
        GRAY6(7, new Color(190, 190, 190), getBundleMessage("OsdColors.gray6")),
        GRAY7(8, new Color(222, 222, 222), getBundleMessage("OsdColors.gray7")),
        GRAYBLUE(9, new Color(222, 222, 255), getBundleMessage("OsdColors.grayblue")),
        LIGHTORANGE(10, new Color(255, 190, 125), getBundleMessage("OsdColors.lightorange")),
        LIGHTBLUE(11, new Color(162, 162, 255), getBundleMessage("OsdColors.lightblue")),
        RED(12, new Color(255, 0, 0), getBundleMessage("OsdColors.red")),
        GREEN(13, new Color(0, 255, 0), getBundleMessage("OsdColors.green")),
        YELLOW(14, new Color(255, 255, 0), getBundleMessage("OsdColors.yellow")),
        BLUE(15, new Color(0, 0, 255), getBundleMessage("OsdColors.blue")),
        WHITE(16, new Color(255, 255, 255), getBundleMessage("OsdColors.white"));
        
        private final Color color;
        private final int id;
        private final String name;
        
        OsdColors(final int id, final Color color, final String name) {
            this.id = id;
            this.color = color;
            this.name = name;
        }
        
        /**
         * Builds a 3-bit code from which channels are nonzero: blue is bit 0, green bit 1, red bit
         * 2. RED gives 4, LIGHTORANGE (255,190,125) gives 7, and BLACK and NONE give 0, so every
         * grey gives 7 just like WHITE.
         */
        public int getRGBCode() {
            int value = 0;
            if (color != null) {
                value = (color.getBlue() == 0) ? 0x00 : 0x01;
                value |= ((color.getGreen() == 0) ? 0x00 : 0x01) << 1;
                value |= ((color.getRed() == 0) ? 0x00 : 0x01) << 2;
            }
            return value;
        }
        
        private Color getColor() {
            return color;
        }
        
        @Override
        public int getId() {
            return id;
        }
        
        @Override
        public String getName() {
            return name;
        }
        
        /**
         * Linear search by id; an id with no constant throws IllegalArgumentException.
         */
        private static OsdColors valueOfId(final int id) {
            for (OsdColors osdColor : values()) {
                if (osdColor.getId() == id) {
                    return osdColor;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
        
        public static String[] getColors() {
            // Order follows values(), the same as getIds, so the two arrays line up index by
            // index.
            String[] colors = new String[values().length];
            int index = 0;
            
            for (OsdColors value : values()) {
                colors[index++] = value.name;
            }
            
            return colors;
        }
        
        public static Integer[] getIds() {
            Integer[] ids = new Integer[values().length];
            int index = 0;
            
            for (OsdColors value : values()) {
                ids[index++] = value.id;
            }
            
            return ids;
        }
        
        public static String[] getColorsWithoutNone() {
            List<String> osdColors = new ArrayList<>(Arrays.asList(getColors()));
            // Removes the first entry equal to NONE's localised name, leaving 16 names.
            osdColors.remove(NONE.getName());
            return osdColors.toArray(new String[osdColors.size()]);
        }
        
        private static String getBundleMessage(final String messageId) {
            return NbBundle.getMessage(ForegroundBackgroundColorChooser.class, messageId);
        }
        
    }

    public ForegroundBackgroundColorChooser() {
        init();
    }

    private void init() {
        listener = new ColorChooserItemChangeListener(this);
        setLayout(new HorizontalLayout());
        cmbFgColor = new JComboBox<>();
        cmbFgColor.addItemListener(listener);
        // Ids 0 to 16 in declaration order, so combo index N holds id N; getValue and setValue
        // rely on this.
        cmbFgColor.setModel(new DefaultComboBoxModel<>(OsdColors.getIds()));
        cmbFgColor.setRenderer(new ComboBoxRenderer(cmbFgColor));
        cmbBgColor = new JComboBox<>();
        cmbBgColor.addItemListener(listener);
        cmbBgColor.setModel(new DefaultComboBoxModel<>(OsdColors.getIds()));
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
        // The same listener is registered on the chooser and both combos, so it hears property
        // changes from all three; removePropertyChangeListener mirrors this.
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
        // Stored as given even when it is not an Integer, in which case the combos keep their
        // current selection.
        putClientProperty(PROPERTY_VALUE, obj);
        
        if (obj instanceof Integer) {
            // Item listeners are detached so these programmatic selections do not notify
            // SelectionChangedListener.
            cmbBgColor.removeItemListener(listener);
            cmbFgColor.removeItemListener(listener);
            Integer value = (Integer) obj;
            // The background comes from bits 16 and up; 0x000C0001 gives background 12 (RED) and
            // foreground 1 (BLACK). An index above 16 or below -1 makes setSelectedIndex throw,
            // which is logged and leaves that combo unchanged.
            int bgColor = value >> 16;
            try {
                cmbBgColor.setSelectedIndex(bgColor);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            // The foreground is the low byte only; bits 8 to 15 are ignored.
            int fgColor = value & 0xFF;
            try {
                cmbFgColor.setSelectedIndex(fgColor);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            cmbBgColor.addItemListener(listener);
            cmbFgColor.addItemListener(listener);
        }
    }

    @Override
    public Object getValue() {
        // Inverse of setValue: background index in bits 16 to 23, foreground in the low byte. With
        // no selection the index -1 masks to 255.
        Integer value = (0xFF & cmbBgColor.getSelectedIndex()) << 16;
        value = (0xFF & cmbFgColor.getSelectedIndex()) | value;
        return value;
    }
    
    
    private static final class ColorChooserItemChangeListener implements ItemListener {

        private final ForegroundBackgroundColorChooser source;

        ColorChooserItemChangeListener(final ForegroundBackgroundColorChooser source) {
            this.source = source;
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            // Runs once per item event, and a combo change yields both a deselect and a select
            // event; the event source is the chooser, not the combo.
            InputComponentFunctionality.SelectionChangedListener.getInstance().actionPerformed(new ActionEvent(source, 0, "SELECTED"));
        }

    }
    
    
    /**
     * Renders each id as its colour's name on that colour; the colour of the last rendered value
     * is kept in bgColor for paintComponent.
     */
    private static final class ComboBoxRenderer extends JLabel implements ListCellRenderer<Integer> {

        private final JComponent component;
        private Color bgColor;

        ComboBoxRenderer(final JComponent component) {
            this.component = component;
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(final JList<? extends Integer> list, final Integer value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // A null value, as when the combo has no selection, renders blank with no fill.
            if (value == null) {
                setText("");
                setBackground(bgColor = null);
                return this;
            }
            final int colorIndex = value;
            
            // Ids 0, 8, 9, 13, 14 and 16 (NONE, GRAY7, GRAYBLUE, GREEN, YELLOW, WHITE) get dark
            // grey text; every other colour gets white text.
            if (colorIndex != 0x00 && colorIndex != 0x09 && colorIndex != 0x08 && colorIndex != 0x0D && colorIndex != 0x0E && colorIndex != 0x10) {
                setForeground(Color.WHITE);
            } else {
                setForeground(Color.DARK_GRAY);
            }
            
            setText(OsdColors.valueOfId(colorIndex).getName());
            // For NONE the colour is null, so no background is set and paintComponent skips its
            // fill.
            setBackground(bgColor = OsdColors.valueOfId(colorIndex).getColor());
            
            return this;
        }

        @Override
        protected void paintComponent(final Graphics g) {
            if (bgColor != null) {
                g.setColor(bgColor);
                // Fills using the combo box's size rather than the label's own, then lets the
                // label draw its text on top.
                g.fillRect(0, 0, component.getSize().width, component.getSize().height);
            }
            super.paintComponent(g);
        }
    }

}
