/*
 * Definition panel pairing a single-selection overview table of control groups with an assignment
 * detail view for the selected group. createOverview builds the table model and overview and keeps
 * both in fields, so removeNotify can destroy them when the panel leaves the component tree. The
 * detail view is created with the panel's own model and object reference, so the selection made in
 * the overview drives what the detail edits. Updates reload module status through a status loader.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.matrix.StatusModuleLoader;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;

import java.awt.Dimension;

import javax.swing.ListSelectionModel;

public class JPanelMultiScreenControl extends AbstractDefinitionPanel<ControlGroupData> {
    private static final System.Logger LOG = System.getLogger(JPanelMultiScreenControl.class.getName());

    /**
     * Also used as the registration key in the panel provider, so the two must stay equal.
     */
    public final static String NAME = "ASSIGNMENT_MULTISCREENCONTROL";
    private MultiScreenControlTableModel mscTableModel;
    private DefaultDefinitionOverview<ControlGroupData> overview;

    public JPanelMultiScreenControl(LookupModifiable lookup) {
        super(NAME, "JPanelMultiScreenControl.Title", lookup);
    }

    /**
     * Each field is destroyed and nulled, so a second removeNotify skips it; after removal,
     * createOverview must run again before these are used.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (mscTableModel != null) {
            mscTableModel.destroy();
            mscTableModel = null;
        }

        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

    @Override
    protected ObjectView<ControlGroupData> createDetail(AbstractTaskPanePanel panel) {
        // The task pane panel serves as the history component of the assignment view.
        return new MultiScreenControlAssignment(getLookupModifiable(), getModel(), getObjectReference(), panel);
    }

    @Override
    protected ObjectView<ControlGroupData> createOverview() {
        mscTableModel = new MultiScreenControlTableModel(getLookupModifiable());
        overview = new MultiScreenControlDefinitionOverview(getLookupModifiable(), getObjectReference(), mscTableModel);
        // Single selection, so the detail view always edits exactly one control group.
        overview.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        overview.getComponent().setPreferredSize(new Dimension(450, 200));

        // The matrix view context action is offered only when the model is a switch data model.
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getTable()));
        }
        overview.setEditModeTitle(Bundle.MultiScreenControlAssignment_applycancelvalidator_message_title());
        overview.setEditModeMessage(Bundle.MultiScreenControlAssignment_applycancelvalidator_message());
        return overview;
    }

    @Override
    protected void updateImpl() {
        // The loader's run is called directly, so the status reload happens on the thread that
        // calls updateImpl.
        new StatusModuleLoader(this, true, false).run();
    }

}
