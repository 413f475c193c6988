/*
 * A wizard step in which the user moves objects of a given class into an assigned list.
 * createComponent builds an AssignmentPanel over the TeraConfigDataModel found in lm's lookup and
 * turns every model change into a wizard change event. readSettings loads the candidates from the
 * subclass, isValid requires at least one assigned object, and storeSettings puts the assigned
 * objects into the wizard descriptor.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;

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

public abstract class AbstractAssignToWizardPanel<T extends DataObject & CommitRollback & Serializable> extends AbstractWizardPanel.Active<Component> {

    private final LookupModifiable lm;
    private final ObjectReference<T> objectReference;
    /**
     * Set only by createComponent; getAssignmentPanel returns null before that, and getAssigned,
     * isValid, readSettings and storeSettings need it to have run first.
     */
    private AssignmentPanel<T> assignmentPanel;
    private final Class<? extends T> clazz;

    public AbstractAssignToWizardPanel(final LookupModifiable lm, final ObjectReference<T> objectReference, final Class<? extends T> clazz) {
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
        final JPanel jp = new JPanel(new BorderLayout());

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        
        assignmentPanel = new AssignmentPanel<>(model, objectReference, clazz);
        assignmentPanel.getModel().addModelListener(new de.welberen.draco.common.ui.panel.assign.AssignmentPanel.ModelListener<T>() {
            @Override
            public void modelChanged(de.welberen.draco.common.ui.panel.assign.AssignmentPanel.ModelEvent me) {
                // Each assign or unassign reaches the wizard's change listeners, which then
                // re-query isValid.
                AbstractAssignToWizardPanel.this.fireChangeEvent();
            }
        });

        jp.add(assignmentPanel, BorderLayout.CENTER);

        return jp;
    }

    public AssignmentPanel<T> getAssignmentPanel() {
        return assignmentPanel;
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
    public void readSettings(final WizardDescriptor data) {
        // Candidates are loaded each time the step is entered, so they reflect the data at that
        // moment.
        assignmentPanel.getModel().setAllObjects(getAvailables());
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // The property key is the base class name, not the subclass name, so whoever reads the
        // result must use AbstractAssignToWizardPanel.class.getName().
        data.putProperty(AbstractAssignToWizardPanel.class.getName(), assignmentPanel.getModel().getAssignedObjects());
    }

    /**
     * Assignment panel whose available and assigned tables both use ADTM; the models are created
     * lazily and dropped when the panel leaves the component tree.
     */
    public static class AssignmentPanel<T extends DataObject & CommitRollback & Serializable> extends AbstractAssignmentPanel<T, T> {

        private AssignmentDataTableModel<T> availableTableModel;
        private AssignmentDataTableModel<T> assignedTableModel;

        public AssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, final Class<? extends T> clazz) {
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
        public void removeNotify() {
            // The models are destroyed and nulled after the superclass detaches, so if the panel
            // is added again the getters create fresh ones.
            super.removeNotify();
            
            if (availableTableModel != null) {
                availableTableModel.destroy();
                availableTableModel = null;
            }
            if (assignedTableModel != null) {
                assignedTableModel.destroy();
                assignedTableModel = null;
            }
        }

        @Override
        protected AssignmentDataTableModel<T> getAvailableTableModel() {
            // Created on first request; after removeNotify the next call builds a new model.
            if (availableTableModel == null) {
                availableTableModel = new AbstractAssignToAction.ADTM<T>();
            }
            return availableTableModel;
        }

        @Override
        protected AssignmentDataTableModel<T> getAssignedTableModel() {
            // Same lazy creation as the available model.
            if (assignedTableModel == null) {
                assignedTableModel = new AbstractAssignToAction.ADTM<T>();
            }
            return assignedTableModel;
        }
    }

}
