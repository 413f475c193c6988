/*
 * Background task that reloads module, port, configuration and firmware data from a connected
 * switch while the owning panel is marked as reloading. LockingRunnable runs it off the EDT with
 * the panel as its blocking component. When verbose is set, a reloading item stays in the lookup
 * for the duration of the run and a success item is added after a successful run. Subclasses can
 * override injectUpdates to add work right after the firmware reload.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FirmwareLoader extends LockingRunnable<AbstractTaskPanePanel> {

    private static final Logger LOG = Logger.getLogger(FirmwareLoader.class.getName());
    private LookupModifiable lookupModifiable;
    private AbstractTaskPanePanel panel;
    /**
     * Only controls whether status bar items are added to the lookup; the reload itself runs
     * either way.
     */
    private boolean verbose;
    private FirmwareData.ReloadType reloadType;
    private FirmwareData.CacheRule cacheRule;

    public FirmwareLoader(final AbstractTaskPanePanel panel, final  FirmwareData.ReloadType reloadType, final FirmwareData.CacheRule cacheRule) {
        this(panel, true, reloadType, cacheRule);
    }
    public FirmwareLoader(final AbstractTaskPanePanel panel, final boolean verbose, final FirmwareData.ReloadType reloadType, final FirmwareData.CacheRule cacheRule) {
        super(panel, LockingRunnable.DispatchMode.OFF_EDT);
        this.panel = panel;
        this.verbose = verbose;
        this.reloadType = reloadType;
        this.cacheRule = cacheRule;
        this.lookupModifiable = panel.getLookupModifiable();
    }

    @Override
    protected void runImpl() {
        // Created even when verbose is off, so the finally block always has an item to refer to.
        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
        boolean successful = false;
        try {
            if (verbose) {
                lookupModifiable.addLookupItem(componentProvider);
            }

            final TeraSwitchDataModel switchDataModel = getBlockingComponent().getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            // Returning here still runs the finally block, which calls setReloading(false) even
            // though it was never set to true.
            if (switchDataModel == null) {
                return;
            }
            panel.setReloading(true);

            // A disconnected model reloads nothing and leaves successful false, so no success item
            // appears.
            if (switchDataModel.isConnected()) {
                switchDataModel.getSwitchModuleData().reloadModules();
                
                {
                    final Collection<ModuleData> activeModules = new ArrayList<>();
                    for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                        if (moduleData.isStatusAvailable()) {
                            activeModules.add(moduleData);
                        }
                    }
                    // Each module with an available status contributes the ports
                    // (OId-1)*portsPerIO up to OId*portsPerIO-1, clipped to the range 0 to
                    // portCount-1. For example, with portsPerIO 8 and OId 3 this gives ports 16 to
                    // 23; with a port count of 20 only ports 16 to 19 remain. An OId of 0 yields
                    // only negative indices, so that module adds nothing.
                    final List<Integer> portsToRequest = new ArrayList<>();
                    final int portsPerIO = switchDataModel.getConfigMetaData().getPortsPerIO();
                    for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                        if (moduleData.isStatusAvailable() || activeModules.contains(moduleData)) {
                            for (int i = (moduleData.getOId() - 1) * portsPerIO; i < (moduleData.getOId() * portsPerIO); i++) {
                                if (i >= 0 && i < switchDataModel.getConfigMetaData().getPortCount()) {
                                    portsToRequest.add(i);
                                }
                            }
                        }
                    }
                    // The ports are requested only when at least one index was collected, after
                    // unboxing the list into the int array that requestPorts expects.
                    if (!portsToRequest.isEmpty()) {
                        final int[] portIdx = new int[portsToRequest.size()];
                        int idx = 0;
                        for (final int integer : portsToRequest) {
                            portIdx[idx++] = integer;
                        }
                        switchDataModel.getSwitchModuleData().requestPorts(portIdx);
                    }
                }

                if (switchDataModel instanceof TeraSwitchDataModel) {
                    switchDataModel.reloadConfigData();
                }
                
                // Firmware is reloaded after the modules and the configuration, using the caller's
                // reload type and cache rule.
                switchDataModel.getFirmwareData().reloadFirmware(reloadType, cacheRule);
                
                injectUpdates();
                
                successful = true;
            }
        } catch (ConfigException configException) {
            // Configuration errors are shown with an empty title, and a busy switch is only
            // logged. Both leave successful false. Any other exception propagates after the
            // finally block.
            CfgError.showError("", configException);
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "matrix system is busy");
        } finally {
            if (verbose) {
                lookupModifiable.removeLookupItem(componentProvider);
            }
            panel.setReloading(false);
        }
        // The success item is added only after the reloading item has been removed.
        if (successful && verbose) {
            lookupModifiable.addLookupItem(StatusBar.createReloadSuccessful(lookupModifiable));
        }
    }
    
    /**
     * Empty hook, called only on the connected path after the firmware reload and before the run
     * counts as successful.
     */
    protected void injectUpdates() {
    }
}
