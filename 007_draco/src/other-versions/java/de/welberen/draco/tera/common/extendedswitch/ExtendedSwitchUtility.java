/*
 * Switches consoles to CPUs in a matrix configuration model, and decides what kind of connection
 * exists and which switches a user may make. Each public switching method checks its inputs and
 * the CPU's private or owned state against the system switch settings, and may detach other
 * consoles. It then hands off to a private overload that rewrites the two-way link:
 * CpuData.getConsoleData names the owning console and ConsoleData.getCpuData names the CPU it
 * shows. Each changed object is committed. A TeraSwitchDataModel with immediately set posts a
 * hardware send, reload and commit to TeraRequestProcessor; any other model only commits the
 * UI-local changes.
 */
package de.welberen.draco.tera.common.extendedswitch;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class ExtendedSwitchUtility {

  private ExtendedSwitchUtility() {
//    don't permit instantiation
  }

  /**
   * Returned by the getSwitchType overloads; NOT_SWITCHED covers a missing connection and an
   * extender whose type flags match no branch.
   */
  public static enum SwitchType {FULL, FULL_SHARED, SHARED, VIDEO, PRIVATE, NOT_SWITCHED}

  /**
   * Refused switches and failures inside posted tasks are only logged here; callers are never told
   * by an exception or a return value.
   */
  private static final Logger LOG = Logger.getLogger(ExtendedSwitchUtility.class.getName());

  /**
   * Gives consoleData ownership of the wrapped CPU. It returns silently if the console, the
   * wrapper or the wrapped CPU is null. It changes nothing when the model is not a
   * TeraConfigDataModel.
   */
  public static void fullAccess(final ConfigDataModel model,
          final ConsoleData consoleData,
          final CpuDataStateWrapper cdsw,
          final boolean immediately) {
    if (consoleData == null || cdsw == null || cdsw.getCpuData() == null) {
      return;
    }

    CpuData cpuData = cdsw.getCpuData();
    // A private CPU may only be taken by the console it already points back to. If the CPU has no
    // owner, equals(null) is false, so the switch is refused.
    if (cpuData.isStatusPrivate() && !consoleData.equals(cpuData.getConsoleData())) {
      LOG.warning(String.format("fullAccess: CPU %s is in private access. Switching not allowed!", cpuData.getName()));
      return;
    }

    if (model instanceof TeraConfigDataModel) {
      SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();
      // The CPU is owned by another console. Taking it over needs cpuConnect or conDisconnect;
      // with neither, only the warning is logged and no state changes.
      if (cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData)) {
        if (!switchData.isCpuConnect() && !switchData.isConDisconnect()) {
          LOG.warning("CPU " + cpuData.getName() + " is in full access. Switching not allowed!");
        } else {
          // With conDisconnect, every active console showing this CPU is detached first, including
          // its current owner. Each detached console gets its own commit, plus either a posted
          // hardware reset or a model commit.
          if (switchData.isConDisconnect()) {
            Collection<ConsoleData> consoleDatas = ((TeraConfigDataModel) model).getConfigDataManager().getActiveConsoles();
            for (ConsoleData cd : consoleDatas) {
              if (cpuData.equals(cd.getCpuData())) {
                if (cd.isStatusVideoOnly()) {
                  cd.setStatusVideoOnly(false);
                }
                cd.setCpuData(null);
                cd.commit((ConsoleData.THRESHOLD_LOCAL_CHANGES));
                // The posted task sends a null CPU to cd to cut its hardware connection.
                // ConfigException and BusyException are only logged.
                if ((model instanceof TeraSwitchDataModel) && immediately) {
                  TeraRequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        ((TeraSwitchDataModel) model).sendCpuConsole(null, cd);
                        ((TeraSwitchDataModel) model).commit();
                      } catch (ConfigException ex) {
                        LOG.warning("reset of connection failed");
                      } catch (BusyException ex) {
                        LOG.warning("matrix system is busy");
                      }
                    }
                  });
                } else {
                  ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                }
              }
            }
          }

          // When only cpuConnect is on, nothing was detached. The CPU's owner link is overwritten,
          // but the old owner keeps its getCpuData link. If that console is not video-only,
          // getSwitchType then reports it as SHARED.
          fullAccess(model, consoleData, cpuData, immediately);
        }
      } else {

        // Reached when the CPU has no owner or is already owned by this console.
        fullAccess(model, consoleData, cpuData, immediately);
      }
    }
  }

  /**
   * Releases the CPU this console owned, links both sides to each other, and clears video-only and
   * private on the console. Each object is committed before the model is committed or the hardware
   * task is posted.
   */
  private static void fullAccess(final ConfigDataModel model,
          final ConsoleData consoleData,
          final CpuData cpuData,
          final boolean immediately) {

    final CpuData connectedCpuData = consoleData.getCpuData();
    // The console's old CPU is only released if it points back at this console. For example, if
    // console A shows X but X.getConsoleData() is B, X is left alone. Re-selecting the CPU the
    // console already owns clears its private flag here, and the link is set again below.
    if (connectedCpuData != null && connectedCpuData.getConsoleData() != null && connectedCpuData.getConsoleData().equals(consoleData)) {
      connectedCpuData.setStatusPrivate(false);
      connectedCpuData.setConsoleData(null);
      connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
    }

    cpuData.setConsoleData(consoleData);
    cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);

    consoleData.setStatusVideoOnly(false);
    consoleData.setStatusPrivate(false);
    consoleData.setCpuData(cpuData);
    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

    // The posted task connects the pair on the hardware and then reloads console, CPU and matrix
    // data before committing. The cast in the else branch holds because the public method only
    // calls this for a TeraConfigDataModel.
    if ((model instanceof TeraSwitchDataModel) && immediately) {
      TeraRequestProcessor.getDefault().post(new Runnable() {
        @Override
        public void run() {
          try {
            ((TeraSwitchDataModel) model).sendCpuConsole(cpuData, consoleData);
            ((TeraSwitchDataModel) model).reloadConsoleData();
            ((TeraSwitchDataModel) model).reloadCpuData();
            ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
            ((TeraSwitchDataModel) model).commit();
          } catch (ConfigException ex) {
            // Logs the exception itself with no message text.
            LOG.log(Level.WARNING, null, ex);
          } catch (BusyException ex) {
            LOG.warning("matrix system is busy");
          }
        }
      });
    } else {
      ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }
  }

  /**
   * Lets consoleData show the wrapped CPU without owning it. It uses the same null guards and
   * private-CPU rule as fullAccess, and does nothing for a model that is not a
   * TeraConfigDataModel.
   */
  public static void videoAccess(final ConfigDataModel model,
          final ConsoleData consoleData,
          final CpuDataStateWrapper cdsw,
          final boolean immediately) {
    if (consoleData == null || cdsw == null || cdsw.getCpuData() == null) {
      return;
    }

    final CpuData cpuData = cdsw.getCpuData();
    if (cpuData.isStatusPrivate() && !consoleData.equals(cpuData.getConsoleData())) {
      LOG.warning("videoAccess: CPU " + cpuData.getName() + " is in private access. Switching not allowed!");
      return;
    }


    if (model instanceof TeraConfigDataModel) {
      SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();
      // For an owned CPU, another console may only watch it when cpuWatch (video sharing) is on.
      // The owner itself may always move to video, whether or not cpuWatch is set.
      if (cpuData.getConsoleData() != null) {
        if (!switchData.isCpuWatch() && !cpuData.getConsoleData().equals(consoleData)) {
          LOG.warning("videoAccess: CPU " + cpuData.getName() + " is in full access and 'enable video sharing' is not enabled. Switching not allowed!");
        } else {
          // The owner is stepping down to video on its own CPU. The CPU's owner link is cleared
          // and committed first, and the hardware is told through sendCpu(cpuData, null).
          if (cpuData.getConsoleData().equals(consoleData)) {
            cpuData.setConsoleData(null);
            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);

            if ((model instanceof TeraSwitchDataModel) && immediately) {
              TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                  try {
                    ((TeraSwitchDataModel) model).sendCpu(cpuData, null);
                    ((TeraSwitchDataModel) model).commit();
                  } catch (ConfigException ex) {
                    LOG.warning("reset of connection failed");
                  } catch (BusyException ex) {
                    LOG.warning("matrix system is busy");
                  }
                }
              });
            } else {
              ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            }
          }
          // Reached both when another console keeps ownership and watching is allowed, and when
          // this console has just given ownership up.
          videoAccess(model, consoleData, cpuData, immediately);
        }
      } else {
        videoAccess(model, consoleData, cpuData, immediately);
      }
    }
  }

  /**
   * Points the console at cpuData as video-only. cpuData's own owner link is left as it is, so the
   * owner keeps control.
   */
  private static void videoAccess(final ConfigDataModel model,
          final ConsoleData consoleData,
          final CpuData cpuData,
          final boolean immediately) {
    // Drops the private flag of the console's current CPU before the ownership check below,
    // without asking which console holds it.
    if (consoleData.getCpuData() != null && consoleData.getCpuData().isStatusPrivate()) {
      consoleData.getCpuData().setStatusPrivate(false);
      consoleData.getCpuData().commit(CpuData.THRESHOLD_LOCAL_CHANGES);
    }
    // A CPU this console owned is released, so it no longer points back at it.
    final CpuData connectedCpuData = consoleData.getCpuData();
    if (connectedCpuData != null && consoleData.equals(connectedCpuData.getConsoleData())) {
      connectedCpuData.setConsoleData(null);
      connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
    }
    // After this, a console A showing X owned by B has A.getCpuData()==X, X.getConsoleData()==B
    // and video-only set, so getSwitchType(ConsoleData) returns VIDEO.
    consoleData.setCpuData(cpuData);
    consoleData.setStatusPrivate(false);
    consoleData.setStatusVideoOnly(true);
    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

    // The console's hardware connection is cleared with a null CPU first, and only then is the
    // view of cpuData sent. After that the model reloads and commits.
    if ((model instanceof TeraSwitchDataModel) && immediately) {
      TeraRequestProcessor.getDefault().post(new Runnable() {
        @Override
        public void run() {
          try {
            ((TeraSwitchDataModel) model).sendCpuConsole(null, consoleData);
            ((TeraSwitchDataModel) model).sendConsole(consoleData, cpuData);
            ((TeraSwitchDataModel) model).reloadConsoleData();
            ((TeraSwitchDataModel) model).reloadCpuData();
            ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
            ((TeraSwitchDataModel) model).commit();
          } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
          } catch (BusyException ex) {
            LOG.warning("matrix system is busy");
          }
        }
      });
    } else {
      ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }
  }

  /**
   * Gives consoleData private, exclusive ownership of the wrapped CPU. For a TeraSwitchDataModel,
   * a CPU that is already private is refused, even when this console holds it; for other models
   * that check is skipped.
   */
  public static void privateMode(final ConfigDataModel model,
          final ConsoleData consoleData,
          final CpuDataStateWrapper cdsw,
          final boolean immediately) {
    if (consoleData == null || cdsw == null || cdsw.getCpuData() == null) {
      return;
    }

    final CpuData cpuData = cdsw.getCpuData();
    if (cpuData.isStatusPrivate() && (model instanceof TeraSwitchDataModel)) {
      LOG.warning("privateMode: CPU " + cpuData.getName() + " is in private access. Switching not allowed!");
      return;
    }

    if (model instanceof TeraConfigDataModel) {
      SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();
      // The takeover rule is the same as in fullAccess: cpuConnect or conDisconnect must be on.
      // Only conDisconnect detaches the other consoles here; the private overload below detaches
      // them anyway.
      if (cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData)) {
        if (!switchData.isCpuConnect() && !switchData.isConDisconnect()) {
          LOG.warning("privateMode: CPU " + cpuData.getName() + " is in full access. Switching not allowed!");
        } else {
          if (switchData.isConDisconnect()) {
            Collection<ConsoleData> consoleDatas = ((TeraConfigDataModel) model).getConfigDataManager().getActiveConsoles();
            for (ConsoleData cd : consoleDatas) {
              if (cpuData.equals(cd.getCpuData())) {
                if (cd.isStatusVideoOnly()) {
                  cd.setStatusVideoOnly(false);
                }
                cd.setCpuData(null);
                cd.commit((ConsoleData.THRESHOLD_LOCAL_CHANGES));
                if ((model instanceof TeraSwitchDataModel) && immediately) {
                  TeraRequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        ((TeraSwitchDataModel) model).sendCpuConsole(null, cd);
                        ((TeraSwitchDataModel) model).commit();
                      } catch (ConfigException ex) {
                        LOG.warning("privateMode: reset of connection failed");
                      } catch (BusyException ex) {
                        LOG.warning("matrix system is busy");
                      }
                    }
                  });
                } else {
                  ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                }
              }
            }
          }
          // The cast holds because this branch is inside the TeraConfigDataModel check.
          privateMode((TeraConfigDataModel) model, consoleData, cpuData, immediately);
        }
      } else {
        privateMode((TeraConfigDataModel) model, consoleData, cpuData, immediately);
      }
    }
  }

  /**
   * Releases the console's owned CPU and detaches every active console showing cpuData. It then
   * sets the private flag and owner on the CPU and its real CPU, and marks the console private.
   */
  private static void privateMode(final TeraConfigDataModel model,
          final ConsoleData consoleData,
          final CpuData cpuData,
          final boolean immediately) {
    final CpuData connectedCpuData = consoleData.getCpuData();
    if (connectedCpuData != null && connectedCpuData.getConsoleData() != null && connectedCpuData.getConsoleData().equals(consoleData)) {
      connectedCpuData.setStatusPrivate(false);
      connectedCpuData.setConsoleData(null);
      connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
    }

    // This runs whatever the switch settings are, so a private CPU is left with no viewers. For
    // example, if C and D both show X, both end with no CPU and cleared flags. Only the private
    // connection is sent to the hardware; no per-console resets are posted.
    final Collection<ConsoleData> activeConsoles = model.getConfigDataManager().getActiveConsoles();
    for (ConsoleData activeConsoleData : activeConsoles) {
      if (cpuData.equals(activeConsoleData.getCpuData())) {
        activeConsoleData.setCpuData(null);
        activeConsoleData.setStatusVideoOnly(false);
        activeConsoleData.setStatusPrivate(false);
        activeConsoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
      }
    }

    cpuData.setStatusPrivate(true);
    cpuData.setConsoleData(consoleData);
    cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);

    // For a virtual CPU, the private flag and owner are mirrored onto its real CPU.
    final CpuData realCpuData = cpuData.getRealCpuData();
    if (realCpuData != null) {
      realCpuData.setStatusPrivate(true);
      realCpuData.setConsoleData(consoleData);
    }

    consoleData.setStatusVideoOnly(false);
    consoleData.setStatusPrivate(true);
    consoleData.setCpuData(cpuData);
    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

    // The posted task sends the private connection, reloads console, CPU and matrix data, then
    // commits the switch model.
    if ((model instanceof TeraSwitchDataModel) && immediately) {
      TeraRequestProcessor.getDefault().post(new Runnable() {
        @Override
        public void run() {
          try {
            ((TeraSwitchDataModel) model).sendCpuConsolePrivate(cpuData, consoleData);
            ((TeraSwitchDataModel) model).reloadConsoleData();
            ((TeraSwitchDataModel) model).reloadCpuData();
            ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
            ((TeraSwitchDataModel) model).commit();
          } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
          } catch (BusyException ex) {
            LOG.warning("matrix system is busy");
          }
        }
      });
    } else {
      // No cast is needed, since this overload already takes a TeraConfigDataModel.
      model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }
  }

  /**
   * Removes whatever connection consoleData has. It returns if the console or the wrapper is null.
   */
  public static void disconnect(final TeraConfigDataModel model,
          final ConsoleData consoleData,
          final DisconnectCpuDataStateWrapper cdsw,
          final boolean immediately) {

    if (consoleData == null || cdsw == null) {
      return;
    }

    final CpuData cpuData = consoleData.getCpuData();
    // Ownership is only cleared when this console owns the CPU. A CPU the console merely shows
    // keeps its owner, and so does a virtual CPU's real CPU.
    if (cpuData != null && consoleData.equals(cpuData.getConsoleData())) {
      cpuData.setStatusPrivate(false);
      cpuData.setConsoleData(null);
      cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);

      final CpuData realCpuData = cpuData.getRealCpuData();
      if (realCpuData != null) {
        realCpuData.setStatusPrivate(false);
        realCpuData.setConsoleData(null);
      }
    }

    // The console side is reset in every case, including when it had no CPU at all.
    consoleData.setStatusVideoOnly(false);
    consoleData.setStatusPrivate(false);
    consoleData.setCpuData(null);
    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

    // A single null send to this console is enough to cut either a full or a video connection on
    // the hardware.
    if ((model instanceof TeraSwitchDataModel) && immediately) {
      TeraRequestProcessor.getDefault().post(new Runnable() {
        @Override
        public void run() {
          try {
            ((TeraSwitchDataModel) model).sendCpuConsole(null, consoleData);
            ((TeraSwitchDataModel) model).reloadConsoleData();
            ((TeraSwitchDataModel) model).reloadCpuData();
            ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
            ((TeraSwitchDataModel) model).commit();
          } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
          } catch (BusyException ex) {
            LOG.warning("matrix system is busy");
          }
        }
      });
    } else {
      model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }
  }

  /**
   * Cuts cpuData from every console. It returns if the CPU or the wrapper is null.
   */
  public static void disconnect(final TeraConfigDataModel model,
          final CpuData cpuData,
          final DisconnectCpuDataStateWrapper cdsw,
          final boolean immediately) {

    if (cpuData == null || cdsw == null) {
      return;
    }

    // Ownership and the private flag are cleared without checking who held them, and the same is
    // done on a virtual CPU's real CPU.
    cpuData.setStatusPrivate(false);
    cpuData.setConsoleData(null);
    cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);

    final CpuData realCpuData = cpuData.getRealCpuData();
    if (realCpuData != null) {
      realCpuData.setStatusPrivate(false);
      realCpuData.setConsoleData(null);
    }

    // Maps each detached console to null, meaning no CPU. For example, consoles A and B showing X
    // give {A: null, B: null}. The map goes as one block request next to two empty maps. Consoles
    // are matched on their direct getCpuData, so one pointing at a virtual CPU of X is not
    // included.
    final Map<ConsoleData, CpuData> disconnectedConsoles = new HashMap<>();
    for (ConsoleData consoleData : model.getConfigDataManager().getActiveConsoles()) {
      CpuData connectedCpuData = consoleData.getCpuData();
      if (cpuData.equals(connectedCpuData)) {
        consoleData.setStatusVideoOnly(false);
        consoleData.setStatusPrivate(false);
        consoleData.setCpuData(null);
        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

        disconnectedConsoles.put(consoleData, null);
      }
    }

    // The task is posted even when no console was detached, in which case the block's first map is
    // empty.
    if ((model instanceof TeraSwitchDataModel) && immediately) {
      TeraRequestProcessor.getDefault().post(new Runnable() {
        @Override
        public void run() {
          try {
            ((TeraSwitchDataModel) model).sendCpuConsoleBlock(disconnectedConsoles, Collections.emptyMap(), Collections.emptyMap());
            ((TeraSwitchDataModel) model).reloadConsoleData();
            ((TeraSwitchDataModel) model).reloadCpuData();
            ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
            ((TeraSwitchDataModel) model).commit();
          } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
          } catch (BusyException ex) {
            LOG.warning("matrix system is busy");
          }
        }
      });
    } else {
      model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }
  }

  /**
   * Classifies the connection behind an extender, which must not be null. A uni-combi extender is
   * looked up by its console assignment first, then its CPU assignment. Other extenders are looked
   * up by their console or CPU type flags. If nothing matches, the result is NOT_SWITCHED.
   */
  public static SwitchType getSwitchType(final ExtenderData extenderData, final TeraSwitchDataModel sdm) {
    if (extenderData.isUniCombiType()) {
      if (Utilities.isAssignedToConDevice(extenderData)) {
        return getSwitchType(extenderData.getConsoleData(), sdm);
      } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
        return getSwitchType(extenderData.getCpuData(), sdm);
      }
    } else {
      if (extenderData.isConType() || extenderData.isCustConType() || extenderData.isUniConType()) {
        return getSwitchType(extenderData.getConsoleData(), sdm);
      } else if (extenderData.isCpuType() || extenderData.isCustCpuType() || extenderData.isUniCpuType()) {
        return getSwitchType(extenderData.getCpuData(), sdm);
      }
    }
    return SwitchType.NOT_SWITCHED;
  }

  /**
   * For an owner, FULL_SHARED is checked before PRIVATE, then FULL. A console that does not own
   * its CPU is SHARED unless it is video-only, in which case it is VIDEO. For example, if A owns X
   * and active console B also points at X, A is FULL_SHARED and B, when not video-only, is SHARED.
   */
  private static SwitchType getSwitchType(final ConsoleData consoleData, final TeraSwitchDataModel sdm) {
    if (consoleData != null) {
      final CpuData cpuData = consoleData.getCpuData();
      if (cpuData != null) {
        if (consoleData.equals(cpuData.getConsoleData())) {
          if (hasFullSharedAccess(sdm, consoleData, cpuData)) {
            return SwitchType.FULL_SHARED;
          } else if (consoleData.isStatusPrivate()) {
            return SwitchType.PRIVATE;
          } else {
            return SwitchType.FULL;
          }
        } else if (consoleData.getCpuData() != null && !consoleData.isStatusVideoOnly()) {
          return SwitchType.SHARED;
        } else {
          return SwitchType.VIDEO;
        }
      }
    }
    return SwitchType.NOT_SWITCHED;
  }

  /**
   * The CPU side can only give PRIVATE, FULL, VIDEO or NOT_SWITCHED. VIDEO means some active
   * console points at this CPU, or at a virtual CPU whose real CPU is this one. For example,
   * console C pointing at virtual V whose real CPU is X makes X VIDEO.
   */
  private static SwitchType getSwitchType(final CpuData realCpuData, final TeraSwitchDataModel sdm) {
    if (realCpuData != null) {
      if (realCpuData.isStatusPrivate()) {
        return SwitchType.PRIVATE;
      } else if (realCpuData.getConsoleData() != null) {
        return SwitchType.FULL;
      } else {
        for (final ConsoleData consoleData : sdm.getConfigDataManager().getActiveConsoles()) {
          CpuData cpuData = consoleData.getCpuData();
          if (cpuData != null) {
            if (cpuData.isVirtual()) {
              cpuData = cpuData.getRealCpuData();
            }
            if (cpuData != null && cpuData.equals(realCpuData)) {
              return SwitchType.VIDEO;
            }
          }
        }
      }
    }
    return SwitchType.NOT_SWITCHED;
  }

  /**
   * Returns true only when consoleData owns cpuData and at least one other active console points
   * directly at the same CPU. Any null argument gives false.
   */
  public static boolean hasFullSharedAccess(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData) {
    if (consoleData != null && cpuData != null) {
      if (consoleData.equals(cpuData.getConsoleData())) {
        final Collection<ConsoleData> consoles = cdm.getConfigDataManager().getActiveConsoles();
        for (final ConsoleData activeConsole : consoles) {
          if (!activeConsole.equals(consoleData) && cpuData.equals(activeConsole.getCpuData())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Starts from true, and each rule below can only veto. consoleData and cpuData must not be null.
   * A virtual console is swapped for getConsoleDataVirtual and a virtual CPU for its real CPU, but
   * the private checks at the end read the CPU as given.
   */
  public static boolean isFullAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
    AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
    SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();

    boolean hasFullAccess = true;
    ConsoleData localConsoleData = consoleData;
    CpuData localCpuData = cpuData;
    if (consoleData.getConsoleDataVirtual() != null) {
      localConsoleData = consoleData.getConsoleDataVirtual();
    }
    if (cpuData.isVirtual() && cpuData.getRealCpuData() != null) {
      localCpuData = cpuData.getRealCpuData();
    }

    // Same takeover rule as the switching methods. The owner of the real CPU is compared with the
    // original console, not the swapped one.
    if (!switchData.isCpuConnect() && !switchData.isConDisconnect() && localCpuData.getConsoleData() != null && !consoleData.equals(localCpuData.getConsoleData())) {
      hasFullAccess = false;
    }

    // Admin and super users skip both locks. With no user, only the console lock can apply,
    // because the user-lock check needs a user. Either lock vetoes both video-only and no-access
    // entries.
    if (userData == null || !(userData.hasRightAdmin() || userData.hasRightSuper())) {
      if (accessData.isConLock()) {
        // Full accesss is not possible for this user
        if (localConsoleData != null && (localConsoleData.isVideoAccess(localCpuData) || localConsoleData.isNoAccess(localCpuData))) {
          hasFullAccess = false;
        }
      }
      if (accessData.isUserLock()) {
        // Full accesss is not possible for this user
        if (userData != null && (userData.isVideoAccess(localCpuData) || userData.isNoAccess(localCpuData))) {
          hasFullAccess = false;
        }
      }
    }
    // A private CPU is only reachable by the console already pointing at it. Force-private vetoes
    // everyone, admins included; for example, an admin on a force-private CPU gets false.
    if (!cpuData.equals(consoleData.getCpuData()) && cpuData.isStatusPrivate()) {
      // Access to a private CPU is not possible
      hasFullAccess = false;
    }
    if (cpuData.isStatusForcePrivate()) {
      // Access to a CPU in force private mode is not possible
      hasFullAccess = false;
    }
    return hasFullAccess;
  }

  /**
   * Starts from true and only vetoes. If selectedItem equals cpuData, the CPU is exempt from the
   * video-sharing rule. No virtual CPU is resolved here.
   */
  public static boolean isVideoAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData, CpuData selectedItem) {
    SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();

    boolean hasVideoAccess = true;
    if (!switchData.isCpuWatch() && cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData) && !cpuData.equals(selectedItem)) {
      hasVideoAccess = false;
    }

    AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
    // The user lock takes precedence: when it is on, the console lock is not checked at all. Only
    // no-access entries veto video, never video-only ones. Under the user lock, a null user is not
    // restricted.
    if (userData == null || !(userData.hasRightAdmin() || userData.hasRightSuper())) {
      if (accessData.isUserLock()) {
        // Video accesss is not possible for this user
        if (userData != null && userData.isNoAccess(cpuData)) {
          hasVideoAccess = false;
        }
      } else if (accessData.isConLock()) {
        // Video accesss is not possible
        if (consoleData.isNoAccess(cpuData)) {
          hasVideoAccess = false;
        }
      }
    }
    if (!cpuData.equals(consoleData.getCpuData()) && cpuData.isStatusPrivate()) {
      // Access to a private CPU is not possible
      hasVideoAccess = false;
    }
    if (cpuData.isStatusForcePrivate()) {
      // Access to a CPU in force private mode is not possible
      hasVideoAccess = false;
    }
    return hasVideoAccess;
  }

  /**
   * Vetoes in order: a virtual console, a takeover without cpuConnect or conDisconnect, a missing
   * user or one without admin or super rights, either side already private, and a CPU that neither
   * allows nor forces private. For example, an admin on a non-virtual console picking an unowned,
   * non-private CPU that allows private gets true.
   */
  public static boolean isPrivateModeAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
    final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();

    boolean isPrivateModeAllowed = true;
    CpuData localCpuData = cpuData;

    if (consoleData.isVirtual()) {
      isPrivateModeAllowed = false;
    }
    if (cpuData.isVirtual() && cpuData.getRealCpuData() != null) {
      localCpuData = cpuData.getRealCpuData();
    }
    if (!switchData.isCpuConnect() && !switchData.isConDisconnect() && localCpuData.getConsoleData() != null && !consoleData.equals(localCpuData.getConsoleData())) {
      isPrivateModeAllowed = false;
    }
    if (userData != null) {
      if (!userData.hasRightAdmin() && !userData.hasRightSuper()) {
        // Private mode is not possible for this user
        isPrivateModeAllowed = false;
      }
    } else {
      isPrivateModeAllowed = false;
    }
    // These flags are read from cpuData as given; the real CPU is only used for the owner check
    // above.
    if (consoleData.isStatusPrivate() || cpuData.isStatusPrivate()) {
      isPrivateModeAllowed = false;
    }
    if (!cpuData.isStatusAllowPrivate() && !cpuData.isStatusForcePrivate()) {
      isPrivateModeAllowed = false;
    }
    return isPrivateModeAllowed;
  }

  /**
   * A null console gives false. A non-private console may be disconnected by anyone, and
   * userRightsFeature is not read in that case because of short-circuiting. A private console
   * needs an admin or super user.
   */
  public static boolean isConDisconnectAllowed(final ConsoleData consoleData, final UserRightsFeature userRightsFeature) {
    return (null != consoleData &&
            (!consoleData.isStatusPrivate() || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser()));
  }

  /**
   * Same rule as isConDisconnectAllowed, applied to the CPU's private flag.
   */
  public static boolean isCpuDisconnectAllowed(final CpuData cpuData, final UserRightsFeature userRightsFeature) {
    return (null != cpuData &&
            (!cpuData.isStatusPrivate() || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser()));
  }

}
