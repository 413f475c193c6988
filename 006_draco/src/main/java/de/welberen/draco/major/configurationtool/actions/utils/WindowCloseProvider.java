/*
 * Registers a shutdown listener for each lookup, treating the lookup itself as a TabPanel. On
 * canShutdown the panel is selected and, if its SaveFeature reports changes, the user chooses to
 * save, discard or cancel. The panel is closed after a successful save, after a rollback on
 * discard, or directly when there are no changes.
 */
package de.welberen.draco.major.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class WindowCloseProvider implements FeatureProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // The cast requires every LookupModifiable passed here to be a TabPanel; any other type
        // throws ClassCastException.
        return new WindowClose((TabPanel) lookupModifiable);
    }

    private static final class WindowClose implements ShutdownListener {

        private final TabPanel tabPanel;

        public WindowClose(final TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void willShutdown() {
        }

        @Override
        public boolean canShutdown() {
            final SaveFeature saveable = tabPanel.getLookup().lookup(SaveFeature.class);
            boolean abort = false;
            // The panel is selected before any dialog, so the question is shown with that panel in
            // front.
            WindowManager.getInstance().selectComponent(tabPanel);
            if (saveable != null && saveable.hasChanged()) {
                // The title key depends on the file name: a non-empty name picks changedfile,
                // while null or empty picks newfile. The preselected file name is the message
                // argument.
                final String title = NbBundle.getMessage(WindowCloseProvider.class, null != saveable.getFileName() && !saveable.getFileName().isEmpty() ? "WindowCloseProvider.changedfile" : "WindowCloseProvider.newfile", saveable.getPreselectedFilename());
                final int res = JOptionPane.showConfirmDialog(
                        WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(WindowCloseProvider.class, "WindowCloseProvider.savequestion"),
                        title,
                        JOptionPane.YES_NO_CANCEL_OPTION);
                // Cancel, or closing the dialog, returns false and leaves the panel open. No
                // discards the changes by rolling back the MajorConfigDataModel, which must be
                // present in the panel's lookup, and then closes the panel.
                if (res != JOptionPane.YES_OPTION) {
                    if (res == JOptionPane.NO_OPTION) {
                        // discard changes
                        tabPanel.getLookup().lookup(MajorConfigDataModel.class).rollback();
                        WindowManager.getInstance().closeComponent(tabPanel);
                        return true;
                    }
                    return false;
                }
                saveable.save(false, false);
                // A failed save returns false, so shutdown stops and the panel stays open with its
                // changes.
                abort = !(saveable.saveSuccessfull());
                if (abort) {
                    return false;
                }
                WindowManager.getInstance().closeComponent(tabPanel);
            } else {
                WindowManager.getInstance().closeComponent(tabPanel);
            }
            // This line is reached only when abort is false, so it always returns true.
            return !abort;
        }
    }
}
