/*
 * Builds and drives the edit form for one UserData entry (a user or a group). initForm creates a
 * read-only ID field, name and full-name fields whose length limits depend on the configuration
 * version, an optional LDAP checkbox and an AdSync checkbox, and installs a name validator.
 * updateForm fills the fields from the referenced object, or clears and disables them when none is
 * selected, and sets labels and enabled state from the object's status. Edits to name and full
 * name flow back into the object through the Updater listener, which runs on the request processor
 * thread.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Locale;

import org.openide.util.NbBundle;

/**
 * This class defines the form panel to edit users and groups.
 *
 */
final class UserGroupsFormPanel extends AbstractDefinitionFormPanel<UserData> {

    /**
     * Name field, read by the validator and relabelled by updateName; set to null in removeNotify.
     */
    private ComponentPanel<TextField> cptName;
    /**
     * Full-name field, relabelled by updateFullname whenever one of its properties changes.
     */
    private ComponentPanel<TextField> cptFullName;

    /**
     * The bundle, model, object reference, lookup and these property keys are handed to the base
     * class; Status.Active and Priority get no component in initForm.
     */
    UserGroupsFormPanel(TeraConfigDataModel model, ObjectReference<UserData> objectReference, LookupModifiable lm) {
        // init the base class
        super(NbBundle.getBundle(UserData.class), model,
                objectReference, lm,
                "UserData.Status.Active",
                "UserData.Name",
                "UserData.FullName",
                "UserData.Priority");

        super.setAutoValidate(false); // validation is triggered manually
    }

    /**
     * Lays out two columns: the text fields in column 0, a spacer in column 1 and the checkboxes
     * in column 2. Labels start at 150 wide, or 160 when the locale is Locale.FRENCH.
     */
    @Override
    protected void initForm() {
        // create components
        int labelWidth = 150 + (getLocale() == Locale.FRENCH ? 10 : 0);
        ComponentPanel<TextField> cptId;
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "UserData.ID", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        // The ID field is limited to 1..32767, the positive range of a Java short.
        cptId.getComponent().setDocument(new NumberRangeDocument(1, 32767));
        cptId.setEnabled(false); // UserID should not be editable here

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "UserData.Name", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        // Names may hold 32 characters when the configuration version is at least
        // ClassicConfig.V0403 or NextGenConfig.V0100, and 16 otherwise.
        int maxDataLength = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0403, Version.NextGenConfig.V0100) ? 32 : 16;
        // When input may ignore length limits, the field accepts any length and the limits 16 and
        // maxDataLength are registered with the base class under the field's name. Otherwise the
        // document itself blocks typing past maxDataLength.
        if (isIgnoreLengthLimitationOnInput()) {
            addStringLengthMaxValue(cptName.getName(), 16, maxDataLength);
        } else {
            cptName.getComponent().setDocument(new LengthLimitationDocument(maxDataLength)); // restrict the length in user name
        }

        addComponent(cptFullName = ComponentFactory.createTfComponent(getBundle(), "UserData.FullName", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        // Full names get 48 characters on the same newer versions and 32 otherwise.
        maxDataLength = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0403, Version.NextGenConfig.V0100) ? 48 : 32;
        if (isIgnoreLengthLimitationOnInput()) {
            addStringLengthMaxValue(cptFullName.getName(), 32, maxDataLength);
        } else {
            cptFullName.getComponent().setDocument(new LengthLimitationDocument(maxDataLength)); // restrict the length in user full name
        }
        cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname"));
        // Any property change on the text field relabels both name and full name, so the labels
        // follow the current object's AdSync, group and LDAP flags.
        cptFullName.getComponent().addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateName();
                updateFullname();
            }
        });

        // Checkbox labels in column 2 are made 20 wider than the text-field labels, for example
        // 170, or 180 for French.
        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));



        // spaltenausrichtung
        labelWidth += 20;

        // hinzufuegen in spalte 2

        int rowIdx = 0;
        // The LDAP checkbox appears only for versions below
        // ClassicConfig.V0402/NextGenConfig.V0100 or exactly V0500. rowIdx places AdSync in row 1
        // when LDAP is shown and in row 0 when it is not.
        if (!Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0402, Version.NextGenConfig.V0100)
                || getModel().getConfigMetaData().getVersion() == Version.ClassicConfig.V0500.getVersionValue()) {
            addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.LDAP", labelWidth), ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.1));
        }
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Status.AdSync", labelWidth), ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.1));

        // Data changes are passed to a static Updater that holds only the lookup and the object
        // reference, not this panel.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        // Registered for the UserData.Name key; with auto-validation off, it runs only when
        // validation is triggered.
        setFormPanelValidator("UserData.Name", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                final String name = cptName.getComponent().getText();
                // A name is valid if it is non-empty after trimming and no other active user or
                // group already uses it. A valid name is written back trimmed, so "  ops " becomes
                // "ops" in the field.
                boolean isValid = null != name && !name.trim().isEmpty() && isValidName(name.trim());
                if (isValid) {
                    cptName.getComponent().setText(name.trim());
                }
                return isValid;
            }

            private boolean isValidName(String nameString) {
                // Checks the trimmed name against every active user and group except the edited
                // object.
                final Collection<UserData> activeCpus = getModel().getConfigDataManager().getActiveUsersAndGroups();
                activeCpus.remove(getObject()); // remove self from the list, so the own name doesn't count as duplicate
                for (UserData userData : activeCpus) {
                    // Case is ignored, so "Admin" clashes with an existing "admin".
                    if (nameString.equalsIgnoreCase(userData.getName())) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                // Chooses the message from the current field text: "empty" when blank, otherwise
                // "in use". It relies on isValid having just returned false.
                final String name = cptName.getComponent().getText();
                if (null == name || name.trim().isEmpty()) {
                    return NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.validator.name.empty");
                }
                return NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.validator.name.inuse");
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Releases the name field after the base class has done its own teardown.
        cptName = null;
    }

    /**
     * Sets the name label and both tooltips from the object's status: AdSync groups and AdSync
     * users each get their own texts, anything else gets the plain UserData.Name texts. It does
     * nothing while no object is selected.
     */
    private void updateName() {
        if (getObject() != null) {
            if (getObject().isStatusAdSync()) {
                if (getObject().isStatusGroup()) {
                    cptName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.group.ad.sync.name"));
                    cptName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.group.ad.sync.name.Tooltip"));
                    cptName.getComponent().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.group.ad.sync.name.Tooltip"));
                } else {
                    cptName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.user.ad.sync.name"));
                    cptName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.user.ad.sync.name.Tooltip"));
                    cptName.getComponent().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.user.ad.sync.name.Tooltip"));
                }
            } else {
                cptName.getLabel().setText(NbBundle.getMessage(UserData.class, "UserData.Name"));
                cptName.getLabel().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.Name.Tooltip"));
                cptName.getComponent().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.Name.Tooltip"));
            }
        }
    }

    /**
     * LDAP right takes precedence over AdSync. In the LDAP branch only the label and the label
     * tooltip change, and the field tooltip keeps its earlier value. Otherwise group and user
     * AdSync texts or the plain full-name texts are chosen as in updateName.
     */
    private void updateFullname() {
        if (getObject() != null) {
            if (getObject().hasRightLDAP()) {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.ldap"));
                cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.ldap.Tooltip"));
            } else if (getObject().isStatusAdSync()) {
                if (getObject().isStatusGroup()) {
                    cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.group.ad.sync.fullname"));
                    cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.group.ad.sync.fullname.Tooltip"));
                    cptFullName.getComponent().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.group.ad.sync.fullname.Tooltip"));
                } else {
                    cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.user.ad.sync.fullname"));
                    cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.user.ad.sync.fullname.Tooltip"));
                    cptFullName.getComponent().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.user.ad.sync.fullname.Tooltip"));
                }
            } else {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname"));
                cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname.Tooltip"));
                cptFullName.getComponent().setToolTipText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname.Tooltip"));
            }
        }
    }

    /**
     * With no object, all five inputs are disabled and emptied. With an object, labels are
     * refreshed first, then enabled state is decided and the values are loaded.
     */
    @Override
    protected void updateForm() {
        //feld clearen
        if (null == getObject()) {
            setEnabled("UserData.ID", false);
            setEnabled("UserData.Name", false);
            setEnabled("UserData.FullName", false);
            setEnabled("UserData.Rights.LDAP", false);
            setEnabled("UserData.Status.AdSync", false);
            update("UserData.ID", "");
            update("UserData.Name", "");
            update("UserData.FullName", "");
            update("UserData.Rights.LDAP", false);
            update("UserData.Status.AdSync", false);
        } else {
            updateName();
            updateFullname();
            // The built-in administrator is recognised only by the exact, case-sensitive name
            // "admin".
            final boolean isAdmin = "admin".equals(getObject().getName());

            // On a switch model, name and full name are editable only when online config mode is
            // on, the form is not force-disabled, the entry is a group, it is not "admin" and not
            // AdSync-synchronised. A user entry therefore stays read-only there even in config
            // mode.
            if (getModel() instanceof SwitchDataModel) {
                // enabled only if switch is in config mode and the entry is a group
                final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled()
                        && !isForceDisabled()
                        && getObject().isStatusGroup(); // disable 'name' for users
                setEnabled("UserData.Name", !isAdmin && isConfigModeEnabled && !getObject().isStatusAdSync());
                setEnabled("UserData.FullName", !isAdmin && isConfigModeEnabled && !getObject().isStatusAdSync());
            } else {
                // disabled if the selected User-Object is the built in administrator or AD synchronized
                setEnabled("UserData.Name", !isAdmin && !getObject().isStatusAdSync());
                setEnabled("UserData.FullName", !isAdmin && !getObject().isStatusAdSync());
            }

            // A freshly created entry that is not yet active gets keyboard focus in the name
            // field.
            if (getObject().isStatusNew() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus(); // set focus to name field
            }
            setEnabled("UserData.ID", false);
            // userid
            update("UserData.ID", getObject().getId());
            // update user name
            update("UserData.Name", getObject().getName());
            // update full name
            update("UserData.FullName", getObject().getFullName());
            // update LDAP right
            update("UserData.Rights.LDAP", getObject().hasRightLDAP());
            // update AdSync
            update("UserData.Status.AdSync", getObject().isStatusAdSync());
        }
        // Clears validator messages after each refresh so messages about a previously shown object
        // do not linger.
        resetValidatorMessages();
    }

    /**
     * Writes name and full-name edits from the form into the referenced UserData.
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
            // Events named InputComponent.modified are ignored and never change the object.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }

            // Updates run on the request processor thread for this lookup: called from any other
            // thread, the event is posted there, and on that thread it is applied directly.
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

        private void update(PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                // The object's threshold is switched to UI_LOCAL_CHANGES only for the duration of
                // the setter and then restored, so later changes made elsewhere keep the threshold
                // they had before.
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                // Only name and full name are copied, each trimmed; events for LDAP, AdSync or
                // other keys leave the object unchanged.
                if ("UserData.Name".equals(evt.getPropertyName())) {
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.FullName".equals(evt.getPropertyName())) {
                    objectReference.getObject().setFullName(String.valueOf(evt.getNewValue()).trim());
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }

    }

}
