/*
 * Assigns AP indices 0 to 15 to the selected item through SysApData splitter values instead of a
 * bit mask. An index whose splitter minus one equals the selected index counts as assigned, and a
 * splitter of 0 means it points nowhere. Both lists are rebuilt whenever AP names, types,
 * splitters or the switch matrix change.
 */
package de.welberen.draco.major.configurationtool.panels.assignment;

import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SysApData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.util.NbBundle;

public abstract class AbstractAssignmentSysApName extends AbstractAssignmentPanel {

    public AbstractAssignmentSysApName(MajorConfigDataModel configDataModel) {
        super(configDataModel);

        // Each of these properties can change which indices qualify, so any change to one of them
        // rebuilds both lists for the current selection.
        configDataModel.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.SysApData.NAME",
                "SysConfigData.SysApData.TYPE",
                "SysConfigData.SysApData.SPLITTER",
                "SwitchDataModel.SwitchMatrixData.Matrix"
        ), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateItem();
            }
        });
    }

    @Override
    protected AssignmentPanelView getAssignmentPanelView() {
        return new AssignmentPanelView(new AssignmentApDataTableModel(getConfigDataModel()));
    }

    @Override
    protected AssignmentPanelView getAvailablePanelView() {
        return new AssignmentPanelView(new AssignmentApDataTableModel(getConfigDataModel()));
    }

    @Override
    protected String getAssignmentLabel() {
        return NbBundle.getMessage(AbstractAssignmentSysPcName.class, "AbstractAssignmentSysApName.labelAssigned.text");
    }

    @Override
    protected String getAvailableLabel() {
        return NbBundle.getMessage(AbstractAssignmentSysPcName.class, "AbstractAssignmentSysApName.labelAvailable.text");
    }

    @Override
    protected int getItemCount() {
        // Matches the 16 AP indices that Utilities.isLoop scans.
        return 16;
    }

    @Override
    protected void updateItem() {
        getModel().removeModelListener(getModelListener());

        Collection<Integer> assignedObjects;
        if (-1 == getSelectedItem()) {
            assignedObjects = Collections.emptyList();
        } else {

            final Collection<Integer> allObjects = new ArrayList<>(getItemCount());
            assignedObjects = new ArrayList<>();

            for (int conIdx = 0; conIdx < getItemCount(); conIdx++) {
                final int splitter = getConfigData().getSysConfigData().getSysApData().getSplitter(conIdx);
                // Only indices that are free (splitter 0) or already point at the selected item
                // are candidates. For example, with 3 selected, an index with splitter 4 qualifies
                // and one with splitter 2 is skipped.
                if (0 == splitter || splitter - 1 == getSelectedItem()) {
                    // A candidate must also be single-head, must not be the selected index itself,
                    // must have no other index pointing at it, and must have no CPU with the KM
                    // bit (value 2) set in the switch matrix.
                    if (Utilities.isApSingleHead(getConfigData(), conIdx)
                            && getSelectedItem() != conIdx
                            && !Utilities.isLoop(getConfigData(), conIdx)
                            && !Utilities.isKMAccess(getConfigDataModel(), conIdx)) {
                        allObjects.add(conIdx);
                    }
                }
            }
            getModel().setAllObjects(allObjects);

            // Only candidates whose splitter points at the selected item are assigned; free
            // candidates stay on the available side.
            for (Integer conIdx : allObjects) {
                final int splitter = getConfigData().getSysConfigData().getSysApData().getSplitter(conIdx);
                if (splitter - 1 == getSelectedItem() && Utilities.isApSingleHead(getConfigData(), conIdx)) {
                    assignedObjects.add(conIdx);
                }
            }
        }

        getModel().setAssignedObjects(assignedObjects);

        getModel().addModelListener(getModelListener());
    }

    /**
     * Reads names and types from SysApData each time a cell is requested, and fires a full table
     * refresh when AP names or types change.
     */
    private static final class AssignmentApDataTableModel extends AssignmentDataTableModel {

        private SysApData sysApData;

        public AssignmentApDataTableModel(MajorConfigDataModel configDataModel) {
            this.sysApData = configDataModel.getConfigData().getSysConfigData().getSysApData();
            configDataModel.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.SysApData.NAME",
                "SysConfigData.SysApData.TYPE"
            ), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    AssignmentApDataTableModel.this.fireTableDataChanged();
                }
            });
        }

        @Override
        protected Object getValueAtImpl(List<Integer> dataCollection, int rowIDX, int columnIDX) {
            // Column 0 shows the name and column 1 the type; any other index returns the raw id,
            // as performActionAddAll relies on.
            switch (columnIDX) {
                case 0:
                    return sysApData.getName(dataCollection.get(rowIDX));
                case 1:
                    return sysApData.getType(dataCollection.get(rowIDX));
                default:
                    return dataCollection.get(rowIDX);
            }
        }
    }
}
