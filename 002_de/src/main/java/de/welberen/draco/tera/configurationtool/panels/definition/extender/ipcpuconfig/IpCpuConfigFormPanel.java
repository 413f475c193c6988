/*
 * Swing panel that shows and edits the IP CPU network configuration of the extender held by an
 * ObjectReference, built from a toolbar, a form and two info panels. Model property events for the
 * extender's object id are marshalled onto the event thread, pushed into the form and, for state
 * or DHCP changes, trigger a full updateComponent pass. Edits made in the form flow the other way
 * through the Updater listener, which runs on the TeraRequestProcessor thread and writes each
 * value into the extender's IpCpuConfigData. updateComponent recomputes field visibility, enabled
 * state and button availability from the support state, config mode, data version and DHCP flag.
 * Once setRemovable(true) has been called, removeNotify stops updates and detaches the model
 * listeners and button actions.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpulog.SaveAsAction;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Acts as the ObjectView for one ExtenderData, so every refresh reads the current object from the
 * shared ObjectReference rather than caching a copy.
 */
public class IpCpuConfigFormPanel extends JPanel implements ObjectView<ExtenderData> {

    private final AbstractDefinitionAssignment<ExtenderData> parent;
    private final ObjectReference<ExtenderData> objectReference;
    /**
     * Lookup source for the switch model, the ConfigModeFeature and the request processor used by
     * Updater.
     */
    private final LookupModifiable lm;
    /**
     * Switch model found in the lookup; it may be null, in which case no model listeners are
     * registered, and removeNotify clears it.
     */
    private TeraSwitchDataModel model;
    /**
     * Set through the ObjectView contract; when true, updateComponent treats config mode as off,
     * so every edit field and config-mode button is disabled.
     */
    private boolean forceDisabled = false;

    private DefaultFormPanel form;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;
    /**
     * Gate for removeNotify: the teardown there only happens after setRemovable(true).
     */
    private boolean removable;
    private Action actionAssignTo;
    private JButton btnBrowse;
    private JButton btnSaveAs;
    private JButton btnRead;
    private JButton btnTransmit;
    private JButton btnReset;
    private JButton btnAssignTo;
    private JTextArea taRawData;
    /**
     * Kept in fields so removeNotify can remove exactly the same listener instances that the
     * constructor registered.
     */
    private PropertyChangeListener dhcpChangeListener;
    private PropertyChangeListener ipcpuStateChangeListener;
    /**
     * Cleared in removeNotify; updateComponent checks it first, so late events from the model or a
     * componentShown call cannot repaint a panel that has been torn down.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    /**
     * Creates a new instance of {@code IpCpuConfigFormPanel}.
     *
     * @param parent the parent container
     */
    public IpCpuConfigFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent) {
        super(new BorderLayout());
        this.parent = parent;
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();

        // Listeners are registered before initComponent builds the form and buttons, and their
        // bodies use those fields, so the UI is expected to exist by the time the model fires
        // events.
        model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Receives every model property change; only indexed events matter here, because the
            // index carries the object id that is compared with the shown extender.
            model.addPropertyChangeListener(ipcpuStateChangeListener = pce -> {
                // Ignores events while no extender is bound and plain events that have no index to
                // match against.
                if (null == objectReference.getObject() || !(pce instanceof IndexedPropertyChangeEvent)) {
                    return;
                }
                final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                // Example: an event with index 7 is applied only when the shown extender's
                // getOId() is 7; events for other extenders are dropped.
                if (ipce.getIndex() == objectReference.getObject().getOId()) {
                    // Swing components must be touched on the event dispatch thread, so events
                    // raised on another thread are replayed there through invokeLater with the
                    // same update logic.
                    if (SwingUtilities.isEventDispatchThread()) {
                        form.update(ipce.getPropertyName(), ipce.getNewValue());
                        // A state change can alter which fields and buttons apply, so it needs the
                        // full refresh rather than a single field update.
                        if ("IpCpuConfigData.State".equals(ipce.getPropertyName())) {
                            updateComponent();
                        }
                    } else {
                        SwingUtilities.invokeLater(() -> {
                            form.update(ipce.getPropertyName(), ipce.getNewValue());
                            if ("IpCpuConfigData.State".equals(ipce.getPropertyName())) {
                                updateComponent();
                            }
                        });
                    }
                }
            });

            // Listens only for the DHCP property, because toggling DHCP changes which address
            // fields are editable.
            model.addPropertyChangeListener("IpCpuConfigData.Dhcp", dhcpChangeListener = (PropertyChangeEvent evt) -> {
                // Online config mode can only be asked of a SwitchDataModel; for any other model
                // type the check is skipped and the refresh always runs for indexed events.
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel)model).isOnlineConfigModeEnabled();
                if ((!(model instanceof SwitchDataModel) || isConfigModeEnabled) && evt instanceof IndexedPropertyChangeEvent) {
                    updateComponent();
                }
            });
        }

        // Creates the form, toolbar and info panels that the listeners and updateComponent rely
        // on.
        initComponent();

        // Refreshes whenever the panel becomes shown, since updateComponent does nothing while the
        // panel is hidden.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Layout: toolbar and the first info panel form the top strip, the scrollable form sits in the
     * center and the second info panel sits at the bottom.
     */
    private void initComponent() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.IpCpuConfigFormPanel_name(), 2), BorderLayout.CENTER);

        add(panel, BorderLayout.NORTH);

        // The empty border removes the scroll pane frame so the form blends into the panel.
        JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        add(scrollPane, BorderLayout.CENTER);

        add(infoPanel2 = new InfoPanel(Bundle.IpCpuConfigFormPanel_name(), 0), BorderLayout.SOUTH);

        infoPanel2.setBackground(UIManager.getColor("CustomInfoBackground"));
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Builds one form row per IpCpuConfigData property; the property keys double as the names used
     * by form.setVisible, form.update and the Updater switch, so a renamed key must change in all
     * three places.
     */
    private JPanel createFormPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        // Overrides the content panel with a transparent vertical stack so the rows are laid out
        // top to bottom without gaps.
        form = new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                final DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }
        };

        // Collects the rows that start hidden of info, with tooltips, and disabled;
        // updateComponent enables them later according to config mode.
        final List<ComponentPanel> components = new ArrayList<>();
        final ComponentPanel<ComboBox<TeraConstants.TimeZone>> cpcTimeZone;
        final ComponentPanel<ComboBox<TeraConstants.ExtendedKeyboard>> cpcKeyboard;
        final ComponentPanel<ComboBox<TeraConstants.IpCpuHotKey>> cpcIpCpuHotKey;
        final ComponentPanel<TextField> cpHostName;
        ComponentPanel cp;

        // Labels come from the IpCpuConfigData resource bundle, keyed by the property name.
        form.addComponent(cpHostName = ComponentFactory.createTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.Hostname", 140 , 153));
        components.add(cpHostName);
        form.addComponent(cp = ComponentFactory.createCkbComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.Dhcp", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createIpTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.IpAddress", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.Mac", 140 , 153));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createIpTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.SubNetmask", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createIpTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.Gateway", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createIpTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.DnsServer", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createIpTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.DnsServer0", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createIpTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.DnsServer1", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createIpTfComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.NtpServer", 140));
        components.add(cp);
        // The syslog server and port row is created as one combined panel and is not put in the
        // components list, so the loop below leaves its initial state untouched.
        form.addComponent(ComponentFactory.createIpTextFieldPortPanel(form,
                NbBundle.getBundle(IpCpuConfigData.class),
                "IpCpuConfigData.SyslogServer", "IpCpuConfigData.SyslogPort",
                140, false));
        form.addComponent(cpcTimeZone = ComponentFactory.createComboBoxComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.TimeZone", TeraConstants.TimeZone.values(), 140, 450));
        components.add(cpcTimeZone);
        form.addComponent(cpcKeyboard = ComponentFactory.createComboBoxComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.KeyboardLayout", TeraConstants.ExtendedKeyboard.values(), 140, 153));
        components.add(cpcKeyboard);        
        form.addComponent(cpcIpCpuHotKey = ComponentFactory.createComboBoxComponent(
                NbBundle.getBundle(IpCpuConfigData.class), "IpCpuConfigData.Hotkey", TeraConstants.IpCpuHotKey.values(), 140, 153));
        components.add(cpcIpCpuHotKey);
                
        // Every listed row starts disabled, so nothing is editable until updateComponent has
        // checked support and config mode.
        for (ComponentPanel componentPanel : components) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }
        
        // add a listener that really updates the config
        form.addDataChangeListener(new Updater());

        // Blocks hostnames that contain a space; for example "rack-01" passes while "rack 01"
        // fails and shows the bundle error message.
        form.setFormPanelValidator("IpCpuConfigData.Hostname", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean bln) {
                // Reads the live text field content, not the stored config value, so validation
                // reflects what the user is typing.
                String name = cpHostName.getComponent().getText();
                return name != null && !name.contains(" ");
            }

            @Override
            public String getErrorMessage() {
                return Bundle.IpCpuConfigFormPanel_validator_blank();
            }
        });

        mainPanel.add(form, BorderLayout.CENTER);

        // Boolean.getBoolean reads the JVM system property, so the raw data area appears only when
        // the program is started with -DdeveloperAccess=true.
        if (Boolean.getBoolean("developerAccess")) {
            taRawData = new JTextArea();
            taRawData.setPreferredSize(new Dimension(200, 100));
            mainPanel.add(taRawData, BorderLayout.EAST);
        }
        return mainPanel;
    }

    /**
     * Each toolbar button is created from an action bound to the lookup and the shared object
     * reference, so the actions work on the same extender the form shows.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(UIManager.getColor("CustomToolBarBackground"));

        // JToolBar.add(Action) returns the created button; the references are kept so
        // updateComponent can enable each one and removeNotify can detach its action.
        btnBrowse = toolbar.add(new BrowseAction(lm, objectReference));
        btnSaveAs = toolbar.add(new SaveAsAction(lm, objectReference));
        toolbar.addSeparator();
        btnRead = toolbar.add(new ReadAction(lm, objectReference));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));
        toolbar.addSeparator();
        btnReset = toolbar.add(new ResetAction(lm, objectReference));
        toolbar.addSeparator();
        // The assign action is also kept so updateComponent can mirror its own enabled state onto
        // its button.
        btnAssignTo = toolbar.add(actionAssignTo = new IpCpuConfigAssignToWizardAction(parent));

        // Forces action text to show next to any icon and applies the info panel font to every
        // button.
        for (Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }

        return toolbar;
    }

    /**
     * Indicates whether destruction of this instance is allowed.This instance can
     * be prepared to be disposed of (freeing up any allocated resources etc.).
     * <p>
     *    <u><b>Important:</b></u> The implementing class is responsible for setting
     * up an external instance of this class to <code>null</code> to allow garbage
     * collection of their own.
     * </p>
     *
     * @param removable an boolean that indicates whether this instance should be
     * removed
     */
    public void setRemovable(boolean removable) {
        // Only records the flag; the actual release of listeners and actions happens in
        // removeNotify.
        this.removable = removable;
    }

    /**
     * When removable is false, the whole body, including the call to super.removeNotify, is
     * skipped.
     */
    @Override
    public void removeNotify() {
        if (removable) {
            //stop updating on this updating form
            updateAllowed.getAndSet(false);
            // Uses the same property name and listener instances as the constructor so the model
            // keeps no references to this panel.
            if (model != null) {
                model.removePropertyChangeListener("IpCpuConfigData.Dhcp", dhcpChangeListener);
                model.removePropertyChangeListener(ipcpuStateChangeListener);
                model = null;
            }
            // Detaching each action lets the button stop listening to it before the reference is
            // dropped; the null checks make a repeated call harmless.
            if (btnBrowse != null) {
                btnBrowse.setAction(null);
                btnBrowse = null;
            }
            if (btnSaveAs != null) {
                btnSaveAs.setAction(null);
                btnSaveAs = null;
            }
            if (btnRead != null) {
                btnRead.setAction(null);
                btnRead = null;
            }
            if (btnTransmit != null) {
                btnTransmit.setAction(null);
                btnTransmit = null;
            }
            if (btnReset != null) {
                btnReset.setAction(null);
                btnReset = null;
            }
            if (btnAssignTo != null) {
                btnAssignTo.setAction(null);
                btnAssignTo = null;
                actionAssignTo = null;
            }
            super.removeNotify();
        }
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }
    
    /**
     * May return null after removeNotify has run or if no model was in the lookup.
     */
    public TeraSwitchDataModel getModel() {
        return model;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Recomputes the whole view in two phases: first every field is hidden and every button except
     * assign is disabled, then only what the current object, support state and mode allow is
     * turned back on.
     */
    @Override
    public void updateComponent() {
        // Hidden panels are refreshed later by the componentShown listener, so skipping here
        // avoids work for an invisible view.
        if (!isVisible() || !updateAllowed.get()) {
            return;
        }

        // The raw data area is cleared and kept read-only; it is refilled only when the config is
        // supported.
        if (taRawData != null) {
            taRawData.setText("");
            taRawData.setEditable(false);
        }

        // Resetting all fields first means an unsupported, unconnected or unbound extender shows
        // an empty form instead of stale values.
        form.setVisible("IpCpuConfigData.Hostname", false);
        form.setVisible("IpCpuConfigData.Dhcp", false);
        form.setVisible("IpCpuConfigData.IpAddress", false);
        form.setVisible("IpCpuConfigData.Mac", false);
        form.setVisible("IpCpuConfigData.SubNetmask", false);
        form.setVisible("IpCpuConfigData.Gateway", false);
        form.setVisible("IpCpuConfigData.DnsServer", false);
        form.setVisible("IpCpuConfigData.DnsServer0", false);
        form.setVisible("IpCpuConfigData.DnsServer1", false);
        form.setVisible("IpCpuConfigData.NtpServer", false);
        form.setVisible("IpCpuConfigData.SyslogServer", false);
        form.setVisible("IpCpuConfigData.SyslogPort", false);
        form.setVisible("IpCpuConfigData.TimeZone", false);
        form.setVisible("IpCpuConfigData.KeyboardLayout", false);
        form.setVisible("IpCpuConfigData.Hotkey", false);

        // The assign button follows its action's own enabled state instead of the config-mode
        // rules below.
        btnAssignTo.setEnabled(actionAssignTo.isEnabled());
        btnRead.setEnabled(false);
        btnTransmit.setEnabled(false);
        btnBrowse.setEnabled(false);
        btnSaveAs.setEnabled(false);
        btnReset.setEnabled(false);

        if (null != getObjectReference().getObject()) {
            // The support state drives both the form content and which message the bottom info
            // panel shows.
            final IpCpuConfigUtilities.Support configSupported = IpCpuConfigUtilities.getSupportState(getModel(), getObjectReference().getObject());
            if (configSupported == IpCpuConfigUtilities.Support.SUPPORTED) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // Config mode counts as on only when the feature is in the lookup, is enabled and
                // the view is not force-disabled.
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                // Read, Transmit and Reset stay disabled against a demo model even in config mode,
                // while Browse and Save As do not depend on the model type.
                btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                // Transmit and Save As additionally need config data to be present, i.e. status
                // already set.
                btnTransmit.setEnabled(!objectReference.getObject().getIpCpuConfigData().isStatusNotSet() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                btnBrowse.setEnabled(isConfigModeEnabled);
                btnSaveAs.setEnabled(!objectReference.getObject().getIpCpuConfigData().isStatusNotSet() && isConfigModeEnabled);
                btnReset.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));

                if (taRawData != null) {
                    taRawData.setText(getObjectReference().getObject().getIpCpuConfigData().getRawData());
                }

                // Fields are filled only once config data has been read; otherwise the top info
                // panel asks the user to read it.
                if (!objectReference.getObject().getIpCpuConfigData().isStatusNotSet()) {
                    final ExtenderData extenderData = getObjectReference().getObject();
                    final boolean isDhcp = extenderData.getIpCpuConfigData().isDhcp();
                    // find out if the config version is larger than 0x01
                    final boolean isGreaterVersion1 = extenderData.getIpCpuConfigData().getVersion().getVersionValue() >= IpCpuConfigData.ConfigVersion.V2.getVersionValue();
                    
                    // Each field follows the same three steps: show it, enable it by mode, then
                    // load the current value into it.
                    form.setVisible("IpCpuConfigData.Hostname", true);
                    form.setEnabled("IpCpuConfigData.Hostname", isConfigModeEnabled);
                    form.update("IpCpuConfigData.Hostname", getObjectReference().getObject().getIpCpuConfigData().getHostname());

                    form.setVisible("IpCpuConfigData.Dhcp", true);
                    form.setEnabled("IpCpuConfigData.Dhcp", isConfigModeEnabled);
                    form.update("IpCpuConfigData.Dhcp", getObjectReference().getObject().getIpCpuConfigData().isDhcp());

                    form.setVisible("IpCpuConfigData.IpAddress", true);
                    // Example: with config mode on and DHCP on, IP address, subnet mask and
                    // gateway show their values but cannot be edited; with DHCP off they become
                    // editable.
                    form.setEnabled("IpCpuConfigData.IpAddress", isConfigModeEnabled && !isDhcp);
                    form.update("IpCpuConfigData.IpAddress", getObjectReference().getObject().getIpCpuConfigData().getIpAddress());

                    // The MAC row appears only for config version V2 and later and is never
                    // editable.
                    form.setVisible("IpCpuConfigData.Mac", isGreaterVersion1);
                    form.setEnabled("IpCpuConfigData.Mac", false);
                    form.update("IpCpuConfigData.Mac", getObjectReference().getObject().getIpCpuConfigData().getMacAddress());

                    form.setVisible("IpCpuConfigData.SubNetmask", true);
                    form.setEnabled("IpCpuConfigData.SubNetmask", isConfigModeEnabled && !isDhcp);
                    form.update("IpCpuConfigData.SubNetmask", getObjectReference().getObject().getIpCpuConfigData().getSubnetmask());

                    form.setVisible("IpCpuConfigData.Gateway", true);
                    form.setEnabled("IpCpuConfigData.Gateway", isConfigModeEnabled && !isDhcp);
                    form.update("IpCpuConfigData.Gateway", getObjectReference().getObject().getIpCpuConfigData().getGateway());

                    // Version picks the DNS layout: below V2 a single DNS server row shows, from
                    // V2 on the two rows DnsServer0 and DnsServer1 replace it.
                    form.setVisible("IpCpuConfigData.DnsServer", !isGreaterVersion1);
                    form.setEnabled("IpCpuConfigData.DnsServer", isConfigModeEnabled);
                    form.update("IpCpuConfigData.DnsServer", getObjectReference().getObject().getIpCpuConfigData().getDnsServer());

                    form.setVisible("IpCpuConfigData.DnsServer0", isGreaterVersion1);
                    form.setEnabled("IpCpuConfigData.DnsServer0", isConfigModeEnabled);
                    form.update("IpCpuConfigData.DnsServer0", getObjectReference().getObject().getIpCpuConfigData().getDnsServer0());

                    form.setVisible("IpCpuConfigData.DnsServer1", isGreaterVersion1);
                    form.setEnabled("IpCpuConfigData.DnsServer1", isConfigModeEnabled);
                    form.update("IpCpuConfigData.DnsServer1", getObjectReference().getObject().getIpCpuConfigData().getDnsServer1());

                    form.setVisible("IpCpuConfigData.NtpServer", true);
                    form.setEnabled("IpCpuConfigData.NtpServer", isConfigModeEnabled);
                    form.update("IpCpuConfigData.NtpServer", getObjectReference().getObject().getIpCpuConfigData().getNtpServer());

                    form.setVisible("IpCpuConfigData.SyslogServer", true);
                    form.setEnabled("IpCpuConfigData.SyslogServer", isConfigModeEnabled);
                    form.update("IpCpuConfigData.SyslogServer", getObjectReference().getObject().getIpCpuConfigData().getSyslogServer());

                    form.setVisible("IpCpuConfigData.SyslogPort", true);
                    form.setEnabled("IpCpuConfigData.SyslogPort", isConfigModeEnabled);
                    form.update("IpCpuConfigData.SyslogPort", getObjectReference().getObject().getIpCpuConfigData().getSyslogPort());

                    form.setVisible("IpCpuConfigData.TimeZone", true);
                    form.setEnabled("IpCpuConfigData.TimeZone", isConfigModeEnabled);
                    form.update("IpCpuConfigData.TimeZone", getObjectReference().getObject().getIpCpuConfigData().getTimeZone());

                    form.setVisible("IpCpuConfigData.KeyboardLayout", true);
                    form.setEnabled("IpCpuConfigData.KeyboardLayout", isConfigModeEnabled);
                    form.update("IpCpuConfigData.KeyboardLayout", getObjectReference().getObject().getIpCpuConfigData().getKeyboardLayout());        
                    
                    form.setVisible("IpCpuConfigData.Hotkey", true);
                    form.setEnabled("IpCpuConfigData.Hotkey", isConfigModeEnabled);
                    form.update("IpCpuConfigData.Hotkey", getObjectReference().getObject().getIpCpuConfigData().getHotKey());                    
                    
                    // Local edits not yet sent are flagged by isDataChanged, so the top panel
                    // prompts to transmit; otherwise it is cleared.
                    if (extenderData.getIpCpuConfigData().isDataChanged()) {
                        infoPanel1.showTransmitInfo();
                    } else {
                        infoPanel1.reset();
                    }
                } else {
                    infoPanel1.showReadInfo();
                }
            } else {
                infoPanel1.reset();
            }

            // The bottom info panel reflects the support state; any value other than SUPPORTED or
            // NOT_SUPPORTED gets the not-connected message.
            switch (configSupported) {
                case SUPPORTED:
                    infoPanel2.showWarningInfo();
                    break;
                case NOT_SUPPORTED:
                    infoPanel2.showNotSupportedInfo();
                    break;
                default:
                    infoPanel2.showNotConnectedInfo();
                    break;
            }
        } else {
            infoPanel1.reset();
        }
    }

    /**
     * Takes effect on the next updateComponent call, which folds it into the config mode check.
     */
    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }


    /**
     * Form data listener that writes each edited field back into the bound extender's
     * IpCpuConfigData.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events with this name are not value changes of a config property and are ignored.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // Model writes are serialized on the request processor thread; events from other
            // threads are reposted there, events already on it run directly.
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

        /**
         * Does nothing if no extender is bound; otherwise exactly one branch matches the property
         * name, and unknown names change nothing but still reach reevaluate.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final IpCpuConfigData configData = objectReference.getObject().getIpCpuConfigData();
                // The current threshold is saved so it can be put back after the write.
                final Threshold oldThreshold = configData.getThreshold();
                // The write is made under the UI local changes threshold, so the config data
                // records it as a UI edit.
                configData.setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("IpCpuConfigData.Hostname".equals(evt.getPropertyName())) {
                    // String.valueOf turns a null value into the text "null" rather than failing.
                    configData.setHostname(String.valueOf(evt.getNewValue()));
                } else if ("IpCpuConfigData.Dhcp".equals(evt.getPropertyName())) {
                    // Only Boolean.TRUE maps to DHCP on; null or any other value maps to off.
                    configData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("IpCpuConfigData.IpAddress".equals(evt.getPropertyName())) {
                    // Address fields deliver their value as a byte array, which is passed straight
                    // to the setter.
                    configData.setIpAddress((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.Mac".equals(evt.getPropertyName())) {
                    configData.setMacAddress(String.valueOf(evt.getNewValue()));
                } else if ("IpCpuConfigData.Version".equals(evt.getPropertyName())) {
                    configData.setVersion(IpCpuConfigData.ConfigVersion.versionOf(evt.getNewValue().toString()));
                } else if ("IpCpuConfigData.SubNetmask".equals(evt.getPropertyName())) {
                    configData.setSubnetmask((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.Gateway".equals(evt.getPropertyName())) {
                    configData.setGateway((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.DnsServer".equals(evt.getPropertyName())) {
                    configData.setDnsServer((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.DnsServer0".equals(evt.getPropertyName())) {
                    configData.setDnsServer0((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.DnsServer1".equals(evt.getPropertyName())) {
                    configData.setDnsServer1((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.NtpServer".equals(evt.getPropertyName())) {
                    configData.setNtpServer((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.SyslogServer".equals(evt.getPropertyName())) {
                    configData.setSyslogServer((byte[]) evt.getNewValue());
                } else if ("IpCpuConfigData.SyslogPort".equals(evt.getPropertyName())) {
                    // The port is read through its text form, so both numbers and numeric strings
                    // work, e.g. "514" becomes 514.
                    configData.setSyslogPort(Integer.valueOf(String.valueOf(evt.getNewValue())));
                } else if ("IpCpuConfigData.TimeZone".equals(evt.getPropertyName())) {
		    // Enum valueOf needs the value's toString to match a constant name exactly.
		    configData.setTimeZone(TeraConstants.TimeZone.valueOf(evt.getNewValue().toString()));
                } else if ("IpCpuConfigData.KeyboardLayout".equals(evt.getPropertyName())) {
		    configData.setKeyboardLayout(TeraConstants.ExtendedKeyboard.valueOf(evt.getNewValue().toString()));
                } else if ("IpCpuConfigData.Hotkey".equals(evt.getPropertyName())) {
		    configData.setHotKey(TeraConstants.IpCpuHotKey.valueOf(evt.getNewValue().toString()));
                } 

                // Restores the threshold that was active before this edit, then lets reevaluate
                // decide on the changed flag.
                configData.setThreshold(oldThreshold);
                reevaluate();
            }
        }
    };

    /**
     * Called after each UI edit, on the request processor thread, to decide whether to flag the
     * config as changed and show the transmit hint.
     */
    private void reevaluate() {
        // Synchronizes on this panel so overlapping edits evaluate and set the changed flag one at
        // a time.
        synchronized (this) {
            boolean changed = false;
            final IpCpuConfigData configData = getObjectReference().getObject().getIpCpuConfigData();
            if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                changed = true;
            }

            // Once flagged, isDataChanged makes later updateComponent runs keep showing the
            // transmit info as well.
            if (changed) {
                configData.setDataChanged(true);
                infoPanel1.showTransmitInfo();
            }
        }
    }
}
