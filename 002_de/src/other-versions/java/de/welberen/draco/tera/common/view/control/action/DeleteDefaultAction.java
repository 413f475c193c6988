/*
 * Clears the default layout on the connected switch by overwriting the named file in the config/
 * folder with a single zero byte. It then shows a temporary status bar message and tells the
 * current tab's LayoutView that the default is gone. The action is enabled only while a
 * DisconnectFeature is in the window manager lookup and the current TabPanel holds a
 * TeraSwitchDataModel. The lookup listener re-checks this whenever the DisconnectFeature set
 * changes. The transfer runs on a RequestProcessor worker so the Swing event thread does not wait
 * for it.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class DeleteDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private static final System.Logger LOG = System.getLogger(DeleteDefaultAction.class.getName());

    public static final String ID = "action.deletedefault";

    /**
     * Its contents decide the enabled state in resultChanged, and each change to them calls
     * resultChanged again.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    private final String defaultLayoutName;

    public DeleteDefaultAction(String defaultLayoutName) {
        super(Bundle.DeleteDefaultAction_title());

        this.defaultLayoutName = defaultLayoutName;
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);

        setActionCommand(ID);
        setLargeIcon(ImageIconLoader
                .getImageIcon("de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/default-delete.png",
                        "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/default-delete.png"));
        setShortDescription(Bundle.DeleteDefaultAction_tooltip());
        // Sets the initial enabled state, because the listener reports only later changes to the
        // DisconnectFeature set.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
                    //remove the default layout
                    FileTransfer.write(new byte[]{0}, Utilities.getHostName(), "config/", defaultLayoutName, tabPanel.getModel().getCharset());
                    // The status message and the LayoutView notice come after the write, so they
                    // happen only if it returned without throwing; a failed transfer is logged and
                    // nothing is shown to the user.
                    tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.DeleteDefaultAction_successful(), tabPanel));
                    LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
                    layoutView.defaultLayoutDeleted();
                } catch (IOException | ConfigException | BusyException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }
        });
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // The TabPanel is looked up again each time instead of cached, so the result reflects
        // whichever panel is current when the DisconnectFeature set changes; a missing panel
        // disables the action.
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }
}
