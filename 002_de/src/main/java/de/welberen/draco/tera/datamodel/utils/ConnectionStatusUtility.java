/*
 * Works out how a board, console or CPU is switched and reports it as one ConnectionStatus value.
 * The ExtenderData overload only dispatches by extender type to the ConsoleData or CpuData
 * overload, and those two do the real classification. The console overload follows the console's
 * CPU link, checks whether that CPU links back to it, and uses hasFullSharedAccess to find other
 * active consoles on the same CPU. The CPU overload instead scans the active consoles held by the
 * switch data model. All methods are static and keep no state between calls.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small helper-class to determine the switch-status of a device
 *
 */
public final class ConnectionStatusUtility {

    private static final System.Logger LOG = System.getLogger(ConnectionStatusUtility.class.getName());

    public enum ConnectionStatus {
        /**
         * full connect, no shared access
         */
        FULL,

        /**
         * full connect, shared access from another user
         */
        FULL_SHARED,

        /**
         * no full connection but a switch to the console
         */
        SHARED,
        /**
         * video input no full connection
         */
        VIDEO,

        /**
         * usb / video private
         */
        PRIVATE,

        /**
         * no connect to console or shared
         */
        NOT_SWITCHED
    }

    /**
     * Not instantiable; every member is static.
     */
    private ConnectionStatusUtility() {}

    /**
     * Input: ExtenderData
     * <br>
     * Role type: Board
     */
    public static ConnectionStatusUtility.ConnectionStatus getConnectionStatus(ExtenderData extenderData, TeraSwitchDataModel sdm) {

        // check uni combi board.
        if (extenderData.isUniCombiType()) {
            // A console assignment is checked before a CPU assignment, so a board assigned both
            // ways reports the console's status; a board with neither assignment falls through to
            // NOT_SWITCHED.
            if (Utilities.isAssignedToConDevice(extenderData)) {
                return getConnectionStatus(extenderData.getConsoleData(), sdm);
            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                return getConnectionStatus(extenderData.getCpuData(), sdm);
            }

        } else {

            // console devices
            if (extenderData.isConType() || extenderData.isCustConType() || extenderData.isUniConType()) {
                return getConnectionStatus(extenderData.getConsoleData(), sdm);
            }

            // server devices
            if (extenderData.isCpuType() || extenderData.isCustCpuType() || extenderData.isUniCpuType()) {
                return getConnectionStatus(extenderData.getCpuData(), sdm);
            }
        }

        // Reached for an unassigned uni combi board and for any extender whose type is in neither
        // the console group nor the CPU group.
        return ConnectionStatusUtility.ConnectionStatus.NOT_SWITCHED;
    }

    /**
     * Input: ConsoleData
     * <br>
     * Role type: User
     */
    public static ConnectionStatusUtility.ConnectionStatus getConnectionStatus(ConsoleData consoleData, TeraSwitchDataModel sdm) {

        CpuData cpuData = null;

        if (consoleData != null) {
            // getRdCpuData is used only when getCpuData is null; hasFullSharedAccess and the CPU
            // overload use the same order.
            cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();

            if (cpuData != null) {
                // If the CPU's console link points back at this console, this console holds the
                // full connection; otherwise it reaches a CPU that does not link back to it.
                if (consoleData.equals(cpuData.getConsoleData())) {
                    // The shared test runs before the private flag, so a private console that
                    // another active console also reaches is still reported as FULL_SHARED.
                    if (hasFullSharedAccess(sdm, consoleData, cpuData)) {
                        return ConnectionStatusUtility.ConnectionStatus.FULL_SHARED;

                    } else if (consoleData.isStatusPrivate()) {
                        return ConnectionStatusUtility.ConnectionStatus.PRIVATE;

                    } else {
                        return ConnectionStatusUtility.ConnectionStatus.FULL;

                    }
                } else {
                    // Without the back-link the result is SHARED, or VIDEO when the console is
                    // flagged video-only.
                    if (!consoleData.isStatusVideoOnly()) {
                        return ConnectionStatusUtility.ConnectionStatus.SHARED;

                    } else {
                        return ConnectionStatusUtility.ConnectionStatus.VIDEO;
                    }
                }
            }
        }
        return ConnectionStatusUtility.ConnectionStatus.NOT_SWITCHED;
    }

    /**
     * Input: CpuData
     * <br>
     * Role type: User
     */
    public static ConnectionStatusUtility.ConnectionStatus getConnectionStatus(CpuData realCpuData, TeraSwitchDataModel sdm) {

        if (realCpuData != null) {
            if (realCpuData.isStatusPrivate()) {
                return ConnectionStatusUtility.ConnectionStatus.PRIVATE;

            } else if (realCpuData.getConsoleData() != null) {
                return ConnectionStatusUtility.ConnectionStatus.FULL;

            } else {
                // These are the candidates the active consoles are matched against. A remote CPU
                // with at least one session is represented only by its sessions; any other CPU is
                // represented by itself. For example, a remote CPU with two sessions gives a
                // two-element list that leaves out the CPU itself.
                List<CpuData> possibleConnectedCpuDatas = new ArrayList<>();
                if (realCpuData.isRemote()) {
                    Collection<CpuData> sessions = realCpuData.getSessionDatas();
                    if (sessions != null && !sessions.isEmpty()) {
                        possibleConnectedCpuDatas.addAll(sessions);
                    } else {
                        possibleConnectedCpuDatas.add(realCpuData);
                    }
                } else {
                    possibleConnectedCpuDatas.add(realCpuData);
                }
                // In this overload sdm is dereferenced only on this path, after private status and
                // a console link have both been ruled out.
                for (ConsoleData consoleData : sdm.getConfigDataManager().getActiveConsoles()) {
                    CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
                    if (cpuData != null) {
                        // A virtual CPU is replaced by its real CPU before comparison; the null
                        // test below covers a virtual CPU whose getRealCpuData gives null.
                        if (cpuData.isVirtual()) {
                            cpuData = cpuData.getRealCpuData();
                        }

                        for (CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
                            if (cpuData != null && cpuData.equals(possibleConnectedCpuData)) {
                                // The first match wins; the result is VIDEO because a console link
                                // on this CPU was already ruled out above.
                                return ConnectionStatusUtility.ConnectionStatus.VIDEO;
                            }
                        }
                    }
                }
            }
        }
        return ConnectionStatusUtility.ConnectionStatus.NOT_SWITCHED;
    }

    /**
     * True only when the console holds the CPU's back-link and at least one other active console
     * reaches the same CPU through getCpuData or getRdCpuData. A null console or CPU gives false
     * without touching cdm.
     */
    public static boolean hasFullSharedAccess(TeraConfigDataModel cdm, ConsoleData consoleData, CpuData cpuData) {
        if (consoleData != null && cpuData != null && consoleData.equals(cpuData.getConsoleData())) {
            Collection<ConsoleData> consoles = cdm.getConfigDataManager().getActiveConsoles();

            for (ConsoleData activeConsole : consoles) {
                // Skips the console being tested, so it never counts as sharing with itself.
                if (!activeConsole.equals(consoleData)) {
                    if (cpuData.equals(activeConsole.getCpuData()) || cpuData.equals(activeConsole.getRdCpuData())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
