/*
 * A tabbed pane whose tab headers are CloseableTab instances and which asks before letting a tab
 * close. createTabComponent builds each header, gives it the popup actions stored under the
 * component's name, and makes the close button call remove. handleRemoveComponent runs a chain of
 * checks and dialogs over the component's Lookup; any step that returns false stops the close.
 * Every dialog holds the shared DialogQueue lock while it is shown. With no tabs open, a product
 * logo is painted in the lower left corner.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.component.TabbedPane;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class CloseableTabbedPane extends TabbedPane {

    private static final Logger LOG = Logger.getLogger(CloseableTabbedPane.class.getName());

    /**
     * Action lists are keyed by component name. The initial empty map makes every lookup return
     * null, so tabs have no popup until setActions supplies a map; setActions must not be given
     * null, because createTabComponent calls get on it.
     */
    private Map<String, List<Action>> actions = Collections.<String, List<Action>>emptyMap();

    private final Icon logo = UIManager.getIcon("ProductLogo_Grey");

    public CloseableTabbedPane() {
        setRemoveOnMiddleMouseButton(true);
    }
    
    public void setActions(final Map<String, List<Action>>actions) {
        this.actions = actions;
    }

    @Override
    protected Component createTabComponent(final String title, final Icon icon, final Component component) {
        final CloseableTab tab = new CloseableTab(component, title, icon);
        // A component whose name is null or absent from the map gets a null list, and setActions
        // on the tab then removes the popup.
        final List<Action> actionList = actions.get(component.getName());
        setComponentActions(component, actionList);
        tab.setActions(actionList);
        tab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The close button removes this specific component, whatever its current index is.
                remove(component);
            }
        });
        return tab;
    }

    @Override
    protected boolean handleRemoveComponent(final Component component) {
        boolean retValue = true;
        if (component instanceof Lookup.Provider) {
            final Lookup lkp = Lookup.Provider.class.cast(component).getLookup();
            final ConfigDataModel configDataModel = lkp.lookup(ConfigDataModel.class);
            if (configDataModel instanceof SwitchDataModel) {
                final SwitchDataModel switchDataModel = (SwitchDataModel) configDataModel;
                if (hasLocalChanges(switchDataModel)) {
                    return false;
                }
                if (!disableServiceMode(lkp)) {
                    return false;
                }
                saveConfigurationChanges(switchDataModel);
                if (!closeConnection(lkp)) {
                    return false;
                }
            } else {
                if (!saveOfflineConfig(lkp)) {
                    return false;
                }
            }
            // Only after every prompt has allowed the close are the DisconnectFeature items taken
            // out of the TabPanel's lookup and the panel destroyed.
            if (component instanceof TabPanel) {
                for (DisconnectFeature cookie : lkp.lookupAll(DisconnectFeature.class)) {
                    ((TabPanel) component).removeLookupItem(cookie);
                }
                ((TabPanel) component).destroy();
            }
            if (configDataModel != null) {
                configDataModel.clear();            
            }
            // the tab is closed; request a garbage collection
            System.gc();
        }

        return retValue;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The logo's bottom edge sits 22 px above the pane's bottom edge. For example, a height of
        // 400 and an icon 60 high give y = 400 - 22 - 60 = 318.
        if (0 == getTabCount() && null != logo) {
            int height = getSize().height;
            logo.paintIcon(this, g, 0, height - 22 - logo.getIconHeight());
        }
    }

    /**
     * Returns true, which blocks the close, only when the model has local changes and the user
     * answers NO. YES, or closing the dialog, which leaves result at CLOSED_OPTION (-1), lets the
     * close continue.
     */
    private boolean hasLocalChanges(final SwitchDataModel model) {
        if (model.hasLocalChanges()) {
            int result = -1;
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            // The DialogQueue lock is held for the whole modal dialog and released in finally, so
            // an exception from the dialog cannot leave it locked.
            try {
                result = JOptionPane.showConfirmDialog(CloseableTabbedPane.this,
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.message"),
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.title"),
                        JOptionPane.YES_NO_OPTION);
            } finally {
                lock.unlock();
            }

            if (result == JOptionPane.NO_OPTION) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prompts only when at least one ServiceModeFeature is in service mode and at least one
     * UserRightsFeature reports admin; in every other case it returns true.
     */
    private boolean disableServiceMode(final Lookup lkp) {
        final Collection<? extends ServiceModeFeature> serviceModeFeature = lkp.lookupAll(ServiceModeFeature.class);
        if (!serviceModeFeature.isEmpty()) {
            boolean serviceMode = false;
            boolean hasAdminRights = false;
            for (ServiceModeFeature feature : serviceModeFeature) {
                if (feature.isServiceMode()) {
                    serviceMode = true;
                    break;
                }
            }
            final Collection<? extends UserRightsFeature> userRightsFeature = lkp.lookupAll(UserRightsFeature.class);
            if (!userRightsFeature.isEmpty()) {
                for (UserRightsFeature feature : userRightsFeature) {
                    if (feature.isAdmin()) {
                        hasAdminRights = true;
                        break;
                    }
                }
            }
            if (serviceMode && hasAdminRights) {
                final int result;
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    result = JOptionPane.showConfirmDialog(CloseableTabbedPane.this,
                            NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.text"),
                            NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.title"),
                            JOptionPane.YES_NO_CANCEL_OPTION);
                } finally {
                    lock.unlock();
                }
                // YES turns verbose output and service mode off on each feature that is in service
                // mode, then continues. NO continues and leaves service mode on. Cancel, or
                // closing the dialog, aborts the close.
                if (JOptionPane.YES_OPTION == result) {
                    for (ServiceModeFeature feature : serviceModeFeature) {
                        if (feature.isServiceMode()) {
                            feature.setVerbose(false);
                            feature.setServiceMode(false);
                        }
                    }
                    return true;
                } else if (JOptionPane.NO_OPTION != result) {
                    return false;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Asks only when the model both requires a save and is still connected. A failed save is
     * logged and the close still goes on, because this method cannot veto it.
     */
    private void saveConfigurationChanges(final SwitchDataModel model) {
        if (model.requiresSave() && model.isConnected()) {
            final int result;
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                result = JOptionPane.showConfirmDialog(CloseableTabbedPane.this,
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.text"),
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.title"),
                        JOptionPane.YES_NO_OPTION);
            } finally {
                lock.unlock();
            }
            if (JOptionPane.YES_OPTION == result) {
                try {
                    model.save();
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * A running firmware update vetoes the close. Otherwise the external connection and then the
     * main connection are closed on a RequestProcessor thread, and true is returned at once
     * without waiting for that work.
     */
    private boolean closeConnection(final Lookup lkp) {
        final ConnectionModel connectionModel = lkp.lookup(ConnectionModel.class);
        if (connectionModel != null) {
            UpdateFirmwareFeature uff = lkp.lookup(UpdateFirmwareFeature.class);
            if (uff != null && uff.isRunning()) {
                return false;
            } else {
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        connectionModel.closeExternalConnection();
                        connectionModel.closeConnection();
                    }
                });
            }
        }
        return true;
    }

    private boolean saveOfflineConfig(final Lookup lkp) {
        final Collection<? extends SaveFeature> saveFeatures = lkp.lookupAll(SaveFeature.class);
        // No dialog appears unless at least one SaveFeature reports hasChanged.
        if (!saveFeatures.isEmpty()) {
            // check if anything has changed
            boolean changed = false;
            for (SaveFeature feature : saveFeatures) {
                if (feature.hasChanged()) {
                    changed = true;
                    break;
                }
            }
            if (changed) {
                final int result;
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    result = JOptionPane.showConfirmDialog(CloseableTabbedPane.this,
                            NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.text"),
                            NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.title"),
                            JOptionPane.YES_NO_CANCEL_OPTION);
                } finally {
                    lock.unlock();
                }
                // YES saves only the features that have changed and continues. CANCEL aborts the
                // close. NO, or closing the dialog (CLOSED_OPTION, which differs from
                // CANCEL_OPTION), continues without saving.
                if (JOptionPane.YES_OPTION == result) {
                    for (SaveFeature saveFeature : saveFeatures) {
                        if (saveFeature.hasChanged()) {
                            saveFeature.save();
                        }
                    }
                    return true;
                } else if (JOptionPane.CANCEL_OPTION == result) {
                    return false;
                }
            }
        }
        return true;
    }
}
