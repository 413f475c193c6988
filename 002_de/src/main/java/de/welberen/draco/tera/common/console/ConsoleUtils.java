/*
 * Deletes a batch of consoles and pushes the resulting changes to the switch. Each console is
 * first passed to a MacroDeleteActionListener and then deleted locally, while the consoles, CPUs,
 * extenders and function keys involved are gathered into change lists. Those lists are sent only
 * when the model is a real switch model in online configuration mode. If sending fails, the
 * gathered objects are rolled back. In every case the deleted consoles and the collected objects
 * are committed at the model's UI threshold.
 */
package de.welberen.draco.tera.common.console;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.macro.MacroDeleteActionListener;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ConsoleUtils {

   /**
    * Static helper only; the private constructor prevents instances.
    */
   private ConsoleUtils() {

   }

   /**
    * Returns true when the device update succeeded or nothing had to be sent, and false when a
    * DeviceConnectionException interrupted sending. The deleted consoles are committed either way.
    */
   public static boolean deleteConsole(LookupModifiable lm, TeraConfigDataModel model, final Collection<ConsoleData> consoles) throws BusyException {
      // Created once and reused for every console; setCurrentId selects the target before each
      // actionPerformed(null) call.
      MacroDeleteActionListener delete = new MacroDeleteActionListener<>(lm, model, false);

      List<CpuData> cpusChangeList = new ArrayList<>();
      List<ExtenderData> extenderChangeList = new ArrayList<>();
      List<ConsoleData> consolesChangeList = new ArrayList<>();
      List<FunctionKeyData> functionKeyChangeList = new ArrayList<>();

      // Records whether any console in the batch is virtual, which decides if the active consoles
      // are scanned for extra entries below.
      boolean hasVirtual = false;
      for (ConsoleData obj : consoles) {
         if (obj.isVirtual()) {
            hasVirtual = true;
         }
         delete.setCurrentId(obj.getOId() + 1);
         delete.actionPerformed(null);

         // fill extenders change list
         for (ExtenderData extenderData : obj.getExtenderDatas()) {
            // Added without a duplicate check, unlike CPUs and consoles, so an extender reached
            // from two deleted consoles is listed twice.
            extenderChangeList.add(extenderData);
         }

         // fill cpu change list
         if (obj.getCpuData() != null && !cpusChangeList.contains(obj.getCpuData()))
            cpusChangeList.add(obj.getCpuData());

         // Both contains checks keep each CPU once: deleting two consoles that share one CPU
         // yields a single CPU entry.
         if (obj.getRdCpuData() != null && !cpusChangeList.contains(obj.getRdCpuData()))
            cpusChangeList.add(obj.getRdCpuData());

         // delete the console and fill consoles change list
         Threshold oldThreshold = obj.getThreshold();
         // The threshold is switched only around delete(false) and then restored, so the previous
         // threshold applies again to all later steps on this console.
         obj.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
         obj.delete(false);
         obj.setThreshold(oldThreshold);

         if (!consolesChangeList.contains(obj))
            consolesChangeList.add(obj);
      }

      // Entered only when a virtual console was deleted; matching active consoles join the list
      // without duplicates.
      if (hasVirtual) {
         for (ConsoleData consoleData : model.getConfigDataManager().getActiveConsoles()) {
            if (consoleData.equals(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES)) {
               if (!consolesChangeList.contains(consoleData)) {
                  consolesChangeList.add(consoleData);
               }
            }
         }
      }

      // Scans every function key of the configuration, independent of which consoles were deleted.
      for (FunctionKeyData functionKeyData : model.getConfigData().getFunctionKeyDatas()) {
         if (functionKeyData.equals(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES)) {
            functionKeyChangeList.add(functionKeyData);
         }
      }

      // Stays true when nothing has to be sent; only a DeviceConnectionException clears it.
      boolean successfull = true;
      try {
         // True only for a TeraSwitchDataModel that is not a DemoSwitchDataModel and has online
         // configuration mode on. Otherwise nothing is sent, and the changes are just committed in
         // the finally block.
         boolean onlineConfigModeEnabled = model instanceof de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel && !(model instanceof DemoSwitchDataModel) && 
            ((de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
         if (onlineConfigModeEnabled) {

            // Sends run in the fixed order consoles, CPUs, extenders, function keys; an exception
            // in one send skips all later ones.
            if (!consolesChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendConsoleData(consolesChangeList);
            }
            if (!cpusChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendCpuData(cpusChangeList);
            }
            if (!extenderChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendExtenderData(extenderChangeList);
            }
            if (!functionKeyChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendFunctionKeyData(functionKeyChangeList);
            }
         }
      } catch (DeviceConnectionException ex) {
         // The rollbacks run in the catch block, so they happen before the commits in the finally
         // block.
         successfull = false;
         for (ExtenderData extenderData : extenderChangeList) {
            if (extenderData.equals(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES)) {
               extenderData.rollback();
            }
         }
         for (ConsoleData consoleData : consolesChangeList) {
            if (consoleData.equals(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES)) {
               consoleData.rollback();
            }
         }
         for (CpuData cpuData : cpusChangeList) {
            if (cpuData.equals(CpuData.THRESHOLD_UI_LOCAL_CHANGES)) {
               cpuData.rollback();
            }
         }
         for (FunctionKeyData functionKeyData : functionKeyChangeList) {
            if (functionKeyData.equals(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES)) {
               functionKeyData.rollback();
            }
         }
      } finally {

         // Runs on success and on failure. setStatus(0) is applied only on success, under the same
         // temporary threshold swap used for the delete, and each console is then committed at the
         // UI threshold.
         for (ConsoleData obj : consoles) {
            Threshold oldThreshold = obj.getThreshold();
            obj.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
            if (successfull) {
               obj.setStatus(0);
            }
            obj.setThreshold(oldThreshold);
            obj.commit(model.getUIThreshold());
         }

         // The remaining lists are committed in the same order as the rollbacks: extenders,
         // consoles, CPUs, function keys.
         for (ExtenderData extenderData : extenderChangeList) {
            if (extenderData.equals(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES)) {
               extenderData.commit(model.getUIThreshold());
            }
         }
         for (ConsoleData consoleData : consolesChangeList) {
            if (consoleData.equals(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES)) {
               consoleData.commit(model.getUIThreshold());
            }
         }
         for (CpuData cpuData : cpusChangeList) {
            if (cpuData.equals(CpuData.THRESHOLD_UI_LOCAL_CHANGES)) {
               cpuData.commit(model.getUIThreshold());
            }
         }
         for (FunctionKeyData functionKeyData : functionKeyChangeList) {
            if (functionKeyData.equals(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES)) {
               functionKeyData.commit(model.getUIThreshold());
            }
         }
      }
      return successfull;
   }
}
