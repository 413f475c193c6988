/*
 * Keeps a Swing table of CPUs in step with the configuration model. The rows come from the CPU
 * list, filtered by the ACTIVE and NEW status flags. A listener on the name, ID and status
 * properties moves each change onto the event thread. There it decides whether only one row needs
 * repainting or the whole row set has to be rebuilt. The configuration model is held only weakly,
 * and destroy unregisters the listener so that late events find no model and do nothing.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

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

final class CpuDataTableModel extends AbstractOverViewTableModel {

    /**
     * Held weakly so this table model does not keep the configuration model alive; each listener
     * run fetches it again and stops if it has been collected.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> CPU_PROPERTIES = Arrays.<String>asList("CpuData.Name", "CpuData.ID", "CpuData.Status");
    /**
     * Kept in a field so destroy can remove exactly the instance that was registered.
     */
    private PropertyChangeListener cpuListener;

    public CpuDataTableModel(final TeraConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);

        configDataModel.addPropertyChangeListener(CPU_PROPERTIES, cpuListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // The event is handled later on the Swing event thread, because table model events
                // must be fired there.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final TeraConfigDataModel model = refModel.get();
                        if (model == null) {
                            return;
                        }
                        boolean updateFromScratch = false;

                        // Certain status transitions require a full refresh of the table.
                        if ("CpuData.Status".equals(evt.getPropertyName())) {
                            // Status changes that can add or remove a row force a full refresh,
                            // because a row update alone cannot change the row count. For example,
                            // old 0 and new NEW means the CPU now appears in the filtered list.
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.NEW)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Cpu.Status.NEW)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.ACTIVE)
                                    && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Cpu.Status.NEW)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Cpu.Status.ACTIVE)) {
                                updateFromScratch = true;
                            } else if (((Integer) evt.getNewValue()) == 0) {
                                updateFromScratch = true;
                            }
                        }

                        // Only indexed events carry the CPU's position in the data manager, which
                        // a single-row update needs; plain events always fall back to a full
                        // refresh.
                        if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                            IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;

                            final CpuData cpuData = model.getConfigDataManager()
                                    .getCpuData(ievt.getIndex());

                            // A single-row update applies only while the CPU still qualifies for
                            // the table and is not marked for deletion; otherwise the row set may
                            // have changed.
                            if (cpuData != null && !cpuData.isStatusDelete()
                                    && (cpuData.isStatusNewData() || cpuData.isStatusActive())) {
                                // Update display of this cpu only.
                                int index = getRows().indexOf(cpuData);
                                // A CPU that is not among the current rows gets no row event.
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            } else {
                                fireTableDataChanged();
                            }
                        } else {
                            fireTableDataChanged();
                        }
                    }
                });
            }
        });

        // Signals the initial contents right after registration.
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        return refModel.get().getConfigDataManager()
                .getCpus(TeraConstants.Cpu.Status.ACTIVE, TeraConstants.Cpu.Status.NEW);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
            }
            // Clearing the reference makes any runnable still queued find no model and return.
            refModel.clear();
        }
    }
}
