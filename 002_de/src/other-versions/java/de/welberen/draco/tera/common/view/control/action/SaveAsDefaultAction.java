/*
 * Serializes the layouts held by the current tab's LayoutView and writes them to the switch's
 * config/ folder under the configured default layout name, then posts a temporary success message.
 * The work runs on a RequestProcessor worker thread, so the event thread is not held by the
 * transfer. Enablement depends on the nested SaveAsDefaultLayout marker. The action is active only
 * while an instance of it is in the window manager lookup and the current TabPanel holds a
 * TeraSwitchDataModel.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.Utilities;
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
     * Its contents decide enablement, and every change to the set of markers calls resultChanged
     * again.
     */
    private final Lookup.Result<SaveAsDefaultLayout> saveLookupResult;

    private final String defaultLayoutName;

    public SaveAsDefaultAction(String defaultLayoutName) {
        super(Bundle.SaveAsDefaultAction_title());

        this.defaultLayoutName = defaultLayoutName;

        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveAsDefaultLayout.class);
        saveLookupResult.addLookupListener(this);

        setActionCommand(ID);
        setLargeIcon(ImageIconLoader
                .getImageIcon("de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/default-set.png",
                        "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/default-set.png"));

        setShortDescription(Bundle.SaveAsDefaultAction_tooltip());

        // Computes the initial state; afterwards only changes to the marker set update it.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
                LayoutView<LayoutsData> layoutView = tabPanel.getLookup().lookup(LayoutView.class);
                // Layouts are read from the view when the worker task runs, not at the moment the
                // action was triggered.
                byte[] bytes = LayoutSerializer.serialize(layoutView.getLayoutsData());

                try {

                    // An empty serialization writes nothing and shows no message.
                    if (bytes.length > 0) {
                        //store the current layouts as the default layout
                        FileTransfer.write(bytes, Utilities.getHostName(), "config/", defaultLayoutName, tabPanel.getModel().getCharset());
                        tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsDefaultAvtion_successful(), tabPanel));
                    }

                } catch (IOException | ConfigException | BusyException ex) {
                    // Transfer errors are logged only; no dialog or status message tells the user.
                    LOG.log(System.Logger.Level.ERROR, "", ex);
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
        return enabled && (!saveLookupResult.allInstances().isEmpty());
    }

    /**
     * Empty marker type: it has no members, and only how many instances saveLookupResult finds in
     * the window manager lookup matters.
     */
    public static class SaveAsDefaultLayout {

    }
}
