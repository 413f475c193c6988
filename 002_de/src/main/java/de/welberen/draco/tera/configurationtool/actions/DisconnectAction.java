/*
 * Is enabled only while a DisconnectFeature is in the window lookup and the current TabPanel holds
 * a TeraSwitchDataModel, and it re-evaluates this whenever the DisconnectFeature lookup result
 * changes. A disconnect is ignored while a firmware update is running. Otherwise it posts a status
 * message and calls close(), whose closeImpl later shows an information dialog and runs the
 * registered close action on the event thread.
 */
package de.welberen.draco.tera.configurationtool.actions;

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

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class DisconnectAction extends AbstractDisconnectAction implements LookupListener {

    /**
     * Held in a field because a Lookup result must stay strongly referenced to keep delivering
     * change events.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);

    public DisconnectAction() {
        lookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(DisconnectAction.class, "action.disconnect.tooltip"));
        // Sets the initial enabled state; resultChanged is final, so no subclass can override a
        // method called from the constructor.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // if UpdateFirmwareFeature is running, we ignore disconnect
        if (tabPanel.getModel() != null) {
            UpdateFirmwareFeature uff = WindowManager.getInstance().getLookup().lookup(UpdateFirmwareFeature.class);
            if (uff != null) {
                if (uff.isRunning()) {
                    return;
                }
            }
        }
        tabPanel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(DisconnectAction.class, "action.disconnect.status.disconnected"), tabPanel));
        close();
    }

    @Override
    protected void closeImpl() {
        // The message and the close are deferred to the event thread. If no "action.close" action
        // is registered, the message is still shown but nothing is closed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close"),
                        NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close.title"),
                        JOptionPane.INFORMATION_MESSAGE
                );
                final CloseAction closeAction = (CloseAction) ActionManager.getInstance().getAction("action.close");
                if (null != closeAction) {
                    closeAction.actionPerformed(null);
                }
            }
        });
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        setEnabled(
                !lookupResult.allInstances().isEmpty()
                && null != tabPanel
                && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }

}
