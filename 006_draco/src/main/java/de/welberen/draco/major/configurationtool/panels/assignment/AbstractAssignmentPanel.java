/*
 * Base for assignment panels over Integer ids, where the assignments of the selected item come
 * from a bit mask in which set bit i marks item i as assigned. Subclasses supply the labels,
 * views, item count, mask and model listener. The constructor calls these abstract methods before
 * subclass fields are initialized, so implementations must not rely on their own instance state.
 * Changing the selection rebuilds the model in updateItem, which detaches the listener while the
 * model is rewritten.
 */
package de.welberen.draco.major.configurationtool.panels.assignment;

import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JTable;

public abstract class AbstractAssignmentPanel extends AssignmentPanel<Integer> {

    private final MajorConfigDataModel configDataModel;
    private AssignmentPanel.ModelListener<Integer> modelListener;
    /**
     * A value of -1 means nothing is selected, and updateItem then shows an empty assigned list.
     */
    private int selectedItem = -1;

    public AbstractAssignmentPanel(MajorConfigDataModel configDataModel) {
        this.configDataModel = configDataModel;
        modelListener = createModelListener();

        setTextAssigned(getAssignmentLabel());
        setTextAvailable(getAvailableLabel());
        setViewAssigned(getAssignmentPanelView());
        setViewAvailable(getAvailablePanelView());
    }

    protected abstract AssignmentPanel.ModelListener<Integer> createModelListener();

    protected abstract int getMatrix();

    /**
     * Get the text for the assignment label.
     *
     * @return the assignment label text
     */
    protected abstract String getAssignmentLabel();

    /**
     * Get the data view for the assignment panel.
     *
     * @return the view
     */
    protected abstract AssignmentPanelView getAssignmentPanelView();

    /**
     * Get the text for the available label.
     *
     * @return the available label text
     */
    protected abstract String getAvailableLabel();

    /**
     * Get the data view for the available panel.
     *
     * @return the view available panel
     */
    protected abstract AssignmentPanelView getAvailablePanelView();

    /**
     * Get the item count.
     *
     * @return the item count
     */
    protected abstract int getItemCount();

    protected final ConfigData getConfigData() {
        return configDataModel.getConfigData();
    }

    protected final MajorConfigDataModel getConfigDataModel() {
        return configDataModel;
    }

    protected final void setModelListener(AssignmentPanel.ModelListener<Integer> modelListener) {
        this.modelListener = modelListener;
    }

    protected final AssignmentPanel.ModelListener<Integer> getModelListener() {
        return modelListener;
    }

    /**
     * A rebuild runs only on a real change, so selecting the same index again does nothing.
     */
    public void setSelectedItem(int idx) {
        if (idx != selectedItem) {
            selectedItem = idx;
            updateItem();
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        final Collection<Integer> newAssigned = new HashSet<>(getModel().getAssignedObjects());
        // JTable reports its view row count, so rows hidden by the filter are not added.
        final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        for (int row = 0; row < rows; row++) {
            // Column -1 reaches the table model's default case, which returns the raw id instead
            // of the name or type.
            final Object id = ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1);
            // Values that are not Integer are skipped, and each id is added only once.
            if (id instanceof Integer && !newAssigned.contains((Integer) id)) {
                newAssigned.add((Integer) id);
            }
        }
        getModel().setAssignedObjects(newAssigned);
    }

    protected void updateItem() {
        // The listener is detached so that the programmatic set calls below are not handled as
        // user edits; it is reattached at the end.
        getModel().removeModelListener(modelListener);

        Collection<Integer> assignedObjects;
        if (-1 == getSelectedItem()) {
            // With no selection the all-objects list keeps its previous contents, and only the
            // assigned side is cleared.
            assignedObjects = Collections.emptyList();
        } else {

            final Collection<Integer> allObjects = new ArrayList<>(getItemCount());
            assignedObjects = new ArrayList<>();

            for (int i = 0; i < getItemCount(); i++) {
                allObjects.add(i);
            }
            getModel().setAllObjects(allObjects);

            final int matrix = getMatrix();
            for (int i = 0; i < getItemCount(); i++) {
                // For example, a mask of 0b101 with an item count of 4 assigns {0, 2}. Bits at or
                // above the item count are ignored.
                if (0 != (matrix & (1 << i))) {
                    assignedObjects.add(i);
                }
            }
        }

        getModel().setAssignedObjects(assignedObjects);

        getModel().addModelListener(modelListener);
    }
}
