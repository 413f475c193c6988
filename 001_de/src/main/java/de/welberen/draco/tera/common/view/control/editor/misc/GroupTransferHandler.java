/*
 * Transfer handler that, on each drag, ignores the source component and builds a fresh group
 * through Group.Builder with no values set. It uses that group as the drag image and wraps it as
 * the single element of a DrawObjectTransferable.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.AbstractDrawObjectTransferHandler;
import de.welberen.draco.tera.common.view.control.editor.DrawObjectTransferable;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class GroupTransferHandler extends AbstractDrawObjectTransferHandler {

    private final LookupModifiable lm;

    public GroupTransferHandler(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        final List<Group> groups = new ArrayList<>();

        final Group group = new Group.Builder(lm).build();
        setDragImage(group);

        groups.add(group);
        return new DrawObjectTransferable(groups.toArray(new Group[0]));
    }

}
