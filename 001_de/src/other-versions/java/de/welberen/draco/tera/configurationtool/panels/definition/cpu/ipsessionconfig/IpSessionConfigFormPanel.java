/*
 * A Swing form shows and edits one RemoteData record: a remote session with its type, credentials,
 * address, port, resolution, timeout and sound options. The constructor installs model listeners
 * that link related fields. initForm builds the components in two grid columns and attaches the
 * Updater and the two validators. updateForm copies the selected object into the fields and sets
 * which ones can be edited. User edits then travel back through Updater into the same object on
 * the request processor thread, and changing the type also rewrites the port and timeout and shows
 * or hides the credential and sound rows.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.text.document.LengthLimitationDocument;
import de.welberen.draco.common.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.common.text.document.NumberRangeDocument;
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * getObject() returns the record being edited, or null when nothing is selected; updateForm treats
 * null as an empty, fully disabled form.
 */
public class IpSessionConfigFormPanel extends AbstractDefinitionFormPanel<RemoteData> {

    /**
     * Kept as a field because updateForm moves focus to it and NameValidator reads and rewrites
     * its text.
     */
    private ComponentPanel<TextField> cptName;
    /**
     * Kept as a field so UserValidator can read the typed user name.
     */
    private ComponentPanel<TextField> cptUserName;
    /**
     * Holds the sound checkbox and the audio-mode combo together, so setVisible can show or hide
     * both with one call.
     */
    private JPanel soundPanel;

    public IpSessionConfigFormPanel(final TeraConfigDataModel model, final ObjectReference<RemoteData> objectReference, final LookupModifiable lm) {
        // The same string keys name the components in initForm, the model listeners below and the
        // update and setEnabled calls, so a key must be spelled the same everywhere.
        super(NbBundle.getBundle(RemoteData.class), model, objectReference, lm,
                "RemoteData.Status.Active",
                "RemoteData.Name",
                "RemoteData.Type",
                "RemoteData.User",
                "RemoteData.Password",
                "RemoteData.Address",
                "RemoteData.Port",
                "RemoteData.Resolution",
                "RemoteData.Time",
                "RemoteData.Status.AutoStart",
                "RemoteData.Status.AutoClose",
                "RemoteData.Option.Fullscreen",
                "RemoteData.Option.Sound",
                "RemoteData.Option.SoundRemote"
        );

        // Resolution is editable only while fullscreen is off: a new value of TRUE makes
        // Boolean.FALSE.equals return false and disables it. The guard skips the toggle for a
        // SwitchDataModel that is not in online config mode, so a read-only form stays disabled.
        getModel().addPropertyChangeListener("RemoteData.Option.Fullscreen", (PropertyChangeEvent pce) -> {
            // This is false for any model that is not a SwitchDataModel, but the next condition
            // lets those models through anyway.
            final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled();
            if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                setEnabled("RemoteData.Resolution", Boolean.FALSE.equals(pce.getNewValue()));
            }
        });

        // The remote sound combo is enabled only when the new sound value is exactly TRUE; FALSE
        // or null disables it. The same config-mode guard applies.
        getModel().addPropertyChangeListener("RemoteData.Option.Sound", (PropertyChangeEvent pce) -> {
            final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled();
            if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                setEnabled("RemoteData.Option.SoundRemote", Boolean.TRUE.equals(pce.getNewValue()));
            }
        });

        // A type change writes that type's default port and timeout straight into the referenced
        // object, replacing values typed earlier, and adapts the visible rows. Nothing happens
        // when no object is referenced.
        getModel().addPropertyChangeListener("RemoteData.Type", (PropertyChangeEvent pce) -> {
            if (objectReference.getObject() != null) {
                final TeraConstants.REMOTE.Type type = TeraConstants.REMOTE.Type.class.cast(pce.getNewValue());
                switch (type) {
                    case SSH:
                        objectReference.getObject().setPort(TeraConstants.REMOTE.Type.SSH.getPort());
                        // Every type gets timeout 0 except WEB, which gets 10.
                        objectReference.getObject().setTimeout(0);
                        // The flags stand for the user, password, domain and sound rows; SSH shows
                        // the credentials but hides domain and sound.
                        setVisible(true, true, false, false);
                        break;
                    case RDP:
                        objectReference.getObject().setPort(TeraConstants.REMOTE.Type.RDP.getPort());
                        objectReference.getObject().setTimeout(0);
                        setVisible(true, true, true, true);
                        break;
                    case REMOTEFX:
                        objectReference.getObject().setPort(TeraConstants.REMOTE.Type.REMOTEFX.getPort());
                        objectReference.getObject().setTimeout(0);
                        setVisible(true, true, true, true);
                        break;
                    case VNC:
                        objectReference.getObject().setPort(TeraConstants.REMOTE.Type.VNC.getPort());
                        objectReference.getObject().setTimeout(0);
                        // VNC asks only for a password.
                        setVisible(false, true, false, false);
                        break;
                    case WEB:
                        objectReference.getObject().setPort(TeraConstants.REMOTE.Type.WEB.getPort());
                        objectReference.getObject().setTimeout(10);
                        // WEB hides all four rows.
                        setVisible(false, false, false, false);
                        break;
                    // Any other value, such as NONE, leaves the object and the visible rows as
                    // they are.
                    default:
                        break;
                }
            }
        });

        // Auto-validation is switched on only after the listeners above are in place.
        super.setAutoValidate(true);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void initForm() {
        // Components are appended in tab order and handed to CustomFocusTraversalPolicy at the
        // end, so focus follows this list rather than the grid layout.
        final List<Component> focusOrder = new ArrayList<>();

        final ComponentPanel<TextField> cptId;
        // The left column uses constraint position 0 with rows 0 to 7; the right column below uses
        // position 2.
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "RemoteData.ID", 100, 152), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        ((TextField) cptId.getComponent()).setDocument(new NumberLengthLimitationDocument(5));
        // The ID is display-only: the document above limits it to five numeric characters, and
        // updateForm never enables it.
        cptId.setEnabled(false);
        focusOrder.add(cptId.getComponent());

        // The document limits the name to 16 characters.
        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Name", 100, 152), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        ((TextField) cptName.getComponent()).setDocument(new LengthLimitationDocument(16));
        focusOrder.add(cptName.getComponent());

        final ComponentPanel<ComboBox> cpcType;
        addComponent(cpcType = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Type", 100, 152), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        // A modifiable copy is made because Arrays.asList is fixed-size; NONE is removed so that
        // it cannot be chosen.
        final List<TeraConstants.REMOTE.Type> types = new ArrayList<>(Arrays.asList(TeraConstants.REMOTE.Type.values()));
        types.remove(TeraConstants.REMOTE.Type.NONE);
        ((ComboBox) cpcType.getComponent()).setModel(new DefaultComboBoxModel<>(types.toArray(new TeraConstants.REMOTE.Type[types.size()])));
        // The renderer shows each entry through Nameable.TRANSFORMER_NAME; the same variable is
        // reused for the resolution and audio-mode combos.
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpcType.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcType.getComponent().setRenderer(renderer);
        focusOrder.add(cpcType.getComponent());

        // The user name is limited to 16 characters, like the name.
        addComponent(cptUserName = ComponentFactory.createTfComponent(getBundle(), "RemoteData.User", 100, 152), ComponentFactory.createFormGridBagConstraint(0, 3, 0.0));
        ((TextField) cptUserName.getComponent()).setDocument(new LengthLimitationDocument(16));
        focusOrder.add(cptUserName.getComponent());

        final ComponentPanel<PasswordField> cpPwd;
        // The password is capped at 16 characters, cut, copy and paste are turned off, and the
        // field starts non-editable.
        addComponent(cpPwd = ComponentFactory.createPfComponent(getBundle(), "RemoteData.Password", 100, 152), ComponentFactory.createFormGridBagConstraint(0, 4, 0.0));
        ((PasswordField) cpPwd.getComponent()).setMaxLength(16);
        cpPwd.disableCutCopyPaste();
        cpPwd.getComponent().setEditable(false);
        focusOrder.add(cpPwd.getComponent());
        // On "InputComponent.changed" the password is revalidated on the request processor thread,
        // posting when called from another thread and running directly otherwise, the same pattern
        // Updater uses.
        cpPwd.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("InputComponent.changed".equals(evt.getPropertyName())) {
                    if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                            isComponentValid("RemoteData.Password");
                        });
                    } else {
                        isComponentValid("RemoteData.Password");
                    }
                }
            }
        });

        final ComponentPanel<TextField> cpcDomain = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Domain", 100, 152);
        addComponent(cpcDomain, ComponentFactory.createFormGridBagConstraint(0, 5, 0.0));
        focusOrder.add(cpcDomain.getComponent());

        // The four inner fields of the address are added one by one, so Tab steps through each
        // part of the address.
        final ComponentPanel<IPTextField> cpITf = ComponentFactory.createIpTfComponent(getBundle(), "RemoteData.Address", 100);
        addComponent(cpITf, ComponentFactory.createFormGridBagConstraint(0, 6, 0.0));
        focusOrder.add(cpITf.getComponent().getInnerField(0));
        focusOrder.add(cpITf.getComponent().getInnerField(1));
        focusOrder.add(cpITf.getComponent().getInnerField(2));
        focusOrder.add(cpITf.getComponent().getInnerField(3));

        final ComponentPanel<TextField> cptPort;
        // NumberRangeDocument(0, 65535) keeps the port inside the full 16-bit port range.
        addComponent(cptPort = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Port", 100, 152), ComponentFactory.createFormGridBagConstraint(0, 7, 0.0));
        ((TextField) cptPort.getComponent()).setDocument(new NumberRangeDocument(0, 65535));
        focusOrder.add(cptPort.getComponent());

        final ComponentPanel<ComboBox> cpc;
        // Resolution opens the right column and lists every VideoMode2 value.
        addComponent(cpc = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Resolution", 130, 152), ComponentFactory.createFormGridBagConstraint(2, 0, 0.0));
        List<TeraConstants.VideoMode2> videoModes = new ArrayList<>(Arrays.asList(TeraConstants.VideoMode2.values()));
        ((ComboBox) cpc.getComponent()).setModel(new DefaultComboBoxModel<>(videoModes.toArray(new TeraConstants.VideoMode2[videoModes.size()])));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpc.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpc.getComponent().setRenderer(renderer);
        focusOrder.add(cpc.getComponent());

        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(2, 0, 0.0));

        // Timeout spans two cells and has weight 1.0, so this row takes up spare horizontal space.
        final GridBagConstraints gbc = ComponentFactory.createFormGridBagConstraint(2, 1, 1.0);
        gbc.gridwidth = 2;
        final ComponentPanel<TextField> cpcTimeout;
        // The timeout accepts 0 to 999; the type listener writes 0, or 10 for WEB.
        addComponent(cpcTimeout = ComponentFactory.createTfComponent(getBundle(), "RemoteData.Timeout", 130, 50), gbc);
        ((TextField) cpcTimeout.getComponent()).setDocument(new NumberRangeDocument(0, 999));
        // Timeout, auto-start, fullscreen, sound and audio mode all start disabled; updateForm
        // enables them once an object is loaded and editing is allowed.
        cpcTimeout.getComponent().setEnabled(false);
        focusOrder.add(cpcTimeout.getComponent());

        final ComponentPanel<CheckBox> cpcAutoStart;
        addComponent(cpcAutoStart = ComponentFactory.createCkbComponent(getBundle(), "RemoteData.Status.AutoStart", 130), ComponentFactory.createFormGridBagConstraint(2, 2, 0.0));
        cpcAutoStart.getComponent().setEnabled(false);
        focusOrder.add(cpcAutoStart.getComponent());

        final ComponentPanel<CheckBox> cpcFullScreen;
        addComponent(cpcFullScreen = ComponentFactory.createCkbComponent(getBundle(), "RemoteData.Option.Fullscreen", 130), ComponentFactory.createFormGridBagConstraint(2, 3, 0.0));
        cpcFullScreen.getComponent().setEnabled(false);
        focusOrder.add(cpcFullScreen.getComponent());

        final ComponentPanel<CheckBox> cpcSound;
        // The sound checkbox and the audio combo get no grid constraints here; soundPanel below
        // lays them out in one grid cell.
        addComponent(cpcSound = ComponentFactory.createCkbComponent(getBundle(), "RemoteData.Option.Sound", 130), false);
        cpcSound.getComponent().setEnabled(false);
        // The checkbox's info area is hidden so it fits beside the combo.
        cpcSound.setInfoVisible(false);
        focusOrder.add(cpcSound.getComponent());

        // updateForm turns the stored boolean into an AudioMode with AudioMode.valueOf, and
        // Updater turns the selection back into a boolean with isEnabled.
        final List<TeraConstants.AudioMode> audioMode = new ArrayList<>(Arrays.asList(TeraConstants.AudioMode.values()));
        final ComponentPanel<ComboBox> cpcAudioMode;
        addComponent(cpcAudioMode = ComponentFactory.createComboBoxComponent(getBundle(), "RemoteData.Option.SoundRemote", 100, 100), false);
        ((ComboBox) cpcAudioMode.getComponent()).setModel(new DefaultComboBoxModel<>(audioMode.toArray(new TeraConstants.AudioMode[audioMode.size()])));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpcAudioMode.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcAudioMode.getComponent().setRenderer(renderer);
        cpcAudioMode.getComponent().setEnabled(false);
        focusOrder.add(cpcAudioMode.getComponent());

        // BorderLayout puts the checkbox on the left and the bare combo on the right, and the pair
        // fills grid cell (2, 4).
        soundPanel = new JPanel(new BorderLayout());
        soundPanel.add(cpcSound, BorderLayout.WEST);
        soundPanel.add(cpcAudioMode.getComponent(), BorderLayout.EAST);
        addComponent(soundPanel, ComponentFactory.createFormGridBagConstraint(2, 4, 0.0));

        // Every component edit reaches Updater, which writes it into the object referenced when
        // the edit arrives.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        // Validators are keyed by the same property names as the components they check.
        setFormPanelValidator("RemoteData.Name", new NameValidator());
        setFormPanelValidator("RemoteData.User", new UserValidator());

        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Drops the name field reference when the panel leaves the component hierarchy.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        cptName = null;
    }

    @Override
    protected void updateForm() {
        // With no object, every field is disabled and filled with neutral defaults: type RDP with
        // RDP's port, resolution 1920x1080, zero times and cleared flags.
        if (null == getObject()) {
            setEnabled("RemoteData.ID", false);
            setEnabled("RemoteData.Name", false);
            setEnabled("RemoteData.Type", false);
            setEnabled("RemoteData.User", false);
            setEnabled("RemoteData.Password", false);
            setEnabled("RemoteData.Domain", false);
            setEnabled("RemoteData.Address", false);
            setEnabled("RemoteData.Port", false);
            setEnabled("RemoteData.Resolution", false);
            setEnabled("RemoteData.Timeout", false);
            setEnabled("RemoteData.Time", false);
            setEnabled("RemoteData.Status.AutoStart", false);
            setEnabled("RemoteData.Status.AutoClose", false);
            setEnabled("RemoteData.Option.Fullscreen", false);
            setEnabled("RemoteData.Option.Sound", false);
            setEnabled("RemoteData.Option.SoundRemote", false);

            update("RemoteData.ID", "");
            update("RemoteData.Name", "");
            update("RemoteData.Type", TeraConstants.REMOTE.Type.RDP);
            update("RemoteData.User", "");
            update("RemoteData.Password", "");
            update("RemoteData.Domain", "");
            update("RemoteData.Address", "");
            update("RemoteData.Port", TeraConstants.REMOTE.Type.RDP.getPort());
            update("RemoteData.Resolution", TeraConstants.VideoMode2.M1920x1080);
            update("RemoteData.Timeout", 0);
            update("RemoteData.Time", 0);
            update("RemoteData.Status.AutoStart", false);
            update("RemoteData.Status.AutoClose", false);
            update("RemoteData.Option.Fullscreen", false);
            update("RemoteData.Option.Sound", false);
            update("RemoteData.Option.SoundRemote", false);
        } else {
            // A model that is not a SwitchDataModel is always editable. A SwitchDataModel is
            // editable only in online config mode and when the form is not force-disabled; for
            // example, online mode on but force-disabled gives false.
            final boolean isEnabled = !(getModel() instanceof SwitchDataModel) || (((SwitchDataModel)getModel()).isOnlineConfigModeEnabled() && !isForceDisabled());
            final TeraConstants.REMOTE.Type type = getObject().getType();
            // This uses the same visibility table as the type listener but writes no port or
            // timeout, so loading an object keeps its stored values; unknown types show all rows.
            switch (type) {
                case SSH:
                    setVisible(true, true, false, false);
                    break;
                case RDP:
                    setVisible(true, true, true, true);
                    break;
                case REMOTEFX:
                    setVisible(true, true, true, true);
                    break;
                case VNC:
                    setVisible(false, true, false, false);
                    break;
                case WEB:
                    setVisible(false, false, false, false);
                    break;
                default:
                    setVisible(true, true, true, true);
                    break;
            }

            setEnabled("RemoteData.Name", isEnabled);
            setEnabled("RemoteData.Type", isEnabled);
            setEnabled("RemoteData.User", isEnabled);
            setEnabled("RemoteData.Password", isEnabled);
            setEnabled("RemoteData.Domain", isEnabled);
            setEnabled("RemoteData.Address", isEnabled);
            setEnabled("RemoteData.Port", isEnabled);
            // Resolution and remote sound also depend on the object's own fullscreen and sound
            // flags, matching what the model listeners enforce after later edits.
            setEnabled("RemoteData.Resolution", isEnabled && !getObject().isFullScreen());
            setEnabled("RemoteData.Timeout", isEnabled);
            setEnabled("RemoteData.Time", isEnabled);
            setEnabled("RemoteData.Status.AutoStart", isEnabled);
            setEnabled("RemoteData.Status.AutoClose", isEnabled);
            setEnabled("RemoteData.Option.Fullscreen", isEnabled);
            setEnabled("RemoteData.Option.Sound", isEnabled);
            setEnabled("RemoteData.Option.SoundRemote", isEnabled && getObject().isSoundEnabled());

            // A record that is new and not yet active gets focus on its name, so the user fills
            // that in first.
            if (getObject().isStatusNew() && !getObject().isStatusActive()) {
                this.cptName.getComponent().requestFocus();
            }

            // Values are pushed after the enabled states are set.
            update("RemoteData.ID", getObject().getId());
            update("RemoteData.Name", getObject().getName());
            update("RemoteData.Type", getObject().getType());
            update("RemoteData.User", getObject().getUser());
            update("RemoteData.Password", getObject().getPassword());
            update("RemoteData.Domain", getObject().getDomain());
            update("RemoteData.Address", getObject().getAddress());
            update("RemoteData.Port", getObject().getPort());
            update("RemoteData.Resolution", getObject().getResolution());
            update("RemoteData.Timeout", getObject().getTimeout());
            update("RemoteData.Time", getObject().getTime());
            update("RemoteData.Status.AutoStart", getObject().isStatusAutoStart());
            update("RemoteData.Status.AutoClose", getObject().isStatusAutoClose());
            update("RemoteData.Option.Fullscreen", getObject().isFullScreen());
            update("RemoteData.Option.Sound", getObject().isSoundEnabled());
            // The stored boolean is mapped to the AudioMode entry the combo holds.
            update("RemoteData.Option.SoundRemote", TeraConstants.AudioMode.valueOf(getObject().isSoundRemoteEnabled()));
        }

        // Clears validator messages so errors shown for the previous object do not linger on the
        // new one.
        resetValidatorMessages();
    }

    /**
     * The parameter named name controls the User row; the others control the password, domain and
     * sound rows in that order.
     */
    private void setVisible(boolean name, boolean password, boolean domain, boolean sound) {
        setVisible("RemoteData.User", name);
        setVisible("RemoteData.Password", password);
        setVisible("RemoteData.Domain", domain);
        this.soundPanel.setVisible(sound);
        // updateUI is queued on the Swing event thread, so the relayout runs after the current
        // event and on that thread whichever thread called this method.
        SwingUtilities.invokeLater(() -> {
            updateUI();
        });
    }

    /**
     * A static class holding only the lookup and the object reference, so it reads whichever
     * object is referenced when each event arrives.
     */
    private static final class Updater implements PropertyChangeListener {

        private final LookupModifiable lm;
        private final ObjectReference<RemoteData> objectReference;

        public Updater(final LookupModifiable lm, final ObjectReference<RemoteData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // "InputComponent.modified" events are ignored. Any other name goes through the chain
            // in update, and a name that matches no branch only sets and restores the threshold.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }

            // apply the change on the request processor thread
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    update(evt);
                });
            } else {
                update(evt);
            }
        }

        /**
         * Each setter runs while the object's threshold is set to THRESHOLD_UI_LOCAL_CHANGES, and
         * the earlier threshold is put back afterwards.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final Threshold oldThreshold = objectReference.getObject().getThreshold();

                objectReference.getObject().setThreshold(RemoteData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("RemoteData.Name".equals(evt.getPropertyName())) {
                    // Name and user are trimmed before they are stored; password and domain are
                    // stored exactly as typed, so surrounding spaces are kept.
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()).trim());
                } else if ("RemoteData.Type".equals(evt.getPropertyName())) {
                    objectReference.getObject().setType(TeraConstants.REMOTE.Type.class.cast(evt.getNewValue()));
                } else if ("RemoteData.User".equals(evt.getPropertyName())) {
                    objectReference.getObject().setUser(String.valueOf(evt.getNewValue()).trim());
                } else if ("RemoteData.Password".equals(evt.getPropertyName())) {
                    objectReference.getObject().setPassword(String.valueOf(evt.getNewValue()));
                } else if ("RemoteData.Domain".equals(evt.getPropertyName())) {
                    objectReference.getObject().setDomain(String.valueOf(evt.getNewValue()));
                } else if ("RemoteData.Address".equals(evt.getPropertyName())) {
                    // The address arrives as the byte array produced by the IP field.
                    objectReference.getObject().setAddress((byte[]) (byte[]) evt.getNewValue());
                } else if ("RemoteData.Port".equals(evt.getPropertyName())) {
                    // When getInteger yields null, the stored port stays unchanged; timeout and
                    // time below follow the same rule.
                    final Integer port = getInteger(evt.getNewValue());
                    if (null != port) {
                        objectReference.getObject().setPort(port);
                    }
                } else if ("RemoteData.Resolution".equals(evt.getPropertyName())) {
                    objectReference.getObject().setResolution(TeraConstants.VideoMode2.class.cast(evt.getNewValue()));
                } else if ("RemoteData.Timeout".equals(evt.getPropertyName())) {
                    final Integer timeout = getInteger(evt.getNewValue());
                    if (null != timeout) {
                        objectReference.getObject().setTimeout(timeout);
                    }
                } else if ("RemoteData.Time".equals(evt.getPropertyName())) {
                    final Integer time = getInteger(evt.getNewValue());
                    if (null != time) {
                        objectReference.getObject().setTime(time);
                    }
                } else if ("RemoteData.Status.AutoStart".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusAutoStart(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("RemoteData.Status.AutoClose".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusAutoClose(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("RemoteData.Option.Fullscreen".equals(evt.getPropertyName())) {
                    objectReference.getObject().setFullScreen(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("RemoteData.Option.Sound".equals(evt.getPropertyName())) {
                    objectReference.getObject().setSoundEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("RemoteData.Option.SoundRemote".equals(evt.getPropertyName())) {
                    // The chosen AudioMode is reduced to its isEnabled flag, the boolean that
                    // RemoteData stores.
                    objectReference.getObject().setSoundRemoteEnabled(Boolean.TRUE.equals(TeraConstants.AudioMode.class.cast(evt.getNewValue()).isEnabled()));
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }

    /**
     * Checks the name in two ways, depending on whether its field has focus.
     */
    private final class NameValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            boolean isValid;
            // While the user is typing, only spaces are rejected, so an empty or duplicate name is
            // not flagged mid-edit. Once focus leaves, the full rules apply: no space, not blank,
            // and not used by another active remote.
            if (cptName.getComponent().hasFocus()) {
                final String name = cptName.getComponent().getText();
                isValid = !name.contains(" ");
            } else {
                final String name = cptName.getComponent().getText();
                isValid = null != name && !name.contains(" ") && !name.trim().isEmpty() && isValidName(name.trim());
                if (isValid) {
                    // Trimming can still change a name that contains no space, because trim also
                    // removes tabs and other control characters; for example "Lab\t" is written
                    // back as "Lab".
                    cptName.getComponent().setText(name.trim());
                }
            }
            return isValid;
        }

        private boolean isValidName(final String nameString) {
            // The comparison ignores case, so "Lab1" clashes with an existing "lab1". The edited
            // object is removed first so that it never clashes with itself.
            final Collection<RemoteData> activeRemotes = getModel().getConfigDataManager().getActiveRemotes();
            // remove the remote itself from comparison
            activeRemotes.remove(getObject());
            for (RemoteData remoteData : activeRemotes) {
                if (nameString.toLowerCase().equals(remoteData.getName().toLowerCase())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            final String name = cptName.getComponent().getText();
            if ((null == name || name.trim().isEmpty())) {
                return Bundle.IpSessionConfigFormPanel_validator_name_empty();
            } else if (name.contains(" ")) {
                return Bundle.IpSessionConfigFormPanel_validator_blank();
            } else {
                return Bundle.IpSessionConfigFormPanel_validator_name_inuse();
            }
        }
    }

    /**
     * Only a space makes the user name invalid; an empty user name passes.
     */
    private final class UserValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            final String name = cptUserName.getComponent().getText();
            return name != null && !name.contains(" ");
        }

        @Override
        public String getErrorMessage() {
            return Bundle.IpSessionConfigFormPanel_validator_blank();
        }
    }
}
