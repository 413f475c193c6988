/*
 * A two-table assignment panel for choosing CpuData objects from the active CPUs. setAssigned
 * loads all active CPUs into the shared model and marks the given ones as assigned. The superclass
 * then lets the user move entries between the available and assigned tables. When the panel leaves
 * the component hierarchy, removeNotify copies the assigned list, so getAssignedObjects can still
 * be read after the panel is gone.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToAction;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.ArrayList;
import java.util.Collection;

public class CpuAssignmentPanel extends AbstractAssignmentPanel<CpuData,CpuData> {

    private AssignmentDataTableModel<CpuData> availableTableModel;
    private AssignmentDataTableModel<CpuData> assignedTableModel;

    private Collection<CpuData> assignedCollection;

    public CpuAssignmentPanel(final TeraConfigDataModel configDataModel) {
        super(configDataModel, null, CpuData.class, false, false);
    }

    @Override
    protected String getInfoLabel() {
        return null;
    }

    public void setAssigned(Collection<CpuData> cpus) {
        // The active CPUs are fetched again on each call, so CPUs activated since the panel was
        // built are offered too.
        getModel().setAllObjects(getConfigDataModel().getConfigDataManager().getActiveCpus());
        getModel().setAssignedObjects(cpus);
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAvailableTableModel() {
        // The model is created on the first call and then reused, so each later call returns the
        // same instance. The same holds for the assigned model below.
        if (availableTableModel == null) {
            availableTableModel = new AbstractAssignToAction.ADTM<>();
        }
        return availableTableModel;
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAssignedTableModel() {
        if (assignedTableModel == null) {
            assignedTableModel = new AbstractAssignToAction.ADTM<>();
        }
        return assignedTableModel;
    }

    @Override
    protected String getAvailableLabel() {
        return Bundle.CpuAssignmentPanel_available_text();
    }

    @Override
    protected String getAssignmentLabel() {
        return Bundle.CpuAssignmentPanel_assign_text();
    }

    public final Collection<CpuData> getAssignedObjects() {
        // This stays null until removeNotify has run at least once.
        return assignedCollection;
    }

    @Override
    public void removeNotify() {
        // The assigned objects are copied into a new list before the superclass tears down, so
        // later changes to the model don't alter the returned collection.
        assignedCollection = new ArrayList<>(getModel().getAssignedObjects());
        super.removeNotify();
    }

}
