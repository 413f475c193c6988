/*
 * Offers an online configuration mode feature, but only for lookups that hold a
 * TeraSwitchDataModel. Each feature owns a status-bar icon that has a popup menu. setEnabled
 * changes the flag at once, then finishes on a background queue. Enabling first asks for
 * confirmation while holding the DialogQueue lock; on yes it installs the icon in the TabPanel
 * lookup, switches the model's online config mode and fires PROPERTY_ONLINE_CONFIG_MODE. On no it
 * restores the old flag. Disabling skips the dialog: it removes the icon, updates the model and
 * fires the change.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.actions.ConfigModeAction;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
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

@ServiceProvider(service = FeatureProvider.class)
public class ConfigModeFeatureProvider implements FeatureProvider, TokenProvider {

    public static final String PROPERTY_ONLINE_CONFIG_MODE = "ConfigMode.OnlineConfigMode";
    
    @Override
    public Object getFeature(LookupModifiable lm) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (null == model) {
            return null;
        }
        // Every call builds a new ConfigMode, so flag, icon and listeners are not shared between
        // features.
        return new ConfigMode();
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_FULL_CONFIGURATION;
    }

    private static final class ConfigMode implements ConfigModeFeature {
        
        private StatusBar.ComponentProvider configModeIconProvider;
        private boolean enabled = false;
        private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

        /**
         * Static with throughput 1, so tasks posted by every ConfigMode run one at a time, in the
         * order they were posted.
         */
        private static final RequestProcessor RP = new RequestProcessor("ConfigModeFeatureProvider", 1);
        
        public ConfigMode() {
            final JLabel statusIconLabel = new JLabel(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_configmode_enabled.png", false));
            statusIconLabel.setToolTipText(NbBundle.getMessage(ConfigModeAction.class, "action.configmode.tooltip"));
            statusIconLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));

            final JPopupMenu menu = new JPopupMenu();
            menu.add(ActionManager.getInstance().getAction("action.configmode"));
            // Both press and release are checked because the event that counts as popup trigger
            // differs between platforms.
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

            // One provider instance is kept so the same object can later be passed to
            // replaceLookupItem and removeLookupItem.
            configModeIconProvider = new StatusBar.ComponentProvider(statusIconLabel, 
                        new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), StatusBar.Position.CENTER);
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
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(final boolean enabled) {
            final boolean oldValue = this.enabled; // restored if activation is declined
            // The flag changes before confirmation, so isEnabled already reports the requested
            // value while the dialog is open.
            this.enabled = enabled;
            
            // The TabPanel is looked up on the calling thread and captured for the background
            // task, which needs it in both branches.
            final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            
            RP.post(new Runnable() {
                @Override
                public void run() {
                    // -1 differs from YES_OPTION, so the panel is left untouched unless the user
                    // answers yes.
                    int state = -1;
                    if (enabled) {
                        // Holding the DialogQueue lock makes this dialog wait for, and block,
                        // other dialogs that use the same lock.
                        Lock lock = DialogQueue.getInstance().getLock();
                        lock.lock();
                        try {
                            state = JOptionPane.showConfirmDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(ConfigModeAction.class, "action.configmode.activate.message"),
                                    NbBundle.getMessage(ConfigModeAction.class, "action.configmode.activate.title"),
                                    JOptionPane.YES_NO_OPTION);
                        } finally {
                            lock.unlock();
                        }
                        if (state == JOptionPane.YES_OPTION) {
                            tabPanel.replaceLookupItem(configModeIconProvider);
                            tabPanel.getModel().setOnlineConfigModeEnabled(enabled);
                            changeSupport.firePropertyChange(PROPERTY_ONLINE_CONFIG_MODE, oldValue, enabled);
                        } else {
                            // Declining reverts the flag silently: no property change is fired and
                            // the model is not touched.
                            ConfigMode.this.enabled = oldValue;
                        }
                    } else {
                        tabPanel.removeLookupItem(configModeIconProvider);
                        tabPanel.getModel().setOnlineConfigModeEnabled(enabled);
                        // Listeners are notified on the background thread. PropertyChangeSupport
                        // sends nothing when the old and new values match, e.g. disabling when
                        // already disabled still removes the icon but fires no event.
                        changeSupport.firePropertyChange(PROPERTY_ONLINE_CONFIG_MODE, oldValue, enabled);
                    }
                }
            });
        }
    
    }
    
}
