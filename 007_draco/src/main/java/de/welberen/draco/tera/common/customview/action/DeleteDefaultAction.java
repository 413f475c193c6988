/*
 * Action that deletes the default layout file over FTP, at the URL Utilities builds from the
 * active tab panel. It is enabled only while a DisconnectFeature is present in the window manager
 * lookup and the active tab panel holds a TeraSwitchDataModel. The deletion runs on a background
 * RequestProcessor thread and reports success in the panel's status bar.
 */
package de.welberen.draco.tera.common.customview.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ftp.FtpSupport;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.customview.Utilities;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class DeleteDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(DeleteDefaultAction.class.getName());
    public static final String ID = "action.deletedefault";
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * File name of the layout to delete, handed to Utilities.createDefaultLayoutUrl.
     */
    private final String defaultLayoutName;

    public DeleteDefaultAction(final String defaultLayoutName) {
        super(Bundle.DeleteDefaultAction_title());
        this.defaultLayoutName = defaultLayoutName;
        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        this.lookupResult.addLookupListener(this);
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/delete_default_16x16.png", false));
        setShortDescription(Bundle.DeleteDefaultAction_tooltip());
        // Called once here so the enabled state is correct before any lookup event fires.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The FTP delete is blocking I/O, so it is posted to the shared RequestProcessor instead
        // of running on the caller's thread.
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
                    FtpSupport.delete(Utilities.createDefaultLayoutUrl(tabPanel, defaultLayoutName), System.getProperty("default.charset"));
                    tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.DeleteDefaultAction_successful(), tabPanel));
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    @Override
    public final void resultChanged(final LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }

}
