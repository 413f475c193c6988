/*
 * Reloads the switch state in the background for a task pane panel. It reloads the configuration
 * and the module status, the IP IO module data when the metadata is not SNMP, and the data of
 * ports on available modules. It then reloads the control groups, checks the service mode and runs
 * the injectUpdates hook. The panel is passed to LockingRunnable as the blocking component,
 * together with the request processor of the panel's lookup. During the run the panel is flagged
 * as reloading. When verbose, a reloading indicator sits in the lookup and is followed by a
 * success item, and config errors are shown in a dialog.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractServiceModeAction;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdesktop.swingx.action.ActionManager;

public class StatusModuleLoader extends LockingRunnable<AbstractTaskPanePanel> {

    private static final System.Logger LOG = System.getLogger(StatusModuleLoader.class.getName());

    private LookupModifiable lookupModifiable;
    private AbstractTaskPanePanel panel;
    /**
     * When false, no status bar items or error dialogs appear, but failures are still logged.
     */
    private boolean verbose = true;

    public StatusModuleLoader(AbstractTaskPanePanel panel) {
        this(panel, true);
    }

    public StatusModuleLoader(final AbstractTaskPanePanel panel, boolean verbose) {
        this(panel, verbose, true);
    }

    /**
     * The single-argument and two-argument constructors default verbose and useEnabler to true.
     * useEnabler is only passed to the base class.
     */
    public StatusModuleLoader(final AbstractTaskPanePanel panel, boolean verbose, boolean useEnabler) {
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
            final TeraSwitchDataModel switchDataModel = getBlockingComponent().getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (switchDataModel == null) {
                // Returning early still runs the finally block, which clears the reloading flag,
                // and no success item is added because successful is still false.
                return;
            }

            if (verbose) {
                lookupModifiable.addLookupItem(componentProvider);
            }
            panel.setReloading(true);

            // reload configuration data
            switchDataModel.reloadConfigData(false);

            // update the module status
            switchDataModel.getSwitchModuleData().reloadModules();

            // The available modules are recorded before reloadIpIoModuleData. Combined with the
            // check below, this means a module's ports are requested if it was available before or
            // after that reload.
            Collection<ModuleData> activeModules = new ArrayList<>();
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.isStatusAvailable()) {
                    activeModules.add(moduleData);
                }
            }

            if (!switchDataModel.getConfigMetaData().isSnmpVersion()) {
                switchDataModel.reloadIpIoModuleData();
            }

            // update the ports
            final List<Integer> portsToRequest = new ArrayList<>();
            final int portsPerIO = switchDataModel.getConfigMetaData().getPortsPerIO();
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.isStatusAvailable() || activeModules.contains(moduleData)) {
                    // A module with OId 0 gives negative indexes, and all of them are dropped by
                    // the range check. Example: with 8 ports per IO and a port count of 16, OId 3
                    // gives indexes 16 to 23, which are all dropped.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                        // only ports within the port range of the matrix
                        if (i >= 0 && i < switchDataModel.getConfigMetaData().getPortCount()) {
                            portsToRequest.add(Integer.valueOf(i));
                        }
                    }
                }
            }

            if (!portsToRequest.isEmpty()) {
                final int[] portIdx = new int[portsToRequest.size()];
                int idx = 0;
                for (Integer i : portsToRequest) {
                    portIdx[idx++] = i;
                }

                // Outside the demo model, any port that is not requested and has a non-zero status
                // is reset to defaults before the request. No reset happens when the request list
                // is empty, because this whole block is skipped.
                if (!(switchDataModel instanceof DemoSwitchDataModel)) {
                    for (PortData portData : switchDataModel.getConfigData().getPortDatas()) {
                        if (!portsToRequest.contains(portData.getOId()) && portData.getStatus() != 0) {
                            portData.initDefaults();
                        }
                    }
                }
                switchDataModel.getSwitchModuleData().requestPorts(portIdx);
            }

            switchDataModel.reloadControlGroupData();
            
            verifyServiceMode(switchDataModel.getSwitchModuleData());
            
            injectUpdates();

            successful = true;
        } catch (ConfigException configException) {
            if (verbose) {
                ConfigErrorOptionPane.showError("", configException);
            }
            LOG.log(System.Logger.Level.WARNING, configException.getMessage());
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
        } finally {
            if (verbose) {
                lookupModifiable.removeLookupItem(componentProvider);
            }
            panel.setReloading(false);
        }

        // The success item appears only after the whole sequence, injectUpdates included, has
        // finished without a caught exception.
        if (successful && verbose) {
            lookupModifiable.addLookupItem(StatusBar.createReloadSuccessful(lookupModifiable));
        }
    }

    /**
     * Empty hook for subclasses. It is called after the service mode check and before the run
     * counts as successful, so an exception it throws prevents the success item.
     */
    protected void injectUpdates() {
    }

    /**
     * Verifiziert ob der Servicemode der Matrixkarte in der aktuellen
     * GUI-Konfiguration korrekt gesetzt wurde. Ist dieser Modus in der Matrix
     * gesetzt, aber nicht in der GUI-Konfiguration, wird der Servicemode in
     * der GUI aktiviert.
     *
     * @param switchModuleData die aktuelle SwitchModuleData
     */
    private void verifyServiceMode(final SwitchModuleData switchModuleData) {
        // Module 0 is taken as the card whose service mode is checked.
        final ModuleData cpuModuleData = switchModuleData.getModuleData(0);
        if (cpuModuleData != null) {
            final ServiceModeFeature serviceModeFeature = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
            if (cpuModuleData.isStatusServiceMode() && serviceModeFeature != null && !serviceModeFeature.isServiceMode()) {

                // The action must be registered as "action.service" and be an
                // AbstractServiceModeAction. It runs with a null event in client update mode, and
                // that mode is switched off again right after.
                final AbstractServiceModeAction serviceModeAction = (AbstractServiceModeAction) ActionManager.getInstance().getAction("action.service");
                serviceModeAction.setVerbose(false);
                serviceModeAction.setClientUpdateMode(true);
                serviceModeAction.actionPerformed(null);
                serviceModeAction.setClientUpdateMode(false);
            }
        }
    }
}
