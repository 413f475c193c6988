/*
 * Erases the default layout stored on the switch by writing a single zero byte over FTP, then
 * posts a temporary status-bar message and tells the tab's LayoutView that the default is gone.
 * The action listens to the window manager's lookup for DisconnectFeature instances and recomputes
 * its enabled state on each change. It is enabled only while such an instance exists and the
 * current TabPanel holds a TeraSwitchDataModel. The transfer runs on the RequestProcessor default
 * pool, and failures are only logged.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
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

    private final static Logger LOG = Logger.getLogger(DeleteDefaultAction.class.getName());
    public static final String ID = "action.deletedefault";

    /**
     * Held in a field so the lookup result, and the listener registered on it, stay reachable for
     * the action's lifetime.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * Name given to Utilities.createDefaultLayoutUrl together with the tab panel to build the FTP
     * URL of the stored default layout.
     */
    private final String defaultLayoutName;

    public DeleteDefaultAction(String defaultLayoutName) {
        super(Bundle.DeleteDefaultAction_title());
        this.defaultLayoutName = defaultLayoutName;
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);

        setActionCommand(ID);

        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/default-delete.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/28x28/default-delete.png", false));
        setShortDescription(Bundle.DeleteDefaultAction_tooltip());
        // Sets the initial enabled state before any lookup event arrives; resultChanged ignores
        // its argument, so null is fine.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Posted to the RequestProcessor so the FTP write does not block the thread that fired the
        // action, usually the Swing event thread.
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
                    // The URL is checked as FTP and then split into host name and path; the file
                    // is written below the device's config/ directory.
                    UrlValidator urlValidator = new UrlValidator(de.welberen.draco.tera.common.view.Utilities.createDefaultLayoutUrl(tabPanel, defaultLayoutName), UrlValidator.Protocol.FTP);
                    // a single zero byte overwrites the stored default layout
                    FileTransfer.write(new byte[]{0}, urlValidator.getHostname(), "config/", urlValidator.getPath());
                    // The status message and the LayoutView notification run only if the write
                    // returned without exception, because any failure jumps straight to the catch
                    // block.
                    tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.DeleteDefaultAction_successful(), tabPanel));
                    LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
                    layoutView.defaultLayoutDeleted();
                } catch (IOException | ConfigException | BusyException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Enabled only when a DisconnectFeature is present, a TabPanel exists and its model is a
        // TeraSwitchDataModel; all three are checked again on each lookup change.
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }
}
