/*
 * Hands out, for the full configuration token, a shutdown listener bound to the TabPanel passed in
 * as lookup. When shutdown is requested the listener brings that panel to the front and checks its
 * save feature for unsaved changes. If there are changes it asks whether to save: yes saves and
 * closes only if saving succeeds, no rolls back the data model and closes, and cancel keeps the
 * panel open. With nothing to save, the panel is closed straight away.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.ShutdownListener;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JOptionPane;

public class WindowCloseProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookup) {
        // The lookup must itself be a TabPanel, otherwise this cast throws a ClassCastException.
        return new WindowClose((TabPanel)lookup);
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
        public void willShutdown() {
        }

        @Override
        public boolean canShutdown() {
            // call save feature --> if changes => ask "save changes"
            final SaveFeature saveable = tabPanel.getLookup().lookup(SaveFeature.class);

            boolean abort = false;

            // Selecting the panel first shows the user which tab the following dialog refers to.
            WindowManager.getInstance().selectComponent(tabPanel);
            if (saveable != null && saveable.hasChanged()) {
                String title;

                // A non-empty file name means an existing file was changed, otherwise the data was
                // never saved; both titles show the preselected filename.
                if (null != saveable.getFileName() && !saveable.getFileName().isEmpty()) {

                    title = Bundle.WindowCloseProvider_changedfile(saveable.getPreselectedFilename());

                } else {

                    title = Bundle.WindowCloseProvider_newfile(saveable.getPreselectedFilename());
                }
                final int res = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                                             Bundle.WindowCloseProvider_savequestion(),
                                                             title,
                                                             JOptionPane.YES_NO_CANCEL_OPTION);
                switch (res) {
                    case JOptionPane.YES_OPTION:
                        // "Yes" => save
                        saveable.save(false, false);
                        // saveSuccessfull() decides the outcome, so a failed or cancelled save
                        // returns false and the panel is not closed.
                        abort = !saveable.saveSuccessfull();
                        if (abort) {
                            // save failed or was cancelled => keep the window open
                            return false;
                        }
                        // saved => close
                        WindowManager.getInstance().closeComponent(tabPanel);
                        break;
                    case JOptionPane.NO_OPTION:
                        // No save => discard data!
                        tabPanel.getLookup().lookup(TeraConfigDataModel.class).rollback();
                        // "No" (will discard) => return true! No save, no further tasks...
                        WindowManager.getInstance().closeComponent(tabPanel);
                        return true;
                    // Catches Cancel and any other result, such as closing the dialog without
                    // choosing.
                    default:
                        // "Cancel" => cancel operation
                        return false;

                }
            } else {
                WindowManager.getInstance().closeComponent(tabPanel);
            }
            // Reached only after a successful save or when nothing changed; abort is false there,
            // so this returns true.
            return !abort;
        }
    }
}
