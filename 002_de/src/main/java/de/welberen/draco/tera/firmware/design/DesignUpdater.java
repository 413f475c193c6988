/*
 * Runs the design firmware update off the event thread, using the TabPanel from the panel's lookup
 * as the blocking component. While it runs, the TabPanel's lookup holds a provider feature that
 * answers false for every provider class. The panel's lookup holds a shutdown listener at the same
 * time. After startUpdateProcess returns or throws, finally removes both items, the listener first
 * and the provider feature after it.
 */
package de.welberen.draco.tera.firmware.design;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.TabPanel;

final class DesignUpdater extends LockingRunnable<TabPanel> {

    private final JPanelUpdateDesign updatePanel;
    private final EnableDisablePlugin edp;

    DesignUpdater(JPanelUpdateDesign updatePanel) {
        // The TabPanel is resolved once at construction, and every later lookup change in runImpl
        // goes to that same component.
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
        // Added before the listener and the update, so providers read as disabled from the
        // update's first step.
        getBlockingComponent().replaceLookupItem(edp);
        final ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                // Shutdown is allowed only while the TabPanel's lookup holds no
                // UpdateFirmwareFeature.
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {}
        };

        try {
            updatePanel.getLookupModifiable().replaceLookupItem(shutdownListener);
            updatePanel.startUpdateProcess();
        } finally {
            updatePanel.getLookupModifiable().removeLookupItem(shutdownListener);
            getBlockingComponent().removeLookupItem(edp);
        }
    }

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }
}
