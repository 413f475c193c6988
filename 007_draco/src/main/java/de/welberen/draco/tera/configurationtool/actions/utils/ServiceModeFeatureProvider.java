/*
 * Offers a service mode feature for switch models. It turns service mode on or off on the
 * connected switch and shows a red status bar icon while the mode is on. setServiceMode stores the
 * new value at once, then, on a RequestProcessor thread, may ask the user to confirm. After that
 * it sends the change to the current TabPanel's switch model, adds or removes the icon and an
 * enable/disable plugin in the tab panel's lookup, and fires a property change. If the user
 * refuses or the switch reports an error, the previous value is restored.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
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
import java.util.concurrent.locks.Lock;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class, position = 1)
public class ServiceModeFeatureProvider implements FeatureProvider, TokenProvider {

    /**
     * Property name under which listeners receive the old and new service mode after a successful
     * change.
     */
    public static final String PROPERTY_SERVICE_MODE = "ServiceMode.ServiceMode";

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (null == switchDataModel) {
            return null;
        }
        // Each request creates a separate ServiceMode whose service, verbose and client update
        // flags all start as false.
        return new ServiceMode();
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    private static final class ServiceMode implements ServiceModeFeature {

        private static final int SERVICE_MODE_BROADCAST = 255;

        /**
         * Built once in the constructor and added to or removed from the tab panel's lookup as
         * service mode changes.
         */
        private StatusBar.ComponentProvider serviceIconProvider;

        private boolean verbose;
        private boolean clientUpdateMode;
        private boolean serviceMode;
        private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

        /**
         * This lookup item is present only while service mode is on, and it enables the firmware
         * update and configuration activation panel providers.
         */
        private EnableDisablePlugin edp = new EnableDisablePlugin();

        public ServiceMode() {
            JLabel statusIconLabel = new JLabel(
                    ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_service.png", false));
            statusIconLabel.setOpaque(true);
            statusIconLabel.setBackground(Color.red);
            statusIconLabel.setToolTipText(NbBundle.getMessage(ServiceModeAction.class, "action.service.tooltip"));
            statusIconLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));

            final JPopupMenu menu = new JPopupMenu();
            menu.add(ActionManager.getInstance().getAction("action.service"));
            // Both the press and the release are checked because platforms differ in which of the
            // two events is the popup trigger.
            statusIconLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent ev) {
                    if (ev.isPopupTrigger()) {
                        menu.show(ev.getComponent(), ev.getX(), ev.getY());
                    }
                }

                @Override
                public void mouseReleased(MouseEvent ev) {
                    if (ev.isPopupTrigger()) {
                        menu.show(ev.getComponent(), ev.getX(), ev.getY());
                    }
                }
            });

            // A fixed-size entry in the center of the status bar, so the icon is not stretched.
            serviceIconProvider = new StatusBar.ComponentProvider(statusIconLabel, new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), StatusBar.Position.CENTER);
        }

        @Override
        public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
            changeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
            changeSupport.removePropertyChangeListener(listener);
        }

        @Override
        public boolean isServiceMode() {
            return serviceMode;
        }

        @Override
        public void setServiceMode(final boolean serviceMode) {
            // The new value is set before confirmation, so isServiceMode reports it at once; every
            // path below that refuses or fails writes oldValue back.
            final boolean oldValue = this.serviceMode;
            this.serviceMode = serviceMode;
            // The TabPanel is taken on the calling thread, so the background task works on the tab
            // that was current when the change was requested.
            final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    // Starts at -1 so that only an explicit confirmation or the non-verbose path
                    // can reach the apply branch.
                    int state = -1;
                    // When verbose is false, the change is applied without asking and verbose is
                    // set to true, so later changes do ask. Because a new ServiceMode starts with
                    // verbose false, its first change never shows a dialog.
                    if (isVerbose()) {
                        // Holding the DialogQueue lock keeps this confirmation from overlapping
                        // other dialogs that take the same lock; the finally block releases it
                        // even if the dialog throws.
                        final Lock lock = DialogQueue.getInstance().getLock();
                        lock.lock();
                        try {
                            if (serviceMode) {
                                state = JOptionPane.showConfirmDialog(
                                        WindowManager.getInstance().getMainFrame(),
                                        NbBundle.getMessage(ServiceModeAction.class, "action.service.enable.message"),
                                        NbBundle.getMessage(ServiceModeAction.class, "action.service.enable.title"),
                                        JOptionPane.YES_NO_OPTION);
                            } else {
                                state = JOptionPane.showConfirmDialog(
                                        WindowManager.getInstance().getMainFrame(),
                                        NbBundle.getMessage(ServiceModeAction.class, "action.service.disable.message"),
                                        NbBundle.getMessage(ServiceModeAction.class, "action.service.disable.title"),
                                        JOptionPane.YES_NO_OPTION);
                            }
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        state = JOptionPane.OK_OPTION;
                        setVerbose(true);
                    }
                    // JOptionPane.YES_OPTION and OK_OPTION are both 0, so a Yes answer passes this
                    // test.
                    if (state == JOptionPane.OK_OPTION) {
                        try {
                            // In client update mode, the switch model's setServiceMode is skipped;
                            // only the flag is set, and the lookup changes and event still follow.
                            if (!isClientUpdateMode()) {
                                ((TeraSwitchDataModel) tabPanel.getModel()).setServiceMode(SERVICE_MODE_BROADCAST, serviceMode);
                            } else {
                                ServiceMode.this.setClientUpdateMode(true);
                            }

                            if (serviceMode) {
                                tabPanel.replaceLookupItem(edp);
                                tabPanel.replaceLookupItem(serviceIconProvider);
                            } else {
                                tabPanel.removeLookupItem(edp);
                                tabPanel.removeLookupItem(serviceIconProvider);
                            }
                            // Fired only after a successful change. PropertyChangeSupport skips
                            // the event when the old and new values are equal, so setting the same
                            // mode again notifies nobody.
                            changeSupport.firePropertyChange(PROPERTY_SERVICE_MODE, oldValue, serviceMode);
                        } catch (ConfigException ex) {
                            // The exception is raised before the lookup items change, so restoring
                            // the flag is enough to return to the previous state.
                            ServiceMode.this.serviceMode = oldValue;
                            CfgError.showError("", ex);
                        } catch (BusyException ex) {
                            // A busy switch is handled the same way: the old value is restored and
                            // the busy dialog is shown instead of an error.
                            ServiceMode.this.serviceMode = oldValue;
                            BusyDialog.showDialog();
                        }
                    } else {
                        // No, or a closed dialog (-1), leaves the mode as it was before the call.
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
         * Enables exactly the three listed provider classes; List.contains compares Class objects
         * by equality, so subclasses of them are not enabled.
         */
        private final static class EnableDisablePlugin implements EnableDisableProviderFeature {

            private List<Class> supportedProvider;

            public EnableDisablePlugin() {
                supportedProvider = new ArrayList<>();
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
