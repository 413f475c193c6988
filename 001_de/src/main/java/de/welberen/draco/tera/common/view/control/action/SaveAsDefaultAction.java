/*
 * Serializes the current tab's LayoutsData with LayoutSerializer and writes the bytes over FTP as
 * the device's default layout, then posts a temporary status-bar message. Unlike the other actions
 * here, it listens for SaveAsDefaultLayout marker objects in the window manager's lookup rather
 * than DisconnectFeature. It is enabled only while a marker is present and the current TabPanel
 * holds a TeraSwitchDataModel. The upload runs on the RequestProcessor default pool.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.LayoutSerializer;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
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

    private final static Logger LOG = Logger.getLogger(SaveAsDefaultAction.class.getName());
    public static final String ID = "action.savedefault";

    /**
     * The presence of SaveAsDefaultLayout instances in this result is one of the two enabling
     * conditions.
     */
    private final Lookup.Result<SaveAsDefaultLayout> saveLookupResult;
    /**
     * Combined with the tab panel in createDefaultLayoutUrl; given the same name as
     * DeleteDefaultAction, both actions address the same file on the device.
     */
    private final String defaultLayoutName;

    public SaveAsDefaultAction(String defaultLayoutName) {
        super(Bundle.SaveAsDefaultAction_title());
        this.defaultLayoutName = defaultLayoutName;
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveAsDefaultLayout.class);
        saveLookupResult.addLookupListener(this);

        setActionCommand(ID);

        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/default-set.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/28x28/default-set.png", false));
        setShortDescription(Bundle.SaveAsDefaultAction_tooltip());
        // Applies the initial enabled state through shouldBeEnabled.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
                final LayoutView<LayoutsData> layoutView = tabPanel.getLookup().lookup(LayoutView.class);
                // Serialization happens outside the try block, so only the URL check and the
                // transfer have their exceptions caught here.
                final byte[] bytes = LayoutSerializer.serialize(layoutView.getLayoutsData());
                try {
                    // An empty serialization writes nothing and posts no message, so an existing
                    // default on the device is left as it was.
                    if (bytes.length > 0) {
                        UrlValidator urlValidator = new UrlValidator(de.welberen.draco.tera.common.view.Utilities.createDefaultLayoutUrl(tabPanel, defaultLayoutName), UrlValidator.Protocol.FTP);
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
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final boolean enabled = null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        return enabled && !saveLookupResult.allInstances().isEmpty();
    }

    /**
     * A marker with no members: only its presence in the window manager's lookup matters, as the
     * signal that saving a default layout is allowed.
     */
    public static class SaveAsDefaultLayout {
    }
}
