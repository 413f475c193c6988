/*
 * Uploads the active tab's layouts over FTP as the default layout file. The action is enabled only
 * while a SaveAsDefaultLayout marker is in the window manager's lookup and the active tab holds a
 * TeraSwitchDataModel; every lookup change re-evaluates this. The work is posted to the default
 * RequestProcessor, so serialization and the transfer run off the calling thread. Success appears
 * as a temporary status bar item on the tab.
 */
package de.welberen.draco.tera.switchpreview.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.LayoutSerializer;
import de.welberen.draco.tera.switchpreview.LayoutsData;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class SaveAsDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private final static Logger LOG = Logger.getLogger(SaveAsDefaultAction.class.getName());

    public final static String ID = "action.savedefault";

    /**
     * Kept in a field so the result, and the listener attached to it, stay reachable for the
     * action's lifetime.
     */
    private final Lookup.Result<SaveAsDefaultLayout> saveLookupResult;
    /**
     * Passed with the tab to Utilities.createDefaultLayoutUrl to build the FTP target URL.
     */
    private final String defaultLayoutName;

    public SaveAsDefaultAction(String defaultLayoutName) {
        super(Bundle.SaveAsDefaultAction_title());
        this.defaultLayoutName = defaultLayoutName;
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveAsDefaultLayout.class);
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/default-set.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/28x28/default-set.png", false));
        setShortDescription(Bundle.SaveAsDefaultAction_tooltip());
        // Sets the initial enabled state; the listener reacts only to later changes.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                // Looked up inside the background task, so the save uses the tab that is active
                // when the task runs, not the one active when the action was clicked.
                TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
                LayoutView<LayoutsData> layoutView = tabPanel.getLookup().lookup(LayoutView.class);
                byte[] bytes = LayoutSerializer.serialize(layoutView.getLayoutsData());
                try {
                    // An empty serialization skips both the upload and the status message.
                    if (bytes.length > 0) {
                        UrlValidator urlValidator = new UrlValidator(Utilities.createDefaultLayoutUrl(tabPanel, defaultLayoutName), UrlValidator.Protocol.FTP);
                        // Written to the "config/" directory, the same directory
                        // OpenDesignerAction.loadDefault reads from.
                        FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath());
                        tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsDefaultAvtion_successful(), tabPanel));
                    }
                } catch (IOException | ConfigException | BusyException ex) {
                    // Failures are only logged; the user gets no status message.
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(shouldBeEnabled());
    }

    @Override
    public boolean shouldBeEnabled() {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean enabled = null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        // Both conditions must hold: a TabPanel with a TeraSwitchDataModel, and at least one
        // SaveAsDefaultLayout in the lookup.
        return enabled && !saveLookupResult.allInstances().isEmpty();
    }

    /**
     * Empty marker type; only its presence in the lookup matters, and it enables the action.
     */
    public static class SaveAsDefaultLayout {
    }
}
