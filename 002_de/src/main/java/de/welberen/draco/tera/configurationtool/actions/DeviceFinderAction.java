/*
 * Opens a modeless device-finder dialog, built on first use and reused afterwards. The first use
 * also attaches a shared GridInfoEventHandler and a GridMasterEventHandler for each server to
 * every broadcast server, publishes them in the main window lookup and starts each server's
 * threaded instance. Later uses restart the threaded instance for every server except the one
 * named "IP_EXT", make the reload button the default button again and reshow the dialog.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.tera.common.devicefinder.DeviceFinderPanel;
import de.welberen.draco.tera.common.devicefinder.InitListener;
import de.welberen.draco.tera.configurationtool.MainWindow;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.jdesktop.application.FrameView;
import org.openide.util.NbBundle;

public class DeviceFinderAction extends AbstractConvenienceAction {

    /**
     * Serves both as the action command and as the bundle key for the action name and the dialog
     * title.
     */
    public static final String ID = "action.devicefinder";
    /**
     * Stays null until the first action; once it is set, handler setup is never repeated.
     */
    private BaseDialog dlg = null;
    private DeviceFinderPanel finderPanel;
    private JButton btnReload;

    public DeviceFinderAction() {
        super(NbBundle.getMessage(DeviceFinderAction.class,ID));
        setActionCommand(ID);
        setShortDescription(NbBundle.getMessage(DeviceFinderPanel.class, "DeviceFinderPanel.info"));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/device-finder.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/device-finder.png"));
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/device-finder.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/device-finder.png"));
    }

    /**
     * Setup is skipped whenever a GridInfoEventHandler is already in the window lookup. One
     * GridInfoEventHandler is shared by all servers, while each server gets its own
     * GridMasterEventHandler.
     */
    private void initGridBroadcastHandler() {
        GridInfoEventHandler gridInfoEventHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);
        if (gridInfoEventHandler == null) {
            gridInfoEventHandler = new GridInfoEventHandler();
            for (Server server : BroadcastServerManager.getServerList()) {
                final ServerConfig serverConfig = server.getConfig();
                serverConfig.addEventHandler(gridInfoEventHandler);
                final GridMasterEventHandler gridMasterEventHandler = new GridMasterEventHandler();
                serverConfig.addEventHandler(gridMasterEventHandler);
                final FrameView mainView = AbstractConfigurationToolApp.getApplication().getMainView();
                if (mainView instanceof MainWindow) {
                    ((MainWindow) mainView).addLookupItem(gridInfoEventHandler);
                    ((MainWindow) mainView).addLookupItem(gridMasterEventHandler);
                }
                final InitListener initListener = new InitListener(server);
                server.addPropertyChangeListener(initListener);
                BroadcastServerManager.getThreadedInstance(server);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (dlg != null) {
            for (Server server : BroadcastServerManager.getServerList()) {
                // Restarts threaded instances when the existing dialog is reopened, leaving out
                // the server named "IP_EXT".
                if (!"IP_EXT".equals(server.getName())) {
                    BroadcastServerManager.getThreadedInstance(server);
                }
            }
            dlg.setDefaultButton(btnReload);
            dlg.setVisible(true);
            return;
        }
        initGridBroadcastHandler();
        finderPanel = new DeviceFinderPanel();
        btnReload = finderPanel.createReloadButton();
        dlg = BaseDialog.create(NbBundle.getMessage(DeviceFinderAction.class,ID), Dialog.ModalityType.MODELESS, finderPanel, btnReload, BaseDialog.Option.CLOSE);
        // Equal minimum and maximum heights fix the height at 420, while the width may range from
        // 1110 to 2000.
        dlg.setMinimumSize(new Dimension(1110, 420));
        dlg.setMaximumSize(new Dimension(2000, 420));
        dlg.setVisible(true);
    }
}
