/*
 * A drag source for the extender table. createTransferable reads the ExtenderData in column 0 of
 * each selected row and builds a fresh Extender draw object from its id with Extender.Builder. It
 * registers each one as a drag image with the base class and returns them all in one
 * DrawObjectTransferable.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.AbstractDrawObjectTransferHandler;
import de.welberen.draco.tera.common.view.control.editor.DrawObjectTransferable;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Turns the selected extender rows of the settings panel's table into new Extender draw objects
 * for a drag.
 */
public class ExtenderTransferHandler extends AbstractDrawObjectTransferHandler {

    private final LookupModifiable lm;

    public ExtenderTransferHandler(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        // Works only on the table this handler is installed on.
        final JTable table = (JTable) c;
        final int[] rows = table.getSelectedRows();
        final List<Extender> extenders = new ArrayList<>();
        // Draw objects come out in the order of getSelectedRows, that is, ascending view rows.
        // View indexes match what getValueAt expects, even in a sorted table.
        for (int i = 0; i < rows.length; i++) {
            // Column 0 holds the row's ExtenderData; other values are skipped.
            final Object obj = table.getValueAt(rows[i], 0);
            if (obj instanceof ExtenderData) {
                // Only the id is taken from ExtenderData. The new Extender is built from that id
                // and the lookup, not copied from the row.
                final Extender extender = new Extender.Builder(lm, ((ExtenderData) obj).getId()).build();
                setDragImage(extender);
                extenders.add(extender);
            }
        }
        // With no extender selected the transferable holds an empty array.
        return new DrawObjectTransferable(extenders.toArray(new Extender[0]));
    }

}
