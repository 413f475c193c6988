/*
 * A drag source for the CPU table. createTransferable reads the CpuData in column 0 of each
 * selected row and builds a fresh Cpu draw object from its id with Cpu.Builder. It hands each Cpu
 * to the base class as a drag image and packs them all, in selection order, into one
 * DrawObjectTransferable.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.AbstractDrawObjectTransferHandler;
import de.welberen.draco.tera.common.view.control.editor.DrawObjectTransferable;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Turns the selected CPU rows of the settings panel's table into new Cpu draw objects for a drag.
 */
public class CpuTransferHandler extends AbstractDrawObjectTransferHandler {

    private final LookupModifiable lm;

    public CpuTransferHandler(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        // Works only on the table this handler is installed on.
        final JTable table = (JTable) c;
        // getSelectedRows and getValueAt both use view indexes, so a sorted or filtered table
        // still yields the rows the user selected.
        final int[] rows = table.getSelectedRows();
        final List<Cpu> cpus = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            // Column 0 holds the row's CpuData; other values are skipped.
            final Object obj = table.getValueAt(rows[i], 0);
            if (obj instanceof CpuData) {
                final Cpu cpu = new Cpu.Builder(lm, ((CpuData) obj).getId()).build();
                setDragImage(cpu);
                cpus.add(cpu);
            }
        }
        // With no CPU selected the transferable holds an empty array.
        return new DrawObjectTransferable(cpus.toArray(new Cpu[0]));
    }

}
