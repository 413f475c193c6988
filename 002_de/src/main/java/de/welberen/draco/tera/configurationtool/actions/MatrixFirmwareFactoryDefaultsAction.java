/*
 * Resets the matrix firmware to factory defaults for the switch model of the current TabPanel. The
 * reset runs inside service mode and ends with a restart. The work goes through a LockingRunnable
 * created with the OFF_EDT dispatch mode, and a BusyException from the model shows the busy
 * dialog. resultChanged sets the enabled state once from the constructor and again on each
 * DisconnectFeature lookup change.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class MatrixFirmwareFactoryDefaultsAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.matrixfactorysettings";
    private final Lookup.Result<DisconnectFeature> lookupResult;

    public MatrixFirmwareFactoryDefaultsAction() {
        super("Reset Matrix Firmware to Factory Defaults");
        setActionCommand(ID);

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the initial enabled state before any lookup event arrives; the event argument is
        // unused, so null is passed.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final LockingRunnable<TabPanel<TeraSwitchDataModel>> runnable = new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

            @Override
            protected void runImpl() {
                final TeraSwitchDataModel model = tabPanel.getModel();
                // Without a model, nothing is sent and service mode is never entered.
                if (model == null) {
                    return;
                }
                try {
                    try {
                        // Service mode on configuration 0 is entered first, then the modules are
                        // reloaded, and only then is the reset issued.
                        model.setServiceMode(0, true);
                        model.getSwitchModuleData().reloadModules();
                        model.resetMatrixFirmwareToFactoryDefaults();
                    } catch (ConfigException ex) {
                        // service mode is left and the matrix restarted in finally
                    } finally {
                        // This runs whether the reset succeeded or a ConfigException or
                        // BusyException left the inner block, so leaving service mode and
                        // restarting are always attempted; a ConfigException here is dropped.
                        try {
                            model.setServiceMode(0, false);
                            model.restartAll(0);
                        } catch (ConfigException ex1) {
                        }
                    }
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                }
            }
        };
        runnable.run();
    }

    @Override
    public final void resultChanged(LookupEvent event) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Enabled only when there is at least one DisconnectFeature, a TabPanel in the lookup, and
        // a TeraSwitchDataModel as its model; a null model fails the instanceof test.
        setEnabled(!lookupResult.allInstances().isEmpty()
                && null != tabPanel
                && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }
}
