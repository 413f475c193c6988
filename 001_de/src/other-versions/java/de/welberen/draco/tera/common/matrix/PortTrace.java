/*
 * Traces the cable path through a switch from one port and collects the zero-based OIDs of every
 * port on it into a caller-supplied list. startConnectionTracing picks the strategy from the start
 * port. On a matrix/grid link port it recurses along both neighbouring links. On a console-side IO
 * port it follows the path to the CPU port, then maybe back. On a CPU-side IO port it finds the
 * matching console extenders and traces from them. traceConnection does the step-by-step walk, and
 * traceFromConPort keeps a walk only if it ends at the expected port.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public final class PortTrace {
    
    private PortTrace() {
    }
    
    /**
     * Die Methode {@code startConnectionTracing} sucht für den übergebenen {@link PortData}
     * die zugehörige Verbindungslinie und sammelt die besuchten Port-OIDs in {@code visitedPortOIDs}.<br> 
     * Bei {@code srcPortData} vom Porttyp Matrix/Grid wird den Verbindungen nach unten/oben rekursiv gefolgt.<br>
     * Bei {@code srcPortData} vom Porttyp IO wird danach die Trace-Methode für die folgenden Verbindungen ausgeführt.
     */
    public static void startConnectionTracing(TeraSwitchDataModel model, PortData srcPortData, int lastPort, List<Integer> visitedPortOIDs, boolean videoRoutingEnabled, boolean usbHidRoutingEnabled) {
        // Port numbers in output and type are one-based, with 0 meaning no link, while OIDs are
        // zero-based, so port n sits at OID n - 1; each recursive call passes its own one-based
        // number as lastPort so the neighbour does not walk straight back.
        if (srcPortData.isStatusMatrix()) {
            if (srcPortData.getOutput() != 0) {
                PortData portData = model.getConfigData().getPortData(srcPortData.getOutput() - 1);
                // lastPort is one-based, so comparing with portData.getOId() + 1 skips exactly the
                // port this call arrived from.
                if (lastPort != portData.getOId() + 1) {
                    startConnectionTracing(model, portData, srcPortData.getOId() + 1, visitedPortOIDs, videoRoutingEnabled, usbHidRoutingEnabled);
                }
            }
            // Only type values above 0 and below the port count are followed as a second link.
            if (srcPortData.getType() > 0 && srcPortData.getType() < model.getConfigMetaData().getPortCount()) {
                PortData portData = model.getConfigData().getPortData(srcPortData.getType() - 1);
                // When neither this port nor its type-linked partner has an output, the pair's two
                // OIDs are recorded and the walk ends here.
                if (srcPortData.getOutput() == 0 && portData.getOutput() == 0) {
                    visitedPortOIDs.add(srcPortData.getOId());
                    visitedPortOIDs.add(portData.getOId());
                } else if (lastPort != portData.getOId() + 1) {
                    startConnectionTracing(model, portData, srcPortData.getOId() + 1, visitedPortOIDs, videoRoutingEnabled, usbHidRoutingEnabled);
                }
            }
        } else {
            ExtenderData srcExtenderData = srcPortData.getExtenderData();
            if (srcExtenderData != null) {
                // The start OID goes into the list first because traceConnection reads the
                // second-to-last entry as the port it came from.
                if (Utilities.isAssignedToConDevice(srcExtenderData)) {
                    int srcPort = srcPortData.getOId() + 1;
                    visitedPortOIDs.add(srcPortData.getOId());                    
                    // The result is the first non-matrix port reached along the output chain, or
                    // null if the chain breaks off.
                    PortData cpuPortData = traceConnection(srcPort, srcPortData.getOutput(), model, visitedPortOIDs);

                    // Without video routing the console-to-CPU path is dropped from the result,
                    // but the found CPU port is still used for the USB/HID trace below.
                    if (!videoRoutingEnabled) {
                        visitedPortOIDs.clear();
                    }
                    if (cpuPortData != null) {
                        ExtendedSwitchUtility.SwitchType connectionType = ExtendedSwitchUtility.getSwitchType(srcExtenderData, model);
                        // Shared and video-only switch types, or disabled USB/HID routing, get no
                        // return trace; otherwise the CPU port and its own output chain are
                        // appended after the forward path.
                        if (connectionType == ExtendedSwitchUtility.SwitchType.SHARED
                                || connectionType == ExtendedSwitchUtility.SwitchType.VIDEO || !usbHidRoutingEnabled) {
                        } else {
                            int destPort = cpuPortData.getOId() + 1;
                            visitedPortOIDs.add(cpuPortData.getOId());
                            traceConnection(destPort, cpuPortData.getOutput(), model, visitedPortOIDs);
                        }
                    }
                } else if (Utilities.isAssignedToCpuDevice(srcExtenderData)) {
                    CpuData cpuData = srcExtenderData.getCpuData();
                    int index = 0;
                    // A virtual CPU is replaced by its real CPU, whose extender slots are
                    // searched; a virtual CPU with no real one ends the trace.
                    if (cpuData.isVirtual()) {
                        cpuData = cpuData.getRealCpuData();
                    }
                    if (cpuData != null) {
                        // Finds which of the CPU's first 8 extender slots holds the source
                        // extender; index stays 0 when none matches.
                        for (int i = 0; i < 8; i++) {
                            if (srcExtenderData.equals(cpuData.getExtenderData(i))) {
                                index = i;
                                break;
                            }
                        }
                        List<ExtenderData> consoleExtenders = new ArrayList<>();
                        // Get matching extenders to CPU-Port
                        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
                            // A console counts if this CPU is its primary or its redundant CPU,
                            // and it contributes the extender in the same slot index.
                            if (!cpuData.equals(consoleData.getCpuData())
                                    && !cpuData.equals(consoleData.getRdCpuData())) {
                                continue;
                            }
                            ExtenderData extenderData = consoleData.getExtenderData(index);
                            if (extenderData != null) {
                                consoleExtenders.add(extenderData);
                            }
                        }
                        for (ExtenderData extenderData : consoleExtenders) {                            
                            //Video routing
                            if (videoRoutingEnabled) {
                                boolean found = false;
                                if (extenderData.getPort() > 0) {
                                    PortData portData = extenderData.getPortData();
                                    found = traceFromConPort(model, srcPortData, portData, visitedPortOIDs);
                                }
                                if (!found && extenderData.getRdPort() > 0) {
                                    PortData portData = extenderData.getRdPortData();
                                    traceFromConPort(model, srcPortData, portData, visitedPortOIDs);
                                }
                            }
                        }
                        //HID functions (KVM+Input)
                        if (usbHidRoutingEnabled) {
                            // The CPU's own output chain is traced only when the CPU port has an
                            // output link.
                            if (srcPortData.getOutput() != 0) {
                                // CPU starts tracing at its port end - so that status bar can show the destination port (the switch port)
                                visitedPortOIDs.add(srcPortData.getOId());
                                traceConnection(srcPortData.getOId() + 1, srcPortData.getOutput(), model, visitedPortOIDs);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Die Methode {@code traceConnection} traversiert die Verbindungslinie rekursiv.
     * Ist eine IO-Verbindung gefunden, wird ein Objekt dieser Verbindung zurückgeliefert.
     * Die besuchten Verbindungen werden der übergebenen Liste der besuchten Verbindungen hinzugefügt.<br>
     * <b>Es werden keine Parameter geprüft, ausser {@code currentPort} und {@code model}</b>.
     */
    private static PortData traceConnection(int startPort, int currentPort, TeraSwitchDataModel model, List<Integer> visitedPortDataOIDs) {
        // Returns null for a null model, a port number of 0 or below, an unknown port, or a next
        // port number out of range.
        if (model != null && currentPort > 0) {
            int portOID = currentPort - 1;
            visitedPortDataOIDs.add(portOID);
            PortData curPortData = model.getConfigData().getPortData(portOID);
            if (curPortData != null) {
                if (!curPortData.isStatusMatrix()) {
                    return curPortData;
                }
                int nextPort = curPortData.getType();
                // The list holds at least two entries here, because callers add the start OID and
                // this call just added one. Example: list [4], currentPort 12 adds 11; port 12 is
                // a matrix port with type 5, and lastPort = 4 + 1 = 5 matches, so output 30 is
                // taken instead, adding 29; if port 30 is an IO port it is returned with list [4,
                // 11, 29].
                int lastPort = visitedPortDataOIDs.get(visitedPortDataOIDs.size() - 2) + 1;
                if (nextPort == lastPort) {
                    nextPort = curPortData.getOutput();
                }
                if (nextPort > 0 && nextPort < model.getConfigMetaData().getPortCount()) {
                    return traceConnection(startPort, nextPort, model, visitedPortDataOIDs);
                }
            }
        }
        return null;
    }
    
    /**
     * Traces from a console port into a scratch list and copies it into visitedPortOIDs only when
     * the chain ends at destPortData, returning whether it matched.
     */
    private static boolean traceFromConPort (TeraSwitchDataModel model, PortData destPortData, PortData portData, List<Integer> visitedPortOIDs) {
        int srcPort = portData.getOId() + 1;
        List<Integer> tempTracedPortDataIDs = new ArrayList<>();
        tempTracedPortDataIDs.add(portData.getOId());
        PortData lastPortData = traceConnection(srcPort, portData.getOutput(), model, tempTracedPortDataIDs);
        // Adding 1 on both sides amounts to comparing the two OIDs directly.
        if (lastPortData != null && destPortData != null && lastPortData.getOId()+1 == destPortData.getOId()+1) {
            visitedPortOIDs.addAll(tempTracedPortDataIDs);
            return true;
        }
        return false;
    }

}
