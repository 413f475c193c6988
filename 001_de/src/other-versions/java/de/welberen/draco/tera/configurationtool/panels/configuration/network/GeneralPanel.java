/*
 * Builds a form for a device's network settings: one or two interface blocks (DHCP flag, address,
 * netmask, gateway and, for switch models, a read-only MAC), a multicast address, access
 * checkboxes and, below configuration version 196614, internal log level checkboxes. update()
 * copies values from the TeraConfigDataModel into the widgets and decides which ones are editable,
 * with updatingFromDataModel raised meanwhile. User edits flow the other way through two listener
 * classes. They move onto the TeraRequestProcessor thread, write the value into preset NetworkData
 * or SystemConfigData under a temporary threshold, and commit when the model is not in online
 * config mode. A model listener on the DHCP bits re-runs update(), and removeNotify detaches
 * listeners and drops the model, after which update() does nothing.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * This class builds the network panel.
 */
public class GeneralPanel extends DefaultFormPanel {

    /**
     * Used only to record a BusyException raised while firmware versions are read for the SSL
     * check.
     */
    private static final Logger LOG = Logger.getLogger(GeneralPanel.class.getName());
    /**
     * Lowest version at which the SSL checkbox may be enabled; it is compared as text against the
     * version string with its first character dropped.
     */
    private static final String SSL_MATLOS_SUPPORT_VERSION = "01.03";

    /**
     * Holds the widgets of the first interface preset. Its keys repeat those of the second form,
     * so the two sets are kept apart only by being separate DefaultFormPanel instances.
     */
    private DefaultFormPanel networkInterfaceForm1;
    /**
     * Stays null unless the configuration version is at least 196610; code that touches it first
     * checks either that version or that the field is not null.
     */
    private DefaultFormPanel networkInterfaceForm2;
    /**
     * Set to null by removeNotify, which makes update() return without touching the widgets; the
     * listener classes keep their own copy of the reference.
     */
    private TeraConfigDataModel model;
    /**
     * True while update() pushes model values into the widgets, so the Debug checkbox listener can
     * tell programmatic selection from a user click and skip its warning.
     */
    private boolean updatingFromDataModel = false;
    private PropertyChangeListener enableListener;
    private final PropertyChangeListener[] formUpdateListeners = new PropertyChangeListener[2];
    /**
     * Kept so removeNotify can detach exactly the listeners added in initComponent; null also
     * marks a form that was never built or was already cleaned up.
     */
    private PropertyChangeListener form1ChangeListener, form2ChangeListener;
    /**
     * Selects the TeraRequestProcessor on which the listeners run their model writes.
     */
    private final LookupModifiable lm;
    
    /**
     * initComponent does not call update(), so the widgets show model values only once update()
     * has run.
     */
    public GeneralPanel(LookupModifiable lm, TeraConfigDataModel model) {
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    /**
     * Which widgets exist depends on the configuration version: the second preset from 196610, and
     * from 196614 the SSL checkbox replaces the FTP checkbox and the log level row.
     */
    private void initComponent() {
        // refresh components on DHCP changes
        model.addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Dhcp", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Refreshes when the model is not a switch model at all, or when a switch model is
                // in online config mode; a switch model outside config mode ignores the event.
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
                
                if (!(model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    if (evt instanceof IndexedPropertyChangeEvent) {
                        // Only indexed events with index 0 or 2 trigger update(); a plain
                        // PropertyChangeEvent or any other index is ignored.
                        if (0 == IndexedPropertyChangeEvent.class.cast(evt).getIndex()
                         || 2 == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) 
                            update();
                    }
                }
            }
        });

        // add component for preset 1
        networkInterfaceForm1 = new DefaultFormPanel();
        // Index 0 titles the block as interface 1, because createNetworkInterfacePanel adds one to
        // it.
        addComponent(createNetworkInterfacePanel(networkInterfaceForm1, /* index= */0));
        // Edits in this form are written into preset 1's NetworkData; the listener is stored so
        // removeNotify can detach it.
        networkInterfaceForm1.addDataChangeListener(form1ChangeListener = new NetworkInterfaceDataChangeListener(model.getConfigData().getSystemConfigData().getNetworkDataPreset1()));

        // add component for preset 2
        if (model.getConfigMetaData().getVersion() >= 196610) {
            // The second preset exists only from configuration version 196610; below that,
            // networkInterfaceForm2 and form2ChangeListener stay null.
            networkInterfaceForm2 = new DefaultFormPanel();
            addComponent(createNetworkInterfacePanel(networkInterfaceForm2, /* index= */1));
            networkInterfaceForm2.addDataChangeListener(form2ChangeListener = new NetworkInterfaceDataChangeListener(model.getConfigData().getSystemConfigData().getNetworkDataPreset2()));
        }

        // add component for multicast
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group8"), false));
        ComponentPanel<IPTextField> cpMulticast;
        // The multicast field is registered on this panel's own form, not on an interface form, so
        // GeneralDataChangeListener handles its edits.
        addComponent(cpMulticast = ComponentFactory.createIpTfComponent(getSystemConfigDataBundle(), "SystemData.Multicast"));
        cpMulticast.setInfoVisible(true);
        cpMulticast.setInfoEnabled(true);

        // add checkboxes for accesability
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group2"), false));

        // add checkbox for draco access
        addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Draco"));

        // add checkbox for ssl port access
        if (model.getConfigMetaData().getVersion() >= 196614)
            addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Ssl"));

        // add checkbox for ftp port access
        if (model.getConfigMetaData().getVersion() < 196614) 
            addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Ftp"));

        // add checkboxes for internal log levels
        if (model.getConfigMetaData().getVersion() < 196614) {
            // The log level checkboxes exist only below version 196614, the same range that shows
            // the FTP checkbox instead of the SSL one.
            addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group6"), false));

            // Each checkbox is placed in this row and also registered with this form by key. The
            // row itself is added to the form once, after the last checkbox.
            final JPanel traceLevelPanel = new JPanel(new HorizontalLayout());
            traceLevelPanel.add(ComponentFactory.createLabel(getSystemConfigDataBundle(), "SystemData.InternalLogLevel"), 0);

            ComponentPanel<CheckBox> cp;
            traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Debug", 47));
            addComponent(cp, false);
            cp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            cp.setInfoVisible(false);
            // Warns only when Debug becomes selected by the user. Selection made during update()
            // is skipped through updatingFromDataModel, and deselection never warns.
            cp.getComponent().addItemListener(new ItemListener() { // show dialog to ensure user knows what he's doing!
                @Override 
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (updatingFromDataModel)
                            return; // do not show dlg!
                        
                        // invokeLater defers the dialog so it opens after the current item event
                        // has finished processing.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override 
                            public void run() {
                                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                                        NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.message"), 
                                        NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.title"), 
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        });
                    }
                }
            });
            traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Info", 30));
            addComponent(cp, false);
            cp.setInfoVisible(false);
            traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Notice", 45));
            addComponent(cp, false);
            cp.setInfoVisible(false);
            traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Warning", 58));
            addComponent(cp, false);
            cp.setInfoVisible(false);
            traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Error", 38));
            addComponent(cp, false);
            cp.setInfoVisible(false);
            addComponent(traceLevelPanel);
        }
        
        // Registered after every component of this form exists; it handles the multicast, access
        // and log level edits.
        addDataChangeListener(new GeneralDataChangeListener());
    }

    /**
     * Builds one titled block for an interface and registers its fields on the given form panel,
     * not on this one, so edits reach that form's NetworkInterfaceDataChangeListener. Example:
     * index 1 gives a title built from JPanelNetwork.Group1 with argument 2.
     */
    private JPanel createNetworkInterfacePanel(DefaultFormPanel formPanel, int index) {
        JPanel networkInterfacePanel = new JPanel(new VerticalLayout(4));

        JPanel separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group1", index + 1));
        networkInterfacePanel.add(separator);

        ComponentPanel<CheckBox> cpChk;
        networkInterfacePanel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Dhcp"));
        formPanel.addComponent(cpChk, false);

        ComponentPanel<IPTextField> cpITf;
        networkInterfacePanel.add(cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Address"));
        formPanel.addComponent(cpITf, false);

        cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Netmask");
        networkInterfacePanel.add(cpITf);
        formPanel.addComponent(cpITf, false);

        cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Gateway");
        networkInterfacePanel.add(cpITf);
        formPanel.addComponent(cpITf, false);

        if (model instanceof TeraSwitchDataModel) {
            ComponentPanel<TextField> cpTf;
            // The MAC field exists only for switch models and is disabled as soon as it is
            // created; update() fills it from the current network data.
            networkInterfacePanel.add(cpTf = ComponentFactory.createTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.MacAddress", -1, 152));
            cpTf.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            cpTf.setInfoVisible(false);
            formPanel.addComponent(cpTf, false);
            formPanel.setEnabled("SystemConfigData.NetworkData.MacAddress", false);
        }

        return networkInterfacePanel;
    }

    /**
     * A new wrapper is created on each call; both bundle helpers are used only while building
     * components.
     */
    private ResourceBundle getNetworkDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }

    private ResourceBundle getSystemConfigDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemConfigData.class));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Null when the listener was never created or was already removed, so a second
        // removeNotify does not remove it again.
        if (form1ChangeListener != null) { // assigned?
            networkInterfaceForm1.removeDataChangeListener(form1ChangeListener);
            form1ChangeListener = null;
        }
        // Also null when the second preset form was never built, below version 196610.
        if (form2ChangeListener != null) { // assigned?
            networkInterfaceForm2.removeDataChangeListener(form2ChangeListener);
            form2ChangeListener = null;
        }
        if (model != null) {
            if (formUpdateListeners.length == 1) {
                model.removePropertyChangeListener(formUpdateListeners[0]);
                formUpdateListeners[0] = null;
            }
            if (formUpdateListeners.length == 2) {
                model.removePropertyChangeListener(formUpdateListeners[1]);
                formUpdateListeners[1] = null;
            }
            model.removePropertyChangeListener(enableListener);
            enableListener = null;
            model = null;
        }
        model = null;
    }
    
    @Override
    public void update() {
        // Returns without work after removeNotify has cleared the model.
        if (model == null) {
            return;
        }
        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        NetworkData networkDataPreset1 = systemConfigData.getNetworkDataPreset1();
        // Preset 1's DHCP bit decides both which fields are editable and which data set the fields
        // show.
        boolean isDhcp1 = networkDataPreset1.isDhcp();

        // Raised before any widget changes so the Debug checkbox listener stays quiet; it is
        // lowered only at the end of the method.
        updatingFromDataModel = true;
        // enable/disable form fields
        if (model.getConfigMetaData().getVersion() >= 196610) {
            // The flag passed is the DHCP bit, which setNetworkInterfaceFormEnabled uses to lock
            // the address fields.
            setNetworkInterfaceFormEnabled(networkInterfaceForm1, isDhcp1);
            setNetworkInterfaceFormEnabled(networkInterfaceForm2, systemConfigData.getNetworkDataPreset2().isDhcp());
        } else {
            setNetworkInterfaceFormEnabled(networkInterfaceForm1, isDhcp1);
        }

        // enable / disable coarse grained components according to config mode (online or offline/unknown devicetype)
        if (model instanceof TeraSwitchDataModel) {
            // For switch models every general control follows online config mode. SSL also needs
            // isSSLEnablingAllowed(), which may read firmware versions of every active matrix.
            boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            setEnabled("SystemData.Multicast", isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Draco", isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl", isSSLEnablingAllowed() && isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ftp", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Debug", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Info", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Notice", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Warning", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Error", isConfigModeEnabled);
        } else { // device offline / unknown devicetype: all components enabled
            setEnabled("SystemData.Multicast", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Draco", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ftp", true);
            setEnabled("SystemData.InternalLogLevel.Debug", true);
            setEnabled("SystemData.InternalLogLevel.Info", true);
            setEnabled("SystemData.InternalLogLevel.Notice", true);
            setEnabled("SystemData.InternalLogLevel.Warning", true);
            setEnabled("SystemData.InternalLogLevel.Error", true);
        }

        // set values
        NetworkData networkDataCurrent1 = systemConfigData.getNetworkDataCurrent1();
        // With DHCP on, the fields show the current data; with it off, they show the preset values
        // the user edits.
        networkInterfaceForm1.update("SystemConfigData.NetworkData.NetworkBits.Dhcp", isDhcp1);
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Address", isDhcp1 ? networkDataCurrent1.getAddress() : networkDataPreset1.getAddress());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Netmask", isDhcp1 ? networkDataCurrent1.getNetmask() : networkDataPreset1.getNetmask());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Gateway", isDhcp1 ? networkDataCurrent1.getGateway() : networkDataPreset1.getGateway());
        // The MAC always comes from the current data, and a null MAC is shown as an empty string.
        networkInterfaceForm1.update("SystemConfigData.NetworkData.MacAddress", networkDataCurrent1.getMacAddress() == null ? "" : networkDataCurrent1.getMacAddress());
        // Filled only when the second form was built.
        if (networkInterfaceForm2 != null) {
            NetworkData networkDataPreset2 = systemConfigData.getNetworkDataPreset2();
            NetworkData networkDataCurrent2 = systemConfigData.getNetworkDataCurrent2();
            boolean isDhcp2 = networkDataPreset2.isDhcp();
            networkInterfaceForm2.update("SystemConfigData.NetworkData.NetworkBits.Dhcp", isDhcp2);
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Address", isDhcp2 ? networkDataCurrent2.getAddress() : networkDataPreset2.getAddress());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Netmask", isDhcp2 ? networkDataCurrent2.getNetmask() : networkDataPreset2.getNetmask());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Gateway", isDhcp2 ? networkDataCurrent2.getGateway() : networkDataPreset2.getGateway());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.MacAddress", networkDataCurrent2.getMacAddress() == null ? "" : networkDataCurrent2.getMacAddress());
        }

        update("SystemData.Multicast", systemConfigData.getMulticast());
        // The Draco, SSL and FTP flags are read from preset 1, the same object
        // GeneralDataChangeListener writes them to.
        update("SystemConfigData.NetworkData.NetworkBits.Draco", systemConfigData.getNetworkDataPreset1().isDraco());
        update("SystemConfigData.NetworkData.NetworkBits.Ssl", systemConfigData.getNetworkDataPreset1().isSSL());
        update("SystemConfigData.NetworkData.NetworkBits.Ftp", systemConfigData.getNetworkDataPreset1().isFTP());
        update("SystemData.InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug());
        update("SystemData.InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo());
        update("SystemData.InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice());
        update("SystemData.InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning());
        update("SystemData.InternalLogLevel.Error", systemConfigData.isInternalLogLevelError());
        
        updatingFromDataModel = false;
    }

    /**
     * Returns true for a model that is not a TeraSwitchDataModel and when there are no active
     * matrices. Otherwise every active matrix must pass each check below, and the first one that
     * fails makes the result false.
     */
    private boolean isSSLEnablingAllowed() {
        if (model instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel switchDataModel = (TeraSwitchDataModel) model;
            Collection<MatrixDefinitionData> matrices = Utilities.getActiveMatrices(switchDataModel);
            for (MatrixDefinitionData mdd : matrices) {
                // a deactivated matrix disallows ssl
                if (IpUtil.isDeactivated(mdd.getAddress())) {
                    // An active matrix whose address IpUtil reports as deactivated disallows SSL.
                    return false;
                }

                try {
                    // Firmware strings are read with PREFER_CACHE. This first one must be present
                    // and start with MATL, otherwise SSL is not allowed.
                    String firmwareString = switchDataModel.getFirmwareData().getMVersion(0, (byte) 0, (byte) mdd.getId(), TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                    if (firmwareString == null || !firmwareString.startsWith("MATL")) {
                        return false;
                    }

                    // A second version string for the same matrix must be present; its version
                    // part is then compared with SSL_MATLOS_SUPPORT_VERSION.
                    String matlosString = switchDataModel.getFirmwareData().getMVersion(0, (byte) 10, (byte) mdd.getId(), TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                    if (matlosString == null) {
                        return false;
                    }

                    // A null or empty version skips the comparison and leaves this matrix allowed.
                    String version = ModuleData.getVersionVersion(matlosString);
                    if (version != null && !version.isEmpty()) {
                        String ver = version.substring(1);
                        // The text comparison goes character by character. Example: with the first
                        // character dropped, 01.02 is below 01.03 and returns false, while 01.03
                        // and 01.10 pass.
                        if (ver.compareTo(SSL_MATLOS_SUPPORT_VERSION) < 0) {
                            return false;
                        }
                    }
                } catch (BusyException ex) {
                    // A busy device counts as not allowed; the exception is logged first.
                    LOG.log(Level.WARNING, null, ex);
                    // if not available -> disable ssl port
                    return false;
                }
            }
        }
        
        // by default: allow ssl
        return true;
    }

    /**
     * The enabled parameter carries the DHCP bit, and the address, netmask and gateway fields are
     * editable only when it is false. Example: for a switch model in online config mode with DHCP
     * true, the DHCP checkbox is enabled and the three address fields are disabled. Outside config
     * mode, all four fields are disabled.
     */
    private void setNetworkInterfaceFormEnabled(DefaultFormPanel formPanel, boolean enabled) {
        if (model instanceof TeraSwitchDataModel) {
            boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address", !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask", !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway", !enabled && isConfigModeEnabled);
        } else { // device offline / unknown devicetype
            // Without a switch model, the DHCP checkbox is always editable.
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", true);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address", !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask", !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway", !enabled);
        }
    }

    /**
     * Applies edits of this panel's own controls to the model.
     */
    private final class GeneralDataChangeListener implements PropertyChangeListener {

        /**
         * Captured when the listener is created, so it still points at the model after
         * removeNotify nulls the panel field.
         */
        private final TeraConfigDataModel model = GeneralPanel.this.model;

        public GeneralDataChangeListener() {
        }
        
        @Override public void propertyChange(final PropertyChangeEvent evt) {
            // Work moves onto the TeraRequestProcessor thread when not already on it; a posted
            // event is handled after this method returns.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            // Flag edits go to preset 1 only, matching what update() displays.
            SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
            
            String name = evt.getPropertyName();
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
            
            boolean commit = false;
            
            // Both objects switch to THRESHOLD_UI_LOCAL_CHANGES for the setter calls and get their
            // previous thresholds back afterwards, whether or not the name matched a branch.
            final Threshold oldThreshold = networkDataPreset.getThreshold();
            networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            final Threshold oldSystemConfigDataThreshold = systemConfigData.getThreshold();
            systemConfigData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            
            // Unrecognised property names fall through with commit left false, so nothing is
            // committed for them.
            if ("SystemData.Multicast".equals(name)) {
                systemConfigData.setMulticast((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Draco".equals(name)) {
                // Boolean.TRUE.equals turns a null or non-Boolean value into false.
                networkDataPreset.setDraco(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Ssl".equals(name)) {
                networkDataPreset.setSSL(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Ftp".equals(name)) {
                networkDataPreset.setFTP(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
                networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemData.InternalLogLevel.Debug".equals(name)) {
                systemConfigData.setInternalLogLevelDebug(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemData.InternalLogLevel.Info".equals(name)) {
                systemConfigData.setInternalLogLevelInfo(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemData.InternalLogLevel.Notice".equals(name)) {
                systemConfigData.setInternalLogLevelNotice(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemData.InternalLogLevel.Warning".equals(name)) {
                systemConfigData.setInternalLogLevelWarning(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemData.InternalLogLevel.Error".equals(name)) {
                systemConfigData.setInternalLogLevelError(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            }
            
            networkDataPreset.setThreshold(oldThreshold);
            systemConfigData.setThreshold(oldSystemConfigDataThreshold);
            
            // The commit runs after the thresholds are restored, and only when the model is not in
            // online config mode; in online mode the values stay set but are not committed here.
            if (commit && !isConfigModeEnabled)
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }
    

    /**
     * Applies edits of one interface form to the NetworkData passed in, which is preset 1 or
     * preset 2.
     */
    private final class NetworkInterfaceDataChangeListener implements PropertyChangeListener {

        private final NetworkData networkData;
        private final TeraConfigDataModel model = GeneralPanel.this.model;

        public NetworkInterfaceDataChangeListener(NetworkData networkData) {
            this.networkData = networkData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Runs on the TeraRequestProcessor thread, posting the event when called from any
            // other thread.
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
            String name = evt.getPropertyName();
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
            
            boolean commit = false;
            
            // Only this NetworkData's threshold is switched, yet the commit goes through the whole
            // SystemConfigData at THRESHOLD_UI_LOCAL_CHANGES.
            final Threshold oldThreshold = networkData.getThreshold();
            networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            
            if ("SystemConfigData.NetworkData.NetworkBits.Dhcp".equals(name)) {
                networkData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.Address".equals(name)) {
                // The new value must be a byte[], or the cast throws ClassCastException.
                networkData.setAddress((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.Netmask".equals(name)) {
                networkData.setNetmask((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.Gateway".equals(name)) {
                networkData.setGateway((byte[])evt.getNewValue());
                commit = true;
            }
            
            networkData.setThreshold(oldThreshold);
            
            if (commit && !isConfigModeEnabled)
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }
}
