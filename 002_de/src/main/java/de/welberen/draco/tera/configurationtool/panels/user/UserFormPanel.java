/*
 * Form for editing one user's ID, name, password and rights, bound to the user in an
 * ObjectReference. initForm builds the fields and validators and registers the Updater. updateForm
 * fills the fields from the user and enables them by model mode and admin status. Updater writes
 * each field change back into the UserData under the local-changes threshold. The user named
 * "admin" keeps an editable password but locked name and rights.
 */
package de.welberen.draco.tera.configurationtool.panels.user;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;

final class UserFormPanel extends AbstractDefinitionFormPanel<UserData> {

    /**
     * The listed keys are the properties this form handles. Auto-validation is turned off, so
     * validators run only when triggered, such as by the password change listener below.
     */
    public UserFormPanel(final ResourceBundle bundle, final TeraConfigDataModel model, final ObjectReference<UserData> objectReference, final LookupModifiable lm) {
        super(bundle, model, objectReference, lm, 
                "UserData.Status.Active",
                "UserData.Name", 
                "UserData.Rights.ADMIN", 
                "UserData.Rights.SUPER", 
                "UserData.Rights.FTP", 
                "UserData.Rights.POWER", 
                "UserData.Rights.HTTP", 
                "UserData.Rights.TELNET", 
                "UserData.Password");
        super.setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        ComponentPanel<TextField> cptId;
        // The ID is display only: a five-digit numeric document in a disabled field.
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "UserData.ID", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 0, 1.0));
        cptId.getComponent().setDocument(new NumberLengthLimitationDocument(5));
        cptId.setEnabled(false);
        
        ComponentPanel<TextField> cptName;
        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "UserData.Name", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        // Names are capped at 16 characters by the document; the name validator also trims them
        // and checks uniqueness.
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));
        
        ComponentPanel<PasswordField> cpPwd;
        // The password field takes at most 16 characters, blocks cut, copy and paste, and is made
        // non-editable here.
        addComponent(cpPwd = ComponentFactory.createPfComponent(getBundle(), "UserData.Password", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        cpPwd.getComponent().setMaxLength(16);
        cpPwd.disableCutCopyPaste();
        cpPwd.getComponent().setEditable(false);
        // A change in the password input re-runs its validator, because auto-validation is off.
        cpPwd.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("InputComponent.changed".equals(evt.getPropertyName())) {
                    isComponentValid("UserData.Password");
                } 
            }
        });
        
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.ADMIN", 100), ComponentFactory.createFormGridBagConstraint(0, 3, 0.0));
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.SUPER", 100), ComponentFactory.createFormGridBagConstraint(0, 4, 0.0));
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.POWER", 100), ComponentFactory.createFormGridBagConstraint(0, 5, 0.0));
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.FTP", 100), ComponentFactory.createFormGridBagConstraint(0, 6, 0.0));

        // The Updater receives the form's data change events and copies them into the current
        // UserData.
        addDataChangeListener(new Updater(getObjectReference()));
        setFormPanelValidator("UserData.Password", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }
        
            @Override
            public boolean isValid(final boolean enableInternalMessaging) {
                // This validator never rejects; for a non-empty password it only fires the
                // modified property on the field, going from true to false.
                final String pwd = String.valueOf(((PasswordField)cpPwd.getComponent()).getPassword());
                if (!pwd.isEmpty()) {
                    ((PasswordField)cpPwd.getComponent()).firePropertyChange("InputComponent.modified", true, false);
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                return "Empty Password is not allowed";
            }

        });

        setFormPanelValidator("UserData.Name", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }
        
            @Override
            public boolean isValid(final boolean enableInternalMessaging) {
                final String name = ((TextField)cptName.getComponent()).getText();
                // A name is valid when its trimmed form is non-empty and unused. When valid, the
                // field text is replaced by the trimmed form; for example, " Bob " becomes "Bob".
                boolean isValid = (null != name && !name.trim().isEmpty() && isValidName(name.trim()));
                if(isValid) {
                    ((TextField)cptName.getComponent()).setText(name.trim());
                }
                return isValid;
            }

            private boolean isValidName(final String nameString) {
                // The edited user is removed from the list, so keeping its own name passes. The
                // comparison ignores case, so "bob" clashes with an existing "Bob".
                final Collection<UserData> activeConsoles = getModel().getConfigDataManager().getActiveUsers();
                activeConsoles.remove(getObject());
                
                for (final UserData userData : activeConsoles) {
                    if (nameString.toLowerCase().equals(userData.getName().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                // A non-blank name can only fail by being in use, so blank versus non-blank
                // selects the message.
                final String name = ((TextField)cptName.getComponent()).getText();
                if (null != name && !name.trim().isEmpty()) {
                    return NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.validator.name.inuse");
                } else {
                    return NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.validator.name.empty");
                }
            }

        });
       
        
    }
    
    @Override
    protected final void updateForm() {
        // With no user selected, every field is disabled and cleared, so nothing from the previous
        // user stays visible.
        if (null == getObject()) {
            setEnabled("UserData.Name", false);
            setEnabled("UserData.Password", false);
            setEnabled("UserData.Rights.HTTP", false);
            setEnabled("UserData.Rights.FTP", false);
            setEnabled("UserData.Rights.TELNET", false);
            setEnabled("UserData.Rights.POWER", false);
            setEnabled("UserData.Rights.ADMIN", false);
            setEnabled("UserData.Rights.SUPER", false);
            
            update("UserData.ID", "");
            update("UserData.Name", "");
            update("UserData.Password", "");
            update("UserData.Rights.HTTP", false);
            update("UserData.Rights.FTP", false);
            update("UserData.Rights.TELNET", false);
            update("UserData.Rights.POWER", false);
            update("UserData.Rights.ADMIN", false);
            update("UserData.Rights.SUPER", false);            
        } else {
            // For the user named "admin", the name and all rights are locked while the password
            // stays editable.
            final boolean isAdmin = "admin".equals(getObject().getName());
            if (getModel() instanceof SwitchDataModel) {
                // On a switch model, editing also requires online configuration mode and no forced
                // disable; otherwise, fields are limited only by the admin rule.
                final boolean isConfigModeEnabled = ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                setEnabled("UserData.Name", !isAdmin && isConfigModeEnabled);
                setEnabled("UserData.Password", isConfigModeEnabled);
                setEnabled("UserData.Rights.HTTP", !isAdmin && isConfigModeEnabled);
                setEnabled("UserData.Rights.FTP", !isAdmin && isConfigModeEnabled);
                setEnabled("UserData.Rights.TELNET", !isAdmin && isConfigModeEnabled);
                setEnabled("UserData.Rights.POWER", !isAdmin && isConfigModeEnabled);
                setEnabled("UserData.Rights.ADMIN", !isAdmin && isConfigModeEnabled);
                setEnabled("UserData.Rights.SUPER", !isAdmin && isConfigModeEnabled);
            } else {
                setEnabled("UserData.Name", !isAdmin);
                setEnabled("UserData.Password", true);
                setEnabled("UserData.Rights.HTTP", !isAdmin);
                setEnabled("UserData.Rights.FTP", !isAdmin);
                setEnabled("UserData.Rights.TELNET", !isAdmin);
                setEnabled("UserData.Rights.POWER", !isAdmin);
                setEnabled("UserData.Rights.ADMIN", !isAdmin);
                setEnabled("UserData.Rights.SUPER", !isAdmin);
            }
            
            update("UserData.ID", getObject().getId());
            update("UserData.Name", getObject().getName());
            update("UserData.Password", getObject().getPassword());
            update("UserData.Rights.HTTP", getObject().hasRightHTTP());
            update("UserData.Rights.FTP", getObject().hasRightFTP());
            update("UserData.Rights.TELNET", getObject().hasRightTelnet());
            update("UserData.Rights.POWER", getObject().hasRightPower());
            update("UserData.Rights.ADMIN", getObject().hasRightAdmin());
            update("UserData.Rights.SUPER", getObject().hasRightSuper());

        }
        
        // Old validator messages are cleared after each refresh, so errors from a previous user
        // are not shown for the new one.
        resetValidatorMessages();
    }
    
    /**
     * Maps a form property name to the matching UserData setter; names not listed are ignored.
     */
    private static final class Updater implements PropertyChangeListener {
        
        private final ObjectReference<UserData> objectReference;
        
        public Updater(final ObjectReference<UserData> objectReference) {
            this.objectReference = objectReference;
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events that arrive while no user is selected are dropped.
            if (null != objectReference.getObject()) {
                // The user's threshold is raised to local changes for the single setter call and
                // then restored, so the edit is recorded at that level.
                Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("UserData.Name".equals(evt.getPropertyName())) {
                    // Names are stored trimmed, matching the trimmed text the name validator puts
                    // back into the field.
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.Password".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPassword(String.valueOf(evt.getNewValue()));
                } else if ("UserData.Rights.HTTP".equals(evt.getPropertyName())) {
                    // Boolean.TRUE.equals makes null or any non-Boolean value count as false.
                    objectReference.getObject().setRightHTTP(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.FTP".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightFTP(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.TELNET".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightTelnet(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.POWER".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightPower(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.ADMIN".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightAdmin(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.SUPER".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightSuper(Boolean.TRUE.equals(evt.getNewValue()));
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }

        }
        
    }

}
