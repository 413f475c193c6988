/*
 * Runs the panel's update process off the event thread, locking the TabPanel found in the panel's
 * lookup. While it runs, an EnableDisablePlugin sits in the TabPanel lookup and a ShutdownListener
 * in the panel's lookup; the finally block removes both even when the update throws.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.TabPanel;

final class EdidUpdater<T extends Updateable> extends LockingRunnable<TabPanel> {

    private final T updatePanel;
    private EnableDisablePlugin edp;

    public EdidUpdater(T updatePanel) {
        super(updatePanel.getLookupModifiable().getLookup().lookup(TabPanel.class), LockingRunnable.DispatchMode.OFF_EDT);
        this.updatePanel = updatePanel;
        this.edp = new EnableDisablePlugin();
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

    /**
     * The plugin is installed before the update starts, so anything consulting the TabPanel lookup
     * during the update already sees it.
     */
    @Override
    protected void runImpl() {
        ((TabPanel) getBlockingComponent()).replaceLookupItem(edp);

        // make sure to prevent any attempt by the user to close the application whilst we are updating
        // firmware
        ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                // Shutdown is allowed only while no UpdateFirmwareFeature is present in the
                // TabPanel lookup.
                return ((TabPanel) getBlockingComponent()).getLookup()
                        .lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
                // nothing to do here
            }
        };
        try {
            updatePanel.getLookupModifiable().replaceLookupItem(shutdownListener);
            updatePanel.startUpdateProcess();
        } finally {
            updatePanel.getLookupModifiable().removeLookupItem(shutdownListener);
            ((TabPanel) getBlockingComponent()).removeLookupItem(edp);
        }
    }

    /**
     * Answers false for every provider class it is asked about.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(final Class providerClass) {
            return false;
        }

    }
}
