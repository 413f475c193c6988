/*
 * Shows the selected CPU's ID and name in two read-only text fields. The constructor passes the
 * CpuData bundle, the data model, the selection reference and the bound property names to the base
 * form panel, and turns automatic validation off. initForm lays out the ID field on row 0 and the
 * name field on row 1. updateForm fills both fields from the current CPU, or blanks them when none
 * is selected.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpugroup;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.text.document.NumberRangeDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import org.openide.util.NbBundle;

public class CpuGroupFormPanel extends AbstractDefinitionFormPanel<CpuData> {

    public CpuGroupFormPanel(TeraConfigDataModel model, ObjectReference<CpuData> objectReference, LookupModifiable lm) {
        super(NbBundle.getBundle(CpuData.class), model, objectReference, lm, "CpuData.Status.Active", "CpuData.ID", "CpuData.Name", "CpuData.Status.Virtual", "CpuData.RealCpu", "CpuData.Console");
        super.setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        ComponentPanel<TextField> cptID;
        
        addComponent(cptID = ComponentFactory.createTfComponent(getBundle(), "CpuData.ID", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 0, 1.0));
        // The ID field is backed by a NumberRangeDocument configured with the bounds 1 and 32768.
        cptID.getComponent().setDocument(new NumberRangeDocument(1, 32768));
        
        ComponentPanel<TextField> cptName;
        
        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "CpuData.Name", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        // The name field's document is a LengthLimitationDocument created with 16.
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));
    }

    @Override
    protected void updateForm() {
        CpuData cpuData = getObject();

        // Both fields are disabled on every update, so this form only displays values.
        setEnabled("CpuData.ID", false);
        setEnabled("CpuData.Name", false);
        // With no selection, both fields are set to empty strings so the previous CPU's values do
        // not remain.
        if (null == cpuData) {
            update("CpuData.ID", "");
            update("CpuData.Name", "");
        } else {
            update("CpuData.ID", Integer.valueOf(cpuData.getId()));
            update("CpuData.Name", cpuData.getName());
        }
    }
}
