/*
 * Serializes the active panel's layouts and uploads them over FTP as the default layout file, on a
 * background RequestProcessor thread. Besides the DisconnectFeature and TeraSwitchDataModel
 * conditions shared with the other layout actions, it is enabled only while some
 * SaveAsDefaultLayout instance sits in the window manager lookup. Adding or removing that marker
 * therefore switches saving on or off.
 */
package de.welberen.draco.tera.common.customview.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.customview.LayoutReadWriter;
import de.welberen.draco.tera.common.customview.LayoutView;
import de.welberen.draco.tera.common.customview.Utilities;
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

public class SaveAsDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(SaveAsDefaultAction.class.getName());
    public static final String ID = "action.savedefault";
    /**
     * Tracks SaveAsDefaultLayout markers; the action listens to both this result and the
     * DisconnectFeature result.
     */
    private final Lookup.Result<SaveAsDefaultLayout> saveLookupResult;
    private final Lookup.Result<DisconnectFeature> lookupResult;
    private final String defaultLayoutName;

    public SaveAsDefaultAction(final String defaultLayoutName) {
        super(Bundle.SaveAsDefaultAction_title());
        this.defaultLayoutName = defaultLayoutName;
        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveAsDefaultLayout.class);
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/save_default_16x16.png", false));
        setShortDescription(Bundle.SaveAsDefaultAction_tooltip());
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Both serialization and upload run off the caller's thread, and the panel and its
        // LayoutView are looked up when the task runs, not when the action fired.
        RequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
                final LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
                byte[] bytes = LayoutReadWriter.save(layoutView.getLayoutsData());
                try {
                    // An empty serialization writes nothing and shows no status message.
                    if (bytes.length > 0) {
                        // The default layout URL is parsed back into host and path so FileTransfer
                        // can write under the config/ folder on that host.
                        final UrlValidator urlValidator = new UrlValidator(Utilities.createDefaultLayoutUrl(tabPanel, defaultLayoutName), UrlValidator.Protocol.FTP);
                        FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath());
                        tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsDefaultAvtion_successful(), tabPanel));
                    }
                } catch (IOException | ConfigException | BusyException ex) {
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
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        return enabled && !saveLookupResult.allInstances().isEmpty();
    }

    /**
     * Empty marker type whose instances in the window manager lookup enable this action.
     */
    public static class SaveAsDefaultLayout {
    }

}
