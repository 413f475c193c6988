/*
 * Resets the firmware of every extender attached to the switch to factory defaults. It switches
 * service mode on and reloads module and extender data. Then, for each available module with a
 * positive id, it walks that module's ports and resets each port that has an extender on a nonzero
 * port, addressed by module id and local port, logging success or failure. A finally block
 * switches service mode off and restarts everything whether the loop completes or a
 * ConfigException aborts it. A BusyException shows the busy dialog. The enabling rule matches the
 * extended switch test action.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class ExtenderFirmwareFactoryDefaultsAction extends AbstractConvenienceAction implements LookupListener {

   private static final Logger LOG = Logger.getLogger(ExtenderFirmwareFactoryDefaultsAction.class.getName());
   public final static String ID = "action.resetExtender";
   private final Lookup.Result<DisconnectFeature> lookupResult;

   public ExtenderFirmwareFactoryDefaultsAction() {
      super("Reset Extender Firmware to Factory Defaults");
      setActionCommand(ExtenderFirmwareFactoryDefaultsAction.ID);

      // listen for the DisconnectFeature
      lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
      lookupResult.addLookupListener(this);
      //initialize enabled-state
      resultChanged(null);
   }

  
   @Override
   public void actionPerformed(ActionEvent e) {
      final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
      final TeraSwitchDataModel model = tabPanel.getModel();
      // With no model the action does nothing.
      if (model != null) {
         try {
            try {
                  // This call is already inside the try whose finally turns service mode off and
                  // restarts, so that cleanup runs even if enabling service mode fails.
                  model.setServiceMode((byte) 0, true);
               
               // Module and extender data are refreshed before the loop reads them.
               model.getSwitchModuleData().reloadModules();
               model.reloadExtenderData();

               for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                  if (!moduleData.isStatusAvailable()) {
                     continue;
                  }
                  // Ids of 0 or below are skipped because they would produce a negative port
                  // range.
                  if (moduleData.getOId() <= 0) {
                     continue;
                  }

                  // each module covers 8 ports; local port numbers start at 1
                  byte localPort = 0;
                  // Example: module id 2 covers global port indices 8 to 15, which become local
                  // ports 1 to 8.
                  for (int i = (moduleData.getOId() - 1) * 8; i < moduleData.getOId() * 8; i++) {
                     localPort++;
                     final PortData portData = model.getConfigData().getPortData(i);
                     final ExtenderData extenderData = portData.getExtenderData();
                     if (extenderData != null && extenderData.getPort() != 0) {
                        // The extender is addressed as module id and local port. For example,
                        // global index 10 on module 2 becomes 2_3.
                        final byte level1 = (byte) moduleData.getOId();
                        final byte level2 = localPort;
                        if (tabPanel.getModel().resetExtenderFirmwareToFactoryDefaults(level1, level2)) {
                           LOG.info(String.format("reset extender %s_%s successful", level1, level2));
                        } else {
                           LOG.info(String.format("reset extender %s_%s failed", level1, level2));
                        }
                     }
                  }
               }
            } catch (final ConfigException ex) {
               // A ConfigException aborts the remaining resets; the finally block still runs.
               return;
            } finally {
               try {
               // Service mode is left first and then everything is restarted. A ConfigException
               // here is dropped.
               model.setServiceMode((byte) 0, false);
               model.restartAll(0);
               } catch (ConfigException ex1) {
               }
            }
         } catch (final BusyException ex) {
            // A BusyException from either the reset block or the finally block, which only catches
            // ConfigException, ends up here.
            BusyDialog.showDialog();
         } 
      }
   }


   @Override
   public final void resultChanged(final LookupEvent le) {
      final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
      // Same enabling rule as the other switch actions: a DisconnectFeature must be present and
      // the tab must hold a TeraSwitchDataModel.
      setEnabled(!lookupResult.allInstances().isEmpty()
            && null != tabPanel
            && tabPanel.getModel() instanceof TeraSwitchDataModel);
   }
}
