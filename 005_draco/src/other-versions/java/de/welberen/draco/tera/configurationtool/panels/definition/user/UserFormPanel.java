/*
 * Builds and drives a Swing form for editing one UserData record of a configuration model.
 * initForm lays out text fields, a password field, an optional priority spinner and rights and
 * status check boxes, choosing which ones exist from the configuration version, then registers a
 * data change listener, validators and a focus order. updateForm copies the current object's
 * values into the components, addressed by property key, and enables or disables each key from the
 * user's name, rights and AD sync state, and for a switch model also from online config mode.
 * Edits flow back through Updater, which writes each changed property into the referenced object
 * on the request-processor thread. The name and password keys each have a validator, and the name
 * must be non-empty and differ, ignoring case, from every other active user's name.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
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
import java.util.ResourceBundle;

import javax.swing.JSpinner;

import org.openide.util.NbBundle;

/**
 * Panel to modify the User Definition
 */
@SuppressWarnings("serial")
final class UserFormPanel extends AbstractDefinitionFormPanel<UserData> {

    /**
     * The three component fields are null until initForm assigns them. updateName, updateFullname,
     * updateForm and the validators read them later, which is why the update methods check them
     * for null.
     */
    private ComponentPanel<TextField> cptName;
    private ComponentPanel<PasswordField> cptPwd;
    private ComponentPanel<TextField> cptFullName;
    
    /**
     * Passes the status key and the list of property keys the form handles to the base class. The
     * list includes keys such as SNMP, LDAP, 2FA and the AD status boxes, which initForm adds only
     * for some versions or configurations.
     */
    @SuppressWarnings({"LeakingThisInConstructor", "OverridableMethodCallInConstructor"})
    UserFormPanel(final TeraConfigDataModel model, final ObjectReference<UserData> objectReference, final LookupModifiable lm) {
        super(NbBundle.getBundle(UserData.class), model, objectReference, lm,
                "UserData.Status.Active",
           new String[] {
                "UserData.Name",
                "UserData.Rights.ADMIN",
                "UserData.Rights.SUPER",
                "UserData.Rights.FTP",
                "UserData.Rights.POWER",
                "UserData.Rights.SNMP",
                "UserData.Rights.CONNECT",
                "UserData.Rights.2FA",
                "UserData.Rights.LDAP",
                "UserData.Password",
                "UserData.PasswordHash",
                "UserData.FullName",
                "UserData.Priority",
                "UserData.Status.AdSync",
                "UserData.Status.AdLock"
           });

        // Automatic validation is off. The password field's change listener in initForm calls
        // isComponentValid itself instead.
        super.setAutoValidate(false);
    }

    /**
     * Column 0 stacks ID, name, full name, password and, for newer versions, priority. Column 1 is
     * a spacer. Column 2 stacks the rights boxes, using rowIdx so the rows stay contiguous
     * whatever boxes are skipped. Columns 3 and 4 hold the AD status boxes when they exist.
     * focusOrder collects the editable components in visit order for the traversal policy set at
     * the end.
     */
    @Override
    protected void initForm() {
        // Labels are 170 pixels wide, or 180 when the panel locale is Locale.FRENCH.
        final int labelWidth = 170 + (this.getLocale() == Locale.FRENCH ? 10 : 0);
        final List<Component> focusOrder = new ArrayList<>();
        
        // The ID field only accepts numbers from 1 to 32767. It is disabled here and again in
        // every updateForm branch, and it is never added to focusOrder.
        ComponentPanel<TextField> cptId;
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "UserData.ID", labelWidth, 220),  ComponentFactory.createFormGridBagConstraint(0, 0, 0.0d));
        cptId.getComponent().setDocument(new NumberRangeDocument(1, 32767));
        cptId.setEnabled(false);
        
        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "UserData.Name", labelWidth, 220),  ComponentFactory.createFormGridBagConstraint(0, 1, 0.0d));
        // The name limit is 32 characters when the version passes the check against classic V0403
        // and next-gen V0100, and 16 otherwise.
        int maxDataLength = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0403, Version.NextGenConfig.V0100) ? 32 : 16;
        
        // When input limits are ignored, no document cuts input; the limits are registered with
        // the base class instead, as 16 and maxDataLength. Otherwise a LengthLimitationDocument
        // caps typing at maxDataLength, for example 32 on a version past V0403.
        if (isIgnoreLengthLimitationOnInput()) {
            addStringLengthMaxValue(cptName.getName(), 16, maxDataLength);
        }
        else {
            cptName.getComponent().setDocument(new LengthLimitationDocument(maxDataLength));
        }
        focusOrder.add(cptName.getComponent());
        
        addComponent(cptFullName = ComponentFactory.createTfComponent(getBundle(), "UserData.FullName", labelWidth, 220), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0d));
        // The same version check gives the full name 48 characters instead of 32, and 32 is the
        // first limit registered when input limits are ignored.
        maxDataLength = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0403, Version.NextGenConfig.V0100) ? 48 : 32;
        if (isIgnoreLengthLimitationOnInput()) {
            addStringLengthMaxValue(cptFullName.getName(), 32, maxDataLength);
        }
        else {
            cptFullName.getComponent().setDocument(new LengthLimitationDocument(maxDataLength));
        }
        focusOrder.add(cptFullName.getComponent());
        
        // Takes its texts from getLocalBundle rather than getBundle, so the password label can
        // come from this panel's own bundle on newer versions.
        addComponent(cptPwd = ComponentFactory.createPfComponent(getLocalBundle(), "UserData.Password", labelWidth, 220),  ComponentFactory.createFormGridBagConstraint(0, 3, 0.0d));
        // This FlatLaf style property turns off the reveal button on the password field.
        cptPwd.getComponent().putClientProperty("FlatLaf.style", "showRevealButton:false");
        // The maximum password length follows the same version split as the name: 32 or 16
        // characters.
        cptPwd.getComponent().setMaxLength(Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0403, Version.NextGenConfig.V0100) ? 32 : 16);
        cptPwd.getComponent().setEditable(false);
        focusOrder.add(cptPwd.getComponent());
        // On each InputComponent.changed event the password check runs on the request-processor
        // thread. From any other thread it is posted there, and on that thread it runs directly,
        // so the check always executes on that thread.
        cptPwd.getComponent().addPropertyChangeListener((final PropertyChangeEvent evt) -> {
            if ("InputComponent.changed".equals(evt.getPropertyName())) {
                if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                    TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> isComponentValid("UserData.Password"));
                }
                else {
                    isComponentValid("UserData.Password");
                }
            }
        });
        
        // The priority spinner (start 0, range 0 to 999, step 1) exists only for versions passing
        // the classic V0305 and next-gen V0100 check. Focus is routed to the spinner editor's text
        // field, where the value is typed.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0305, Version.NextGenConfig.V0100)) {
            ComponentPanel<NumberSpinner> cpsPrio;
            addComponent(cpsPrio = ComponentFactory.createSpinnerComponent(getBundle(), "UserData.Priority", 0, 0, 999, 1, labelWidth, 80),  ComponentFactory.createFormGridBagConstraint(0, 4, 0.0d));
            focusOrder.add(((JSpinner.DefaultEditor)cpsPrio.getComponent().getEditor()).getTextField());
        }

        // A 60-pixel spacer in column 1 separates the field column from the rights column.
        addComponent(ComponentFactory.createSpacer(60),  ComponentFactory.createFormGridBagConstraint(1, 0, 0.0d));
        
        // Rights labels are 45 pixels wider than field labels, so 215 with the default width of
        // 170.
        int col2LabelWidth = labelWidth + 45;
        int rowIdx = 0;
        // The admin box gets a weight of 0.1 only on older versions, where the AD status boxes in
        // column 4 are not added. On newer versions those boxes carry the 0.1 weight instead.
        final ComponentPanel<CheckBox> cpcAdmin = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.ADMIN", col2LabelWidth);
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0305, Version.NextGenConfig.V0100)) {
            addComponent(cpcAdmin,  ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
        }
        else {
            addComponent(cpcAdmin,  ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.1d));
        }
        focusOrder.add(cpcAdmin.getComponent());
        // The super and power rights are only shown for configurations that are not SNMP versions.
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            final ComponentPanel<CheckBox> cpcSuper = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.SUPER", col2LabelWidth);
            addComponent(cpcSuper, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
            focusOrder.add(cpcSuper.getComponent());
            final ComponentPanel<CheckBox> cpcPower = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.POWER", col2LabelWidth);
            addComponent(cpcPower, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
            focusOrder.add(cpcPower.getComponent());
        }
        // On versions passing this check, which includes the SNMP variants, the SNMP right is
        // shown; otherwise FTP is shown. Exactly one of the two boxes is added in either case.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0305, Version.ClassicConfigSnmp.V0305, Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100)) {
            final ComponentPanel<CheckBox> cpcSnmp = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.SNMP", col2LabelWidth);
            addComponent(cpcSnmp, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
            focusOrder.add(cpcSnmp.getComponent());
        }
        else {
            final ComponentPanel<CheckBox> cpcFTP = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.FTP", col2LabelWidth);
            addComponent(cpcFTP, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
            focusOrder.add(cpcFTP.getComponent());
        }
        // The LDAP box appears when the version is below the classic V0402 and next-gen V0100
        // threshold, or when the version value equals classic V0500 exactly.
        if (!Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0402, Version.NextGenConfig.V0100) || getModel().getConfigMetaData().getVersion() == Version.ClassicConfig.V0500.getVersionValue()) { // version 5.0 shows the LDAP right as well
            final ComponentPanel<CheckBox> cpcLdap = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.LDAP", col2LabelWidth);
            addComponent(cpcLdap, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
            // Any property change on the LDAP box relabels both fields, not only a change of its
            // value. updateFullname's texts depend on hasRightLDAP.
            cpcLdap.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    updateName();
                    updateFullname();
                }
            });
            focusOrder.add(cpcLdap.getComponent());
        }
        // Connect and the AD status boxes share the V0305 threshold, and 2FA also needs V0403.
        // AdSync and AdLock are placed in column 4 but are not added to focusOrder.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0305, Version.NextGenConfig.V0100)) {
            final ComponentPanel<CheckBox> cpcConnect = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.CONNECT", col2LabelWidth);
            addComponent(cpcConnect, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
            focusOrder.add(cpcConnect.getComponent());
            if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0403, Version.NextGenConfig.V0100)) {
                final ComponentPanel<CheckBox> cpc2Fa = ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.2FA", col2LabelWidth);
                addComponent(cpc2Fa, ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0d));
                focusOrder.add(cpc2Fa.getComponent());
            }
            addComponent(ComponentFactory.createSpacer(60),  ComponentFactory.createFormGridBagConstraint(3, 0, 0.0d));
            // AD column labels are 20 pixels wider than field labels.
            int col3LabelWidth = labelWidth + 20;
            addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Status.AdSync", col3LabelWidth), ComponentFactory.createFormGridBagConstraint(4, 0, 0.1d));
            addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Status.AdLock", col3LabelWidth), ComponentFactory.createFormGridBagConstraint(4, 1, 0.1d));
        }

        // Validators are bound by property key, so these keys must match the names the components
        // were created with above.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));
        setFormPanelValidator("UserData.Password", new PasswordValidator());
        setFormPanelValidator("UserData.Name", new NameValidator());
        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }
    
    /**
     * From version 6.1 on, the password texts come from this panel's own bundle.
     * Older versions keep the shared bundle.
     * @return the bundle for the password field
     */
    private ResourceBundle getLocalBundle() {
        // A new SaveResourceBundle wrapper is built on each call; initForm calls this once, for
        // the password field.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
            return new SaveResourceBundle(NbBundle.getBundle(UserFormPanel.class));
        }
        else {
            return getBundle();
        }
    }

    /**
     * Update the Name field. If AD Sync is active then we change the Name Text to reflect the AD User Login.
     */
    private void updateName() {
        // Nothing happens without a user.
        if (getObject() != null && cptName != null) {
            // The label and both tooltips switch together. The AD texts come from this panel's
            // bundle and the normal texts from UserData's bundle.
            if (getObject().isStatusAdSync()) {
                cptName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.name"));
                final String tooltiptext = NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.name.Tooltip");
                cptName.getLabel().setToolTipText(tooltiptext);
                cptName.getComponent().setToolTipText(tooltiptext);
            }
            else {
                cptName.getLabel().setText(NbBundle.getMessage(UserData.class, "UserData.Name"));
                cptName.getLabel().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.Name.Tooltip"));
                cptName.getComponent().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.Name.Tooltip"));
            }
        }
    }

    /**
     * Update the FullName field.
     * We have four situations:<ul>
     * <li>LDAP user without group: Display login text.
     * <li>LDAP user with group: Display LDAP text, the tooltip shows the LDAP path.
     * <li>AD Sync is active: Display AD Full Name text.
     * <li>Otherwise: Display normal FullName text.
     * </ul>
     */
    private void updateFullname() {
        // The LDAP right is checked first, so an LDAP user who also has AD sync gets the login or
        // LDAP text, not the AD text.
        if (getObject() != null && cptFullName != null) {
            if (getObject().hasRightLDAP()) {
                if (getObject().getGroupData() == null) {
                    cptFullName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.login"));
                    final String tooltiptext = NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.login.Tooltip");
                    cptFullName.getLabel().setToolTipText(tooltiptext);
                    cptFullName.getComponent().setToolTipText(tooltiptext);
                }
                else {
                    cptFullName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ldap"));
                    // Here the tooltip is the full distinguished name built from the group chain
                    // by findLdapPath; this branch only runs when a group is set.
                    final String tooltiptext = findLdapPath();
                    cptFullName.getLabel().setToolTipText(tooltiptext);
                    cptFullName.getComponent().setToolTipText(tooltiptext);
                }
            }
            else if (getObject().isStatusAdSync()) {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.fullname"));
                final String tooltiptext = NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.ad.sync.fullname.Tooltip");
                cptFullName.getLabel().setToolTipText(tooltiptext);
                cptFullName.getComponent().setToolTipText(tooltiptext);
            }
            else {
                cptFullName.getLabel().setText(NbBundle.getMessage(UserData.class, "UserData.FullName"));
                cptFullName.getLabel().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.FullName.Tooltip"));
                cptFullName.getComponent().setToolTipText(NbBundle.getMessage(UserData.class, "UserData.FullName.Tooltip"));
            }
        }
    }

    /**
     * With no object, every listed key is disabled and reset to empty, 0 or false. Otherwise the
     * labels are refreshed, enabled states are derived and the values are copied from the object.
     * Validator messages are cleared at the end in both cases.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void updateForm() {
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
        }
        else {
            updateName();
            updateFullname();
            // The built-in account is recognised only by the exact, case-sensitive name admin. For
            // it the name, priority, FTP, power, admin and super fields are locked.
            final boolean isAdmin = "admin".equals(getObject().getName());
            final boolean isAdSync = getObject().isStatusAdSync();
            final boolean isLdap = getObject().hasRightLDAP();
            final boolean isSnmp = getObject().hasRightSNMP();
            // In a switch model every editable state also needs online config mode and no forced
            // disable. In both branches SNMP and LDAP are always disabled, so they are shown but
            // never edited here.
            if (getModel() instanceof TeraSwitchDataModel) {
                final boolean isConfigModeEnabled = ((TeraSwitchDataModel)getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                setEnabled("UserData.Name", !isAdmin && isConfigModeEnabled && !isAdSync);
                setEnabled("UserData.Password", isConfigModeEnabled);
                setEnabled("UserData.FullName", isConfigModeEnabled && !isAdSync);
                setEnabled("UserData.Priority", !isAdmin && isConfigModeEnabled);
                // LDAP or SNMP users get all rights locked. For example, a non-admin SNMP user in
                // config mode without AD sync gets only name, password, full name and priority
                // enabled.
                setEnabled("UserData.Rights.FTP", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SNMP", false);
                setEnabled("UserData.Rights.LDAP", false);
                setEnabled("UserData.Rights.POWER", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.ADMIN", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SUPER", !isAdmin && isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.CONNECT", isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.2FA", isConfigModeEnabled && !isLdap && !isSnmp);
                setEnabled("UserData.Status.AdLock", isConfigModeEnabled && isAdSync && !isSnmp);
                
                // SNMP users on Linux or PIC SNMP builds need passwords of at least 8 characters.
                // Every other case sets the minimum back to 0, so a previous user's limit does not
                // carry over.
                if (isSnmp && (getModel().getConfigMetaData().isSnmpLinuxVersion() || getModel().getConfigMetaData().isSnmpPicVersion())) {
                    cptPwd.getComponent().setMinLength(8);
                }
                else {
                    cptPwd.getComponent().setMinLength(0);
                }
            }
            else {
                setEnabled("UserData.Name", !isAdmin && !isAdSync);
                // Outside a switch model the password field is disabled from the V0601 threshold
                // on and enabled before it.
                if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
                    setEnabled("UserData.Password", false);
                }
                else {
                    setEnabled("UserData.Password", true);
                }
                setEnabled("UserData.FullName", !isAdSync);
                setEnabled("UserData.Priority", !isAdmin);
                setEnabled("UserData.Rights.FTP", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SNMP", false);
                setEnabled("UserData.Rights.LDAP", false);
                setEnabled("UserData.Rights.POWER", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.ADMIN", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.SUPER", !isAdmin && !isLdap && !isSnmp);
                setEnabled("UserData.Rights.CONNECT", !isLdap && !isSnmp);
                setEnabled("UserData.Rights.2FA", !isLdap && !isSnmp);
                setEnabled("UserData.Status.AdLock", isAdSync && !isSnmp);
            }

            // A new user that is not yet active gets focus in the name field, so the name can be
            // typed at once.
            if (getObject().isStatusNew() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }
            setEnabled("UserData.ID", false);

            update("UserData.ID", getObject().getId());
            update("UserData.Name", getObject().getName());
            // From V0601 on, the field shows the plain password when one is set and the stored
            // hash otherwise.
            if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
                if (!getObject().getPassword().isEmpty()) {
                    update("UserData.Password", getObject().getPassword());
                }
                else {
                    update("UserData.Password", getObject().getPasswordHash());
                }
            }
            else {
                update("UserData.Password", getObject().getPassword());
            }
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
        resetValidatorMessages();
    }
    
    /**
     * Builds a distinguished name from the user upward: CN from the user's full name, one OU per
     * ancestor group, then the base DN. For example, user U in group G1, which is in group G2,
     * with base DN DC=x gives CN=U,OU=G1,OU=G2,DC=x.
     */
    private String findLdapPath() {
        UserData groupData = getObject();
        final StringBuilder sb = new StringBuilder();
        sb.append("CN=").append(groupData.getFullName()).append(",");
        // The loop ends after the first null group, which is not appended. Each group reached adds
        // exactly one OU part, ending with a comma before the base DN.
        do {
            groupData = groupData.getGroupData();
            if (groupData != null) {
                sb.append("OU=").append(groupData.getFullName()).append(",");
            }
        } while (groupData != null);
        
        sb.append(getModel().getConfigData().getSystemConfigData().getLdapData().getBaseDN());
        return sb.toString();
    }
    
    /**
     * A static listener holding only the lookup and the reference. Because of that it reads the
     * current object from objectReference on every event instead of keeping a fixed one.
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
            // Modified events are dropped here. Every other event goes to update, where an event
            // name that matches no key only sets and then restores the threshold.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // Writes always happen on the request-processor thread: a call from any other thread
            // is posted there, and a call on that thread runs directly.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> update(evt));
            }
            else {
                update(evt);
            }
        }
        
        /**
         * The object's threshold is set to UI local changes for the single setter call and the
         * previous threshold is put back afterwards. Nothing is written when the reference holds
         * no object.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                // Name and full name are trimmed, while the password is stored exactly as given.
                // String.valueOf turns a null new value into the text null.
                if ("UserData.Name".equals(evt.getPropertyName())) {
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                }
                else if ("UserData.Password".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPassword(String.valueOf(evt.getNewValue()));
                }
                else if ("UserData.FullName".equals(evt.getPropertyName())) {
                    objectReference.getObject().setFullName(String.valueOf(evt.getNewValue()).trim());
                }
                else if ("UserData.Priority".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPriority(getInteger(evt.getNewValue()));
                }
                else if ("UserData.Rights.FTP".equals(evt.getPropertyName())) {
                    // The rights and AdLock use Boolean.TRUE.equals, so a null or non-Boolean new
                    // value counts as false.
                    objectReference.getObject().setRightFTP(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Rights.SNMP".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Rights.LDAP".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightLDAP(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Rights.POWER".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightPower(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Rights.ADMIN".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightAdmin(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Rights.SUPER".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightSuper(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Rights.CONNECT".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRightConnect(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Rights.2FA".equals(evt.getPropertyName())) {
                    objectReference.getObject().setRight2FactorAuthentication(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("UserData.Status.AdLock".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusAdLock(Boolean.TRUE.equals(evt.getNewValue()));
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
        
    }
    
    /**
     * The validator for the password key. Its check fires InputComponent.modified, the same event
     * name that Updater drops.
     */
    private final class PasswordValidator implements FormPanel.Validator {

        private PasswordValidator() {
        }

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }
        
        /**
         * Always accepts the password. A non-empty password fires a modified event on the password field.
         * @param enableInternalMessaging
         * @return True.
         */
        @Override
        public boolean isValid(final boolean enableInternalMessaging) {
            // getPassword returns a char array, and String.valueOf copies it into a String for the
            // empty check.
            final String pwd = String.valueOf(cptPwd.getComponent().getPassword());
            if (!pwd.isEmpty()) {
                cptPwd.getComponent().firePropertyChange("InputComponent.modified", true, false);
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            // A fixed English text that is not looked up in a bundle.
            return "Empty Password is not allowed";
        }
    }

    /**
     * Accepts a name that is non-empty after trimming and not used by another active user,
     * ignoring case. On success the trimmed text is written back, so " bob " becomes "bob".
     */
    private final class NameValidator implements FormPanel.Validator {

        private NameValidator() {
        }

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }
        
        @Override
        public boolean isValid(final boolean enableInternalMessaging) {
            final String name = cptName.getComponent().getText();
            // Null and blank names fail before the uniqueness scan runs.
            final boolean isValid = null != name && !name.trim().isEmpty() && isValidName(name.trim());
            if (isValid) {
                cptName.getComponent().setText(name.trim());
            }
            return isValid;
        }

        /**
         * Compares against every active user except the one being edited. For example, with an
         * active user named Admin, entering ADMIN fails, while re-entering this user's own name
         * passes.
         */
        private boolean isValidName(final String nameString) {
            // name must be unique
            Collection<UserData> activeConsoles = getModel().getConfigDataManager().getActiveUsers();
            // Removes the edited user from the returned collection so that its own name does not
            // count as a clash.
            activeConsoles.remove(getObject());
            for (UserData userData : activeConsoles) {
                if (nameString.equalsIgnoreCase(userData.getName())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            // The message is chosen by reading the field again. isValid fails only on blank or
            // duplicate names, so non-blank text reports the name as in use and blank text reports
            // it as empty.
            final String name = cptName.getComponent().getText();
            if (null != name && !name.trim().isEmpty()) {
                return NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.validator.name.inuse");
            }
            else {
                return NbBundle.getMessage(UserFormPanel.class, "UserFormPanel.validator.name.empty");
            }
        }

    }

}
