/*
 * Shows the remotes whose status carries the ACTIVE or NEW flag as table rows and keeps the table
 * in step with name and status changes on the config model. The constructor registers one listener
 * for both properties; each event is replayed later on the Swing event thread, where it either
 * refreshes a single row or reloads the whole table. Because the config model is held through a
 * weak reference, the deferred update does nothing once that model is gone. destroy must be called
 * to unregister the listener, and the rows can only be read while the reference still holds the
 * model.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

class IpSessionConfigDataTableModel extends AbstractOverViewTableModel {

    /**
     * Weak so that this table model does not keep the config model alive; every later use checks
     * get() for null first.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    /**
     * The two property names the listener subscribes to; destroy must pass the same collection to
     * unregister.
     */
    private static final Collection<String> REMOTE_PROPERTIES = Arrays.asList("RemoteData.Name", "RemoteData.Status");
    private PropertyChangeListener remoteListener;

    IpSessionConfigDataTableModel(final TeraConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(REMOTE_PROPERTIES,
                remoteListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // Deferred to the event thread so the table events below are fired there,
                        // whatever thread raised the property change.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                final TeraConfigDataModel model = refModel.get();
                                if (model == null) {
                                    return;
                                }
                                boolean updateFromScratch = false;
                                // A status change rebuilds the table when the set of shown rows
                                // may change: NEW newly set, ACTIVE newly set without NEW, or the
                                // status dropped to 0; for example old 0 and new NEW rebuilds,
                                // while a change that keeps ACTIVE set does not.
                                if ("RemoteData.Status".equals(evt.getPropertyName())) {
                                    if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Remote.Status.NEW) &&
                                            !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Remote.Status.NEW)) {
                                        updateFromScratch = true;
                                    } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Remote.Status.ACTIVE) &&
                                            !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Remote.Status.NEW) &&
                                            !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Remote.Status.ACTIVE)) {
                                        updateFromScratch = true;
                                    } else if ((Integer) evt.getNewValue() == 0) {
                                        updateFromScratch = true;
                                    }
                                }

                                // Otherwise an indexed event names one remote: if it is still
                                // shown (not deleted, and new or active), only its row is
                                // repainted when it is found in the current rows, and any other
                                // case reloads the whole table.
                                if (!updateFromScratch &&
                                        evt instanceof IndexedPropertyChangeEvent) {

                                    final RemoteData remoteData = model.getConfigDataManager().
                                            getRemoteData(((IndexedPropertyChangeEvent) evt).getIndex());
                                    if (remoteData != null &&
                                            !remoteData.isStatusDelete() &&
                                            (remoteData.isStatusNew() ||
                                            remoteData.isStatusActive())) {
                                        final int index = getRows().indexOf(remoteData);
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

        // Fills the table once at construction, before any change event arrives.
        fireTableDataChanged();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters the listener and clears the reference, after which deferred updates that are
        // still queued find no model and return.
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(REMOTE_PROPERTIES, remoteListener);
            }
            refModel.clear();
        }
    }

    @Override
    protected Collection getDataCollection() {
        // The rows are the remotes filtered by the ACTIVE and NEW flags, the same states the
        // listener treats as visible.
        return refModel.get().getConfigDataManager().getRemotes(TeraConstants.Remote.Status.ACTIVE, TeraConstants.Remote.Status.NEW);
    }

}
