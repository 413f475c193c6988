/*
 * Opens a new untitled configuration tab backed by a fresh TeraConfigDataModel. It fills that
 * model with defaults, commits it at Threshold.ALL and tags the tab as a full configuration.
 * Untitled tabs are numbered from a static counter.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractNewAction;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public final class NewAction extends AbstractNewAction {

    /**
     * Shared by all NewAction instances and never reset, so the first tab is titled with 0, the
     * next with 1, and so on.
     */
    private static int configTabIndex = 0;

    public NewAction() {
        super();
        setShortDescription(NbBundle.getMessage(NewAction.class, "action.new.tooltip"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new NewRunnable().run();
    }

    /**
     * Static nested because it needs no enclosing instance; it reaches configTabIndex directly.
     */
    private static final class NewRunnable extends TabPanelRunnable<TeraConfigDataModel> {

        public NewRunnable() {
            super(TeraConfigDataModel.class);
        }

        @Override
        public void run() {
            // The post-increment passes the current value to the message and then advances the
            // counter. This happens before createTabPanel runs, so a null result still uses up a
            // number.
            final TabPanel<TeraConfigDataModel> tabPanel = createTabPanel(NbBundle.getMessage(NewAction.class, "action.new.untitled", configTabIndex++));
            if (null == tabPanel) {
                return;
            }

            final TeraConfigDataModel model = tabPanel.getModel();
            // initDefaults sizes the arrays and sets the version from the model's initial version,
            // so both fit each other when the file is written.
            model.initDefaults();

            // The defaults are committed before the tab is tagged and focused.
            model.commit(Threshold.ALL);
            // Marks the tab as holding a full configuration.
            tabPanel.addTokens(ConfigurationToolToken.FULL_CONFIGURATION);
            tabPanel.requestFocus();
        }

        @Override
        protected TeraConfigDataModel createModel() {
            return new TeraConfigDataModel();
        }

    }

}
