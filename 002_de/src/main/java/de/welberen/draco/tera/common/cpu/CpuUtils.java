/*
 * Deletes a batch of CPUs and pushes the resulting changes to the switch. Each CPU is deleted
 * locally, and its extenders plus matching active CPUs, consoles and users or groups are gathered
 * into change lists. The lists are sent only for a real switch model in online configuration mode.
 * A DeviceConnectionException during sending rolls the gathered objects back. The finally block
 * then commits the deleted CPUs and the collected objects at the model's UI threshold.
 */
package de.welberen.draco.tera.common.cpu;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CpuUtils {

   /**
    * Static helper only; the private constructor prevents instances.
    */
   private CpuUtils() {
   }

   /**
    * Returns true when sending succeeded or was not needed, and false after a
    * DeviceConnectionException. The deleted CPUs are committed in both cases.
    */
   public static boolean deleteCpu(final TeraConfigDataModel model, final Collection<CpuData> deletableCpus) throws BusyException {
      List<CpuData> cpusChangeList = new ArrayList<>();
      List<ExtenderData> extenderChangeList = new ArrayList<>();
      List<ConsoleData> consolesChangeList = new ArrayList<>();
      List<UserData> usersChangeList = new ArrayList<>();

      // Records whether any CPU in the batch is real, which decides if the active CPUs are scanned
      // for extra entries.
      boolean hasReal = false;
      for (CpuData deleteableCpu : deletableCpus) {
         if (deleteableCpu.isReal()) {
            hasReal = true;
         }

         // fill extenders change list
         for (ExtenderData extenderData : deleteableCpu.getExtenderDatas()) {
            // Added without a duplicate check, so an extender shared by two deleted CPUs appears
            // twice in the list.
            extenderChangeList.add(extenderData);
         }

         // The threshold is switched only around delete(false), then restored so later changes to
         // this CPU use the previous threshold again.
         Threshold oldThreshold = deleteableCpu.getThreshold();
         deleteableCpu.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
         deleteableCpu.delete(false);
         deleteableCpu.setThreshold(oldThreshold);

         // fill cpus change list
         if (!cpusChangeList.contains(deleteableCpu)) {
            // The contains check keeps each CPU once, even if the collection passed in holds the
            // same CPU twice.
            cpusChangeList.add(deleteableCpu);
         }
      }

      // Entered only when a real CPU was deleted; matching active CPUs are appended without
      // duplicates.
      if (hasReal) {
         for (CpuData cpuData : model.getConfigDataManager().getActiveCpus()) {
            if (cpuData.equals(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES)) {
               if (!cpusChangeList.contains(cpuData)) {
                  cpusChangeList.add(cpuData);
               }
            }
         }
      }

      // Consoles and users are scanned on every call, whatever kind of CPU was deleted.
      for (ConsoleData consoleData : model.getConfigDataManager().getActiveConsoles()) {
         if (consoleData.equals(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES)) {
            consolesChangeList.add(consoleData);
         }
      }

      for (UserData userData : model.getConfigDataManager().getActiveUsersAndGroups()) {
         if (userData.equals(UserData.THRESHOLD_UI_LOCAL_CHANGES)) {
            usersChangeList.add(userData);
         }
      }

      // Stays true when nothing has to be sent; only a DeviceConnectionException clears it.
      boolean successfull = true;
      try {

         // True only for a TeraSwitchDataModel that is not a DemoSwitchDataModel and has online
         // configuration mode enabled. Otherwise the changes are only committed locally.
         boolean onlineConfigModeEnabled = model instanceof de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel && !(model instanceof DemoSwitchDataModel) && ((de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
         if (onlineConfigModeEnabled) {
            // Sends run in the fixed order consoles, CPUs, extenders, users; an exception in one
            // send skips all later ones.
            if (!consolesChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendConsoleData(consolesChangeList);
            }
            if (!cpusChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendCpuData(cpusChangeList);
            }
            if (!extenderChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendExtenderData(extenderChangeList);
            }
            if (!usersChangeList.isEmpty()) {
               ((TeraSwitchDataModel) model).sendUserData(usersChangeList);
            }
         }
      } catch (DeviceConnectionException ex) {
         // Rollbacks happen here, before the finally block commits the same lists.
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
         for (UserData userData : usersChangeList) {
            if (userData.equals(UserData.THRESHOLD_UI_LOCAL_CHANGES)) {
               userData.rollback();
            }
         }
      } finally {
         // Runs after success or failure. Only a successful run resets the status to 0, again
         // under the temporary threshold swap. Each CPU is then committed at the UI threshold.
         for (CpuData deletableCpu : deletableCpus) {
            Threshold oldThreshold = deletableCpu.getThreshold();
            deletableCpu.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            if (successfull) {
               deletableCpu.setStatus(0);
            }
            deletableCpu.setThreshold(oldThreshold);
            deletableCpu.commit(model.getUIThreshold());
         }
         // The remaining lists are committed in the rollback order: extenders, consoles, CPUs,
         // users.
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
         for (UserData userData : usersChangeList) {
            if (userData.equals(UserData.THRESHOLD_UI_LOCAL_CHANGES)) {
               userData.commit(model.getUIThreshold());
            }
         }
      }
      return successfull;
   }
}
