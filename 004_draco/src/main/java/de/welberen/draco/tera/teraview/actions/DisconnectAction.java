/*
 * Enables disconnect only while the window lookup holds a DisconnectFeature and the current tab
 * panel's model is a TeraSwitchDataModel. This is rechecked whenever the DisconnectFeature result
 * changes. Firing the action does nothing while a firmware update is running. Otherwise it posts a
 * temporary status message and calls close. closeImpl shows an information message on the event
 * thread and then runs the registered close action.
 */
package de.welberen.draco.tera.teraview.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.action.AbstractDisconnectAction;
import de.welberen.draco.common.ui.action.CloseAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class DisconnectAction extends AbstractDisconnectAction implements LookupListener {

    private final Lookup.Result<DisconnectFeature> lookupResult;

    public DisconnectAction() {
        // The result is kept in a field for the action's lifetime, because a Lookup.Result that is
        // no longer referenced can be garbage collected and stop notifying its listeners.
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(DisconnectAction.class, "action.disconnect.tooltip"));
        // No change event has happened yet, so the initial enabled state is computed directly with
        // a null event.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        if (null != tabPanel.getModel()) {
            final UpdateFirmwareFeature uff = WindowManager.getInstance().getLookup().lookup(UpdateFirmwareFeature.class);
            //if a firmwareupdate is running: disconnect is blocked
            if (null != uff && uff.isRunning()) {
                return;
            }
        }
        tabPanel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(DisconnectAction.class, "action.disconnect.status.disconnected"), tabPanel));
        close();
    }

    @Override
    protected void closeImpl() {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), org.openide.util.NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close"),
                        org.openide.util.NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close.title"), OptionPane.INFORMATION_MESSAGE);

                // The close action is looked up by its "action.close" id. If nothing is registered
                // under that id, only the information message is shown.
                CloseAction closeAction = (CloseAction) ActionManager.getInstance().getAction("action.close");

                if (null != closeAction) {
                    closeAction.actionPerformed(null);
                }
            }
        });
    }

    @Override
    public final void resultChanged(final LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // For example, with a DisconnectFeature present but a current tab whose model is not a
        // TeraSwitchDataModel, or with no tab at all, the action stays disabled.
        setEnabled(!lookupResult.allInstances().isEmpty() && (null != tabPanel) && (tabPanel.getModel() instanceof TeraSwitchDataModel));
    }
}
