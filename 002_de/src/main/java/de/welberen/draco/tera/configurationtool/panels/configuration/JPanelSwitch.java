/*
 * Presents the switch preset flags and two timeouts as an editable form, and keeps that form and
 * the model's SwitchData in step in both directions. initComponent builds the form and registers a
 * model listener that copies nine named properties into the form on the Swing event thread. It
 * also registers this panel as the form's data change listener. Edits from the form reach
 * propertyChange, are moved onto the request processor thread, and update writes them into
 * SwitchData under a local-change threshold while enforcing the dependencies between the three CPU
 * flags. updateImpl reloads every field from the model and sets enablement from online config
 * mode.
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
import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

@NbBundle.Messages(value = {
    "JPanelSwitch.Group1=Schalter Voreinstellungen",})
final class JPanelSwitch extends AbstractConfigPanel implements PropertyChangeListener {

    // Identifier handed to the superclass constructor as this panel's name.
    public static final String NAME = "SYSTEM_SWITCH";
    // The single form holding all switch components, keyed by the same property names used by the
    // model listener, updateImpl and update; null until initComponent runs.
    private DefaultFormPanel form;

    JPanelSwitch(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelSwitch.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // Created before super.initComponent() and everything else here, so the field is set for
        // the listener below, for updateImpl at the end, and for createButtonPanel, which passes
        // it to the button panel.
        form = new DefaultFormPanel();
        super.initComponent();

        // Model-to-form direction: each of these nine property names is also a component key in
        // the form, so the event's name and new value go straight to form.update. When adding a
        // field, keep this list, the components below, updateImpl and update in agreement.
        getModel().addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.SwitchData.ForceBits.AutoConnect",
                "SystemConfigData.SwitchData.ForceBits.ConDisconnect",
                "SystemConfigData.SwitchData.ForceBits.CpuConnect",
                "SystemConfigData.SwitchData.ForceBits.CpuWatch",
                "SystemConfigData.SwitchData.ForceBits.KeyboardConnect",
                "SystemConfigData.SwitchData.ForceBits.MouseConnect",
                "SystemConfigData.SwitchData.TimeoutDisconnect",
                "SystemConfigData.SwitchData.TimeoutShare",
                "SystemConfigData.SwitchData.ForceBits.FKeySingle"), new PropertyChangeListener() {
            @Override
            public void propertyChange(final java.beans.PropertyChangeEvent evt) {
                // Form updates must happen on the event dispatch thread
                if (SwingUtilities.isEventDispatchThread()) {
                    // Already on the event thread, so the form is updated at once instead of being
                    // queued.
                    form.update(evt.getPropertyName(), evt.getNewValue());
                } else {
                    // The event is captured and read later, when the queued task runs on the event
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            form.update(evt.getPropertyName(), evt.getNewValue());
                        }
                    });
                }
            }
        });

        // The group title comes from the message key declared in the NbBundle.Messages annotation
        // on this class.
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelSwitch.class, "JPanelSwitch.Group1")));

        ComponentPanel<TextField> cpt;
        // Each component is created from the SwitchData bundle and a property key, and that key is
        // the name later passed to form.update and form.setEnabled.
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.SwitchData.ForceBits.CpuWatch"));
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.SwitchData.ForceBits.CpuConnect"));
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.SwitchData.ForceBits.ConDisconnect"));
        form.addComponent(ComponentFactory.createSeparator());
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.SwitchData.ForceBits.AutoConnect"));
        // cpt keeps the created number field so that its document can be replaced on the next
        // line.
        form.addComponent(cpt = ComponentFactory.createNfComponent(getDataBundle(), "SystemConfigData.SwitchData.TimeoutDisconnect", 80));
        // The field's document is replaced with a NumberRangeDocument given the bounds 0 and 999;
        // update later parses the field's text with Integer.parseInt and skips empty text.
        cpt.getComponent().setDocument(new NumberRangeDocument(0, 999));
        form.addComponent(ComponentFactory.createSeparator());
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.SwitchData.ForceBits.KeyboardConnect"));
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.SwitchData.ForceBits.MouseConnect"));
        form.addComponent(cpt = ComponentFactory.createNfComponent(getDataBundle(), "SystemConfigData.SwitchData.TimeoutShare", 80));
        // Same bounds as the disconnect timeout field.
        cpt.getComponent().setDocument(new NumberRangeDocument(0, 999));
        form.addComponent(ComponentFactory.createSeparator());
        form.addComponent(ComponentFactory.createCkbComponent(getDataBundle(), "SystemConfigData.SwitchData.ForceBits.FKeySingle"));

        // Form-to-model direction: changes the user makes in the form arrive in propertyChange.
        form.addDataChangeListener(this);

        setContentContainer(new DefaultScrollPane(form));

        // Initial fill and enable state, applied once the form is complete and placed in its
        // scroll pane.
        updateImpl();
    }

    // Builds a new SaveResourceBundle around the NetBeans bundle of SwitchData on every call, so
    // each component gets its own wrapper.
    private ResourceBundle getDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SwitchData.class));
    }

    // Refreshes the whole form from the model instead of from events. It does nothing while the
    // model or the form is still missing. Enablement is only changed for SwitchDataModel
    // instances, where all nine components follow isOnlineConfigModeEnabled; with other models the
    // form keeps its current enabled state.
    @Override
    public void updateImpl() {
        if (getModel() != null && form != null) {
            if (getModel() instanceof SwitchDataModel) {
                final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
                form.setEnabled("SystemConfigData.SwitchData.ForceBits.CpuWatch", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.ForceBits.CpuConnect", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.ForceBits.ConDisconnect", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.ForceBits.AutoConnect", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.TimeoutDisconnect", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.ForceBits.KeyboardConnect", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.ForceBits.MouseConnect", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.TimeoutShare", isConfigModeEnabled);
                form.setEnabled("SystemConfigData.SwitchData.ForceBits.FKeySingle", isConfigModeEnabled);
            }

            // Values are read fresh from SwitchData, so after this call the form shows the model's
            // current flags and timeouts, whatever events came before.
            form.update("SystemConfigData.SwitchData.ForceBits.CpuWatch",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().isCpuWatch());
            form.update("SystemConfigData.SwitchData.ForceBits.CpuConnect",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().isCpuConnect());
            form.update("SystemConfigData.SwitchData.ForceBits.ConDisconnect",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().isConDisconnect());
            form.update("SystemConfigData.SwitchData.ForceBits.AutoConnect",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().isAutoConnect());
            form.update("SystemConfigData.SwitchData.TimeoutDisconnect",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().getTimeoutDisconnect());
            form.update("SystemConfigData.SwitchData.ForceBits.KeyboardConnect",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().isKeyboardConnect());
            form.update("SystemConfigData.SwitchData.ForceBits.MouseConnect",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().isMouseConnect());
            form.update("SystemConfigData.SwitchData.TimeoutShare",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().getTimeoutShare());
            form.update("SystemConfigData.SwitchData.ForceBits.FKeySingle",
                    getModel().getConfigData().getSystemConfigData().getSwitchData().isFKeySingle());
        }
    }

    // Entry point for form edits; ensures update always runs on the request processor thread and
    // posts it there when called from any other thread.
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // While the panel is not showing, the change is dropped entirely and nothing is queued for
        // later.
        if (!isShowing()) {
            return;
        }
        // Model changes are applied on the request processor thread
        if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    JPanelSwitch.this.update(evt);
                }
            });
        } else {
            JPanelSwitch.this.update(evt);
        }
    }

    // Writes one form change into SwitchData. For the CPU flags, unchecking CpuWatch also clears
    // CpuConnect and ConDisconnect. Checking CpuConnect clears ConDisconnect and sets CpuWatch.
    // Checking ConDisconnect clears CpuConnect and sets CpuWatch. So checking one of the pair
    // unchecks the other, and checking either one forces CpuWatch on.
    private void update(final PropertyChangeEvent evt) {
        boolean commit = false;
        SwitchData switchData = getModel().getConfigData().getSystemConfigData().getSwitchData();
        String name = evt.getPropertyName();
        // Read before the writes: in online config mode the values are only set on SwitchData, and
        // no commit follows.
        boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
        // Record the changes as local UI changes, then restore the previous threshold
        Threshold oldThreshold = switchData.getThreshold();
        switchData.setThreshold(SwitchData.THRESHOLD_UI_LOCAL_CHANGES);
        if ("SystemConfigData.SwitchData.ForceBits.CpuWatch".equals(name)) {
            // Any new value other than Boolean.TRUE, including null, counts as unchecked.
            final boolean cpuWatch = Boolean.TRUE.equals(evt.getNewValue());
            switchData.setCpuWatch(cpuWatch);
            if (!cpuWatch) {
                switchData.setCpuConnect(false);
                switchData.setConDisconnect(false);
            }
            commit = true;
        } else if ("SystemConfigData.SwitchData.ForceBits.CpuConnect".equals(name)) {
            final boolean cpuConnect = Boolean.TRUE.equals(evt.getNewValue());
            switchData.setCpuConnect(cpuConnect);
            if (cpuConnect) {
                switchData.setConDisconnect(false);
                switchData.setCpuWatch(true);
            }
            commit = true;
        } else if ("SystemConfigData.SwitchData.ForceBits.ConDisconnect".equals(name)) {
            final boolean cpuDisconnect = Boolean.TRUE.equals(evt.getNewValue());
            switchData.setConDisconnect(cpuDisconnect);
            if (cpuDisconnect) {
                switchData.setCpuConnect(false);
                switchData.setCpuWatch(true);
            }
            commit = true;
        } else if ("SystemConfigData.SwitchData.ForceBits.AutoConnect".equals(name)) {
            switchData.setAutoConnect(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SwitchData.TimeoutDisconnect".equals(name)) {
            // Empty text leaves the stored disconnect timeout unchanged, but commit is still set
            // for this property.
            final String value = evt.getNewValue().toString();
            if (!value.isEmpty()) {
                switchData.setTimeoutDisconnect(Integer.parseInt(evt.getNewValue().toString()));
            }
            commit = true;
        } else if ("SystemConfigData.SwitchData.ForceBits.KeyboardConnect".equals(name)) {
            switchData.setKeyboardConnect(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SwitchData.ForceBits.MouseConnect".equals(name)) {
            switchData.setMouseConnect(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SwitchData.TimeoutShare".equals(name)) {
            // For the share timeout, empty text neither sets a value nor requests a commit.
            final String value = evt.getNewValue().toString();
            if (!value.isEmpty()) {
                switchData.setTimeoutShare(Integer.parseInt(value));
                commit = true;
            }
        } else if ("SystemConfigData.SwitchData.ForceBits.FKeySingle".equals(name)) {
            switchData.setFKeySingle(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        // The threshold is restored before committing, so the commit below names
        // THRESHOLD_UI_LOCAL_CHANGES explicitly instead of relying on the current threshold.
        switchData.setThreshold(oldThreshold);
        // Commit only when a recognised property was handled and online config mode is off; an
        // unknown property name leaves commit false.
        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(SwitchData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    // Only a TeraSwitchDataModel gets a button panel. It is built on the system config data and
    // its SwitchData, with apply and cancel listeners bound to this form; any other model gets
    // null.
    @Override
    protected SystemButtonPanel createButtonPanel() {
        if (getModel() instanceof TeraSwitchDataModel) {
            SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            SystemButtonPanel<SwitchData> buttonPanel = new SystemButtonPanel<>(systemConfigData, systemConfigData.getSwitchData(), getLookupModifiable(), form);
            buttonPanel.addApplyButtonActionListener(new AbstractConfigPanel.ApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new CancelActionListener(getLookupModifiable(), form));
            return buttonPanel;
        }
        return null;
    }
}
