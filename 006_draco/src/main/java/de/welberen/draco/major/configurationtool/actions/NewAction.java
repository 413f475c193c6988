/*
 * Opens a new untitled configuration tab. A NewRunnable, run on the calling thread, creates a tab
 * for a new MajorConfigDataModel, fills the model with defaults and adds the CONFIGURATION token.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractNewAction;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public final class NewAction extends AbstractNewAction {
    
    /**
     * Static, so the untitled numbering is shared by every NewAction instance.
     */
    private static int configTabIndex = 0;
    
    public NewAction() {
        setShortDescription(NbBundle.getMessage(NewAction.class, "action.new.tooltip"));
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        new NewRunnable().run();
    }

    private static final class NewRunnable extends TabPanelRunnable<MajorConfigDataModel> {
        
        public NewRunnable() {
            super(MajorConfigDataModel.class);
        }

        @Override
        public void run() {
            // Post-increment numbers the first tab 0, the next 1, and so on. The counter advances
            // even when createTabPanel returns null, so that number is skipped.
            final TabPanel<MajorConfigDataModel> tabPanel = createTabPanel(NbBundle.getMessage(NewAction.class, "action.new.untitled", configTabIndex++));

            if (null == tabPanel) {
                return;
            }
            
            // Defaults are applied only after a tab exists; with no tab, nothing is initialised.
            tabPanel.getModel().initWithDefaults();
            tabPanel.addTokens(ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        protected MajorConfigDataModel createModel() {
            return new MajorConfigDataModel();
        }
    }
    
}
