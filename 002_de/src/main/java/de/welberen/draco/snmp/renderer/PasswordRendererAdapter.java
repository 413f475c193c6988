/*
 * Masks a password cell by showing one asterisk per character of a String or char[] value, so only
 * the length is visible.
 */
package de.welberen.draco.snmp.renderer;

import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;

public class PasswordRendererAdapter implements RendererAdapter {
    
    private static final String ASTERISKS = "************************";
    
    @Override
    public String formatValue(final Object value) {
        final int length;
        if (value instanceof String) {
            length = ((String) value).length();
        } else if (value instanceof char[]) {
            length = ((char[]) value).length;
        } else {
            length = 0; // SEC: Do not leak if we have other types
        }
        return asterisks(length);
    }
    
    /**
     * Lengths up to the constant's size are cut from it, so 3 yields "***"; longer lengths are
     * built one char at a time; 0 gives the empty string.
     */
    private String asterisks(int length) {
        if (length > ASTERISKS.length()) {
            final StringBuilder sb = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                sb.append('*');
            }
            return sb.toString();
        } else {
            return ASTERISKS.substring(0, length);
        }
    }
}
