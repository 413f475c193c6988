/*
 * Runs a panel's design update while the enclosing tab panel is locked, asking LockingRunnable to
 * run the work off the event dispatch thread. During the run it places a provider in the tab
 * panel's lookup that reports every provider class as disabled. It also registers a shutdown
 * listener that refuses shutdown while an UpdateFirmwareFeature is present in that lookup. The
 * finally block removes both again, even if the update throws.
 */
package de.welberen.draco.tera.firmware.design;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.TabPanel;

final class DesignUpdater extends LockingRunnable<TabPanel> {

    private final JPanelUpdateDesign updatePanel;
    private EnableDisablePlugin edp;

    public DesignUpdater(final JPanelUpdateDesign updatePanel) {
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
        getBlockingComponent().replaceLookupItem(edp);
        final ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
            }
        };

        try {
            updatePanel.getLookupModifiable().replaceLookupItem(shutdownListener);
            updatePanel.startUpdateProcess();
        } finally {
            updatePanel.getLookupModifiable().removeLookupItem(shutdownListener);
            getBlockingComponent().removeLookupItem(edp);
        }
    }

    /**
     * Answers false for any provider class, so anything that asks it sees every provider as
     * disabled while it is in the lookup.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(final Class providerClass) {
            return false;
        }
    }
}
