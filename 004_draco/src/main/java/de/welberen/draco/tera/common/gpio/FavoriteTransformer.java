/*
 * Turns a FavoriteData row into display text for a favorites list, and returns null for any other
 * input. A localized format template is chosen by two tests: whether the slot holds an index, and
 * whether a CpuData is attached. FavoriteData is an immutable holder that the caller builds for
 * each row.
 */
package de.welberen.draco.tera.common.gpio;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import org.openide.util.NbBundle;

public final class FavoriteTransformer implements ObjectTransformer {

    @Override
    public Object transform(final Object source) {
        if (source instanceof FavoriteData) {
            final FavoriteData data = (FavoriteData) source;
            // Index 0 marks an empty slot, so the one-based row number is shown instead; for
            // example, row 2 is formatted as 3.
            if (data.getFavoriteIdx() == 0) {
                return String.format(NbBundle.getMessage(FavoriteTransformer.class, "FavoriteTransformer.template2"), data.getRow() + 1);
            } else {
                // An index without CpuData falls back to the number-only template, fed with the
                // index instead of the row.
                if (data.getCpuData() != null) {
                    return String.format(NbBundle.getMessage(FavoriteTransformer.class, "FavoriteTransformer.template1"), data.getFavoriteIdx(), data.getCpuData().getId(), data.getCpuData().getName());
                } else {
                    // if entry not exist write out only the number
                    return String.format(NbBundle.getMessage(FavoriteTransformer.class, "FavoriteTransformer.template2"), data.getFavoriteIdx());
                }
            }
        } else {
            // Null input also ends here, because instanceof is false for null.
            return null;
        }
    }

    public static final class FavoriteData {
        private final int row;
        private final int favoriteIdx;
        private final CpuData cpuData;

        public FavoriteData(final int row, final int favoriteIdx, final CpuData cpuData) {
            this.row = row;
            this.favoriteIdx = favoriteIdx;
            this.cpuData = cpuData;
        }

        public int getRow() {
            return row;
        }

        public int getFavoriteIdx() {
            return favoriteIdx;
        }

        public CpuData getCpuData() {
            return cpuData;
        }
        
    }
}
