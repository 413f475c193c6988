/*
 * A table model over a CpuData collection supplied through setDataCollection. It is kept current
 * by a listener on the config model's CPU name, ID and status properties. Each change is handled
 * later on the Swing event thread. Some status changes trigger a full refresh, while other indexed
 * changes to a live CPU refresh only its row. destroy unregisters the listener and drops the weak
 * reference to the config model.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.SwingUtilities;

public final class CpuDataTableModel extends AbstractOverViewTableModel {

    /**
     * The reference is weak so this table model does not keep the config model alive; the listener
     * checks it before each update.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> CPU_PROPERTIES = Arrays.asList("CpuData.Name", "CpuData.ID", "CpuData.Status");
    private PropertyChangeListener cpuListener;
    /**
     * The collection starts empty, so a new table shows no rows until setDataCollection is called.
     */
    private Collection<CpuData> dataCollection = Collections.EMPTY_LIST;

    public CpuDataTableModel(TeraConfigDataModel configDataModel) {
        refModel = new WeakReference(configDataModel);
        configDataModel.addPropertyChangeListener(CPU_PROPERTIES, cpuListener = new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // The work is deferred to the Swing event thread, where table model events
                        // must be fired.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // After destroy has cleared the reference, updates still in the
                                // queue return here without effect.
                                if (refModel.get() == null) {
                                    return;
                                }
                                boolean updateFromScratch = false;
                                // A full refresh happens when the NEW bit is gained, when ACTIVE
                                // is gained without NEW, or when the status drops to 0. For
                                // example, old 0 and new ACTIVE skip the first branch and match
                                // the second. Both values are cast to int, so status events must
                                // carry Integers.
                                if ("CpuData.Status".equals(evt.getPropertyName())) {
                                    if (Utilities.areBitsSet((int) evt.getNewValue(), TeraConstants.Cpu.Status.NEW) && !Utilities.areBitsSet((int) evt.getOldValue(), TeraConstants.Cpu.Status.NEW)) {
                                        updateFromScratch = true;
                                    } else if (Utilities.areBitsSet((int) evt.getNewValue(), TeraConstants.Cpu.Status.ACTIVE) && !Utilities.areBitsSet((int) evt.getNewValue(), TeraConstants.Cpu.Status.NEW) && !Utilities.areBitsSet((int) evt.getOldValue(), TeraConstants.Cpu.Status.ACTIVE)) {
                                        updateFromScratch = true;
                                    } else if (((int) evt.getNewValue()) == 0) {
                                        updateFromScratch = true;
                                    }
                                }

                                // Otherwise the event index is taken as the CPU index in the
                                // config data manager. A live CPU (not deleted, and new or active)
                                // that is present in the rows refreshes only its own row. A live
                                // CPU missing from the rows changes nothing. Any other CPU causes
                                // a full refresh.
                                if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                                    final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                                    final CpuData cpuData = refModel.get().getConfigDataManager().getCpuData(ievt.getIndex());
                                    if (!cpuData.isStatusDelete() && (cpuData.isStatusNewData() || cpuData.isStatusActive())) {
                                        final int index = getRows().indexOf(cpuData);
                                        if (index >= 0) {
                                            fireTableRowsUpdated(index, index);
                                        }
                                    } else {
                                        fireTableDataChanged();
                                    }
                                } else {
                                    // Non-indexed events, and status changes chosen for a full
                                    // refresh above, rebuild the whole table.
                                    fireTableDataChanged();
                                }
                            }
                        });
                    }
                });

        // This signals the initial, empty contents to the table's listeners.
        fireTableDataChanged();
    }

    public void setDataCollection(Collection<CpuData> dataCollection) {
        // The collection is stored as given, so later changes to it appear only after another
        // data-changed event.
        this.dataCollection = dataCollection;
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        return dataCollection;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                // The listener is removed under the same property list it was added with.
                model.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
            }
            // Clearing the reference makes any update still queued on the event thread return
            // early.
            refModel.clear();
        }
    }

}
