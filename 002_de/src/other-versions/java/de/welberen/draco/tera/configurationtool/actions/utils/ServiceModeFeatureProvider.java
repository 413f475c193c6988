/*
 * Supplies a service-mode feature, but only when the lookup holds a TeraSwitchDataModel.
 * ServiceMode holds the service-mode, verbose and client-update flags. setServiceMode changes the
 * flag at once and then, on a RequestProcessor thread, asks for confirmation when verbose is set.
 * After confirmation it applies the mode through the TabPanel's model, adds or removes the
 * EnableDisablePlugin and a red status-bar icon in the TabPanel lookup, and fires a property
 * change. Each getFeature call creates a separate ServiceMode with its own state.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.actions.ServiceModeAction;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class ServiceModeFeatureProvider implements FeatureProvider, TokenProvider {

    /**
     * Property name carried by the change events that setServiceMode fires.
     */
    public final static String PROPERTY_SERVICE_MODE = "ServiceMode.ServiceMode";

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        final TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        // Without a switch model the feature is not offered at all.
        if (null == model) {
            return null;
        }
        // The model found above is not passed on; ServiceMode reaches the model through the
        // TabPanel when the mode is set.
        return new ServiceMode();
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    private final static class ServiceMode implements ServiceModeFeature {
        /**
         * Passed as the first argument to the model's setServiceMode.
         */
        private final static int SERVICE_MODE_BROADCAST = 255;
        private final StatusBar.ComponentProvider serviceIconProvider;
        /**
         * Starts false, so the first setServiceMode call skips the dialog and then turns verbose
         * on, and later calls ask for confirmation.
         */
        private boolean verbose;
        private boolean clientUpdateMode;
        private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
        private final EnableDisablePlugin edp = new EnableDisablePlugin();

        ServiceMode() {
            // Two icon paths are given, one for the default look and one for the dark look.
            final JLabel statusIconLabel = new JLabel(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/service-mode.png",
                    "de/welberen/draco/common/ui/resources/darkui/18x18/service-mode.png"));
            // A JLabel is not opaque by default, so without this the red background would not be
            // painted.
            statusIconLabel.setOpaque(true);
            statusIconLabel.setBackground(Color.red);
            statusIconLabel.setToolTipText(NbBundle.getMessage(ServiceModeAction.class, "action.service.tooltip"));
            statusIconLabel.setName("action.service.tooltip");
            statusIconLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
            final JPopupMenu menu = new JPopupMenu();
            menu.add(ActionManager.getInstance().getAction("action.service"));
            // The popup trigger is checked on both press and release because platforms differ on
            // which of these events is the trigger.
            statusIconLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent ev) {
                    if (ev.isPopupTrigger())
                        menu.show(ev.getComponent(), ev.getX(), ev.getY());
                }
                @Override
                public void mouseReleased(MouseEvent ev) {
                    if (ev.isPopupTrigger())
                        menu.show(ev.getComponent(), ev.getX(), ev.getY());
                }

            });

            // This icon is added to the TabPanel lookup only while service mode is on, with a
            // fixed size in the centre of the status bar.
            serviceIconProvider = new StatusBar.ComponentProvider(statusIconLabel, new JXStatusBar.Constraint(
                    JXStatusBar.Constraint.ResizeBehavior.FIXED), StatusBar.Position.CENTER);
        }

        @Override
        public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
            changeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
            changeSupport.removePropertyChangeListener(listener);
        }

        /**
         * Can already show the new value before the background task confirms it, and is reset
         * there on decline or failure.
         */
        private boolean serviceMode;

        @Override
        public boolean isServiceMode() {
            return serviceMode;
        }

        /**
         * The field is set at once, before any confirmation, and the work runs on a
         * RequestProcessor thread, so this returns before the dialog. The field goes back to the
         * old value if the user declines or a ConfigException or BusyException occurs.
         */
        @Override
        public void setServiceMode(final boolean serviceMode) {
            // The old value is kept both to restore it on decline or failure and as the old value
            // of the change event.
            final boolean oldValue = this.serviceMode;
            this.serviceMode = serviceMode;
            // The TabPanel is looked up on the calling thread, so the background task works on the
            // panel that was current when the call was made.
            final TabPanel<TeraSwitchDataModel> tabPanel = (TabPanel<TeraSwitchDataModel>) WindowManager.getInstance().getLookup().
                    lookup(TabPanel.class);

            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    int state = -1;
                    if (isVerbose()) {
                        if (serviceMode) {
                            state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    org.openide.util.NbBundle.getMessage(ServiceModeAction.class, "action.service.enable.message"),
                                    org.openide.util.NbBundle.getMessage(ServiceModeAction.class, "action.service.enable.title"),
                                    0);
                        } else {
                            state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    org.openide.util.NbBundle.getMessage(ServiceModeAction.class, "action.service.disable.message"),
                                    org.openide.util.NbBundle.getMessage(ServiceModeAction.class, "action.service.disable.title"),
                                    0);
                        }
                    } else {
                        // The silent path confirms automatically and turns verbose back on, so a
                        // caller wanting another silent change must call setVerbose(false) before
                        // each such call.
                        state = 0;
                        setVerbose(true);
                    }
                    // 0 is the confirming answer
                    if (state == 0) {
                        try {
                            // In client-update mode the model's setServiceMode is not called; only
                            // the lookup items and the change event are updated.
                            if (!isClientUpdateMode()) {
                                tabPanel.getModel().setServiceMode(SERVICE_MODE_BROADCAST, serviceMode);
                            } else {
                                setClientUpdateMode(true);
                            }
                            // enable/disable plugin depending on service mode
                            if (serviceMode) {
                                // The plugin and icon are present only while service mode is on;
                                // the plugin then reports which providers stay enabled.
                                tabPanel.replaceLookupItem(edp);
                                tabPanel.replaceLookupItem(serviceIconProvider);
                            } else {
                                tabPanel.removeLookupItem(edp);
                                tabPanel.removeLookupItem(serviceIconProvider);
                            }
                            // PropertyChangeSupport fires nothing when the old and new values are
                            // equal, so turning the mode off while already off gives no event.
                            changeSupport.firePropertyChange(PROPERTY_SERVICE_MODE, oldValue, serviceMode);
                        } catch (ConfigException ex) {
                            // The exception skips the lookup changes and the event, so only the
                            // flag needs to be reset before the error dialog.
                            ServiceMode.this.serviceMode = oldValue;
                            ConfigErrorOptionPane.showError("", ex);
                        } catch (BusyException ex) {
                            ServiceMode.this.serviceMode = oldValue;
                            BusyDialog.showDialog();
                        }
                    } else {
                        // Any answer other than 0 counts as declining and restores the old flag
                        // without touching the model or the lookup.
                        ServiceMode.this.serviceMode = oldValue;
                    }
                }
            });
        }

        @Override
        public void setVerbose(boolean verbose) {
            this.verbose = verbose;
        }

        @Override
        public boolean isVerbose() {
            return verbose;
        }

        @Override
        public void setClientUpdateMode(boolean clientUpdateMode) {
            this.clientUpdateMode = clientUpdateMode;
        }

        @Override
        public boolean isClientUpdateMode() {
            return clientUpdateMode;
        }

        /**
         * Supply information about what is enabled and what is disabled in the
         * given service mode.
         */
        private static final class EnableDisablePlugin implements EnableDisableProviderFeature {
            /**
             * isEnabled compares classes by equality, so only these three exact provider classes
             * count as enabled and their subclasses do not.
             */
            private final List<Class> supportedProvider = new ArrayList<>();

            EnableDisablePlugin() {
                supportedProvider.add(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
                supportedProvider.add(FirmwareProvider.UpdateFirmwarePanelProvider.class);
                supportedProvider.add(ActivateProvider.ActivateConfigPanelProvider.class);
            }

            @Override
            public boolean isEnabled(Class providerClass) {
                return supportedProvider.contains(providerClass);
            }
        }
    }
}
