/*
 * Changes console-to-CPU links in a Tera configuration model (full access, video-only access,
 * private access and disconnects) and checks whether a user or console may make such a change.
 * Each public switching overload checks its inputs and the system switch options, may first detach
 * consoles that block the request, and then calls a private overload of the same name. The private
 * overload rewrites both sides of the link: the CPU's console and the console's primary and
 * redundant CPU. It commits these local changes and then either sends commands through a
 * TeraSwitchDataModel, reloading data when events are off, or only commits the model. The
 * isXxxAllowed methods only read state and return a verdict without changing anything.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods; the private constructor stops instances from being created.
 */
public final class ExtendedSwitchingUtility {
    /**
     * Shared logger for refused switches and failed sends; messages with {0} are filled from the
     * trailing argument by System.Logger.
     */
    private static final System.Logger LOG = System.getLogger(ExtendedSwitchingUtility.class.getName());

    private ExtendedSwitchingUtility() {
    }

    /**
     * Passes uiChange as true, so the non-immediate path commits with THRESHOLD_UI_LOCAL_CHANGES.
     */
    public static boolean fullAccess(final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        return fullAccess(model, consoleData, cpuData, immediately, true);
    }

    /**
     * Returns false for a null console or CPU, for a private CPU held by another console, for a
     * model that is not a TeraConfigDataModel, and for a CPU held by another console when neither
     * cpuConnect nor conDisconnect is set. Otherwise it delegates to the private overload, which
     * does the actual switch.
     */
    public static boolean fullAccess(final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately, final boolean uiChange) {
        if (consoleData == null || cpuData == null) {
            return false;
        }

        // A private CPU can only be switched again by the console it serves. If a private CPU has
        // no console, equals(null) is false, so the request is refused as well.
        if (cpuData.isStatusPrivate() && !consoleData.equals(cpuData.getConsoleData())) {
            LOG.log(System.Logger.Level.WARNING, String.format("fullAccess: CPU %s is in private access. Switching not allowed!", cpuData.getName()));
            return false;
        }
        if (model instanceof TeraConfigDataModel) {
            // 1. Check if fullAccesses are allowed. If not then limit or send error message
            final SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();

            // The switch options matter only when another console holds the CPU. A free CPU, or
            // one already held by this console, goes straight to the private overload.
            if (cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData)) {
                // If only cpuConnect is set, no console is cleared here. The CPU is taken over
                // directly by the private overload, which overwrites the CPU's console link.
                if (!switchData.isCpuConnect() && !switchData.isConDisconnect()) {
                    LOG.log(System.Logger.Level.WARNING, "CPU {0} is in full access. Switching not allowed!", cpuData.getName());
                    return false;
                } else if (switchData.isConDisconnect()) {
                    // disconnect every connected console from this cpu
                    final Collection<ConsoleData> consoleDatas = ((TeraConfigDataModel) model).getConfigDataManager().getActiveConsoles();
                    // Only the primary CPU link is matched here, while privateMode also matches
                    // the redundant link. Each matching console loses its video-only flag and both
                    // CPU links.
                    for (final ConsoleData cd : consoleDatas) {
                        if (cpuData.equals(cd.getCpuData())) {
                            if (cd.isStatusVideoOnly()) {
                                cd.setStatusVideoOnly(false);
                            }
                            // The model is updated and committed before the command is sent, so
                            // the state is changed even when the send later fails.
                            cd.setCpuData(null);
                            cd.setRdCpuData(null);
                            cd.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                            // Each cleared console gets its own disconnect (null CPU) and commit.
                            // A ConfigException or BusyException is only logged and the loop goes
                            // on, so the full access below is still attempted.
                            if (model instanceof TeraSwitchDataModel && immediately) {
                                try {
                                    ((TeraSwitchDataModel) model).sendFullAccess(null, cd);
                                    ((TeraSwitchDataModel) model).commit();
                                } catch (final ConfigException ex) {
                                    LOG.log(System.Logger.Level.WARNING, "reset of connection failed");
                                } catch (final BusyException ex) {
                                    LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                                }
                            } else {
                                ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                            }
                        }
                    }
                }
                // Runs after any clearing and returns the result of the actual switch.
                return fullAccess((TeraConfigDataModel) model, consoleData, cpuData, immediately, uiChange);

            } else {
                return fullAccess((TeraConfigDataModel) model, consoleData, cpuData, immediately, uiChange);
            }
        } else {
            return false;
        }
    }

    /**
     * Frees the console's previous CPU, links the CPU and the console to each other, and then
     * sends or commits. It returns false only when sending fails. The local commits made before
     * the send stay in place in that case.
     */
    private static boolean fullAccess(final TeraConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately, final boolean uiChange) {
        // 1. Reset cpu connection to old console
        final CpuData connectedCpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
        // The previous CPU is primary if present, else redundant. It is only released if it points
        // back to this console. For example, a console that watches video from a CPU owned by
        // another console leaves that CPU untouched.
        if (connectedCpuData != null && connectedCpuData.getConsoleData() != null && connectedCpuData.getConsoleData().equals(consoleData)) {
            connectedCpuData.setStatusPrivate(false);
            connectedCpuData.setConsoleData(null);
            connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        }

        // 2. Console gets access
        cpuData.setConsoleData(consoleData);
        // The CPU side is committed before the console is changed, so both sides are set before
        // the command or the model commit.
        cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        // Full access removes video-only and private state from the console. Private access is
        // granted only by privateMode.
        consoleData.setStatusVideoOnly(false);
        consoleData.setStatusPrivate(false);
        consoleData.setCpuData(cpuData);
        // On a redundant system the redundant link follows the primary. Without redundancy the old
        // redundant link is left as it was.
        if (model.getConfigData().getSystemConfigData().getSystemData().isRedundancy()) {
            consoleData.setRdCpuData(cpuData);
        }
        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

        // 3. if switchCommands is enabled, prepare a command
        if (model instanceof TeraSwitchDataModel && immediately) {
            // After sendFullAccess, console, CPU and matrix data are reloaded explicitly, but only
            // when Utilities.isEventsEnabled is false. The switch model is then committed.
            try {
                ((TeraSwitchDataModel) model).sendFullAccess(cpuData, consoleData);
                // 4. Reload access data
                if (!Utilities.isEventsEnabled((TeraSwitchDataModel) model)) {
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                }
                ((TeraSwitchDataModel) model).commit();
            } catch (final ConfigException ex) {
                // Any send failure makes the whole call return false, even though the local
                // objects are already committed.
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                return false;
            }
        } else {
            // Without an immediate send, the change is only committed to the model. With uiChange
            // true, the default of the shorter overload, the UI local-changes threshold is used.
            model.commit(uiChange ? AbstractData.THRESHOLD_UI_LOCAL_CHANGES : model.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
        }
        return true;
    }

    /**
     * Passes uiChange as true, like the other four-argument overloads.
     */
    public static boolean videoAccess(final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        return videoAccess(model, consoleData, cpuData, immediately, true);
    }

    /**
     * Returns false for null input, a private CPU held by another console, a non-Tera model, or a
     * CPU held by another console while cpuWatch (video sharing) is off. If this same console
     * already has full access to the CPU, that access is dropped first so that the link becomes
     * video-only.
     */
    public static boolean videoAccess(final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately, final boolean uiChange) {
        if (consoleData == null || cpuData == null) {
            return false;
        }

        if (cpuData.isStatusPrivate() && !consoleData.equals(cpuData.getConsoleData())) {
            LOG.log(System.Logger.Level.WARNING, "videoAccess: CPU {0} is in private access. Switching not allowed!", cpuData.getName());
            return false;
        }
        if (model instanceof TeraConfigDataModel) {
            // 1. Check if videoAccesses are allowed. If not then limit or send error message
            final SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();
            if (cpuData.getConsoleData() != null) {
                // Example: CPU A is held by console 1 and cpuWatch is off. Console 2 asking for
                // video is refused, while console 1 itself reaches the branch below.
                if (!switchData.isCpuWatch() && !cpuData.getConsoleData().equals(consoleData)) {
                    LOG.log(System.Logger.Level.WARNING, "videoAccess: CPU {0} is in full access and ''enable video sharing'' is not enabled. Switching not allowed!", cpuData.getName());
                    return false;
                } else if (cpuData.getConsoleData().equals(consoleData)) {
                    // Clears the CPU's console link so the CPU is no longer held in full access.
                    // When sending is immediate, this is followed by sendHidAccess with a null
                    // console; its failures are only logged.
                    cpuData.setConsoleData(null);
                    cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                    if (model instanceof TeraSwitchDataModel && immediately) {
                        try {
                            ((TeraSwitchDataModel) model).sendHidAccess(cpuData, null);
                            ((TeraSwitchDataModel) model).commit();
                        } catch (final ConfigException ex) {
                            LOG.log(System.Logger.Level.WARNING, "reset of connection failed");
                        } catch (final BusyException ex) {
                            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                        }
                    } else {
                        ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    }
                }
                // Both branches delegate, so a CPU held elsewhere with cpuWatch on is shared
                // without changing its owner.
                return videoAccess((TeraConfigDataModel) model, consoleData, cpuData, immediately, uiChange);
            } else {
                return videoAccess((TeraConfigDataModel) model, consoleData, cpuData, immediately, uiChange);
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike the full-access version, this drops the private flag of any previous CPU. It clears
     * that CPU's console link only when the link points back to this console, and commits the CPU
     * in both cases.
     */
    private static boolean videoAccess(final TeraConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately, final boolean uiChange) {
        // 1. Reset cpu connection to old console
        final CpuData connectedCpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
        if (connectedCpuData != null) {
            if (connectedCpuData.isStatusPrivate()) {
                connectedCpuData.setStatusPrivate(false);
            }
            if (connectedCpuData.getConsoleData() != null && connectedCpuData.getConsoleData().equals(consoleData)) {
                connectedCpuData.setConsoleData(null);
            }
            connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        }
        // 2. Console gets video access
        consoleData.setCpuData(cpuData);
        // The redundant link is copied only on redundant systems, as in full access.
        if (model.getConfigData().getSystemConfigData().getSystemData().isRedundancy()) {
            consoleData.setRdCpuData(cpuData);
        }
        // The console is marked video-only, and the CPU's own console link is never set here. The
        // CPU therefore stays free or stays with its full-access owner.
        consoleData.setStatusPrivate(false);
        consoleData.setStatusVideoOnly(true);
        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        // 3. if switchCommands is enabled, prepare a command
        if (model instanceof TeraSwitchDataModel && immediately) {
            // For this console, a full access with a null CPU is sent before the video link, then
            // reloads are done when events are off.
            try {
                ((TeraSwitchDataModel) model).sendFullAccess(null, consoleData);
                ((TeraSwitchDataModel) model).sendVideoAccess(consoleData, cpuData);
                // 4. Reload access data
                if (!Utilities.isEventsEnabled((TeraSwitchDataModel) model)) {
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                }
                ((TeraSwitchDataModel) model).commit();
            } catch (final ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                return false;
            }
        } else {
            model.commit(uiChange ? AbstractData.THRESHOLD_UI_LOCAL_CHANGES : model.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
        }
        return true;
    }

    /**
     * Passes uiChange as true.
     */
    public static boolean privateMode(final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        return privateMode(model, consoleData, cpuData, immediately, true);
    }

    /**
     * Same flow as full access, except that a private CPU is refused here only for a
     * TeraSwitchDataModel. For other Tera models, a private CPU passes this check.
     */
    public static boolean privateMode(final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately, final boolean uiChange) {
        if (consoleData == null || cpuData == null) {
            return false;
        }

        if (cpuData.isStatusPrivate() && model instanceof TeraSwitchDataModel) {
            LOG.log(System.Logger.Level.WARNING, "privateMode: CPU {0} is in private access. Switching not allowed!", cpuData.getName());
            return false;
        }
        if (model instanceof TeraConfigDataModel) {
            // 1. Check if privateMode is allowed. If not then limit or send error message
            final SwitchData switchData = ((TeraConfigDataModel) model).getConfigData().getSystemConfigData().getSwitchData();

            // The switch options are checked only when another console holds the CPU.
            if (cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData)) {
                if (!switchData.isCpuConnect() && !switchData.isConDisconnect()) {
                    LOG.log(System.Logger.Level.WARNING, "privateMode: CPU {0} is in full access. Switching not allowed!", cpuData.getName());
                    return false;
                } else if (switchData.isConDisconnect()) {
                    // disconnect every connected console from this cpu
                    final Collection<ConsoleData> consoleDatas = ((TeraConfigDataModel) model).getConfigDataManager().getActiveConsoles();
                    for (final ConsoleData cd : consoleDatas) {
                        // Here both primary and redundant links are matched, so consoles that
                        // reach the CPU only through redundancy are detached as well.
                        if (cpuData.equals(cd.getCpuData()) || cpuData.equals(cd.getRdCpuData())) {
                            if (cd.isStatusVideoOnly()) {
                                cd.setStatusVideoOnly(false);
                            }
                            cd.setCpuData(null);
                            cd.setRdCpuData(null);
                            cd.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                            if (model instanceof TeraSwitchDataModel && immediately) {
                                try {
                                    ((TeraSwitchDataModel) model).sendFullAccess(null, cd);
                                    ((TeraSwitchDataModel) model).commit();
                                } catch (final ConfigException ex) {
                                    LOG.log(System.Logger.Level.WARNING, "privateMode: reset of connection failed");
                                } catch (final BusyException ex) {
                                    LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                                }
                            } else {
                                ((TeraConfigDataModel) model).commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                            }
                        }
                    }
                }
                // After any clearing, the private overload decides the result.
                return privateMode((TeraConfigDataModel) model, consoleData, cpuData, immediately, uiChange);

            } else {
                return privateMode((TeraConfigDataModel) model, consoleData, cpuData, immediately, uiChange);
            }
        } else {
            return false;
        }
    }

    /**
     * Frees the console's previous CPU, then detaches every active console still linked to the
     * target CPU. This happens even when only cpuConnect is set. It then marks the CPU, and its
     * real CPU if any, as private to this console.
     */
    private static boolean privateMode(final TeraConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately, final boolean uiChange) {
        // 1. Reset cpu connection to old console
        final CpuData connectedCpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
        if (connectedCpuData != null && connectedCpuData.getConsoleData() != null && connectedCpuData.getConsoleData().equals(consoleData)) {
            connectedCpuData.setStatusPrivate(false);
            connectedCpuData.setConsoleData(null);
            connectedCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        }

        // 1b. Reset old Console-Cpu-Connection
        final Collection<ConsoleData> activeConsoles = model.getConfigDataManager().getActiveConsoles();
        // This loop can also match the requesting console if it was already on this CPU. Its links
        // are cleared here and set again below.
        for (final ConsoleData activeConsoleData : activeConsoles) {
            if (cpuData.equals(activeConsoleData.getCpuData()) || cpuData.equals(activeConsoleData.getRdCpuData())) {
                activeConsoleData.setCpuData(null);
                activeConsoleData.setRdCpuData(null);
                activeConsoleData.setStatusVideoOnly(false);
                activeConsoleData.setStatusPrivate(false);
                activeConsoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            }
        }

        // 2. Console gets private access
        cpuData.setStatusPrivate(true);
        cpuData.setConsoleData(consoleData);
        cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        // When the CPU has a real CPU, that one gets the same private flag and console link.
        final CpuData realCpuData = cpuData.getRealCpuData();
        if (realCpuData != null) {
            realCpuData.setStatusPrivate(true);
            realCpuData.setConsoleData(consoleData);
        }
        // Private access clears video-only and sets the console's private flag. Both flags are
        // reset again by full access or by a disconnect.
        consoleData.setStatusVideoOnly(false);
        consoleData.setStatusPrivate(true);
        consoleData.setCpuData(cpuData);
        if (model.getConfigData().getSystemConfigData().getSystemData().isRedundancy()) {
            consoleData.setRdCpuData(cpuData);
        }
        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        // 3. if switchCommands is enabled, prepare a command
        if (model instanceof TeraSwitchDataModel && immediately) {
            // Sends a private access rather than a full access, then reloads data when events are
            // off.
            try {
                ((TeraSwitchDataModel) model).sendPrivateAccess(cpuData, consoleData);
                // 4. Reload access data
                if (!Utilities.isEventsEnabled((TeraSwitchDataModel) model)) {
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                }
                ((TeraSwitchDataModel) model).commit();
            } catch (final ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                return false;
            }
        } else {
            model.commit(uiChange ? AbstractData.THRESHOLD_UI_LOCAL_CHANGES : model.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
        }
        return true;
    }

    /**
     * Passes uiChange as true.
     */
    public static boolean disconnect(final TeraConfigDataModel model, final ConsoleData consoleData, final boolean immediately) {
        return disconnect(model, consoleData, immediately, true);
    }

    /**
     * Releases the console's CPU, primary else redundant, only if that CPU points back to this
     * console. The console's flags and both links are always cleared. Returns false only for a
     * null console or a failed send.
     */
    public static boolean disconnect(final TeraConfigDataModel model, final ConsoleData consoleData, final boolean immediately, final boolean uiChange) {
        if (consoleData == null) {
            return false;
        }
        final CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
        // Example: a video-only console's CPU is held by another console or by none, so that CPU
        // keeps its owner and only the console is cleared.
        if (cpuData != null && consoleData.equals(cpuData.getConsoleData())) {
            cpuData.setStatusPrivate(false);
            cpuData.setConsoleData(null);
            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
            // The real CPU behind the CPU, if any, also loses its private flag and console link.
            final CpuData realCpuData = cpuData.getRealCpuData();
            if (realCpuData != null) {
                realCpuData.setStatusPrivate(false);
                realCpuData.setConsoleData(null);
            }
        }
        // Clearing the flags and both links leaves the console with no CPU at all, whatever mode
        // it had.
        consoleData.setStatusVideoOnly(false);
        consoleData.setStatusPrivate(false);
        consoleData.setCpuData(null);
        consoleData.setRdCpuData(null);
        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        // The disconnect is sent as a full access with a null CPU, just like the console-clearing
        // loops above.
        if (model instanceof TeraSwitchDataModel && immediately) {
            try {
                ((TeraSwitchDataModel) model).sendFullAccess(null, consoleData);
                // Reload access data
                if (!Utilities.isEventsEnabled((TeraSwitchDataModel) model)) {
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                }
                ((TeraSwitchDataModel) model).commit();
            } catch (final ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                return false;
            }
        } else {
            model.commit(uiChange ? AbstractData.THRESHOLD_UI_LOCAL_CHANGES : model.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
        }

        return true;
    }

    /**
     * Passes uiChange as true.
     */
    public static boolean disconnect(final TeraConfigDataModel model, final CpuData cpuData, final boolean immediately) {
        return disconnect(model, cpuData, immediately, true);
    }

    /**
     * Releases the CPU and its real CPU, clears private state on every session CPU, and detaches
     * every active console linked to a candidate CPU. All detached consoles are sent in one
     * sendCurrentAccess call. Returns false only for null input or a failed send.
     */
    public static boolean disconnect(final TeraConfigDataModel model, final CpuData cpuData, final boolean immediately, final boolean uiChange) {
        if (cpuData == null) {
            return false;
        }
        // 1. Cpu is not private anymore
        cpuData.setStatusPrivate(false);
        cpuData.setConsoleData(null);
        cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        final CpuData realCpuData = cpuData.getRealCpuData();
        if (realCpuData != null) {
            realCpuData.setStatusPrivate(false);
            realCpuData.setConsoleData(null);
            realCpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        }
        // 2. disconnect every connected console from this cpu
        final List<CpuData> possibleConnectedCpus = new ArrayList<>();
        // If the CPU has sessions, only the session CPUs are candidates for the console match.
        // Otherwise the CPU itself is the only candidate.
        if (cpuData.hasSessions()) {
            // sessions are not private anymore
            for (final CpuData sessionData : cpuData.getSessionDatas()) {
                sessionData.setStatusPrivate(false);
                sessionData.setConsoleData(null);
                sessionData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                possibleConnectedCpus.add(sessionData);
            }
        } else {
            possibleConnectedCpus.add(cpuData);
        }
        // Keys are the detached consoles and every value is null. A HashMap keeps a console once
        // even if it matched twice.
        final Map<ConsoleData, CpuData> disconnectedConsoles = new HashMap<>();
        final Collection<ConsoleData> consoleDatas = model.getConfigDataManager().getActiveConsoles();
        for (final ConsoleData consoleData : consoleDatas) {
            // The primary link is preferred over the redundant one. A console whose primary is
            // another CPU is not matched through its redundant link.
            final CpuData connectedCpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            for (final CpuData possibleConnectedCpu : possibleConnectedCpus) {
                if (possibleConnectedCpu.equals(connectedCpuData)) {
                    consoleData.setStatusVideoOnly(false);
                    consoleData.setStatusPrivate(false);
                    consoleData.setCpuData(null);
                    consoleData.setRdCpuData(null);
                    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    disconnectedConsoles.put(consoleData, null);
                }
            }
        }
        // The two empty maps go with the detached-console map in a single command.
        if (model instanceof TeraSwitchDataModel && immediately) {
            try {
                ((TeraSwitchDataModel) model).sendCurrentAccess(disconnectedConsoles, Collections.emptyMap(), Collections.emptyMap());
                // 3. Reload access data
                if (!Utilities.isEventsEnabled((TeraSwitchDataModel) model)) {
                    ((TeraSwitchDataModel) model).reloadConsoleData();
                    ((TeraSwitchDataModel) model).reloadCpuData();
                    ((TeraSwitchDataModel) model).reloadCpuConsoleMatrix();
                }
                ((TeraSwitchDataModel) model).commit();
            } catch (final ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                return false;
            }
        } else {
            model.commit(uiChange ? AbstractData.THRESHOLD_UI_LOCAL_CHANGES : model.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
        }
        return true;
    }

    /**
     * Checks whether the console may take full access to the CPU, returning false at the first
     * failed rule. Admin and super users skip only the rights section. Virtual consoles and CPUs
     * are replaced by their counterparts for the priority and rights checks, while the private
     * checks at the end use the objects as given.
     */
    public static boolean isFullAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
        final AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        ConsoleData localConsoleData = consoleData;
        CpuData localCpuData = cpuData;

        // resolve virtual devices and the group or switch cpu
        CpuData groupCpuData = null;
        // Uses the console's virtual counterpart when it has one.
        if (consoleData.getConsoleDataVirtual() != null) {
            localConsoleData = consoleData.getConsoleDataVirtual();
        }
        // A virtual CPU without a real CPU is checked as itself.
        if (cpuData.isVirtual()) {
            if (cpuData.getRealCpuData() != null) {
                localCpuData = cpuData.getRealCpuData();
            }
        }
        if (cpuData.getGroupData() != null) {
            groupCpuData = cpuData.getGroupData();
        }

        // When both are set, the switch CPU overrides the group, because it is assigned last.
        if (cpuData.getSwitchCpuData() != null) {
            groupCpuData = cpuData.getSwitchCpuData();
        }

        // 1. check if cpu is in full access mode
        if (!switchData.isCpuConnect() && !switchData.isConDisconnect() && localCpuData.getConsoleData() != null && !consoleData.equals(localCpuData.getConsoleData())) {
            // A CPU held by another console is refused when neither cpuConnect nor conDisconnect
            // is set. The owner is compared with the console as given, not with its virtual
            // counterpart.
            return false;
        }

        // 1b. Check if CPU is set to exclusive
        if (localCpuData.isStatusExclusive() && localCpuData.getConsoleData() != null) {
            // An exclusive CPU is refused whenever any console holds it, including this one.
            return false;
        }

        // 1c. Check if the console is allowed to overwrite an existing connection by priority or not
        if (localCpuData.getConsoleData() != null && localCpuData.getConsoleData().getPriority() > localConsoleData.getPriority()) {
            // Example: owner priority 5 against requester priority 3 is refused (5 > 3). Equal
            // priorities pass.
            return false;
        }

        // 2. check if user+group/console+group access rights are allowed
        if (userData == null || (!userData.hasRightAdmin() && !userData.hasRightSuper())) {
            // only check non admin users
            // 2a. check user+group, if userLock is enabled
            boolean hasConAccess = true;
            // Both flags start true, so a lock that is not active never denies access.
            boolean hasUserAccess = true;
            if (accessData.isUserLock() && userData != null) {
                boolean hasCpuUserAccess = true;
                if (userData.isVideoAccess(localCpuData) || userData.isNoAccess(localCpuData)) {
                    hasCpuUserAccess = false;
                }
                // Without a group CPU the group result is false, so the OR below leaves the CPU
                // rule alone to decide.
                boolean hasGroupUserAccess = groupCpuData != null;
                if (groupCpuData != null) {
                    if (userData.isVideoAccess(groupCpuData) || userData.isNoAccess(groupCpuData)) {
                        hasGroupUserAccess = false;
                    }
                }
                // Example: the CPU is video-only for the user but the group is allowed, so the
                // user has access. The same OR is used for the console below.
                hasUserAccess = hasCpuUserAccess || hasGroupUserAccess;
            }

            // 2b. check console+group, if conLock is enabled
            if (accessData.isConLock() && ((!accessData.isUserLock() || (accessData.isUserConOr() || accessData.isUserConAnd()))) && localConsoleData != null) {
                // The console lock counts only when the user lock is off or a user-console OR/AND
                // mode is set.
                boolean hasCpuConAccess = true;
                if (localConsoleData.isVideoAccess(localCpuData) || localConsoleData.isNoAccess(localCpuData)) {
                    hasCpuConAccess = false;
                }
                boolean hasGroupConAccess = groupCpuData != null;
                if (groupCpuData != null) {
                    if (localConsoleData.isVideoAccess(groupCpuData) || localConsoleData.isNoAccess(groupCpuData)) {
                        hasGroupConAccess = false;
                    }
                }
                hasConAccess = hasCpuConAccess || hasGroupConAccess;
            }

            // power users are denied while login lock is set for this console
            if (userData != null && userData.hasRightPower() && userData.isLoginLock(consoleData)) {
                // Login lock takes away both kinds of access for power users, so the check below
                // fails in both modes.
                hasConAccess = false;
                hasUserAccess = false;
            }

            // In OR mode, one kind of access is enough, for example console denied and user
            // allowed. Otherwise both are needed.
            if (accessData.isUserConOr()) {
                if (!hasConAccess && !hasUserAccess) {
                    return false;
                }
            } else {
                if (!hasConAccess || !hasUserAccess) {
                    return false;
                }
            }
            // 2d. check if consoles private is disabled
            if (consoleData.isStatusPrivate()) {
                // Non-admin users cannot switch a console that is itself private.
                return false;
            }
        }
        // 3. check if cpu is private but not me
        if (!cpuData.equals(consoleData.getCpuData()) && !cpuData.equals(consoleData.getRdCpuData()) && cpuData.isStatusPrivate()) {
            // Applies to admins too. A private CPU is refused unless it is already this console's
            // primary or redundant CPU.
            return false;
        }

        // 3a. check if cpu is forced private and does not allow full access
        if (cpuData.isStatusForcePrivate()) {
            // A force-private CPU never allows full access, whoever asks.
            return false;
        }
        return true;
    }

    /**
     * Works like isFullAccessAllowed with these differences: only no-access rights block
     * (video-access rights are enough), there is no exclusive check, login lock is checked after
     * the OR/AND combination, and selectedItem is exempt from the sharing check.
     */
    public static boolean isVideoAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData, final CpuData selectedItem) {
        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        // 1. check if shared video mode is enabled and Console already has an access
        if (!switchData.isCpuWatch() && cpuData.getConsoleData() != null && !cpuData.getConsoleData().equals(consoleData) && !cpuData.equals(selectedItem)) {
            // Without cpuWatch, a CPU held by another console is refused unless it is the selected
            // item.
            return false;
        }

        ConsoleData localConsoleData = consoleData;
        CpuData localCpuData = cpuData;

        // resolve virtual devices and the group or switch cpu
        CpuData groupCpuData = null;
        if (consoleData.getConsoleDataVirtual() != null) {
            localConsoleData = consoleData.getConsoleDataVirtual();
        }
        if (cpuData.isVirtual()) {
            if (cpuData.getRealCpuData() != null) {
                localCpuData = cpuData.getRealCpuData();
            }
        }
        if (cpuData.getGroupData() != null) {
            groupCpuData = cpuData.getGroupData();
        }

        if (cpuData.getSwitchCpuData() != null) {
            groupCpuData = cpuData.getSwitchCpuData();
        }
        // Check if the console is allowed to overwrite an existing connection by priority or not
        if (localCpuData.getConsoleData() != null && localCpuData.getConsoleData().getPriority() > localConsoleData.getPriority()) {
            // Same priority rule as full access: a higher-priority owner keeps the CPU.
            return false;
        }

        final AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
        // Here && binds before ||, so the result is the same as the bracketed form in
        // isFullAccessAllowed.
        if (userData == null || !userData.hasRightAdmin() && !userData.hasRightSuper()) {
            // only check non admin users
            // 2a. check user+group, if userLock is enabled
            boolean hasConAccess = true;
            boolean hasUserAccess = true;
            if (accessData.isUserLock() && userData != null) {
                boolean hasCpuUserAccess = true;
                // Only isNoAccess blocks, so a CPU or group with video-only rights still allows
                // video.
                if (userData.isNoAccess(localCpuData)) {
                    hasCpuUserAccess = false;
                }
                boolean hasGroupUserAccess = groupCpuData != null;
                if (groupCpuData != null) {
                    if (userData.isNoAccess(groupCpuData)) {
                        hasGroupUserAccess = false;
                    }
                }
                // The non-short-circuit | gives the same result as || for these two booleans.
                hasUserAccess = hasCpuUserAccess | hasGroupUserAccess;
            }

            // 2b. check console+group, if conLock is enabled
            if (accessData.isConLock() && ((!accessData.isUserLock() || (accessData.isUserConOr() || accessData.isUserConAnd())))) {
                // The condition on the locks matches full access, but localConsoleData is not
                // null-checked here.
                boolean hasCpuConAccess = true;
                if (localConsoleData.isNoAccess(localCpuData)) {
                    hasCpuConAccess = false;
                }
                boolean hasGroupConAccess = groupCpuData != null;
                if (groupCpuData != null) {
                    if (localConsoleData.isNoAccess(groupCpuData)) {
                        hasGroupConAccess = false;
                    }
                }
                hasConAccess = hasCpuConAccess || hasGroupConAccess;
            }

            if (accessData.isUserConOr()) {
                if (!hasConAccess && !hasUserAccess) {
                    return false;
                }
            } else {
                if (!hasConAccess || !hasUserAccess) {
                    return false;
                }
            }

            // power users are denied while login lock is set for this console
            if (userData != null && userData.hasRightPower() && userData.isLoginLock(consoleData)) {
                // Login lock refuses power users here directly, after the rights have been
                // combined.
                return false;
            }

            // 2d. check if consoles private is disabled
            if (consoleData.isStatusPrivate()) {
                return false;
            }
        }
        // 3. check if cpu is private but not me
        if (!cpuData.equals(consoleData.getCpuData()) && !cpuData.equals(consoleData.getRdCpuData()) && cpuData.isStatusPrivate()) {
            return false;
        }

        // 3a. check if cpu is forced private and does not allow full access
        if (cpuData.isStatusForcePrivate()) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the other checks, this one collects most failures in a flag and still evaluates the
     * rest. Only the priority and exclusive checks return early. The result is true only if no
     * rule cleared the flag.
     */
    public static boolean isPrivateModeAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        boolean isPrivateModeAllowed = true;
        // checks use the real cpu data of a virtual cpu
        CpuData localCpuData = cpuData;

        // first check for virtual console
        if (consoleData.isVirtual()) {
            // A virtual console can never get private mode.
            isPrivateModeAllowed = false;
        }
        // first check if it is virtual cpu
        if (cpuData.isVirtual()) {
            final CpuData realCpuData = cpuData.getRealCpuData();
            if (realCpuData != null) {
                localCpuData = realCpuData;
            }
        }
        // 1c. Check if the console is allowed to overwrite an existing connection by priority or not
        if (localCpuData.getConsoleData() != null && localCpuData.getConsoleData().getPriority() > consoleData.getPriority()) {
            // Uses the console itself, not a virtual counterpart, for the priority comparison.
            return false;
        }

        // 1b. Check if CPU is set to exclusive
        if (localCpuData.isStatusExclusive() && localCpuData.getConsoleData() != null) {
            return false;
        }

        // Taking a CPU from another console needs cpuConnect or conDisconnect, as in
        // isFullAccessAllowed.
        if (!switchData.isCpuConnect() && !switchData.isConDisconnect() && localCpuData.getConsoleData() != null && !consoleData.equals(localCpuData.getConsoleData())) {
            isPrivateModeAllowed = false;
        }
        // 2. only admin user, super user can do a private mode
        if (userData != null) {
            // A null user or one without admin or super rights always fails. Private mode needs an
            // identified privileged user.
            if (!userData.hasRightAdmin() && !userData.hasRightSuper()) {
                isPrivateModeAllowed = false;
            }
        } else {
            isPrivateModeAllowed = false;
        }
        // 2b. console or cpu must not already be private
        if (consoleData.isStatusPrivate() || cpuData.isStatusPrivate()) {
            // The original console or CPU must not already be private. Unlike the other modes, no
            // check exempts the current owner.
            isPrivateModeAllowed = false;

        }
        // 3. check if cpu allow private and does not force info private
        if (!cpuData.isStatusAllowPrivate() && !cpuData.isStatusForcePrivate()) {
            // Example: allowPrivate false and forcePrivate true still passes this rule. Both false
            // fails it.
            isPrivateModeAllowed = false;
        }
        return isPrivateModeAllowed;
    }

    /**
     * Null gives false. A non-private console is always allowed. A private one needs admin or
     * super rights, and only then is userRightsFeature consulted.
     */
    public static boolean isConDisconnectAllowed(final ConsoleData consoleData, final UserRightsFeature userRightsFeature) {
        return null != consoleData && (!consoleData.isStatusPrivate() || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser());
    }

    /**
     * Same rule for a CPU: its private flag decides whether admin or super rights are needed.
     */
    public static boolean isCpuDisconnectAllowed(final CpuData cpuData, final UserRightsFeature userRightsFeature) {
        return null != cpuData && (!cpuData.isStatusPrivate() || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser());
    }

}
