/*
 * Reloads a switch's configuration, module and port status, and firmware data as one locking task
 * on the TeraRequestProcessor, with the given panel as the blocking component. runImpl marks the
 * panel as reloading for the whole run and, when verbose, shows a reloading item in the status
 * bar. Work happens only if the lookup holds a connected TeraSwitchDataModel. The order is:
 * configuration, modules, ports of the available modules, then firmware with the given reload type
 * and cache rule, and finally the injectUpdates hook. A status bar success item is added only when
 * every step finished and verbose is set.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FirmwareLoader extends LockingRunnable<AbstractTaskPanePanel> {

    private final static System.Logger LOG = System.getLogger(FirmwareLoader.class.getName());

    private LookupModifiable lookupModifiable;
    private AbstractTaskPanePanel panel;
    private boolean verbose;
    private FirmwareData.ReloadType reloadType;
    private FirmwareData.CacheRule cacheRule;

    /**
     * The short form is verbose, so it shows status bar feedback.
     */
    public FirmwareLoader(AbstractTaskPanePanel panel, FirmwareData.ReloadType reloadType, FirmwareData.CacheRule cacheRule) {
        this(panel, true, reloadType, cacheRule);
    }

    public FirmwareLoader(AbstractTaskPanePanel panel, boolean verbose, FirmwareData.ReloadType reloadType, FirmwareData.CacheRule cacheRule) {
        super(panel, TeraRequestProcessor.getDefault(panel.getLookupModifiable()), true);
        this.panel = panel;
        this.verbose = verbose;
        this.reloadType = reloadType;
        this.cacheRule = cacheRule;
        this.lookupModifiable = panel.getLookupModifiable();
    }

    @Override
    protected void runImpl() {
        boolean successful = false;
        StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
        try {
            if (verbose) {
                lookupModifiable.addLookupItem(componentProvider);
            }
            TeraSwitchDataModel switchDataModel = getBlockingComponent().getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (switchDataModel == null) {
                // Returning early still runs the finally block, which removes the status item and
                // clears the reloading flag.
                return;
            }
            panel.setReloading(true);
            if (switchDataModel.isConnected()) {
                try {
                    // A configuration error here is shown to the user, and the reload carries on
                    // with modules and firmware.
                    switchDataModel.reloadConfigData();
                } catch (ConfigException ex) {
                    ConfigErrorOptionPane.showError("Cannot read configuration", ex);
                }
                switchDataModel.getSwitchModuleData().reloadModules();
                Collection<ModuleData> activeModules = new ArrayList<>();
                for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                    if (moduleData.isStatusAvailable()) {
                        activeModules.add(moduleData);
                    }
                }
                // collect the port indices belonging to the active modules
                List<Integer> portsToRequest = new ArrayList<>();
                int portsPerIO = switchDataModel.getConfigMetaData().getPortsPerIO();
                for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                    if (moduleData.isStatusAvailable() || activeModules.contains(moduleData)) {
                        // Module ids start at 1, and each module owns a block of portsPerIO ports.
                        // For example, with 8 ports per IO, module 3 covers indices 16 to 23.
                        // Indices outside 0 to portCount minus 1 are skipped.
                        for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                            if ((i < 0) || (i >= switchDataModel.getConfigMetaData().getPortCount())) {
                                continue;
                            }
                            portsToRequest.add(i);
                        }
                    }
                }
                // The list is copied into an int array for requestPorts, and the request is
                // skipped when no port was collected.
                if (!portsToRequest.isEmpty()) {
                    int[] portIdx = new int[portsToRequest.size()];
                    int idx = 0;
                    for (Integer integer : portsToRequest) {
                        portIdx[idx++] = integer;
                    }
                    switchDataModel.getSwitchModuleData().requestPorts(portIdx);
                }
                switchDataModel.getFirmwareData().reloadFirmware(reloadType, cacheRule);
                injectUpdates();
                // Reached only on a connected switch with no exception from the steps above, so a
                // disconnected switch never counts as a success.
                successful = true;
            }
        } catch (ConfigException configException) {
            ConfigErrorOptionPane.showError("", configException);
        } catch (BusyException ex) {
            // A busy system is only logged, and no error dialog is shown.
            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
        } finally {
            if (verbose) {
                lookupModifiable.removeLookupItem(componentProvider);
            }
            panel.setReloading(false);
        }
        // Added after the finally block, so the reloading item is already gone before the success
        // item appears.
        if (successful && verbose) {
            lookupModifiable.addLookupItem(StatusBar.createReloadSuccessful(lookupModifiable));
        }
    }

    /**
     * Hook that does nothing here. It runs after the firmware reload and only on a connected
     * switch, before the run is marked successful.
     */
    protected void injectUpdates() {
    }

}
