/*
 * Asks the current tab's LayoutView to load the default layout and reports the outcome. Success
 * shows a temporary status bar message, and failure shows an error dialog over the main frame. It
 * uses the same enable rule as the other layout actions: a DisconnectFeature must be in the window
 * manager lookup and the current TabPanel must hold a TeraSwitchDataModel. Unlike the delete and
 * save actions, the load runs directly on the thread that triggers the action, with no worker.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class LoadDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private static final System.Logger LOG = System.getLogger(LoadDefaultAction.class.getName());

    public static final String ID = "action.loaddefault";

    /**
     * Initialised before the constructor body runs, so the listener can be attached there.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);

    public LoadDefaultAction() {
        super(Bundle.LoadDefaultAction_title());

        lookupResult.addLookupListener(this);

        setActionCommand(ID);
        setLargeIcon(ImageIconLoader
                .getImageIcon("de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/default-load.png",
                        "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/default-load.png"));
        setShortDescription(Bundle.LoadDefaultAction_tooltip());
        // Computes the starting enabled state; later updates arrive through the lookup listener.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Relies on the action being enabled only while a TabPanel is present; the LayoutView is
        // taken from that panel's own lookup.
        TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
        // A false result from loadDefaultLayout leads to the error dialog instead of the status
        // message.
        if (layoutView.loadDefaultLayout()) {
            tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.LoadDefaultAction_successful(), tabPanel));
        }
        else{
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.LoadDefaultAction_failed_message(),
                    Bundle.LoadDefaultAction_failed_title(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }
}
