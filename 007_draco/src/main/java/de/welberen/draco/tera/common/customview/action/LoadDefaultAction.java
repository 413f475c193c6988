/*
 * Action that asks the active tab panel's LayoutView to load the default layout and then reports
 * the outcome. Success shows a temporary status bar message, and failure shows an error dialog
 * over the main frame. It is enabled only while a DisconnectFeature is in the window manager
 * lookup and the active tab panel's model is a TeraSwitchDataModel.
 */
package de.welberen.draco.tera.common.customview.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.customview.LayoutView;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class LoadDefaultAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(LoadDefaultAction.class.getName());
    public static final String ID = "action.loaddefault";
    private final Lookup.Result<DisconnectFeature> lookupResult;

    public LoadDefaultAction() {
        super(Bundle.LoadDefaultAction_title());
        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/load_default_16x16.png", false));
        setShortDescription(Bundle.LoadDefaultAction_tooltip());
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs on the thread that fires the action, so loadDefaultLayout blocks that thread until
        // it returns. The active panel's lookup must hold a LayoutView.
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);

        // Success or failure is decided solely by the boolean from loadDefaultLayout; the dialog
        // shows fixed texts without detail.
        if (layoutView.loadDefaultLayout()) {
            tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.LoadDefaultAction_successful(), tabPanel));
        } else {
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.LoadDefaultAction_failed_message(),
                    Bundle.LoadDefaultAction_failed_title(),
                    JOptionPane.ERROR_MESSAGE);
        }

    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }

}
