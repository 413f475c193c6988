/*
 * Connects consoles to CPUs with full, video-only or private access, disconnects them, and reports
 * and checks the state of those links. Each public switch method posts a task to the request
 * processor from the lookup. That task checks its inputs and the switch settings, may cut other
 * consoles off the CPU, and then calls a private overload. The overload posts a second task that
 * rewrites the CpuData and ConsoleData links and commits them locally. When the model is a
 * TeraSwitchDataModel and immediately is true, the change is sent to the matrix, the console, CPU
 * and matrix data are reloaded, and the model is committed; otherwise the model is committed at
 * the UI-local threshold. The getSwitchType overloads and the is...Allowed predicates only read
 * the same data objects and never change them.
 */
package de.welberen.draco.tera.common.extendedswitch;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ExtendedSwitchUtility {

    /**
     * Classification returned by the getSwitchType overloads: FULL, PRIVATE and FULL_SHARED mean
     * the console owns the CPU; SHARED and VIDEO mean it only shows a CPU owned by someone else,
     * or by no one; NOT_SWITCHED means there is no link.
     */
    public static enum SwitchType {
        FULL, FULL_SHARED, SHARED, VIDEO, PRIVATE, NOT_SWITCHED
    }

    /**
     * Refused switches and failed sends are only logged here and never thrown, so callers of the
     * void switch methods get no result back.
     */
    private static final Logger LOG = Logger.getLogger(ExtendedSwitchUtility.class.getName());

    private ExtendedSwitchUtility() {
    }

    /**
     * Returns at once; the checks and the switch run later on the request processor. Null inputs,
     * or a wrapper with no CPU, end the task silently. A model that is not a TeraConfigDataModel
     * passes the checks but changes nothing.
     */
    @SuppressWarnings("UseSpecificCatch")
    public static void fullAccess(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuDataStateWrapper cdsw, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            if (consoleData == null || cdsw == null || cdsw.getCpuData() == null) {
                return;
            }
            final CpuData cpuData = cdsw.getCpuData();
            // A private CPU may only be re-switched by the console that owns it. For example, a
            // CPU private to console A is refused for console B but passes for A.
            if (cpuData.isStatusPrivate() && !consoleData.equals(cpuData.getConsoleData())) {
                LOG.warning(String.format("fullAccess: CPU %s is in private access. Switching not allowed!", cpuData.getName()));
                return;
            }
            if (model instanceof TeraConfigDataModel) {
                final SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();
                final boolean isSwitchAllow = switchData.isCpuConnect() || switchData.isConDisconnect();
                if (cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData)) {
                    if (!isSwitchAllow) {
                        LOG.warning("CPU " + cpuData.getName() + " is in full access. Switching not allowed!");
                    } else {
                        // disconnect current console for full / exclusive access
                        if (switchData.isConDisconnect()) {
                            final Collection<ConsoleData> consoleDatas = ((TeraConfigDataModel) model).getConfigDataManager().getActiveConsoles();
                            for (final ConsoleData cd : consoleDatas) {
                                if (cpuData.equals(cd.getCpuData())) {
                                    if (cd.isStatusVideoOnly()) {
                                        cd.setStatusVideoOnly(false);
                                    }
                                    cd.setCpuData(null);
                                    cd.setRdCpuData(null);
                                    cd.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                                    if (model instanceof TeraSwitchDataModel && immediately) {
                                        try {
                                            ((TeraSwitchDataModel) model).sendCpuConsole(null, cd);
                                            ((TeraSwitchDataModel) model).commit();
                                        } catch (ConfigException ex) {
                                            LOG.warning("reset of connection failed");
                                        } catch (BusyException ex) {
                                            LOG.warning("matrix system is busy");
                                        }
                                    } else {
                                        ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                                    }
                                }
                            }
                        }
                        // The model is cast because the branch above already checked it; the
                        // private overload posts a further task rather than switching inline.
                        fullAccess(lm, (TeraConfigDataModel) model, consoleData, cpuData, immediately);
                    }
                } else {
                    fullAccess(lm, (TeraConfigDataModel) model, consoleData, cpuData, immediately);
                }
            }
        });
    }

    /**
     * Makes consoleData the owner of cpuData with full access. It first releases the CPU this
     * console owned before, then commits the CPU side, then the console side, so each commit sees
     * the new CPU owner already set.
     */
    @SuppressWarnings("UseSpecificCatch")
    private static void fullAccess(final LookupModifiable lm, final TeraConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            // The console's current CPU is its primary link, or its redundant link when the
            // primary is null.
            final CpuData connectedCpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
            // Only a CPU this console owns is released; a CPU it merely showed keeps its owner and
            // private flag.
            if (connectedCpuData != null && connectedCpuData.getConsoleData() != null && connectedCpuData.getConsoleData().equals(consoleData)) {
                connectedCpuData.setStatusPrivate(false);
                connectedCpuData.setConsoleData(null);
                // commit before we assign the CD to the new CPU
                connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
            }

            // Any other console that still links cpuData is not changed here. With cpu-connect
            // alone it keeps its link but is no longer the owner, so getSwitchType then reports it
            // as SHARED instead of FULL.
            cpuData.setConsoleData(consoleData);
            // commit before we assign the CPU to the console
            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);

            consoleData.setStatusVideoOnly(false);
            consoleData.setStatusPrivate(false);
            consoleData.setCpuData(cpuData);
            // In a redundant system both links point at the new CPU; otherwise the redundant link
            // keeps whatever value it had.
            if (model.getConfigData().getSystemConfigData().getSystemData().isRedundancy()) {
                consoleData.setRdCpuData(cpuData);
            }
            consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            // The reloads after the send refresh the local console, CPU and matrix data from the
            // switch before the final commit; when a send fails, only a warning is logged and the
            // local commits made above stay as they are.
            if (model instanceof TeraSwitchDataModel && immediately) {
                try {
                    ((TeraSwitchDataModel) model).sendCpuConsole(cpuData, consoleData);
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                    ((TeraSwitchDataModel) model).commit();
                } catch (final ConfigException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (final BusyException ex) {
                    LOG.warning("matrix system is busy");
                }
            } else {
                model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        });
    }

    /**
     * Connects consoleData as a viewer of the CPU. Null inputs end the task silently, and a CPU
     * private to another console is refused.
     */
    @SuppressWarnings("UseSpecificCatch")
    public static void videoAccess(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuDataStateWrapper cdsw, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            if (consoleData == null || cdsw == null || cdsw.getCpuData() == null) {
                return;
            }
            final CpuData cpuData = cdsw.getCpuData();
            if (cpuData.isStatusPrivate() && !consoleData.equals(cpuData.getConsoleData())) {
                LOG.warning("videoAccess: CPU " + cpuData.getName() + " is in private access. Switching not allowed!");
                return;
            }
            if (model instanceof TeraConfigDataModel) {
                final SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();

                if (cpuData.getConsoleData() != null) {
                    // Example: with video sharing (cpu-watch) off, a CPU owned by console A is
                    // refused for console B; with it on, B becomes a viewer and A stays the owner.
                    if (!switchData.isCpuWatch() && !cpuData.getConsoleData().equals(consoleData)) {
                        LOG.warning("videoAccess: CPU " + cpuData.getName() + " is in full access and 'enable video sharing' is not enabled. Switching not allowed!");
                    } else {
                        // disconnect current console for video access
                        if (cpuData.getConsoleData().equals(consoleData)) {
                            cpuData.setConsoleData(null);
                            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                            // sendCpu with a null console clears the CPU's owner on the matrix
                            // before the view is set up in the private step.
                            if (model instanceof TeraSwitchDataModel && immediately) {
                                try {
                                    ((TeraSwitchDataModel) model).sendCpu(cpuData, null);
                                    ((TeraSwitchDataModel) model).commit();
                                } catch (ConfigException ex) {
                                    LOG.warning("reset of connection failed");
                                } catch (BusyException ex) {
                                    LOG.warning("matrix system is busy");
                                }
                            } else {
                                ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                            }
                        }
                        videoAccess(lm, (TeraConfigDataModel) model, consoleData, cpuData, immediately);
                    }
                } else {
                    videoAccess(lm, (TeraConfigDataModel) model, consoleData, cpuData, immediately);
                }
            }
        });
    }

    /**
     * Points consoleData at cpuData as a video-only viewer. cpuData's owner is never set here, so
     * a CPU owned by another console stays owned by it.
     */
    @SuppressWarnings("UseSpecificCatch")
    private static void videoAccess(final LookupModifiable lm, final TeraConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {

            final CpuData connectedCpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
            // The previous CPU loses its private flag, and its owner too if that is this console,
            // because a video view does not take ownership.
            if (connectedCpuData != null && (connectedCpuData.isStatusPrivate() || consoleData.equals(connectedCpuData.getConsoleData()))) {
                connectedCpuData.setStatusPrivate(false);
                if (consoleData.equals(connectedCpuData.getConsoleData())) {
                    connectedCpuData.setConsoleData(null);
                }
                // commit before we assign the CD to the new CPU
                connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
            }

            // Only the console side is linked; getSwitchType(ConsoleData) then finds the console
            // is not the owner and, because of the video-only flag set below, returns VIDEO.
            consoleData.setCpuData(cpuData);
            if (model.getConfigData().getSystemConfigData().getSystemData().isRedundancy()) {
                consoleData.setRdCpuData(cpuData);
            }
            consoleData.setStatusPrivate(false);
            consoleData.setStatusVideoOnly(true);
            consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            // The old pairing of the console is cleared with sendCpuConsole(null, ...) before
            // sendConsole sets up the one-way view, so the matrix never holds both.
            if (model instanceof TeraSwitchDataModel && immediately) {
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
            } else {
                model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        });
    }

    /**
     * Like fullAccess, but the result leaves the CPU private to this console. A CPU that is
     * already private is refused only on a TeraSwitchDataModel; on other models the task goes on
     * to the ownership checks below.
     */
    @SuppressWarnings("UseSpecificCatch")
    public static void privateMode(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuDataStateWrapper cdsw, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            if (consoleData == null || cdsw == null || cdsw.getCpuData() == null) {
                return;
            }
            final CpuData cpuData = cdsw.getCpuData();
            if (cpuData.isStatusPrivate() && (model instanceof TeraSwitchDataModel)) {
                LOG.warning("privateMode: CPU " + cpuData.getName() + " is in private access. Switching not allowed!");
                return;
            }
            if (model instanceof TeraConfigDataModel) {
                final SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();

                // Another console owns the CPU; taking it over needs cpu-connect or
                // con-disconnect, just as in fullAccess.
                if ((cpuData.getConsoleData() != null) && (!cpuData.getConsoleData().equals(consoleData))) {
                    if (!switchData.isCpuConnect() && !switchData.isConDisconnect()) {
                        LOG.warning("privateMode: CPU " + cpuData.getName() + " is in full access. Switching not allowed!");
                    } else {
                        // disconnect current console for private access
                        if (switchData.isConDisconnect()) {
                            final Collection<ConsoleData> consoleDatas = ((TeraConfigDataModel) model).getConfigDataManager().getActiveConsoles();
                            for (final ConsoleData cd : consoleDatas) {
                                // Unlike the loop in fullAccess, this one also matches consoles
                                // whose redundant link is this CPU.
                                if (cpuData.equals(cd.getCpuData()) || cpuData.equals(cd.getRdCpuData())) {
                                    if (cd.isStatusVideoOnly()) {
                                        cd.setStatusVideoOnly(false);
                                    }
                                    cd.setCpuData(null);
                                    cd.setRdCpuData(null);
                                    cd.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                                    if (model instanceof TeraSwitchDataModel && immediately) {
                                        try {
                                            ((TeraSwitchDataModel) model).sendCpuConsole(null, cd);
                                            ((TeraSwitchDataModel) model).commit();
                                        } catch (ConfigException ex) {
                                            LOG.warning("privateMode: reset of connection failed");
                                        } catch (BusyException ex) {
                                            LOG.warning("matrix system is busy");
                                        }
                                    } else {
                                        ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                                    }
                                }
                            }
                        }
                        // The private overload also clears all viewers of the CPU, so the loop
                        // above only adds the separate send of each disconnect when immediately is
                        // set.
                        privateMode(lm, (TeraConfigDataModel) model, consoleData, cpuData, immediately);
                    }
                } else {
                    privateMode(lm, (TeraConfigDataModel) model, consoleData, cpuData, immediately);
                }
            }
        });
    }

    /**
     * Makes cpuData private to consoleData. It releases the console's old owned CPU, clears every
     * other link to cpuData, and then sets the private flags on CPU, real CPU and console.
     */
    @SuppressWarnings("UseSpecificCatch")
    private static void privateMode(final LookupModifiable lm, final TeraConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {

            final CpuData connectedCpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();

            // console has another private access. Stop private mode for this console.
            if (connectedCpuData != null && connectedCpuData.getConsoleData() != null) {
                // A previous CPU that is only shown by this console, and not owned by it, is left
                // as it is.
                if (connectedCpuData.getConsoleData().equals(consoleData)) {
                    connectedCpuData.setStatusPrivate(false);
                    connectedCpuData.setConsoleData(null);
                    // commit before we assign the CD to the new CPU
                    connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                }
            }

            // disconnect current console / CPU for private access. Stop private mode for this cpu.
            final Collection<ConsoleData> allConsoles = model.getConfigDataManager().getActiveConsoles();
            // Every active console linked to cpuData by either link is cleared, video viewers
            // included, so after the switch only consoleData shows the CPU. consoleData itself may
            // be cleared here and is linked again below.
            for (final ConsoleData c : allConsoles) {
                if (cpuData.equals(c.getCpuData()) || cpuData.equals(c.getRdCpuData())) {
                    c.setCpuData(null);
                    c.setRdCpuData(null);
                    c.setStatusVideoOnly(false);
                    c.setStatusPrivate(false);
                    c.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                }
            }

            // Ownership and the private flag are both set before the commit, so one commit carries
            // the whole private state of the CPU.
            cpuData.setStatusPrivate(true);
            cpuData.setConsoleData(consoleData);
            // commit the private access commands to CPU
            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
            // When cpuData has a real CPU behind it, that CPU gets the same owner and private
            // flag, so getSwitchType(CpuData) on the real CPU reports PRIVATE.
            final CpuData realCpuData = cpuData.getRealCpuData();
            if (realCpuData != null) {
                realCpuData.setStatusPrivate(true);
                realCpuData.setConsoleData(consoleData);
            }
            consoleData.setStatusVideoOnly(false);
            consoleData.setStatusPrivate(true);
            consoleData.setCpuData(cpuData);

            if (model.getConfigData().getSystemConfigData().getSystemData().isRedundancy()) {
                consoleData.setRdCpuData(cpuData);
            }
            consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

            // sendCpuConsolePrivate sends the pairing together with its private state, unlike the
            // plain sendCpuConsole used for full access.
            if (model instanceof TeraSwitchDataModel && immediately) {
                try {
                    ((TeraSwitchDataModel) model).sendCpuConsolePrivate(cpuData, consoleData);
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                    ((TeraSwitchDataModel) model).commit();
                } catch (final ConfigException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (final BusyException ex) {
                    LOG.warning("matrix system is busy");
                }
            } else {
                model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        });
    }

    /**
     * Disconnects one console. cdsw is only checked for null and is otherwise unused. Other
     * consoles that show the same CPU keep their links.
     */
    @SuppressWarnings("UseSpecificCatch")
    public static void disconnect(final LookupModifiable lm, final TeraConfigDataModel model, final ConsoleData consoleData, final DisconnectCpuDataStateWrapper cdsw, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            if (consoleData == null || cdsw == null) {
                return;
            }
            final CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
            // Ownership and the private flag are dropped only if this console owns its current
            // CPU; if it was only a viewer, the CPU and its owner stay as they are.
            if (cpuData != null && consoleData.equals(cpuData.getConsoleData())) {
                cpuData.setStatusPrivate(false);
                cpuData.setConsoleData(null);
                cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                // The real CPU behind a virtual one loses the same owner and private flag.
                final CpuData realCpuData = cpuData.getRealCpuData();
                if (realCpuData != null) {
                    realCpuData.setStatusPrivate(false);
                    realCpuData.setConsoleData(null);
                }
            }
            // The console ends with no links and no video-only or private state, whatever mode it
            // was in before.
            consoleData.setStatusVideoOnly(false);
            consoleData.setStatusPrivate(false);
            consoleData.setCpuData(null);
            consoleData.setRdCpuData(null);
            consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

            if (model instanceof TeraSwitchDataModel && immediately) {
                try {
                    ((TeraSwitchDataModel) model).sendCpuConsole(null, consoleData);
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                    ((TeraSwitchDataModel) model).commit();
                } catch (final ConfigException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (final BusyException ex) {
                    LOG.warning("matrix system is busy");
                }
            } else {
                model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        });
    }

    /**
     * Disconnects a CPU from all consoles. The CPU, its real CPU and each of its sessions lose
     * owner and private state, and each is committed. Then every active console that shows a
     * matching CPU is cleared.
     */
    @SuppressWarnings("UseSpecificCatch")
    public static void disconnect(final LookupModifiable lm, final TeraConfigDataModel model, final CpuData cpuData, final DisconnectCpuDataStateWrapper cdsw, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            if (cpuData == null || cdsw == null) {
                return;
            }
            cpuData.setStatusPrivate(false);
            cpuData.setConsoleData(null);
            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
            final CpuData realCpuData = cpuData.getRealCpuData();
            if (realCpuData != null) {
                realCpuData.setStatusPrivate(false);
                realCpuData.setConsoleData(null);
                realCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
            }
            final List<CpuData> possibleConnectedCpus = new ArrayList<>();
            // When the CPU has sessions, only the sessions are matched against consoles, not the
            // CPU itself. Example: with sessions S1 and S2, a console on S1 is cleared and its
            // entry added to the map.
            if (cpuData.hasSessions()) {
                for (final CpuData sessionData : cpuData.getSessionDatas()) {
                    sessionData.setStatusPrivate(false);
                    sessionData.setConsoleData(null);
                    sessionData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                    possibleConnectedCpus.add(sessionData);
                }
            } else {
                possibleConnectedCpus.add(cpuData);
            }

            //prepare changes to be sent with the transfer to avoid sending incomplete transfer data
            final Map<ConsoleData, CpuData> disconnect = new HashMap<>();
            final Collection<ConsoleData> activeConsoles = model.getConfigDataManager().getActiveConsoles();
            for (final ConsoleData c : activeConsoles) {
                // As elsewhere, a console's link is its primary CPU, or its redundant CPU when the
                // primary is null.
                final CpuData connectedCpuData = (c.getCpuData() != null) ? c.getCpuData() : c.getRdCpuData();
                for (final CpuData possibleConnectedCpu : possibleConnectedCpus) {
                    if (possibleConnectedCpu.equals(connectedCpuData)) {
                        c.setStatusVideoOnly(false);
                        c.setStatusPrivate(false);
                        c.setCpuData(null);
                        c.setRdCpuData(null);
                        c.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                        //add changed data to the map
                        disconnect.put(c, null);
                    }
                }
            }

            if (model instanceof TeraSwitchDataModel && immediately) {
                try {
                    ((TeraSwitchDataModel) model).sendCpuConsoleBlock(disconnect, Collections.emptyMap(), Collections.emptyMap());
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                    ((TeraSwitchDataModel) model).commit();
                } catch (final ConfigException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (final BusyException ex) {
                    LOG.warning("matrix system is busy");
                }
            } else {
                model.commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        });
    }

    /**
     * Classifies by the attached console or CPU. A uni-combi extender goes by its assignment,
     * other extenders by type. A uni-combi extender assigned to neither, or an extender of another
     * type, gives NOT_SWITCHED.
     */
    public static SwitchType getSwitchType(final ExtenderData extenderData, final TeraSwitchDataModel sdm) {
        if (extenderData.isUniCombiType()) {
            if (Utilities.isAssignedToConDevice(extenderData)) {
                return ExtendedSwitchUtility.getSwitchType(extenderData.getConsoleData(), sdm);
            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                return ExtendedSwitchUtility.getSwitchType(extenderData.getCpuData(), sdm);
            }
        } else {
            if (extenderData.isConType() || extenderData.isCustConType() || extenderData.isUniConType()) {
                return ExtendedSwitchUtility.getSwitchType(extenderData.getConsoleData(), sdm);
            } else if (extenderData.isCpuType() || extenderData.isCustCpuType() || extenderData.isUniCpuType()) {
                return ExtendedSwitchUtility.getSwitchType(extenderData.getCpuData(), sdm);
            }
        }
        return SwitchType.NOT_SWITCHED;
    }

    /**
     * Worked cases: owner with another console also linked gives FULL_SHARED; owner with the
     * private flag gives PRIVATE; any other owner gives FULL; a non-owner not in video-only state
     * gives SHARED; a video-only non-owner gives VIDEO; a console with no link gives NOT_SWITCHED.
     */
    public static SwitchType getSwitchType(final ConsoleData consoleData, final TeraSwitchDataModel sdm) {
        if (consoleData != null) {
            final CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
            if (cpuData != null) {
                if (consoleData.equals(cpuData.getConsoleData())) {
                    // FULL_SHARED is tested before the private flag, so a private owner that
                    // another console also links is reported as FULL_SHARED.
                    if (hasFullSharedAccess(sdm, consoleData, cpuData)) {
                        return SwitchType.FULL_SHARED;
                    }
                    if (consoleData.isStatusPrivate()) {
                        return SwitchType.PRIVATE;
                    } else {
                        return SwitchType.FULL;
                    }
                } else {
                    if (!consoleData.isStatusVideoOnly()) {
                        return SwitchType.SHARED;
                    } else {
                        return SwitchType.VIDEO;
                    }
                }
            }
        }
        return SwitchType.NOT_SWITCHED;
    }

    /**
     * Classifies a CPU as PRIVATE, FULL (owned), VIDEO (shown by at least one active console with
     * no owner) or NOT_SWITCHED; this overload never returns SHARED or FULL_SHARED.
     */
    public static SwitchType getSwitchType(final CpuData realCpuData, final TeraSwitchDataModel sdm) {
        if (realCpuData != null) {
            if (realCpuData.isStatusPrivate()) {
                return SwitchType.PRIVATE;
            } else {
                if (realCpuData.getConsoleData() != null) {
                    return SwitchType.FULL;
                } else {
                    List<CpuData> possibleConnectedCpuDatas = new ArrayList<>();
                    // A remote CPU counts through its sessions; with null or no sessions it counts
                    // as itself. For example, a console linked to a session of a remote CPU makes
                    // that CPU VIDEO.
                    if (realCpuData.isRemote()) {
                        Collection<CpuData> sessions = realCpuData.getSessionDatas();
                        if (sessions == null || sessions.isEmpty()) {
                            possibleConnectedCpuDatas.add(realCpuData);
                        } else {
                            possibleConnectedCpuDatas.addAll(sessions);
                        }
                    } else {
                        possibleConnectedCpuDatas.add(realCpuData);
                    }
                    for (ConsoleData consoleData : sdm.getConfigDataManager().getActiveConsoles()) {
                        CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
                        if (cpuData != null) {
                            if (cpuData.isVirtual()) {
                                cpuData = cpuData.getRealCpuData();
                            }
                            for (final CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
                                if (cpuData != null && cpuData.equals(possibleConnectedCpuData)) {
                                    return SwitchType.VIDEO;
                                }
                            }
                        }
                    }
                }
            }
        }
        return SwitchType.NOT_SWITCHED;
    }

    /**
     * True only when consoleData owns cpuData and at least one other active console links the CPU
     * by its primary or redundant link; the owner itself is skipped in the scan.
     */
    public static boolean hasFullSharedAccess(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData) {
        if (consoleData != null && cpuData != null && consoleData.equals(cpuData.getConsoleData())) {
            final Collection<ConsoleData> consoles = cdm.getConfigDataManager().getActiveConsoles();
            for (final ConsoleData activeConsole : consoles) {
                if (!activeConsole.equals(consoleData)) {
                    if (cpuData.equals(activeConsole.getCpuData()) || cpuData.equals(activeConsole.getRdCpuData())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts from allowed and only narrows it. The lock checks use the console's virtual
     * counterpart when there is one and the real CPU for a virtual CPU. The final private and
     * force-private checks use the CPU as passed in.
     */
    public static boolean isFullAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
        boolean isFullAccessAllowed;
        final AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        final boolean isSwitchAllow = switchData.isCpuConnect() || switchData.isConDisconnect();
        isFullAccessAllowed = true;

        ConsoleData localConsoleData = consoleData;
        CpuData localCpuData = cpuData;

        if (consoleData.getConsoleDataVirtual() != null) {
            localConsoleData = consoleData.getConsoleDataVirtual();
        }
        if (cpuData.isVirtual() && cpuData.getRealCpuData() != null) {
            localCpuData = cpuData.getRealCpuData();
        }

        // Without either switch setting, a CPU owned by another console is refused; the owner is
        // compared with consoleData as passed, not with its virtual counterpart.
        if (!isSwitchAllow && (localCpuData.getConsoleData() != null) && !consoleData.equals(localCpuData.getConsoleData())) {
            isFullAccessAllowed = false;
        }
        // Admin and super users skip the lock checks; a null user does not, and under user lock a
        // null user leaves user access granted.
        if (userData == null || (!userData.hasRightAdmin() && !userData.hasRightSuper())) {
            boolean conAccess = true;
            boolean userAccess = true;
            // Under user lock, a user who has only video access or no access to the CPU loses full
            // access.
            if (accessData.isUserLock()) {
                // user full access allowed?
                if (userData != null) {
                    if (userData.isVideoAccess(localCpuData) || userData.isNoAccess(localCpuData)) {
                        userAccess = false;
                    }
                }
            }
            if (accessData.isConLock()) {
                // The console lock applies unless the user lock is on with neither the OR nor the
                // AND combination set.
                if (!accessData.isUserLock() || accessData.isUserConOr() || accessData.isUserConAnd()) {
                    if (localConsoleData != null) {
                        if (localConsoleData.isVideoAccess(localCpuData) || localConsoleData.isNoAccess(localCpuData)) {
                            conAccess = false;
                        }
                    }
                }
            }
            // Example: console refused and user allowed gives true with the OR combination and
            // false otherwise. Locks are applied only if the owner check above did not already
            // refuse.
            if (isFullAccessAllowed) {
                if (accessData.isUserConOr()) {
                    isFullAccessAllowed = (conAccess || userAccess);
                } else {
                    isFullAccessAllowed = (conAccess && userAccess);
                }
            }
        }

        // A private CPU that is not this console's current CPU is refused even for admins, and a
        // force-private CPU is always refused.
        if ((!cpuData.equals(consoleData.getCpuData()) && !cpuData.equals(consoleData.getRdCpuData())) && cpuData.isStatusPrivate()) {
            isFullAccessAllowed = false;
        }

        if (cpuData.isStatusForcePrivate()) {
            isFullAccessAllowed = false;
        }

        return isFullAccessAllowed;
    }

    /**
     * Same pattern as isFullAccessAllowed, but only a no-access right blocks, so a video-only
     * right still allows viewing. The virtual console and real CPU substitution is not done here.
     */
    public static boolean isVideoAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData, final CpuData selectedItem) {
        boolean videoAccess = true;
        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        // With video sharing off, a CPU owned by another console is refused unless it is
        // selectedItem.
        if (!switchData.isCpuWatch() && cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData) && !cpuData.equals(selectedItem)) {
            videoAccess = false;
        }

        final AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
        if (userData == null || (!userData.hasRightAdmin() && !userData.hasRightSuper())) {
            boolean conAccess = true;
            boolean userAccess = true;
            if (accessData.isUserLock()) {
                if (userData != null) {
                    if (userData.isNoAccess(cpuData)) {
                        conAccess = false;
                    }
                }
            }
            if (accessData.isConLock()) {
                if (!accessData.isUserLock() || accessData.isUserConOr() || accessData.isUserConAnd()) {
                    if (consoleData.isNoAccess(cpuData)) {
                        userAccess = false;
                    }
                }
            }
            // Each of the two lock checks can clear one flag; the OR combination needs one flag to
            // stay true, any other setting needs both.
            if (videoAccess) {
                if (accessData.isUserConOr()) {
                    videoAccess = (conAccess || userAccess);
                } else {
                    videoAccess = (conAccess && userAccess);
                }
            }
        }

        if ((!cpuData.equals(consoleData.getCpuData()) && !cpuData.equals(consoleData.getRdCpuData())) && cpuData.isStatusPrivate()) {
            videoAccess = false;
        }
        if (cpuData.isStatusForcePrivate()) {
            videoAccess = false;
        }
        return videoAccess;
    }

    /**
     * Starts from allowed and every check can only clear it, so all of them must pass. The user
     * must be admin or super user; a virtual console, a console or CPU already private, or a CPU
     * neither allowed nor forced private refuses.
     */
    public static boolean isPrivateModeAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
        boolean isPrivateModeAllowed;

        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        isPrivateModeAllowed = true;

        CpuData localCpuData = cpuData;

        if (consoleData.isVirtual()) {
            isPrivateModeAllowed = false;
        }
        // For a virtual CPU the owner check below uses its real CPU; the private-state checks
        // further down still use cpuData as passed.
        if (cpuData.isVirtual() && cpuData.getRealCpuData() != null) {
            localCpuData = cpuData.getRealCpuData();
        }

        final boolean isSwitchAllow = switchData.isCpuConnect() || switchData.isConDisconnect();
        // Same ownership rule as in isFullAccessAllowed: without either switch setting, a CPU
        // owned by another console is refused.
        if (!isSwitchAllow && !(localCpuData.getConsoleData() == null) && !consoleData.equals(localCpuData.getConsoleData())) {
            isPrivateModeAllowed = false;
        }

        //super-rights?
        if (userData != null) {
            if (!userData.hasRightAdmin() && (!userData.hasRightSuper())) {
                isPrivateModeAllowed = false;
            }
        } else {
            isPrivateModeAllowed = false;  //userData==null
        }

        //consoledata private?
        if (consoleData.isStatusPrivate()) {
            isPrivateModeAllowed = false;
        }
        //cpudata private?
        if (cpuData.isStatusPrivate()) {
            isPrivateModeAllowed = false;
        }

        //true, if cpu is private allowed
        if (!cpuData.isStatusAllowPrivate() && !cpuData.isStatusForcePrivate()) {
            isPrivateModeAllowed = false;
        }

        return isPrivateModeAllowed;
    }

    /**
     * False for a null console. A private console can be disconnected only by an admin or super
     * user; any other console can be disconnected by anyone.
     */
    public static boolean isConDisconnectAllowed(final ConsoleData consoleData, final UserRightsFeature userRightsFeature) {
        return null != consoleData && (!consoleData.isStatusPrivate() || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser());
    }

    /**
     * Same rule as isConDisconnectAllowed, applied to the CPU's own private flag.
     */
    public static boolean isCpuDisconnectAllowed(final CpuData cpuData, final UserRightsFeature userRightsFeature) {
        return null != cpuData && (!cpuData.isStatusPrivate() || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser());
    }
}
