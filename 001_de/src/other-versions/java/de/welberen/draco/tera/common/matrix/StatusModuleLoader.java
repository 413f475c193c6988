/*
 * Reloads switch status on a request processor while the panel is locked. It refreshes config and
 * module data, then requests port status only for ports that belong to modules reporting status,
 * and resets stale port entries. It then reloads control groups and switches the client into
 * service mode when the CPU module reports it. When verbose is set, reload progress and success
 * appear as status bar items in the panel's lookup. Subclasses hook in through injectUpdates,
 * which runs last inside the try, before success is recorded.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.action.AbstractServiceModeAction;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.jdesktop.swingx.action.ActionManager;

public class StatusModuleLoader extends LockingRunnable<AbstractTaskPanePanel> {

    private static final Logger LOG = Logger.getLogger(StatusModuleLoader.class.getName());

    private LookupModifiable lookupModifiable;
    private AbstractTaskPanePanel panel;
    /**
     * When false, no status bar items or config error dialogs appear; failures are still logged.
     */
    private boolean verbose = true;

    public StatusModuleLoader(AbstractTaskPanePanel panel) {
        this(panel, true);
    }

    public StatusModuleLoader(AbstractTaskPanePanel panel, boolean verbose) {
        this(panel, verbose, true);
    }

    public StatusModuleLoader(AbstractTaskPanePanel panel, boolean verbose, boolean useEnabler) {
        // The panel is both the component that is blocked and the source of the lookup for the
        // request processor.
        super(panel, TeraRequestProcessor.getDefault(panel.getLookupModifiable()), useEnabler);
        this.panel = panel;
        this.verbose = verbose;
        this.lookupModifiable = panel.getLookupModifiable();
    }

    @Override
    protected void runImpl() {
        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
        boolean successful = false;

        try {
            // Without a switch model there is nothing to reload; the finally block still clears
            // the reloading flag.
            final TeraSwitchDataModel switchDataModel = getBlockingComponent().getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (switchDataModel == null) {
                return;
            }

            if (verbose) {
                lookupModifiable.addLookupItem(componentProvider);
            }

            panel.setReloading(true);

            // laden
            switchDataModel.reloadConfigData(false);
            switchDataModel.getSwitchModuleData().reloadModules();
            // Collects the modules whose status is available; the next loop uses them to choose
            // which ports to request.
            Collection<ModuleData> activeModules = new ArrayList<ModuleData>();
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.isStatusAvailable()) {
                    activeModules.add(moduleData);
                }
            }

            List<Integer> portsToRequest = new ArrayList<Integer>();
            int portsPerIO = switchDataModel.getConfigMetaData().getPortsPerIO();
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (!moduleData.isStatusAvailable() && !activeModules.contains(moduleData)) {
                    continue;
                }

                // Each module covers a block of ports by object id. With 8 ports per IO, module 2
                // gives ports 8 to 15. Module 0 would give -8 to -1, which the bounds check drops,
                // along with any index at or past the port count.
                for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                    if (i >= 0 && i < switchDataModel.getConfigMetaData().getPortCount()) {
                        portsToRequest.add(i);
                    }
                }
            }

            if (!portsToRequest.isEmpty()) {
                int[] portIdx = new int[portsToRequest.size()];
                int idx = 0;
                for (Integer i : portsToRequest) {
                    portIdx[idx++] = i;
                }

                // For any model but the demo one, port entries outside the requested set that
                // still hold a nonzero status are reset to defaults.
                if (!(switchDataModel instanceof DemoSwitchDataModel)) {
                    // remove data from non-active modules
                    for (PortData portData : switchDataModel.getConfigData().getPortDatas()) {
                        if (!portsToRequest.contains(portData.getOId()) && portData.getStatus() != 0) {
                            portData.initDefaults();
                        }
                    }
                }

                // The collected indices go out as one primitive array; when no module qualifies,
                // no port request is sent.
                switchDataModel.getSwitchModuleData().requestPorts(portIdx);
            }

            switchDataModel.reloadControlGroupData();

            verifyServiceMode(switchDataModel.getSwitchModuleData());

            injectUpdates();
            successful = true;
        } catch (ConfigException configException) {
            if (verbose) {
                CfgError.showError("", configException);
            }
            LOG.warning(configException.getMessage());
        } catch (BusyException ex) {
            LOG.warning("matrix system is busy");
        } finally {
            // Runs on every path, including the early return and the caught exceptions, so the
            // reloading indicator and panel flag never stay set.
            if (verbose) {
                lookupModifiable.removeLookupItem(componentProvider);
            }
            panel.setReloading(false);
        }

        // Success is announced only after the finally block, so the reloading item is already gone
        // when the success item appears.
        if (successful && verbose) {
            lookupModifiable.addLookupItem(StatusBar.createReloadSuccessful(lookupModifiable));
        }
    }

    protected void injectUpdates() {
    }

    /**
     * Treats module 0 as the CPU module. When it reports service mode but the lookup's
     * ServiceModeFeature is not in service mode, the registered service action runs without
     * dialogs in client update mode. Client update mode is switched off again afterwards.
     */
    private void verifyServiceMode(final SwitchModuleData switchModuleData) {
        final ModuleData  cpuModuleData = switchModuleData.getModuleData(0);
        if (cpuModuleData == null) {
            return;
        }
        final ServiceModeFeature serviceModeFeature = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
        if (cpuModuleData.isStatusServiceMode() && serviceModeFeature != null && !serviceModeFeature.isServiceMode()) {
            final AbstractServiceModeAction serviceModeAction = (AbstractServiceModeAction) ActionManager.getInstance().getAction("action.service");
            serviceModeAction.setVerbose(false);
            serviceModeAction.setClientUpdateMode(true);
            serviceModeAction.actionPerformed(null);
            serviceModeAction.setClientUpdateMode(false);
        }
    }
}
