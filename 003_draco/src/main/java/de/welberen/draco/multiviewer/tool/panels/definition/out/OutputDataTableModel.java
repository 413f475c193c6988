/*
 * Table model for the output overview, whose rows are the outputs with the ACTIVE status bit set.
 * It keeps the config model only through a weak reference and listens to the output name, ID and
 * status properties. Each event is handled later on the EDT and fires either a single-row update
 * or a full data change. destroy removes the listener and clears the reference.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.out;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class OutputDataTableModel extends AbstractOverViewTableModel {

    /**
     * The weak reference does not keep the model alive; the listener stops early once get()
     * returns null.
     */
    private WeakReference<MultiviewerConfigDataModel> refModel;
    /**
     * The same collection is used both to register the listener and to remove it.
     */
    private static final Collection<String> OUTPUT_PROPERTIES = Arrays.asList("OutputData.Name", "OutputData.ID", "OutputData.Status");
    /**
     * Held so that destroy can remove this exact listener instance.
     */
    private PropertyChangeListener outputListener;

    public OutputDataTableModel(MultiviewerConfigDataModel configDataModel) {
        refModel = new WeakReference<MultiviewerConfigDataModel>(configDataModel);
        configDataModel.addPropertyChangeListener(OUTPUT_PROPERTIES, outputListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Always queued with invokeLater, even on the EDT, so table events fire after the
                // current event finishes.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (refModel.get() == null) {
                            return;
                        }
                        boolean updateFromScratch = false;
                        // A rebuild is needed when the ACTIVE bit is newly set, because the row
                        // set grows. Example: old status 0 and new status ACTIVE give a rebuild. A
                        // new status of 0 also forces a rebuild.
                        if ("OutputData.Status".equals(evt.getPropertyName())) {
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), MultiviewerConstants.Output.Status.ACTIVE) && !Utilities.areBitsSet((Integer) evt.getOldValue(), MultiviewerConstants.Output.Status.ACTIVE)) {
                                // an output is newly inserted or activated
                                updateFromScratch = true;
                            }else if ((Integer)evt.getNewValue() == 0){
                                // status was reset to zero
                                updateFromScratch = true;
                            }
                        }
                        // For an indexed change, the output is looked up by the event's index. If
                        // it is active and found in the rows, only that row is updated. If it is
                        // active but not among the rows, nothing fires.
                        if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                            final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            final OutputData outputData = refModel.get().getConfigDataManager().getOutputData(ievt.getIndex());
                            if (outputData != null && outputData.isStatusActive()) {
                                int index = getRows().indexOf(outputData);
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            } else {
                                // A missing or inactive output means its row may have to
                                // disappear, so the whole table is refreshed.
                                fireTableDataChanged();
                            }
                        } else {
                            fireTableDataChanged();
                        }
                    }
                });
            }
        });
        // The initial full refresh makes the table load its rows from getDataCollection.
        fireTableDataChanged();
    }

    @Override
    public void destroy() {
        // The base teardown runs first; after that the listener is removed, but only if the model
        // is still reachable.
        super.destroy();
        if (refModel != null) {
            final MultiviewerConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(OUTPUT_PROPERTIES, outputListener);
            }
            refModel.clear();
        }
    }

    @Override
    protected Collection getDataCollection() {
        // The rows are recomputed from the model each time, filtered by the ACTIVE status
        // constant.
        return refModel.get().getConfigDataManager().getOutputs(MultiviewerConstants.Output.Status.ACTIVE);
    }
}
