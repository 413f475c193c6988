/*
 * Supplies an online config mode toggle for tabs whose lookup holds a TeraSwitchDataModel. Each
 * ConfigMode builds its status bar icon, with a right-click menu, on the Swing event thread.
 * setEnabled records the new state at once. Then, on a shared single-thread RequestProcessor, it
 * shows or removes that icon in a TabPanel, updates the model, notifies listeners and posts a
 * temporary status message.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.actions.ConfigModeAction;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;

/**
 * Provides the online config mode feature for a <tt>TeraSwitchDataModel</tt>.
 */
@ServiceProvider(service = FeatureProvider.class)
public class ConfigModeFeatureProvider implements FeatureProvider, TokenProvider {

    /**
     * Property name fired to listeners with the old and new enabled values.
     */
    public static final String PROPERTY_ONLINE_CONFIG_MODE = "ConfigMode.OnlineConfigMode";

    public ConfigModeFeatureProvider() {
    }

    @Override
    public Object getFeature(LookupModifiable lm) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (null == model) {
            return null;
        }
        return new ConfigMode();
    }

    @Override
    public Token getToken() {
        // Registered under the full switch configuration token, not the system configuration token
        // used by the other providers here.
        return ConfigurationToolToken.SWITCH_FULL_CONFIGURATION;
    }

    private static final class ConfigMode implements ConfigModeFeature {

        private StatusBar.ComponentProvider configModeIconProvider;
        private boolean enabled = false;

        /**
         * Static and limited to one thread, so toggles from all instances run one after another in
         * posting order.
         */
        private static final RequestProcessor RP = new RequestProcessor("ConfigModeFeatureProvider", 1);

        private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

        ConfigMode() {
            // Building the label is deferred to the event dispatch thread, so
            // configModeIconProvider stays null until that queued task has run.
            SwingUtilities.invokeLater(() -> init());
        }

        private void init() {
            // Two icon paths are given, one for the default and one for the dark theme.
            JLabel statusIconLabel = new JLabel(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/edit-mode.png",
                    "de/welberen/draco/common/ui/resources/darkui/18x18/edit-mode.png"));
            statusIconLabel.setToolTipText(NbBundle.getMessage(ConfigModeAction.class, "action.configmode.tooltip"));
            statusIconLabel.setName("action.configmode.tooltip");
            statusIconLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
            // add a popup menu to toggle the config mode
            final JPopupMenu menu = new JPopupMenu();
            menu.add(ActionManager.getInstance().getAction("action.configmode"));
            // The menu is shown on both press and release because platforms differ in which event
            // reports isPopupTrigger.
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
            // The label is wrapped as a fixed-size item for the centre of the status bar, ready to
            // be put into or taken out of a tab's lookup.
            configModeIconProvider = new StatusBar.ComponentProvider(statusIconLabel, new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), StatusBar.Position.CENTER);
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
            // The flag and the old value are set on the caller's thread, while the visible changes
            // happen later on RP.
            final boolean oldValue = this.enabled;
            this.enabled = enabled;
            // The TabPanel is taken from the window manager's lookup when setEnabled is called,
            // and the posted task works on that panel.
            final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            RP.post(new Runnable() {

                @Override
                public void run() {
                    if (enabled) {
                        // Each branch runs in the same order: update the icon in the tab lookup,
                        // set the model flag, fire the change, then show a short-lived status
                        // message, so listeners see the model already updated.
                        tabPanel.replaceLookupItem(configModeIconProvider);
                        tabPanel.getModel().setOnlineConfigModeEnabled(enabled);
                        changeSupport.firePropertyChange(PROPERTY_ONLINE_CONFIG_MODE, oldValue, enabled);
                        tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.ConfigModeFeatureProvider_activated(), tabPanel));
                    } else {
                        tabPanel.removeLookupItem(configModeIconProvider);
                        tabPanel.getModel().setOnlineConfigModeEnabled(enabled);
                        changeSupport.firePropertyChange(PROPERTY_ONLINE_CONFIG_MODE, oldValue, enabled);
                        tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.ConfigModeFeatureProvider_deactivated(), tabPanel));
                    }
                }
            });
        }

    }

}
