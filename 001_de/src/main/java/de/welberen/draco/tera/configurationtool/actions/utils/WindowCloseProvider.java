/*
 * Provides each tab with a shutdown listener that decides whether the tab may close, gated by the
 * full-configuration token. Before closing it offers to save unsaved changes. Yes saves and closes
 * only if saving succeeded, No rolls the model back and closes, and Cancel keeps the tab open.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class WindowCloseProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // The lookupModifiable handed in must be a TabPanel, or the cast fails.
        return new WindowClose((TabPanel) lookupModifiable);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.FULL_CONFIGURATION;
    }

    private final static class WindowClose implements ShutdownListener {

        private final TabPanel tabPanel;

        public WindowClose(TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public boolean canShutdown() {
            final SaveFeature saveable = tabPanel.getLookup().lookup(SaveFeature.class);
            boolean abort = false;
            // The tab is brought to front before any dialog, so the question refers to the visible
            // tab.
            WindowManager.getInstance().selectComponent(tabPanel);
            if ((saveable != null) && saveable.hasChanged()) {
                
                // A non-empty file name selects the changed-file title; an unsaved new
                // configuration gets the new-file title. Both show the preselected file name.
                String title = null != saveable.getFileName() && !saveable.getFileName().isEmpty() ?
                    Bundle.WindowCloseProvider_changedfile(saveable.getPreselectedFilename()) : Bundle.WindowCloseProvider_newfile(saveable.getPreselectedFilename());
                final int res = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.WindowCloseProvider_savequestion(),
                        title, JOptionPane.YES_NO_CANCEL_OPTION);
                if (res == JOptionPane.YES_OPTION) {
                    saveable.save(false, false);
                    // If the save fails, the tab stays open and false stops the shutdown.
                    abort = !saveable.saveSuccessfull();
                    if (!abort) {
                        WindowManager.getInstance().closeComponent(tabPanel);
                    } else {
                        return false;
                    }
                } else if (res == JOptionPane.NO_OPTION) {
                    // Discarding needs a TeraConfigDataModel in the tab's lookup; the model is
                    // rolled back before the tab closes.
                    tabPanel.getLookup().lookup(TeraConfigDataModel.class).rollback();
                    WindowManager.getInstance().closeComponent(tabPanel);
                    return true;
                } else {
                    // Cancel or closing the dialog keeps the tab and vetoes the shutdown.
                    return false;
                }
            } else {
                // With no save feature or no changes, the tab closes without asking.
                WindowManager.getInstance().closeComponent(tabPanel);
            }
            return !abort;
        }

        @Override
        public void willShutdown() {
        }
    }
}
