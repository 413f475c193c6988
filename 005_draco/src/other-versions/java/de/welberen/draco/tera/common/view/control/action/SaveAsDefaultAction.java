/*
 * Action that serializes the LayoutsData of the active LayoutView and, on a background
 * RequestProcessor thread, writes it to the switch controller under config/ with the configured
 * default name, then shows a temporary status message. It is enabled only while a
 * SaveAsDefaultLayout marker is in the window manager lookup and the TabPanel there holds a
 * TeraSwitchDataModel. A lookup listener re-checks this on every change of the marker result.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.control.LayoutSerializer;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class SaveAsDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private static final System.Logger LOG = System.getLogger(SaveAsDefaultAction.class.getName());

    public static final String ID = "action.savedefault";

    /**
     * Listener-backed result for the marker type, kept for the action's lifetime.
     */
    private final Lookup.Result<SaveAsDefaultLayout> saveLookupResult;
    private final String defaultLayoutName;

    public SaveAsDefaultAction(String defaultLayoutName) {
        super(Bundle.SaveAsDefaultAction_title());
        this.defaultLayoutName = defaultLayoutName;
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveAsDefaultLayout.class);
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setLargeIcon(
            ImageIconLoader.getImageIcon(
                "de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/default-set.png",
                "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/default-set.png"));
        setShortDescription(Bundle.SaveAsDefaultAction_tooltip());
        // Sets the initial enabled state once saveLookupResult exists, since shouldBeEnabled reads
        // it.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RequestProcessor.getDefault().post(() -> {
            TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            LayoutView<LayoutsData> layoutView = tabPanel.getLookup().lookup(LayoutView.class);
            // Serialization runs before the try, so only the transfer's IOException,
            // ConfigException and BusyException are caught and logged.
            byte[] bytes = LayoutSerializer.serialize(layoutView.getLayoutsData());
            try {
                // An empty serialization writes nothing and shows no message.
                if (bytes.length > 0) {
                    FileTransfer.write(tabPanel.getModel().getController(), bytes, "config/", defaultLayoutName);
                    tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsDefaultAvtion_successful(), tabPanel));
                }
            } catch (IOException | ConfigException | BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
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
        boolean enabled = (null != tabPanel) && (tabPanel.getModel() instanceof TeraSwitchDataModel);
        return enabled && !saveLookupResult.allInstances().isEmpty();
    }

    /**
     * Empty marker type: placing an instance in the window manager lookup enables the
     * SaveAsDefaultAction, and removing all of them disables it.
     */
    public static class SaveAsDefaultLayout {
    }

}
