/*
 * Reloads a multiviewer's configuration and firmware data as a LockingRunnable on the panel's
 * request processor. While it runs, the panel is marked as reloading and, when verbose, a
 * reloading item is added to the lookup; both are undone in the finally block. Work happens only
 * while the device is connected: configuration first, then firmware for non-demo models, then the
 * injectUpdates hook. Only a connected run that ends without a BusyException adds the success
 * item.
 */
package de.welberen.draco.multiviewer.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FirmwareLoader extends LockingRunnable<AbstractTaskPanePanel> {
    
    private static final Logger LOG = Logger.getLogger(FirmwareLoader.class.getName());
    
    private LookupModifiable lookupModifiable;
    private AbstractTaskPanePanel panel;
    private boolean verbose;
    private FirmwareData.CacheRule cacheRule;
    
    public FirmwareLoader(final AbstractTaskPanePanel panel, final FirmwareData.CacheRule cacheRule) {
        this(panel, true, cacheRule);
    }
    
    public FirmwareLoader(final AbstractTaskPanePanel panel, final boolean verbose,
                           final FirmwareData.CacheRule cacheRule) {
        // The panel is the blocking component, and the request processor is taken from its lookup.
        super(panel, MultiviewerRequestProcessor.getDefault(panel.getLookupModifiable()), true);
        this.panel = panel;
        this.verbose = verbose;
        this.cacheRule = cacheRule;
        lookupModifiable = panel.getLookupModifiable();
    }

    @Override
    protected void runImpl() {
        // Created even when not verbose, but only added to and removed from the lookup when
        // verbose.
        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
        boolean successful = false;
        try {
            if (verbose) {
                lookupModifiable.addLookupItem(componentProvider);
            }

            final MultiviewerSwitchDataModel switchDataModel
                    = getBlockingComponent().getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
            
            // An early return still passes through the finally block, which resets the panel's
            // reloading flag.
            if (switchDataModel == null) {
                return;
            }
            
            panel.setReloading(true);
            
            // When disconnected nothing is reloaded and successful stays false, so no success item
            // appears.
            if (switchDataModel.isConnected()) {
                try {
                    if (switchDataModel instanceof MultiviewerSwitchDataModel) {
                        switchDataModel.reloadConfigData();
                    }
                } catch (ConfigException ex) {
                    // A configuration error is shown but does not stop the run; firmware is still
                    // reloaded and the run counts as successful.
                    ConfigErrorOptionPane.showError("Cannot read configuration", ex);
                }

                // Demo models keep their firmware data untouched; cacheRule only matters for real
                // devices.
                if (!(switchDataModel instanceof DemoSwitchDataModel)) {
                    switchDataModel.getFirmwareData().reloadFirmware(cacheRule);
                }

                injectUpdates();

                successful = true;
            }
        } catch (final BusyException ex) {
            LOG.log(Level.WARNING, "device system is busy");
        } finally {
            if (verbose) {
                lookupModifiable.removeLookupItem(componentProvider);
            }
            panel.setReloading(false);
        }

        // Added after the reloading item is removed, so the two are never in the lookup together.
        if (successful && verbose) {
            lookupModifiable.addLookupItem(StatusBar.createReloadSuccessful(lookupModifiable));
        }
    }

    /**
     * Runs inside the try block on the same thread, so a BusyException it throws is caught and
     * only logged.
     */
    protected void injectUpdates() {
        // dummy to be overridden
    }
    
    
}
