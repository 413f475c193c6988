/*
 * Disconnects the active switch tab and then closes it. The action listens to the WindowManager
 * lookup result for DisconnectFeature and stays enabled only while such a feature exists and the
 * current TabPanel holds a MajorSwitchDataModel. Disconnecting closes the model's connection,
 * removes the DisconnectFeature instances from the tab, posts a disconnected message and disables
 * the tab's components. It then calls close(), whose closeImpl informs the user and runs the
 * "action.close" action on the event thread.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractDisconnectAction;
import de.welberen.draco.common.action.CloseAction;
import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public final class DisconnectAction extends AbstractDisconnectAction implements LookupListener {

    private final Lookup.Result<DisconnectFeature> lookupResult;
    
    public DisconnectAction() {
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(DisconnectAction.class, "action.disconnect.tooltip"));
        // Called once directly so that the enabled state is right before any lookup change fires.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        final TabPanel<MajorSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        tabPanel.getModel().closeConnection();
        
        for (final DisconnectFeature cookie : lookupResult.allInstances()) {
            tabPanel.removeLookupItem(cookie);
        }
        
        tabPanel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(DisconnectAction.class, "action.disconnect.status.disconnected"), tabPanel));
        // Components are disabled recursively, so the tab of the closed connection cannot be
        // edited while the close is still pending.
        ComponentUtility.enableComponentsRecursive(tabPanel, false);
        close();
    }

    @Override
    protected void closeImpl() {
        // The message and the close run later on the Swing event thread. The close action is
        // looked up by its id, skipped if not registered, and invoked with a null event.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JOptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close"),
                        NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close.title"),
                        JOptionPane.INFORMATION_MESSAGE);

                final CloseAction closeAction = (CloseAction) ActionManager.getInstance().getAction("action.close");

                if (null != closeAction) {
                    closeAction.actionPerformed(null);
                }
            }
        });
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // All three conditions must hold: at least one DisconnectFeature, a TabPanel in the
        // lookup, and a MajorSwitchDataModel as that panel's model. A null tabPanel short-circuits
        // before getModel is called.
        setEnabled(! lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof MajorSwitchDataModel);
    }
}
