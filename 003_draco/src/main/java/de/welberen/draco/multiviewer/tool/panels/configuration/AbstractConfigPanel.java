/*
 * Base of configuration task panels that edit the MultiviewerConfigDataModel found in the lookup
 * when the panel is built. initComponent adds the subclass's button panel, wires an apply/cancel
 * validator, and listens to ConfigModeFeature so each mode change redraws the online-mode banner
 * and reruns update. update reloads system data from the device for switch models and then calls
 * the subclass's updateImpl; reload, the mode listener and both button listeners run their work on
 * the multiviewer request processor thread. removeNotify detaches the listener and nulls the
 * fields.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.components.AbstractFormPanel;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.panels.OnlineConfigModeInfoPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.SystemButtonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

@SuppressWarnings({"serial"})
public abstract class AbstractConfigPanel extends AbstractTaskPanePanel implements ReloadFeature {

    private static final Logger LOG = Logger.getLogger(AbstractConfigPanel.class.getName());
    // Looked up once in the constructor and null if the lookup has none; removeNotify sets it back
    // to null.
    private MultiviewerConfigDataModel model;
    private SystemButtonPanel systemButtonPanel;
    private SystemButtonPanel.ApplyCancelValidator applyCancelValidator;
    // Kept so removeNotify can unregister the very instance that initComponent added.
    private PropertyChangeListener configModeChangeListener;

    public AbstractConfigPanel(String name, String panelTitlekey, LookupModifiable lookupModifiable) {
        super(name, panelTitlekey, lookupModifiable);
        model = getLookupModifiable().getLookup().lookup(MultiviewerConfigDataModel.class);
    }

    @Override
    protected void initComponent() {
        getLookupModifiable().replaceLookupItem(this);

        // Built once and captured by the listener, which copies its icon, text and colour into the
        // panel's info area.
        final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel = new OnlineConfigModeInfoPanel();

        // Created before the listener and validator, which both refer to systemButtonPanel.
        systemButtonPanel = createButtonPanel();
        addBottomContent(systemButtonPanel);

        ConfigModeFeature config = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (config != null) {
            configModeChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (systemButtonPanel != null) {
                        systemButtonPanel.handleChanged(null);
                    }
                    // Boolean.TRUE.equals treats a null or non-Boolean new value as online mode
                    // off.
                    setOnlineModeEnabled(Boolean.TRUE.equals(evt.getNewValue()), onlineConfigModeInfoPanel);
                    // Runs update inline when already on the request processor thread, otherwise
                    // queues it there, so update always runs on that thread.
                    if (MultiviewerRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                        update();
                    } else {
                        MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                            @Override
                            public void run() {
                                update();
                            }
                        });
                    }
                }
            };
            config.addPropertyChangeListener(configModeChangeListener);
            // The listener only reacts to later changes, so the current mode is applied here once.
            setOnlineModeEnabled(config.isEnabled(), onlineConfigModeInfoPanel);
        }

        applyCancelValidator = new SystemButtonPanel.ApplyCancelValidator(getModel(), systemButtonPanel, this);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));

        applyCancelValidator.setTitle(Bundle.AbstractConfigPanel_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.AbstractConfigPanel_applycancelvalidator_message());
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // Looks the feature up again instead of keeping it; the listener is removed only when a
        // feature is found.
        ConfigModeFeature config = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (config != null) {
            config.removePropertyChangeListener(configModeChangeListener);
        }

        // After this getModel returns null and canReload returns false.
        systemButtonPanel = null;
        applyCancelValidator = null;
        model = null;
    }


    // Online mode shows the info panel's icon, text and colour plus a 7-pixel bottom border in the
    // look-and-feel colour OnlineModeColor; offline sets an empty info text and an empty border.
    private void setOnlineModeEnabled(boolean enabled, final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel) {
        if (enabled) {
            setInfo(onlineConfigModeInfoPanel.getIcon(), onlineConfigModeInfoPanel.getText(), onlineConfigModeInfoPanel.getForeground());
            setBorder(BorderFactory.createMatteBorder(0, 0, 7, 0, UIManager.getColor("OnlineModeColor")));
        } else {
            setInfo("");
            setBorder(BorderFactory.createEmptyBorder());
        }
    }

    // Subclasses build the button panel; it is added at the bottom and handed to the apply/cancel
    // validator.
    protected abstract SystemButtonPanel createButtonPanel();

    public MultiviewerConfigDataModel getModel() {
        return model;
    }

    // Called at the end of every update, after any device reload, so subclasses refresh their
    // fields from current model data.
    protected abstract void updateImpl();

    private void update() {
        if (model instanceof MultiviewerSwitchDataModel) {
            // A ConfigException is shown in an error dialog and a BusyException only logged at
            // INFO; in both cases updateImpl still runs with the data the model already holds.
            try {
                ((MultiviewerSwitchDataModel) model).reloadSystemData();
            } catch (ConfigException ex) {
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device system is busy");
            }
        }
        updateImpl();
    }

    @Override
    public boolean canReload() {
        return model instanceof SwitchDataModel;
    }

    @Override
    public void reload() {
        // Same thread choice as the mode listener; the temporary status-bar item announcing the
        // reload is added only after update returns.
        if (MultiviewerRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            update();
            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_status_reloaded(), getLookupModifiable()));
        } else {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    update();
                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_status_reloaded(), getLookupModifiable()));
                }
            });
        }
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    // Inner, not static, because it works on the enclosing panel's model; for models that are not
    // MultiviewerSwitchDataModel the posted task does nothing.
    public final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    if (getModel() instanceof MultiviewerSwitchDataModel) {
                        // Pending changes are committed up to the model's UI threshold before the
                        // data is sent to the device.
                        getModel().commit(getModel().getUIThreshold());
                        try {
                            ((MultiviewerSwitchDataModel) getModel()).sendSystemData();
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_apply_successful(), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            LOG.log(Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_apply_failed(), getLookupModifiable()));
                        } catch (BusyException ex) {
                            LOG.log(Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_apply_failed(), getLookupModifiable()));
                            BusyDialog.showDialog();
                        }
                    }
                }
            });
        }

    }

    // Static, so callers pass the lookup and the form panels to refresh; the work is posted to
    // that lookup's request processor.
    public static final class CancelActionListener implements ActionListener  {

        private final LookupModifiable lm;
        private final AbstractFormPanel[] formPanels;

        public CancelActionListener(LookupModifiable lm, AbstractFormPanel... formPanels) {
            this.lm = lm;
            this.formPanels = formPanels;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            MultiviewerRequestProcessor.getDefault(lm).post(new Runnable() {
                @Override
                public void run() {
                    final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
                    // Discards the local UI changes, commits the model, then calls update on each
                    // form panel so they show the restored values.
                    model.rollback(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    if (model instanceof MultiviewerSwitchDataModel) {
                        model.commit();
                    }
                    if (formPanels != null) {
                        for (AbstractFormPanel formPanel : formPanels) {
                            formPanel.update();
                        }
                    }
                }
            });
        }

    }

}
