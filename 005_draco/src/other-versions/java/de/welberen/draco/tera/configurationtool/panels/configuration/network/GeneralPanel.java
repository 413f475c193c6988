/*
 * Builds and drives the network settings form: one or two IP interface sub-forms, a multicast
 * address, a grid of network service checkboxes and, for older configuration versions, a row of
 * trace level checkboxes. Which widgets exist is decided once during construction from the
 * configuration version, the SNMP flavour and, for a connected switch, its firmware data. update()
 * copies SystemConfigData and its NetworkData presets into the widgets and sets their enable
 * states, with updatingFromDataModel raised so the checkbox dialogs stay silent. User edits flow
 * the other way through two data change listener classes, which write into the model on the
 * TeraRequestProcessor thread and commit unless online config mode is on. removeNotify unhooks
 * these listeners and drops the model, after which update() does nothing.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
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
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * This panel represents the settings on the page general.
 */
public class GeneralPanel extends DefaultFormPanel {

    /**
     * Used for warnings when firmware data is busy or a firmware name cannot be parsed.
     */
    private static final System.Logger LOG = System.getLogger(GeneralPanel.class.getName());

    /**
     * Minimum MATLOS firmware version for SSL, compared as a plain string with String.compareTo in
     * isSSLEnablingAllowed: for example "01.02".compareTo("01.03") is negative, so a matrix
     * reporting "01.02" blocks SSL.
     */
    private static final String SSL_MATLOS_SUPPORT_VERSION = "01.03";

    /**
     * Threshold passed to Version.firmwareVersionGreater when deciding whether a connected SNMP
     * PIC switch gets the DhcpFallback checkbox.
     */
    private static final String DHCP_FALLBACK_SUPPORT_VERSION = "02.04";

    /**
     * All the properties that have influence on the enable states.
     */
    private static final Collection<String> ENABLE_LISTENER_PROPERTIES = Arrays.asList(
            "SystemConfigData.NetworkData.NetworkBits.Dual",
            "SystemConfigData.NetworkData.NetworkBits.Dhcp",
            "SystemConfigData.NetworkData.NetworkBits.Tool",
            "SystemConfigData.NetworkData.NetworkBits.Api",
            "SystemConfigData.NetworkData.NetworkBits.Ssl",
            "SystemConfigData.NetworkData.NetworkBits.Grid",
            "SystemConfigData.NetworkData.NetworkBits.WebControl",
            "SystemConfigData.NetworkData.NetworkBits.DhcpFallback",
            "SystemConfigData.NetworkData.NetworkBits.Maintenance",
            "SystemConfigData.NetworkData.Gateway1"
    );

    /**
     * Sub-form for the first interface. It is always created and is bound to NetworkDataPreset1 by
     * its change listener.
     */
    private DefaultFormPanel networkInterfaceForm1;
    /**
     * Sub-form for the second interface, bound to NetworkDataPreset2. It stays null for SNMP
     * configurations and for a NIOS compact switch, so every use must check for null or be guarded
     * by the same condition.
     */
    private DefaultFormPanel networkInterfaceForm2;

    /**
     * Set to null in removeNotify, which is why update() starts with a null check.
     */
    private TeraConfigDataModel model;
    /**
     * True only while update() pushes model values into the widgets, so CustomItemListener does
     * not open dialogs for changes the user did not make.
     */
    private boolean updatingFromDataModel = false;
    /**
     * Kept so that removeNotify can unregister exactly the listener that was added for
     * ENABLE_LISTENER_PROPERTIES.
     */
    private PropertyChangeListener enableListener;
    /**
     * Kept together with form2ChangeListener so removeNotify can detach them. A null value means
     * the listener was never added or has already been removed.
     */
    private PropertyChangeListener form1ChangeListener;
    private PropertyChangeListener form2ChangeListener;
    /**
     * Only passed on to TeraRequestProcessor.getDefault by the inner listeners.
     */
    private final LookupModifiable lm;

    // constructors -----------------------------------------------------------
    public GeneralPanel(LookupModifiable lm, TeraConfigDataModel model) {
        // Both fields must be set before initComponent, because building the widgets reads the
        // model's version and metadata.
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    // initialization ---------------------------------------------------------
    private void initComponent() {
        // Refreshes enable states when one of the watched properties changes. Offline models
        // always qualify. A SwitchDataModel qualifies only in online config mode. Only an
        // IndexedPropertyChangeEvent with index 0 or 2 triggers update(); plain events and all
        // other indexes are ignored.
        enableListener = (PropertyChangeEvent evt) -> {
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
            if ((!(model instanceof SwitchDataModel) || isConfigModeEnabled)
                    && evt instanceof IndexedPropertyChangeEvent && (0 == ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex() || 2 == ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex())) {
                update();
            }
        };
        // Registered before any widget exists, so an event that arrives during construction
        // reaches update(), which touches networkInterfaceForm1 before it is assigned.
        model.addPropertyChangeListener(ENABLE_LISTENER_PROPERTIES, enableListener);

        // For the French locale a fixed label width of 200 is passed to every component factory
        // call; otherwise -1 is passed.
        final int labelWidth;
        if (getLocale() == Locale.FRENCH) {
            labelWidth = 200;
        } else {
            labelWidth = -1;
        }

        // Localized device name ("Snmp" or "Matrix" entry of the JPanelNetwork bundle), inserted
        // into the section titles.
        String device;

        if (model.getConfigMetaData().isSnmpVersion()) {
            device = NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Snmp");
        } else {
            device = NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Matrix");
        }

        // The Dual checkbox exists only from the given version constants on. When the user selects
        // it on a platform that is not next gen, an information dialog is shown.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0400, Version.NextGenConfig.V0100)) {
            final ComponentPanel<CheckBox> cpChk;
            addComponent(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Dual", labelWidth));
            cpChk.setInfoVisible(true);
            cpChk.getComponent().addItemListener(new CustomItemListener() {
                @Override
                protected void executeIfSelected() {
                    // Deferred with invokeLater so the dialog opens after the item event has been
                    // fully delivered.
                    SwingUtilities.invokeLater(() -> {
                        final boolean isNextGen = model.getConfigDataManager().getPlatform().isNextGen();
                        if (!isNextGen) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Dual.message"),
                                    NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Dual.title"),
                                    JOptionPane.INFORMATION_MESSAGE
                            );
                        }
                    });
                }
            });
        }

        // The sub-form is registered as a child of this form, and its visual panel is added to
        // this form as a component. The checkboxes and fields themselves are added to the
        // sub-form, so values and enable states are addressed through the sub-form.
        networkInterfaceForm1 = new DefaultFormPanel();
        addFormPanelChildren(networkInterfaceForm1);
        addComponent(createNetworkInterfacePanel(networkInterfaceForm1, 0, labelWidth));
        // Edits in the first sub-form are written to NetworkDataPreset1 (see
        // NetworkInterfaceDataChangeListener).
        networkInterfaceForm1.addDataChangeListener(form1ChangeListener = new NetworkInterfaceDataChangeListener(model.getConfigData().getSystemConfigData().getNetworkDataPreset1()));

        // This condition is the exact negation of the one in update() that leaves form2 untouched,
        // so networkInterfaceForm2 is non-null whenever that other branch runs.
        if (!model.getConfigMetaData().isSnmpVersion() && !(model instanceof TeraSwitchDataModel && isNiosCompact((TeraSwitchDataModel) model))) {
            networkInterfaceForm2 = new DefaultFormPanel();
            addFormPanelChildren(networkInterfaceForm2);
            addComponent(createNetworkInterfacePanel(networkInterfaceForm2, 1, labelWidth));
            // Edits in the second sub-form go to NetworkDataPreset2, not to preset 1.
            networkInterfaceForm2.addDataChangeListener(form2ChangeListener = new NetworkInterfaceDataChangeListener(model.getConfigData().getSystemConfigData().getNetworkDataPreset2()));
        }

        createMulticastPanel(device, labelWidth);
        createNetworkServicesPanel(device, labelWidth);

        // The trace level row is built only for versions below all four listed constants. For
        // newer versions those property names have no widgets, and the setEnabled and update calls
        // in update() refer to widgets that do not exist here.
        if (!Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0306, Version.ClassicConfigSnmp.V0306, Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100)) {
            createTracePanel(device, labelWidth);
        }

        // Added last, after every widget is registered. It turns all user edits to this form's own
        // components into model writes.
        addDataChangeListener(new GeneralDataChangeListener());
    }

    /**
     * Builds one interface section with these rows: DHCP, address, netmask, gateway and, for a
     * switch model, MAC address. Each widget is added twice: to the returned panel for layout and
     * to formPanel so it can be read and enabled by property name. Both sub-forms use the same
     * property names; index only changes the title, shown as index + 1.
     */
    private JPanel createNetworkInterfacePanel(final DefaultFormPanel formPanel, final int index, final int labelWidth) {
        final JPanel networkInterfacePanel = new JPanel(new VerticalLayout(4));
        final JPanel separator;
        final ComponentPanel<CheckBox> cpChk;
        ComponentPanel<IPTextField> cpITf;
        // SNMP configurations get a single untitled-number section; matrix configurations number
        // the sections 1 and 2.
        if (model.getConfigMetaData().isSnmpVersion()) {
            separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group1b", NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Snmp")));
            networkInterfacePanel.add(separator);
        } else {
            separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group1a", index + 1, NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Matrix")));
            networkInterfacePanel.add(separator);
        }

        // The addComponent calls with false register each widget only in the sub-form; placing it
        // on screen is left to networkInterfacePanel.
        cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Dhcp", labelWidth);
        networkInterfacePanel.add(cpChk);
        formPanel.addComponent(cpChk, false);

        cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Address1", labelWidth);
        networkInterfacePanel.add(cpITf);
        formPanel.addComponent(cpITf, false);

        cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Netmask1", labelWidth);
        networkInterfacePanel.add(cpITf);
        formPanel.addComponent(cpITf, false);

        final ComponentPanel<IPTextField> cpGateway = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Gateway1", labelWidth);
        networkInterfacePanel.add(cpGateway);
        formPanel.addComponent(cpGateway, false);
        // The gateway is rejected with an error message whenever IpUtil.isDeactivated accepts the
        // current text. The boolean argument of isValid is not used.
        formPanel.setFormPanelValidator("SystemConfigData.NetworkData.Gateway1", new FormPanel.Validator() {
            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean value) {
                return !IpUtil.isDeactivated(cpGateway.getComponent().getText());
            }

            @Override
            public String getErrorMessage() {
                return NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Gateway.Error");
            }
        });

        // The MAC row exists only for a connected switch. It is always disabled, and update()
        // fills it from the current (not preset) data, using an empty string when the MAC is null.
        if (model instanceof TeraSwitchDataModel) {
            ComponentPanel<TextField> cpTf;
            cpTf = ComponentFactory.createTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.MacAddress1", labelWidth, 152);
            networkInterfacePanel.add(cpTf);
            // Marks the field with the "ComponentUtility.Ignore" client property before it is
            // registered.
            cpTf.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            cpTf.setInfoVisible(false);
            formPanel.addComponent(cpTf, false);
            formPanel.setEnabled("SystemConfigData.NetworkData.MacAddress1", false);
        }

        return networkInterfacePanel;
    }

    /**
     * A titled section with one IP field for SystemData.Multicast. Its text comes from the
     * SystemConfigData bundle, not the NetworkData one.
     */
    private void createMulticastPanel(String device, int labelWidth) {
        final ComponentPanel<IPTextField> cpMulticast;
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group8", device), false));
        addComponent(cpMulticast = ComponentFactory.createIpTfComponent(getSystemConfigDataBundle(), "SystemData.Multicast", labelWidth));
        cpMulticast.setInfoVisible(true);
        cpMulticast.setInfoEnabled(true);
    }

    /**
     * Lays out the five log level checkboxes on one horizontal row after a shared label. Each
     * checkbox is also registered with this form without layout (addComponent with false), so
     * GeneralDataChangeListener receives its changes.
     */
    private void createTracePanel(String device, int labelWidth) {
        ComponentPanel<CheckBox> cp;
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group6", device), false));

        final JPanel traceLevelPanel = new JPanel(new HorizontalLayout());

        // French texts get extra width on the Debug and, further down, the Warning checkbox. Debug
        // becomes 47 + 20 = 67, Warning 58 + 30 = 88; elsewhere the base widths are used.
        int gap;
        if (getLocale() == Locale.FRENCH) {
            gap = 20;
        } else {
            gap = 0;
        }

        // Index 0 keeps the label at the front of the row.
        traceLevelPanel.add(ComponentFactory.createLabel(getSystemConfigDataBundle(), "SystemData.InternalLogLevel", labelWidth), 0);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Debug", 47 + gap));
        addComponent(cp, false);
        cp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cp.setInfoVisible(false);
        // Selecting Debug by hand shows a warning dialog. Deselecting it does nothing.
        cp.getComponent().addItemListener(new CustomItemListener() {
            @Override
            protected void executeIfSelected() {
                SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.message"),
                        NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.title"),
                        JOptionPane.WARNING_MESSAGE)
                );
            }
        });
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Info", 30));
        addComponent(cp, false);
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Notice", 45));
        addComponent(cp, false);
        cp.setInfoVisible(false);

        if (getLocale() == Locale.FRENCH) {
            gap = 30;
        } else {
            gap = 0;
        }

        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Warning", 58 + gap));
        addComponent(cp, false);
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.InternalLogLevel.Error", 38));
        addComponent(cp, false);
        cp.setInfoVisible(false);
        // The row is added as one component only after all five checkboxes are in it.
        addComponent(traceLevelPanel);
    }

    /**
     * Fills a GridBagLayout panel with two columns of service checkboxes and a spacer column
     * between them. Each checkbox is placed in the panel and separately registered with the form
     * (addComponent with false), so its changes reach GeneralDataChangeListener. column1RowIdx is
     * incremented only when a row is actually added, so rows pack without gaps: if Tool, Api and
     * Ssl all apply they land in rows 0, 1 and 2.
     */
    private void createNetworkServicesPanel(String device, int labelWidth) {
        ComponentPanel<CheckBox> cpChk;
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group2", device), false));

        final JPanel panel = new JPanel(new GridBagLayout());
        addComponent(panel);

        int column1RowIdx = 0;
        // Column-0 weight is 0 from the listed versions on and 1 below them. The later Grid and
        // DhcpFallback rows use 0.0 regardless.
        final double weightX = Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0400, Version.ClassicConfigSnmp.V0309, Version.NextGenConfig.V0100) ? 0 : 1;
        ComponentPanel<CheckBox> cpApi = null;
        // From these versions on, Tool comes first and Api is added only if the version also
        // reaches ClassicConfig.V0300. Below them, only Api is offered, gated by the V0300
        // constants.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
            ComponentPanel<CheckBox> cpTool;
            panel.add(cpTool = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Tool", labelWidth), ComponentFactory.createFormGridBagConstraint(0, column1RowIdx++, weightX));
            addComponent(cpTool, false);
            // Unchecking Tool on a connected switch warns the user, but only when
            // NetworkDataPreset1 has Tool2 off.
            cpTool.getComponent().addItemListener(new CustomItemListener() {
                @Override
                protected void executeIfDeselected() {
                    if (model instanceof TeraSwitchDataModel) {
                        if (!model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isTool2()) {
                            SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tool.message"),
                                    NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tool.title"),
                                    JOptionPane.WARNING_MESSAGE));
                        }
                    }
                }
            });
            if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0300)) {
                panel.add(cpApi = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Api", labelWidth), ComponentFactory.createFormGridBagConstraint(0, column1RowIdx++, weightX));
                addComponent(cpApi, false);
            }
        } else if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0300, Version.ClassicConfigSnmp.V0300)) {
            panel.add(cpApi = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Api", labelWidth), ComponentFactory.createFormGridBagConstraint(0, column1RowIdx++, weightX));
            addComponent(cpApi, false);
        }
        // The Api deselect warning is attached only on the older branch, where no Tool checkbox
        // exists. It fires on a switch model when Api2 of preset 1 is off.
        if (cpApi != null && !Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
            cpApi.getComponent().addItemListener(new CustomItemListener() {
                @Override
                protected void executeIfDeselected() {
                    if (model instanceof TeraSwitchDataModel) {
                        if (!model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isApi2()) {
                            SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Api.message"),
                                    NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Api.title"),
                                    JOptionPane.WARNING_MESSAGE));
                        }
                    }
                }
            });
        }

        // The Ssl checkbox warns on every manual change in either direction, through
        // showSslWarning.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0306, Version.ClassicConfigSnmp.V0306, Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100)) {
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Ssl", labelWidth), ComponentFactory.createFormGridBagConstraint(0, column1RowIdx++, weightX));
            cpChk.getComponent().addItemListener(new CustomItemListener() {
                @Override
                protected void executeIfSelected() {
                    showSslWarning();
                }

                @Override
                protected void executeIfDeselected() {
                    showSslWarning();
                }
            });
            addComponent(cpChk, false);
        }

        // For versions below the Ssl threshold, the Grid checkbox uses this class's own bundle. It
        // is passed to addComponent with a grid constraint instead of being placed in the grid
        // panel, and it still takes a column-0 row index.
        if (!Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0306, Version.ClassicConfigSnmp.V0306, Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100)) {
            addComponent(ComponentFactory.createCkbComponent(NbBundle.getBundle(GeneralPanel.class), "SystemConfigData.NetworkData.NetworkBits.Grid", labelWidth), ComponentFactory.createFormGridBagConstraint(0, column1RowIdx++, 1.0));
        }

        // From ClassicConfig.V0400 on, Grid is a regular grid row with the NetworkData bundle.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0400)) {
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Grid", labelWidth), ComponentFactory.createFormGridBagConstraint(0, column1RowIdx++, 0.0));
            addComponent(cpChk, false);
        }

        // DhcpFallback is offered only for SNMP PIC configurations. A connected switch also needs
        // an initialized firmware entry newer than DHCP_FALLBACK_SUPPORT_VERSION; offline
        // configurations always get it.
        if (model.getConfigMetaData().isSnmpPicVersion()) {
            boolean isSupported = false;
            if (model instanceof TeraSwitchDataModel) {
                try {
                    // Cached firmware is preferred. If the firmware data is busy, the warning is
                    // logged and isSupported stays false, so the checkbox is left out for the
                    // lifetime of this panel.
                    final ModuleFirmwareData mfd = ((TeraSwitchDataModel) model).getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.isInitialized() && Version.firmwareVersionGreater(mfd, DHCP_FALLBACK_SUPPORT_VERSION)) {
                        isSupported = true;
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, ex);
                }
            } else {
                isSupported = true; // without a connected switch the option is always offered
            }

            if (isSupported) {
                panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.DhcpFallback", labelWidth), ComponentFactory.createFormGridBagConstraint(0, column1RowIdx++, 0.0));
                addComponent(cpChk, false);
            }
        }

        // Column 1, row 0 holds a fixed spacer that separates the two checkbox columns.
        panel.add(ComponentFactory.createSpacer(100), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));

        // Column 2 keeps its own row counter, so WebControl and Maintenance start at row 0 next to
        // the first column-0 entries.
        int column2RowIdx = 0;

        // Whether WebControl exists is decided here with Utilities.isWebCtlSupported(model, true,
        // false). update() later enables it with different arguments, and only for a switch model.
        if (Utilities.isWebCtlSupported(model, true, false)) {
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.WebControl", labelWidth), ComponentFactory.createFormGridBagConstraint(2, column2RowIdx++, 0.0));
            addComponent(cpChk, false);
        }

        // Maintenance gets weight 1.0, so it takes up the remaining horizontal space of the grid.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0400, Version.NextGenConfig.V0100)) {
            panel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Maintenance", labelWidth), ComponentFactory.createFormGridBagConstraint(2, column2RowIdx++, 1.0));
            addComponent(cpChk, false);
        }
    }

    /**
     * Deferred with invokeLater so the dialog does not block the item event that triggered it.
     */
    private void showSslWarning() {
        SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Ssl.message"),
                NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Ssl.title"),
                JOptionPane.WARNING_MESSAGE));
    }

    // component specific -----------------------------------------------------
    private ResourceBundle getNetworkDataBundle() {
        // Each call wraps the NetworkData bundle in a new SaveResourceBundle. The property keys
        // passed to the factory are looked up there.
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }

    /**
     * Same as getNetworkDataBundle, but for the SystemConfigData keys (multicast and log levels).
     */
    private ResourceBundle getSystemConfigDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemConfigData.class));
    }

    /**
     * Unhooks everything registered during construction once the panel leaves its container
     * hierarchy. Nothing here registers them again, so a removed panel no longer follows the
     * model.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // The null checks let removeNotify run more than once without touching listeners that are
        // already gone.
        if (form1ChangeListener != null) {
            networkInterfaceForm1.removeDataChangeListener(form1ChangeListener);
            form1ChangeListener = null;
        }
        if (form2ChangeListener != null) {
            networkInterfaceForm2.removeDataChangeListener(form2ChangeListener);
            form2ChangeListener = null;
        }
        // enableListener is removed before model is cleared, because removal needs the model
        // reference.
        if (model != null) {
            model.removePropertyChangeListener(ENABLE_LISTENER_PROPERTIES, enableListener);
            enableListener = null;
            model = null;
        }
        model = null;
    }

    @Override
    public void update() {
        // After removeNotify the model is null and this returns without touching any widget.
        if (model == null) {
            return;
        }

        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        final NetworkData networkDataPreset1 = systemConfigData.getNetworkDataPreset1();
        final boolean isDhcp1 = networkDataPreset1.isDhcp();

        // Raised before any checkbox is set and lowered only at the very end, so every
        // programmatic change in between is ignored by CustomItemListener.
        updatingFromDataModel = true;
        // SNMP and NIOS compact configurations have only networkInterfaceForm1. Otherwise both
        // forms are enabled according to their own preset's DHCP flag.
        if (model.getConfigMetaData().isSnmpVersion() || model instanceof TeraSwitchDataModel && isNiosCompact((TeraSwitchDataModel) model)) {
            setNetworkInterfaceFormEnabled(networkInterfaceForm1, isDhcp1);
        } else {
            setNetworkInterfaceFormEnabled(networkInterfaceForm1, isDhcp1);
            setNetworkInterfaceFormEnabled(networkInterfaceForm2, systemConfigData.getNetworkDataPreset2().isDhcp());
        }

        // the Tool bit can only be changed on the classic platform
        final boolean isClassic = !model.getConfigDataManager().getPlatform().isNextGen();
        // For a connected switch almost every control follows online config mode. Dual is always
        // read-only. Tool also needs the classic platform, Ssl needs isSSLEnablingAllowed,
        // DhcpFallback needs DHCP on interface 1, Grid needs Grid2 off, and WebControl needs
        // isWebCtlSupported.
        if (model instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Dual", false);
            setEnabled("SystemData.Multicast", isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Tool", isConfigModeEnabled && isClassic);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api", isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl", isConfigModeEnabled && isSSLEnablingAllowed((TeraSwitchDataModel) model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.DhcpFallback", isConfigModeEnabled && isDhcp1);
            // Grid and Grid2 are kept apart this way: once Grid2 is set in preset 1, the Grid
            // checkbox is locked in both modes.
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Grid", isConfigModeEnabled && !isGrid2Enabled(model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.WebControl", isConfigModeEnabled && Utilities.isWebCtlSupported((TeraSwitchDataModel) model, false, false));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance", isConfigModeEnabled);

            setEnabled("SystemData.InternalLogLevel.Debug", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Info", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Notice", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Warning", isConfigModeEnabled);
            setEnabled("SystemData.InternalLogLevel.Error", isConfigModeEnabled);
        } else {
            // Offline, everything is editable except these: Tool only on the classic platform,
            // DhcpFallback only with DHCP on interface 1, Grid only without Grid2. WebControl is
            // always disabled.
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Dual", true);
            setEnabled("SystemData.Multicast", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Tool", isClassic);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.DhcpFallback", isDhcp1);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Grid", !isGrid2Enabled(model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.WebControl", false);

            setEnabled("SystemData.InternalLogLevel.Debug", true);
            setEnabled("SystemData.InternalLogLevel.Info", true);
            setEnabled("SystemData.InternalLogLevel.Notice", true);
            setEnabled("SystemData.InternalLogLevel.Warning", true);
            setEnabled("SystemData.InternalLogLevel.Error", true);
        }

        // With DHCP on, the fields show the current address values; with DHCP off, the stored
        // preset values. For example, with isDhcp1 true, Address1 shows
        // networkDataCurrent1.getAddress1(), and setNetworkInterfaceFormEnabled has already
        // disabled the field.
        final NetworkData networkDataCurrent1 = systemConfigData.getNetworkDataCurrent1();
        networkInterfaceForm1.update("SystemConfigData.NetworkData.NetworkBits.Dhcp", isDhcp1);
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Address1", isDhcp1 ? networkDataCurrent1.getAddress1() : networkDataPreset1.getAddress1());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Netmask1", isDhcp1 ? networkDataCurrent1.getNetmask1() : networkDataPreset1.getNetmask1());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Gateway1", isDhcp1 ? networkDataCurrent1.getGateway1() : networkDataPreset1.getGateway1());

        // The MAC is always taken from the current data, with null shown as an empty string.
        networkInterfaceForm1.update("SystemConfigData.NetworkData.MacAddress1", networkDataCurrent1.getMacAddress1() == null ? "" : networkDataCurrent1.getMacAddress1());

        // This null check covers configurations where the second form was never built.
        if (networkInterfaceForm2 != null) {

            final NetworkData networkDataPreset2 = systemConfigData.getNetworkDataPreset2();
            final NetworkData networkDataCurrent2 = systemConfigData.getNetworkDataCurrent2();

            // Interface 2 follows its own preset's DHCP flag, independent of interface 1.
            final boolean isDhcp2 = networkDataPreset2.isDhcp();
            networkInterfaceForm2.update("SystemConfigData.NetworkData.NetworkBits.Dhcp", isDhcp2);

            networkInterfaceForm2.update("SystemConfigData.NetworkData.Address1", isDhcp2 ? networkDataCurrent2.getAddress1() : networkDataPreset2.getAddress1());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Netmask1", isDhcp2 ? networkDataCurrent2.getNetmask1() : networkDataPreset2.getNetmask1());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.Gateway1", isDhcp2 ? networkDataCurrent2.getGateway1() : networkDataPreset2.getGateway1());
            networkInterfaceForm2.update("SystemConfigData.NetworkData.MacAddress1", networkDataCurrent2.getMacAddress1() == null ? "" : networkDataCurrent2.getMacAddress1());
        }

        // All service bits are read from preset 1, even when two interfaces exist.
        update("SystemConfigData.NetworkData.NetworkBits.Dual", systemConfigData.getNetworkDataPreset1().isDualInterface());
        update("SystemData.Multicast", systemConfigData.getMulticast());
        update("SystemConfigData.NetworkData.NetworkBits.Tool", systemConfigData.getNetworkDataPreset1().isTool());
        update("SystemConfigData.NetworkData.NetworkBits.Api", systemConfigData.getNetworkDataPreset1().isApi());
        update("SystemConfigData.NetworkData.NetworkBits.Ssl", systemConfigData.getNetworkDataPreset1().isSSL());
        update("SystemConfigData.NetworkData.NetworkBits.DhcpFallback", systemConfigData.getNetworkDataPreset1().isDhcpFallback());
        update("SystemConfigData.NetworkData.NetworkBits.Grid", systemConfigData.getNetworkDataPreset1().isGrid());
        update("SystemConfigData.NetworkData.NetworkBits.WebControl", systemConfigData.getNetworkDataPreset1().isWebControl());
        update("SystemConfigData.NetworkData.NetworkBits.Maintenance", systemConfigData.getNetworkDataPreset1().isMaintenance());

        update("SystemData.InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug());
        update("SystemData.InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo());
        update("SystemData.InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice());
        update("SystemData.InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning());
        update("SystemData.InternalLogLevel.Error", systemConfigData.isInternalLogLevelError());

        // Reset only on normal completion. If anything above throws, the flag stays true and item
        // listener dialogs stay suppressed.
        updatingFromDataModel = false;
    }

    /**
     * Checks every active matrix and returns false as soon as one has a deactivated address, an
     * uninitialized firmware entry, NIOS firmware, a MATLOS version that is null or sorts below
     * SSL_MATLOS_SUPPORT_VERSION, or busy firmware data. If no active matrices exist, it returns
     * true.
     */
    public static boolean isSSLEnablingAllowed(TeraSwitchDataModel model) {
        final Collection<MatrixDefinitionData> matrices = Utilities.getActiveMatrices(model);
        for (MatrixDefinitionData mdd : matrices) {
            if (IpUtil.isDeactivated(mdd.getAddress())) {
                return false;
            }

            try {
                final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0,
                        mdd.getId(), TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                // Firmware is looked up per matrix id with the DEFAULT CPU type, preferring cached
                // data.
                if (!mfd.isInitialized() || FirmwareStringUtils.isNios(mfd.getName())) {
                    return false;
                }
                // A next gen, SNMP, PIC, PIC2 or PIC3 firmware name, or an SNMP Linux
                // configuration, returns true at once. Any matrices after this one are then not
                // checked.
                if (FirmwareStringUtils.isNextGenMatrix(mfd.getName()) || FirmwareStringUtils.isNextGenSnmp(mfd.getName())
                        || FirmwareStringUtils.isPic(mfd.getName()) || FirmwareStringUtils.isPic2(mfd.getName())
                        || FirmwareStringUtils.isPic3(mfd.getName()) || model.getConfigMetaData().isSnmpLinuxVersion()) {
                    return true;
                }
                // check MATLOSFW version
                final ModuleFirmwareData mfdMatlos = model.getFirmwareData().getMFirmware(
                        0, 10, mdd.getId(), TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                // Only reached for other firmware types; their separate MATLOS entry must exist
                // and be new enough.
                if (mfdMatlos.getVersion() == null || mfdMatlos.getVersion().compareTo(SSL_MATLOS_SUPPORT_VERSION) < 0) {
                    return false;
                }
            } catch (BusyException ex) {
                // A busy firmware cache is treated as "not allowed" rather than retried.
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            }
        }

        return true;
    }

    /**
     * Parses the firmware application name of module 0 into a TeraVersion. A null name, or any
     * exception while parsing (which is logged), gives false.
     */
    private boolean isNiosCompact(TeraSwitchDataModel model) {
        boolean isNiosCompact = false;
        if (model instanceof TeraSwitchDataModel) {
            String firmwareName = model.getSwitchModuleData().getModuleData(0).getFirmwareAppName();
            if (firmwareName != null) {
                try {
                    final TeraConstants.TeraVersion version = TeraConstants.TeraVersion.fromString(firmwareName);
                    isNiosCompact = version.isNiosCompact();
                } catch (Exception e) {
                    LOG.log(System.Logger.Level.WARNING, "", e);
                }
            }
        }
        return isNiosCompact;
    }

    /**
     * Reads the Grid2 bit of preset 1. update() uses it to lock the Grid checkbox.
     */
    private boolean isGrid2Enabled(TeraConfigDataModel model) {
        return model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isGrid2();
    }

    /**
     * The enabled parameter is the DHCP flag. With DHCP on, address, netmask and gateway are
     * disabled because the interface obtains them itself. On a switch every field, the DHCP
     * checkbox included, additionally needs online config mode; offline, the DHCP checkbox is
     * always editable.
     */
    private void setNetworkInterfaceFormEnabled(final DefaultFormPanel formPanel, final boolean enabled) {
        if (model instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address1", !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask1", !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway1", !enabled && isConfigModeEnabled);
        } else {
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", true);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address1", !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask1", !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway1", !enabled);
        }
    }

    // inner classes ----------------------------------------------------------
    private final class GeneralDataChangeListener implements PropertyChangeListener {
        /**
         * Captured when the listener is created at the end of initComponent, so it keeps the model
         * even after removeNotify clears the outer field.
         */
        private final TeraConfigDataModel model = GeneralPanel.this.model;

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Every model write runs on the TeraRequestProcessor thread. Events from other threads
            // are posted there, and events already on it run inline.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();

            final String name = evt.getPropertyName();

            // Offline models never count as in config mode, so their edits are always committed
            // below.
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            // Cleared when the property name matches none of the known keys, so unrelated events
            // cause no commit.
            boolean commit = true;
            // Both the preset and SystemConfigData are switched to THRESHOLD_UI_LOCAL_CHANGES for
            // the duration of the setter. The previous thresholds are saved so they can be
            // restored afterwards.
            final Threshold oldThreshold = networkDataPreset.getThreshold();
            networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            final Threshold oldSystemConfigDataThreshold = systemConfigData.getThreshold();
            systemConfigData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            // Checkbox values arrive as Boolean; Boolean.TRUE.equals turns null or any non-Boolean
            // value into false. IP values arrive as byte arrays.
            if ("SystemConfigData.NetworkData.NetworkBits.Dual".equals(name)) {
                networkDataPreset.setDualInterface(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemData.Multicast".equals(name)) {
                systemConfigData.setMulticast((byte[]) evt.getNewValue());
            } else if ("SystemConfigData.NetworkData.NetworkBits.Tool".equals(name)) {
                networkDataPreset.setTool(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.NetworkBits.Api".equals(name)) {
                networkDataPreset.setApi(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.NetworkBits.Ssl".equals(name)) {
                networkDataPreset.setSSL(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.NetworkBits.DhcpFallback".equals(name)) {
                networkDataPreset.setDhcpFallback(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.NetworkBits.Grid".equals(name)) {
                networkDataPreset.setGrid(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.NetworkBits.WebControl".equals(name)) {
                networkDataPreset.setWebControl(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
                networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.NetworkBits.Maintenance".equals(name)) {
                networkDataPreset.setMaintenance(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemData.InternalLogLevel.Debug".equals(name)) {
                systemConfigData.setInternalLogLevelDebug(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemData.InternalLogLevel.Info".equals(name)) {
                systemConfigData.setInternalLogLevelInfo(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemData.InternalLogLevel.Notice".equals(name)) {
                systemConfigData.setInternalLogLevelNotice(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemData.InternalLogLevel.Warning".equals(name)) {
                systemConfigData.setInternalLogLevelWarning(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemData.InternalLogLevel.Error".equals(name)) {
                systemConfigData.setInternalLogLevelError(Boolean.TRUE.equals(evt.getNewValue()));
            } else {
                commit = false;
            }

            // The thresholds are restored before the commit, whether or not a setter ran.
            networkDataPreset.setThreshold(oldThreshold);
            systemConfigData.setThreshold(oldSystemConfigDataThreshold);

            // With online config mode on, the change stays uncommitted in the model; otherwise
            // SystemConfigData commits it immediately with the same threshold used above.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Writes edits from one interface sub-form into the NetworkData preset passed in (preset 1 or
     * 2), using the same thread hop, threshold and commit rules as GeneralDataChangeListener.
     */
    private final class NetworkInterfaceDataChangeListener implements PropertyChangeListener {
        /**
         * The preset the sub-form edits; fixed for the listener's lifetime.
         */
        private final NetworkData networkData;
        private final TeraConfigDataModel model = GeneralPanel.this.model;

        NetworkInterfaceDataChangeListener(NetworkData networkData) {
            this.networkData = networkData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Posted to TeraRequestProcessor when called from another thread, so setters and
            // commits happen there.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            final String name = evt.getPropertyName();

            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            // Only DHCP, address, netmask and gateway are written. The MAC field is disabled and
            // any other property leaves commit false.
            boolean commit = true;
            // Only the preset's threshold is switched; SystemConfigData's threshold is left alone,
            // although the commit below goes through SystemConfigData.
            final Threshold oldThreshold = networkData.getThreshold();
            networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            if ("SystemConfigData.NetworkData.NetworkBits.Dhcp".equals(name)) {
                networkData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("SystemConfigData.NetworkData.Address1".equals(name)) {
                networkData.setAddress1((byte[]) evt.getNewValue());
            } else if ("SystemConfigData.NetworkData.Netmask1".equals(name)) {
                networkData.setNetmask1((byte[]) evt.getNewValue());
            } else if ("SystemConfigData.NetworkData.Gateway1".equals(name)) {
                networkData.setGateway1((byte[]) evt.getNewValue());
            } else {
                commit = false;
            }

            networkData.setThreshold(oldThreshold);

            // Commit is skipped in online config mode, like in GeneralDataChangeListener.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Base class for the checkbox dialogs: subclasses override one or both hooks. Events are
     * dropped while update() is writing model values, so only user changes trigger a hook.
     */
    private class CustomItemListener implements ItemListener {

        @Override
        public void itemStateChanged(final ItemEvent e) {
            if (updatingFromDataModel) {
                return;
            }

            // Every state other than SELECTED, in practice DESELECTED, goes to
            // executeIfDeselected.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                executeIfSelected();
            } else if (e.getStateChange() != ItemEvent.SELECTED) {
                executeIfDeselected();
            }
        }

        /**
         * Does nothing unless overridden. The Dual, Debug and Ssl checkboxes override it.
         */
        protected void executeIfSelected() {

        }

        /**
         * Does nothing unless overridden. The Tool, Api and Ssl checkboxes override it.
         */
        protected void executeIfDeselected() {

        }

    }

}
