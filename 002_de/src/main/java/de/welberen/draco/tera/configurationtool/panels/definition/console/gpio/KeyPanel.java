/*
 * Edits a hot key packed into one int: the upper byte holds eight modifier flags set by check
 * boxes, and the low byte holds a HID scan code chosen from a combo box. The keyboard layout combo
 * writes the chosen layout into the extender's general OSD data and then rebuilds the scan-code
 * list from that layout. setKey looks up the code in the table of the currently stored layout, so
 * the layout must be in place before a key is loaded. getKey and setKey use the same bit masks in
 * opposite directions.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console.gpio;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.gpio.HidScanCode;
import de.welberen.draco.tera.common.gpio.HidScanCodeDe129;
import de.welberen.draco.tera.common.gpio.HidScanCodeDefault;
import de.welberen.draco.tera.common.gpio.HidScanCodeUs103P;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.Keyboard;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class KeyPanel extends JPanel {
    
    /**
     * Equals 8, so the modifier mask sits in the byte directly above the scan-code byte.
     */
    public static final int SHIFT = Byte.SIZE;

    /**
     * Holds the layout: updateDataModel and setKey read it, and the layout listener writes it.
     */
    private ExtenderData extenderData;
    
    private JCheckBox chkLeftCtrl = new JCheckBox(TeraConstants.HotKey.LEFTCONTROL.getName());
    private JCheckBox chkLeftShift = new JCheckBox(TeraConstants.HotKey.LEFTSHIFT.getName());
    private JCheckBox chkLeftAlt = new JCheckBox(TeraConstants.HotKey.LEFTALT.getName());
    private JCheckBox chkLeftWin = new JCheckBox(TeraConstants.HotKey.LEFTWIN.getName());
    private JCheckBox chkRightCtrl = new JCheckBox(TeraConstants.HotKey.RIGHTCONTROL.getName());
    private JCheckBox chkRightShift = new JCheckBox(TeraConstants.HotKey.RIGHTSHIFT.getName());
    private JCheckBox chkRightAlt = new JCheckBox(TeraConstants.HotKey.RIGHTALT.getName());
    private JCheckBox chkRightWin = new JCheckBox(TeraConstants.HotKey.RIGHTWIN.getName());
    /**
     * updateDataModel replaces the whole model, so any selected scan code is dropped whenever the
     * layout changes.
     */
    private JComboBox<HidScanCode> cmbHidScanCode = new JComboBox<>();
    private JComboBox<Keyboard> cmbKeyboardLayout = new JComboBox<>();

    public KeyPanel(ExtenderData extenderData) {
        super(new VerticalLayout());
        
        this.extenderData = extenderData;
        
        // Create a new list
        List<Keyboard> keyboards = new ArrayList<>(Arrays.asList(Keyboard.values()));
        
        // Create comparator for sort
        Comparator<Keyboard> comparator = new Comparator<Keyboard>() {
            @Override
            public int compare(Keyboard h1, Keyboard h2) {
                return h1.getName().compareToIgnoreCase(h2.getName());
            }
        };
        // Orders the layouts by display name, ignoring case, so the combo order does not follow
        // the enum's declaration order.
        Collections.sort(keyboards, comparator);
        
        cmbKeyboardLayout.setModel(new DefaultComboBoxModel<>(keyboards.toArray(Keyboard[]::new)));
        // The current layout is selected before the listener is added, so this first selection
        // does not write back into the data model.
        cmbKeyboardLayout.setSelectedItem(extenderData.getGeneralOsdData().getKeyboard());
        cmbKeyboardLayout.addActionListener(e -> {
            Threshold oldThreshold = extenderData.getGeneralOsdData().getThreshold();
            // The layout is written under the local-UI-changes threshold, and the previous
            // threshold is restored right after the write.
            extenderData.getGeneralOsdData().setThreshold(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);
            extenderData.getGeneralOsdData().setKeyboard((Keyboard) cmbKeyboardLayout.getSelectedItem());
            extenderData.getGeneralOsdData().setThreshold(oldThreshold);
            // Rebuilds the scan-code list for the new layout, which leaves no scan code selected.
            updateDataModel();
        });
        
        add(ComponentFactory.createTitledSeparator(Bundle.KeyPanel_keyboardLayout()));
        add(cmbKeyboardLayout);
        
        add(new JLabel(" "));
        
        add(ComponentFactory.createTitledSeparator(Bundle.KeyPanel_modificationkeys()));
        JPanel panel = new JPanel(new GridLayout(2, 3));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        panel.add(chkLeftCtrl);
        panel.add(chkLeftShift);
        panel.add(chkLeftAlt);
        panel.add(chkLeftWin);
        panel.add(chkRightCtrl);
        panel.add(chkRightShift);
        panel.add(chkRightAlt);
        panel.add(chkRightWin);
        add(panel);
        
        add(new JLabel(" "));

        // Fills the scan-code combo once from the stored layout, before it is added to the panel.
        updateDataModel();
        
        // Each scan code is shown by its Nameable name, not by its toString.
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cmbHidScanCode);
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cmbHidScanCode.setRenderer(renderer);
       
        add(ComponentFactory.createTitledSeparator(Bundle.KeyPanel_keycode()));
        add(cmbHidScanCode);
    }

    // Fills the key code combo box with the scan codes of the selected keyboard layout
    private void updateDataModel() {
        
        HidScanCode[] hidScanCodes;
        
        // US 103P and DE 129 have their own tables; every other layout uses the default table.
        switch (extenderData.getGeneralOsdData().getKeyboard()) {
            case EN_US_103P:
                hidScanCodes = HidScanCodeUs103P.values();
                break;

            case DE_DE_129:
                hidScanCodes = HidScanCodeDe129.values();
                break;
                
            default:
                hidScanCodes = HidScanCodeDefault.values();
                break;
        }
        
        cmbHidScanCode.setModel(new DefaultComboBoxModel<>(hidScanCodes));
    }
    
    /**
     * Example: Left Ctrl (1) and Right Shift (32) give 33; shifting by 8 gives 8448 (0x2100); OR
     * with scan id 0x04 gives 0x2104. The scan-code combo must hold a selection when this is
     * called.
     */
    public int getKey() {
        int value = 0;
        value |= (chkLeftCtrl.isSelected() ? 1 : 0);
        value |= (chkLeftShift.isSelected() ? 2 : 0);
        value |= (chkLeftAlt.isSelected() ? 4 : 0);
        value |= (chkLeftWin.isSelected() ? 8 : 0);
        value |= (chkRightCtrl.isSelected() ? 16 : 0);
        value |= (chkRightShift.isSelected() ? 32 : 0);
        value |= (chkRightAlt.isSelected() ? 64 : 0);
        value |= (chkRightWin.isSelected() ? 128 : 0);
        value <<= SHIFT;
        value |= ((HidScanCode) cmbHidScanCode.getSelectedItem()).getId();
        return value;
    }
    
    /**
     * Reverses getKey. For example, 0x2104 gives scan id 0x04 from the low byte, and 0x21 = 33
     * from the byte above, which checks Left Ctrl and Right Shift.
     */
    public void setKey(int key) {
        
        HidScanCode hidScanCode = null;
        
        // Only the low 8 bits are used to look up the scan code.
        int hidScanCodeId = key & 0xFF;
         
        // valueOf is resolved against the table of the stored layout, so the same id can map to
        // different keys in different layouts.
        try {
            
            switch (extenderData.getGeneralOsdData().getKeyboard()) {
                case EN_US_103P:
                    hidScanCode = HidScanCodeUs103P.valueOf(hidScanCodeId);
                    break;

                case DE_DE_129:
                    hidScanCode = HidScanCodeDe129.valueOf(hidScanCodeId);
                    break;

                default:
                    hidScanCode = HidScanCodeDefault.valueOf(hidScanCodeId);
                    break;
            }

        } catch (IllegalArgumentException ignored) {
            // unknown scan code leaves the selection empty
        }
        
        // If the lookup failed, hidScanCode is still null and the selection is cleared.
        cmbHidScanCode.setSelectedItem(hidScanCode);
        
        // Each check box reads the same power-of-two mask that getKey uses to set it.
        int modificationKeys = (key >> SHIFT);
        chkLeftCtrl.setSelected(Utilities.areBitsSet(modificationKeys, 1));
        chkLeftShift.setSelected(Utilities.areBitsSet(modificationKeys, 2));
        chkLeftAlt.setSelected(Utilities.areBitsSet(modificationKeys, 4));
        chkLeftWin.setSelected(Utilities.areBitsSet(modificationKeys, 8));
        chkRightCtrl.setSelected(Utilities.areBitsSet(modificationKeys, 16));
        chkRightShift.setSelected(Utilities.areBitsSet(modificationKeys, 32));
        chkRightAlt.setSelected(Utilities.areBitsSet(modificationKeys, 64));
        chkRightWin.setSelected(Utilities.areBitsSet(modificationKeys, 128));
    }
    
}
