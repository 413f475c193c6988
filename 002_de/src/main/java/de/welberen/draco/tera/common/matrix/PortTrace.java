/*
 * Follows cable connections through the switch's port model from one port and collects the
 * zero-based object IDs of the ports passed into a caller-supplied list, for video and for USB HID
 * routing. startConnectionTracing recurses across matrix ports that are linked through a port's
 * output and type numbers. For extender ports it walks from console to CPU or from CPU back to
 * consoles, using traceConnection to follow a single chain until it leaves the matrix. A static
 * list of visit runs, shared by all calls, detects loops, so reset must be called before each new
 * top-level trace.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public final class PortTrace {

    private static final System.Logger LOG = System.getLogger(PortTrace.class.getName());

    /**
     * Runs of visited port OIDs: a new run starts whenever the current port already appears in the
     * last run, and two identical runs mean the trace is repeating.
     */
    private static final List<List<Integer>> LOOPDETECTLIST = new ArrayList<>();

    private PortTrace() {}

    /**
     * Must be called before each new top-level trace; otherwise runs from an earlier trace feed
     * into loop detection for the next.
     */
    public static void reset() {
        LOOPDETECTLIST.clear();
    }

    /**
     * Ermittelt die Verbindungen ausgehend vom angegebenen Port und sammelt die besuchten Ports.
     *
     * @param model                           Das Leitungsdatenmodell
     * @param srcPortData                     Der Port an dem die Verbindung ermittelt werden soll
     * @param lastPort                        Die Portnummer von wo ich hergekommen bin
     * @param visitedPortOIDs                 Die Liste der besuchten Port-OIDs
     * @param videoRoutingEnabled             Gibt an, ob die Videoverbindung ermittelt werden soll
     * @param usbHidRoutingEnabled            Gibt an, ob die USB-HID-Verbindung ermittelt werden soll
     */
    public static void startConnectionTracing(TeraSwitchDataModel model,
                                              PortData srcPortData,
                                              int lastPort,
                                              List<Integer> visitedPortOIDs,
                                              boolean videoRoutingEnabled,
                                              boolean usbHidRoutingEnabled) {
        // The first call after reset opens the first run with the start port.
        if (LOOPDETECTLIST.isEmpty()) {
            List<Integer> subList = new ArrayList<>();
            subList.add(srcPortData.getOId());
            LOOPDETECTLIST.add(subList);
        } else {
            boolean added = false;
            // Example with ports A and B linking to each other: runs grow as [[A,B]], then A
            // repeats giving [[A,B],[A]], then [[A,B],[A,B]], [[A,B],[A,B],[A]],
            // [[A,B],[A,B],[A,B]], and the next A finds three runs, two of them equal, and stops.
            if (LOOPDETECTLIST.get(LOOPDETECTLIST.size() - 1).contains(srcPortData.getOId())) {
                // The pairwise comparison only happens once more than two runs exist and the
                // current port repeats the last run, so early repetitions are tolerated.
                if (LOOPDETECTLIST.size() > 2) {
                    for (int i = 0; i < LOOPDETECTLIST.size(); i++) {
                        for (int j = 0; j < LOOPDETECTLIST.size(); j++) {
                            if (i != j && LOOPDETECTLIST.get(i).equals(LOOPDETECTLIST.get(j))) {
                                LOG.log(System.Logger.Level.INFO, "loop detected: " + LOOPDETECTLIST.get(j));
                                // Returning ends this call only; callers higher up the recursion
                                // carry on with their remaining steps.
                                return;
                            }
                        }
                    }
                }

                List<Integer> newSubList = new ArrayList<>();
                newSubList.add(srcPortData.getOId());
                LOOPDETECTLIST.add(newSubList);
                added = true;
            }

            if (!added) {
                LOOPDETECTLIST.get(LOOPDETECTLIST.size() - 1).add(srcPortData.getOId());
            }
        }

        // Port numbers are one-based and OIDs zero-based, so port number n is getPortData(n - 1)
        // and OID o is port number o + 1; an output of 0 means no connection.
        if (srcPortData.isStatusMatrix()) {
            if (srcPortData.getOutput() != 0) {
                PortData portData = model.getConfigData().getPortData(srcPortData.getOutput() - 1);
                // Skips the port we arrived from, so the link back to the caller is not followed
                // again.
                if (lastPort != portData.getOId() + 1) {
                    startConnectionTracing(model, portData, srcPortData.getOId() + 1, visitedPortOIDs, videoRoutingEnabled, usbHidRoutingEnabled);
                }
            }

            // Type is used here as the number of a linked port, followed only when it lies between
            // 1 and the port count minus one.
            if (srcPortData.getType() > 0 && srcPortData.getType() < model.getConfigMetaData().getPortCount()) {
                PortData portData = model.getConfigData().getPortData(srcPortData.getType() - 1);
                // When neither port has an output, both are recorded as an end pair instead of
                // recursing further.
                if (srcPortData.getOutput() == 0 && portData.getOutput() == 0) {
                    visitedPortOIDs.add(srcPortData.getOId());
                    visitedPortOIDs.add(portData.getOId());
                } else if (lastPort != portData.getOId() + 1) {
                    startConnectionTracing(model, portData, srcPortData.getOId() + 1, visitedPortOIDs, videoRoutingEnabled, usbHidRoutingEnabled);
                }
            }
        } else {
            PortData cpuPortData;
            ExtenderData srcExtenderData = srcPortData.getExtenderData();
            if (srcExtenderData != null) {
                // Console-side extender: trace forward to the CPU-side port, then optionally back
                // from that port for USB HID.
                if (Utilities.isAssignedToConDevice(srcExtenderData)) {
                    int srcPort = srcPortData.getOId() + 1;
                    visitedPortOIDs.add(srcPortData.getOId());
                    // Returns the first non-matrix port reached, or null if the chain ends inside
                    // the matrix.
                    cpuPortData = traceConnection(srcPort, srcPortData.getOutput(), model, visitedPortOIDs);
                    if (!videoRoutingEnabled) {
                        // erweiterte Verbindungen werden nur für USB immer verfolgt
                        visitedPortOIDs.clear();
                    }
                    if (cpuPortData != null) {
                        ConnectionStatusUtility.ConnectionStatus connectionStatus = ConnectionStatusUtility.getConnectionStatus(srcExtenderData, model);
                        // Shared and video-only connections have no USB HID path to follow back
                        // from the CPU side.
                        if (connectionStatus != ConnectionStatusUtility.ConnectionStatus.SHARED && connectionStatus != ConnectionStatusUtility.ConnectionStatus.VIDEO && usbHidRoutingEnabled) {
                            int destPort = cpuPortData.getOId() + 1;
                            visitedPortOIDs.add(cpuPortData.getOId());
                            traceConnection(destPort, cpuPortData.getOutput(), model, visitedPortOIDs);
                        }
                    }
                } else if (Utilities.isAssignedToCpuDevice(srcExtenderData)) {
                    CpuData cpuData = srcExtenderData.getCpuData();
                    boolean attachedToVirtualCpu = cpuData.isVirtual();
                    //if we're attached to a virtual CPU then use the real one
                    if (attachedToVirtualCpu) {
                        cpuData = cpuData.getRealCpuData();
                    }
                    if (cpuData != null) {
                        int index = 0;
                        // Finds which of the CPU's eight extender slots holds this extender; if
                        // none matches, slot 0 is used.
                        for (int i = 0; i < 8; i++) {
                            if (srcExtenderData.equals(cpuData.getExtenderData(i))) {
                                index = i;
                                break;
                            }
                        }
                        List<ExtenderData> consoleExtenders = new ArrayList<>();
                        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
                            // Consoles that use this CPU as their CPU or as their redundant CPU
                            // are included, each contributing its extender in the same slot.
                            if (cpuData.equals(consoleData.getCpuData()) || cpuData.equals(consoleData.getRdCpuData())) {
                                ExtenderData extenderData = consoleData.getExtenderData(index);
                                if (extenderData != null) {
                                    consoleExtenders.add(extenderData);
                                }
                            }
                        }
                        for (ExtenderData extenderData : consoleExtenders) {
                            if (videoRoutingEnabled) {
                                boolean found = false;
                                if (extenderData.getPort() > 0) {
                                    PortData portData = extenderData.getPortData();
                                    // The console's primary port is tried first, and its redundant
                                    // port only if the primary trace did not end at srcPortData.
                                    found = traceFromConPort(model, srcPortData, portData, visitedPortOIDs);
                                }
                                if (!found && extenderData.getRdPort() > 0) {
                                    PortData portData = extenderData.getRdPortData();
                                    traceFromConPort(model, srcPortData, portData, visitedPortOIDs);
                                }
                            }
                        }
                        // USB HID is traced from this port's own output, separately from the
                        // console search.
                        if (usbHidRoutingEnabled && srcPortData.getOutput() != 0) {
                            visitedPortOIDs.add(srcPortData.getOId());
                            traceConnection(srcPortData.getOId() + 1, srcPortData.getOutput(), model, visitedPortOIDs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Verfolgt die Verbindung ab dem angegebenen Port und liefert den ersten Port ausserhalb der Matrix.
     */
    private static PortData traceConnection(int startPort, int currentPort, TeraSwitchDataModel model, List<Integer> visitedPortDataOIDs) {
        // Adds each reached OID to the list, including the final non-matrix port; a null model, a
        // port number of zero or less, or a missing port ends the trace with null.
        if (model != null && currentPort > 0) {
            int portOID = currentPort - 1;
            visitedPortDataOIDs.add(portOID);
            PortData curPortData = model.getConfigData().getPortData(portOID);
            if (curPortData != null) {
                if (!curPortData.isStatusMatrix()) {
                    return curPortData;
                } else {
                    int nextPort = curPortData.getType();
                    // The entry before the one just added is the port we came from; callers seed
                    // the list with the start OID, so two entries exist. Example: list [4],
                    // currentPort 10 adds 9; port 10 has type 5 = 4 + 1, so its output, say 20, is
                    // followed next.
                    int lastPort = visitedPortDataOIDs.get(visitedPortDataOIDs.size() - 2) + 1;
                    // wenn ich von einem Anzeigeport komme muss ich zum Outputport des Hardwareports wechseln
                    if (nextPort == lastPort) {
                        nextPort = curPortData.getOutput();
                    }
                    // A next port of zero or beyond the port range ends the chain inside the
                    // matrix with null.
                    if (nextPort > 0 && nextPort < model.getConfigMetaData().getPortCount()) {
                        return traceConnection(startPort, nextPort, model, visitedPortDataOIDs);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Traces from a console port into a temporary list and copies it into visitedPortOIDs only
     * when the chain ends at destPortData, so non-matching paths add nothing; returns whether it
     * matched.
     */
    private static boolean traceFromConPort(TeraSwitchDataModel model, PortData destPortData, PortData portData, List<Integer> visitedPortOIDs) {
        int srcPort = portData.getOId() + 1;

        List<Integer> tempTracedPortDataIDs = new ArrayList<>();
        tempTracedPortDataIDs.add(portData.getOId());
        PortData lastPortData = traceConnection(srcPort, portData.getOutput(), model, tempTracedPortDataIDs);
        // Both sides add one, so this compares OIDs; a null end port or destination counts as no
        // match.
        if (lastPortData != null && destPortData != null && lastPortData.getOId() + 1 == destPortData.getOId() + 1) {
            visitedPortOIDs.addAll(tempTracedPortDataIDs);
            return true;
        }

        return false;
    }
}
