/*
 * Drag source for the workgroup tool: each createTransferable call builds a new Group from the
 * stored lookup, uses it as the drag image and returns it as the only element of a
 * DrawObjectTransferable. The dragged component is not used.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.AbstractDrawObjectTransferHandler;
import de.welberen.draco.components.designer.DrawObjectTransferable;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class GroupTransferHandler extends AbstractDrawObjectTransferHandler {

    /**
     * Passed to every Group this handler builds.
     */
    private final LookupModifiable lm;

    public GroupTransferHandler(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        List<Group> groups = new ArrayList<>();
        Group group = new Group.Builder(lm).build();
        setDragImage(group);
        groups.add(group);
        return new DrawObjectTransferable(groups.toArray(new Group[0]));
    }

}
