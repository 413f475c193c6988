/*
 * Immutable holder of the list and row index that both renderers pass to a prepared
 * ObjectTransformer just before it transforms that row's value.
 */
package de.welberen.draco.common.list.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import javax.swing.JList;

public class ListRendererInformation implements ObjectTransformer.Information {

    private final JList list;
    private final int index;

    public ListRendererInformation(final JList list, final int index) {
        this.list = list;
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }

    public final JList getList() {
        return list;
    }
}
