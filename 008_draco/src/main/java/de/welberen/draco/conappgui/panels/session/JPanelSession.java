/*
 * Builds the session settings form and keeps it in step with the SessionDataModel found through
 * the panel's lookup. initComponents adds the fields in display order and registers this panel as
 * the form's data-change listener, so user edits arrive in propertyChange and update writes them
 * to the model. In the other direction, initListener forwards model property changes to the form
 * on the event dispatch thread, and reload pushes every value at once, filling in a default
 * display name and a session port when these are missing. The model must already be in the lookup
 * when the panel is constructed, because the port list is read from it during setup.
 */
package de.welberen.draco.conappgui.panels.session;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.conappgui.datamodel.Constants;
import de.welberen.draco.conappgui.datamodel.SessionData;
import de.welberen.draco.conappgui.datamodel.SessionDataModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class JPanelSession extends AbstractTaskPanePanel implements PropertyChangeListener {
    
    private static final System.Logger LOG = System.getLogger(JPanelSession.class.getName());
    public static final String NAME = "SESSION";
    /**
     * Model properties forwarded to the form by initListener; "SessionData.dt" is not among them,
     * so the display name reaches the form only through reload.
     */
    private static final List<String> PROPERTIES = Arrays.asList(
            "SessionData.dc",
            "SessionData.ad",
            "SessionData.cp",
            "SessionData.ak",
            "SessionData.ll",
            "SessionData.if",
            "SessionData.mc",
            "SessionData.fk",
            "SessionData.hk",
            "SessionData.sn",
            "SessionData.vp",
            "SessionData.st");
    
    private DefaultFormPanel form;
    /**
     * Kept as a field so that the name validator can read the current text.
     */
    private ComponentPanel<TextField> cptName;
    
    public JPanelSession(final LookupModifiable lookupModifiable) {
        // The second argument is a bundle key, not a literal title.
        super(NAME, "JPanelSession.title", lookupModifiable); // NOI18N
        initComponents();
    }
    
    private void initComponents() {
        // form has to exist before anything is added to it, so initFormPanel runs first.
        initFormPanel();

        final JPanel mainFormPanel= new JPanel(new VerticalLayout(4));
        mainFormPanel.add(form);

        // Each field is bound to a property key that form.update targets and that comes back in
        // data-change events, so these keys must match the ones used in update and reload.
        form.addComponent(cptName = ComponentFactory.createTfComponent(getDataBundle(), "SessionData.dt", 150, 300));
        // setDocument replaces the text field's model, so this must happen before any text is put
        // into the field.
        cptName.getComponent().setDocument(new LengthLimitationDocument(40));

        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SessionData.dc", 150));
        
        form.addComponent(ComponentFactory.createSeparator());
        
        // Insert list of available network interfaces
        List<Constants.NetworkInterface> networkInterface = new ArrayList<>(Arrays.asList(Constants.NetworkInterface.values()));
        // Constants with an empty name are left out of the choice list.
        networkInterface = networkInterface.stream().filter(ni -> !ni.getName().isEmpty()).collect(Collectors.toList());
        
        Constants.NetworkInterface[] niItems = networkInterface.toArray(Constants.NetworkInterface[]::new);
        ComponentPanel<ComboBox<Constants.NetworkInterface>> cpcNetworkInterface;
        form.addComponent(cpcNetworkInterface = ComponentFactory.createComboBoxComponent(getDataBundle(), "SessionData.if", niItems, 150, 153));
        cpcNetworkInterface.setInfoVisible(false);

        // Get the list of unused session ports
        SessionDataModel model = getLookupModifiable().getLookup().lookup(SessionDataModel.class);
        List<SessionPortManager.SessionPort> availablePorts;
        // A video port of 0 means none is assigned yet, so the no-argument lookup is used;
        // otherwise the overload taking the current video port is called. The model is
        // dereferenced without a check, so it must be present at this point.
        if (model.getSessionData().getVideoPort() == 0) {
            availablePorts = SessionPortManager.getInstance().getAvailableSessionPorts();
        } else {
            availablePorts = SessionPortManager.getInstance().getAvailableSessionPorts(model.getSessionData().getVideoPort());
        }

        ComponentPanel<ComboBox<SessionPortManager.SessionPort>> cpcPort;
        form.addComponent(cpcPort = ComponentFactory.createComboBoxComponent(getDataBundle(), "SessionData.vp", availablePorts.toArray(SessionPortManager.SessionPort[]::new), 150, 200));
        cpcPort.setInfoVisible(true);

        form.addComponent(ComponentFactory.createSeparator());
        
        // Insert list of available audio devices
        List<Constants.AudioDevice> audioDevice = new ArrayList<>(Arrays.asList(Constants.AudioDevice.values()));
        audioDevice = audioDevice.stream().filter(ad -> !ad.getName().isEmpty()).collect(Collectors.toList());
        
        // Get only available audio devices
        if (audioDevice.size() > 1) {
            audioDevice.remove(Constants.AudioDevice.NOT_AVAILABLE);
        }
        
        Constants.AudioDevice[] adItems = audioDevice.toArray(Constants.AudioDevice[]::new);
        ComponentPanel<ComboBox<Constants.AudioDevice>> cpcAudioDevice;
        form.addComponent(cpcAudioDevice = ComponentFactory.createComboBoxComponent(getDataBundle(), "SessionData.ad", adItems, 150, 300));
        cpcAudioDevice.setInfoVisible(false);

        form.addComponent(ComponentFactory.createSeparator());

        ComponentPanel<ComboBox<Constants.HotKey>> cpcHotKey;
        form.addComponent(cpcHotKey = ComponentFactory.createComboBoxComponent(getDataBundle(), "SessionData.hk", Constants.HotKey.values(), 150, 200));
        cpcHotKey.setInfoVisible(true);

        ComponentPanel<ComboBox<Constants.FastKey>> cpcFastKey;
        form.addComponent(cpcFastKey = ComponentFactory.createComboBoxComponent(getDataBundle(), "SessionData.fk", Constants.FastKey.values(), 150, 200));
        cpcFastKey.setInfoVisible(true);

        form.addComponent(ComponentFactory.createComboBoxComponent(getDataBundle(), "SessionData.ak", Constants.HostKey.values(), 150, 200));

        form.addComponent(ComponentFactory.createSeparator());
        
        ComponentPanel<ComboBox<Constants.LogLevel>> cpcLogLevel;
        form.addComponent(cpcLogLevel = ComponentFactory.createComboBoxComponent(getDataBundle(), "SessionData.ll", Constants.LogLevel.values(), 150, 200));
        cpcLogLevel.setInfoVisible(false);
        
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainFormPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.add(mainFormPanel, BorderLayout.CENTER);
        setContentContainer(mainPanel);
        
        // From here on, user edits reach propertyChange and are copied into the model.
        form.addDataChangeListener(this);

        // The name is valid only when it is not blank; the boolean argument is not used, and the
        // null check covers calls made before cptName is assigned.
        form.setFormPanelValidator("SessionData.dt", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean bln) {
                return cptName != null && !cptName.getComponent().getText().isBlank();
            }

            @Override
            public String getErrorMessage() {
                return Bundle.JPanelSession_empty_name();
            }
        }
);
        
        // Registered last, once every field that form.update may target exists.
        initListener();
    }
    
    private void initFormPanel() {
        // The content panel is transparent and stacks rows vertically with a gap of 4.
        form = new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                final DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(4));
                return contentPanel;
            }
        };
    }
    
    private void initListener() {
        final SessionDataModel model = getLookupModifiable().getLookup().lookup(SessionDataModel.class);
        if(model != null) {
            model.addPropertyChangeListener(PROPERTIES, evt -> {
                // Swing components must be changed on the event dispatch thread, so changes raised
                // on another thread are queued with invokeLater.
                if(SwingUtilities.isEventDispatchThread()) {
                    form.update(evt.getPropertyName(), evt.getNewValue());
                } else {
                    SwingUtilities.invokeLater(() -> form.update(evt.getPropertyName(), evt.getNewValue()));
                }
            });
        } else {
            // Without a model, model changes never reach the form; only the error is logged.
            LOG.log(Level.ERROR, "Model is null"); // NOI18N
        }
    }

    private ResourceBundle getDataBundle() {
        // A new wrapper around the SessionData message bundle is created on each call; its keys
        // supply the field labels.
        return new SaveResourceBundle(NbBundle.getBundle(SessionData.class));
    }

    @Override
    public void reload() {
        // The body runs later on the event dispatch thread, so the model is read at that time,
        // after any pending events.
        SwingUtilities.invokeLater(() -> {
            final SessionDataModel model = getLookupModifiable().getLookup().lookup(SessionDataModel.class);
            if(model == null) {
                LOG.log(Level.ERROR, "Model is null"); // NOI18N
                return;
            }
            
            // A null or blank display name is replaced in the model by the panel title before it
            // is shown.
            if (model.getSessionData().getDisplayName() == null || model.getSessionData().getDisplayName().isBlank()) {
                model.getSessionData().setDisplayName(Bundle.JPanelSession_title());
            }
            
            form.update("SessionData.dt", model.getSessionData().getDisplayName());
            form.update("SessionData.dc", model.getSessionData().isDynamicConnect());
            form.update("SessionData.if", model.getSessionData().getNetworkInterface());
            form.update("SessionData.mc", model.getSessionData().getMulticast());
            form.update("SessionData.ad", model.getSessionData().getAudioDevice());
            form.update("SessionData.ak", model.getSessionData().getHostKey());
            form.update("SessionData.ll", model.getSessionData().getLogLevel());
            form.update("SessionData.fk", model.getSessionData().getOsdFastKey());
            form.update("SessionData.hk", model.getSessionData().getOsdHotKey());

            // The session port is looked up for the current video port with the flag set to true;
            // when the model still has port 0, the returned ports are written back so that the
            // model and the combo box agree.
            SessionPortManager.SessionPort sessionPort = SessionPortManager.getInstance().getSessionPort(model.getSessionData().getVideoPort(), true);
            if (model.getSessionData().getVideoPort() == 0) {
                model.getSessionData().setVideoPort(sessionPort.getVideoPort());
                model.getSessionData().setConfigurationPort(sessionPort.getConfigurationPort());
            }
            form.update("SessionData.vp", sessionPort);
        });
    }
    
    @Override
    public void reloadOnShow() {
        reload();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Do not mix the panels, only update if the panel is visible to the user.
        if (!isShowing())
            return;
        
        update(evt);
    }

    private void update(PropertyChangeEvent evt) {
        final String name = evt.getPropertyName();
        final SessionDataModel model = getLookupModifiable().getLookup().lookup(SessionDataModel.class);
        if(model == null) {
            LOG.log(Level.ERROR, "Model is null"); // NOI18N
            return;
        }
        SessionData sessionData = model.getSessionData();

        // Copies one changed form value into the session data, choosing the setter by property
        // name; names without a branch here are ignored. Class.cast throws a ClassCastException if
        // a value has a different type.
        if("SessionData.dc".equals(name)) {
            sessionData.setDynamicConnect((Boolean.class.cast(evt.getNewValue())));
        } else if("SessionData.if".equals(name)) {
            sessionData.setNetworkInterface((Constants.NetworkInterface) Constants.NetworkInterface.class.cast(evt.getNewValue()));
        } else if("SessionData.mc".equals(name)) {
            // The multicast field reports its address as raw bytes, which IpUtil turns into the
            // stored string form.
            sessionData.setMulticast(IpUtil.getAddressString((byte[]) evt.getNewValue()));
        } else if("SessionData.ad".equals(name)) {
            sessionData.setAudioDevice((Constants.AudioDevice) Constants.AudioDevice.class.cast(evt.getNewValue()));
        } else if("SessionData.ak".equals(name)) {
            sessionData.setHostKey((Constants.HostKey) Constants.HostKey.class.cast(evt.getNewValue()));
        } else if("SessionData.ll".equals(name)) {
            sessionData.setLogLevel((Constants.LogLevel) Constants.LogLevel.class.cast(evt.getNewValue()));
        } else if("SessionData.fk".equals(name)) {
            sessionData.setOsdFastKey((Constants.FastKey) Constants.FastKey.class.cast(evt.getNewValue()));
        } else if("SessionData.hk".equals(name)) {
            sessionData.setOsdHotKey((Constants.HotKey) Constants.HotKey.class.cast(evt.getNewValue()));
        } else if("SessionData.vp".equals(name)) {
            // One port choice carries both the video and the configuration port, and both are
            // stored.
            SessionPortManager.SessionPort sessionPort = (SessionPortManager.SessionPort) SessionPortManager.SessionPort.class.cast(evt.getNewValue());
            sessionData.setVideoPort(sessionPort.getVideoPort());
            sessionData.setConfigurationPort(sessionPort.getConfigurationPort());
        } else if ("SessionData.dt".equals(name)) {
            String displayName = String.class.cast(evt.getNewValue());
            sessionData.setDisplayName(displayName);
            // The display name keeps the backslash-n markers that the overview tile turns into
            // line breaks, while the name gets a space in their place, so Lab, backslash, n, PC
            // becomes Lab PC.
            sessionData.setName(displayName.replace("\\n", " "));
        }
    }
    
}
