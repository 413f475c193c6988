/*
 * Renders an encoded key combination from a RowIndexData as text. Each modifier flag in the second
 * byte adds a tag, followed by the key name that the low byte selects in the table for the current
 * keyboard layout. The layout is mutable state set through setKeyboardLayout; while it is null,
 * only modifier tags appear. Any input that is not a RowIndexData yields null.
 */
package de.welberen.draco.tera.common.gpio;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConstants;

public final class KeyTransformer implements ObjectTransformer {
    /**
     * Selects which scan code table resolves the low byte; null skips the lookup.
     */
    private TeraConstants.Keyboard keyboard;
    
    @Override
    public Object transform(final Object value) {
        if (value instanceof RowIndexData) {
            final RowIndexData rowIndexData = (RowIndexData) value;
            int idx = 0;
            if( rowIndexData.getIdx() != 0){
                idx = rowIndexData.getIdx(); 
            }
            HidScanCode hidScanCode = null;
            // Checked first because a switch on a null enum would throw NullPointerException.
            if(keyboard != null){
                // The low byte is the scan code ID; for example, idx 0x0304 gives ID 0x04 here and
                // flag byte 0x03 below.
                final int hidScanCodeId = idx & 0xff;
                try {
                    switch (keyboard) {
                        case EN_US_103P:
                            hidScanCode = HidScanCodeUs103P.valueOf(hidScanCodeId);
                            break;
                        case DE_DE_129:
                            hidScanCode = HidScanCodeDe129.valueOf(hidScanCodeId);
                            break;
                        // Any layout other than the two named ones uses the reduced default table.
                        default:
                            hidScanCode = HidScanCodeDefault.valueOf(hidScanCodeId);  
                    }
                } catch (IllegalArgumentException e) {
                    // nothing found
                }

            }
            
            // Bits 8 and up hold the modifier flags, one bit each from 0x1 to 0x80. They are
            // tested in a fixed order, so the left-hand tags precede the right-hand ones.
            final int modificationKeys = idx >> 8;
            final StringBuilder sb = new StringBuilder();
            if( Utilities.areBitsSet(modificationKeys, 0x1)){
                sb.append("<").append(TeraConstants.HotKey.LEFTCONTROL.getName().toUpperCase()).append("> ");
            }
            if( Utilities.areBitsSet(modificationKeys, 0x2)){
                sb.append("<").append(TeraConstants.HotKey.LEFTSHIFT.getName().toUpperCase()).append("> ");
            }
            if( Utilities.areBitsSet(modificationKeys, 0x4)){
                sb.append("<").append(TeraConstants.HotKey.LEFTALT.getName().toUpperCase()).append("> ");
            }
            if( Utilities.areBitsSet(modificationKeys, 0x8)){
                sb.append("<").append(TeraConstants.HotKey.LEFTWIN.getName().toUpperCase()).append("> ");
            }
            if( Utilities.areBitsSet(modificationKeys, 0x10)){
                sb.append("<").append(TeraConstants.HotKey.RIGHTCONTROL.getName().toUpperCase()).append("> ");
            }
            if( Utilities.areBitsSet(modificationKeys, 0x20)){
                sb.append("<").append(TeraConstants.HotKey.RIGHTSHIFT.getName().toUpperCase()).append("> ");
            }
            if( Utilities.areBitsSet(modificationKeys, 0x40)){
                sb.append("<").append(TeraConstants.HotKey.RIGHTALT.getName().toUpperCase()).append("> ");
            }
            if( Utilities.areBitsSet(modificationKeys, 0x80)){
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
     * Must be called before transform to get key names; transform reads the value on every call.
     */
    public void setKeyboardLayout(final TeraConstants.Keyboard keyboard) {
        this.keyboard = keyboard;
    }
    
}
