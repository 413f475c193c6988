package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.tera.common.extender.Updateable;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.TabPanel;

/**
 * Runs the update process of an {@link Updateable} off the EDT while the tab
 * panel is blocked and shutdown is only allowed once no firmware update is
 * running.
 */
public final class Updater<T extends Updateable> extends LockingRunnable<TabPanel> {

    /** The panel to handle */
    private final T updatePanel;
    /** The {@link EnableDisableProviderFeature} to handle */
    private final EnableDisablePlugin edp;

    /**
     * Generates a new instance of {@link Updater} for the given panel.
     *
     * @param updatePanel the {@link Updateable} to handle all updates
     */
    public Updater(T updatePanel) {
        // A TabPanel must be in the panel's lookup. It is the component blocked while the update
        // runs off the EDT.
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
        // While this plugin is in the tab panel's lookup, every provider class is reported as
        // disabled.
        getBlockingComponent().replaceLookupItem(edp);

        final ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                // Shutdown is refused as long as an UpdateFirmwareFeature is in the tab panel's
                // lookup.
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
                // nothing to do here
            }
        };

        // The finally block removes the listener and the plugin even if startUpdateProcess throws,
        // so the tab panel does not stay disabled.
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
