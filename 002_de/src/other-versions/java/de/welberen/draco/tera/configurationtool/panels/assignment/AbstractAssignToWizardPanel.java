/*
 * Wizard step that embeds an assignment panel so the user can pick objects to assign to the
 * referenced object. createComponent builds the panel, taking the config data model from the
 * lookup, loading the candidates the subclass supplies and forwarding every model change as a
 * wizard change event. That event prompts the wizard to re-ask isValid, which passes only once at
 * least one object is assigned. storeSettings saves the assigned collection in the wizard
 * descriptor. getAssigned, isValid and storeSettings all read the panel field, which is only set
 * in createComponent, so they must run after the component has been created.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public abstract class AbstractAssignToWizardPanel<T extends DataObject & CommitRollback & Serializable>
        extends AbstractWizardPanel.Active<Component> {

    private LookupModifiable lm;
    private ObjectReference<T> objectReference;
    /**
     * Set only by createComponent; null until then.
     */
    private AssignmentPanel<T> assignmentPanel;
    /**
     * Type of object the panel works with, handed unchanged to the nested panel.
     */
    private Class<? extends T> clazz;

    public AbstractAssignToWizardPanel(LookupModifiable lm, ObjectReference<T> objectReference, Class<? extends T> clazz) {
        this.lm = lm;
        this.objectReference = objectReference;
        this.clazz = clazz;
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractAssignToWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel jp = new JPanel(new BorderLayout());
        // Looked up on every component creation, so the panel uses whatever model the lookup holds
        // at that moment.
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        
        assignmentPanel = new AssignmentPanel<>(model, objectReference, clazz);
        assignmentPanel.getModel().setAllObjects(getAvailables());
        // Fully qualified names are needed because the nested AssignmentPanel class in this file
        // shadows the common one.
        assignmentPanel.getModel().addModelListener(new de.welberen.draco.common.panel.assign.AssignmentPanel.ModelListener<T>() {

            @Override
            public void modelChanged(de.welberen.draco.common.panel.assign.AssignmentPanel.ModelEvent me) {
                // Each change to the assignment makes the wizard re-check isValid, so Next or
                // Finish follows the assigned list.
                fireChangeEvent();
            }
        });
        
        jp.add(assignmentPanel, BorderLayout.CENTER);
        
        return jp;
    }
    
    
    protected abstract Collection<T> getAvailables();
    
    public Collection<T> getAssigned() {
        return assignmentPanel.getModel().getAssignedObjects();
    }
    
    @Override
    public boolean isValid() {
        return !assignmentPanel.getModel().getAssignedObjects().isEmpty();
    }
    
    @Override
    public void storeSettings(WizardDescriptor data) {
        // The key is this base class's name, so every subclass stores its result under the same
        // property.
        data.putProperty(AbstractAssignToWizardPanel.class.getName(), assignmentPanel.getModel().getAssignedObjects());
    }
    
    /**
     * Concrete panel that only supplies labels and table models; the behaviour lives in
     * AbstractAssignmentPanel.
     */
    private static class AssignmentPanel<T extends DataObject & CommitRollback & Serializable>
            extends AbstractAssignmentPanel<T, T> {

        public AssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<T> objectReference, Class<? extends T> clazz) {
            super(configDataModel, objectReference, clazz, false, false);
        }

        @Override
        protected String getAssignmentLabel() {
            return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractAssignToWizardPanel.assignment.lblAssign.text");
        }

        @Override
        protected String getAvailableLabel() {
            return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractAssignToWizardPanel.assignment.lblAvailable.text");
        }

        @Override
        protected String getInfoLabel() {
            return null;
        }

        @Override
        protected AssignmentDataTableModel<T> getAvailableTableModel() {
            // Both tables get their own ADTM instance, so each list shows whole objects per row.
            return new AbstractAssignToAction.ADTM<>();
        }

        @Override
        protected AssignmentDataTableModel<T> getAssignedTableModel() {
            return new AbstractAssignToAction.ADTM<>();
        }

    }
}
