/*
 * Asks the user to confirm, then has the current switch model send a port disconnect and reload
 * its configuration. The action is enabled only while the window lookup holds at least one
 * DisconnectFeature and the looked-up TabPanel has a TeraSwitchDataModel; the listener on the
 * DisconnectFeature result re-runs that check. The click handler runs the dialog, send and reload
 * inside a LockingRunnable on the tab panel, created with DispatchMode.OFF_EDT, and shows an
 * indeterminate status bar item while the send and reload run.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class DisconnectPortsAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * Live DisconnectFeature result; this action listens on it, so adding or removing a feature
     * re-evaluates the enabled state.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;

    public static final String ID = "action.disconnectports"; // NOI18N

    public DisconnectPortsAction() {
        super(NbBundle.getMessage(DisconnectPortsAction.class, "action.disconnectports")); // NOI18N
        setActionCommand(ID);
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(DisconnectPortsAction.class, "action.disconnectports.tooltip")); // NOI18N
        // Called once with a null event to set the initial enabled state, since resultChanged
        // ignores its argument.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        @SuppressWarnings("unchecked")
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            protected void runImpl() {
                AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
                state.set(OptionPane.showConfirmDialog(
                        WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(DisconnectPortsAction.class, "action.disconnectports.disconnect.message"),
                        NbBundle.getMessage(DisconnectPortsAction.class, "action.disconnectports.disconnect.title"), // NOI18N
                        JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE));
                // No or closing the dialog skips the disconnect.
                if (JOptionPane.YES_OPTION == state.get()) {
                    StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(DisconnectPortsAction.class, "action.disconnectports.statusbar")); // NOI18N
                    // The status bar item sits in the blocking component's lookup and is removed
                    // in finally, so it goes away whether the send succeeds or throws.
                    getBlockingComponent().addLookupItem(componentProvider);
                    try {
                        tabPanel.getModel().sendDisconnectPorts();
                        // Runs only after the disconnect was sent without an exception; false is
                        // passed through to reloadConfigData.
                        tabPanel.getModel().reloadConfigData(false);
                    } catch (ConfigException ex) {
                        ConfigErrorOptionPane.showError("", ex);
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    } finally {
                        getBlockingComponent().removeLookupItem(componentProvider);
                    }
                }
            }
        }.run();
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Example: a DisconnectFeature is present but the tab panel holds a different model type,
        // so enabled is false; the tab panel is read fresh on each call, not cached.
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        setEnabled(enabled);
    }
}
