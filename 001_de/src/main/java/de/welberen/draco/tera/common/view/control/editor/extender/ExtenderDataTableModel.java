/*
 * Table model listing the extenders that carry the active and new status constants, used to pick
 * one in the settings panel. It holds the config model weakly and listens to a fixed set of
 * extender properties. Each event is handled later on the Swing event thread, where it either
 * refreshes the whole table or updates only the row an indexed event points at. destroy removes
 * the listener and clears the reference.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

final class ExtenderDataTableModel extends AbstractOverViewTableModel {
    /**
     * A weak reference, so this table model does not keep the config model reachable; queued
     * events return early once it is gone.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    /**
     * The same collection is used for registering in the constructor and removing in destroy.
     */
    private static final Collection<String> EXTENDER_PROPERTIES = Arrays.asList("ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Port", "ExtenderData.RDPort", "ExtenderData.Type", "ExtenderData.Status");
    /**
     * Kept so destroy can remove exactly the listener instance that was registered.
     */
    private PropertyChangeListener extenderListener;

    public ExtenderDataTableModel(TeraConfigDataModel configDataModel) {
        this.refModel = new WeakReference<>(configDataModel);

        // listeners
        configDataModel.addPropertyChangeListener(EXTENDER_PROPERTIES, extenderListener = evt -> {
            // Deferred to the event thread because the fire methods notify Swing table listeners.
            // By the time it runs, the model may already be collected.
            SwingUtilities.invokeLater(() -> {
                TeraConfigDataModel model = refModel.get();
                if (model == null) {
                    return;
                }
                boolean updateFromScratch = false;

                // Status changes that may add or drop rows force a full refresh. Example: old
                // status 0 and new status ACTIVE without NEW take the second branch.
                if ("ExtenderData.Status".equals(evt.getPropertyName())) {
                    if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Extender.Status.NEW)
                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Extender.Status.NEW)) {
                        updateFromScratch = true;
                    } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Extender.Status.ACTIVE)
                            && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Extender.Status.NEW)
                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Extender.Status.ACTIVE)) {
                        updateFromScratch = true;
                    } else if (((Integer) evt.getNewValue()) == 0) {
                        updateFromScratch = true;
                    }
                }

                // Events without an index cannot be mapped to a row, so they always refresh the
                // whole table.
                if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                    fireTableDataChanged();
                } else {
                    // only update listed rows
                    IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                    ExtenderData extenderData = model.getConfigDataManager().getExtenderData(ievt.getIndex());
                    // A row is updated in place only while the extender still qualifies for the
                    // list. Otherwise membership may have changed, so the whole table is
                    // refreshed.
                    if (extenderData != null && !extenderData.isStatusDelete() && (extenderData.isStatusNewData() || extenderData.isStatusActive())) {
                        int index = getRows().indexOf(extenderData);
                        // An extender that qualifies but is not among the current rows triggers no
                        // event at all.
                        if (index >= 0) {
                            fireTableRowsUpdated(index, index);
                        }
                    } else {
                        fireTableDataChanged();
                    }
                }
            });
        });
        // fill table
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        // Three columns beyond those of the base overview model.
        return super.getColumnCount() + 3;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return super.getColumnName(1);
    }

    @Override
    protected Collection getDataCollection() {
        // Rows come from the config data manager, selected with the ACTIVE and NEW status
        // constants.
        return refModel.get().getConfigDataManager().getExtenders(TeraConstants.Extender.Status.ACTIVE, TeraConstants.Extender.Status.NEW);
    }

    @Override
    public void destroy() {
        super.destroy();

        // The listener is removed before the reference is cleared, while the model can still be
        // reached through it.
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(EXTENDER_PROPERTIES, extenderListener);
            }
            refModel.clear();
        }
    }

}
