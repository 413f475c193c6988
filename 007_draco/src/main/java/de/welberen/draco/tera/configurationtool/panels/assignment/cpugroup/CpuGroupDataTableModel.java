/*
 * Supplies the overview table of CPUs for the CPU-group panel, listing the CPUs that the config
 * data manager returns for the active status with a second argument of 4. The model holds the
 * config data model only weakly and listens for CPU name, ID and status changes. Each change is
 * handled later on the Swing event thread, where it refreshes a single row or reloads the whole
 * table. destroy unregisters the listener and clears the weak reference.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpugroup;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

final class CpuGroupDataTableModel extends AbstractOverViewTableModel {

    /**
     * Held weakly so this table model does not by itself keep the data model reachable.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> CPU_PROPERTIES = Arrays.asList(new String[]{"CpuData.Name", "CpuData.ID", "CpuData.Status"});
    /**
     * Kept so destroy can remove the exact listener instance that was registered.
     */
    private PropertyChangeListener cpuListener;

    public CpuGroupDataTableModel(final TeraConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(CPU_PROPERTIES, cpuListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Table events are fired on the Swing event thread, whichever thread delivered the
                // property change.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // The data model may have been collected, or the reference cleared by
                        // destroy, before this runnable runs.
                        if (refModel.get() == null) {
                            return;
                        }
                        boolean updateFromScratch = false;

                        // a full refresh is needed when certain status bits change
                        if ("CpuData.Status".equals(evt.getPropertyName())) {
                            // Example: the old status lacks the NEW bit and the new status has it,
                            // meaning a CPU has just become new, so the row set changes and a full
                            // reload is needed.
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.NEW)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Cpu.Status.NEW)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.ACTIVE)
                                    && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.NEW)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Cpu.Status.ACTIVE)) {
                                // Reached when ACTIVE becomes set on a CPU that is not NEW and was
                                // not ACTIVE before, for example old status 0 and new status
                                // ACTIVE only.
                                updateFromScratch = true;
                            } else if ((Integer) evt.getNewValue() == 0) {
                                // A new status of 0 clears every bit, which also forces a reload.
                                updateFromScratch = true;
                            }
                        }

                        // An indexed event identifies one CPU slot, so a single row can be
                        // repainted when the CPU stays listed.
                        if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                            IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            CpuData cpuData = refModel.get().getConfigDataManager().getCpuData(ievt.getIndex());
                            // The CPU stays listed only if it is not marked for deletion and is
                            // new or active. Otherwise it may have left the list, so the table is
                            // reloaded.
                            if (cpuData != null && !cpuData.isStatusDelete() && (cpuData.isStatusNewData() || cpuData.isStatusActive())) {
                                int index = getRows().indexOf(cpuData);
                                // A CPU that is not among the current rows gets no event from this
                                // branch.
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            } else {
                                fireTableDataChanged();
                            }
                        } else {
                            // Reached for non-indexed events and for the status transitions
                            // flagged above.
                            fireTableDataChanged();
                        }
                    }
                });
            }
        });
        // Initial notification so any attached view loads the current rows.
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        // Dereferences the weak reference without a check, so this must only be called while the
        // data model is alive and before destroy clears it.
        return refModel.get().getConfigDataManager().getCpus(TeraConstants.Cpu.Status.ACTIVE, 4);
    }

    @Override
    public void destroy() {
        super.destroy();

        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
            }
            // After clearing, pending runnables return early instead of touching the table.
            refModel.clear();
        }
    }
}
