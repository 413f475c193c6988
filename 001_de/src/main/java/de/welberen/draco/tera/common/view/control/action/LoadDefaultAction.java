/*
 * Loads the default layout into the current tab by calling LayoutView.loadDefaultLayout on the
 * calling thread. On success it posts a temporary status-bar message to the tab panel; on failure
 * it shows an error dialog over the main frame. Enabling follows the same rule as the delete
 * action: a DisconnectFeature must be in the window manager's lookup and the current TabPanel must
 * hold a TeraSwitchDataModel, recomputed on every lookup change.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Loads the default layout.
 *
 */
public class LoadDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private final static Logger LOG = Logger.getLogger(LoadDefaultAction.class.getName());
    public static final String ID = "action.loaddefault";

    /**
     * Kept as a field so the listener stays registered; its instances decide whether the action is
     * enabled.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;

    public LoadDefaultAction() {
        super(Bundle.LoadDefaultAction_title());
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);

        setActionCommand(ID);

        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/default-load.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/28x28/default-load.png", false));
        setShortDescription(Bundle.LoadDefaultAction_tooltip());
        // Computes the initial enabled state; the event argument is not read.
        resultChanged(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {
        // No null checks here, so the action relies on its enabled state to ensure that a TabPanel
        // with a LayoutView is present when it fires.
        TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
        // The boolean returned by loadDefaultLayout alone selects between the status message and
        // the error dialog.
        if (layoutView.loadDefaultLayout()) {
            tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.LoadDefaultAction_successful(), tabPanel));
        } else {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.LoadDefaultAction_failed_message(), Bundle.LoadDefaultAction_failed_title(), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Same three-part condition as in DeleteDefaultAction: a DisconnectFeature, a TabPanel,
        // and a TeraSwitchDataModel as its model.
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }
}
