/*
 * Backs a table of the CPU records in a config data model and keeps it in sync through a
 * property-change listener on name, id and status. The model is held only weakly. The listener
 * defers each reaction to the Swing event thread, where it either refreshes one row or rebuilds
 * the whole table. getDataCollection reads the rows from the config data manager, filtered by the
 * same two bit masks the status check tests. destroy unregisters the listener and drops the
 * reference.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

final class CpuDataTableModel extends AbstractOverViewTableModel {

    /**
     * Held weakly so the table does not keep the config model alive; each use goes through get().
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> CPU_PROPERTIES = Arrays.asList(new String[]{"CpuData.Name", "CpuData.ID", "CpuData.Status"});
    private PropertyChangeListener cpuListener;

    CpuDataTableModel(TeraConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(CPU_PROPERTIES,
                cpuListener = evt -> {
                    SwingUtilities.invokeLater(() -> {
                        // The model may be collected, or the reference cleared by destroy, between
                        // the event and this run; the queued update is then dropped.
                        if (refModel.get() == null) {
                            return;
                        }
                        boolean updateFromScratch = false;
                        // A full rebuild is triggered in three cases: the 1073741824 bit is newly
                        // set; the sign bit is newly set while the 1073741824 bit is clear in the
                        // new value; or the new status is zero. For example, old 0 and new
                        // Integer.MIN_VALUE take the second branch and rebuild.
                        if ("CpuData.Status".equals(evt.getPropertyName())) {
                            // status changes that set these bits or clear the status rebuild the whole table
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824) && !Utilities.areBitsSet((Integer) evt.getOldValue(), 1073741824)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), Integer.MIN_VALUE) && !Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824) && !Utilities.areBitsSet((Integer) evt.getOldValue(), Integer.MIN_VALUE)) {
                                updateFromScratch = true;
                            } else if ((Integer) evt.getNewValue() == 0) {
                                updateFromScratch = true;
                            }

                        }
                        if (!updateFromScratch) {
                            // For indexed events, the record is looked up by index. If it is not
                            // deleted and is new or active, only its row is refreshed, and nothing
                            // fires if it is not among the current rows. Any other record, or any
                            // non-indexed event, refreshes the whole table.
                            if (evt instanceof IndexedPropertyChangeEvent) {
                                IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                                CpuData cpuData = refModel.get().getConfigDataManager().getCpuData(ievt.getIndex());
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
                        } else {
                            fireTableDataChanged();
                        }
                    });
                });

        // Fires once at construction so the initial rows are loaded.
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        return refModel.get().getConfigDataManager().getCpus(Integer.MIN_VALUE, 1073741824);
    }

    @Override
    public String getColumnName(int columnIDX) {
        return super.getColumnName(1);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The listener is removed only while the model is still reachable. Clearing the reference
        // afterwards makes any updates already queued on the event thread return early.
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
            }
            refModel.clear();
        }
    }

}
