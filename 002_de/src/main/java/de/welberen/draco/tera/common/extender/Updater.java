/*
 * Runs an Updateable's update process off the event thread, using the tab panel found in that
 * Updateable's lookup as the blocking component. While the update runs, every provider is reported
 * as disabled and a shutdown guard is registered.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.TabPanel;

/**
 * Runs the update process of an <code>Updateable</code> while the tab panel
 * is blocked, its providers are disabled and shutdown is guarded.
 */
public final class Updater<T extends Updateable> extends LockingRunnable<TabPanel> {

    private final T updatePanel;
    private final EnableDisablePlugin edp;

    public Updater(T updatePanel) {
        // The tab panel must be present in the updateable's lookup, because it becomes the
        // blocking component that runImpl works with.
        super(updatePanel.getLookupModifiable().getLookup().lookup(TabPanel.class),
                LockingRunnable.DispatchMode.OFF_EDT);
        this.updatePanel = updatePanel;
        edp = new EnableDisablePlugin();
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

    @Override
    protected void runImpl() {
        // Puts the plugin into the tab panel's lookup so that every provider class is reported as
        // disabled.
        getBlockingComponent().replaceLookupItem(edp);
        // shutdown is only allowed when no firmware update is in the tab panel's lookup
        final ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class)
                        == null;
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

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }
}
