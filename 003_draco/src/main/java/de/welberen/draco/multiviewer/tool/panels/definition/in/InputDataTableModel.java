/*
 * Supplies the overview table rows as the active inputs of a config data model and keeps the table
 * in step with name, ID and status changes of inputs. The model is held weakly, so the listener
 * does nothing once the model has been collected; destroy unregisters the listener. Each change is
 * handled on the event dispatch thread and refreshes either a single row or the whole table.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.in;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class InputDataTableModel extends AbstractOverViewTableModel {

    private WeakReference<MultiviewerConfigDataModel> refModel;
    /**
     * The three input properties the listener is registered for, and removed for again in destroy.
     */
    private static final Collection<String> INPUT_PROPERTIES = Arrays.asList("InputData.Name", "InputData.ID", "InputData.Status");
    private PropertyChangeListener inputListener;

    public InputDataTableModel(final MultiviewerConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(INPUT_PROPERTIES, inputListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Events that arrive after the model was collected or destroy cleared the
                        // reference are dropped.
                        if (refModel.get() == null) {
                            return;
                        }
                        boolean updateFromScratch = false;
                        if ("InputData.Status".equals(evt.getPropertyName())) {
                            // A status that gains the active bit, e.g. old 0 to new ACTIVE, adds a
                            // row, and a status of 0 clears every bit and drops the input from the
                            // active set; either way the row set changes and the whole table is
                            // reloaded. The casts expect Integer values.
                            if (Utilities.areBitsSet((int) evt.getNewValue(), MultiviewerConstants.Input.Status.ACTIVE) && (!Utilities.areBitsSet((int) evt.getOldValue(), MultiviewerConstants.Input.Status.ACTIVE))) {
                                updateFromScratch = true;
                            } else if ((int) evt.getNewValue() == 0) {
                                updateFromScratch = true;
                            }
                        }
                        if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                            IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            final InputData inputData = refModel.get().getConfigDataManager().getInputData(ievt.getIndex());
                            // An active input that is found in the rows updates only its own row;
                            // if it is not among the rows nothing fires. A missing or inactive
                            // input reloads the whole table.
                            if (inputData != null && inputData.isStatusActive()) {
                                final int index = getRows().indexOf(inputData);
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
        // Notifies listeners once, after the listener is registered, that all table data changed.
        fireTableDataChanged();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the listener only if the model is still reachable, then clears the reference so
        // later events and calls see null.
        if (refModel != null) {
            final MultiviewerConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(INPUT_PROPERTIES, inputListener);
            }
            refModel.clear();
        }
    }

    @Override
    protected Collection getDataCollection() {
        // Dereferences the weak model without a check, so it must only be called while the model
        // is alive and before destroy.
        return refModel.get().getConfigDataManager().getInputs(MultiviewerConstants.Input.Status.ACTIVE);
    }
}
