/*
 * Supplies the rows of the CPU selection table: CPUs from the configuration model, filtered by the
 * ACTIVE and NEW status constants. A listener on CPU name, id and status runs on the Swing event
 * thread and either refreshes a single row or reloads the whole table. The model is held weakly,
 * and destroy detaches the listener and drops that reference.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

final class CpuDataTableModel extends AbstractOverViewTableModel {

    /**
     * Both the listener and getDataCollection read the model through this reference; the listener
     * returns early once the model has been collected.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> CPU_PROPERTIES = Arrays.asList("CpuData.Name", "CpuData.ID", "CpuData.Status");
    private PropertyChangeListener cpuListener;

    public CpuDataTableModel(TeraConfigDataModel configDataModel) {
        super();
        refModel = new WeakReference<>(configDataModel);

        // The work is deferred with invokeLater so that table events fire on the event thread.
        configDataModel.addPropertyChangeListener(CPU_PROPERTIES, cpuListener = evt -> SwingUtilities.invokeLater(() -> {
            TeraConfigDataModel model = refModel.get();
            if (model == null) {
                return;
            }
            boolean updateFromScratch = false;
            // A status change forces a full reload when the NEW bit turns on, when ACTIVE turns on
            // without NEW, or when the status becomes 0; old 0 to new NEW reloads, while old NEW
            // to new NEW plus ACTIVE falls through to the indexed path.
            if ("CpuData.Status".equals(evt.getPropertyName())) {
                if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.NEW)
                        && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Cpu.Status.NEW)) {
                    updateFromScratch = true;
                } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.ACTIVE)
                        && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.NEW)
                        && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Cpu.Status.ACTIVE)) {
                    updateFromScratch = true;
                } else if ((Integer) evt.getNewValue() == 0) {
                    updateFromScratch = true;
                }
            }

            if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {

                IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                // The event index is used as the CPU's index in the config data manager.
                CpuData cpuData = model.getConfigDataManager().getCpuData(ievt.getIndex());

                // A CPU that is still listed (not deleted, and new or active) refreshes only its
                // own row, and only if that row already exists; any other CPU reloads the whole
                // table.
                if (cpuData != null && !cpuData.isStatusDelete() && (cpuData.isStatusNewData() || cpuData.isStatusActive())) {

                    int index = getRows().indexOf(cpuData);
                    if (index >= 0) {
                        fireTableRowsUpdated(index, index);
                    }

                } else {
                    fireTableDataChanged();
                }
            } else {
                fireTableDataChanged();
            }
        }));
        // Initial load of the rows.
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        // Requires the model to still be reachable; destroy clears the reference.
        return refModel.get().getConfigDataManager().getCpus(TeraConstants.Cpu.Status.ACTIVE, TeraConstants.Cpu.Status.NEW);
    }

    @Override
    public String getColumnName(int columnIDX) {
        return super.getColumnName(1);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
            }
            // Clearing the reference makes any listener call still queued return early.
            refModel.clear();
        }
    }
}
