/*
 * Builds the drag payload from the selected rows of the chassis-type table. Each row whose
 * column-0 value is a ChassisUIData.Type becomes a freshly built Chassis, which also gets a new id
 * and is passed to setDragImage. All are wrapped in one DrawObjectTransferable.
 */
package de.welberen.draco.tera.common.view.control.editor.chassis;

import de.welberen.draco.tera.common.view.control.data.ChassisUIData;
import de.welberen.draco.tera.common.view.control.editor.AbstractDrawObjectTransferHandler;
import de.welberen.draco.tera.common.view.control.editor.DrawObjectTransferable;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

public class ChassisTransferHandler extends AbstractDrawObjectTransferHandler {

    @Override
    protected Transferable createTransferable(final JComponent c) {
        // The component must be a JTable; any other type throws ClassCastException.
        final JTable table = (JTable)c;
        final int[] rows = table.getSelectedRows();
        final List<Chassis> chassiss = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            final Object obj = table.getValueAt(rows[i], 0);
            if (obj instanceof ChassisUIData.Type) {
                // Every drag builds new objects and so consumes new ids from Chassis' shared
                // counter.
                final Chassis chassis = new Chassis.Builder((ChassisUIData.Type)obj).build();
                setDragImage(chassis);
                chassiss.add(chassis);
            }
        }
        return new DrawObjectTransferable(chassiss.toArray(new Chassis[0]));
    }

}
