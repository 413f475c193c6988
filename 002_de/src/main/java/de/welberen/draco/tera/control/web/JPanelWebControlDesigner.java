/*
 * Builds the definition screen for web-control layouts by plugging an overview table and a detail
 * editor into AbstractDefinitionPanel. createOverview wraps a LayoutDataTableModel in a
 * DefaultDefinitionOverview, and createDetail returns a LayoutAssignment that gets this panel as
 * its history component. updateImpl reloads layout data only when the model is a
 * TeraSwitchDataModel. removeNotify destroys the table model and the overview it created.
 */
package de.welberen.draco.tera.control.web;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import org.openide.util.NbBundle;

public class JPanelWebControlDesigner extends AbstractDefinitionPanel<LayoutData>{
    
    public static final String NAME = "TERAWEBCONTROLDESIGNER";
    private DefaultDefinitionOverview<LayoutData> overview;
    private LayoutDataTableModel layoutDataTableModel;
    
    public JPanelWebControlDesigner(final LookupModifiable lookupModifiable) {
        // The title is passed as a bundle key rather than as resolved text, and NAME serves as the
        // panel identifier.
        super(NAME, "JPanelWebControlDesigner.title.text", lookupModifiable);
    }
    
    @Override
    protected ObjectView<LayoutData> createDetail(final AbstractTaskPanePanel panel) {
        return new LayoutAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<LayoutData> createOverview() {
        layoutDataTableModel = new LayoutDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<LayoutData>(getLookupModifiable(), getObjectReference(), LayoutData.class, layoutDataTableModel, 5);
        // The edit-mode prompt reuses the apply-cancel keys that LayoutAssignment's validator
        // uses, resolved through LayoutAssignment.class from the same package bundle.
        overview.setEditModeTitle(NbBundle.getMessage(LayoutAssignment.class, "LayoutAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(LayoutAssignment.class, "LayoutAssignment.applycancelvalidator.message"));
        return overview;
    }

    @Override
    protected void updateImpl() {
        if(getModel() instanceof TeraSwitchDataModel) {
            ((TeraSwitchDataModel) getModel()).reloadLayoutData();
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Destroying the table model unregisters its listener from the config model; nulling the
        // fields makes a repeated removeNotify a no-op.
        if (layoutDataTableModel != null) {
            layoutDataTableModel.destroy();
            layoutDataTableModel = null;
        }
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

   

    
}
