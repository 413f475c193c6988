/*
 * Pairs a row with a parameter index. Both values are fixed in the constructor and can only be
 * read back through the two getters.
 */
package de.welberen.draco.tera.common.gpio;

/**
 * Immutable value of a GPIO parameter cell: the table row and the parameter index (0 means none
 * set). Handed to the transformers of this package.
 */
public final class RowIndexData {
    private final int row;
    private final int idx;

    public RowIndexData(final int row, final int idx) {
        this.row = row;
        this.idx = idx;
    }

    public int getRow() {
        return row;
    }

    public int getIdx() {
        return idx;
    }

}
