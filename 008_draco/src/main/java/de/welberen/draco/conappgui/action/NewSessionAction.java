/*
 * Creates a new, untitled session tab. The runnable opens a tab panel backed by a
 * SessionDataModel, tags it with the SESSION token, fills the model with defaults and focuses the
 * tab.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.ui.action.AbstractNewAction;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.conappgui.DracoConAppToken;
import de.welberen.draco.conappgui.datamodel.SessionDataModel;

import java.awt.event.ActionEvent;

/**
 * The new session menu item
 */
public class NewSessionAction extends AbstractNewAction {

    /**
     * Shared by all instances and never reset, so the untitled numbering continues across actions.
     */
    private static int configTabIndex = 0;

    public NewSessionAction() {
        super(Bundle.NewSessionAction_title());
        setShortDescription(Bundle.NewSessionAction_tooltip());
    }



    @Override
    public void actionPerformed(ActionEvent e) {
        new NewRunnable().run();
    }

    private static final class NewRunnable extends TabPanelRunnable<SessionDataModel> {

        NewRunnable() {
            super(SessionDataModel.class);
        }

        @Override
        public void run() {
            // The post-increment runs before createTabPanel. The first tab is titled with 0 and
            // the next with 1, and a number is used up even when no panel is created.
            final TabPanel<SessionDataModel> tabPanel = createTabPanel(Bundle.NewSessionAction_untitled(configTabIndex++));
            if (null == tabPanel) {
                return;
            }
            tabPanel.addTokens(DracoConAppToken.SESSION);

            final SessionDataModel model = tabPanel.getModel();
            model.initDefaults();

            tabPanel.requestFocus();
        }

        @Override
        protected SessionDataModel createModel() {
            return new SessionDataModel();
        }
    }
}
