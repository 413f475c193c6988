/*
 * Tabbed pane whose tab headers are CloseableTab instances, each with a popup built from the
 * action list stored under its component's name. handleRemoveComponent runs a fixed sequence
 * before a tab goes and returns false to stop it. For a SwitchDataModel the sequence is a
 * local-change check with a bounded wait, a service-mode prompt, an on-device save prompt and
 * closing the connection. Any other model gets an offline-save prompt instead. The lookup is then
 * cleaned up, the TabPanel is destroyed and the model is cleared.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.component.TabbedPane;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class CloseableTabbedPane extends TabbedPane {

	private static final Logger LOG = Logger.getLogger(CloseableTabbedPane.class.getName());
	
	/**
	 * The empty default lets createTabComponent look up actions before setActions is ever called.
	 */
	private Map<String, List<Action>> actions = Collections.emptyMap();

	public CloseableTabbedPane() {
		setRemoveOnMiddleMouseButton(true);
	}

	public void setActions(Map<String, List<Action>> actions) {
		this.actions = actions;
	}

	@Override
	protected Component createTabComponent(String title, Icon icon, Component component) {
		final CloseableTab tab = new CloseableTab(component, title, icon);
		// The lookup key is the component name; a missing entry gives null, which the tab treats
		// as no popup.
		final List<Action> actionList = actions.get(component.getName());
    setComponentActions(component, actionList);
    tab.setActions(actionList);

		tab.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A click on the tab's close button removes its component from this pane.
				remove(component);
			}
		});

		return tab;
	}

	@Override
	protected boolean handleRemoveComponent(Component component) {
		boolean retValue = true;
		if (component instanceof Lookup.Provider) {
			final Lookup lkp = ((Lookup.Provider) Lookup.Provider.class.cast(component)).getLookup();
			final ConfigDataModel configDataModel = lkp.lookup(ConfigDataModel.class);
			if (configDataModel instanceof SwitchDataModel) {
				final SwitchDataModel switchDataModel = (SwitchDataModel) configDataModel;
				
				if (component instanceof LookupModifiable) {
					// Starts as true, so a check that does not finish in time is treated as having
					// changes and the user is asked.
					final AtomicBoolean hasLocalChanges = new AtomicBoolean(true);
					final AtomicBoolean finished = new AtomicBoolean(false);
					// The check runs on the component's SingleProcessRequestProcessor. finished is
					// set by the task listener when the task ends, or by the timer.
					RequestProcessor.Task task = SingleProcessRequestProcessor.getDefault((LookupModifiable)component).post(() -> hasLocalChanges.getAndSet(switchDataModel.hasLocalChanges()));
					task.addTaskListener(task1 -> finished.getAndSet(true));
					final Timer timer = new Timer(true);
					timer.schedule(new TimerTask() {
							@Override
							public void run() {
								finished.getAndSet(true);
							}
					}, 10000); // maximum wait: 10s
					// Polls every 100 ms, so the calling thread waits at most about the timer
					// delay.
					while (!finished.getAndSet(false)) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
						}
					}
					timer.cancel();
					if (hasLocalChanges.get()) {
						int result = OptionPane.showConfirmDialog(this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.message"),
								NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.title"),
								JOptionPane.YES_NO_OPTION);
						// Only NO stops the close; YES or closing the dialog goes on.
						if (result == JOptionPane.NO_OPTION) {
							return false;
						}
					}
				}
				
				// The order matters: service mode first, then the device save, then the connection
				// close. Any refusal stops before the later steps run.
				if (!disableServiceMode(lkp)) {
					return false;
				}
				saveConfigurationChanges(switchDataModel);
				if (!closeConnection(lkp)) {
					return false;
				}
			} else if (!saveOfflineConfig(lkp)) {
				return false;
			}
			
			// DisconnectFeature items are removed before destroy.
			if (component instanceof TabPanel) {
				for (final DisconnectFeature cookie : lkp.lookupAll(DisconnectFeature.class)) {
					((TabPanel) component).removeLookupItem(cookie);
				}
				((TabPanel) component).destroy();
			}

			if (configDataModel != null) {
				configDataModel.clear();
			}
			
			// cleanup of memory
			System.gc();
		}
		return retValue;
	}

	/**
	 * The prompt appears only when some feature is in service mode and some UserRightsFeature
	 * reports admin. Result 0 switches verbose and service mode off on every active feature and 1
	 * leaves them on. Any other result, such as cancel (2) or a closed dialog (-1), returns false.
	 */
	private boolean disableServiceMode(Lookup lkp) {
		Collection<? extends ServiceModeFeature> serviceModeFeature = lkp.lookupAll(ServiceModeFeature.class);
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
				for (final UserRightsFeature feature : userRightsFeature) {
					if (feature.isAdmin()) {
						hasAdminRights = true;
						break;
					}
				}
			}

			if (serviceMode && hasAdminRights) {
				int result = OptionPane.showConfirmDialog(this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.text"),
						NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.title"), JOptionPane.YES_NO_CANCEL_OPTION);
				if (0 == result) {
					for (ServiceModeFeature feature : serviceModeFeature) {
						if (feature.isServiceMode()) {
							feature.setVerbose(false);
							feature.setServiceMode(false);
						}
					}
				} else if (1 != result) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Asks only when the model needs saving and is still connected. A failed save is logged and
	 * the close goes on, since this method cannot stop it.
	 */
	private void saveConfigurationChanges(SwitchDataModel model) {
		if (model.requiresSave() && model.isConnected()) {
			int result = OptionPane.showConfirmDialog(this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.text"),
					NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.title"), JOptionPane.YES_NO_OPTION);
			if (0 == result) {
				try {
					model.save();
				} catch (ConfigException | BusyException ex) {
					LOG.log(Level.SEVERE, null, ex);
				}
			}
		}
	}

	/**
	 * A running firmware update blocks the close. Otherwise the external and then the main
	 * connection are closed on a background RequestProcessor, so this returns before they are
	 * closed.
	 */
	private boolean closeConnection(final Lookup lkp) {
		final ConnectionModel connectionModel = lkp.lookup(ConnectionModel.class);
		if (connectionModel != null) {
			final UpdateFirmwareFeature uff = lkp.lookup(UpdateFirmwareFeature.class);
			if (uff != null && uff.isRunning()) {
				return false;
			}
			RequestProcessor.getDefault().post(new Runnable() {
				@Override
				public void run() {
					connectionModel.closeExternalConnection();
					connectionModel.closeConnection();
				}
			});
		}
		return true;
	}

	/**
	 * Asks once if any SaveFeature has changed. Result 0 saves each changed one and 2 (cancel)
	 * returns false. Result 1 or a closed dialog (-1) drops the changes and lets the close go on.
	 */
	private boolean saveOfflineConfig(Lookup lkp) {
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
				int result = OptionPane.showConfirmDialog(this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.text"),
						NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
				if (0 == result) {
					for (SaveFeature saveFeature : saveFeatures) {
						if (saveFeature.hasChanged()) {
							saveFeature.save();
						}
					}
				} else if (2 == result) {
					return false;
				}
			}
		}
		return true;
	}

}
