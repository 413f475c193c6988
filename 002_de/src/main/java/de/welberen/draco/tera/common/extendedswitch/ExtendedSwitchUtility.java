/*
 * Switches consoles and CPUs between access modes and reports which mode a console, CPU or
 * extender is in. Each switch call posts its work to a TeraRequestProcessor. The lookup forms pass
 * data straight through. The older forms first drop null wrappers or devices and otherwise post
 * nothing. getSwitchType resolves an extender to its console or CPU, then derives the mode from
 * the owning links between consoles and CPUs and from the active consoles in the switch model. The
 * permission checks return ExtendedSwitchingUtility's answer unchanged.
 */
package de.welberen.draco.tera.common.extendedswitch;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Front end to ExtendedSwitchingUtility. Each switch method posts the switch operation to the
 * TeraRequestProcessor found for the given lookup (the older forms without a lookup use the default
 * one) and returns at once, so the caller does not wait for the switch to finish. The getSwitchType
 * and is...Allowed queries answer at once.
 */
public final class ExtendedSwitchUtility {

    /**
     * The modes getSwitchType can report. NOT_SWITCHED covers a null device and any device with no
     * resolvable link.
     */
    public enum SwitchType {

        FULL, FULL_SHARED, SHARED, VIDEO, PRIVATE, NOT_SWITCHED
    }

    private ExtendedSwitchUtility() {
    }

    /**
     * The lambda holds references to the model and data objects, not snapshots, so the switch sees
     * their state as it is when the processor runs the task.
     */
    public static void fullAccess(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, immediately);
        });
    }

    public static void videoAccess(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, immediately);
        });
    }

    public static void privateMode(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.privateMode(model, consoleData, cpuData, immediately);
        });
    }

    /**
     * The console and CPU disconnect overloads are told apart only by the type of the third
     * argument.
     */
    public static void disconnect(final LookupModifiable lm, final TeraConfigDataModel model, final ConsoleData consoleData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.disconnect(model, consoleData, immediately);
        });
    }

    public static void disconnect(final LookupModifiable lm, final TeraConfigDataModel model, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.disconnect(model, cpuData, immediately);
        });
    }

    /**
     * Older form without a lookup: the wrapper's CPU gets full access. Posted to the default
     * TeraRequestProcessor; a wrapper without a CPU does nothing.
     */
    public static void fullAccess(final ConfigDataModel model, final ConsoleData consoleData, final CpuDataStateWrapper cdsw, final boolean immediately) {
        if (cdsw == null || cdsw.getCpuData() == null) {
            return;
        }
        // cdsw.getCpuData() is read again when the task runs, so the CPU switched is whatever the
        // wrapper holds at that time, not necessarily the one tested in the null check above.
        TeraRequestProcessor.getDefault().post(() -> {
            ExtendedSwitchingUtility.fullAccess(model, consoleData, cdsw.getCpuData(), immediately);
        });
    }

    public static void videoAccess(final ConfigDataModel model, final ConsoleData consoleData, final CpuDataStateWrapper cdsw, final boolean immediately) {
        if (cdsw == null || cdsw.getCpuData() == null) {
            return;
        }
        TeraRequestProcessor.getDefault().post(() -> {
            ExtendedSwitchingUtility.videoAccess(model, consoleData, cdsw.getCpuData(), immediately);
        });
    }

    public static void privateMode(final ConfigDataModel model, final ConsoleData consoleData, final CpuDataStateWrapper cdsw, final boolean immediately) {
        if (cdsw == null || cdsw.getCpuData() == null) {
            return;
        }
        TeraRequestProcessor.getDefault().post(() -> {
            ExtendedSwitchingUtility.privateMode(model, consoleData, cdsw.getCpuData(), immediately);
        });
    }

    /**
     * Older form without a lookup: disconnects the console. Nothing happens without a wrapper.
     */
    public static void disconnect(final TeraConfigDataModel model, final ConsoleData consoleData, final DisconnectCpuDataStateWrapper cdsw, final boolean immediately) {
        // A null console also returns without posting anything. Only a non-null wrapper together
        // with a console lets the disconnect go ahead.
        if (consoleData == null || cdsw == null) {
            return;
        }
        TeraRequestProcessor.getDefault().post(() -> {
            ExtendedSwitchingUtility.disconnect(model, consoleData, immediately);
        });
    }

    /**
     * Older form without a lookup: disconnects the CPU from every console. Nothing happens without
     * a wrapper.
     */
    public static void disconnect(final TeraConfigDataModel model, final CpuData cpuData, final DisconnectCpuDataStateWrapper cdsw, final boolean immediately) {
        // Same gate as the console form: both the CPU and the wrapper must be non-null before
        // anything is posted.
        if (cpuData == null || cdsw == null) {
            return;
        }
        TeraRequestProcessor.getDefault().post(() -> {
            ExtendedSwitchingUtility.disconnect(model, cpuData, immediately);
        });
    }

    /**
     * extenderData must be non-null, since it is dereferenced at once. A uni-combi extender is
     * classified by the device it is currently assigned to, console first. Every other extender is
     * classified by its type flags. An extender that fits neither branch yields NOT_SWITCHED.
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
     * The console's own CPU is used, falling back to its RdCpu. If that CPU points back at this
     * console, the console owns the connection. It reports FULL_SHARED when another active console
     * also uses the CPU, and otherwise PRIVATE or FULL depending on private status. If the CPU
     * belongs to another console, this console only watches it, giving VIDEO when video-only and
     * SHARED otherwise. Example: console A holds CPU X, X's console is A, and console B also uses
     * X. Then A is FULL_SHARED, and B is SHARED or VIDEO.
     */
    public static SwitchType getSwitchType(final ConsoleData consoleData, final TeraSwitchDataModel sdm) {
        if (consoleData != null) {
            final CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
            if (cpuData != null) {
                if (consoleData.equals(cpuData.getConsoleData())) {
                    // FULL_SHARED is tested before the private flag, so an owned CPU that another
                    // active console also uses reports FULL_SHARED even when its status is
                    // private.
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
     * Private status wins over everything, and a CPU with an owning console is FULL. Otherwise the
     * active consoles are scanned, and the first whose CPU (or RdCpu) matches a candidate gives
     * VIDEO. If no console matches, the result is NOT_SWITCHED.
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
                    // A remote CPU with sessions is matched through its sessions instead of
                    // itself. Without sessions, or when not remote, the CPU itself is the only
                    // candidate.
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
                            // Consoles on a virtual CPU are compared through its real CPU, so
                            // watching a virtual CPU counts as watching the real one. The null
                            // check below covers a virtual CPU with no real CPU.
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
     * True only when the console owns the CPU (the CPU's console equals it) and at least one other
     * active console has that CPU as its CPU or RdCpu. The console itself is skipped in the scan.
     * Null console or CPU gives false.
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
     * Unlike the switch methods, these checks run on the caller's thread and are not posted.
     */
    public static boolean isFullAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
        return ExtendedSwitchingUtility.isFullAccessAllowed(cdm, consoleData, cpuData, userData);
    }

    public static boolean isVideoAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData, final CpuData selectedItem) {
        return ExtendedSwitchingUtility.isVideoAccessAllowed(cdm, consoleData, cpuData, userData, selectedItem);
    }

    public static boolean isPrivateModeAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
        return ExtendedSwitchingUtility.isPrivateModeAllowed(cdm, consoleData, cpuData, userData);
    }

    public static boolean isConDisconnectAllowed(final ConsoleData consoleData, final UserRightsFeature userRightsFeature) {
        return ExtendedSwitchingUtility.isConDisconnectAllowed(consoleData, userRightsFeature);
    }

    public static boolean isCpuDisconnectAllowed(final CpuData cpuData, final UserRightsFeature userRightsFeature) {
        return ExtendedSwitchingUtility.isCpuDisconnectAllowed(cpuData, userRightsFeature);
    }
}
