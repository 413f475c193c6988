/*
 * Table model listing extenders for an overview table, fed from a config data model held only
 * weakly. A listener on the extender properties moves each event onto the Swing event thread and
 * there chooses between a full refresh and a single row update. getDataCollection supplies the
 * rows by asking the config manager for extenders with two status bit masks, the same masks whose
 * changes in the status handler force a full refresh. destroy detaches the listener and clears the
 * reference.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

final class ExtenderDataTableModel extends AbstractOverViewTableModel {

    private final WeakReference<TeraConfigDataModel> refModel;
    /**
     * Property names the listener is registered for; destroy passes the same list to remove it.
     */
    private static final Collection<String> EXTENDER_PROPERTIES = Arrays.asList(new String[]{ "ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Port", "ExtenderData.RDPort", "ExtenderData.Type", "ExtenderData.Status" });
    /**
     * Kept so destroy can remove exactly the instance that was added.
     */
    private PropertyChangeListener extenderListener;

    ExtenderDataTableModel(final TeraConfigDataModel configDataModel) {
        super();

        // The table does not keep the model alive. After collection or destroy(), get() returns
        // null; the listener then ignores events, and getDataCollection relies on the model
        // outliving the table.
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(EXTENDER_PROPERTIES,
                extenderListener = (PropertyChangeEvent evt) -> {
                    // Events may arrive on any thread, so table events are fired later on the
                    // Swing event thread.
                    SwingUtilities.invokeLater(() -> {
                        if (refModel.get() == null) {
                            return;
                        }
                        boolean updateFromScratch = false;
                        // A status change forces a full refresh when bit 30 becomes set, when the
                        // sign bit becomes set while bit 30 is clear in the new value, or when the
                        // new status is 0; for example old 0 and new 1073741824 takes the first
                        // branch.
                        if ("ExtenderData.Status".equals(evt.getPropertyName())) {
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), 1073741824)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), Integer.MIN_VALUE)
                                    && !Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), Integer.MIN_VALUE)) {
                                updateFromScratch = true;
                            } else if ((Integer) evt.getNewValue() == 0) {
                                updateFromScratch = true;
                            }
                        }

                        // An event without an index cannot be mapped to a row, so the whole table
                        // is refreshed.
                        if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                            fireTableDataChanged();
                            return;
                        }

                        IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;

                        ExtenderData extenderData = refModel.get().getConfigDataManager().getExtenderData(ievt.getIndex());
                        // For a missing or deleted extender, or one that is neither new nor
                        // active, only a full refresh is fired, never a row update.
                        if (extenderData == null || extenderData.isStatusDelete()
                                || (!extenderData.isStatusNewData() && !extenderData.isStatusActive())) {
                            fireTableDataChanged();
                            return;
                        }

                        // Otherwise only that extender's row is updated; an extender not currently
                        // among the rows fires nothing.
                        int index = getRows().indexOf(extenderData);
                        if (index >= 0) {
                            fireTableRowsUpdated(index, index);
                        }
                    });
                });
        // Fires once at construction so the table starts from the current data.
        fireTableDataChanged();

    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + 3;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return super.getColumnName(1);
    }

    @Override
    protected Collection getDataCollection() {
        return refModel.get().getConfigDataManager().getExtenders(Integer.MIN_VALUE, 1073741824);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Removing the listener stops new events, and clearing the reference makes callbacks
        // already queued on the event thread return early.
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(EXTENDER_PROPERTIES, extenderListener);
            }
            refModel.clear();
        }
    }



}
