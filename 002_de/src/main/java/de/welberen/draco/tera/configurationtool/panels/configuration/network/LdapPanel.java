/*
 * Shows and edits the LDAP settings of a TeraConfigDataModel in a Swing form. Model changes reach
 * the fields through updateListener, which hops to the EDT, and enableListener turns the LDAP
 * fields on or off when the LDAP switch flips. User edits reach LdapDataChangeListener, which
 * writes them into NetworkData and LdapData on the request processor thread and commits them.
 * update() rebuilds all enable states and values from the model. removeNotify detaches the
 * listeners and nulls the model, so a later update() does nothing. Config version V0402 or newer
 * decides which fields are built.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.beans.MultiIndexedPropertyChangeEvent;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.LdapData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class LdapPanel extends DefaultFormPanel {

    /**
     * Key of the read-only field showing the LDAP user; it is not in UPDATE_LISTENER_PROPERTIES,
     * so only update() fills it.
     */
    private static final String PROPERTY_LDAP_USER = "JPanelNetwork.Ldap";
    private static final Collection<String> UPDATE_LISTENER_PROPERTIES;

    static {
        // Holds a single Port entry instead of Port1 to Port4, because the update listener builds
        // the numbered field name from the event's index.
        String[] props = new String[] {
            "SystemConfigData.NetworkData.NetworkBits.Ldap",
            "SystemConfigData.LdapData.LdapBits.UseTLS",
            "SystemConfigData.LdapData.Address1",
            "SystemConfigData.LdapData.Address2",
            "SystemConfigData.LdapData.Address3",
            "SystemConfigData.LdapData.Address4",
            "SystemConfigData.LdapData.Port",
            "SystemConfigData.LdapData.BindDNEnabled",
            "SystemConfigData.LdapData.BaseDN",
            "SystemConfigData.LdapData.SearchBase",
            "SystemConfigData.LdapData.BindDN",
            "SystemConfigData.LdapData.BindPwd",
            "SystemConfigData.LdapData.Status"};

        // The same collection is passed to both add and remove in the model, so registration and
        // removal cover identical property names.
        UPDATE_LISTENER_PROPERTIES = Arrays.asList(props);
    }

    /**
     * Not final because removeNotify sets it to null; update() checks for null and returns early
     * after that.
     */
    private TeraConfigDataModel model;
    private PropertyChangeListener updateListener;
    private PropertyChangeListener enableListener;
    private PropertyChangeListener pwdListener;
    /**
     * Kept as a field so the NIOS hint and the mouse listener can reach the LDAP checkbox.
     */
    private ComponentPanel<CheckBox> cpLdap;
    /**
     * Only created for version V0402 or newer; it stays null otherwise, which is why removeNotify
     * checks it.
     */
    private ComponentPanel<PasswordField> cpPwd;
    /**
     * Used to look up the TeraRequestProcessor that runs model writes and password validation off
     * the EDT.
     */
    private final LookupModifiable lm;

    /**
     * Builds all components and registers all listeners at once, so model must not be null here.
     */
    public LdapPanel(LookupModifiable lm, TeraConfigDataModel model) {
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    private void initComponent() {
        // Stored in a field so removeNotify can pass the very same instance back to
        // removePropertyChangeListener.
        model.addPropertyChangeListener(UPDATE_LISTENER_PROPERTIES, updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // Field updates touch Swing components, so they must run on the EDT. Model events
                // from other threads are deferred with invokeLater, and events already on the EDT
                // are applied directly. A port event carries the port index and goes to that port's
                // field, e.g. index 1 to Port2.
                final String name = LdapData.PROPERTY_PORT.equals(pce.getPropertyName()) && pce instanceof MultiIndexedPropertyChangeEvent
                        ? pce.getPropertyName() + (((MultiIndexedPropertyChangeEvent) pce).getIndexes()[0] + 1) : pce.getPropertyName();
                if (SwingUtilities.isEventDispatchThread()) {
                    update(name, pce.getNewValue());
                } else {
                    SwingUtilities.invokeLater(() -> update(name, pce.getNewValue()));
                }
            }
        });

        // Reacts only when the model is not a SwitchDataModel or its online config mode is on.
        // Otherwise it leaves the enable states that update() set. For example, a switch model
        // with config mode off keeps every field disabled even when LDAP is turned on.
        model.addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Ldap", enableListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // Checks against SwitchDataModel, while update() tests TeraSwitchDataModel.
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
                if (!(model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    setEnabled("SystemConfigData.LdapData.LdapBits.UseTLS", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Address1", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Address2", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Address3", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Address4", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Port1", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Port2", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Port3", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Port4", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.BindDNEnabled", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.BindDN", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.BaseDN", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.SearchBase", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.BindPwd", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });

        // Picks the device word for the group title from isSnmpVersion and passes it as the
        // message argument of the Group7 title.
        final String device = NbBundle.getMessage(JPanelNetwork.class, model.getConfigMetaData().isSnmpVersion() ? "JPanelNetwork.Snmp" : "JPanelNetwork.Matrix");
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group7", device)));

        addComponent(cpLdap = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Ldap"));
        // The NIOS check only adds a tooltip and info text; the checkbox is still added and is
        // enabled by the same rules as on other CPUs.
        if (isNiosCpu()) {
            cpLdap.setToolTipText("<html>"+NbBundle.getMessage(JPanelNetwork.class, "LdapPanel.NotSupported"));
            cpLdap.setInfoText(NbBundle.getMessage(JPanelNetwork.class, "LdapPanel.NotSupported"));
        }
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.LdapData.LdapBits.UseTLS"));

        // The first address and port row exists in every version, so Address1 and Port1 always
        // have a field.
        addComponent(ComponentFactory.createIpTextFieldPortPanel(this, getBundle(), "SystemConfigData.LdapData.Address1", "SystemConfigData.LdapData.Port1", -1, true));

        // Newer configs get three more address and port rows. Older configs instead get the
        // read-only user field and the BindDNEnabled checkbox.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0402)) {
            addComponent(ComponentFactory.createIpTextFieldPortPanel(this, getBundle(), "SystemConfigData.LdapData.Address2", "SystemConfigData.LdapData.Port2", -1, true));
            addComponent(ComponentFactory.createIpTextFieldPortPanel(this, getBundle(), "SystemConfigData.LdapData.Address3", "SystemConfigData.LdapData.Port3", -1, true));
            addComponent(ComponentFactory.createIpTextFieldPortPanel(this, getBundle(), "SystemConfigData.LdapData.Address4", "SystemConfigData.LdapData.Port4", -1, true));
        }
        else {
            // This field's label comes from the JPanelNetwork bundle, not from the LdapData bundle
            // used by getBundle().
            addComponent(ComponentFactory.createTfComponent(NbBundle.getBundle(JPanelNetwork.class), PROPERTY_LDAP_USER, -1, 152));
            addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.LdapData.BindDNEnabled"));
        }

        ComponentPanel<TextField> cpBaseDn;
        // BaseDN is built in both branches. Its document limit is set below by version: 256 for
        // V0402 or newer, 64 for older.
        addComponent(cpBaseDn = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.LdapData.BaseDN", -1, 450));
        // A double click opens the full text in a dialog, which helps when the value is longer
        // than the field shows.
        cpBaseDn.getComponent().addMouseListener(new DetailedDialogListener(cpBaseDn));
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0402)) {
            // Replacing the document drops any text in the old one. This is harmless here because
            // update() writes the value afterwards.
            cpBaseDn.getComponent().setDocument(new LengthLimitationDocument(256));

            ComponentPanel<TextField> cpSearchBase;
            addComponent(cpSearchBase = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.LdapData.SearchBase", -1, 450));
            cpSearchBase.getComponent().setDocument(new LengthLimitationDocument(256));
            cpSearchBase.getComponent().addMouseListener(new DetailedDialogListener(cpSearchBase));

            ComponentPanel<TextField> cpBindDn;
            addComponent(cpBindDn = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.LdapData.BindDN", -1, 450));
            cpBindDn.getComponent().setDocument(new LengthLimitationDocument(256));
            cpBindDn.getComponent().addMouseListener(new DetailedDialogListener(cpBindDn));

            // The password field gets a maximum length of 128 and is not editable, so it displays
            // the stored value only.
            addComponent(cpPwd = ComponentFactory.createPfComponent(getBundle(), "SystemConfigData.LdapData.BindPwd", -1, 152));
            cpPwd.getComponent().setMaxLength(128);
            cpPwd.getComponent().setEditable(false);
            // On each "InputComponent.changed" event the password validator runs on the request
            // processor thread. If the event already arrives on that thread, it runs directly
            // rather than being posted.
            cpPwd.getComponent().addPropertyChangeListener(pwdListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("InputComponent.changed".equals(evt.getPropertyName())) {
                        if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                            TeraRequestProcessor.getDefault(lm).post(() -> {
                                isComponentValid("UserData.Password");
                            });
                        } else {
                            isComponentValid("UserData.Password");
                        }
                    }
                }
            });
        } else {
            cpBaseDn.getComponent().setDocument(new LengthLimitationDocument(64));
        }


        // invokeLater defers the check until every listener for this release event has run,
        // including the one that toggles the selection. This way isSelected reads the new state.
        // The hint appears only when LDAP is now selected and SNTP is off in network preset 1.
        cpLdap.getComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                SwingUtilities.invokeLater(() -> {
                    if (cpLdap.getComponent().isSelected() && !model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isSNTP()) {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(LdapPanel.class, "LdapPanel.Ldap.Message"), NbBundle.getMessage(LdapPanel.class, "LdapPanel.Ldap.Title"), JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
        });

        // Edits the user makes in the form reach the model through this listener.
        addDataChangeListener(new LdapDataChangeListener());
        // Registered under the same key that the password listener validates.
        setFormPanelValidator("UserData.Password", new PasswordValidator());
    }

    /**
     * Makes a new SaveResourceBundle around the LdapData bundle on each call; every field label
     * and text key above is resolved through it.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(LdapData.class));
    }

    /**
     * Removes the password listener first, then both model listeners, before handing off to the
     * superclass. Once model is null, update() returns at once. A panel that is added again after
     * this gets no model events.
     */
    @Override
    public void removeNotify() {
        if (cpPwd != null) {
            cpPwd.getComponent().removePropertyChangeListener(pwdListener);
            pwdListener = null;
            cpPwd = null;
        }
        if (model != null) {
            model.removePropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Ldap", enableListener);
            enableListener = null;
            model.removePropertyChangeListener(UPDATE_LISTENER_PROPERTIES, updateListener);
            updateListener = null;
            model = null;
        }
        super.removeNotify();
    }

    @Override
    public void update() {
        if (model == null) {
            return;
        }

        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
        final boolean isLdap = networkDataPreset.isLdap();

        if (model instanceof TeraSwitchDataModel) {

            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();

            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ldap", isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.LdapBits.UseTLS", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Address1", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Address2", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Address3", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Address4", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Port1", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Port2", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Port3", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Port4", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.BindDNEnabled", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.BindDN", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.BaseDN", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.SearchBase", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.BindPwd", isLdap && isConfigModeEnabled);

        } else {

            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ldap", true);
            setEnabled("SystemConfigData.LdapData.LdapBits.UseTLS", isLdap);
            setEnabled("SystemConfigData.LdapData.Address1", isLdap);
            setEnabled("SystemConfigData.LdapData.Address2", isLdap);
            setEnabled("SystemConfigData.LdapData.Address3", isLdap);
            setEnabled("SystemConfigData.LdapData.Address4", isLdap);
            setEnabled("SystemConfigData.LdapData.Port1", isLdap);
            setEnabled("SystemConfigData.LdapData.Port2", isLdap);
            setEnabled("SystemConfigData.LdapData.Port3", isLdap);
            setEnabled("SystemConfigData.LdapData.Port4", isLdap);
            setEnabled("SystemConfigData.LdapData.BindDNEnabled", isLdap);
            setEnabled("SystemConfigData.LdapData.BindDN", isLdap);
            setEnabled("SystemConfigData.LdapData.BaseDN", isLdap);
            setEnabled("SystemConfigData.LdapData.SearchBase", isLdap);
            setEnabled("SystemConfigData.LdapData.BindPwd", isLdap);

        }

        // The LDAP user field is disabled in every case, since it only reports a name taken from
        // the user list.
        setEnabled(PROPERTY_LDAP_USER, false);

        // show the first non-group user with the LDAP right
        String ldapUserName = NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.notconfigured");
        if (model != null) {
            // The first matching user in iteration order wins. If no non-group user has the LDAP
            // right, the "notconfigured" text stays.
            for (UserData data : model.getConfigData().getUserDatas()) {
                if (data.hasRightLDAP() && !data.isStatusGroup()) {
                    ldapUserName = data.getName();
                    break;
                }
            }
        }

        // Reads the LDAP switch from preset 1, the same preset used for the enable states above.
        update("SystemConfigData.NetworkData.NetworkBits.Ldap", systemConfigData.getNetworkDataPreset1().isLdap());
        update("SystemConfigData.LdapData.LdapBits.UseTLS", systemConfigData.getLdapData().isUseTlsEnabled());
        update("SystemConfigData.LdapData.Address1", systemConfigData.getLdapData().getAddress1());
        update("SystemConfigData.LdapData.Address2", systemConfigData.getLdapData().getAddress2());
        update("SystemConfigData.LdapData.Address3", systemConfigData.getLdapData().getAddress3());
        update("SystemConfigData.LdapData.Address4", systemConfigData.getLdapData().getAddress4());
        update("SystemConfigData.LdapData.Port1", systemConfigData.getLdapData().getPort1());
        update("SystemConfigData.LdapData.Port2", systemConfigData.getLdapData().getPort2());
        update("SystemConfigData.LdapData.Port3", systemConfigData.getLdapData().getPort3());
        update("SystemConfigData.LdapData.Port4", systemConfigData.getLdapData().getPort4());
        update(PROPERTY_LDAP_USER, ldapUserName);
        update("SystemConfigData.LdapData.BindDNEnabled", systemConfigData.getLdapData().isBindDnEnabled());
        update("SystemConfigData.LdapData.BindDN", systemConfigData.getLdapData().getBindDN());
        update("SystemConfigData.LdapData.BaseDN", systemConfigData.getLdapData().getBaseDN());
        update("SystemConfigData.LdapData.SearchBase", systemConfigData.getLdapData().getSearchBase());
        update("SystemConfigData.LdapData.BindPwd", systemConfigData.getLdapData().getBindPwd());
    }

    /**
     * Returns true only for a TeraSwitchDataModel whose module 0 firmware string ModuleData.isNios
     * accepts; every other model gives false.
     */
    private boolean isNiosCpu() {
        boolean isNios=false;
        if (model instanceof TeraSwitchDataModel) {
            String firmwareString = ((TeraSwitchDataModel)model).getSwitchModuleData().getModuleData(0).getFirmwareString();
            isNios = ModuleData.isNios(firmwareString);
        }
        return isNios;
    }


    /**
     * Maps each edited field name to its setter on NetworkData or LdapData, then commits the
     * change.
     */
    private final class LdapDataChangeListener implements PropertyChangeListener {
        /**
         * Captures the model when the listener is built, so it keeps writing to that model even
         * after removeNotify nulls the outer field.
         */
        private final TeraConfigDataModel model = LdapPanel.this.model;

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Moves the write onto the request processor thread, so model writes are not done on
            // the EDT.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
            final LdapData ldapData = systemConfigData.getLdapData();

            final String name = evt.getPropertyName();
            // Read once before the write; it decides at the end whether the change is committed.
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            final boolean commit;
            // Both data objects are switched to THRESHOLD_UI_LOCAL_CHANGES for the write and then
            // put back to their previous thresholds. This way the change is recorded at the
            // UI-local level, which the later commit uses.
            final Threshold oldThreshold = networkDataPreset.getThreshold();
            networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            final Threshold oldLdapDataThreshold = ldapData.getThreshold();
            ldapData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            // Unknown names, such as the LDAP user key or "UserData.Password", reach the final
            // else. For them nothing is written and commit stays false.
            if ("SystemConfigData.NetworkData.NetworkBits.Ldap".equals(name)) {
                networkDataPreset.setLdap(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.LdapBits.UseTLS".equals(name)) {
                // UseTLS and BindDNEnabled expect a Boolean as the event value, and the addresses
                // expect a byte array.
                ldapData.setUseTlsEnabled((Boolean) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.Address1".equals(name)) {
                ldapData.setAddress1((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.Address2".equals(name)) {
                ldapData.setAddress2((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.Address3".equals(name)) {
                ldapData.setAddress3((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.Address4".equals(name)) {
                ldapData.setAddress4((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.Port1".equals(name)) {
                // Port values go through getInteger before they reach the setter, rather than a
                // direct cast like the other fields.
                ldapData.setPort1(getInteger(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.Port2".equals(name)) {
                ldapData.setPort2(getInteger(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.Port3".equals(name)) {
                ldapData.setPort3(getInteger(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.Port4".equals(name)) {
                ldapData.setPort4(getInteger(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.BindDNEnabled".equals(name)) {
                ldapData.setBindDnEnabled((Boolean) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.BindDN".equals(name)) {
                ldapData.setBindDN((String) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.BaseDN".equals(name)) {
                ldapData.setBaseDN((String) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.SearchBase".equals(name)) {
                ldapData.setSearchBase((String) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.BindPwd".equals(name)) {
                ldapData.setBindPwd((String) evt.getNewValue());
                commit = true;
            } else {
                commit = false;
            }

            // Both thresholds are restored before the commit, so the commit below runs with the
            // previous thresholds back in place.
            networkDataPreset.setThreshold(oldThreshold);
            ldapData.setThreshold(oldLdapDataThreshold);

            // Commits only when online config mode is off. With a model that is not a
            // SwitchDataModel, isConfigModeEnabled is false, so each recognized edit is committed
            // at once. In online config mode the change is written but not committed here.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Checks the password field for the "UserData.Password" key.
     */
    private final class PasswordValidator implements FormPanel.Validator {

        public PasswordValidator() {
        }

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            // Builds a String from the password's char array so it can test for emptiness.
            String pwd = String.valueOf(cpPwd.getComponent().getPassword());
            if (!pwd.isEmpty()) {
                cpPwd.getComponent().firePropertyChange("InputComponent.modified", true, false);
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            return "Empty Password is not allowed";
        }
    }

    /**
     * Opens a read-only dialog with the full text of one text field, titled with that field's
     * label.
     */
    private final class DetailedDialogListener extends MouseAdapter {
        private final ComponentPanel<TextField> component;

        DetailedDialogListener(ComponentPanel<TextField> component) {
            this.component = component;
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            // Reacts only to a click count of exactly 2. A triple click reports 3 and opens
            // nothing.
            if (e.getClickCount() == 2) {
                // The area gets a copy of the text at click time, and line wrapping at word
                // boundaries within 50 columns and 6 rows. Being non-editable, it cannot change
                // the field.
                JTextArea textArea = new JTextArea(component.getComponent().getText());
                textArea.setColumns(50);
                textArea.setRows(6);
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);
                textArea.setEditable(false);
                textArea.setSize(textArea.getPreferredSize().width, textArea.getPreferredSize().height);

                // The dialog is modal over the main frame, and the scroll pane lets text longer
                // than the six visible rows be read.
                JOptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        new JScrollPane(textArea),
                        component.getLabel().getText(),
                        JOptionPane.PLAIN_MESSAGE);
            }
        }
    }
}
