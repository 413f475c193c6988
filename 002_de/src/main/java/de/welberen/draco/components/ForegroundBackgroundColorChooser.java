/*
 * Input component that picks a foreground and a background colour from a fixed palette, shown as
 * two combo boxes joined by a label. Both boxes list the palette ids in declaration order, and
 * since each id equals its position, a selected index is also an id. The value is one Integer
 * holding the background index from bit 16 up and the foreground index in the low byte; setValue
 * splits it onto the boxes and getValue packs it back. User selections go through one item
 * listener to the shared selection-changed handler, which setValue mutes while it changes the
 * boxes.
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.util.NbBundle;

public class ForegroundBackgroundColorChooser extends JComponent implements InputComponent {

    private static final System.Logger LOG = System.getLogger(ForegroundBackgroundColorChooser.class.getName());

    private static final String LABEL_TEXT = "ForegroundBackgroundColorChooser.on";
    
    private JComboBox<Integer> cmbFgColor;
    private JComboBox<Integer> cmbBgColor;
    private JLabel lblOn;
    /**
     * One listener shared by both boxes, so setValue can detach and re-attach it.
     */
    private ColorChooserItemChangeListener listener;
    
    /**
     * Seventeen colours with ids 0x00 to 0x10 in declaration order; NONE has no Color. The order
     * matters because combo indices are used as ids.
     */
    public enum OsdColors implements IDable, Nameable {
        NONE       (0x00, null, getBundleMessage("OsdColors.none")),
        BLACK      (0x01, new Color(  0,   0,   0), getBundleMessage("OsdColors.black")),
        GRAY1      (0x02, new Color( 28,  28,  28), getBundleMessage("OsdColors.gray1")),
        GRAY2      (0x03, new Color( 60,  60,  60), getBundleMessage("OsdColors.gray2")),
        GRAY3      (0x04, new Color( 93,  93,  93), getBundleMessage("OsdColors.gray3")),
        GRAY4      (0x05, new Color(125, 125, 125), getBundleMessage("OsdColors.gray4")),
        GRAY5      (0x06, new Color(158, 158, 158), getBundleMessage("OsdColors.gray5")),
        GRAY6      (0x07, new Color(190, 190, 190), getBundleMessage("OsdColors.gray6")), // 0xBE
        GRAY7      (0x08, new Color(222, 222, 222), getBundleMessage("OsdColors.gray7")), // 0xDE
        GRAYBLUE   (0x09, new Color(222, 222, 255), getBundleMessage("OsdColors.grayblue")),
        LIGHTORANGE(0x0A, new Color(255, 190, 125), getBundleMessage("OsdColors.lightorange")),
        LIGHTBLUE  (0x0B, new Color(162, 162, 255), getBundleMessage("OsdColors.lightblue")),
        RED        (0x0C, new Color(255,   0,   0), getBundleMessage("OsdColors.red")),
        GREEN      (0x0D, new Color(  0, 255,   0), getBundleMessage("OsdColors.green")),
        YELLOW     (0x0E, new Color(255, 255,   0), getBundleMessage("OsdColors.yellow")),
        BLUE       (0x0F, new Color(  0,   0, 255), getBundleMessage("OsdColors.blue")),
        WHITE      (0x10, new Color(255, 255, 255), getBundleMessage("OsdColors.white"));
        
        private final Color color;
        private final int id;
        private final String name;
        
        private OsdColors(final int id, final Color color, final String name) {
            this.id = id;
            this.color = color;
            this.name = name;
        }
        
        /**
         * Three-bit code of which channels are non-zero: blue is bit 0, green bit 1, red bit 2.
         * YELLOW (255,255,0) gives 0b110 = 6, every gray gives 7 and NONE gives 0.
         */
        public int getRGBCode() {
            int value = 0;
            if (color != null) {
                value = color.getBlue() == 0 ? 0 : 1;
                value |= (color.getGreen() == 0 ? 0 : 1) << 1;
                value |= (color.getRed() == 0 ? 0 : 1) << 2;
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
         * Linear search; an id outside 0x00 to 0x10 throws IllegalArgumentException.
         */
        private static OsdColors valueOfId(final int id) {
            for (OsdColors osdColor : OsdColors.values()) {
                if (osdColor.getId() == id) {
                    return osdColor;
                }
            }
            
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
        
        /**
         * Display names in declaration order, parallel to getIds.
         */
        public static String[] getColors() {
            String[] colors = new String[OsdColors.values().length];

            int index = 0;
            for (OsdColors value: OsdColors.values()) {
                colors[index++] = value.name;
            }
            
            return colors;
        }
        
        public static Integer[] getIds() {
            final Integer[] ids = new Integer[values().length];
            
            int index = 0;
            for (OsdColors value: OsdColors.values()) {
                ids[index++] = value.id;
            }
            
            return ids;
        }
        
        /**
         * Same list with the entry equal to NONE's display name removed, matched by text.
         */
        public static String[] getColorsWithoutNone() {
            final List<String> osdColors = new ArrayList<>(Arrays.asList(getColors()));
            osdColors.remove(NONE.getName());
            return osdColors.toArray(String[]::new);
        }
        
        private static String getBundleMessage(final String messageId) {
            return NbBundle.getMessage(ForegroundBackgroundColorChooser.class, messageId);
        }
    }

    public ForegroundBackgroundColorChooser() {
        super();
        init();
    }
    
    private void init() {
        listener = new ColorChooserItemChangeListener(this);
        
        setLayout(new HorizontalLayout());
        
        cmbFgColor = new JComboBox<>();
        cmbFgColor.addItemListener(listener);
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
    
    /**
     * Listeners are also attached to both boxes, so they hear property changes of the inner combos
     * as well.
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        cmbFgColor.addPropertyChangeListener(listener);
        cmbBgColor.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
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
    public void setName(final String name) {
        // Both boxes get the same name as the chooser.
        super.setName(name);
        cmbFgColor.setName(name);
        cmbBgColor.setName(name);
    }
    
     @Override
    public void setValue(Object obj) {
        // The object is stored as the PROPERTY_VALUE client property whatever its type; only an
        // Integer moves the selections.
        putClientProperty(PROPERTY_VALUE, obj);
        if (obj instanceof Integer) {
            // Muted so these programmatic selections do not reach the selection-changed handler.
            cmbBgColor.removeItemListener(listener);
            cmbFgColor.removeItemListener(listener);
            
            final Integer value = (Integer) obj;
            // Example: 0x000C0010 gives background index 12 (RED) and foreground 16 (WHITE). The
            // shift does not mask, so bits above 23 also land in bgColor.
            final int bgColor = value.intValue() >> 16;
            try {
                // An index below -1 or above 16 makes setSelectedIndex throw
                // IllegalArgumentException; it is logged and that box keeps its previous
                // selection.
                cmbBgColor.setSelectedIndex(bgColor);
            } catch (final IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
            // Only the low byte counts; bits 8 to 15 are ignored.
            final int fgColor = (value.intValue() & 0xFF);
            try {
                cmbFgColor.setSelectedIndex(fgColor);
            } catch (final IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
            
            cmbBgColor.addItemListener(listener);
            cmbFgColor.addItemListener(listener);
        }
    }
    
    @Override
    public Object getValue() {
        // Inverse of setValue: background 12 and foreground 16 give 12 << 16 | 16 = 786448. A box
        // with no selection, index -1, is masked to 0xFF.
        Integer value = ((0xFF & cmbBgColor.getSelectedIndex()) << 16);
        value = ((0xFF & cmbFgColor.getSelectedIndex()) | value);
        return value;
    }
    
    /**
     * Turns every item event on either box, deselection as well as selection, into an ActionEvent
     * with command "SELECTED" whose source is the chooser.
     */
    private static final class ColorChooserItemChangeListener implements ItemListener {

        private final ForegroundBackgroundColorChooser source;
        
        private ColorChooserItemChangeListener(final ForegroundBackgroundColorChooser source) {
            this.source = source;
        }
        
        @Override
        public void itemStateChanged(final ItemEvent e) {
            InputComponentFunctionality.SelectionChangedListener.getInstance().actionPerformed(new ActionEvent(source, 0, "SELECTED"));
        }
    }
    
    private static final class ComboBoxRenderer extends JLabel implements ListCellRenderer<Integer> {
        
        /**
         * The owning combo box; painting fills its full size rather than only the cell's.
         */
        private final JComponent component;
        private Color bgColor;
        
        public ComboBoxRenderer(final JComponent component) {
            this.component = component;
            super.setOpaque(true);
        }
        
        @Override
        public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value == null) {
                super.setText("");
                bgColor = null;
                super.setBackground(null);
                return this;
            }
            final int colorIndex = value.intValue();
            // Ids 0, 8, 9, 13, 14 and 16 (NONE, GRAY7, GRAYBLUE, GREEN, YELLOW, WHITE) get dark
            // gray text, all others white.
            if (colorIndex == 0 || colorIndex == 9 || colorIndex == 8 || colorIndex == 13 || colorIndex == 14 || colorIndex == 16) {
                super.setForeground(Color.DARK_GRAY);
            } else { 
                super.setForeground(Color.WHITE);
            }
            super.setText(OsdColors.valueOfId(colorIndex).getName());
            bgColor = OsdColors.valueOfId(colorIndex).getColor();
            super.setBackground(bgColor);
            return this;
        }
        
        @Override
        protected void paintComponent(final Graphics g) {
            // NONE has no colour, so nothing is filled and only the label's own painting runs.
            if (bgColor != null) {
                g.setColor(bgColor);
                g.fillRect(0,0,component.getSize().width, component.getSize().height);
            }
            super.paintComponent(g);
        }
    }
}
