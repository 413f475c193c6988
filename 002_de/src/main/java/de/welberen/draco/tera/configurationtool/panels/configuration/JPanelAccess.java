/*
 * Access-settings page: it builds a form of checkboxes and two numeric timeout fields, each keyed
 * by a property name, and keeps the form and the model's AccessData in step in both directions.
 * Model property changes are copied into the form on the Swing event thread. Form edits come back
 * through propertyChange, are applied to AccessData on the request processor thread under a
 * temporary UI-local threshold, and are committed straight away unless online config mode is on,
 * in which case they wait for Apply or Cancel. Some flags are linked: UserLock forces Login,
 * clearing Login clears UserLock, and UserConOr and UserConAnd exclude each other.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Implements PropertyChangeListener so it can register itself as the data-change listener of its
 * own form.
 */
final class JPanelAccess extends AbstractConfigPanel implements PropertyChangeListener {

    public static final String NAME = "SYSTEM_ACCESS";

    /**
     * Null before initComponent and after removeNotify; every callback that touches it checks for
     * null first.
     */
    private DefaultFormPanel form;

    JPanelAccess(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelAccess.Title", lookupModifiable); // NOI18N
    }

    @Override
    protected void initComponent() {
        // Must exist before super.initComponent, because that calls createButtonPanel, which hands
        // the form to SystemButtonPanel and CancelActionListener.
        form = new DefaultFormPanel();

        super.initComponent();

        // Model-to-form direction: for the listed property names the new value goes into the form.
        // The update runs directly on the event thread and is otherwise posted there with
        // invokeLater; the null check covers a form cleared before the posted task runs.
        getModel().addPropertyChangeListener(Arrays.<String>asList(new String[] {
                    "SystemConfigData.AccessData.ForceBits.Login", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.UserLock", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.ConLock", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.CpuDisconnct", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.UserAccess", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.ConAccess", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.UserConOr", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.UserConAnd", // NOI18N
                    "SystemConfigData.AccessData.TimeoutDisplay", // NOI18N
                    "SystemConfigData.AccessData.TimeoutLogout", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.KeepCpu", // NOI18N
                    "SystemConfigData.AccessData.ForceBits.ShowCpu", // NOI18N
                }),
                evt -> {
                    if (SwingUtilities.isEventDispatchThread()) {
                        if (form != null) {
                            form.update(evt.getPropertyName(), evt.getNewValue());
                        }
                    } else {
                        SwingUtilities.invokeLater(() -> {
                            if (form != null) {
                                form.update(evt.getPropertyName(), evt.getNewValue());
                            }
                        });
                    }
                });

        // Fixed label width for the Japanese locale, default width otherwise
        int labelWidth = getLocale() == Locale.JAPAN ? 210 : -1; 

        // Layout: group title, the login and lock flags with the two user/con combination flags, a
        // separator, the two access flags, a separator, CPU disconnect, then the two timeouts.
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelAccess.class, "JPanelAccess.Group1")));
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.Login", labelWidth)); // NOI18N
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.UserLock", labelWidth)); // NOI18N
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.ConLock", labelWidth)); // NOI18N
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.UserConOr", labelWidth)); // NOI18N
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.UserConAnd", labelWidth)); // NOI18N
        form.addComponent(ComponentFactory.createSeparator());
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.UserAccess", labelWidth)); // NOI18N
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.ConAccess", labelWidth)); // NOI18N
        form.addComponent(ComponentFactory.createSeparator());
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.CpuDisconnct", labelWidth)); // NOI18N

        ComponentPanel<TextField> cpt;

        // Display timeout is limited to 0–999. Logout timeout allows -1 as its lowest value, which
        // is why update(evt) tolerates a lone "-" while typing.
        form.addComponent(cpt = ComponentFactory.createNfComponent(getDataBundle(), "SystemConfigData.AccessData.TimeoutDisplay", labelWidth, 80)); // NOI18N
        cpt.getComponent().setDocument(new NumberRangeDocument(0, 999));
        form.addComponent(cpt = ComponentFactory.createNfComponent(getDataBundle(), "SystemConfigData.AccessData.TimeoutLogout", labelWidth, 80)); // NOI18N
        cpt.getComponent().setDocument(new NumberRangeDocument(-1, 999));

        // KeepCpu and ShowCpu only get controls when the configuration version is at least V0305.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0305)) {
            form.addComponent(ComponentFactory.createSeparator());
            form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.KeepCpu", labelWidth)); // NOI18N
            form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.AccessData.ForceBits.ShowCpu", labelWidth)); // NOI18N
        }

        // Form-to-model direction: user edits arrive in propertyChange on this panel.
        form.addDataChangeListener(this);
        setContentContainer(new DefaultScrollPane(form));

        // Fills the new form with the model's current values.
        updateImpl();
    }

    @Override
    public void removeNotify() {
        // The form is cleared before the children are removed and before the base class drops the
        // model, so posted tasks that run later find it null and skip it.
        form = null;

        this.removeAll();

        super.removeNotify();
    }

    /**
     * Component labels come from the AccessData bundle; a new wrapper is built on each call.
     */
    private ResourceBundle getDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(AccessData.class));
    }

    @Override
    public void updateImpl() {
        // Covers calls that come before initComponent or after removeNotify.
        if (getModel() == null || form == null) {
            return;
        }

        // For switch models, whether the fields can be edited follows online config mode; other
        // models leave the form's enabled state unchanged.
        if (getModel() instanceof SwitchDataModel) {
            boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            form.setEnabled("SystemConfigData.AccessData.ForceBits.Login", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.UserLock", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.ConLock", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.UserAccess", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.ConAccess", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.UserConOr", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.UserConAnd", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.CpuDisconnct", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.TimeoutDisplay", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.TimeoutLogout", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.KeepCpu", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.AccessData.ForceBits.ShowCpu", isConfigModeEnabled);
        }

        // Copies every AccessData value into the field with the same key, overwriting anything
        // shown in the form.
        form.update("SystemConfigData.AccessData.ForceBits.Login", getModel().getConfigData().getSystemConfigData().getAccessData().isLogin()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.UserLock", getModel().getConfigData().getSystemConfigData().getAccessData().isUserLock()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.ConLock", getModel().getConfigData().getSystemConfigData().getAccessData().isConLock()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.UserAccess", getModel().getConfigData().getSystemConfigData().getAccessData().isUserAccess()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.ConAccess", getModel().getConfigData().getSystemConfigData().getAccessData().isConAccess()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.UserConOr", getModel().getConfigData().getSystemConfigData().getAccessData().isUserConOr()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.UserConAnd", getModel().getConfigData().getSystemConfigData().getAccessData().isUserConAnd()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.CpuDisconnct", getModel().getConfigData().getSystemConfigData().getAccessData().isCpuDisconnect()); // NOI18N
        form.update("SystemConfigData.AccessData.TimeoutDisplay", getModel().getConfigData().getSystemConfigData().getAccessData().getTimeoutDisplay());
        form.update("SystemConfigData.AccessData.TimeoutLogout", getModel().getConfigData().getSystemConfigData().getAccessData().getTimeoutLogout());
        form.update("SystemConfigData.AccessData.ForceBits.KeepCpu", getModel().getConfigData().getSystemConfigData().getAccessData().isKeepCpu()); // NOI18N
        form.update("SystemConfigData.AccessData.ForceBits.ShowCpu", getModel().getConfigData().getSystemConfigData().getAccessData().isShowCpu()); // NOI18N
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Edits are ignored while the panel is not on screen.
        if (!isShowing()) {
            return;
        }

        // Changes to the model always happen on the request processor thread, inline if already
        // there and posted otherwise.
        if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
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
        // Reads the model fresh on each event; the mode flag is false for models that are not
        // SwitchDataModel, so they always take the immediate-commit path below.
        final AccessData accessData = getModel().getConfigData().getSystemConfigData().getAccessData();
        final String name = evt.getPropertyName();
        final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel
                && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();

        final boolean commit;
        // The setters below are recorded at THRESHOLD_UI_LOCAL_CHANGES, the level
        // CancelActionListener rolls back and the commit below uses; the previous threshold is
        // restored afterwards.
        Threshold oldThreshold = accessData.getThreshold();
        accessData.setThreshold(AccessData.THRESHOLD_UI_LOCAL_CHANGES);

        if ("SystemConfigData.AccessData.TimeoutLogout".equals(name)) {
            // Empty text or a lone "-" is an incomplete entry and changes nothing. For example,
            // typing "-1" first sends "-" (ignored), then "-1", which is parsed and stored as -1.
            final String value = evt.getNewValue().toString();
            if (value.length() <= 0 || value.equals("-")) { // NOI18N
                commit = false;
            } else {
                accessData.setTimeoutLogout(Integer.parseInt(value));
                commit = true;
            }
        } else if ("SystemConfigData.AccessData.TimeoutDisplay".equals(name)) {
            final String value = evt.getNewValue().toString();
            if (value.length() <= 0 || value.equals("-")) { // NOI18N
                commit = false;
            } else {
                accessData.setTimeoutDisplay(Integer.parseInt(evt.getNewValue().toString()));
                commit = true;
            }
        } else if ("SystemConfigData.AccessData.ForceBits.UserLock".equals(name)) { // NOI18N
            // Turning UserLock on also turns Login on; the Login branch below clears UserLock when
            // Login is turned off, so UserLock is never left on without Login.
            final boolean userLock = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setUserLock(userLock);
            if (userLock) {
                accessData.setLogin(true);
            }
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.UserAccess".equals(name)) { // NOI18N
            accessData.setUserAccess(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.ConAccess".equals(name)) { // NOI18N
            accessData.setConAccess(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.UserConOr".equals(name)) { // NOI18N
            // UserConOr and UserConAnd exclude each other: setting one to true clears the other,
            // while setting one to false leaves the other as it is.
            final boolean userOrCon = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setUserConOr(userOrCon);
            if (userOrCon) {
                accessData.setUserConAnd(false);
            }
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.UserConAnd".equals(name)) { // NOI18N
            final boolean userAndCon = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setUserConAnd(userAndCon);
            if (userAndCon) {
                accessData.setUserConOr(false);
            }
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.Login".equals(name)) { // NOI18N
            final boolean login = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setLogin(login);
            if (!login) {
                accessData.setUserLock(false);
            }
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.ConLock".equals(name)) {
            final boolean conLock = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setConLock(conLock);
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.CpuDisconnct".equals(name)) {
            accessData.setCpuDisconnect(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.KeepCpu".equals(name)) {
            accessData.setKeepCpu(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.AccessData.ForceBits.ShowCpu".equals(name)) {
            accessData.setShowCpu(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else {
            commit = false;
        }

        accessData.setThreshold(oldThreshold);

        if (commit) {
            // When online config mode is off, edits are committed at once. When it is on, they
            // stay at the UI-local level until ApplyActionListener commits and sends them, or
            // CancelActionListener rolls them back.
            if (!isConfigModeEnabled) {
                getModel().getConfigData().getSystemConfigData().commit(AccessData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        // Only a TeraSwitchDataModel gets Apply/Cancel buttons; for any other model this page has
        // no button panel.
        if (getModel() instanceof TeraSwitchDataModel) {
            final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            // The form is already built here because initComponent creates it before calling the
            // base class.
            final SystemButtonPanel<AccessData> buttonPanel = new SystemButtonPanel<>(systemConfigData, systemConfigData.getAccessData(), getLookupModifiable(), form);
            buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
            // Cancel rolls back the UI-local edits and then redraws this form from the restored
            // model.
            buttonPanel.addCancelButtonActionListener(new CancelActionListener(getLookupModifiable(), form));

            return buttonPanel;
        } else {
            return null;
        }
    }

}
