/*
 * Builds and drives a Swing form for editing one remote session record (RemoteData). initForm lays
 * out the fields in two field columns split by a spacer, updateForm copies the referenced object's
 * values into them, and the nested Updater writes user edits back to that object on the
 * TeraRequestProcessor thread. The session type decides which fields are shown, through the
 * private setVisible helper; this happens when the form is refreshed and also when the type
 * changes in the model, where the port and timeout are reset as well. Visibility also depends on
 * the configuration version: versions up to V0306 use an IP address field, while later ones use a
 * host name, a URL and VMware options. NameValidator and UserValidator check the two name fields,
 * reading the panels kept in fields until removeNotify clears them.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * The Class initializing the form panel for ip session configuration.
 */
public class IpSessionConfigFormPanel extends AbstractDefinitionFormPanel<RemoteData> {

    /**
     * Name field panel, read by NameValidator and focused by updateForm for new sessions; cleared
     * in removeNotify.
     */
    private ComponentPanel<TextField> cptName;
    /**
     * Full name field panel read by UserValidator; its length limit depends on the configuration
     * version.
     */
    private ComponentPanel<TextField> cptFullName;
    /**
     * URL field panel whose tooltip shows the current URL; also handed to Updater so the tooltip
     * follows edits.
     */
    private ComponentPanel<TextField> cptUrl;
    /**
     * Holds the sound checkbox and the remote audio mode box side by side, so setVisible shows or
     * hides both with one call.
     */
    private javax.swing.JPanel soundPanel;

    /**
     * Instantiates a new ip session configuration form panel.
     *
     * @param model the model
     * @param objectReference the object reference
     * @param lm the app lookup
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public IpSessionConfigFormPanel(final TeraConfigDataModel model, final ObjectReference<RemoteData> objectReference, final LookupModifiable lm) {
        // The key list names the RemoteData properties handed to the base form panel. The two
        // model listeners registered below react to changes of the sound option and of the session
        // type, and auto validation is switched on only after both are in place.
        super(NbBundle.getBundle(RemoteData.class), model, objectReference, lm,
                "RemoteData.Status.Active",
                "RemoteData.Name",
                "RemoteData.Type",
                "RemoteData.Password",
                "RemoteData.Address",
                "RemoteData.Hostname",
                "RemoteData.Port",
                "RemoteData.Resolution",
                "RemoteData.Time",
                "RemoteData.Url",
                "RemoteData.Status.AutoClose",
                "RemoteData.Status.AutoLogin",
                "RemoteData.Option.Sound",
                "RemoteData.Option.SoundRemote",
                "RemoteData.Option.SsoLogin",
                "RemoteData.Option.DualHead",
                "RemoteData.Option.VmwApplication",
                "RemoteData.Option.VmwBlast",
                "RemoteData.Reserved"
        );
        // Enables the remote audio mode only while sound is switched on. In a SwitchDataModel this
        // happens only when online configuration mode is enabled; otherwise the remote audio box
        // is left as it is.
        getModel().addPropertyChangeListener("RemoteData.Option.Sound", new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // For a model that is not a SwitchDataModel this flag is false, but the check
                // below lets such models through anyway.
                final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel ?
                        ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled() : false;
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    setEnabled("RemoteData.Option.SoundRemote", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });
        // When an object is present, a type change resets the object's port to that type's default
        // port, sets the timeout and switches field visibility. Types without a case here, such as
        // NONE, change nothing.
        getModel().addPropertyChangeListener("RemoteData.Type", new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                if (objectReference.getObject() != null) {
                    final TeraConstants.Remote.Type type = TeraConstants.Remote.Type.class.cast(pce.getNewValue());
                    switch (type) {
                        case SSH:
                            objectReference.getObject().setPort(TeraConstants.Remote.Type.SSH.getPort());
                            objectReference.getObject().setTimeout(0);
                            // The flags are, in order: full name, password, domain, URL, sound,
                            // SSO login, VMware options, dual head. For SSH this shows full name,
                            // password and SSO login, and on newer configurations the host name
                            // and port stay visible because URL is false.
                            setVisible(true, true, false, false, false, true, false, false);
                            break;
                        case RDP:
                            objectReference.getObject().setPort(TeraConstants.Remote.Type.RDP.getPort());
                            objectReference.getObject().setTimeout(0);
                            setVisible(true, true, true, false, true, true, false, true);
                            break;
                        case REMOTEFX:
                            objectReference.getObject().setPort(TeraConstants.Remote.Type.REMOTEFX.getPort());
                            objectReference.getObject().setTimeout(0);
                            setVisible(true, true, true, false, true, true, false, true);
                            break;
                        case VNC:
                            objectReference.getObject().setPort(TeraConstants.Remote.Type.VNC.getPort());
                            objectReference.getObject().setTimeout(0);
                            setVisible(false, true, false, false, false, false, false, false);
                            break;
                        case WEB:
                            objectReference.getObject().setPort(TeraConstants.Remote.Type.WEB.getPort());
                            // WEB sessions get a timeout of 10; every other handled type gets 0.
                            objectReference.getObject().setTimeout(10);
                            // On configurations newer than V0306, WEB sets only the URL flag, so
                            // the host name and port are hidden and the URL field is shown.
                            setVisible(false, false, false, true, false, false, false, false);
                            break;
                        case VMW:
                            objectReference.getObject().setPort(TeraConstants.Remote.Type.VMW.getPort());
                            objectReference.getObject().setTimeout(0);
                            // For VMW this pattern also shows the sound panel, which the VMW case
                            // in updateForm does not.
                            setVisible(true, true, true, false, true, true, true, true);
                            break;
                    }
                }
            }
        });
        // Turned on at the end of construction, after the model listeners exist.
        super.setAutoValidate(true);
    }

    /**
     * Column 0 holds the identity and connection fields in grid rows 0 to 8, column 1 is a 50
     * pixel spacer, and column 2 holds the display, sound, VMware and SSO options. Each focusable
     * component is also appended to focusOrder, which becomes the traversal policy at the end, so
     * a new field needs both addComponent and a focusOrder entry to be reachable by Tab.
     */
    @Override
    protected void initForm() {

        final List<Component> focusOrder = new ArrayList<>();
        // Labels are 145 pixels wide, or 155 when getLocale() returns the Locale.FRENCH constant.
        final int labelWidth = 145 + (getLocale() == Locale.FRENCH ? 10 : 0);

        ComponentPanel<TextField> cptId;
        // The ID is display only: it takes at most five digits and is never enabled, either here
        // or in updateForm.
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "RemoteData.ID", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 0, 0));
        cptId.getComponent().setDocument(new NumberLengthLimitationDocument(5));
        cptId.setEnabled(false);
        focusOrder.add(cptId.getComponent());

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Name", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 1, 0));
        // Names are limited to 16 characters; NameValidator adds the no-space and uniqueness
        // rules.
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));
        focusOrder.add(cptName.getComponent());

        // NONE is removed from the offered session types. The list is copied into an ArrayList
        // because the list from Arrays.asList does not support remove.
        final List<TeraConstants.Remote.Type> types = new ArrayList<>(Arrays.asList(TeraConstants.Remote.Type.values()));
        types.remove(TeraConstants.Remote.Type.NONE);
        final TeraConstants.Remote.Type[] items = types.toArray(TeraConstants.Remote.Type[]::new);

        ComponentPanel<ComboBox<TeraConstants.Remote.Type>> cpcType;
        addComponent(cpcType = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Type",
                items, labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 2, 0));
        focusOrder.add(cpcType.getComponent());

        addComponent(cptFullName = ComponentFactory.createTfComponent(getBundle(), "RemoteData.FullName", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 3, 0));
        // Configurations at V0403 or later allow 32 characters for the full name and 16 otherwise;
        // the password field below uses the same limit.
        cptFullName.getComponent().setDocument(new LengthLimitationDocument(
                Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0403) ?
                         32 : 16));
        focusOrder.add(cptFullName.getComponent());

        ComponentPanel<PasswordField> cpPwd;
        addComponent(cpPwd = ComponentFactory.createPfComponent(getBundle(), "RemoteData.Password", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 4, 0));
        cpPwd.getComponent().setMaxLength(Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0403) ?
                32 : 16);
        // An empty password is accepted and cut, copy and paste are disabled; the field starts
        // non-editable.
        cpPwd.getComponent().setEmptyPasswordAllowed(true);
        cpPwd.disableCutCopyPaste();
        cpPwd.getComponent().setEditable(false);
        focusOrder.add(cpPwd.getComponent());

        // Revalidates the password whenever the field reports InputComponent.changed.
        // isComponentValid always runs on the TeraRequestProcessor thread: it is posted there from
        // other threads and called directly when already on it.
        cpPwd.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("InputComponent.changed".equals(evt.getPropertyName())) {
                    if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                        TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                            @Override
                            public void run() {
                                isComponentValid("RemoteData.Password");
                            }
                        });
                    } else {
                        isComponentValid("RemoteData.Password");
                    }
                }
            }
        });

        final ComponentPanel<TextField> cpcDomain = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Domain", labelWidth, 200);
        // Domain is limited to 32 characters.
        cpcDomain.getComponent().setDocument(new LengthLimitationDocument(32));
        addComponent(cpcDomain, ComponentFactory.createFormGridBagConstraint(0, 5, 0));
        focusOrder.add(cpcDomain.getComponent());

        // older configurations address the session by IP, newer ones by host name
        if (getModel().getConfigMetaData().getVersion() <= Version.V0306) {
            // The IP field consists of four inner fields, and each one is entered in the focus
            // order so that Tab walks through them in turn.
            final ComponentPanel<IPTextField> cpITf = ComponentFactory.createIpTfComponent(getBundle(), "RemoteData.Address", labelWidth);
            addComponent(cpITf, ComponentFactory.createFormGridBagConstraint(0, 6, 0));
            focusOrder.add(cpITf.getComponent().getInnerField(0));
            focusOrder.add(cpITf.getComponent().getInnerField(1));
            focusOrder.add(cpITf.getComponent().getInnerField(2));
            focusOrder.add(cpITf.getComponent().getInnerField(3));
        } else {
            // Both branches use grid row 6, so either the address field or the host name field
            // sits in that row, never both.
            final ComponentPanel<TextField> cpHostname = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Hostname", labelWidth, 200);
            addComponent(cpHostname, ComponentFactory.createFormGridBagConstraint(0, 6, 0));
        }
        ComponentPanel<TextField> cptPort;
        addComponent(cptPort = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Port", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(0, 7, 0));
        // Port accepts 0 to 65535, the full range of a TCP or UDP port number.
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        focusOrder.add(cptPort.getComponent());

        // The URL field spans four grid columns and is 524 pixels wide (124 + 200 + 200), reaching
        // across the spacer into the option column; it accepts up to 128 characters.
        GridBagConstraints gbc = ComponentFactory.createFormGridBagConstraint(0, 8, 0);
        gbc.gridwidth = 4;
        addComponent(cptUrl = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Url", labelWidth, 124 + 200 + 200), gbc);
        cptUrl.getComponent().setDocument(new LengthLimitationDocument(128));
        focusOrder.add(cptUrl.getComponent());

        // A 50 pixel spacer in column 1 separates the two field columns.
        addComponent(ComponentFactory.createSpacer(50), ComponentFactory.createFormGridBagConstraint(1, 0, 0));

        ComponentPanel<ComboBox<TeraConstants.VideoMode2>> cpc;
        // Offers every VideoMode2 value, including FULLSCREEN, which Updater maps onto the
        // object's full screen flag.
        addComponent(cpc = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Resolution", TeraConstants.VideoMode2.values(), labelWidth, 119), ComponentFactory.createFormGridBagConstraint(2, 0, 0));
        focusOrder.add(cpc.getComponent());

        ComponentPanel<CheckBox> cpcDualHead;
        addComponent(cpcDualHead = ComponentFactory.createCkbComponent(getBundle(), "RemoteData.Option.DualHead", labelWidth), ComponentFactory.createFormGridBagConstraint(2, 1, 1));
        // Dual head, timeout, sound, remote audio and SSO start disabled; updateForm enables them
        // by key once an object is shown.
        cpcDualHead.getComponent().setEnabled(false);
        focusOrder.add(cpcDualHead.getComponent());

        gbc = ComponentFactory.createFormGridBagConstraint(2, 2, 1);
        gbc.gridwidth = 2;
        ComponentPanel<TextField> cpcTimeout;
        // Timeout accepts 0 to 999 and spans two grid columns.
        addComponent(cpcTimeout = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Timeout", labelWidth, 50), gbc);
        cpcTimeout.getComponent().setDocument(new NumberRangeDocument(0, 999));
        cpcTimeout.getComponent().setEnabled(false);
        focusOrder.add(cpcTimeout.getComponent());

        ComponentPanel<CheckBox> cpcSound;
        // Sound and remote audio are registered with addComponent(..., false) instead of grid
        // constraints. They are then placed into soundPanel, and it is soundPanel that is laid out
        // at column 2, row 3.
        addComponent(cpcSound = ComponentFactory.createCkbComponent(getBundle(), "RemoteData.Option.Sound", labelWidth), false);
        cpcSound.getComponent().setEnabled(false);
        cpcSound.setInfoVisible(false);
        focusOrder.add(cpcSound.getComponent());

        ComponentPanel<ComboBox<TeraConstants.AudioMode>> cpcAudioMode;
        // The remote audio box uses fixed widths of 100 instead of labelWidth.
        addComponent(cpcAudioMode = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Option.SoundRemote",
                TeraConstants.AudioMode.values(), 100, 100), false);
        cpcAudioMode.getComponent().setEnabled(false);
        focusOrder.add(cpcAudioMode.getComponent());

        soundPanel = new javax.swing.JPanel(new BorderLayout());
        soundPanel.add(cpcSound, BorderLayout.WEST);
        soundPanel.add(cpcAudioMode.getComponent(), BorderLayout.EAST);
        addComponent(soundPanel, ComponentFactory.createFormGridBagConstraint(2, 3, 0));

        ComponentPanel<ComboBox<TeraConstants.Remote.Protocol>> cpcVmwProtocol;
        // The VMware protocol and application type boxes offer all values of their enums;
        // setVisible shows them only for VMW on configurations newer than V0306.
        addComponent(cpcVmwProtocol = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Option.VmwBlast", TeraConstants.Remote.Protocol.values(), labelWidth, 119), ComponentFactory.createFormGridBagConstraint(2, 4, 0));
        focusOrder.add(cpcVmwProtocol.getComponent());

        ComponentPanel<ComboBox<TeraConstants.Remote.VmType>> cpcVmwType;
        addComponent(cpcVmwType = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Option.VmwApplication", TeraConstants.Remote.VmType.values(), labelWidth, 119), ComponentFactory.createFormGridBagConstraint(2, 5, 0));
        focusOrder.add(cpcVmwType.getComponent());

        ComponentPanel<TextField> cptVmwName;
        // The reserved field's label comes from this class's own bundle via getLocalBundle, not
        // from the RemoteData bundle. It holds up to 32 characters and is shown together with the
        // VMware options.
        addComponent(cptVmwName = ComponentFactory.createTfComponent(getLocalBundle(), "RemoteData.Reserved", labelWidth, 200), ComponentFactory.createFormGridBagConstraint(2, 6, 0));
        cptVmwName.getComponent().setDocument(new LengthLimitationDocument(32));
        focusOrder.add(cptVmwName.getComponent());

        ComponentPanel<CheckBox> cpcSsoLogin;
        addComponent(cpcSsoLogin = ComponentFactory.createCkbComponent(getBundle(), "RemoteData.Option.SsoLogin", labelWidth), ComponentFactory.createFormGridBagConstraint(2, 7, 0));
        cpcSsoLogin.getComponent().setEnabled(false);
        focusOrder.add(cpcSsoLogin.getComponent());

        // Updater receives the URL panel directly so it can refresh the tooltip after a URL edit.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference(), cptUrl));

        setFormPanelValidator("RemoteData.Name", new NameValidator());
        setFormPanelValidator("RemoteData.FullName", new UserValidator());

        // Traversal follows the order in which components were added to focusOrder: down the left
        // column first, then down the right column.
        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Wraps this class's NbBundle in a SaveResourceBundle; each call builds a new wrapper.
     */
    private ResourceBundle getLocalBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(IpSessionConfigFormPanel.class));
    }

    /**
     * Drops the name, full name and URL panel references after the base class has handled the
     * removal.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        cptName = null;
        cptFullName = null;
        cptUrl = null;
    }

    /**
     * Refreshes every field from the referenced object. With no object, all fields are disabled
     * and reset to placeholders: type RDP with the RDP default port, full screen resolution, zero
     * times, unchecked options and empty texts. Otherwise the fields are shown for the object's
     * type, enabled according to edit permission and filled from the object's getters. In both
     * cases the validator messages are reset at the end.
     */
    @Override
    protected void updateForm() {
        if (null == getObject()) {
            setEnabled("RemoteData.ID", false);
            setEnabled("RemoteData.Name", false);
            setEnabled("RemoteData.Type", false);
            setEnabled("RemoteData.FullName", false);
            setEnabled("RemoteData.Password", false);
            setEnabled("RemoteData.Domain", false);
            setEnabled("RemoteData.Address", false);
            setEnabled("RemoteData.Hostname", false);
            setEnabled("RemoteData.Port", false);
            setEnabled("RemoteData.Url", false);
            setEnabled("RemoteData.Resolution", false);
            setEnabled("RemoteData.Option.DualHead", false);
            setEnabled("RemoteData.Timeout", false);
            setEnabled("RemoteData.Time", false);
            setEnabled("RemoteData.Status.AutoClose", false);
            setEnabled("RemoteData.Option.Sound", false);
            setEnabled("RemoteData.Option.SoundRemote", false);
            setEnabled("RemoteData.Option.SsoLogin", false);
            setEnabled("RemoteData.Option.VmwBlast", false);
            setEnabled("RemoteData.Option.VmwApplication", false);
            setEnabled("RemoteData.Reserved", false);
            update("RemoteData.ID", "");
            update("RemoteData.Name", "");
            update("RemoteData.Type", TeraConstants.Remote.Type.RDP);
            update("RemoteData.FullName", "");
            update("RemoteData.Password", "");
            update("RemoteData.Domain", "");
            update("RemoteData.Address", "");
            update("RemoteData.Hostname", "");
            update("RemoteData.Port", TeraConstants.Remote.Type.RDP.getPort());
            update("RemoteData.Url", "");
            // With no object, the URL tooltip falls back to the bundle text
            // RemoteData.Url.Tooltip.
            cptUrl.getComponent().setToolTipText(getBundle().getString("RemoteData.Url.Tooltip"));
            update("RemoteData.Resolution", TeraConstants.VideoMode2.FULLSCREEN);
            update("RemoteData.Option.DualHead", false);
            update("RemoteData.Timeout", 0);
            update("RemoteData.Time", 0);
            update("RemoteData.Status.AutoClose", false);
            update("RemoteData.Option.Sound", false);
            update("RemoteData.Option.SoundRemote", false);
            update("RemoteData.Option.SsoLogin", false);
            update("RemoteData.Option.VmwBlast", false);
            update("RemoteData.Option.VmwApplication", false);
            update("RemoteData.Reserved", "");
        } else {

            // Editing is allowed for any model that is not a SwitchDataModel; a SwitchDataModel
            // additionally needs online configuration mode enabled and the form not force
            // disabled.
            final boolean isEnabled = !(getModel() instanceof SwitchDataModel) ||
                    (((SwitchDataModel)getModel()).isOnlineConfigModeEnabled() && !isForceDisabled());

            final TeraConstants.Remote.Type type = getObject().getType();

            // Uses the same flag order as setVisible. The default case shows everything except the
            // URL, VMware options and dual head.
            switch (type) {
                case SSH:
                    setVisible(true, true, false, false, false, true, false, false);
                    break;
                case RDP:
                    setVisible(true, true, true, false, true, true, false, true);
                    break;
                case REMOTEFX:
                    setVisible(true, true, true, false, true, true, false, true);
                    break;
                case VNC:
                    setVisible(false, true, false, false, false, false, false, false);
                    break;
                case WEB:
                    setVisible(false, false, false, true, false, false, false, false);
                    break;
                case VMW:
                    setVisible(true, true, true, false, false, true, true, true);
                    break;
                default:
                    setVisible(true, true, true, false, true, true, false, false);
                    break;
            }

            setEnabled("RemoteData.Name", isEnabled);
            setEnabled("RemoteData.Type", isEnabled);
            setEnabled("RemoteData.FullName", isEnabled);
            setEnabled("RemoteData.Password", isEnabled);
            setEnabled("RemoteData.Domain", isEnabled);
            setEnabled("RemoteData.Address", isEnabled);
            setEnabled("RemoteData.Hostname", isEnabled);
            setEnabled("RemoteData.Port", isEnabled);
            setEnabled("RemoteData.Url", isEnabled);
            setEnabled("RemoteData.Resolution", isEnabled);
            setEnabled("RemoteData.Option.DualHead", isEnabled);
            setEnabled("RemoteData.Timeout", isEnabled);
            setEnabled("RemoteData.Time", isEnabled);
            setEnabled("RemoteData.Status.AutoClose", isEnabled);
            setEnabled("RemoteData.Option.Sound", isEnabled);
            // The remote audio mode is editable only when editing is allowed and the object's
            // sound option is on, which matches the constructor's sound listener.
            setEnabled("RemoteData.Option.SoundRemote", isEnabled && getObject().isSoundEnabled());
            setEnabled("RemoteData.Option.SsoLogin", isEnabled);
            setEnabled("RemoteData.Option.VmwBlast", isEnabled);
            setEnabled("RemoteData.Option.VmwApplication", isEnabled);
            setEnabled("RemoteData.Reserved", isEnabled);

            // A newly created session that is not yet active gets keyboard focus on its name
            // field.
            if (getObject().isStatusNew() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }

            update("RemoteData.ID", getObject().getId());
            update("RemoteData.Name", getObject().getName());
            update("RemoteData.Type", getObject().getType());
            update("RemoteData.FullName", getObject().getFullName());
            update("RemoteData.Password", getObject().getPassword());
            update("RemoteData.Domain", getObject().getDomain());
            update("RemoteData.Address", getObject().getAddress());
            update("RemoteData.Hostname", getObject().getHostName());
            update("RemoteData.Port", getObject().getPort());
            update("RemoteData.Url", getObject().getUrl());
            // The tooltip shows the complete URL, which can be longer than the visible field.
            cptUrl.getComponent().setToolTipText(getObject().getUrl());

            // An object flagged full screen always shows FULLSCREEN, whatever resolution it
            // stores.
            if (getObject().isFullScreen()) {
                update("RemoteData.Resolution", TeraConstants.VideoMode2.FULLSCREEN);
            } else {
                update("RemoteData.Resolution", getObject().getResolution());
            }

            update("RemoteData.Option.DualHead", getObject().isDualHeadEnabled());
            update("RemoteData.Timeout", getObject().getTimeout());
            update("RemoteData.Time", getObject().getTime());
            update("RemoteData.Status.AutoClose", getObject().isStatusAutoClose());
            update("RemoteData.Option.Sound", getObject().isSoundEnabled());
            // The object's boolean remote sound flag is turned into an AudioMode for the combobox;
            // Updater converts it back through isEnabled().
            update("RemoteData.Option.SoundRemote", TeraConstants.AudioMode.valueOf(getObject().isSoundRemoteEnabled()));
            update("RemoteData.Option.SsoLogin", getObject().isSsoLoginEnabled());
            update("RemoteData.Option.VmwBlast", getObject().getVmwProtocol());
            update("RemoteData.Option.VmwApplication", getObject().getVmwType());
            update("RemoteData.Reserved", getObject().getReserved());
        }
        resetValidatorMessages();
    }

    /**
     * Applies one visibility pattern. The arguments are, in order: full name, password, domain,
     * URL, sound, SSO login, VMware options, dual head. On configurations up to V0306 only the
     * first three flags and sound take effect: the address and port are always shown and the rest
     * are hidden. When there is no model, only the first three flags and the sound panel are
     * applied. updateUI is queued onto the Swing event thread with invokeLater.
     */
    private void setVisible(final boolean showName, final boolean showPassword, final boolean showDomain, final boolean showUrl,
                            final boolean showSound, final boolean showSsoLogin, final boolean showVmw,
                            final boolean showDualHead) {
        setVisible("RemoteData.FullName", showName);
        setVisible("RemoteData.Password", showPassword);
        setVisible("RemoteData.Domain", showDomain);
        if (getModel() != null) {
            if (getModel().getConfigMetaData().getVersion() <= Version.V0306) {
                setVisible("RemoteData.Address", true);
                setVisible("RemoteData.Hostname", false);
                setVisible("RemoteData.Port", true);
                setVisible("RemoteData.Url", false);
                setVisible("RemoteData.Option.SsoLogin", false);
                setVisible("RemoteData.Option.VmwBlast", false);
                setVisible("RemoteData.Option.VmwApplication", false);
                setVisible("RemoteData.Option.DualHead", false);
                setVisible("RemoteData.Reserved", false);
            } else {
                setVisible("RemoteData.Address", false);
                // On newer configurations the host name and port are shown exactly when the URL is
                // hidden. For example, WEB passes showUrl true and gets only the URL field, while
                // RDP passes false and gets the host name and port.
                setVisible("RemoteData.Hostname", !showUrl);
                setVisible("RemoteData.Port", !showUrl);
                setVisible("RemoteData.Url", showUrl);
                setVisible("RemoteData.Option.SsoLogin", showSsoLogin);
                setVisible("RemoteData.Option.VmwBlast", showVmw);
                setVisible("RemoteData.Option.VmwApplication", showVmw);
                setVisible("RemoteData.Option.DualHead", showDualHead);
                setVisible("RemoteData.Reserved", showVmw);
            }
        }

        soundPanel.setVisible(showSound);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /**
     * Writes each changed form property into the referenced RemoteData. Because it is static, it
     * works only through the lookup, object reference and URL panel passed to its constructor, not
     * through the enclosing panel.
     */
    private final static class Updater implements PropertyChangeListener {

        private final LookupModifiable lm;
        private final ObjectReference<RemoteData> objectReference;
        private final ComponentPanel<TextField> cptUrl;

        Updater(final LookupModifiable lm, final ObjectReference<RemoteData> objectReference, final ComponentPanel<TextField> cptUrl) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.cptUrl = cptUrl;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // InputComponent.modified events are ignored; every other event is applied to the
            // object.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // Applying always happens on the TeraRequestProcessor thread: from other threads the
            // work is posted there, and on that thread it runs at once.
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
         * Does nothing when the reference holds no object. Otherwise it switches the object's
         * threshold to THRESHOLD_UI_LOCAL_CHANGES, runs the one setter chosen by property name,
         * and then puts the earlier threshold back. Property names without a branch, for example
         * RemoteData.Status.AutoLogin, change no value.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(RemoteData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("RemoteData.Name".equals(evt.getPropertyName())) {
                    // Name, full name and reserved are stored trimmed; password, domain, URL and
                    // host name are stored exactly as received.
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("RemoteData.Type".equals(evt.getPropertyName())) {
                    objectReference.getObject().setType(TeraConstants.Remote.Type.class.cast(evt.getNewValue()));
                } else if ("RemoteData.FullName".equals(evt.getPropertyName())) {
                    final String name = String.valueOf(evt.getNewValue()).trim();
                    objectReference.getObject().setFullName(name);
                } else if ("RemoteData.Password".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPassword(String.valueOf(evt.getNewValue()));
                } else if ("RemoteData.Domain".equals(evt.getPropertyName())) {
                    objectReference.getObject().setDomain(String.valueOf(evt.getNewValue()));
                } else if ("RemoteData.Address".equals(evt.getPropertyName())) {
                    // The address value is cast to a byte array.
                    objectReference.getObject().setAddress((byte[])evt.getNewValue());
                } else if ("RemoteData.Url".equals(evt.getPropertyName())) {
                    objectReference.getObject().setUrl(String.valueOf(evt.getNewValue()));
                    // The tooltip is set through invokeLater because update runs on the request
                    // processor thread, not the Swing event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            cptUrl.getComponent().setToolTipText(objectReference.getObject().getUrl());
                        }
                    });
                } else if ("RemoteData.Hostname".equals(evt.getPropertyName())) {
                    objectReference.getObject().setHostName(String.valueOf(evt.getNewValue()));
                } else if ("RemoteData.Port".equals(evt.getPropertyName())) {
                    // Port, timeout and time are written only when getInteger returns a value;
                    // otherwise the stored value stays unchanged.
                    final Integer port = getInteger(evt.getNewValue());
                    if (null != port) {
                        objectReference.getObject().setPort(port.intValue());
                    }
                } else if ("RemoteData.Resolution".equals(evt.getPropertyName())) {
                    final TeraConstants.VideoMode2 videoMode = TeraConstants.VideoMode2.class.cast(evt.getNewValue());
                    // Both branches store the chosen mode, but only FULLSCREEN sets the full
                    // screen flag. Picking any fixed mode clears the flag.
                    if (videoMode.equals(TeraConstants.VideoMode2.FULLSCREEN)) {
                        objectReference.getObject().setResolution(videoMode);
                        objectReference.getObject().setFullScreen(true);
                    } else {
                        objectReference.getObject().setResolution(videoMode);
                        objectReference.getObject().setFullScreen(false);
                    }
                } else if ("RemoteData.Timeout".equals(evt.getPropertyName())) {
                    final Integer timeout = getInteger(evt.getNewValue());
                    if (null != timeout) {
                        objectReference.getObject().setTimeout(timeout.intValue());
                    }
                } else if ("RemoteData.Time".equals(evt.getPropertyName())) {
                    final Integer time = getInteger(evt.getNewValue());
                    if (null != time) {
                        objectReference.getObject().setTime(time.intValue());
                    }
                } else if ("RemoteData.Status.AutoClose".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusAutoClose(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("RemoteData.Option.Sound".equals(evt.getPropertyName())) {
                    objectReference.getObject().setSoundEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("RemoteData.Option.SoundRemote".equals(evt.getPropertyName())) {
                        // The combobox holds an AudioMode, and its isEnabled() result becomes the
                        // object's boolean remote sound flag.
                        objectReference.getObject().setSoundRemoteEnabled(Boolean.TRUE.equals(TeraConstants.AudioMode.class.cast(evt.getNewValue()).isEnabled()));
                } else if ("RemoteData.Option.DualHead".equals(evt.getPropertyName())) {
                    final boolean isDualHead = Boolean.TRUE.equals(evt.getNewValue());
                    objectReference.getObject().setDualHeadEnabled(isDualHead);
                    // Turning dual head on forces the resolution to FULLSCREEN; turning it off
                    // leaves the resolution as it is.
                    if (isDualHead) {
                        objectReference.getObject().setResolution(TeraConstants.VideoMode2.FULLSCREEN);
                    }
                } else if ("RemoteData.Option.SsoLogin".equals(evt.getPropertyName())) {
                    objectReference.getObject().setSsoLoginEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("RemoteData.Option.VmwBlast".equals(evt.getPropertyName())) {
                    objectReference.getObject().setVmwProtocol(TeraConstants.Remote.Protocol.class.cast(evt.getNewValue()));
                } else if ("RemoteData.Option.VmwApplication".equals(evt.getPropertyName())) {
                    objectReference.getObject().setVmwType(TeraConstants.Remote.VmType.class.cast(evt.getNewValue()));
                } else if ("RemoteData.Reserved".equals(evt.getPropertyName())) {
                    final String name = String.valueOf(evt.getNewValue()).trim();
                    objectReference.getObject().setReserved(name);
                }

                // Restores the threshold saved before the setter ran.
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }

    /**
     * Validates the short name. While the field has focus, only spaces are rejected, so a name
     * still being typed is not reported as empty or taken. Once focus is elsewhere, the name must
     * also be non-blank and not used by any other active session.
     */
    private final class NameValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(final boolean check) {
            final boolean isValid;
            if (cptName.getComponent().hasFocus()) {
                final String name = cptName.getComponent().getText();
                isValid = !name.contains(" ");
            } else {
                final String name = cptName.getComponent().getText();
                isValid = null != name && !name.contains(" ") && !name.trim().isEmpty() && isValidName(name.trim());
            }

            return isValid;
        }

        /**
         * Compares the name case-insensitively with the names of the active remotes, after
         * removing the edited object from the collection it received so the object is not matched
         * against itself. For example, "Lab1" is rejected when another active session is called
         * "lab1".
         */
        private boolean isValidName(final String nameString) {
            final Collection<RemoteData> activeRemotes = getModel().getConfigDataManager().getActiveRemotes();
            activeRemotes.remove(getObject());

            for (RemoteData remoteData : activeRemotes) {
                if (nameString.toLowerCase().equals(remoteData.getName().toLowerCase())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Chooses the message by checking in this order: blank text gives the empty-name message,
         * a contained space gives the blank message, and anything else is reported as already in
         * use. For example, "   " yields the empty-name message and "a b" the blank message.
         */
        @Override
        public String getErrorMessage() {
            final String name = cptName.getComponent().getText();

            if (null == name || name.trim().isEmpty()) {
                return Bundle.IpSessionConfigFormPanel_validator_name_empty();
            } else {
                if (name.contains(" ")) {
                    return Bundle.IpSessionConfigFormPanel_validator_blank();
                }
                return Bundle.IpSessionConfigFormPanel_validator_name_inuse();
            }
        }
    }

    /**
     * The full name passes when it contains no space, and an empty full name is accepted; failures
     * always report the blank-space message.
     */
    private final class UserValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(final boolean check) {
            final String name = cptFullName.getComponent().getText();
            return name != null && !name.contains(" ");
        }

        @Override
        public String getErrorMessage() {
            return Bundle.IpSessionConfigFormPanel_validator_blank();
        }
    }
}
