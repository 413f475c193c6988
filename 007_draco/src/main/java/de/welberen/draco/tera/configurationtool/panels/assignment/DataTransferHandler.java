/*
 * Lets assignment tables take part in Swing drag and drop using object ids. When a drag starts,
 * createTransferable reads the model objects of the selected rows and packs their OIDs into a
 * DataTransferable. canImport accepts any drop that offers OidDataFlavor, while applying the drop
 * is left to a subclass's importData. cancelDnD clears the drop state held by a TransferSupport.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.feature.OIDable;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Drags the selected rows of an assignment table as their OIDs (a DataTransferable) and accepts
 * drops that carry OIDs. Subclasses apply a drop in importData.
 */
public class DataTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(final JComponent c) {
        // Only MOVE is offered, so copy or link gestures start no drag.
        return MOVE;
    }

    /**
     * Collects the OIDs of the objects in the selected rows, in view order. Rows whose value is
     * no OIDable are skipped; a component that is no table gives nothing to drag.
     */
    @Override
    protected Transferable createTransferable(final JComponent c) {
        if (!(c instanceof JTable)) {
            return null;
        }
        final JTable table = (JTable) c;
        final List<Integer> oids = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            // The view row is converted first, so sorted or filtered tables still read the right
            // object; column 0 of the model must hold the OIDable for the row to count.
            final Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
            if (value instanceof OIDable) {
                oids.add(((OIDable) value).getOId());
            }
        }
        if (oids.isEmpty()) {
            // Returning null means no drag starts.
            return null;
        }
        final int[] result = new int[oids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = oids.get(i);
        }
        return new DataTransferable(result);
    }

    @Override
    public boolean canImport(final TransferSupport support) {
        // Any component offering this flavor is accepted; which drops have an effect is decided in
        // importData.
        return support.isDataFlavorSupported(OidDataFlavor.OIDDATAFLAVOR);
    }

    /**
     * Resets the drag and drop state of the transfer support via reflection, as
     * CsvTableTransferHandler does; any problem is ignored.
     */
    protected void cancelDnD(final TransferSupport support) {
        try {
            // Looks up the non-public method on the runtime class of support, so it is found only
            // when that class declares it directly; otherwise the exception is swallowed.
            final Method m = support.getClass().getDeclaredMethod("setDNDVariables", Component.class, DropTargetEvent.class);
            m.setAccessible(true);
            // The casts select the parameter types and pass null for both values.
            m.invoke(support, (Component) null, (DropTargetEvent) null);
        } catch (Exception e) {
            // ignored, the reset is optional
        }
    }
}
