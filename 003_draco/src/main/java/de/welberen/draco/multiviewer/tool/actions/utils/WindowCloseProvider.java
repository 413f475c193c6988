/*
 * Supplies, for the CONFIGURATION token, a shutdown listener that decides whether a tab may close
 * during shutdown. canShutdown selects the tab, and if its SaveFeature reports changes it offers
 * yes, no and cancel. YES saves and closes only on success, NO rolls back the
 * MultiviewerConfigDataModel and closes, and anything else keeps the tab open. Without changes, or
 * without a save feature, the tab closes at once.
 */
package de.welberen.draco.multiviewer.tool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class WindowCloseProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // The LookupModifiable passed in must be the TabPanel itself; any other kind fails this
        // cast.
        return new WindowClose((TabPanel) lookupModifiable);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

    private static final class WindowClose implements ShutdownListener {

        private final TabPanel tabPanel;

        WindowClose(final TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public boolean canShutdown() {
            SaveFeature saveable = tabPanel.getLookup().lookup(SaveFeature.class);
            boolean abort = false;
            // The tab is selected before any dialog appears, so it is the current component while
            // the user answers.
            WindowManager.getInstance().selectComponent(tabPanel);
            if (saveable != null && saveable.hasChanged()) {
                // A non-null, non-empty file name picks the changedfile title; null or empty picks
                // the newfile title. Both titles show the preselected file name.
                String title = null != saveable.getFileName() && !saveable.getFileName().isEmpty() ? Bundle.WindowCloseProvider_changedfile(saveable.getPreselectedFilename()) : Bundle.WindowCloseProvider_newfile(saveable.getPreselectedFilename());
                int res = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.WindowCloseProvider_savequestion(),
                        title,
                        javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
                if (res != javax.swing.JOptionPane.YES_OPTION) {
                    if (res == javax.swing.JOptionPane.NO_OPTION) {
                        // Rolling back before closing discards the unsaved model changes.
                        tabPanel.getLookup().lookup(MultiviewerConfigDataModel.class).rollback();
                        WindowManager.getInstance().closeComponent(tabPanel);
                        return true;
                    } else {
                        // Cancel, or any answer other than YES or NO, returns false and leaves
                        // this tab open.
                        return false;
                    }
                } else {
                    // Saves with both flags false. Success is read afterwards through
                    // saveSuccessfull, and a failed save returns false without closing.
                    saveable.save(false, false);
                    abort = !saveable.saveSuccessfull();
                    if (abort) {
                        return false;
                    }
                    WindowManager.getInstance().closeComponent(tabPanel);
                }
            } else {
                WindowManager.getInstance().closeComponent(tabPanel);
            }
            // Reached only after a successful save or when there was nothing to save, so abort is
            // false here and the result is true.
            return !abort;
        }

        @Override
        public void willShutdown() {
            //nothing to do
        }

    }

}
