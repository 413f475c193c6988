/*
 * Wraps an assignment editor as a wizard step. createComponent looks up the config data model,
 * stacks an info panel above a nested assignment panel and forwards every model change to the
 * wizard as a change event. readSettings fills the panel from the subclass's getAll and
 * getAssigned, and storeSettings writes the remaining available objects into the wizard
 * descriptor. createComponent must run before readSettings, storeSettings or getAvailables, since
 * the panel field is set only there.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public abstract class AbstractAssignmentWizardPanel<T extends DataObject & CommitRollback & Serializable, E extends DataObject & CommitRollback & Serializable> extends AbstractWizardPanel.Active<Component> {

    private final LookupModifiable lm;
    private final ObjectReference<T> objectReference;
    private AssignmentPanel<T, E> assignmentPanel;
    private final Class<? extends E> clazz;

    public AbstractAssignmentWizardPanel(LookupModifiable lm, ObjectReference<T> objectReference, Class<? extends E> clazz) {
        this.lm = lm;
        this.objectReference = objectReference;
        this.clazz = clazz;
    }

    @Override
    protected Component createComponent() {
        final JPanel jp = new JPanel(new BorderLayout());

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        jp.add(createInfoPanel(), BorderLayout.NORTH);

        assignmentPanel = new AssignmentPanel<T, E>(model, objectReference, clazz);
        // The nested class shadows the inherited AssignmentPanel name, so the listener and event
        // types are written fully qualified.
        assignmentPanel.getModel().addModelListener(new de.welberen.draco.common.ui.panel.assign.AssignmentPanel.ModelListener<E>() {
            public void modelChanged(de.welberen.draco.common.ui.panel.assign.AssignmentPanel.ModelEvent me) {
                fireChangeEvent();
            }
        });

        jp.add(assignmentPanel, BorderLayout.CENTER);
        return jp;
    }

    public JPanel createInfoPanel() {
        return new JPanel(new VerticalLayout(4));
    }

    public AssignmentPanel<T, E> getAssignmentPanel() {
        return assignmentPanel;
    }

    protected abstract Collection<E> getAll();
    protected abstract Collection<E> getAssigned();

    public Collection<E> getAvailables() {
        return assignmentPanel.getModel().getAvailableObjects();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // All objects are set before the assigned ones.
        assignmentPanel.getModel().setAllObjects(getAll());
        assignmentPanel.getModel().setAssignedObjects(getAssigned());
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // The available objects are stored under this class's name as the property key.
        data.putProperty(AbstractAssignmentWizardPanel.class.getName(), assignmentPanel.getModel().getAvailableObjects());
    }

    /**
     * Assignment panel variant with no header label, row movement or info panel, whose two table
     * models are created on first request.
     */
    public static class AssignmentPanel<T extends DataObject & CommitRollback & Serializable, E extends DataObject & CommitRollback & Serializable> extends AbstractAssignmentPanel<T, E> {

        private AssignmentDataTableModel<E> availableTableModel;
        private AssignmentDataTableModel<E> assignedTableModel;

        public AssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<T> objectReference, Class<? extends E> clazz) {
            super(configDataModel, objectReference, clazz, false, false);
        }

        @Override
        protected String getAssignmentLabel() {
            return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractReplacementWizardPanel.lblAssign.text");
        }

        @Override
        protected String getAvailableLabel() {
            return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractReplacementWizardPanel.lblAvailable.text");
        }

        @Override
        protected String getInfoLabel() {
            return null;
        }

        /**
         * Destroys and drops both table models after the inherited removal; a later getter call
         * would create fresh ones.
         */
        @Override
        public void removeNotify() {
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

        /**
         * Creating on demand lets the superclass constructor obtain the model before this class's
         * constructor body runs; the field has no initializer, so the model created then is kept.
         */
        @Override
        protected AssignmentDataTableModel<E> getAvailableTableModel() {
            if (availableTableModel == null) {
                availableTableModel = new AbstractAssignToAction.ADTM<E>();
            }
            return availableTableModel;
        }

        @Override
        protected AssignmentDataTableModel<E> getAssignedTableModel() {
            if (assignedTableModel == null) {
                assignedTableModel = new AbstractAssignToAction.ADTM<E>();
            }
            return assignedTableModel;
        }
    }


}
