/*
 * Builds CPU and console entries for unrouted extenders on available UNI boards, sends them to the
 * matrix and restarts it. The action is enabled only while a DisconnectFeature is in the window
 * lookup and the current tab panel holds a TeraSwitchDataModel. The constructor registers a lookup
 * listener and calls resultChanged once to set the starting state. actionPerformed walks the
 * modules and matches extenders to a board by the board serial inside the extender name. It
 * commits each new pairing, then sends extenders, CPUs and consoles in that order before the
 * restart and config reload.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * This Class contains an action that creates CPUs and consoles for the
 * unassigned extenders of available UNI boards and restarts the matrix afterwards.
 */

public class UniBoardPreconfigurationAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(UniBoardPreconfigurationAction.class.getName());
    public static final String ID = "action.UniBoardPreconfigurationAction";
    /**
     * Kept so resultChanged can check whether any DisconnectFeature instance is present.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;

    public UniBoardPreconfigurationAction() {
        super("UNI-Board Preconfiguration");
        setActionCommand(ID);
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        // Called with null to compute the enabled state once at construction; resultChanged
        // ignores its event argument.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Set by any caught exception; the dialog in the finally block reports failure or success
        // from it.
        boolean error = false;
        TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        TeraSwitchDataModel model = tabPanel.getModel();
        // With no model nothing is configured and no dialog is shown.
        if (model != null) {
            try {
                // Collected across all boards so that each kind is sent in one batch after the
                // loop.
                List<CpuData> cpuDatas = new ArrayList<>();
                List<ConsoleData> consoleDatas = new ArrayList<>();
                List<ExtenderData> extenderDatas = new ArrayList<>();

                for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                    // only uni boards have name MATXUNI
                    if (moduleData.isStatusAvailable() && "MATXUNI".equals(moduleData.getFirmwareName())) {
                        // query the serial number of the board
                        int serial = model.getSerial((byte) moduleData.getOId(), (byte) 0, (byte) 0);
                        // A serial of zero or less skips the board, so none of its extenders are
                        // configured.
                        if (serial > 0) {
                            String serialString = String.valueOf(serial);
                            for (ExtenderData extenderData : model.getConfigData().getExtenderDatas()) {
                                // if not routed yet and has correct serial as part of the name
                                if (extenderData.getName().contains(serialString) && extenderData.getCpuCon() == 0) {
                                    // if the extender name contains the serial followed by 1 we must configure a console
                                    if (extenderData.getName().contains(serialString + (1))) {
                                        // Example: serial 1234 gives the test text "12341", so an
                                        // extender named EXT12341 gets a console named CON12341,
                                        // while EXT12342 takes the CPU branch; substring(3) drops
                                        // the first three characters of the name.
                                        ConsoleData consoleData = model.getConfigDataManager().getFreeConsole();
                                        String consoleName = "CON" + extenderData.getName().substring(3);
                                        // The console gets a fresh auto ID and is linked both ways
                                        // with the extender at slot 0.
                                        consoleData.setId(model.getConfigDataManager().getAutoIDRealCon());
                                        consoleData.setName(consoleName);
                                        consoleData.setExtenderData(0, extenderData);
                                        extenderData.setConsoleData(consoleData);
                                        // clear the type flag
                                        extenderData.setType(Utilities.setBits(extenderData.getType(), false, 4194304));
                                        extenderData.commit();
                                        // Each matching extender is added exactly once, through
                                        // either the console or the CPU branch.
                                        extenderDatas.add(extenderData);
                                        consoleData.setStatusActive(true);
                                        consoleData.commit();
                                        consoleDatas.add(consoleData);
                                    } // configure a normal auto-created cpu
                                    else {
                                        // Same steps as the console branch, but with a free CPU,
                                        // the CPU auto ID and a different type mask.
                                        CpuData cpuData = model.getConfigDataManager().getFreeCpu();
                                        String cpuName = "CPU" + extenderData.getName().substring(3);
                                        cpuData.setId(model.getConfigDataManager().getAutoIDRealCpu());
                                        cpuData.setName(cpuName);
                                        cpuData.setExtenderData(0, extenderData);
                                        extenderData.setCpuData(cpuData);
                                        // clear the type flag
                                        extenderData.setType(Utilities.setBits(extenderData.getType(), false, 64));
                                        extenderData.commit();
                                        extenderDatas.add(extenderData);
                                        cpuData.setStatusActive(true);
                                        cpuData.commit();
                                        cpuDatas.add(cpuData);
                                    }
                                }
                            }
                        }
                    }
                }
                // Sent only after the loop, in the order extenders, CPUs, consoles; an exception
                // here skips the restart and leads to the failure dialog.
                model.sendExtenderData(extenderDatas);
                model.sendCpuData(cpuDatas);
                model.sendConsoleData(consoleDatas);

                // The DialogQueue lock is held while the modal dialog is shown and is released in
                // finally even if showing it throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), "Configuration finished. Matrix will be restarted", "UNI-Board Configuration", JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    lock.unlock();
                }

                // Runs only after the user dismisses the notice, because showMessageDialog blocks;
                // the config is then reloaded into the model of the same tab panel.
                RestartProvider.restart(tabPanel, RestartProvider.Type.DEFAULT);
                tabPanel.getModel().reloadConfigData();
            } catch (InterruptedException ex) {
                error = true;
                LOG.log(Level.SEVERE, null, ex);
            } catch (ConfigException ex) {
                error = true;
                LOG.log(Level.SEVERE, null, ex);
            } catch (DeviceConnectionException ex) {
                error = true;
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                error = true;
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                // Runs after success or after any caught failure, so a successful run shows this
                // dialog after the restart notice.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), error ? "Configuration failed." : "Configuration successful.", "UNI-Board Configuration", JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }

}
