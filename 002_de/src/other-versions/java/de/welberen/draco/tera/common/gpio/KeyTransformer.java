/*
 * Turns a RowIndexData index into hotkey text, giving null for any other input. The low byte is
 * looked up as a HID scan code in the table for the layout set through setKeyboardLayout. Bits
 * from 8 upward are treated as modifier flags. The output lists each set modifier as an
 * upper-cased tag followed by a space, and then the key name.
 */
package de.welberen.draco.tera.common.gpio;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConstants;

public final class KeyTransformer implements ObjectTransformer {

    private static final System.Logger LOG = System.getLogger(KeyTransformer.class.getName());

    /**
     * This stays null until setKeyboardLayout is called. While it is null, only the modifier tags
     * are produced.
     */
    private TeraConstants.Keyboard keyboard;

    public KeyTransformer() {
    }

    @Override
    public Object transform(Object o) {
        if (o instanceof RowIndexData) {
            RowIndexData rowIndexData = (RowIndexData) o;

            int idx = 0;
            if (rowIndexData.getIdx() != 0) {
                idx = rowIndexData.getIdx();
            }
            HidScanCode hidScanCode = null;
            if (keyboard != null) {
                // Taking only the low byte means that an idx of 0x0304 looks up scan code 4, while
                // its upper byte 0x03 supplies the modifiers.
                int hidScanCodeId = (idx & 0xFF);
                try {
                    switch (keyboard) {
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
                } catch(IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
            // With idx 0x0304 this gives 3, so the masks 1 and 2 add the LEFTCONTROL and LEFTSHIFT
            // tags. Tags always follow this fixed mask order, left Ctrl, Shift, Alt, Win, then the
            // right ones, whatever order the keys were pressed in.
            int modificationKeys = (idx >> 8);

            StringBuilder sb = new StringBuilder();
            if (Utilities.areBitsSet(modificationKeys, 1)) {
                sb.append("<").append(TeraConstants.HotKey.LEFTCONTROL.getName().toUpperCase()).append("> ");
            }
            if (Utilities.areBitsSet(modificationKeys, 2)) {
                sb.append("<").append(TeraConstants.HotKey.LEFTSHIFT.getName().toUpperCase()).append("> ");
            }
            if (Utilities.areBitsSet(modificationKeys, 4)) {
                sb.append("<").append(TeraConstants.HotKey.LEFTALT.getName().toUpperCase()).append("> ");
            }
            if (Utilities.areBitsSet(modificationKeys, 8)) {
                sb.append("<").append(TeraConstants.HotKey.LEFTWIN.getName().toUpperCase()).append("> ");
            }
            if (Utilities.areBitsSet(modificationKeys, 16)) {
                sb.append("<").append(TeraConstants.HotKey.RIGHTCONTROL.getName().toUpperCase()).append("> ");
            }
            if (Utilities.areBitsSet(modificationKeys, 32)) {
                sb.append("<").append(TeraConstants.HotKey.RIGHTSHIFT.getName().toUpperCase()).append("> ");
            }
            if (Utilities.areBitsSet(modificationKeys, 64)) {
                sb.append("<").append(TeraConstants.HotKey.RIGHTALT.getName().toUpperCase()).append("> ");
            }
            if (Utilities.areBitsSet(modificationKeys, 128)) {
                sb.append("<").append(TeraConstants.HotKey.RIGHTWIN.getName().toUpperCase()).append("> ");
            }
            if (hidScanCode != null) {
                sb.append(hidScanCode.getName());
            }

            return sb.toString();
        }
        return null;
    }

    /**
     * A new layout takes effect on the next transform call.
     */
    public void setKeyboardLayout(TeraConstants.Keyboard keyboard) {
        this.keyboard = keyboard;
    }
}
