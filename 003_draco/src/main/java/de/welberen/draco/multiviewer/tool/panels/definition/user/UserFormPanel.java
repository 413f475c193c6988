/*
 * Builds and drives the edit form for a single user: ID, name, full name, password and the ADMIN
 * and SNMP right checkboxes. initForm lays out the fields with length limits and a custom focus
 * order, and installs validators for name and password. It also attaches an Updater that writes
 * edits back to the user object on the request processor thread. updateForm copies the current
 * user into the fields and enables them according to whether the user is the built-in admin or
 * snmp account and, for a switch data model, whether online configuration mode is on.
 * Auto-validation is switched off, and the password field triggers its own validation on each
 * change.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.user;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.NbBundle;

final class UserFormPanel extends AbstractDefinitionFormPanel<UserData> {

    /**
     * Help topic identifier passed to setHelpID.
     */
    private static final String HELP_ID = "09";

    private ComponentPanel<TextField> cptName;
    private ComponentPanel<TextField> cptFullName;

    @SuppressWarnings("LeakingThisInConstructor")
    UserFormPanel(final MultiviewerConfigDataModel model, final ObjectReference<UserData> objectReference, final LookupModifiable lm) {
        // These keys name the form's fields; the same keys are used with setEnabled, update and
        // setFormPanelValidator below.
        super(NbBundle.getBundle(UserData.class), model, objectReference, lm,
                "UserData.Status.Active", "UserData.ID",
                "UserData.Name",
                "UserData.FullName", "UserData.Password",
                "UserData.Rights.ADMIN",
                "UserData.Rights.SNMP");

        // With auto-validation off, the password listener in initForm calls the password validator
        // itself.
        setAutoValidate(false);

        setHelpID(HELP_ID);
    }

    @Override
    protected void initForm() {
        final List<Component> focusOrder = new ArrayList<>();
        final ComponentPanel<TextField> cptId;

        // The ID is numeric, at most five digits, and not editable; updateForm keeps it disabled.
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "UserData.ID", 100, 200), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        cptId.getComponent().setDocument(new NumberLengthLimitationDocument(5));
        cptId.setEnabled(false);
        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "UserData.Name", 100, 200), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        // Names are capped at 16 characters, and full names at 32 below.
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));
        focusOrder.add(cptName.getComponent());
        addComponent(cptFullName = ComponentFactory.createTfComponent(getBundle(), "UserData.FullName", 100, 200), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        cptFullName.getComponent().setDocument(new LengthLimitationDocument(32));
        focusOrder.add(cptFullName.getComponent());
        final ComponentPanel<PasswordField> cpPwd;
        addComponent(cpPwd = ComponentFactory.createPfComponent(getBundle(), "UserData.Password", 100, 200), ComponentFactory.createFormGridBagConstraint(0, 3, 0.0));
        // Password input is capped at 16 characters, and the field starts non-editable.
        cpPwd.getComponent().setMaxLength(16);
        cpPwd.getComponent().setEditable(false);
        focusOrder.add(cpPwd.getComponent());

        // Each change to the password field reruns its validator on the request processor thread,
        // either inline when already on that thread or by posting to it.
        cpPwd.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("InputComponent.changed".equals(evt.getPropertyName())) {
                    if (!MultiviewerRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                        MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                            @Override
                            public void run() {
                                isComponentValid("UserData.Password");
                            }
                        });
                    } else {
                        isComponentValid("UserData.Password");
                    }
                }
            }
        });

        // A spacer created with size 60 separates the text column from the rights column at grid x
        // 2.
        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));
        final ComponentPanel<CheckBox> cpcAdmin = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.ADMIN", 110);
        addComponent(cpcAdmin, ComponentFactory.createFormGridBagConstraint(2, 0, 0.1));
        focusOrder.add(cpcAdmin.getComponent());
        final ComponentPanel<CheckBox> cpcSnmp = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.SNMP", 110);
        addComponent(cpcSnmp, ComponentFactory.createFormGridBagConstraint(2, 1, 0.0));
        focusOrder.add(cpcSnmp.getComponent());

        // Edits in the form's inputs are forwarded to Updater, which writes them into the
        // referenced user.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        setFormPanelValidator("UserData.Password", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                // Reads the password characters; a non-empty value makes the field fire a modified
                // event from true to false, which Updater ignores. The method returns true in
                // every case.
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
            public boolean isValid(boolean enableInternalMessaging) {
                // name must not be empty and not already in use
                final String name = cptName.getComponent().getText();
                // Valid only if the trimmed name is non-empty and no other active user has it,
                // ignoring case. On success the field is rewritten with the trimmed text, so "
                // bob " becomes "bob".
                final boolean isValid = null != name && !name.trim().isEmpty() && isValidName(name.trim());
                if (isValid) {
                    cptName.getComponent().setText(name.trim());
                }
                return isValid;
            }

            private boolean isValidName(final String nameString) {
                // The edited user itself is removed from the candidates, so keeping one's own name
                // is not a clash. Example: renaming "Bob" to "bob" passes when no other active
                // user is named bob in any letter case.
                final Collection<UserData> activeConsoles = getModel().getConfigDataManager().getActiveUsers();
                activeConsoles.remove(getObject());
                for(UserData userData : activeConsoles) {
                    if(nameString.toLowerCase().equals(userData.getName().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                // The message is chosen from the current text: a non-blank name can only have
                // failed because it is taken, and a blank one because it is empty.
                final String name = cptName.getComponent().getText();
                if (null != name && !name.trim().isEmpty()) {
                    return Bundle.UserFormPanel_validator_name_inuse();
                } else {
                    return Bundle.UserFormPanel_validator_name_empty();
                }
            }
        });

        // Tab order runs through name, full name, password, admin and snmp; the disabled ID field
        // is left out.
        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Refreshes the full-name label and tooltip from the bundle; does nothing before initForm has
     * created the field or while no user is shown.
     */
    private void updateFullname() {
        if (getObject() != null && cptFullName != null) {
            cptFullName.getLabel().setText(NbBundle.getMessage(UserData.class, "UserData.FullName"));
            cptFullName.getComponent().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.FullName.Tooltip"));
        }

    }

    @Override
    protected void updateForm() {
        final UserData userData = getObject();
        // With no user selected, every field is disabled and cleared.
        if (null == userData) {
            setEnabled("UserData.ID", false);
            setEnabled("UserData.Name", false);
            setEnabled("UserData.FullName", false);
            setEnabled("UserData.Password", false);
            setEnabled("UserData.Rights.ADMIN", false);
            setEnabled("UserData.Rights.SNMP", false);

            update("UserData.ID", "");
            update("UserData.Name", "");
            update("UserData.FullName", "");
            update("UserData.Password", "");
            update("UserData.Rights.ADMIN", false);
            update("UserData.Rights.SNMP", false);
        } else {
            updateFullname();
            // The built-in accounts are recognised by exact, case-sensitive name.
            final boolean isAdmin = "admin".equals(getObject().getName());
            final boolean isSnmp = "snmp".equals(getObject().getName());

            if (getModel() instanceof SwitchDataModel) {
                // For a switch model, editing is allowed only in online configuration mode and
                // when the form is not force-disabled, on top of the admin and snmp rules.
                final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();

                setEnabled("UserData.Name", !isAdmin && !isSnmp && isConfigModeEnabled);
                setEnabled("UserData.FullName", isConfigModeEnabled);
                setEnabled("UserData.Password", isConfigModeEnabled);
                // Neither built-in account may have its name or admin right changed, and the snmp
                // right can be toggled only on the snmp account. Example: for user "snmp" in
                // config mode, Name and ADMIN are disabled and SNMP is enabled.
                setEnabled("UserData.Rights.ADMIN", !isAdmin && !isSnmp && isConfigModeEnabled);
                setEnabled("UserData.Rights.SNMP", !isAdmin && isSnmp && isConfigModeEnabled);
            } else {
                setEnabled("UserData.Name", !isAdmin && !isSnmp);
                // Outside a switch model, the admin account cannot change its full name here
                // either, while the password stays enabled for everyone.
                setEnabled("UserData.FullName", !isAdmin);
                setEnabled("UserData.Password", true);
                setEnabled("UserData.Rights.ADMIN", !isAdmin);
                setEnabled("UserData.Rights.SNMP", isSnmp);
            }

            // A user that is not yet active gets focus on the name field so the name can be
            // entered first.
            if(!getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }
            setEnabled("UserData.ID", false);
            update("UserData.ID", getObject().getId());
            update("UserData.Name", getObject().getName());
            update("UserData.FullName", getObject().getFullName());
            update("UserData.Password", getObject().getPassword());
            update("UserData.Rights.ADMIN", getObject().hasRightAdmin());
            update("UserData.Rights.SNMP", getObject().hasRightSNMP());
        }

        // Clears messages left by validators from the previously shown user.
        resetValidatorMessages();
    }

    /**
     * Applies form edits to the current user. Each write happens under THRESHOLD_UI_LOCAL_CHANGES,
     * and the object's earlier threshold is put back afterwards.
     */
    private static final class Updater implements PropertyChangeListener {

        private final LookupModifiable lm;
        private final ObjectReference<UserData> objectReference;

        Updater(final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // ignore this event
            if(evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }

            // apply the change on the request processor thread
            if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                // Model writes run on the request processor thread; events arriving on any other
                // thread are posted there.
                MultiviewerRequestProcessor.getDefault(lm).post(new Runnable() {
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
            // If no user is referenced when the update runs, which may be later after posting, the
            // event is dropped.
            if (null != objectReference.getObject()) {
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("UserData.Name".equals(evt.getPropertyName())) {
                    // Name and full name are stored trimmed, and the password is stored as given;
                    // String.valueOf turns a null value into the text "null".
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.FullName".equals(evt.getPropertyName())) {
                    objectReference.getObject().setFullName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.Password".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPassword(String.valueOf(evt.getNewValue()));
                } else if ("UserData.Rights.ADMIN".equals(evt.getPropertyName())) {
                    // Only Boolean.TRUE sets a right; null or any other value clears it.
                    objectReference.getObject().setRightAdmin(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.SNMP".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                }

                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }

}
