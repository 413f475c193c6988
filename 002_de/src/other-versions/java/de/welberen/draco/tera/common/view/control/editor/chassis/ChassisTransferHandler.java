/*
 * At drag start, builds a new Chassis for each selected table row whose first-column value is a
 * ChassisUIData.Type and wraps them in a DrawObjectTransferable.
 */
package de.welberen.draco.tera.common.view.control.editor.chassis;

import de.welberen.draco.components.designer.AbstractDrawObjectTransferHandler;
import de.welberen.draco.components.designer.DrawObjectTransferable;
import de.welberen.draco.tera.common.view.control.data.ChassisUIData;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

public class ChassisTransferHandler extends AbstractDrawObjectTransferHandler {

    @Override
    protected Transferable createTransferable(final JComponent c) {
        final JTable table = (JTable) c;
        final int[] rows = table.getSelectedRows();
        final List<Chassis> chassiss = new ArrayList<Chassis>();
        for (int i = 0; i < rows.length; i++) {
            Object obj = table.getValueAt(rows[i], 0);
            if (obj instanceof ChassisUIData.Type) {
                // Every drag start builds new chassis and so consumes ids from Builder's counter,
                // even if the drop never happens. Rows holding anything other than a Type are
                // skipped.
                Chassis chassis = new Chassis.Builder((ChassisUIData.Type) obj).build();
                setDragImage(chassis);
                chassiss.add(chassis);
            }
        }

        // With nothing selected, the transferable carries an empty array.
        return new DrawObjectTransferable(chassiss.toArray(new Chassis[0]));
    }
}
