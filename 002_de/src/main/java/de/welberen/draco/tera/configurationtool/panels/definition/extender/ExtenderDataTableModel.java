/*
 * Table model for the extender overview, showing the extenders the config data manager reports for
 * the ACTIVE and NEW status constants. It holds the config model only weakly and listens on six
 * ExtenderData properties; each event is handed to the Swing event thread, where it triggers
 * either a full reload or a single row update. Three columns follow the base columns: port, remote
 * port and type. destroy unregisters the listener and drops the model reference.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * TableModel for displaying the Extenders.
 *
 */
final class ExtenderDataTableModel extends AbstractOverViewTableModel {

    /**
     * Weak so that this table model does not keep the config model alive; queued callbacks return
     * early once it is gone.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    /**
     * Property keys the listener subscribes to; destroy unregisters with the same collection.
     */
    private static final Collection<String> EXTENDER_PROPERTIES = Arrays.asList("ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Port", "ExtenderData.RDPort", "ExtenderData.Type", "ExtenderData.Status");
    /**
     * Kept in a field so destroy can remove exactly this listener instance.
     */
    private PropertyChangeListener extenderListener;
    
    ExtenderDataTableModel(final TeraConfigDataModel configDataModel) {
        super();
        this.refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(EXTENDER_PROPERTIES, extenderListener = new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // Deferred to the event thread, where Swing table events are fired.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                final TeraConfigDataModel model = refModel.get();
                                if (model == null) {
                                    return;
                                }
                                // Indexed events for a still valid extender only update its row,
                                // everything else reloads the whole table.
                                boolean updateFromScratch = false;
                                
                                if ("ExtenderData.Status".equals(evt.getPropertyName())) {
                                    // 1 only when the NEW bit is set in the new value and was not
                                    // set in the old one, e.g. old status without NEW and new
                                    // status with NEW.
                                    int validated = Utilities.areBitsSet((int) evt.getNewValue(), TeraConstants.Extender.Status.NEW) 
                                            && !Utilities.areBitsSet((int) evt.getOldValue(), TeraConstants.Extender.Status.NEW) ? 1 : 0;
                                    // 1 only when ACTIVE is newly set and NEW is not set in the
                                    // new value; if NEW is also set, the change is covered by
                                    // validated instead.
                                    int activated = Utilities.areBitsSet((int) evt.getNewValue(), TeraConstants.Extender.Status.ACTIVE) 
                                            && !Utilities.areBitsSet((int) evt.getNewValue(), TeraConstants.Extender.Status.NEW) 
                                            && !Utilities.areBitsSet((int) evt.getOldValue(), TeraConstants.Extender.Status.ACTIVE) ? 1 : 0;
                                    // update from scratch, when the extender's status bits were newly set or cleared
                                    if (validated == 1 || activated == 1) {
                                        updateFromScratch = true;
                                    } else if ((int) evt.getNewValue() == 0) {
                                        updateFromScratch = true;
                                    }
                                }
                                // A non-indexed event cannot be tied to one extender, so it always
                                // reloads the whole table.
                                if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                                    fireTableDataChanged();
                                } else {
                                    final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                                    final ExtenderData extenderData = model.getConfigDataManager().getExtenderData(ievt.getIndex());
                                    // An extender that is missing, marked for deletion or neither
                                    // new nor active no longer belongs in the list, so its row
                                    // cannot simply be updated.
                                    if (extenderData == null || extenderData.isStatusDelete() || (!extenderData.isStatusNewData() && !extenderData.isStatusActive())) {
                                        fireTableDataChanged();
                                    } else {
                                        int index = getRows().indexOf(extenderData);
                                        // An extender that is not among the current rows fires no
                                        // event.
                                        if (index >= 0){
                                            fireTableRowsUpdated(index, index);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
        // Initial load once the listener is registered.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        // Three extra columns after the base ones: port, remote port and type.
        return super.getColumnCount() + 3;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // Example with two base columns: index 2 gives the port title, 3 the remote port title,
        // and 4 or any higher index the type title.
        if (columnIDX < super.getColumnCount()){
            return super.getColumnName(columnIDX);
        } else if (columnIDX == super.getColumnCount()) {
            return NbBundle.getMessage(ExtenderDataTableModel.class, "ExtenderDataTableModel.column.port.text");
        } else if (columnIDX == super.getColumnCount() + 1) {
            return NbBundle.getMessage(ExtenderDataTableModel.class, "ExtenderDataTableModel.column.rport.text");
        } else {
            return NbBundle.getMessage(ExtenderDataTableModel.class, "ExtenderDataTableModel.column.type.text");
        }
    }

    @Override
    protected Collection getDataCollection() {
        // Asks the config data manager on each call for the extenders matching the ACTIVE and NEW
        // status constants.
        return refModel.get().getConfigDataManager().getExtenders(TeraConstants.Extender.Status.ACTIVE, TeraConstants.Extender.Status.NEW);
    }
    
    @Override
    public void destroy() {
        super.destroy();
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                // Unregisters with the same key collection and listener instance used in the
                // constructor.
                model.removePropertyChangeListener(EXTENDER_PROPERTIES, extenderListener);
            }
            // Clearing the reference makes any still-queued callback return without touching the
            // table.
            refModel.clear();
        }
    }

    
}
