/*
 * Base panel for configuration pages that reads a TeraConfigDataModel from the shared lookup and
 * keeps a subclass-built button panel, an online-mode banner and the subclass's view in step with
 * it. initComponent publishes the panel in the lookup, builds the button panel, and subscribes to
 * ConfigModeFeature so each mode change restyles the panel and refreshes it. Refreshes and reloads
 * always run on the TeraRequestProcessor thread: update first pulls system data from a switch
 * model, then calls the subclass's updateImpl. The nested listeners either send committed changes
 * to the device (Apply) or roll back local edits and redraw forms (Cancel). removeNotify
 * unsubscribes and drops the model, button panel and validator.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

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
import de.welberen.draco.tera.common.panels.OnlineConfigModeInfoPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

public abstract class AbstractConfigPanel extends AbstractTaskPanePanel implements ReloadFeature {

    private static final transient System.Logger LOG = System.getLogger(AbstractConfigPanel.class.getName());

    /**
     * Looked up once in the constructor and set to null in removeNotify, so getModel returns null
     * after removal and subclasses must guard against that.
     */
    private TeraConfigDataModel model;
    private SystemButtonPanel systemButtonPanel;
    private SystemButtonPanel.ApplyCancelValidator applyCancelValidator;

    /**
     * Kept so removeNotify can unregister the same listener instance; it stays null when no
     * ConfigModeFeature was in the lookup.
     */
    private PropertyChangeListener configModeChangeListener;

    public AbstractConfigPanel(String name, String panelTitlekey, LookupModifiable lookupModifiable) {
        super(name, panelTitlekey, lookupModifiable);
        this.model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
    }

    @Override
    protected void initComponent() {
        getLookupModifiable().replaceLookupItem(this);
        // One info panel supplies the icon, text and colour for the online-mode banner; the
        // listener below captures it and reuses it on every change.
        final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel = new OnlineConfigModeInfoPanel();
        // Subclasses may return null here; JPanelAccess does so for models that are not
        // TeraSwitchDataModel.
        systemButtonPanel = createButtonPanel();
        addBottomContent(systemButtonPanel);

        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            // On a mode change: reset the button panel's change state, restyle the banner, then
            // refresh; update runs inline when already on the request processor thread, otherwise
            // it is posted there so device I/O stays off the caller's thread.
            configModeFeature.addPropertyChangeListener(configModeChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (systemButtonPanel != null) {
                        systemButtonPanel.handleChanged(null);
                    }
                    // A null or non-Boolean new value counts as disabled.
                    setOnlineModeEnabled(Boolean.TRUE.equals(evt.getNewValue()), onlineConfigModeInfoPanel);

                    if (TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                        update();
                    } else {
                        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> update());
                    }
                }
            });

            // The listener only fires on changes, so the current mode is applied once here to
            // style the panel from the start.
            setOnlineModeEnabled(configModeFeature.isEnabled(), onlineConfigModeInfoPanel);
        }

        // Runs after createButtonPanel, so the validator receives the button panel built above,
        // which may be null.
        applyCancelValidator = new SystemButtonPanel.ApplyCancelValidator(getModel(), systemButtonPanel, this);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(JPanelAccess.class, "AbstractConfigPanel.applycancelvalidator.message.title")); // NOI18N
        applyCancelValidator.setMessage(NbBundle.getMessage(JPanelAccess.class, "AbstractConfigPanel.applycancelvalidator.message")); // NOI18N
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.removePropertyChangeListener(configModeChangeListener);
        }

        // After this, update() skips the device reload because null fails the instanceof check,
        // but updateImpl is still called, so subclasses check for a null model.
        systemButtonPanel = null;
        applyCancelValidator = null;
        model = null;
    }

    /**
     * Enabled: banner text plus a 7-pixel bottom matte border in the look-and-feel colour
     * "OnlineModeColor". Disabled: empty info text and an empty border.
     */
    private void setOnlineModeEnabled(boolean enabled, OnlineConfigModeInfoPanel onlineConfigModeInfoPanel) {
        if (enabled) {
            setInfo(onlineConfigModeInfoPanel.getIcon(), onlineConfigModeInfoPanel.getText(), onlineConfigModeInfoPanel.getForeground());
            setBorder(BorderFactory.createMatteBorder(0, 0, 7, 0, UIManager.getColor("OnlineModeColor")));
        } else {
            setInfo("");
            setBorder(BorderFactory.createEmptyBorder());
        }
    }

    protected abstract SystemButtonPanel createButtonPanel();

    public TeraConfigDataModel getModel() {
        return model;
    }

    protected abstract void updateImpl();

    /**
     * Reloads from the device only for TeraSwitchDataModel. A ConfigException opens an error
     * dialog and a BusyException is logged at INFO. In every case updateImpl still runs, so the
     * view shows whatever data the model holds.
     */
    private void update() {
        if (model instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) model).reloadSystemData();
            } catch (ConfigException ex) {
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix system is busy");
            }
        }

        updateImpl();
    }

    @Override
    public boolean canReload() {
        // Reload is offered for any SwitchDataModel, while update fetches device data only for
        // TeraSwitchDataModel; for other models a reload just redraws the view.
        return model instanceof SwitchDataModel;
    }

    @Override
    public void reload() {
        // Uses the same thread routing as the config-mode listener; after the refresh, a temporary
        // "reloaded" status message is added to the lookup.
        if (TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            update();

            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.status.reloaded"), getLookupModifiable()));
        } else {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    update();

                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.status.reloaded"), getLookupModifiable()));
                }
            });
        }
    }

    @Override
    public void reloadOnShow() {
        // Each time the panel is shown it triggers a full reload, including a device fetch for
        // switch models.
        reload();
    }

    /**
     * Inner (non-static) class, so it reads the enclosing panel's model and lookup when the action
     * runs.
     */
    public final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    if (getModel() instanceof TeraSwitchDataModel) {
                        // Local edits are committed up to the model's UI threshold before sending,
                        // so the device gets the committed state. Models that are not
                        // TeraSwitchDataModel do nothing on Apply.
                        getModel().commit(getModel().getUIThreshold());

                        try {
                            ((TeraSwitchDataModel) getModel()).sendSystemData();
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.successful"), getLookupModifiable())); // NOI18N
                        } catch (DeviceConnectionException ex) {
                            LOG.log(System.Logger.Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable())); // NOI18N
                        } catch (BusyException ex) {
                            LOG.log(System.Logger.Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable())); // NOI18N
                            // A busy device gets the same failure status as a connection error,
                            // plus a busy dialog.
                            BusyDialog.showDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * Static, so it gets its lookup and the forms to refresh from its caller and can be shared by
     * panels without an enclosing instance.
     */
    public static final class CancelActionListener implements ActionListener {

        private final LookupModifiable lm;
        private final AbstractFormPanel[] formPanels;

        public CancelActionListener(LookupModifiable lm, AbstractFormPanel... formPanels) {
            this.lm = lm;
            this.formPanels = formPanels;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                @Override
                public void run() {
                    // The model is looked up when the task runs, not when the listener is built.
                    TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    // Discards changes recorded at the UI-local threshold. A switch model then
                    // commits the rolled-back state so the restored values count as current.
                    model.rollback(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                    if (model instanceof TeraSwitchDataModel) {
                        model.commit();
                    }

                    // A null varargs array is skipped; otherwise every given form redraws from the
                    // restored model.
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
