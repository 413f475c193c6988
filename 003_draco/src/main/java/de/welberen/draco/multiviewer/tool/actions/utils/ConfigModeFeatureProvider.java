/*
 * Provides an online-configuration-mode toggle, tied to the SWITCH_SYSTEM_CONFIGURATION token, for
 * tabs whose lookup holds a MultiviewerSwitchDataModel. Each ConfigMode builds its status-bar icon
 * later on the Swing event thread. setEnabled stores the new flag at once and hands confirmation
 * and the model update to a single-threaded RequestProcessor. Turning the mode on asks the user
 * first; on YES it adds the icon to the tab's lookup, updates the model and fires
 * PROPERTY_ONLINE_CONFIG_MODE, and any other answer restores the old flag. Turning it off removes
 * the icon and updates the model without asking.
 */
package de.welberen.draco.multiviewer.tool.actions.utils;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class ConfigModeFeatureProvider implements FeatureProvider, TokenProvider {

    /**
     * Property name fired by ConfigMode whenever the online config mode is actually switched, with
     * the old and new flag as values.
     */
    public static final String PROPERTY_ONLINE_CONFIG_MODE = "ConfigMode.OnlineConfigMode";

    @Override
    public Object getFeature(LookupModifiable lm) {
        // A null result means tabs without a switch data model get no config-mode feature.
        MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);

        if (null == model) {
            return null;
        } else {
            return new ConfigMode();
        }
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_SYSTEM_CONFIGURATION;
    }

    private static final class ConfigMode implements ConfigModeFeature {

        private StatusBar.ComponentProvider configModeIconProvider;
        private boolean enabled = false;
        private final PropertyChangeSupport changeSupport;

        /**
         * Static with throughput 1, so toggles posted by all ConfigMode instances run one after
         * another in submission order. A second setEnabled task waits until the first dialog has
         * been answered.
         */
        private static final RequestProcessor RP = new RequestProcessor("ConfigModeFeatureProvider", 1);

        ConfigMode() {
            changeSupport = new PropertyChangeSupport(this);
            // Swing components are built on the event dispatch thread, so init is deferred.
            // configModeIconProvider stays null until init has run.
            SwingUtilities.invokeLater(() -> init());
        }

        private void init() {
            // Two icon paths are given to ImageIconLoader: one from the defaultui resource folder
            // at 16x16 and one from the darkui folder at 18x18.
            final JLabel statusIconLabel = new JLabel(ImageIconLoader.getImageIcon(
                    "de/welberen/draco/multiviewer/tool/actions/resources/defaultui/16x16/edit-mode-enabled.png", //NOI18N
                    "de/welberen/draco/multiviewer/tool/actions/resources/darkui/18x18/edit-mode-enabled.png")); //NOI18N
            statusIconLabel.setToolTipText(Bundle.ConfigModeFeatureProvider_configmode_tooltip());
            statusIconLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
            final JPopupMenu menu = new JPopupMenu();
            menu.add(ActionManager.getInstance().getAction("action.configmode"));
            // The popup trigger is checked on both press and release because platforms differ on
            // which event reports isPopupTrigger. The menu offers the action.configmode action
            // from the ActionManager.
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
            // Wraps the label as a fixed-size status-bar component in the center position. This
            // provider object is what setEnabled adds to and removes from the tab's lookup.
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
        public void setEnabled(boolean enabled) {
            // The field changes before the dialog runs, so isEnabled already reports the requested
            // value while the background task is pending. oldValue is kept both for rollback and
            // for the change event.
            boolean oldValue = this.enabled;
            this.enabled = enabled;

            // The TabPanel is taken from the WindowManager's global lookup at call time, not from
            // the lookup that was passed to getFeature.
            final TabPanel<MultiviewerSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            // Posting moves the blocking confirm dialog off the calling thread. The lookup change,
            // the model update and the event all happen on the RequestProcessor thread.
            RP.post(() -> {
                if (enabled) {
                    int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.ConfigModeFeatureProvider_configmode_activate_message(),
                            Bundle.ConfigModeFeatureProvider_configmode_activate_title(),
                            JOptionPane.YES_NO_OPTION);
                    // Example: enabling from false with a YES answer adds the icon provider, sets
                    // the model flag to true and fires old false, new true.
                    if (state == JOptionPane.YES_OPTION) {
                        tabPanel.replaceLookupItem(configModeIconProvider);
                        tabPanel.getModel().setOnlineConfigModeEnabled(enabled);
                        changeSupport.firePropertyChange(PROPERTY_ONLINE_CONFIG_MODE, oldValue, enabled);

                    } else {
                        // On NO or a dismissed dialog no event fires, and the flag returns to its
                        // previous value.
                        this.enabled = oldValue;
                    }
                } else {
                    // Disabling needs no confirmation. It removes the status-bar icon provider
                    // from the tab's lookup before updating the model and firing the event.
                    tabPanel.removeLookupItem(configModeIconProvider);
                    tabPanel.getModel().setOnlineConfigModeEnabled(enabled);
                    changeSupport.firePropertyChange(PROPERTY_ONLINE_CONFIG_MODE, oldValue, enabled);
                }
            });
        }

    }

}
