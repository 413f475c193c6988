/*
 * Form for one UserData. The ID, name and full name fields sit in the left column, and the LDAP
 * and AD-sync checkboxes in the right. updateForm copies the referenced object into the fields and
 * decides which fields are enabled. Edits flow back through Updater, which writes the name and
 * full name on the TeraRequestProcessor thread under a temporary threshold. A validator on the
 * name rejects blank names and names that match another active user or group, ignoring case. The
 * name and full-name labels and tooltips switch between default, LDAP and AD-sync texts depending
 * on the object.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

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
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Locale;

import org.openide.util.NbBundle;

final class UserGroupsFormPanel extends AbstractDefinitionFormPanel<UserData> {
    
    /**
     * Held as fields because the validator and the label updates use these components after
     * initForm returns.
     */
    private ComponentPanel<TextField> cptName;
    private ComponentPanel<TextField> cptFullName;
    
    UserGroupsFormPanel(TeraConfigDataModel model, ObjectReference<UserData> objectReference, LookupModifiable lm) {
        super(NbBundle.getBundle(UserData.class), model, objectReference, lm,
            "UserData.Status.Active",
            "UserData.Name",
            "UserData.FullName",
            "UserData.Priority"
        );
        
        super.setAutoValidate(false);
    }
        
    @Override
    protected void initForm() {
        // The label width is 150, or 160 when getLocale returns Locale.FRENCH.
        int labelWidth = 150 + (getLocale()==Locale.FRENCH ? 10:0);
        ComponentPanel<TextField> cptId;
        // Left column, rows 0 to 2: ID, name and full name.
        this.addComponent(cptId = ComponentFactory.createTfComponent(this.getBundle(), "UserData.ID", labelWidth, 200), 
            ComponentFactory.createFormGridBagConstraint(0, 0, 0));
        // The ID field accepts at most 5 digits and is never editable.
        cptId.getComponent().setDocument(new NumberLengthLimitationDocument(5));
        cptId.setEnabled(false);
        this.addComponent(cptName = ComponentFactory.createTfComponent(this.getBundle(), "UserData.Name", labelWidth, 200), 
            ComponentFactory.createFormGridBagConstraint(0, 1, 0));
        // Names may have up to 32 characters from V0403 on, and 16 before.
        cptName.getComponent().setDocument(new LengthLimitationDocument(Version.greaterOrEquals(this.getModel().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16));
        this.addComponent(cptFullName = ComponentFactory.createTfComponent(this.getBundle(), "UserData.FullName", labelWidth, 200), 
            ComponentFactory.createFormGridBagConstraint(0, 2, 0));
        // Full names may have up to 48 characters from V0403 on, and 32 before.
        cptFullName.getComponent().setDocument(new LengthLimitationDocument(Version.greaterOrEquals(this.getModel().getConfigMetaData().getVersion(), Version.V0403) ? 48 : 32));
        // Starts with the panel's own full-name text; updateFullname replaces it once an object is
        // shown.
        cptFullName.getLabel().setText(NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.fullname"));
        // Any property change on the full-name field re-evaluates both labels against the current
        // object.
        cptFullName.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                UserGroupsFormPanel.this.updateName();
                UserGroupsFormPanel.this.updateFullname();
            }
        });
        // Spacer
        this.addComponent(
            ComponentFactory.createSpacer(60),
            ComponentFactory.createFormGridBagConstraint(1, 0, 0));
        // The right column is 20 wider: 170, or 180 for French.
        labelWidth += 20;
        int rowIdx = 0;
        // The LDAP checkbox exists only up to V0401 or in exactly V0500. Without it, AdSync moves
        // up to row 0.
        if (getModel().getConfigMetaData().getVersion() <= Version.V0401 || getModel().getConfigMetaData().getVersion() == Version.V0500) {
            this.addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Rights.LDAP", labelWidth),
                ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.1));
        }
        this.addComponent(ComponentFactory.createCkbComponent(getBundle(), "UserData.Status.AdSync", labelWidth),
            ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.1));
        // Sends field edits back to the referenced object; see Updater.
        this.addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));
        this.setFormPanelValidator("UserData.Name", new FormPanel.Validator() {
            
            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }
            
            @Override
            public boolean isValid(final boolean enableInternalMessaging) {
                String name = cptName.getComponent().getText();
                // Valid means non-blank after trimming and not used elsewhere. On success the
                // field is rewritten trimmed, for example "  ops " becomes "ops".
                boolean isValid = (null != name && !name.trim().isEmpty() && isValidName(name.trim()));
                if (isValid) {
                    cptName.getComponent().setText(name.trim());
                }
                
                return isValid;
            }
            
            private boolean isValidName(String nameString) {
                // The edited object is removed from the candidates so that it does not clash with
                // its own name.
                Collection<UserData> activeCpus = getModel().getConfigDataManager().getActiveUsersAndGroups();
                activeCpus.remove(getObject());
                for (UserData userData : activeCpus) {      
                    // Comparison ignores case: "Ops" is rejected when another entry is named
                    // "ops".
                    if (nameString.toLowerCase().equals(userData.getName().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            }
            
            @Override
            public String getErrorMessage() {
                // Chooses the message only from the text: non-blank text can only have failed on
                // uniqueness.
                String name = cptName.getComponent().getText();
                if (null != name && !name.trim().isEmpty()) {
                    return NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.validator.name.inuse");
                } else {
                    return NbBundle.getMessage(UserGroupsFormPanel.class, "UserGroupsFormPanel.validator.name.empty");
                }
            }
            
        });
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        cptName = null;
    }
    
    /**
     * An AD-synced group and an AD-synced user each get their own name label and tooltip, all
     * other objects the default ones. Nothing changes when no object is referenced.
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
    
    private void updateFullname() {
        if (getObject() != null) {
            // The LDAP right takes precedence over AD sync. That branch sets only the label
            // tooltip and leaves the field tooltip as it was.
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
    
    @Override
    protected void updateForm() {
        // With no object, every field is cleared and disabled.
        if (null == this.getObject()) {
            this.setEnabled("UserData.ID", false);
            this.setEnabled("UserData.Name", false);
            this.setEnabled("UserData.FullName", false);
            this.setEnabled("UserData.Rights.LDAP", false);
            this.setEnabled("UserData.Status.AdSync", false);
            this.update("UserData.ID", "");
            this.update("UserData.Name", "");
            this.update("UserData.FullName", "");
            this.update("UserData.Rights.LDAP", false);
            this.update("UserData.Status.AdSync", false);
        } else {
            updateName();
            updateFullname();
            
            // An entry named exactly "admin", case-sensitive, never gets editable name fields.
            boolean isAdmin = "admin".equals(this.getObject().getName());
            
            if (getModel() instanceof SwitchDataModel) {
                // On a switch model, name and full name are editable only for groups, and only
                // while online config mode is enabled and the panel is not force-disabled.
                // AD-synced entries stay locked.
                boolean isConfigModeEnabled = ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled() && !isForceDisabled() && getObject().isStatusGroup();
                this.setEnabled("UserData.Name", !isAdmin && isConfigModeEnabled && !this.getObject().isStatusAdSync());
                this.setEnabled("UserData.FullName", !isAdmin && isConfigModeEnabled && !this.getObject().isStatusAdSync());
            } else {
                this.setEnabled("UserData.Name", !isAdmin && !this.getObject().isStatusAdSync());
                this.setEnabled("UserData.FullName", !isAdmin && !this.getObject().isStatusAdSync());
            }
            
            // Focus jumps to the name only for entries that are new and not yet active.
            if (getObject().isStatusNew() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }
            this.setEnabled("UserData.ID", false);
            this.update("UserData.ID", this.getObject().getId());
            this.update("UserData.Name", this.getObject().getName());
            this.update("UserData.FullName", this.getObject().getFullName());
            this.update("UserData.Rights.LDAP", this.getObject().hasRightLDAP());
            this.update("UserData.Status.AdSync", this.getObject().isStatusAdSync());
            
        }
        // Runs on both paths, so stale validation messages never outlive a refill.
        this.resetValidatorMessages();
    }
    
    /**
     * Holds the reference rather than the object, so each update writes to whichever object is
     * current at that moment.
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
            // Plain modified notifications carry no value to write and are skipped.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // Updates run on the request processor thread. Events from other threads are posted
            // there; events already on it run at once.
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
                // The threshold is swapped to THRESHOLD_UI_LOCAL_CHANGES only for the setter call,
                // then restored to its previous value.
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                
                if ("UserData.Name".equals(evt.getPropertyName())) {
                    // Values are stored trimmed. Property names other than name and full name only
                    // swap the threshold back and forth.
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("UserData.FullName".equals(evt.getPropertyName())) {
                    objectReference.getObject().setFullName(String.valueOf(evt.getNewValue()).trim());
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
        
    }
    
}
