/*
 * Edits the ID and name of the CpuData held in the object reference. initForm builds two fields,
 * registers an Updater that writes field changes back into the bean, and sets a name validator.
 * updateForm refreshes both fields from the current object, decides whether they can be edited,
 * and clears old validator messages. The validator needs a non-blank name that no other active CPU
 * uses, ignoring case.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.group;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.openide.util.NbBundle;

final class CpuGroupsFormPanel extends AbstractDefinitionFormPanel<CpuData> {
    
    private ComponentPanel<TextField> cptName;
    
    CpuGroupsFormPanel(final TeraConfigDataModel model, final ObjectReference<CpuData> objectReference, final LookupModifiable lm) {
        // The ID and Name keys given here are the same keys that initForm, updateForm and the
        // Updater use for the two fields.
        super(NbBundle.getBundle(CpuData.class), model, objectReference, lm, "CpuData.Status.Active", "CpuData.ID", "CpuData.Name");
        super.setAutoValidate(false);
    }
    
    @Override
    protected void initForm() {
        final int labelWidth = 120;
        {
            // 1st row
            final ComponentPanel<TextField> cptId = ComponentFactory.createTfComponent(getBundle(), "CpuData.ID", labelWidth, 200);
            addComponent(cptId, ComponentFactory.createFormGridBagConstraint(0, 0, 1.0));
            // The ID text is limited to five characters.
            cptId.getComponent().setDocument(new NumberLengthLimitationDocument(5));
            cptId.setEnabled(false); // ID is not editable here
        }
        {
            // 2nd row
            cptName = ComponentFactory.createTfComponent(getBundle(), "CpuData.Name", labelWidth, 200);
            addComponent(cptName, ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
            // A name can be at most 16 characters long.
            cptName.getComponent().setDocument(new LengthLimitationDocument(16));
        }

        
        // data-update-listeners
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        setFormPanelValidator("CpuData.Name", new FormPanel.Validator() {
            @Override
            public boolean isValid(final boolean enableInternalMessaging) {
                final String name = cptName.getComponent().getText();
                // A blank or null text fails before the uniqueness check. On success the field is
                // rewritten with the trimmed text, so " g1 " becomes "g1".
                final boolean isValid = null != name && !name.trim().isEmpty() && isValidName(name.trim());
                if (isValid) {
                    cptName.getComponent().setText(name.trim());
                }
                return isValid;
            }
            
            private boolean isValidName(final String nameString) {
                final Collection<CpuData> activeCpus = getModel().getConfigDataManager().getActiveCpus();
                // The edited object is taken out of the list, so keeping its own name (for example
                // "A" for group "A") does not count as a clash.
                activeCpus.remove(getObject());
                for (CpuData cpuData : activeCpus) {
                    // Both sides are lowercased, so "Group1" clashes with an active CPU named
                    // "group1".
                    if (nameString.toLowerCase().equals(cpuData.getName().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            }
            
            @Override
            public String getErrorMessage() {
                final String name = cptName.getComponent().getText();
                // Any non-blank text that fails can only have failed the uniqueness check, so it
                // gets the "in use" message; blank text gets the "empty" one.
                if (null != name && !name.trim().isEmpty()) {
                    return NbBundle.getMessage(CpuGroupsFormPanel.class, "CpuGroupsFormPanel.validator.name.inuse");
                }
                return NbBundle.getMessage(CpuGroupsFormPanel.class, "CpuGroupsFormPanel.validator.name.empty");
            }
            
            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }
        });
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        
        // updateForm and the validator both read cptName, so they must not run after the panel has
        // been removed.
        cptName = null;
    }
    
    @Override
    protected void updateForm() {
        // With no object, both fields are disabled and blanked.
        if (null == getObject()) {
            setEnabled("CpuData.ID", false);
            setEnabled("CpuData.Name", false);
            update("CpuData.ID", "");
            update("CpuData.Name", "");
        } else {
            if (getModel() instanceof SwitchDataModel) {
                // On a SwitchDataModel the fields can be edited only if online config mode is on,
                // the form is not force-disabled, and the object is a group. Any other model
                // always enables both fields.
                final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled() && !isForceDisabled() && getObject().isGroup();

                setEnabled("CpuData.ID", isConfigModeEnabled);
                setEnabled("CpuData.Name", isConfigModeEnabled);
            } else {
                setEnabled("CpuData.ID", true);
                setEnabled("CpuData.Name", true);
            }
            // A new object that is not yet active gets focus in the name field, ready for its
            // first name.
            if(getObject().isStatusNewData() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }

            update("CpuData.ID", getObject().getId());
            update("CpuData.Name", getObject().getName());
        }
        // Messages from the previous object are cleared so they don't stay on the newly shown one.
        resetValidatorMessages();
    }
    
    
    /**
     * Copies ID and name changes from the form into whatever object the reference holds when the
     * update runs.
     */
    private static final class Updater implements PropertyChangeListener {
        private final LookupModifiable lm;
        private final ObjectReference<CpuData> objectReference;
        
        Updater(final LookupModifiable lm, final ObjectReference<CpuData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }
        
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Modification notices carry no value to store, so they are dropped.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // Bean writes always run on the Tera request processor thread. From any other thread
            // they are posted, so the bean may change after propertyChange has returned.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }
        
        
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                // While setId or setName runs, the bean's threshold is set to
                // THRESHOLD_UI_LOCAL_CHANGES, and the previous threshold is put back afterwards.
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);  
                
                if ("CpuData.ID".equals(evt.getPropertyName())) {
                    final Integer id = CpuGroupsFormPanel.getInteger(evt.getNewValue());
                    // If the value cannot be turned into an Integer, the bean's ID stays as it is.
                    if (null != id) {
                        objectReference.getObject().setId(id);
                    }
                } else if ("CpuData.Name".equals(evt.getPropertyName())) {
                    // The name is stored trimmed, matching what the validator writes back into the
                    // field.
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }
}
