/*
 * A wizard step in which the user moves objects of one type from an available list into an
 * assigned list, and the choice is handed to the wizard. createComponent looks up the
 * TeraConfigDataModel in the lookup, builds the nested AssignmentPanel, fills it from the
 * subclass's getAvailables, and turns each model change into a wizard change event. isValid
 * accepts the step only once at least one object is assigned, and storeSettings writes the
 * assigned objects into the WizardDescriptor. getAssignmentPanel, getAssigned, isValid and
 * storeSettings all read the panel that createComponent creates, so createComponent must run
 * first.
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

/**
 * The Class AbstractAssignToWizardPanel
 */
public abstract class AbstractAssignToWizardPanel<T extends DataObject & CommitRollback & Serializable> extends AbstractWizardPanel.Active<Component> {

    /** The modifiable lookup. */
    private LookupModifiable lookupModifiable;

    /** The object reference. */
    private ObjectReference<T> objectReference;

    /** The assignment panel. */
    private AssignmentPanel<T> assignmentPanel;

    /**
     * Element class passed on to the AssignmentPanel, which uses it for both table views.
     */
    private Class<? extends T> clazz;

    public AbstractAssignToWizardPanel(LookupModifiable lookupModifiable, ObjectReference<T> objectReference, Class<? extends T> clazz) {
        super();
        this.lookupModifiable = lookupModifiable;
        this.objectReference = objectReference;
        this.clazz = clazz;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractAssignToWizardPanel.name");
    }

    /**
     * Creates the component.
     * 
     * @return the component
     */
    @Override
    protected Component createComponent() {
        final JPanel jp = new JPanel(new BorderLayout());

        // The data model comes from the lookup at creation time, not at construction, so the
        // lookup must hold it by then.
        final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        assignmentPanel = new AssignmentPanel<>(model, objectReference, clazz);
        assignmentPanel.getModel().setAllObjects(getAvailables());
        assignmentPanel.getModel().addModelListener(new AssignmentPanel.ModelListener<T>() {

            @Override
            public void modelChanged(final AssignmentPanel.ModelEvent me) {
                // Each add or remove in the panel fires a change, which makes the wizard query
                // isValid again.
                AbstractAssignToWizardPanel.this.fireChangeEvent();
            }

        });

        jp.add(assignmentPanel, BorderLayout.CENTER);

        return jp;
    }

    /**
     * Gets the assignment panel.
     * 
     * @return the assignment panel
     */
    public AssignmentPanel<T> getAssignmentPanel() {
        return assignmentPanel;
    }

    /**
     * Gets the availables.
     * 
     * @return the availables
     */
    protected abstract Collection<T> getAvailables();

    /**
     * Gets the assigned.
     * 
     * @return the assigned
     */
    public Collection<T> getAssigned() {
        return assignmentPanel.getModel().getAssignedObjects();
    }

    /**
     * Validates the component.
     * 
     * @return true, if valid
     */
    @Override
    public boolean isValid() {
        // An empty assignment keeps the step invalid.
        return !assignmentPanel.getModel().getAssignedObjects().isEmpty();
    }

    /**
     * Store settings.
     * 
     * @param data
     *            the data
     */
    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Stored under this class's fully qualified name, so a reader must use the same key.
        data.putProperty(AbstractAssignToWizardPanel.class.getName(), assignmentPanel.getModel().getAssignedObjects());
    }

    public static class AssignmentPanel<T extends DataObject & CommitRollback & Serializable> extends AbstractAssignmentPanel<T, T> {

        private AssignmentDataTableModel<T> availableTableModel;

        private AssignmentDataTableModel<T> assignedTableModel;

        public AssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<T> objectReference, Class<? extends T> clazz) {
            // The first false keeps labels out of the table headers. Because row movement is off,
            // the super constructor neither builds the up/down buttons nor binds the move keys.
            super(configDataModel, objectReference, clazz, false, /*allowRowMovement=*/false);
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
            // Returning null makes the super constructor skip the info panel.
            return null;
        }

        /**
         * Destroys both table models and clears the fields. Their getters would build fresh ADTM
         * instances if called again later.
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
         * The model is created lazily because the superclass constructor calls this getter before
         * this constructor runs. The field has no initializer, so the model created then is kept
         * afterwards.
         */
        @Override
        protected AssignmentDataTableModel<T> getAvailableTableModel() {
            if (availableTableModel == null) {
                // An ADTM returns the row's object itself for every column, and null for a row
                // past the end of the list.
                availableTableModel = new AbstractAssignToAction.ADTM<>();
            }

            return availableTableModel;
        }

        @Override
        protected AssignmentDataTableModel<T> getAssignedTableModel() {
            if (assignedTableModel == null) {
                assignedTableModel = new AbstractAssignToAction.ADTM<>();
            }

            return assignedTableModel;
        }
    }
}
