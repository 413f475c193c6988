/*
 * Runs an IO board firmware update off the Swing event thread while the tab panel found in the
 * update panel's lookup is held as the blocking component. runImpl first puts a plugin into that
 * panel's lookup that answers false for every feature class. It then asks whether to factory-reset
 * the board, registers a shutdown listener on the update panel and starts the update. The finally
 * block takes both lookup items out again, whether the update returns or throws.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.provider.IOBoardFactoryResetProvider;

final class IOFirmwareUploader extends LockingRunnable<TabPanel> {

    private final UpdateIOPanel updatePanel;
    /**
     * Created once per uploader, so the same instance is added in runImpl and removed again in its
     * finally block.
     */
    private EnableDisablePlugin edp;

    public IOFirmwareUploader(UpdateIOPanel updatePanel) {
        super(updatePanel.getLookupModifiable().getLookup().lookup(TabPanel.class), LockingRunnable.DispatchMode.OFF_EDT);
        this.updatePanel = updatePanel;
        edp = new EnableDisablePlugin();
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

    @Override
    protected void runImpl() {
        getBlockingComponent().replaceLookupItem(edp);
        final ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                // Shutdown is refused while an UpdateFirmwareFeature is present in the tab panel's
                // lookup.
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
            }
        };
        try {
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.IOFirmwareUploader_reset_message(), Bundle.IOFirmwareUploader_reset_title(), javax.swing.JOptionPane.YES_NO_OPTION);
            // The reset runs only on an explicit Yes; No or closing the dialog goes straight to
            // the update.
            if (state == javax.swing.JOptionPane.YES_OPTION) {
                IOBoardFactoryResetProvider.reset(getBlockingComponent());
            }
            // Registered only after the dialog and any reset, so the shutdown check applies just
            // while startUpdateProcess runs.
            updatePanel.getLookupModifiable().replaceLookupItem(shutdownListener);
            updatePanel.startUpdateProcess();
        } finally {
            updatePanel.getLookupModifiable().removeLookupItem(shutdownListener);
            getBlockingComponent().removeLookupItem(edp);
        }
    }
    
    /**
     * Answers false for any class passed in, so every provider that consults this feature sees
     * itself as disabled while the plugin is in the lookup.
     */
    private final static class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class feature) {
            // disable all provider
            return false;
        }
        
    }
}
