/*
 * Swing view that shows one extender's IP configuration and lets the user edit parts of it. Fields
 * are built once and start disabled; updateComponent then hides everything and re-shows and
 * enables fields depending on support state, config mode, a non-demo model and the MAC prefix.
 * Model events for the shown extender are pushed into the form on the event thread. Edits in the
 * form travel back through Updater on the request processor thread into IpExtenderConfigData and
 * mark it changed. removeNotify detaches the model listener and stops further refreshes.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.communication.extender.IpExtenderConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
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
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class IpExtenderConfigFormPanel extends JPanel implements ObjectView<ExtenderData> {

    @SuppressWarnings("unused")
    private static final System.Logger LOG = System.getLogger(IpExtenderConfigFormPanel.class.getName());

    /**
     * Compared against MacAddress1 in updateComponent; a match picks the IpExtenderConfigData
     * bundle for the hostname label and is required for every editable field and for both
     * destination actions.
     */
    private static final String IHSE_MAC_ADDRESS = "00:21:5F";

    /**
     * The current reference.
     */
    private final ObjectReference<ExtenderData> objectReference;
    private TeraSwitchDataModel model;

    /**
     * Set through the ObjectView interface; when true, updateComponent treats config mode as off
     * so nothing becomes editable, but this only takes effect on the next refresh.
     */
    private boolean forceDisabled = false;

    private DefaultFormPanel form;

    /**
     * infoPanel1 sits beside the toolbar and shows the transmit hint or is reset; infoPanel2 sits
     * at the bottom and reports the support state.
     */
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;

    /**
     * Kept so removeNotify can unregister exactly the lambda that was added to the model.
     */
    private PropertyChangeListener ipExtenderStateChangeListener;

    /**
     * Cleared in removeNotify; once false, updateComponent returns at once, which keeps it away
     * from the buttons that removeNotify sets to null.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    private JButton btnRead;
    private JButton btnTransmit;

    private JTextArea taRawData;
    /**
     * Kept because updateComponent swaps the label text between two bundles depending on the MAC
     * prefix.
     */
    private ComponentPanel<TextField> cptHostname;

    private final LookupModifiable lm;

    private JPanel panelDestination;

    private SelectDestinationAction selectDestinationAction;
    private DeleteDestinationAction deleteDestinationAction;

    public IpExtenderConfigFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent) {
        super(new BorderLayout());

        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Only indexed events whose index equals the shown extender's OId are handled; all
            // events are ignored while no object is referenced.
            model.addPropertyChangeListener(ipExtenderStateChangeListener = (PropertyChangeEvent pce) -> {
                if (null != objectReference.getObject()) {
                    if (pce instanceof IndexedPropertyChangeEvent) {
                        IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent)pce;
                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // Swing components must be changed on the event thread, so events from
                            // other threads are re-posted with invokeLater carrying the same work.
                            if (SwingUtilities.isEventDispatchThread()) {
                                form.update(ipce.getPropertyName(), ipce.getNewValue());
                                // These three properties can change which fields are visible or
                                // editable, so a full refresh follows; other properties only
                                // update their single value.
                                if ("IpExtenderConfigData.State".equals(ipce.getPropertyName())
                                        || "IpExtenderConfigData.DestPort1".equals(ipce.getPropertyName())
                                        || "IpExtenderConfigData.Status".equals(ipce.getPropertyName())) {
                                    updateComponent();
                                }
                            } else {
                                SwingUtilities.invokeLater(() -> {
                                    form.update(ipce.getPropertyName(), ipce.getNewValue());
                                    if ("IpExtenderConfigData.State".equals(ipce.getPropertyName())
                                            || "IpExtenderConfigData.DestPort1".equals(ipce.getPropertyName())
                                            || "IpExtenderConfigData.Status".equals(ipce.getPropertyName())) {
                                        updateComponent();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

        initComponent();
        // Refreshing on show picks up changes that arrived while hidden, since updateComponent
        // does nothing while the panel is not visible.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }

        });
    }

    private void initComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.IpExtenderConfigFormPanel_name(), 2), BorderLayout.CENTER);

        add(panel, BorderLayout.NORTH);

        final JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        add(scrollPane, BorderLayout.CENTER);
        add(infoPanel2 = new InfoPanel(Bundle.IpExtenderConfigFormPanel_name(), 0), BorderLayout.SOUTH);
        infoPanel2.setBackground(UIManager.getColor("CustomInfoBackground"));
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * The read and transmit buttons are built from actions sharing the lookup and object
     * reference, and are kept so updateComponent can enable them and removeNotify can detach their
     * actions.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(UIManager.getColor("CustomToolBarBackground"));

        btnRead = toolbar.add(new ReadAction(lm, objectReference));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));

        // JToolBar hides action text on buttons it creates, so it is switched back on to give
        // labelled buttons in the info font.
        for (Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }

        return toolbar;
    }

    private JPanel createFormPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        // Every component added through this form starts disabled with its info hidden and
        // tooltips on; updateComponent later decides which ones become editable.
        form = new DefaultFormPanel() {

            @Override
            protected JPanel createContentPanel() {
                final ContentPanel contentPanel = new ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }

            @Override
            public void addComponent(ComponentPanel comp) {
                comp.setInfoVisible(false);
                comp.setToolTipEnabled(true);
                comp.setEnabled(false);
                super.addComponent(comp);
            }
        };
        // Each field is keyed by its property name; the same keys are used by form.update,
        // form.setVisible, form.setEnabled and by Updater when it maps edits back to the data.
        form.addComponent(cptHostname = ComponentFactory.createTfComponent(NbBundle.getBundle(IpExtenderConfigData.class), "IpExtenderConfigData.Hostname", 150, 221));
        form.addComponent(ComponentFactory.createCkbComponent(NbBundle.getBundle(IpExtenderConfigData.class), "IpExtenderConfigData.Status.0.Dhcp", 150));
        form.addComponent(ComponentFactory.createIpTfComponent(NbBundle.getBundle(IpExtenderConfigData.class), "IpExtenderConfigData.IpAddress1", 150));
        form.addComponent(ComponentFactory.createNfComponent(NbBundle.getBundle(IpExtenderConfigData.class), "IpExtenderConfigData.Port1", 150, 221));
        form.addComponent(ComponentFactory.createTfComponent(NbBundle.getBundle(IpExtenderConfigData.class), "IpExtenderConfigData.MacAddress1", 150, 221));

        // Destination address, port and the two action buttons share one horizontal row that is
        // shown only when the status is set.
        panelDestination = new JPanel(new HorizontalLayout(0));
        ComponentPanel<IPTextField> cpDestAddress;
        panelDestination.add(cpDestAddress = ComponentFactory.createIpTfComponent(getLocalBundle(), "IpExtenderConfigData.DestIpAddress1", 150));
        cpDestAddress.setEnabled(false);
        cpDestAddress.setInfoVisible(false);
        // Registered with the form so updateComponent can address it by key, while it is displayed
        // inside panelDestination.
        form.addComponent(cpDestAddress, false);
        ComponentPanel<TextField> cpDestPort;
        panelDestination.add(cpDestPort = ComponentFactory.createTfComponent(getLocalBundle(), "IpExtenderConfigData.DestPort1", 5, 60));
        cpDestPort.setBorder(BorderFactory.createEmptyBorder());
        cpDestPort.setEnabled(false);
        cpDestPort.setInfoVisible(false);
        form.addComponent(cpDestPort, false);

        form.addComponent(panelDestination);

        // The actions are kept in fields because updateComponent enables them and hands them the
        // current IpExtenderConfigData on each refresh.
        final JButton btnSelectDest = new JButton(selectDestinationAction = new SelectDestinationAction(lm));
        btnSelectDest.setText("");
        panelDestination.add(btnSelectDest);

        final JButton btnDeleteDest = new JButton(deleteDestinationAction = new DeleteDestinationAction(lm));
        btnDeleteDest.setText("");
        panelDestination.add(btnDeleteDest);
        // Hidden until updateComponent finds a supported extender whose status is set.
        panelDestination.setVisible(false);

        form.addComponent(panelDestination);

        // Edits in the form reach the data only through this listener.
        form.addDataChangeListener(new Updater());
        mainPanel.add(form, BorderLayout.CENTER);

        // The raw data area exists only when the system property developerAccess is true, which is
        // why updateComponent checks taRawData for null before each use.
        if (Boolean.getBoolean("developerAccess")) {
            taRawData = new JTextArea();
            taRawData.setPreferredSize(new Dimension(200, 100));
            mainPanel.add(taRawData, BorderLayout.EAST);
        }
        return mainPanel;
    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(IpExtenderConfigData.class));
    }

    private ResourceBundle getLocalBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(IpExtenderConfigFormPanel.class));
    }

    /**
     * It blocks refreshes first, so a pending model event or invokeLater runnable cannot reach the
     * buttons through updateComponent. It then drops the model listener and detaches the actions
     * from both buttons.
     */
    @Override
    public void removeNotify() {
        updateAllowed.getAndSet(false);
        if (model != null) {
            model.removePropertyChangeListener(ipExtenderStateChangeListener);
            model = null;
        }
        if (btnRead != null) {
            btnRead.setAction(null);
            btnRead = null;
        }
        if (btnTransmit != null) {
            btnTransmit.setAction(null);
            btnTransmit = null;
        }
        super.removeNotify();
    }

    TeraSwitchDataModel getModel() {
        return model;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Resets to a blank state first (fields hidden, buttons disabled, raw data cleared) and then
     * rebuilds from current data, so no stale field survives. Example: a supported, status-set
     * extender with DHCP on, config mode enabled and a matching MAC prefix gets editable hostname
     * and DHCP, a read-only IP address, and read-only port and MAC.
     */
    @Override
    public void updateComponent() {
        // Skipped while hidden or after removeNotify; componentShown triggers the refresh once the
        // panel is visible again.
        if (!isVisible() || !updateAllowed.get()) {
            return;
        }

        if (taRawData != null) {
            taRawData.setText("");
            taRawData.setEditable(false);
        }

        form.setVisible("IpExtenderConfigData.Hostname", false);
        form.setVisible("IpExtenderConfigData.Status.0.Dhcp", false);
        form.setVisible("IpExtenderConfigData.IpAddress1", false);
        form.setVisible("IpExtenderConfigData.Port1", false);
        form.setVisible("IpExtenderConfigData.MacAddress1", false);
        panelDestination.setVisible(false);

        btnRead.setEnabled(false);
        btnTransmit.setEnabled(false);

        if (null != getObjectReference().getObject()) {
            final IpExtenderConfigUtilities.Support configSupported = IpExtenderConfigUtilities.getSupportState(getModel(), getObjectReference().getObject());
            if (configSupported == IpExtenderConfigUtilities.Support.SUPPORTED) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // Config mode counts as on only if the feature is in the lookup, is enabled, and
                // the panel is not force disabled.
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();

                // Read needs config mode on a non-demo model; transmit additionally needs the
                // status to be set.
                btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                btnTransmit.setEnabled(!objectReference.getObject().getIpExtenderConfigData().isStatusNotSet()
                        && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                if (taRawData != null) {
                    taRawData.setText(getObjectReference().getObject().getIpExtenderConfigData().getRawData());
                }

                // Without a status no fields are shown, and infoPanel1 keeps whatever it showed
                // before.
                if (!objectReference.getObject().getIpExtenderConfigData().isStatusNotSet()) {
                    final ExtenderData extenderData = getObjectReference().getObject();
                    final IpExtenderConfigData ipExtenderConfigData = extenderData.getIpExtenderConfigData();

                    boolean isHardwareIpCon = ipExtenderConfigData.getMacAddress1().startsWith(IHSE_MAC_ADDRESS);

                    // With a matching prefix the label comes from the IpExtenderConfigData bundle,
                    // otherwise from this panel's own bundle under the same key.
                    if (isHardwareIpCon) {
                        cptHostname.getLabel().setText(getBundle().getString("IpExtenderConfigData.Hostname"));
                    } else {
                        cptHostname.getLabel().setText(getLocalBundle().getString("IpExtenderConfigData.Hostname"));
                    }

                    form.setVisible("IpExtenderConfigData.Hostname", true);
                    form.setEnabled("IpExtenderConfigData.Hostname", isConfigModeEnabled && isHardwareIpCon);
                    form.update("IpExtenderConfigData.Hostname", ipExtenderConfigData.getHostname());

                    form.setVisible("IpExtenderConfigData.Status.0.Dhcp", true);
                    form.setEnabled("IpExtenderConfigData.Status.0.Dhcp", isConfigModeEnabled && isHardwareIpCon);
                    form.update("IpExtenderConfigData.Status.0.Dhcp", ipExtenderConfigData.isDhcp());

                    form.setVisible("IpExtenderConfigData.IpAddress1", true);
                    // Editable only while DHCP is off, on top of config mode and a matching
                    // prefix.
                    form.setEnabled("IpExtenderConfigData.IpAddress1", isConfigModeEnabled && !ipExtenderConfigData.isDhcp() && isHardwareIpCon);
                    form.update("IpExtenderConfigData.IpAddress1", ipExtenderConfigData.getIpAddress1());

                    form.setVisible("IpExtenderConfigData.Port1", true);
                    // Port and MAC are shown but never editable here.
                    form.setEnabled("IpExtenderConfigData.Port1", false);
                    form.update("IpExtenderConfigData.Port1", ipExtenderConfigData.getPort1());

                    form.setVisible("IpExtenderConfigData.MacAddress1", true);
                    form.setEnabled("IpExtenderConfigData.MacAddress1", false);
                    form.update("IpExtenderConfigData.MacAddress1", ipExtenderConfigData.getMacAddress1());

                    panelDestination.setVisible(true);
                    // The destination fields stay read-only; only the two actions beside them are
                    // enabled, under the same conditions as the hostname.
                    form.setEnabled("IpExtenderConfigData.DestIpAddress1", false);
                    form.setEnabled("IpExtenderConfigData.DestPort1", false);

                    selectDestinationAction.setEnabled(isConfigModeEnabled && isHardwareIpCon);
                    selectDestinationAction.setIpExtenderConfigData(ipExtenderConfigData);
                    deleteDestinationAction.setEnabled(isConfigModeEnabled && isHardwareIpCon);
                    deleteDestinationAction.setIpExtenderConfigData(ipExtenderConfigData);

                    form.update("IpExtenderConfigData.DestIpAddress1", ipExtenderConfigData.getDestIpAddress1());

                    form.update("IpExtenderConfigData.DestPort1", ipExtenderConfigData.getDestPort1());

                    // The dataChanged flag, set by reevaluate after a form edit, decides whether
                    // infoPanel1 shows the transmit hint or is reset.
                    if (extenderData.getIpExtenderConfigData().isDataChanged()) {
                        infoPanel1.showTransmitInfo();
                    } else {
                        infoPanel1.reset();
                    }
                }
            } else {
                infoPanel1.reset();
            }
            // infoPanel2 reflects the support state even when the status is not set: SUPPORTED
            // shows the warning, NOT_SUPPORTED the not-supported notice, any other value the
            // not-connected notice.
            switch (configSupported) {
                case SUPPORTED:
                    infoPanel2.showWarningInfo();
                    break;
                case NOT_SUPPORTED:
                    infoPanel2.showNotSupportedInfo();
                    break;
                default:
                    infoPanel2.showNotConnectedInfo();
            }
        }
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Called by Updater after each form edit on the request processor thread; synchronizing on the
     * panel serializes these calls.
     */
    private void reevaluate() {
        synchronized (this) {
            boolean changed = false;
            IpExtenderConfigData configData = getObjectReference().getObject().getIpExtenderConfigData();
            if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                changed = true;
            }
            // if there are any changes: mark them in the model
            if (changed) {
                // Setting dataChanged keeps the transmit hint on later refreshes, since
                // updateComponent reads this flag.
                configData.setDataChanged(true);
                infoPanel1.showTransmitInfo();
            }
        }
    }

    /**
     * Translate changes in the form into changes in the model of the
     * controller.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events named InputComponent.modified are dropped before any data is touched.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // Data changes run on the request processor thread; calls from elsewhere, such as the
            // event thread, are posted there, while calls already on it run directly.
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
         * Only hostname, DHCP, IP address and port are written back; other keys, such as the
         * destination fields, change no data but still lead to reevaluate.
         */
        private void update(PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final IpExtenderConfigData configData = objectReference.getObject().getIpExtenderConfigData();
                final Threshold oldThreshold = configData.getThreshold();

                // The threshold is switched to local UI changes around the setter, then restored,
                // so the change is made under that threshold and later changes keep the previous
                // one.
                configData.setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("IpExtenderConfigData.Hostname".equals(evt.getPropertyName())) {
                    configData.setHostname(String.valueOf(evt.getNewValue()));
                } else if ("IpExtenderConfigData.Status.0.Dhcp".equals(evt.getPropertyName())) {
                    // Expects a Boolean; any other value type makes the cast throw.
                    configData.setDhcp(Boolean.class.cast(evt.getNewValue()));
                } else if ("IpExtenderConfigData.IpAddress1".equals(evt.getPropertyName())) {
                    configData.setIpAddress1(byte[].class.cast(evt.getNewValue()));
                } else if ("IpExtenderConfigData.Port1".equals(evt.getPropertyName())) {
                    // Accepts any value whose text is an integer, for example 5000 or "5000";
                    // non-numeric text makes parseInt throw NumberFormatException.
                    configData.setPort1(Integer.parseInt(evt.getNewValue().toString()));
                }

                configData.setThreshold(oldThreshold);
                reevaluate();
            }
        }
    }
}
