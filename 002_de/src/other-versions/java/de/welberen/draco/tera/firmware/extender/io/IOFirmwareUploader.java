/*
 * Runs the firmware update through startUpdateProcess off the event thread, as a locking runnable
 * over the TabPanel taken from the update panel's lookup. Before the update, a plugin that
 * disables every provider goes into the tab panel's lookup. A shutdown listener goes into the
 * panel's lookup and holds back shutdown while an UpdateFirmwareFeature is in the tab panel's
 * lookup. Both are registered before the try block, and the finally block removes them.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.window.ShutdownListener;
import de.welberen.draco.components.TabPanel;

final class IOFirmwareUploader extends LockingRunnable<TabPanel> {

    private final UpdateIOPanel updatePanel;
    private final EnableDisablePlugin edp;
    
    IOFirmwareUploader(UpdateIOPanel updatePanel) {
        super(updatePanel.getLookupModifiable().getLookup().lookup(TabPanel.class), DispatchMode.OFF_EDT);
        this.updatePanel = updatePanel;
        edp = new EnableDisablePlugin();
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

    @Override
    protected void runImpl() {
        // Replaces any item of the same type, so during the update every provider class is
        // reported as disabled.
        getBlockingComponent().replaceLookupItem(edp);        
        ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                // Returns true only when the tab panel's lookup holds no UpdateFirmwareFeature.
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
            }

        };                        
        
        // This runs before the try block, so if registering throws, the finally block never runs
        // and the plugin stays in the tab panel's lookup.
        updatePanel.getLookupModifiable().replaceLookupItem(shutdownListener);

        try {
            updatePanel.startUpdateProcess();
        } finally {
            // The listener and the plugin are removed in the reverse order of adding, after
            // startUpdateProcess returns or throws.
            updatePanel.getLookupModifiable().removeLookupItem(shutdownListener);
            getBlockingComponent().removeLookupItem(edp);
        }
    }
    
    /**
     * Holds no state and answers false for any provider class, including null.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
        
    }

}
