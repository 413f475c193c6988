/*
 * Opens a new untitled configuration tab holding a fresh multiviewer config model. The model is
 * stamped with the latest version, filled with defaults and committed, and then the tab gets the
 * CONFIGURATION token and the focus.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.AbstractNewAction;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import java.awt.event.ActionEvent;

public final class NewAction extends AbstractNewAction {

    /**
     * Static, so the numbering is shared by every NewAction instance: the first tab gets 0, the
     * next 1, and so on. The counter also advances when createTabPanel returns null.
     */
    private static int configTabIndex = 0;

    public NewAction() {
        setShortDescription(Bundle.NewAction_action_new_tooltip());
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        new NewRunnable().run();
    }

    private static final class NewRunnable extends TabPanelRunnable<MultiviewerConfigDataModel> {
        
        NewRunnable() {
            super(MultiviewerConfigDataModel.class);
        }

        @Override
        public void run() {
            // create data model
            TabPanel<MultiviewerConfigDataModel> tabPanel = createTabPanel(Bundle.NewAction_action_new_untitled(configTabIndex++));
            if (null == tabPanel) {
                return;
            }
            final MultiviewerConfigDataModel model = tabPanel.getModel();
            // The version is set before initDefaults so the defaults are created on a model that
            // already reports LATEST_VERSION; the commit comes last so it covers the defaults.
            model.getConfigMetaData().setVersion(Version.LATEST_VERSION);
            model.initDefaults();
            model.commit(Threshold.ALL);
            tabPanel.addTokens(ConfigurationToolToken.CONFIGURATION);
            tabPanel.requestFocus();
        }

        @Override
        protected MultiviewerConfigDataModel createModel() {
            return new MultiviewerConfigDataModel();
        }
    }
}
