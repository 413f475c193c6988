/*
 * Configures the settings panel that lists chassis types. It supplies ChassisTableModel for the
 * rows, no row sorter, and ChassisTransferHandler, which turns selected rows into new Chassis
 * objects to drag onto the designer.
 */
package de.welberen.draco.tera.common.view.control.editor.chassis;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.AbstractSettingsPanel;

import javax.swing.TransferHandler;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ChassisSettingsPanel extends AbstractSettingsPanel {
    
    public ChassisSettingsPanel(final LookupModifiable lm) {
        super(lm);
    }
    
    @Override
    protected TableRowSorter createRowSorter(TableModel tableModel) {
        // Null means no sorter; the rows stay in enum declaration order.
        return null;
    }

    @Override
    protected TableModel createTableModel() {
        return new ChassisTableModel();
    }

    @Override
    public TransferHandler createTransferHandler() {
        return new ChassisTransferHandler();
    }
}
