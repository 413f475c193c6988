/*
 * Formats a RowIndexData as a macro label, a letter prefix plus a number, through a localized
 * template; any other input yields null.
 */
package de.welberen.draco.tera.common.gpio;

import de.welberen.draco.common.transform.ObjectTransformer;

import org.openide.util.NbBundle;

public final class MacroTransformer implements ObjectTransformer {
    
    @Override
    public Object transform(final Object value) {
        if (value instanceof RowIndexData) {
            final RowIndexData rowIndexData = (RowIndexData) value;
            final int idx;
            // An index of 0 falls back to the one-based row number.
            if(rowIndexData.getIdx() == 0){
                idx = rowIndexData.getRow() +1;
            }else{
                idx = rowIndexData.getIdx();
            }
            // Indices 1 to 16 get "F" with the index unchanged; higher ones get "S" with 16
            // subtracted, so 20 gives "S" and 4.
            return String.format(NbBundle.getMessage(MacroTransformer.class, "MacroTransformer.template"), idx <= 16 ? "F" : "S", idx <= 16 ? idx : idx - 16);
        }
        return null;
    }
    
}
