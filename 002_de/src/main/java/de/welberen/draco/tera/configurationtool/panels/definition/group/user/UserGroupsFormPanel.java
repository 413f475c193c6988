/*
 * Edit form for one UserData record. It lays out ID, name, full name, priority and two checkboxes,
 * then fills and enables them from the referenced object in updateForm. Field edits go to Updater,
 * which writes name, full name and priority back to the referenced object on the
 * TeraRequestProcessor thread. The name field's validator rejects blank names and names that match
 * another active user or group, ignoring case. The full-name label text changes with the object's
 * LDAP and AD-sync flags.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group.user;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.openide.util.NbBundle;

final class UserGroupsFormPanel extends AbstractDefinitionFormPanel<UserData> {

    private ComponentPanel<TextField> cptName;
    private ComponentPanel<TextField> cptFullName;

    public UserGroupsFormPanel(TeraConfigDataModel model, ObjectReference<UserData> objectReference, LookupModifiable lm) {
        super(NbBundle.getBundle(UserData.class), model, objectReference, lm, "UserData.Status.Active", "UserData.Name", "UserData.FullName", "UserData.Priority");
        super.setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        ComponentPanel<TextField> cptId;
        // The ID field is for display only: it is disabled here and again in updateForm, and its
        // document is a NumberLengthLimitationDocument with limit 5.
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "UserData.ID", 100, 200), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        cptId.getComponent().setDocument(new NumberLengthLimitationDocument(5));
        cptId.setEnabled(false);

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "UserData.Name", 100, 200), ComponentFactory.createFormGridBagConstraint(0, 1, 0.));
        // Name input is capped at 16 characters and full name at 32 by their length-limiting
        // documents.
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));

        addComponent(cptFullName = ComponentFactory.createTfComponent(getBundle(), "UserData.FullName", 100, 200), ComponentFactory.createFormGridBagConstraint(0, 2, 0.));
        cptFullName.getComponent().setDocument(new LengthLimitationDocument(32));
        // This plain full-name label is only the starting text; updateFullname replaces it once an
        // object is shown.
        cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname"));

        // The listener is registered without a property name, so it hears every bound property
        // change of the text component and recomputes the label each time.
        cptFullName.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateFullname();
            }
        });

        addComponent(ComponentFactory.createSpinnerComponent(getBundle(), "UserData.Priority", 0, 0, 999, 1, 100, 80), ComponentFactory.createFormGridBagConstraint(0, 3, 0.));

        // The spacer in column 1 separates the field column 0 from the checkbox column 2.
        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0.));

        addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.LDAP", 110), ComponentFactory.createFormGridBagConstraint(2, 0, 0.1));
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Status.AdSync", 110), ComponentFactory.createFormGridBagConstraint(2, 1, 0.1));

        // Updater keeps only the object reference, so edits go to whatever object the reference
        // holds when the event is handled.
        addDataChangeListener(new Updater(getObjectReference()));

        setFormPanelValidator("UserData.Name", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                final String name = cptName.getComponent().getText();
                // A name is valid only if it is non-null, non-blank after trimming, and unique. On
                // success the field is rewritten trimmed, so " bob " becomes "bob".
                final boolean isValid = (null != name) && !name.trim().isEmpty() && isValidName(name.trim());
                if (isValid) {
                    cptName.getComponent().setText(name.trim());
                }
                return isValid;
            }

            private boolean isValidName(final String nameString) {
                // The returned collection is changed in place: the edited record is removed so
                // that it never clashes with its own name. Renaming "Alice" to "alice" therefore
                // passes.
                Collection<UserData> activeCpus = getModel().getConfigDataManager().getActiveUsersAndGroups();
                activeCpus.remove(getObject());
                for (UserData userData : activeCpus) {
                    // Both sides are lower-cased, so "Admin" clashes with an existing "admin".
                    if (nameString.toLowerCase().equals(userData.getName().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                final String name = cptName.getComponent().getText();
                // The message follows the same split as isValid: a non-blank name can only fail by
                // being in use, and a null or blank one gets the empty-name message.
                if (null != name && !name.trim().isEmpty()) {
                    return NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.validator.name.inuse");
                }
                return NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.validator.name.empty");
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The name field is dropped only after the base class has finished its own removal work.
        cptName = null;
    }

    /**
     * LDAP rights take precedence over AD sync; with no object, the label keeps its current text.
     */
    private void updateFullname() {
        if (getObject() != null) {
            if (getObject().hasRightLDAP()) {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.ldap"));
                cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.ldap.Tooltip"));
            } else if (getObject().isStatusAdSync()) {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.ad"));
                cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.ad.Tooltip"));
            } else {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname"));
                cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname.Tooltip"));
            }
        }
    }

    @Override
    protected final void updateForm() {
        // With no object, all six inputs are disabled and reset to empty, zero or false.
        if (null == getObject()) {
            setEnabled("UserData.ID", false);
            setEnabled("UserData.Name", false);
            setEnabled("UserData.FullName", false);
            setEnabled("UserData.Priority", false);
            setEnabled("UserData.Rights.LDAP", false);
            setEnabled("UserData.Status.AdSync", false);

            update("UserData.ID", "");
            update("UserData.Name", "");
            update("UserData.FullName", "");
            update("UserData.Priority", 0);
            update("UserData.Rights.LDAP", false);
            update("UserData.Status.AdSync", false);
        } else {
            updateFullname();

            // The admin check is an exact, case-sensitive match on "admin".
            final boolean isAdmin = "admin".equals(getObject().getName());
            if (getModel() instanceof SwitchDataModel) {
                // Under a SwitchDataModel, editing needs online config mode and no forced disable.
                // Name and full name are also locked for admin and for AD-synced records, while
                // priority depends only on config mode.
                final boolean isConfigModeEnabled = (((SwitchDataModel) getModel()).isOnlineConfigModeEnabled() && !isForceDisabled());
                setEnabled("UserData.Name", !isAdmin && isConfigModeEnabled && !getObject().isStatusAdSync());
                setEnabled("UserData.FullName", !isAdmin && isConfigModeEnabled && !getObject().isStatusAdSync());
                setEnabled("UserData.Priority", isConfigModeEnabled);// the admin can change the priority
            } else {
                // Without a SwitchDataModel, only the admin and AD-sync locks apply to name and
                // full name, and priority stays editable.
                setEnabled("UserData.Name", !isAdmin && !getObject().isStatusAdSync());
                setEnabled("UserData.FullName", !isAdmin && !getObject().isStatusAdSync());
                setEnabled("UserData.Priority", true);// the admin can change the priority
            }

            // A record that is new and not yet active gets focus in the name field, ready for a
            // first name to be entered.
            if (getObject().isStatusNew() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }

            // Enabling happens before the values are pushed. The ID stays disabled in both
            // branches.
            setEnabled("UserData.ID", false);
            update("UserData.ID", getObject().getId());
            update("UserData.Name", getObject().getName());
            update("UserData.FullName", getObject().getFullName());
            update("UserData.Priority", getObject().getPriority());
            update("UserData.Rights.LDAP", getObject().hasRightLDAP());
            update("UserData.Status.AdSync", getObject().isStatusAdSync());
        }
        // Validator messages are cleared after every refresh, with or without an object.
        resetValidatorMessages();
    }

    /**
     * Static, so it holds no reference to the panel. It turns form data changes into setter calls
     * on the UserData.
     */
    private static final class Updater implements PropertyChangeListener {
        private final ObjectReference<UserData> objectReference;

        public Updater(ObjectReference<UserData> objectReference) {
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // "InputComponent.modified" events carry no field value, so they are ignored.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // Updates always run on the TeraRequestProcessor thread: inline if already there,
            // otherwise posted to it.
            if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            // The reference may be empty by the time a posted update runs; then nothing is
            // written.
            if (null != objectReference.getObject()) {
                // The object's threshold is switched to UI_LOCAL_CHANGES for the setter calls and
                // restored afterwards.
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);

                // Name and full name are stored trimmed and priority is converted with getInteger.
                // Events for other keys, such as the two checkboxes, change no field but still
                // swap the threshold.
                if ("UserData.Name".equals(evt.getPropertyName())) {
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.FullName".equals(evt.getPropertyName())) {
                    objectReference.getObject().setFullName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.Priority".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPriority(getInteger(evt.getNewValue()));
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }
}
