/*
 * Shows a non-modal device finder dialog that is built once and then reused. The first use
 * registers one GridInfoEventHandler shared by all broadcast servers and a separate
 * GridMasterEventHandler for each server. Both are exposed in the main window lookup, the servers
 * are started, and then the panel, reload button and dialog are created. Later uses start each
 * server again, reload the panel and show the same dialog. The three fields hold this cached
 * state, and a null dlg marks the first use.
 */
package de.welberen.draco.tera.teraview.actions;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.tera.common.devicefinder.DeviceFinderPanel;
import de.welberen.draco.tera.common.devicefinder.InitListener;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;
import de.welberen.draco.tera.teraview.MainWindow;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.jdesktop.application.FrameView;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class DeviceFinderAction extends AbstractConvenienceAction {

    public static final String ID = "action.devicefinder";

    /**
     * dlg is null until the first action. Once it is set, finderPanel and btnReload are set as
     * well, and the reuse branch depends on that.
     */
    private BaseDialog dlg = null;
    private DeviceFinderPanel finderPanel;
    private JButton btnReload;

    public DeviceFinderAction() {
        super(NbBundle.getMessage(DeviceFinderAction.class, "action.devicefinder"));
        setActionCommand(ID);
        setShortDescription(org.openide.util.NbBundle.getMessage(DeviceFinderPanel.class, "DeviceFinderPanel.info"));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/device-finder.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/device-finder.png", false));
    }

    /**
     * The guard checks only for a GridInfoEventHandler, not for a GridMasterEventHandler. The one
     * GridInfoEventHandler is shared by every server, while a new GridMasterEventHandler is
     * created in each loop pass. With an empty server list, a GridInfoEventHandler is created but
     * never registered or put in a lookup, so the check runs again on the next use.
     */
    private void initGridBroadcastHandler() {
        GridInfoEventHandler gridInfoEventHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);

        if (gridInfoEventHandler == null) {
            gridInfoEventHandler = new GridInfoEventHandler();
            for (Server server : BroadcastServerManager.getServerList()) {
                                
                ServerConfig serverConfig = server.getConfig();

                serverConfig.addEventHandler(gridInfoEventHandler);
                GridMasterEventHandler gridMasterEventHandler = new GridMasterEventHandler();
                serverConfig.addEventHandler(gridMasterEventHandler);

                // insert the listener in the lookup of the main-window. 
                // everyone who wants to listen, can listen
                FrameView mainView = AbstractConfigurationToolApp.getApplication().getMainView();
                if (mainView instanceof MainWindow) {
                    ((MainWindow) mainView).addLookupItem(gridInfoEventHandler);
                    ((MainWindow) mainView).addLookupItem(gridMasterEventHandler);
                }
                InitListener initListener = new InitListener(server);
                server.addPropertyChangeListener(initListener);
                BroadcastServerManager.getThreadedInstance(server);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reuse path: getThreadedInstance is called again for each server before reload, so the
        // refreshed search has the servers running.
        if (dlg != null) {
            for (Server server : BroadcastServerManager.getServerList()) {
                BroadcastServerManager.getThreadedInstance(server);
            }
            finderPanel.reload();
            // The reload button is made the default again each time, so that pressing Enter in the
            // reopened dialog triggers a reload.
            dlg.setDefaultButton(btnReload);
            dlg.setVisible(true);
        } else {
            // Handlers are registered and the servers started before the panel is created (it
            // searches at once), on the first use only.
            initGridBroadcastHandler();
            finderPanel = new DeviceFinderPanel();
            btnReload = finderPanel.createReloadButton();
            dlg = BaseDialog.create(
                    NbBundle.getMessage(DeviceFinderAction.class, "action.devicefinder"),
                    Dialog.ModalityType.MODELESS,
                    finderPanel,
                    btnReload,
                    BaseDialog.Option.CLOSE);

            dlg.setResizable(false);
            dlg.setVisible(true);
        }
    }
}
