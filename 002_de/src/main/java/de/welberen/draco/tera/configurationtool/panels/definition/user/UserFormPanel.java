/*
 * Swing form that shows and edits one UserData object from a configuration model. It lays out text
 * fields for identity and password, a priority spinner, and right and status checkboxes; which of
 * these exist depends on the configuration version and the SNMP flags. initForm builds the
 * components once, and updateForm later copies the current object into them and enables or
 * disables each one by the user's rights and, on a switch model, by the online config mode. Edits
 * travel back through the Updater listener, which applies them to the referenced object on the
 * TeraRequestProcessor thread, while name and password checks run through validators registered
 * under their property keys.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.JSpinner;

import org.openide.util.NbBundle;

/**
 * Package-private form bound to a UserData reference. The property key strings are matched
 * literally by setEnabled, update, the validators and the Updater, so a key renamed in one place
 * must be renamed everywhere it appears.
 */
final class UserFormPanel extends AbstractDefinitionFormPanel<UserData> {

    /**
     * These three are kept as fields, unlike the other components, because updateName,
     * updateFullname, updateForm and the validators read them after initForm returns. They stay
     * null until initForm runs.
     */
    private ComponentPanel<TextField> cptName;
    private ComponentPanel<PasswordField> cptPwd;
    private ComponentPanel<TextField> cptFullName;

    UserFormPanel(TeraConfigDataModel model, ObjectReference<UserData> objectReference, LookupModifiable lm) {
        super(NbBundle.getBundle(UserData.class), model, objectReference, lm, "UserData.Status.Active", "UserData.Name", "UserData.Rights.ADMIN", "UserData.Rights.SUPER", "UserData.Rights.FTP", "UserData.Rights.POWER", "UserData.Rights.SNMP", "UserData.Rights.CONNECT", "UserData.Rights.2FA", "UserData.Rights.LDAP", "UserData.Password", "UserData.FullName", "UserData.Priority", "UserData.Status.AdSync", "UserData.Status.AdLock");
        // Validation is not run automatically; the password check is started explicitly by the
        // listener added in initForm.
        super.setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        // The French locale widens labels by 10, so 150 becomes 160, column 2 labels become 205
        // and column 3 labels become 180.
        final int labelWidth = 150 + (getLocale() == Locale.FRENCH ? 10 : 0);
        // Collects the inputs in the order the custom focus traversal policy receives at the end
        // of initForm. ID, the spacers, AdSync and AdLock are never added to this list.
        final List<Component> focusOrder = new ArrayList<>();
        ComponentPanel<TextField> cptId;

        // Column 0 rows: ID 0, name 1, full name 2, password 3, priority 4.
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "UserData.ID", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 0, 0));
        // ID is display only: it is disabled here and again on every updateForm with an object,
        // and it is limited through NumberLengthLimitationDocument with 5.
        cptId.getComponent().setDocument(new NumberLengthLimitationDocument(5));
        cptId.setEnabled(false);

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "UserData.Name", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 1, 0));
        // The name limit depends on the config version: 32 from V0403 on, 16 before. The password
        // limit below follows the same rule, and the full name uses 48 or 32.
        cptName.getComponent().setDocument(new LengthLimitationDocument(Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16));
        focusOrder.add(cptName.getComponent());

        addComponent(cptFullName = ComponentFactory.createTfComponent(getBundle(), "UserData.FullName", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 2, 0));
        cptFullName.getComponent().setDocument(new LengthLimitationDocument(Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0403) ? 48 : 32));
        focusOrder.add(cptFullName.getComponent());

        addComponent(cptPwd = ComponentFactory.createPfComponent(getBundle(), "UserData.Password", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 3, 0));
        cptPwd.getComponent().setMaxLength(Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        cptPwd.getComponent().setEditable(false);
        focusOrder.add(cptPwd.getComponent());
        // On InputComponent.changed, the password check runs on the TeraRequestProcessor thread.
        // It is posted there from any other thread and called directly when already on that
        // thread.
        cptPwd.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("InputComponent.changed".equals(evt.getPropertyName())) {
                    if (!TeraRequestProcessor.getDefault(UserFormPanel.this.getLookupModifiable()).isRequestProcessorThread()) {
                        TeraRequestProcessor.getDefault(UserFormPanel.this.getLookupModifiable()).post(() -> {
                            UserFormPanel.this.isComponentValid("UserData.Password");
                        });
                    } else {
                        UserFormPanel.this.isComponentValid("UserData.Password");
                    }
                }
            }
        });

        // The priority spinner exists only from V0305 on and for configurations that are neither
        // SNMP Linux nor SNMP PIC. The same three-part condition also decides the admin checkbox
        // constraint and the CONNECT/2FA/AdSync/AdLock block below.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0305)
                && !getModel().getConfigMetaData().isSnmpLinuxVersion()
                && !getModel().getConfigMetaData().isSnmpPicVersion()) {
            final ComponentPanel<NumberSpinner> cpsPrio;
            addComponent(cpsPrio = ComponentFactory.createSpinnerComponent(getBundle(), "UserData.Priority", 0, 0, 999, 1, labelWidth, 80), ComponentFactory.createFormGridBagConstraint(0, 4, 0));
            // The spinner's editor text field, not the spinner itself, goes into the focus order,
            // so Tab lands on the editable text; the cast requires a JSpinner.DefaultEditor.
            focusOrder.add(((JSpinner.DefaultEditor)cpsPrio.getComponent().getEditor()).getTextField());
        }

        // Column 1 is a spacer between the text fields in column 0 and the checkbox column 2.
        // rowIdx counts the rows used in column 2, so each added checkbox takes the next free row
        // and skipped boxes leave no gap.
        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0));
        int col2LabelWidth = labelWidth + 45;
        int rowIdx = 0;

        // ADMIN is always shown. Its third constraint argument is 0.1 only when the column 3/4
        // block below is not created; otherwise it is 0, and the AdSync/AdLock boxes in column 4
        // carry 0.1 instead.
        final ComponentPanel<CheckBox> cpcAdmin = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.ADMIN", col2LabelWidth);
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0305)
                && !getModel().getConfigMetaData().isSnmpLinuxVersion()
                && !getModel().getConfigMetaData().isSnmpPicVersion()) {
            addComponent(cpcAdmin, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
        } else {
            addComponent(cpcAdmin, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.1));
        }
        focusOrder.add(cpcAdmin.getComponent());

        // SUPER and POWER exist for every non-SNMP configuration.
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            final ComponentPanel<CheckBox> cpcSuper = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.SUPER", col2LabelWidth);
            addComponent(cpcSuper, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
            focusOrder.add(cpcSuper.getComponent());
            final ComponentPanel<CheckBox> cpcPower = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.POWER", col2LabelWidth);
            addComponent(cpcPower, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
            focusOrder.add(cpcPower.getComponent());
        }

        // From V0305 on SNMP takes FTP's place, so exactly one of these two boxes is shown.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0305)) {
            final ComponentPanel<CheckBox> cpcSnmp = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.SNMP", col2LabelWidth);
            addComponent(cpcSnmp, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
            focusOrder.add(cpcSnmp.getComponent());
        } else {
            final ComponentPanel<CheckBox> cpcFTP = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.FTP", col2LabelWidth);
            addComponent(cpcFTP, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
            focusOrder.add(cpcFTP.getComponent());
        }

        // The LDAP box is added only up to V0401 or at exactly V0500, using plain comparison of
        // the Version values, and never for SNMP Linux or PIC configurations.
        if ((getModel().getConfigMetaData().getVersion() <= Version.V0401 || getModel().getConfigMetaData().getVersion() == Version.V0500)
                && !getModel().getConfigMetaData().isSnmpLinuxVersion()
                && !getModel().getConfigMetaData().isSnmpPicVersion()) {
            final ComponentPanel<CheckBox> cpcLdap = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.LDAP", col2LabelWidth);
            addComponent(cpcLdap, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
            // Any property change of this checkbox, not only its value, refreshes both labels,
            // since the LDAP right decides which full-name label updateFullname shows.
            cpcLdap.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    updateName();
                    updateFullname();
                }
            });
            focusOrder.add(cpcLdap.getComponent());
        }

        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0305)
                && !getModel().getConfigMetaData().isSnmpLinuxVersion()
                && !getModel().getConfigMetaData().isSnmpPicVersion()) {
            final ComponentPanel<CheckBox> cpcConnect = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.CONNECT", col2LabelWidth);
            addComponent(cpcConnect, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
            focusOrder.add(cpcConnect.getComponent());

            // 2FA is a further subset: it needs V0403 or later on top of the outer condition.
            if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0403)
                    && !getModel().getConfigMetaData().isSnmpLinuxVersion()
                    && !getModel().getConfigMetaData().isSnmpPicVersion()) {
                final ComponentPanel<CheckBox> cpc2Fa = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.2FA", col2LabelWidth);
                addComponent(cpc2Fa, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0));
                focusOrder.add(cpc2Fa.getComponent());
            }

            // Column 3 is a spacer and column 4 holds AdSync in row 0 and AdLock in row 1. Neither
            // is in focusOrder, and Updater has no branch for AdSync, so changing that box writes
            // nothing to the object.
            addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(3, 0, 0));

            int col3LabelWidth = labelWidth + 20;
            addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Status.AdSync", col3LabelWidth), ComponentFactory.createFormGridBagConstraint(4, 0, 0.1));
            addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Status.AdLock", col3LabelWidth), ComponentFactory.createFormGridBagConstraint(4, 1, 0.1));
        }

        // Updater gets the lookup and the reference rather than the panel, and writes this panel's
        // data changes into the referenced UserData.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        // Validators are registered under the same keys the components use.
        setFormPanelValidator("UserData.Password", new PasswordValidator());
        setFormPanelValidator("UserData.Name", new NameValidator());

        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Switches the name label and tooltips between the AdSync text from this class's bundle and
     * the default UserData.Name text. It returns without change while no object is set or before
     * initForm has created cptName.
     */
    private void updateName() {
        if (getObject() != null && cptName != null) {
            if (getObject().isStatusAdSync()) {
                cptName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.name"));
                final String tooltiptext =  NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.name.Tooltip");
                cptName.getLabel().setToolTipText(tooltiptext);
                cptName.getComponent().setToolTipText(tooltiptext);
            } else {
                cptName.getLabel().setText(NbBundle.getMessage(UserData.class, "UserData.Name"));
                cptName.getLabel().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.Name.Tooltip"));
                cptName.getComponent().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.Name.Tooltip"));
            }
        }
    }

    /**
     * Picks the full-name label by priority, with LDAP winning over AdSync. An LDAP user without a
     * group gets the login label; with a group it gets the ldap label and the path from
     * findLdapPath as tooltip. An AdSync user gets its own text, and everyone else gets the
     * default UserData.FullName texts.
     */
    private void updateFullname() {
        if (getObject() != null && cptFullName != null) {
            if (getObject().hasRightLDAP()) {
                if (getObject().getGroupData() == null) {
                    cptFullName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.login"));
                    final String tooltiptext =  NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.login.Tooltip");
                    cptFullName.getLabel().setToolTipText(tooltiptext);
                    cptFullName.getComponent().setToolTipText(tooltiptext);
                } else {
                    cptFullName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ldap"));
                    final String tooltiptext =  findLdapPath();
                    cptFullName.getLabel().setToolTipText(tooltiptext);
                    cptFullName.getComponent().setToolTipText(tooltiptext);
                }
            } else if (getObject().isStatusAdSync()) {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.fullname"));
                final String tooltiptext =  NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.fullname.Tooltip");
                cptFullName.getLabel().setToolTipText(tooltiptext);
                cptFullName.getComponent().setToolTipText(tooltiptext);
            } else {

                cptFullName.getLabel().setText(NbBundle.getMessage(UserData.class, "UserData.FullName"));
                cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.FullName.Tooltip"));
                cptFullName.getComponent().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.FullName.Tooltip"));
            }
        }
    }

    @Override
    protected void updateForm() {
        // With no object, every input is disabled and cleared (priority set to 0, boxes set to
        // false), so nothing from a previous user stays visible.
        if (null == getObject()) {
            setEnabled("UserData.ID", false);
            setEnabled("UserData.Name", false);
            setEnabled("UserData.Password", false);
            setEnabled("UserData.FullName", false);
            setEnabled("UserData.Priority", false);
            setEnabled("UserData.Status.AdSync", false);
            setEnabled("UserData.Status.AdLock", false);
            setEnabled("UserData.Rights.FTP", false);
            setEnabled("UserData.Rights.SNMP", false);
            setEnabled("UserData.Rights.LDAP", false);
            setEnabled("UserData.Rights.POWER", false);
            setEnabled("UserData.Rights.ADMIN", false);
            setEnabled("UserData.Rights.SUPER", false);
            setEnabled("UserData.Rights.CONNECT", false);
            setEnabled("UserData.Rights.2FA", false);

            update("UserData.ID", "");
            update("UserData.Name", "");
            update("UserData.Password", "");
            update("UserData.FullName", "");
            update("UserData.Priority", 0);
            update("UserData.Status.AdSync", false);
            update("UserData.Status.AdLock", false);
            update("UserData.Rights.FTP", false);
            update("UserData.Rights.SNMP", false);
            update("UserData.Rights.LDAP", false);
            update("UserData.Rights.POWER", false);
            update("UserData.Rights.ADMIN", false);
            update("UserData.Rights.SUPER", false);
            update("UserData.Rights.CONNECT", false);
            update("UserData.Rights.2FA", false);
        } else {
            // Labels are refreshed first so they match the object's current LDAP and AdSync state.
            updateName();
            updateFullname();

            // The built-in account is recognised by the exact, case-sensitive name "admin"; for
            // it, name, priority, FTP, POWER, ADMIN and SUPER stay disabled.
            final boolean isAdmin = "admin".equals(getObject().getName());
            final boolean isAdSync = getObject().isStatusAdSync();
            final boolean isLdap = getObject().hasRightLDAP();
            final boolean isSnmp = getObject().hasRightSNMP();

            // On a switch model every input also needs online config mode on and the panel not
            // force-disabled. LDAP and SNMP rights are never editable here, and holding either
            // locks FTP, POWER, ADMIN, SUPER, CONNECT and 2FA. Example: an LDAP user not named
            // admin, with config mode on and no AdSync, gets editable name, password, full name
            // and priority, but every right box and AdLock disabled.
            if (getModel() instanceof TeraSwitchDataModel) {
                final boolean isConfigModeEnabled = ((TeraSwitchDataModel) getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();

                setEnabled("UserData.Name", !isAdmin && isConfigModeEnabled && !isAdSync);
                setEnabled("UserData.Password", isConfigModeEnabled);
                setEnabled("UserData.FullName", isConfigModeEnabled && !isAdSync);
                setEnabled("UserData.Priority", !isAdmin && isConfigModeEnabled);
                setEnabled("UserData.Rights.FTP", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SNMP", false);
                setEnabled("UserData.Rights.LDAP", false);
                setEnabled("UserData.Rights.POWER", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.ADMIN", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SUPER", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.CONNECT", isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.2FA", isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Status.AdLock", isConfigModeEnabled && isAdSync && !isSnmp);

                // SNMP users on SNMP Linux or PIC configurations need a password of at least 8
                // characters; every other user on a switch model gets minimum 0.
                if (isSnmp && (getModel().getConfigMetaData().isSnmpLinuxVersion() || getModel().getConfigMetaData().isSnmpPicVersion())) {
                    cptPwd.getComponent().setMinLength(8);
                } else {
                    cptPwd.getComponent().setMinLength(0);
                }
            } else {
                // For other models the same rules apply without the config-mode condition, and the
                // password is always enabled.
                setEnabled("UserData.Name", !isAdmin && !isAdSync);
                setEnabled("UserData.Password", true);
                setEnabled("UserData.FullName", !isAdSync);
                setEnabled("UserData.Priority", !isAdmin);
                setEnabled("UserData.Rights.FTP", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SNMP", false);
                setEnabled("UserData.Rights.LDAP", false);
                setEnabled("UserData.Rights.POWER", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.ADMIN", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SUPER", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.CONNECT", !isLdap && !isSnmp);
                setEnabled("UserData.Rights.2FA", !isLdap  && !isSnmp);
                setEnabled("UserData.Status.AdLock", isAdSync && !isSnmp);
            }

            // A new, not yet active user gets focus on the name field.
            if (getObject().isStatusNew() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }

            // ID is disabled again for a present object, and values are pushed only after all
            // enable states are set.
            setEnabled("UserData.ID", false);
            update("UserData.ID", getObject().getId());
            update("UserData.Name", getObject().getName());
            update("UserData.Password", getObject().getPassword());
            update("UserData.FullName", getObject().getFullName());
            update("UserData.Priority", getObject().getPriority());
            update("UserData.Status.AdSync", getObject().isStatusAdSync());
            update("UserData.Rights.FTP", getObject().hasRightFTP());
            update("UserData.Rights.SNMP", getObject().hasRightSNMP());
            update("UserData.Rights.LDAP", getObject().hasRightLDAP());
            update("UserData.Rights.POWER", getObject().hasRightPower());
            update("UserData.Rights.ADMIN", getObject().hasRightAdmin());
            update("UserData.Rights.SUPER", getObject().hasRightSuper());
            update("UserData.Rights.CONNECT", getObject().hasRightConnect());
            update("UserData.Rights.2FA", getObject().hasRight2FactorAuthentication());
            update("UserData.Status.AdLock", getObject().isStatusAdLock());
        }
        // Runs in both branches so messages left from the previously shown user are cleared.
        resetValidatorMessages();
    }

    /**
     * Builds the LDAP path: CN from the user's full name, one OU per group while walking up
     * getGroupData until it returns null, then the base DN of the system's LDAP data. Example:
     * full name u1, group g1 whose parent g2 has no parent, and base DN B give
     * CN=u1,OU=g1,OU=g2,B. It is reached only from updateFullname with a set object that has a
     * group.
     */
    private String findLdapPath() {
        UserData groupData = getObject();
        final StringBuilder sb = new  StringBuilder();
        sb.append("CN=").append(groupData.getFullName()).append(",");
        do 
        {
            groupData = groupData.getGroupData();
            if (groupData != null) {
                sb.append("OU=").append(groupData.getFullName()).append(",");
            }
        }
        while (groupData != null);
        sb.append(getModel().getConfigData().getSystemConfigData().getLdapData().getBaseDN());
        return sb.toString();
    }

    /**
     * Static, so it holds only the lookup and the reference. It reads the object through the
     * reference on each event, so it always edits whatever object the reference currently holds.
     */
    private static final class Updater implements PropertyChangeListener {

        private final LookupModifiable lm;
        private final ObjectReference<UserData> objectReference;

        Updater(final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // InputComponent.modified events are dropped without any write.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // Uses the same thread rule as the password listener, so every write happens on the
            // TeraRequestProcessor thread; a posted write reads the event later.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    update(evt);
                });
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            // Does nothing when the reference holds no object at the moment this runs, which for a
            // posted event may be after the change.
            if (null != objectReference.getObject()) {
                // The object's threshold is THRESHOLD_UI_LOCAL_CHANGES only while the setter runs,
                // and the previous threshold is put back afterwards.
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("UserData.Name".equals(evt.getPropertyName())) {
                    // Name and full name are trimmed before storing, while the password is stored
                    // as given, surrounding spaces included. String.valueOf turns a null value
                    // into the text "null".
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.Password".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPassword(String.valueOf(evt.getNewValue()));
                } else if ("UserData.FullName".equals(evt.getPropertyName())) {
                    objectReference.getObject().setFullName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.Priority".equals(evt.getPropertyName())) {
                    // Priority is converted by the inherited getInteger. For the boxes,
                    // Boolean.TRUE.equals maps null or non-Boolean values to false. Unknown keys,
                    // such as AdSync or ID, match no branch, so only the threshold is swapped and
                    // restored.
                    objectReference.getObject().setPriority(UserFormPanel.getInteger(evt.getNewValue()));
                } else if ("UserData.Rights.FTP".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightFTP(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.SNMP".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.LDAP".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightLDAP(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.POWER".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightPower(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.ADMIN".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightAdmin(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.SUPER".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightSuper(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.CONNECT".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightConnect(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Rights.2FA".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRight2FactorAuthentication(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("UserData.Status.AdLock".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusAdLock(Boolean.TRUE.equals(evt.getNewValue()));
                }

                objectReference.getObject().setThreshold(oldThreshold);
            }
        }

    }

    /**
     * isValid returns true in every case. When the field holds any text it fires
     * InputComponent.modified (true to false) on the password component, and an empty field fires
     * nothing.
     */
    private final class PasswordValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            // The char array from getPassword becomes a String through String.valueOf.
            final String pwd = String.valueOf(cptPwd.getComponent().getPassword());
            if (!pwd.isEmpty()) {
                cptPwd.getComponent().firePropertyChange("InputComponent.modified", true, false);
            }

            return true;
        }

        @Override
        public String getErrorMessage() {
            return "Empty Password is not allowed";
        }
    }

    /**
     * The name is valid when its trimmed text is non-empty and no other active user has it,
     * compared case-insensitively. A valid name is written back trimmed, so " Ops " becomes "Ops"
     * if unused, while "ops" is rejected when an active user named "OPS" exists.
     */
    private final class NameValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            final String name = cptName.getComponent().getText();
            final boolean isValid = null != name && !name.trim().isEmpty() && isValidName(name.trim());

            if (isValid) {
                cptName.getComponent().setText(name.trim());
            }

            return isValid;
        }

        /**
         * The edited user is removed from the returned collection so its own stored name never
         * counts as a clash; lowercasing uses the default locale.
         */
        private boolean isValidName(final String nameString) {
            final Collection<UserData> activeConsoles = getModel().getConfigDataManager().getActiveUsers();
            activeConsoles.remove(getObject());
            for (final UserData userData : activeConsoles) {
                if (nameString.toLowerCase().equals(userData.getName().toLowerCase())) {
                    return false;
                }
            }

            return true;
        }

        /**
         * The message is chosen by the text alone: non-blank text yields the in-use message, since
         * blank is the only other failure, and blank text yields the empty message.
         */
        @Override
        public String getErrorMessage() {
            final String name = cptName.getComponent().getText();
            if (null != name && !name.trim().isEmpty()) {
                return NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.validator.name.inuse");
            } else {
                return NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.validator.name.empty");
            }
        }
    }

}
