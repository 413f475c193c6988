/*
 * Builds a Swing form for the general network settings of a Tera configuration model and keeps it
 * in sync with that model in both directions. Construction lays out one or two network-interface
 * sub-forms (DHCP, address, netmask, gateway and, on switch models, MAC). It then adds multicast,
 * the network-service checkboxes and, for older versions, the trace-level checkboxes, choosing
 * which exist from the model's version and type. update() copies model values into the widgets and
 * decides what is enabled, while a flag keeps the checkbox item listeners quiet. User edits flow
 * back through data-change listeners that write into the preset network data on the Tera request
 * processor thread and commit unless online config mode is on. removeNotify detaches the panel's
 * listeners and drops the model, after which update() returns at once.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Every widget is registered under a property-name key, and the same key strings are used to
 * build, enable, update and dispatch changes, so a renamed key must be changed in all four places.
 */
public class GeneralPanel extends DefaultFormPanel {

    private static final System.Logger LOG = System.getLogger(GeneralPanel.class.getName());

    /**
     * Lower bound that the firmware version read at entry (0, 10) must reach through compareTo in
     * isSSLEnablingAllowed, for a matrix that is neither PIC nor NIOS on a non-SNMP-Linux build to
     * allow SSL.
     */
    private static final String SSL_MATLOS_SUPPORT_VERSION = "01.03";

    /**
     * Properties necessary for en/disabling UI elements.
     */
    private static final Collection<String> ENABLE_LISTENER_PROPERTIES =
            Arrays.asList(
                    "SystemConfigData.NetworkData.NetworkBits.Dual",
                    "SystemConfigData.NetworkData.NetworkBits.Dhcp",
                    "SystemConfigData.NetworkData.NetworkBits.Api",
                    "SystemConfigData.NetworkData.NetworkBits.Ssl",
                    "SystemConfigData.NetworkData.NetworkBits.Grid",
                    "SystemConfigData.NetworkData.NetworkBits.WebControl",
                    "SystemConfigData.NetworkData.NetworkBits.Maintenance",
                    "SystemConfigData.NetworkData.Gateway1");
    
    /**
     * Holds the first interface's fields, whose edits are written to preset 1.
     */
    private DefaultFormPanel networkInterfaceForm1;
    /**
     * Stays null for SNMP versions and NIOS compact switches; update() and removeNotify test for
     * this before using it.
     */
    private DefaultFormPanel networkInterfaceForm2;

    private TeraConfigDataModel model;
    /**
     * Is true only while update() pushes model values into widgets, so that CustomItemListener
     * ignores the item events those programmatic changes fire and no dialog pops up.
     */
    private boolean updatingFromDataModel = false;

    /**
     * These listener fields are kept so that removeNotify can unregister the same instances it
     * registered.
     */
    private PropertyChangeListener enableListener;
    private PropertyChangeListener form1ChangeListener;
    private PropertyChangeListener form2ChangeListener;

    /**
     * Passed to TeraRequestProcessor.getDefault to find the thread on which model writes from the
     * form are carried out.
     */
    private final LookupModifiable lm;

    /**
     * All components are created here, so the model and its config metadata must be non-null
     * before the panel is built.
     */
    public GeneralPanel(LookupModifiable lm, TeraConfigDataModel model) {
        super();
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    private void initComponent() {
        // Refreshes the whole form only for indexed property events with index 0 or 2. Plain
        // PropertyChangeEvents and other indexes are ignored. For a SwitchDataModel the refresh
        // also needs online config mode; any other model passes that check, because the instanceof
        // test short-circuits.
        model.addPropertyChangeListener(ENABLE_LISTENER_PROPERTIES, enableListener = evt -> {
            boolean isConfigModeEnabled =
                    model instanceof SwitchDataModel ? ((SwitchDataModel) model).isOnlineConfigModeEnabled() : false;

            if ((!(model instanceof SwitchDataModel)
                    || isConfigModeEnabled)
                    && evt instanceof IndexedPropertyChangeEvent
                    && (0 == IndexedPropertyChangeEvent.class.cast(evt).getIndex()
                    || 2 == IndexedPropertyChangeEvent.class.cast(evt).getIndex())) {
                update();
            }
        });

        // A French Locale gets a fixed label width of 200; any other locale passes -1 unchanged to
        // ComponentFactory.
        int labelWidth = (getLocale() == Locale.FRENCH) ? 200 : -1;
        // Picks the SNMP or matrix device name, which is inserted into the group separator titles
        // below.
        String device = NbBundle.getMessage(JPanelNetwork.class, model.getConfigMetaData().isSnmpVersion() ? "JPanelNetwork.Snmp" : "JPanelNetwork.Matrix");

        // The dual-interface checkbox exists only from config version V0400 on.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400)) {
            // NetworkData.NetworkBits.Dual
            ComponentPanel<CheckBox> cpChk;
            addComponent(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Dual", labelWidth));
            cpChk.setInfoVisible(true);
            // Selecting Dual by hand shows an information dialog. invokeLater defers the modal
            // dialog until the item event has been handled.
            cpChk.getComponent().addItemListener(new CustomItemListener() {
                @Override
                protected void executeIfSelected() {
                    SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Dual.message"),
                            NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Dual.title"),
                            OptionPane.INFORMATION_MESSAGE));
                }
            });
        }

        networkInterfaceForm1 = new DefaultFormPanel();
        // Interface 1 is always built; its change listener is bound to preset 1, so edits in this
        // sub-form never reach preset 2.
        addFormPanelChildren( networkInterfaceForm1 );
        addComponent( createNetworkInterfacePanel(networkInterfaceForm1, 0, labelWidth) );
        networkInterfaceForm1.addDataChangeListener(form1ChangeListener = new NetworkInterfaceDataChangeListener( model.getConfigData().getSystemConfigData().getNetworkDataPreset1() ));
        // This condition is the exact negation of the one update() tests before enabling form 2,
        // so form 2 exists exactly when update() handles it. For example, an SNMP version gives
        // one interface and a non-NIOS-compact switch gives two.
        if( !model.getConfigMetaData().isSnmpVersion() && (!(model instanceof TeraSwitchDataModel) || !isNiosCompact((TeraSwitchDataModel) model)) ){
            networkInterfaceForm2 = new DefaultFormPanel();
            addFormPanelChildren( networkInterfaceForm2 );
            addComponent( createNetworkInterfacePanel(networkInterfaceForm2, 1, labelWidth) );
            networkInterfaceForm2.addDataChangeListener(form2ChangeListener = new NetworkInterfaceDataChangeListener( model.getConfigData().getSystemConfigData().getNetworkDataPreset2()) );
        }

        // group: multicast
        createMulticastPanel(device, labelWidth);

        // group: network services
        createNetworkServicesPanel(device, labelWidth);

        // group: debugging options
        if( model.getConfigMetaData().getVersion() < Version.V0306 )
            createTracePanel(device, labelWidth);

        // add update listeners
        addDataChangeListener(new GeneralDataChangeListener());
    }

    /**
     * Lays out one interface's fields in a vertical panel and registers each field in the given
     * sub-form rather than in this panel, so their changes reach that sub-form's
     * NetworkInterfaceDataChangeListener. index only feeds the title: 0 shows as interface 1.
     */
    private JPanel createNetworkInterfacePanel(DefaultFormPanel formPanel, int index, int labelWidth){
        JPanel networkInterfacePanel = new JPanel(new VerticalLayout(4));

        if( model.getConfigMetaData().isSnmpVersion() ){
            JPanel separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group1b", NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Snmp")));
            networkInterfacePanel.add(separator);
        } else {
            JPanel separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group1a", index + 1, NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Matrix")));
            networkInterfacePanel.add(separator);
        }

        // dhcp checkbox
        ComponentPanel<CheckBox> cpChk;
        networkInterfacePanel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Dhcp", labelWidth));
        formPanel.addComponent(cpChk, false);

        ComponentPanel<IPTextField> cpITf;
        networkInterfacePanel.add(cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Address1", labelWidth));
        formPanel.addComponent(cpITf, false);

        networkInterfacePanel.add(cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Netmask1", labelWidth));
        formPanel.addComponent(cpITf, false);

        ComponentPanel<IPTextField> cpGateway;
        networkInterfacePanel.add(cpGateway = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Gateway1", labelWidth));
        formPanel.addComponent(cpGateway, false);
        // The gateway counts as invalid while its text is a deactivated address by IpUtil. force
        // is ignored, and the error message text comes from the JPanelNetwork bundle.
        formPanel.setFormPanelValidator("SystemConfigData.NetworkData.Gateway1", new FormPanel.Validator() {
            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean force) {
                return !IpUtil.isDeactivated(cpGateway.getComponent().getText());
            }

            @Override
            public String getErrorMessage() {
                return NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Gateway.Error");
            }
        });

        // Only switch models show the MAC address. It is disabled here, and
        // setNetworkInterfaceFormEnabled never touches it. NetworkInterfaceDataChangeListener has
        // no branch for it, so it is display-only.
        if (model instanceof TeraSwitchDataModel) {
            // mac address field
            ComponentPanel<TextField> cpTf;
            networkInterfacePanel.add(cpTf = ComponentFactory.createTfComponent(getNetworkDataBundle(),
                    "SystemConfigData.NetworkData.MacAddress1",
                    labelWidth, 152));
            cpTf.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            cpTf.setInfoVisible(false);
            formPanel.addComponent(cpTf, false);
            formPanel.setEnabled("SystemConfigData.NetworkData.MacAddress1", false);
        }

        return networkInterfacePanel;
    }

    /**
     * The multicast field belongs to this panel's own form, so its edits go through
     * GeneralDataChangeListener to SystemConfigData.setMulticast as a byte array.
     */
    private void createMulticastPanel(String device, int labelWidth) {
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group8", device), false));
        ComponentPanel<IPTextField> cpMulticast;
        addComponent(cpMulticast = ComponentFactory.createIpTfComponent(getSystemConfigDataBundle(), "SystemData.Multicast", labelWidth));
        cpMulticast.setInfoVisible(true);
        cpMulticast.setInfoEnabled(true);
    }

    /**
     * Puts five log-level checkboxes side by side after one label. Each is registered in this
     * panel's form so that GeneralDataChangeListener writes it to SystemConfigData. Widths are
     * fixed per checkbox, plus an extra gap for French on Debug and Warning.
     */
    private void createTracePanel(String device, int labelWidth) {
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group6", device), false));

        JPanel traceLevelPanel = new JPanel(new HorizontalLayout());
        ComponentPanel<CheckBox> cp;
        int gap = (getLocale() == Locale.FRENCH) ? 20 : 0;
        traceLevelPanel.add(ComponentFactory.createLabel(getSystemConfigDataBundle(), "SystemData.InternalLogLevel", labelWidth), 0);
        // Debug gets width 47, or 67 under the French gap of 20.
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Debug", 47 + gap));
        addComponent(cp, false);
        cp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cp.setInfoVisible(false);
        // Selecting Debug by hand shows a warning dialog after the event has been handled.
        cp.getComponent().addItemListener(new CustomItemListener() {
            @Override
            protected void executeIfSelected() {
                SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.message"),
                        NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.title"),
                        OptionPane.WARNING_MESSAGE));
            }
        });

        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Info", 30));
        addComponent(cp, false);
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Notice", 45));
        addComponent(cp, false);
        cp.setInfoVisible(false);
        // The French gap is widened to 30 for the Warning checkbox only, giving 88 instead of 58.
        gap = (getLocale() == Locale.FRENCH ? 30 : 0);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Warning", 58 + gap));
        addComponent(cp, false);
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Error", 38));
        addComponent(cp, false);
        cp.setInfoVisible(false);
        addComponent(traceLevelPanel);
    }

    /**
     * Lays the service checkboxes out in a grid. Column 0 holds API, SSL and Grid in rows 0 to 2,
     * column 1 a 100-wide spacer, and column 2 WebControl and Maintenance stacked from row 0. Each
     * checkbox is also registered in this panel's form for updates and change events.
     */
    private void createNetworkServicesPanel(String device, int labelWidth) {
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group2", device), false));

        JPanel panel = new JPanel(new GridBagLayout());
        addComponent(panel);

        // Rest-API
        double weightX = (model.getConfigMetaData().getVersion() <= Version.V0308) ? 1.0 : 0.0;
        // weightX is 1.0 up to V0308 and 0.0 after, and it is applied to the API and SSL cells in
        // column 0.
        ComponentPanel<CheckBox> cpApi;
        panel.add(cpApi = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Api", labelWidth),
                ComponentFactory.createFormGridBagConstraint(0, 0, weightX));
        addComponent(cpApi, false);
        // Clearing API by hand warns only on a switch model whose preset 1 has API-2 off.
        // Selecting API does nothing, because the base executeIfSelected is empty.
        cpApi.getComponent().addItemListener(new CustomItemListener() {
            @Override
            protected void executeIfDeselected() {
                // Check if API-2 is active
                if( model instanceof TeraSwitchDataModel ){
                    if( !model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isApi2() ){
                        SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Api.message"),
                                NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Api.title"),
                                OptionPane.WARNING_MESSAGE));
                    }
                }
            }
        });

        // SSL
        if( Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0306) ){
            ComponentPanel<CheckBox> cpChk;
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Ssl", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(0, 1, weightX));
            addComponent(cpChk, false);
        }

        // Grid client
        if (model.getConfigMetaData().getVersion() < Version.V0306) {
            // Below V0306 the Grid checkbox goes straight into this form, not into the grid panel,
            // and takes its text from GeneralPanel's own bundle. From V0306 up to V0400 no Grid
            // checkbox is built at all.
            addComponent(ComponentFactory.createCkbComponent(NbBundle.getBundle(GeneralPanel.class), "SystemConfigData.NetworkData.NetworkBits.Grid", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(0, 2, 1.0));
        }

        // Grid client
        if( Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400) ){
            ComponentPanel<CheckBox> cpChk;
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Grid", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
            addComponent(cpChk, false);
        }

        // space filler
        panel.add(ComponentFactory.createSpacer(100), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));

        // The next free row in column 2. Without web control, Maintenance moves up to row 0.
        int rowIdx = 0;

        // Web control
        if( Utilities.isWebCtlSupported(model, false, false) ){
            ComponentPanel<CheckBox> cpChk;
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.WebControl", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 0.0));
            addComponent(cpChk, false);
        }

        // Maintenance
        if( Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400) ){
            ComponentPanel<CheckBox> cpChk;
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Maintenance", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(2, rowIdx++, 1.0));
            addComponent(cpChk, false);
        }
    }

    /**
     * Each call wraps NetworkData's NetBeans bundle in a new SaveResourceBundle.
     * getSystemConfigDataBundle does the same for SystemConfigData.
     */
    private ResourceBundle getNetworkDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }

    private ResourceBundle getSystemConfigDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemConfigData.class));
    }

    /**
     * Runs when the panel leaves the component hierarchy. The listeners are detached here, and
     * because model becomes null, later update() calls return at once.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // Komponenten ungültig machen
        if( form1ChangeListener != null ){
            networkInterfaceForm1.removeDataChangeListener(form1ChangeListener);
            form1ChangeListener = null;
        }
        if( form2ChangeListener != null ){
            networkInterfaceForm2.removeDataChangeListener(form2ChangeListener);
            form2ChangeListener = null;
        }
        // The null check means the model listener is removed only once, even if removeNotify is
        // called again.
        if( model != null ) {
            model.removePropertyChangeListener(ENABLE_LISTENER_PROPERTIES, enableListener);
            enableListener = null;
            model = null;
        }
        model = null;
    }

    /**
     * Sets enabled states first and then values, all under updatingFromDataModel, so dialogs stay
     * silent while checkboxes change.
     */
    @Override
    public void update() {
        if (model == null) {
            return;
        }

        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        final NetworkData networkDataPreset1 = systemConfigData.getNetworkDataPreset1();
        // The DHCP flag comes from the preset and decides below whether the current or the preset
        // addresses are shown.
        boolean isDhcp1                      = networkDataPreset1.isDhcp();

        updatingFromDataModel = true;

        // Uses the same condition as the constructor, so form 2 is only touched when it was built.
        if( model.getConfigMetaData().isSnmpVersion() || (model instanceof TeraSwitchDataModel) && isNiosCompact((TeraSwitchDataModel) model) ){
            setNetworkInterfaceFormEnabled(networkInterfaceForm1, isDhcp1);
        } else {
            setNetworkInterfaceFormEnabled(networkInterfaceForm1, isDhcp1);
            setNetworkInterfaceFormEnabled(networkInterfaceForm2, systemConfigData.getNetworkDataPreset2().isDhcp());
        }

        // On a switch model, editing needs online config mode. Dual is always disabled, SSL also
        // needs isSSLEnablingAllowed, Grid is blocked while Grid-2 is on, and WebControl needs
        // web-control support.
        if (model instanceof TeraSwitchDataModel) {
            boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Dual",         false);
            setEnabled("SystemData.Multicast",                                  isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api",          isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl",          isConfigModeEnabled 
                                                                                    && isSSLEnablingAllowed((TeraSwitchDataModel) model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Grid",         isConfigModeEnabled && !isGrid2Enabled(model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.WebControl",   isConfigModeEnabled && Utilities.isWebCtlSupported((TeraSwitchDataModel) model, false, false));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance",  isConfigModeEnabled);

            setEnabled("SystemData.InternalLogLevel.Debug",                     isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Info",                      isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Notice",                    isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Warning",                   isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Error",                     isConfigModeEnabled);
        } else {
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Dual",         true);
            setEnabled("SystemData.Multicast",                                  true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api",          true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl",          true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Grid",         !isGrid2Enabled(model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance",  true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.WebControl",   false);

            setEnabled("SystemData.InternalLogLevel.Debug",                     true);
            setEnabled("SystemData.InternalLogLevel.Info",                      true);
            setEnabled("SystemData.InternalLogLevel.Notice",                    true);
            setEnabled("SystemData.InternalLogLevel.Warning",                   true);
            setEnabled("SystemData.InternalLogLevel.Error",                     true);
        }

        // network
        final NetworkData networkDataCurrent1 = systemConfigData.getNetworkDataCurrent1();

        networkInterfaceForm1.update("SystemConfigData.NetworkData.NetworkBits.Dhcp",   isDhcp1);
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Address1",            isDhcp1 ? networkDataCurrent1.getAddress1()  : networkDataPreset1.getAddress1());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Netmask1",           isDhcp1 ? networkDataCurrent1.getNetmask1()  : networkDataPreset1.getNetmask1());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Gateway1",           isDhcp1 ? networkDataCurrent1.getGateway1()  : networkDataPreset1.getGateway1());
        // A null MAC address is shown as an empty string.
        networkInterfaceForm1.update("SystemConfigData.NetworkData.MacAddress1",        networkDataCurrent1.getMacAddress1() == null ? "" : networkDataCurrent1.getMacAddress1());

        // Interface 2 follows the same current-or-preset rule using its own DHCP flag.
        if( networkInterfaceForm2 != null ){
            final NetworkData networkDataPreset2 = systemConfigData.getNetworkDataPreset2();
            final NetworkData networkDataCurrent2 = systemConfigData.getNetworkDataCurrent2();
            boolean isDhcp2                       = networkDataPreset2.isDhcp();

            networkInterfaceForm2.update("SystemConfigData.NetworkData.NetworkBits.Dhcp",   isDhcp2);
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Address1",           isDhcp2 ? networkDataCurrent2.getAddress1()  : networkDataPreset2.getAddress1());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Netmask1",           isDhcp2 ? networkDataCurrent2.getNetmask1()  : networkDataPreset2.getNetmask1());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Gateway1",           isDhcp2 ? networkDataCurrent2.getGateway1()  : networkDataPreset2.getGateway1());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.MacAddress1",        networkDataCurrent2.getMacAddress1() == null ? "" : networkDataCurrent2.getMacAddress1());
        }

        // dual interface
        update("SystemConfigData.NetworkData.NetworkBits.Dual",             systemConfigData.getNetworkDataPreset1().isDualInterface());

        // multicast
        update("SystemData.Multicast",                                      systemConfigData.getMulticast());

        // All service bits are read from preset 1 only, and GeneralDataChangeListener writes them
        // back there.
        update("SystemConfigData.NetworkData.NetworkBits.Api",              systemConfigData.getNetworkDataPreset1().isApi());
        update("SystemConfigData.NetworkData.NetworkBits.Ssl",              systemConfigData.getNetworkDataPreset1().isSSL());
        update("SystemConfigData.NetworkData.NetworkBits.Grid",             systemConfigData.getNetworkDataPreset1().isGrid());
        update("SystemConfigData.NetworkData.NetworkBits.WebControl",       systemConfigData.getNetworkDataPreset1().isWebControl());
        update("SystemConfigData.NetworkData.NetworkBits.Maintenance",      systemConfigData.getNetworkDataPreset1().isMaintenance());

        update("SystemData.InternalLogLevel.Debug",                         systemConfigData.isInternalLogLevelDebug());
        update("SystemData.InternalLogLevel.Info",                          systemConfigData.isInternalLogLevelInfo());
        update("SystemData.InternalLogLevel.Notice",                        systemConfigData.isInternalLogLevelNotice());
        update("SystemData.InternalLogLevel.Warning",                       systemConfigData.isInternalLogLevelWarning());
        update("SystemData.InternalLogLevel.Error",                         systemConfigData.isInternalLogLevelError());

        // The flag is cleared only after every widget value has been set.
        updatingFromDataModel = false;
    }

    /**
     * SSL support for Matlos starts from 1.3 and Pic is supported
     * @return true if user can enable SSL for Tera
     */
    public static boolean isSSLEnablingAllowed(TeraSwitchDataModel model) {
        // Checks each active matrix in turn. A deactivated address, an uninitialized or NIOS
        // firmware at (0, 0), a firmware at (0, 10) below the minimum version or with a null
        // version, or a BusyException each return false. The first PIC-family matrix, or an SNMP
        // Linux build, returns true at once without checking the remaining matrices. An empty
        // matrix list returns true.
        Collection<MatrixDefinitionData> matrices = Utilities.getActiveMatrices(model);
        for( MatrixDefinitionData mdd : matrices ){
            if( IpUtil.isDeactivated(mdd.getAddress()) ){
                return false;
            }
            try{
                // PREFER_CACHE is passed so this check, which runs during update(), can use cached
                // firmware data.
                ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, mdd.getId(), TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                if( !mfd.isInitialized() || ModuleData.isNios(mfd.getName()) ){
                    return false;
                }
                if( ModuleData.isPic(mfd.getName()) || ModuleData.isPic2(mfd.getName()) || ModuleData.isPic3(mfd.getName()) ){
                    return true;
                }
                if( model.getConfigMetaData().isSnmpLinuxVersion() ){
                    return true;
                }
                // Reached only for non-PIC, non-NIOS firmware on a non-SNMP-Linux build; passing
                // this version check moves on to the next matrix.
                ModuleFirmwareData mfdMatlos = model.getFirmwareData().getMFirmware(0, 10, mdd.getId(), TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                if( mfdMatlos.getVersion() != null && mfdMatlos.getVersion().compareTo(SSL_MATLOS_SUPPORT_VERSION) >= 0 ){
                    continue;
                }
                return false;
            } catch( BusyException ex ){
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Maps module 0's firmware name to a TeraVersion constant by its exact enum name. A null name
     * gives false, and an unknown name makes valueOf throw, which is logged and also gives false.
     */
    private boolean isNiosCompact(TeraSwitchDataModel model) {
        boolean isNiosCompact = false;
        if( model instanceof TeraSwitchDataModel ){
            String firmwareName = model.getSwitchModuleData().getModuleData(0).getFirmwareName();
            if( firmwareName != null ) {
                try {
                    final TeraConstants.TeraVersion version = TeraConstants.TeraVersion.valueOf(firmwareName);
                    isNiosCompact = version.isNiosCompact();
                }
                catch (Exception e) {
                    LOG.log(System.Logger.Level.WARNING, "", e);
                }
            }
        }
        return isNiosCompact;
    }

    /**
     * Grid-2 on preset 1 locks the Grid checkbox in update().
     */
    private boolean isGrid2Enabled(TeraConfigDataModel model) {
        return model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isGrid2();
    }


    /**
     * DHCP makes address, netmask and gateway read-only, since the shown values then come from the
     * current data. On a switch model every field also needs online config mode.
     */
    private void setNetworkInterfaceFormEnabled(final DefaultFormPanel formPanel, boolean isDhcp) {
        if( model instanceof TeraSwitchDataModel ){
            boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();

            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp",   isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address1",           !isDhcp && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask1",          !isDhcp && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway1",           !isDhcp && isConfigModeEnabled);
        } else {
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp",   true);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address1",           !isDhcp);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask1",          !isDhcp);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway1",           !isDhcp);
        }
    }

    /**
     * Writes this panel's own form edits into preset 1 or SystemConfigData. It copies the outer
     * model when the listener is created, so it does not see the null that removeNotify sets.
     */
    private final class GeneralDataChangeListener implements PropertyChangeListener {
        private final TeraConfigDataModel model = GeneralPanel.this.model;

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events arriving on another thread are posted to the request processor and handled
            // later; events already on that thread are handled at once.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post( () -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();

            String name = evt.getPropertyName();
            boolean commit = false;
            boolean isConfigModeEnabled = model instanceof SwitchDataModel ? ((SwitchDataModel) model).isOnlineConfigModeEnabled() : false;

            // Both thresholds are switched to UI_LOCAL_CHANGES while the setters run, because
            // service bits live on preset 1 while multicast and log levels live on
            // SystemConfigData. Both are then restored, whether or not any branch matched.
            Threshold oldThreshold = networkDataPreset.getThreshold();
            networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            Threshold oldSystemConfigDataThreshold = systemConfigData.getThreshold();
            systemConfigData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            if( "SystemConfigData.NetworkData.NetworkBits.Dual".equals(name) ){
                // Boolean.TRUE.equals turns a null or non-Boolean new value into false.
                networkDataPreset.setDualInterface(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemData.Multicast".equals(name) ){
                systemConfigData.setMulticast((byte[]) evt.getNewValue());
                commit = true;
            } else if( "SystemConfigData.NetworkData.NetworkBits.Api".equals(name) ){
                networkDataPreset.setApi(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemConfigData.NetworkData.NetworkBits.Ssl".equals(name) ){
                networkDataPreset.setSSL(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemConfigData.NetworkData.NetworkBits.Grid".equals(name) ){
                networkDataPreset.setGrid(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemConfigData.NetworkData.NetworkBits.WebControl".equals(name) ){
                networkDataPreset.setWebControl(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name) ){
                networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemConfigData.NetworkData.NetworkBits.Maintenance".equals(name) ){
                networkDataPreset.setMaintenance(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemData.InternalLogLevel.Debug".equals(name) ){
                systemConfigData.setInternalLogLevelDebug(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemData.InternalLogLevel.Info".equals(name) ){
                systemConfigData.setInternalLogLevelInfo(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemData.InternalLogLevel.Notice".equals(name) ){
                systemConfigData.setInternalLogLevelNotice(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemData.InternalLogLevel.Warning".equals(name) ){
                systemConfigData.setInternalLogLevelWarning(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemData.InternalLogLevel.Error".equals(name) ){
                systemConfigData.setInternalLogLevelError(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            }

            // restore threshold
            networkDataPreset.setThreshold(oldThreshold);
            systemConfigData.setThreshold(oldSystemConfigDataThreshold);

            // Only a recognized property triggers a commit. A non-switch model never counts as
            // being in config mode, so each such change commits at once; in online config mode
            // changes stay in the data uncommitted.
            if( commit && !isConfigModeEnabled ){
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Bound at construction to one NetworkData, preset 1 or preset 2. It handles DHCP, address,
     * netmask and gateway; any other property, such as the MAC, changes nothing and commits
     * nothing.
     */
    private final class NetworkInterfaceDataChangeListener implements PropertyChangeListener {
        private final NetworkData networkData;
        private final TeraConfigDataModel model = GeneralPanel.this.model;

        NetworkInterfaceDataChangeListener( final NetworkData networkData ){
            this.networkData = networkData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post( () -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            final String name    = evt.getPropertyName();
            boolean commit = false;
            boolean isConfigModeEnabled = model instanceof SwitchDataModel ? ((SwitchDataModel) model).isOnlineConfigModeEnabled() : false;

            // Only this NetworkData's threshold is switched, but the commit below still goes
            // through SystemConfigData at UI_LOCAL_CHANGES.
            Threshold oldThreshold = networkData.getThreshold();
            networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            if( "SystemConfigData.NetworkData.NetworkBits.Dhcp".equals(name) ){
                networkData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if( "SystemConfigData.NetworkData.Address1".equals(name) ){
                networkData.setAddress1((byte[]) evt.getNewValue());
                commit = true;
            } else if( "SystemConfigData.NetworkData.Netmask1".equals(name) ){
                networkData.setNetmask1((byte[]) evt.getNewValue());
                commit = true;
            } else if( "SystemConfigData.NetworkData.Gateway1".equals(name) ){
                networkData.setGateway1((byte[]) evt.getNewValue());
                commit = true;
            }

            networkData.setThreshold(oldThreshold);

            if( commit && !isConfigModeEnabled ){
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Base listener with empty hooks; subclasses override only the hook they need. Events fired
     * while update() runs are dropped, so dialogs appear only for user clicks.
     */
    private class CustomItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (updatingFromDataModel) {
                return;
            }

            // A SELECTED change calls executeIfSelected; any other change, such as DESELECTED,
            // calls executeIfDeselected.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                executeIfSelected();
            } else if (e.getStateChange() != ItemEvent.SELECTED) {
                executeIfDeselected();
            }
        }

        protected void executeIfSelected() {
        }

        protected void executeIfDeselected() {
        }
    }
}
