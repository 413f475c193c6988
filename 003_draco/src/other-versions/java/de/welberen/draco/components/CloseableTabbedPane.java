/*
 * A tabbed pane whose tabs can be closed and carry per-component actions, and which guards each
 * tab removal with checks on that tab's lookup. Before a tab that exposes a lookup goes away,
 * handleRemoveComponent may ask about unsaved local changes, service mode, saving to the device or
 * saving offline edits, and any of these can keep the tab open. It then closes the connection in
 * the background, destroys the panel and clears its data model. The pane also listens for
 * EncodingFeature changes in the window manager's lookup and copies the selected tab's charset
 * into the default.charset system property.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EncodingFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.ui.component.TabbedPane;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;

public class CloseableTabbedPane extends TabbedPane implements LookupListener {

    private static final Logger LOG = Logger.getLogger(CloseableTabbedPane.class.getName());

    /**
     * Action lists keyed by component name; the map stays empty until setActions is called, so
     * tabs created before then get a null list.
     */
    private Map<String, List<Action>> actions = Collections.emptyMap();
    private final Lookup.Result<EncodingFeature> configModeLookupResult;

    public CloseableTabbedPane() {
        // remove closable tabs on middle mouse button
        setRemoveOnMiddleMouseButton(true);
        // update the default charset whenever the encoding features change
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(EncodingFeature.class);
        // The result is kept in a field so it stays referenced for as long as this pane listens to
        // it; each change to the EncodingFeature set calls resultChanged.
        configModeLookupResult.addLookupListener(this);
    }

    public void setActions(Map<String, List<Action>> actions) {
        // The map is stored as given and is read again each time a tab component is created.
        this.actions = actions;
    }

    @Override
    protected Component createTabComponent(String title, Icon icon, final Component component) {
        final CloseableTab tab = new CloseableTab(component, title, icon);
        // The list is found by the component's name, so a component with no matching entry passes
        // null to both calls below.
        final List<Action> actionList = actions.get(component.getName());
        setComponentActions(component, actionList);
        tab.setActions(actionList);
        tab.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Closing the tab removes exactly the component this tab was created for.
                remove(component);
            }
        });
        return tab;
    }

    /**
     * Overwrite this method to implement your own behaviour. Note that if you
     * return true, remove on this component will take place (not your
     * responsibilty).
     *
     * @param component the component
     * @return true if the component may be removed.
     */
    @Override
    protected boolean handleRemoveComponent(final Component component) {
        boolean retValue = true;
        // Components that do not expose a lookup are always allowed to close without any checks or
        // cleanup.
        if (component instanceof Lookup.Provider) {
            final Lookup lkp = Lookup.Provider.class.cast(component).getLookup();
            final ConfigDataModel configDataModel = lkp.lookup(ConfigDataModel.class);

            if (configDataModel instanceof SwitchDataModel) {
                final SwitchDataModel switchDataModel = (SwitchDataModel) configDataModel;

                if (component instanceof LookupModifiable) {
                    // Starts as true, so if the check does not finish in time the user is still
                    // asked before the tab closes.
                    final AtomicBoolean hasLocalChanges = new AtomicBoolean(true);
                    final AtomicBoolean finished = new AtomicBoolean(false);
                    // The check runs on the component's single-process request processor while
                    // this thread polls every 100 ms until the task listener or the 10-second
                    // daemon timer sets the flag. For example, a check that takes 3 s ends the
                    // loop after about 30 sleeps, with hasLocalChanges holding the model's answer.
                    final Task task = SingleProcessRequestProcessor.getDefault((LookupModifiable) component).post(() -> {
                        hasLocalChanges.getAndSet(switchDataModel.hasLocalChanges());
                    });
                    task.addTaskListener(task1 -> {
                       finished.getAndSet(true);
                    });
                    // stop waiting for the check after 10 seconds
                    final java.util.Timer timer = new java.util.Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finished.getAndSet(true);
                        }
                    }, 10000);
                    while (!finished.getAndSet(false)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {}
                    }
                    timer.cancel();

                    if (hasLocalChanges.get()) {
                        final int result = OptionPane.showConfirmDialog(this,
                                NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.message"),
                                NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.title"),
                                JOptionPane.YES_NO_OPTION);
                        // No keeps the tab open; Yes or closing the dialog lets the removal
                        // continue.
                        if (result == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    }
                }

                // Order matters here: service mode is left first, then a save to the device is
                // offered, and the connection is closed last. A false from either boolean step
                // keeps the tab open.
                if (!disableServiceMode(lkp)) {
                    return false;
                }
                saveConfigurationChanges(switchDataModel);
                if (!closeConnection(lkp)) {
                    return false;
                }
            } else //check if there are changes to save
            if (!saveOfflineConfig(lkp)) {
                // A model that is not a switch model, or no model at all, only gets the offline
                // save prompt; Cancel there keeps the tab.
                return false;
            }

            if (component instanceof TabPanel) {
                // DisconnectFeature items are taken out of the panel's lookup before the panel is
                // destroyed.
                final Collection<? extends DisconnectFeature> collection = lkp.lookupAll(DisconnectFeature.class);
                for (DisconnectFeature cookie : collection) {
                    ((TabPanel) component).removeLookupItem(cookie);
                }
                ((TabPanel) component).destroy();
            }
            if (configDataModel != null) {
                configDataModel.clear();
            }
            // A garbage collection is requested after the model's data has been cleared.
            System.gc();
        }
        return retValue;
    }

    private boolean disableServiceMode(final Lookup lkp) {
        // Returns false only when the user cancels or closes the prompt. Without service-mode
        // features, without active service mode or without admin rights, no prompt appears and the
        // result is true.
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
                final int result = OptionPane.showConfirmDialog(this,
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.text"),
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.title"),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                // OK_OPTION and YES_OPTION share the value 0, so this branch is the Yes answer:
                // every feature still in service mode has verbose output and service mode switched
                // off.
                if (JOptionPane.OK_OPTION == result) {
                    for (ServiceModeFeature feature : serviceModeFeature) {
                        if (feature.isServiceMode()) {
                            feature.setVerbose(false);
                            feature.setServiceMode(false);
                        }
                    }
                    return true;
                } else if (JOptionPane.NO_OPTION != result) {
                    // No lets the close go ahead with service mode left on; Cancel or closing the
                    // dialog stops the close.
                    return false;
                }
            }
            return true;
        }
        // no service mode needed.
        return true;
    }

    private void saveConfigurationChanges(SwitchDataModel model) {
        // The prompt appears only for a connected model with unsaved changes. A failed save is
        // logged, and the close continues anyway.
        if (model.requiresSave() && model.isConnected()) {
            final int result = OptionPane.showConfirmDialog(this,
                    NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.text"),
                    NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.title"),
                    JOptionPane.YES_NO_OPTION);
            if (JOptionPane.OK_OPTION == result) {
                try {
                    model.save();
                } catch (ConfigException | BusyException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private boolean closeConnection(Lookup lkp) {
        final ConnectionModel connectionModel = lkp.lookup(ConnectionModel.class);
        if (connectionModel != null) {
            final UpdateFirmwareFeature uff = lkp.lookup(UpdateFirmwareFeature.class);
            // A firmware update that is still running keeps the tab open.
            if (uff != null && uff.isRunning()) {
                return false;
            }
            // close the connections in a background task
            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    // This runs on a background thread, so closeConnection has already returned
                    // true by the time the connections close; the external connection is closed
                    // before the main one.
                    connectionModel.closeExternalConnection();
                    connectionModel.closeConnection();
                }
            });
        }
        return true;
    }

    private boolean saveOfflineConfig(final Lookup lkp) {
        final Collection<? extends SaveFeature> saveFeatures = lkp.lookupAll(SaveFeature.class);
        if (!saveFeatures.isEmpty()) {
            boolean changed = false;
            for (SaveFeature feature : saveFeatures) {
                if (feature.hasChanged()) {
                    changed = true;
                    break;
                }
            }
            if (changed) {
                final int result = OptionPane.showConfirmDialog(this,
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.text"),
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.title"),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                // Yes saves each changed feature, No leaves the changes unsaved and allows the
                // close, and Cancel stops it; closing the dialog also allows the close.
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
            return true;
        }
        return true;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Only the selected tab counts. If it exposes no lookup, the property keeps its previous
        // value; a missing model or charset sets it to the default encoding name.
        final Component comp = getSelectedComponent();
        if (comp instanceof Lookup.Provider) {
            final Lookup lkp = Lookup.Provider.class.cast(comp).getLookup();
            final ConfigDataModel configDataModel = lkp.lookup(ConfigDataModel.class);
            if (configDataModel != null && configDataModel.getCharset() != null) {
                System.setProperty("default.charset", configDataModel.getCharset().name());
            } else {
                System.setProperty("default.charset", Utilities.CharSet.DEFAULT.getEncodingName());
            }
        }
    }
}
