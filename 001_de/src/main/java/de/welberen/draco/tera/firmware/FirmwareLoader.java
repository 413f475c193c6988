/*
 * Background reload of a task pane's switch data. LockingRunnable runs it on the request processor
 * tied to the panel's lookup. When the switch is connected, it reloads configuration, modules,
 * port data and firmware in that order, then calls injectUpdates. The panel is flagged as
 * reloading throughout. When verbose, a reloading item sits in the lookup and is replaced by a
 * success item once the run succeeds.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FirmwareLoader extends LockingRunnable<AbstractTaskPanePanel> {
    private final static Logger LOG = Logger.getLogger(FirmwareLoader.class.getName());

    private LookupModifiable lookupModifiable;
    private AbstractTaskPanePanel panel;
    private boolean verbose;
    private FirmwareData.ReloadType reloadType;
    private FirmwareData.CacheRule cacheRule;

    public FirmwareLoader(AbstractTaskPanePanel panel,
            FirmwareData.ReloadType reloadType,
            FirmwareData.CacheRule cacheRule) {
        // Verbose by default, so the status bar shows progress.
        this(panel, true, reloadType, cacheRule);

    }

    public FirmwareLoader(AbstractTaskPanePanel panel,
            boolean verbose,
            FirmwareData.ReloadType reloadType,
            FirmwareData.CacheRule cacheRule) {
        // The panel becomes the blocking component that runImpl reads the switch model from.
        super(panel, TeraRequestProcessor.getDefault(panel.getLookupModifiable()), true);
        this.panel = panel;
        this.verbose = verbose;
        this.reloadType = reloadType;
        this.cacheRule = cacheRule;
        lookupModifiable = panel.getLookupModifiable();
    }

    @Override
    protected void runImpl() {

        // Created even when not verbose, because the finally block refers to it; it is only added
        // and removed when verbose.
        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
        boolean successful = false;
        try {
            if (verbose) {
                lookupModifiable.addLookupItem(componentProvider);
            }
            final TeraSwitchDataModel switchDataModel = getBlockingComponent().getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (switchDataModel == null) {
                // Returning here still runs the finally block, so setReloading(false) is called
                // although setReloading(true) never was.
                return;
            }

            panel.setReloading(true);

            if (switchDataModel.isConnected()) {
                // A configuration read failure is shown but does not stop the reload: modules,
                // ports and firmware are still loaded.
                try {
                    if (switchDataModel instanceof TeraSwitchDataModel) {
                        switchDataModel.reloadConfigData();
                    }
                } catch (ConfigException ex) {
                    CfgError.showError("Cannot read configuration", ex);
                }

                // load modules
                switchDataModel.getSwitchModuleData().reloadModules();

                // request the ports of all modules with an available status
                Collection<ModuleData> activeModules = new ArrayList<ModuleData>();
                for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                    if (moduleData.isStatusAvailable()) {
                        activeModules.add(moduleData);
                    }
                }

                final List<Integer> portsToRequest = new ArrayList<Integer>();
                final int portsPerIO = switchDataModel.getConfigMetaData().getPortsPerIO();
                for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                    if (!moduleData.isStatusAvailable() && !activeModules.contains(moduleData)) {
                        continue;
                    }
                    // Module OIds start at 1, and module n covers ports (n-1)*portsPerIO up to
                    // n*portsPerIO-1. For example, OId 2 with 8 ports per IO gives 8 to 15, and
                    // indices below 0 or at or above getPortCount are skipped.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO; i < (moduleData.getOId()) * portsPerIO; i++) {
                        if (i < 0 || i >= switchDataModel.getConfigMetaData().getPortCount()) {
                            continue;
                        }
                        portsToRequest.add(i);
                    }
                }

                // With no ports collected, requestPorts is not called.
                if (!portsToRequest.isEmpty()) {
                    final int[] portIdx = new int[portsToRequest.size()];
                    int idx = 0;
                    for (Integer integer : portsToRequest) {
                        portIdx[idx++] = (int) integer;
                    }
                    switchDataModel.getSwitchModuleData().requestPorts(portIdx);
                }

                // successful is set only after the firmware reload and injectUpdates return, so a
                // ConfigException or BusyException anywhere leaves it false.
                switchDataModel.getFirmwareData().reloadFirmware(reloadType, cacheRule);
                injectUpdates();
                successful = true;
            }
        } catch (ConfigException configException) {
            CfgError.showError("", configException);
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "matrix system is busy");
        } finally {
            if (verbose) {
                lookupModifiable.removeLookupItem(componentProvider);
            }
            // Always cleared, so the panel leaves the reloading state even after an exception.
            panel.setReloading(false);
        }

        // Added after the reloading item has been removed; nothing is added for a disconnected
        // switch, since successful stays false.
        if (successful && verbose) {
            lookupModifiable.addLookupItem(StatusBar.createReloadSuccessful(lookupModifiable));
        }
    }

    /**
     * Empty hook for subclasses, called right after the firmware reload and before the run counts
     * as successful.
     */
    protected void injectUpdates() {};
}
