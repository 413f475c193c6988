/*
 * Shows a modeless device-finder dialog that is built on first use and reused afterwards. The
 * first call also registers a GridInfoEventHandler with every broadcast server's config and
 * attaches an InitListener to each server. This wiring is skipped when a handler is already
 * present in the window manager lookup. Later calls refresh the broadcast server instances and
 * reload the finder panel before showing the same dialog again.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.multiviewer.common.devicefinder.DeviceFinderPanel;
import de.welberen.draco.multiviewer.common.devicefinder.InitListener;
import de.welberen.draco.multiviewer.datamodel.BroadcastServerManager;
import de.welberen.draco.multiviewer.datamodel.communication.BroadcastServer;
import de.welberen.draco.multiviewer.datamodel.communication.GridInfoEventHandler;
import de.welberen.draco.multiviewer.tool.MainWindow;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.jdesktop.application.FrameView;
import org.openide.util.NbBundle;

@SuppressWarnings("ucd")
@NbBundle.Messages({"DeviceFinderAction.action_devicefinder=Device-Finder"})
public class DeviceFinderAction extends AbstractConvenienceAction {
    // This is the action command set in the constructor.
    public static final String ID = "action.devicefinder";

    // The dialog is null until the first actionPerformed, and a non-null value selects the reuse
    // path. finderPanel and btnReload are assigned in the same step, so they are set whenever this
    // is.
    private BaseDialog dlg = null;
    private DeviceFinderPanel finderPanel;
    private JButton btnReload;

    public DeviceFinderAction() {

        super(Bundle.DeviceFinderAction_action_devicefinder());

        setActionCommand(ID);

        setShortDescription(Bundle.DeviceFinderAction_action_devicefinder());

        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/multiviewer/tool/actions/resources/defaultui/16x16/device-finder.png",
                "de/welberen/draco/multiviewer/tool/actions/resources/darkui/18x18/device-finder.png"));
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/multiviewer/tool/actions/resources/defaultui/28x28/device-finder.png",
                "de/welberen/draco/multiviewer/tool/actions/resources/darkui/24x24/device-finder.png"));

    }

    private void initGridBroadcastHandler() {

        // A handler already in the lookup means setup has been done: no servers are touched and no
        // InitListeners are added.
        GridInfoEventHandler gridInfoEventHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);
        if (gridInfoEventHandler == null) {
            gridInfoEventHandler = new GridInfoEventHandler();
            for (final BroadcastServer server : BroadcastServerManager.getServerList()) {
                final ServerConfig serverConfig = server.getConfig();
                serverConfig.addEventHandler(gridInfoEventHandler);
                // This sits inside the loop, so the handler is offered to the main window's lookup
                // once per server, and only when the main view is a MainWindow.
                final FrameView mainView = AbstractConfigurationToolApp.getApplication().getMainView();
                if (mainView instanceof MainWindow) {
                    ((MainWindow) mainView).addLookupItem(gridInfoEventHandler);
                }
                final InitListener initListener = new InitListener(server);
                server.addPropertyChangeListener(initListener);
            }
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (dlg != null) {
            for (final BroadcastServer server : BroadcastServerManager.getServerList()) {
                // The threaded instance is fetched for each known server before reloading; the
                // returned value is not used.
                BroadcastServerManager.getThreadedInstance(server);
            }
            finderPanel.reload();
            // The reload button is made the default again on each reopen before the dialog is
            // shown.
            dlg.setDefaultButton(btnReload);
            dlg.setVisible(true);
        } else {
            initGridBroadcastHandler();
            finderPanel = new DeviceFinderPanel();
            btnReload = finderPanel.createReloadButton();
            // MODELESS lets the main window stay usable while the finder is open; the only option
            // button is CLOSE next to the reload button.
            dlg = BaseDialog.create(Bundle.DeviceFinderAction_action_devicefinder(), Dialog.ModalityType.MODELESS,
                    finderPanel, btnReload, BaseDialog.Option.CLOSE);
            dlg.setResizable(false);
            dlg.setVisible(true);
        }
    }

}
