/*
 * Opens the first tab of the main window. It asks the base runnable for a tab panel titled from
 * Bundle, backed by a fresh DummyDataModel from createModel, then adds the OVERVIEW token and
 * focuses the panel.
 */
package de.welberen.draco.conappgui;

import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.conappgui.datamodel.DummyDataModel;

public class MainRunnable extends TabPanelRunnable<DummyDataModel> {

    private static final System.Logger LOG = System.getLogger(MainRunnable.class.getName());

    public MainRunnable() {
        super(DummyDataModel.class);
    }

    @Override
    public void run() {
        final TabPanel tabPanel = createTabPanel(null, Bundle.MainRunnable_title(), null, false);

        // createTabPanel can return null; in that case no token is added and nothing receives
        // focus.
        if (null == tabPanel) {
            return;
        }
        
        tabPanel.addTokens(DracoConAppToken.OVERVIEW);
        tabPanel.requestFocus();
    }

    @Override
    protected DummyDataModel createModel() {
        return new DummyDataModel();
    }
}
