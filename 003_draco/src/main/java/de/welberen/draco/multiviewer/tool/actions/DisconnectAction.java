/*
 * Closes the active multiviewer configuration tab after warning about unsaved changes, and keeps
 * its enabled state in step with the window manager lookup. It listens for DisconnectFeature
 * items, which a successful connect adds to the tab. It is enabled only while such a feature
 * exists and the active TabPanel holds a MultiviewerSwitchDataModel.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.action.AbstractDisconnectAction;
import de.welberen.draco.common.ui.action.CloseAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

@NbBundle.Messages({"DisconnectAction.action_disconnect=Close",
		"DisconnectAction.action_disconnect_tooltip=Close the active Configuration Tab",
		"DisconnectAction.action_disconnect_status_disconnected=The active configuration tab was closed.",
		"DisconnectAction.action_disconnect_title=Close active Configuration Tab",
		"DisconnectAction.action_disconnect_close=<html>Important information:<br><br>"
		+ "Closing will lose any unsaved changes.<br><br>"
		+ "Be sure to verify that all desired changes are included in the backup '.mvc' file before closing!</html>",
		"DisconnectAction.action_disconnect_close_title=Closing the active Configuration Tab",
})

public class DisconnectAction extends AbstractDisconnectAction implements LookupListener {

   private final Lookup.Result<DisconnectFeature> lookupResult;

   public DisconnectAction() {

      // The result is kept in a field because resultChanged reads it. Calling resultChanged(null)
      // sets the initial enabled state before any lookup event arrives.
      lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
      lookupResult.addLookupListener(this);

      setShortDescription(Bundle.DisconnectAction_action_disconnect_tooltip());
      resultChanged(null);
   }

	@Override
	public void actionPerformed(final ActionEvent e) {
      TabPanel<MultiviewerSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
      // While a firmware update is running on a tab that has a model, the close request is ignored
      // completely, with no status message.
      if ( tabPanel.getModel() != null) {
			final UpdateFirmwareFeature uff = WindowManager.getInstance().getLookup().lookup(UpdateFirmwareFeature.class);
         if (uff != null && uff.isRunning()) {
            return;
         }
      }

      // The status message is attached to the tab before close() is called.
      tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.DisconnectAction_action_disconnect_status_disconnected(), tabPanel));
      close();
   }

	@Override
	protected void closeImpl() {
		// Deferred to the event thread: the warning appears first and blocks until dismissed. Then
		// the action registered as action.close does the actual closing. If no such action is
		// registered, nothing is closed.
		SwingUtilities.invokeLater(new Runnable() {
		@Override
		public void run() {
			OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.DisconnectAction_action_disconnect_close(),
					Bundle.DisconnectAction_action_disconnect_close_title(), OptionPane.INFORMATION_MESSAGE);

           final Action a = ActionManager.getInstance().getAction("action.close");
           if(null != a){
              ((CloseAction)a).actionPerformed(null);
           }
       }
		});
	}

   @Override
   public final void resultChanged(final LookupEvent le) {

      TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
      // All three conditions are needed. DemoSwitchDataModel tabs qualify too, since createModel
      // in ConnectAction returns it as a MultiviewerSwitchDataModel.
      this.setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof MultiviewerSwitchDataModel);
   }
}
