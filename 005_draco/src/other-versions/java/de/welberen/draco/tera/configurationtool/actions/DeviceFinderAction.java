/*
 * Shows a modeless device finder dialog. The dialog is built on first use, and later uses reload
 * the panel and show the same dialog again. First use also makes sure a GridInfoEventHandler is
 * registered with the broadcast server's config and the main window's lookup, following the same
 * pattern as the grid-master handler setup.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.tera.common.devicefinder.DeviceFinderPanel;
import de.welberen.draco.tera.configurationtool.MainWindow;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.GridInfoEventHandler;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import org.jdesktop.application.FrameView;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class DeviceFinderAction extends AbstractConvenienceAction {
    public static final String ID = "action.devicefinder";

    /**
     * Stays null until the first action; once set, it selects the reuse path. finderPanel is
     * assigned in the same step.
     */
    private BaseDialog dlg = null;
    private DeviceFinderPanel finderPanel;

    public DeviceFinderAction() {
        super(NbBundle.getMessage(DeviceFinderAction.class, ID));
        setActionCommand(ID);
        setShortDescription(NbBundle.getMessage(DeviceFinderPanel.class, "DeviceFinderPanel.info"));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_devicefinder.png", false));
    }

    private void initGridBroadcastHandler() {
        // Setup runs only while no GridInfoEventHandler is found in the window manager's lookup,
        // so repeated calls add no second handler.
        GridInfoEventHandler eventHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);
        if (eventHandler == null) {
            Server server = BroadcastServerManager.getInstance();
            ServerConfig serverConfig = server.getConfig();
            eventHandler = new GridInfoEventHandler();
            serverConfig.addEventHandler(eventHandler);
            final AbstractConfigurationToolApp app = AbstractConfigurationToolApp.getApplication();
            final FrameView mainView = app.getMainView();
            if (mainView instanceof MainWindow) {
                ((MainWindow) mainView).addLookupItem(eventHandler);
            }
            // Called only after the handler has been added to the server config.
            BroadcastServerManager.getThreadedInstance();
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Reusing the dialog keeps its panel, which is reloaded before showing so the list is
        // refreshed.
        if (null != dlg) {
            finderPanel.reload();
            dlg.setVisible(true);
            return;
        }

        // The handler is registered before the panel is created.
        initGridBroadcastHandler();
        this.finderPanel = new DeviceFinderPanel();
        dlg = BaseDialog.create(NbBundle.getMessage(DeviceFinderAction.class, ID), true, finderPanel, finderPanel.createReloadButton(), BaseDialog.Option.CLOSE);
        dlg.setResizable(false);
        // Modeless, so the main window stays usable while the finder is open.
        dlg.setModalityType(Dialog.ModalityType.MODELESS);
        
        // pack sizes the dialog to the panel before it is first shown, and setResizable(false)
        // keeps that size.
        dlg.pack();
        dlg.setVisible(true);
    }

    
}
