/*
 * Applies switching and status events from the controller to the switch data model. A caller first
 * hands over the event header with setEventHeader, then calls readData, which holds the model
 * lock, returns early for configurations older than Version.V0504 and otherwise picks one reader
 * by comparing the header with the SwitchRequest headers. Each reader pulls its fields from the
 * CfgReader, resolves ports, consoles or CPUs in the model and changes them directly or through
 * ExtendedSwitchingUtility. Block variants read a count and then repeat the single-record reader
 * that many times. Status-information events pass their payload to the readData of the addressed
 * container.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

import java.util.Arrays;

/**
 * Implements EventHeaderFeature so the header that chooses the reader can be set apart from the
 * payload; the header and the reader must belong to the same event.
 */
public class SwitchingEventCommunicatable implements Communicatable, EventHeaderFeature {

    /**
     * Used for warnings only, such as unknown modes, types and errors, or ids that resolve to no
     * container.
     */
    private static final System.Logger LOG = System.getLogger(SwitchingEventCommunicatable.class.getName());

    /**
     * Shared model that every reader changes; its lock also guards the commit at the end of
     * readData.
     */
    private final TeraSwitchDataModel model;
    /**
     * Header of the event that readData is about to parse. It holds whatever was last set, so one
     * instance handles one event at a time. If it matches none of the known headers, no reader
     * runs and nothing is consumed from the reader.
     */
    private byte[] eventHeader;

    public SwitchingEventCommunicatable(TeraSwitchDataModel model) {
        this.model = model;
    }

    @Override
    public void setEventHeader(byte[] eventHeader) {
        this.eventHeader = eventHeader;
    }

    @Override
    public void readData(CfgReader reader) throws ConfigException {
        model.getLock().lock();
        try {
            // events are only evaluated from config version 0x50004 on
            if (model.getConfigMetaData().getVersion() < Version.V0504) {
                return;
            }
            // Headers are compared by content with Arrays.equals, not by identity, and the first
            // match wins. Every reader consumes only its own record layout, so the header and the
            // payload have to agree.
            if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_PORT.getRequestHeader(), eventHeader)) {
                readPort(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_PORT_BLOCK.getRequestHeader(), eventHeader)) {
                readPortBlock(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_PORT_EX.getRequestHeader(), eventHeader)) {
                readPortEx(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_PORT_BLOCK_EX.getRequestHeader(), eventHeader)) {
                readPortBlockEx(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CON.getRequestHeader(), eventHeader)) {
                readCon(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CON_BLOCK.getRequestHeader(), eventHeader)) {
                readConBlock(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CPU.getRequestHeader(), eventHeader)) {
                readCpu(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CPU_BLOCK.getRequestHeader(), eventHeader)) {
                readCpuBlock(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CPUCON.getRequestHeader(), eventHeader)) {
                readCpuCon(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK.getRequestHeader(), eventHeader)) {
                readCpuConBlock(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CPUCON_MATRIX.getRequestHeader(), eventHeader)) {
                readCpuConMatrix(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_VCON.getRequestHeader(), eventHeader)) {
                readVCon(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_RCPU.getRequestHeader(), eventHeader)) {
                readRCpu(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_VCON_BLOCK.getRequestHeader(), eventHeader)) {
                readVConBlock(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_RCPU_BLOCK.getRequestHeader(), eventHeader)) {
                readRCpuBlock(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CPUCON_EX.getRequestHeader(), eventHeader)) {
                readCpuConEx(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_CPUCON_INT.getRequestHeader(), eventHeader)) {
                readCpuConInt(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.SET_LOGIN.getRequestHeader(), eventHeader)) {
                readLogin(reader);
            } else if (Arrays.equals(TeraControllerConstants.SwitchRequest.GET_STATUS_INFORMATION.getResponseHeader(), eventHeader)) {
                readStatusInformation(reader);
            } 
            model.commit(model.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
        } finally {
            // Runs even when a reader throws ConfigException, so a malformed event can't leave the
            // model locked.
            model.getLock().unlock();
        }
    }
    
    /**
     * Reads a record of outPort then inPort, both 1-based port numbers. The lookup subtracts one,
     * so outPort 5 resolves to port index 4. Both fields are read before any lookup, so an unknown
     * out port still consumes its record and block reads stay aligned. An inPort of zero
     * disconnects the port. Any other value links both ports to each other and, if the out side is
     * a console extender, grants full access to the CPU found on the in side.
     */
    private void readPort(CfgReader reader) throws ConfigException {
        final int outPort = reader.read2ByteValue();
        final int inPort = reader.read2ByteValue();
        final PortData outPortData = model.getConfigData().getPortData(outPort-1);
        if (outPortData != null) {
            if (inPort == 0) {
                //disconnect port
                outPortData.setOutput(0);
                // Commits the port change at once, before the console disconnect, which works on
                // the console side of the model.
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                final ExtenderData outPortExtenderData = outPortData.getExtenderData();
                // Only a console-type extender on the out port leads to a console disconnect;
                // CPU-side ports just lose their output.
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    final ConsoleData consoleData = outPortExtenderData.getConsoleData();
                    if (consoleData != null) {
                        ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
                    }
                }
            } else {
                //connect port
                final PortData inPortData = model.getConfigDataManager().getPortData(inPort-1);
                // A missing in port doesn't stop the connect: the out port still records inPort
                // and the console may still be switched, with a null CPU.
                if (inPortData != null) {
                    inPortData.setOutput(outPort);
                    inPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                }
                // The out port stores the in port's number, and the in port stores the out port's
                // number, so each end points at the other.
                outPortData.setOutput(inPort);
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                ConsoleData consoleData = null; 
                ExtenderData outPortExtenderData = outPortData.getExtenderData();
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    consoleData = outPortExtenderData.getConsoleData();
                }
                CpuData cpuData = null;
                // cpuData stays null unless the in port's extender is CPU-type; fullAccess is
                // still called whenever a console was found.
                ExtenderData inPortExtenderData = inPortData != null ? inPortData.getExtenderData() : null;
                if (inPortExtenderData != null && inPortExtenderData.isCpuType()) {
                    cpuData = inPortExtenderData.getCpuData();
                }
                if (consoleData != null) {
                    ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
                }
            }
        }
    }
    
    /**
     * A count followed by that many outPort/inPort records. For example, a count of 3 makes three
     * readPort calls, each reading its own pair in stream order.
     */
    private void readPortBlock(CfgReader reader) throws ConfigException {
        final int portCount = reader.read2ByteValue();
        for (int i = 0; i < portCount; ++i) {
            readPort(reader);
        }
    }
    
    /**
     * Same record layout and disconnect handling as readPort. On connect, however, only the out
     * port's output is set, the in port is left unchanged, and the console gets video access
     * instead of full access.
     */
    private void readPortEx(CfgReader reader) throws ConfigException {

        final int outPort = reader.read2ByteValue();
        final int inPort = reader.read2ByteValue();
        final PortData outPortData = model.getConfigData().getPortData(outPort - 1);

        if (outPortData != null) {
            if (inPort == 0) {
                outPortData.setOutput(0);
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                final ExtenderData outPortExtenderData = outPortData.getExtenderData();
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    final ConsoleData consoleData = outPortExtenderData.getConsoleData();
                    if (consoleData != null) {
                        ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
                    }
                }
            } else {
                // Here the in port's own output isn't written back, unlike readPort.
                outPortData.setOutput(inPort);
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                ConsoleData consoleData = null;
                ExtenderData outPortExtenderData = outPortData.getExtenderData();
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    consoleData = outPortExtenderData.getConsoleData();
                }
                CpuData cpuData = null;
                final PortData inPortData = model.getConfigDataManager().getPortData(inPort - 1);
                ExtenderData inPortExtenderData = inPortData != null ? inPortData.getExtenderData() : null;
                if (inPortExtenderData != null && inPortExtenderData.isCpuType()) {
                    cpuData = inPortExtenderData.getCpuData();
                }
                if (consoleData != null) {
                    // Only videoAccess is used, so this event never grants full access.
                    ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
                }
            }
        }
    }
    
    /**
     * A count followed by that many records in the readPortEx layout.
     */
    private void readPortBlockEx(CfgReader reader) throws ConfigException {
        final int portCount = reader.read2ByteValue();
        for (int i = 0; i < portCount; ++i) {
            readPortEx(reader);
        }
    }

    /**
     * Reads conId then cpuId. These are IDs resolved through getConsoleData4ID and getCpuData4ID,
     * not 1-based port numbers. A cpuId of zero disconnects the console; any other value gives it
     * video access to that CPU.
     */
    private void readCon(CfgReader reader) throws ConfigException {
        final int conId = reader.read2ByteValue();
        final int cpuId = reader.read2ByteValue();
        final ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
        if (cpuId == 0) {
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
            ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
        }
    }

    /**
     * A count followed by that many conId/cpuId records.
     */
    private void readConBlock(CfgReader reader) throws ConfigException {
        final int conCount = reader.read2ByteValue();
        for (int i = 0; i < conCount; ++i) {
            readCon(reader);
        }
    }
    
    /**
     * Reads cpuId then conId, the reverse of readCon, and only updates the CPU's console reference
     * without calling ExtendedSwitchingUtility. If the CPU is unknown, the record is still
     * consumed and nothing changes.
     */
    private void readCpu(CfgReader reader) throws ConfigException {
        final int cpuId = reader.read2ByteValue();
        final int conId = reader.read2ByteValue();
        final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
        if (cpuData != null) {
            if (conId == 0) {
                // Zero clears the assignment by number; otherwise the resolved console object is
                // stored.
                cpuData.setConsole(0);
            } else {
                final ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
                cpuData.setConsoleData(consoleData);
            }
            // The commit happens only for a known CPU, after either branch has set the console.
            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        }
    }

    /**
     * A count followed by that many cpuId/conId records.
     */
    private void readCpuBlock(CfgReader reader) throws ConfigException {
        final int cpuCount = reader.read2ByteValue();
        for (int i = 0; i < cpuCount; ++i) {
            readCpu(reader);
        }
    }
    
    /**
     * Reads cpuId first, then conId, but acts on the console. Zero disconnects it; any other value
     * gives full access, unlike readCon, which gives video access only.
     */
    private void readCpuCon(CfgReader reader) throws ConfigException {
        final int cpuId = reader.read2ByteValue();
        final int conId = reader.read2ByteValue();
        final ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
        if (cpuId == 0) {
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
            ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
        }
    }

    /**
     * A count followed by that many records in the readCpuCon layout.
     */
    private void readCpuConBlock(CfgReader reader) throws ConfigException {
        final int count = reader.read2ByteValue();
        for (int i = 0; i < count; ++i) {
            readCpuCon(reader);
        }
    }
    
    /**
     * Two counts come first, then all CPU records, then all console records. For example, cpuCount
     * 2 and conCount 1 means two cpuId/conId pairs for readCpu, followed by one conId/cpuId pair
     * handled in the loop below.
     */
    private void readCpuConMatrix(CfgReader reader) throws ConfigException {
        final int cpuCount = reader.read2ByteValue();
        final int conCount = reader.read2ByteValue();
        for (int i = 0; i < cpuCount; ++i) {
            readCpu(reader);
        }
        for (int i = 0; i < conCount; ++i) {
            // The console records use the console-first order, the reverse of the CPU records
            // above.
            int conId = reader.read2ByteValue();
            int cpuId = reader.read2ByteValue();
            final ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
            if (consoleData != null) {
                if (cpuId == 0) {
                    // Both the CPU and the rdCpu assignment are always set to the same value,
                    // cleared together or pointed at the same CPU.
                    consoleData.setCpu(0);
                    consoleData.setRdCpu(0);
                } else{
                    final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
                    consoleData.setCpuData(cpuData);
                    consoleData.setRdCpuData(cpuData);
                }
                // The commit is skipped for unknown consoles, but both ids have already been read,
                // so the loop stays aligned.
                consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Reads realConId then virtualConId and stores the virtual console on the real one; zero
     * clears it. An unknown real console consumes the record without any change.
     */
    private void readVCon(CfgReader reader) throws ConfigException {
        final int realConId = reader.read2ByteValue();
        final int virtualConId = reader.read2ByteValue();
        final ConsoleData realConsoleData = model.getConfigDataManager().getConsoleData4ID(realConId);
        if (realConsoleData != null) {
            if (virtualConId == 0) {
                realConsoleData.setConsoleVirtual(0);
            } else {
                final ConsoleData virtualConsoleData = model.getConfigDataManager().getConsoleData4ID(virtualConId);
                realConsoleData.setConsoleDataVirtual(virtualConsoleData);
            }
            realConsoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        }
    }

    /**
     * A count followed by that many realConId/virtualConId records.
     */
    private void readVConBlock(CfgReader reader) throws ConfigException {
        final int count = reader.read2ByteValue();
        for (int i = 0; i < count; ++i) {
            readVCon(reader);
        }
    }
    
    /**
     * Reads virtualCpuId first and realCpuId second, then sets the real CPU on the virtual CPU
     * entry; zero clears it.
     */
    private void readRCpu(CfgReader reader) throws ConfigException {
        final int virtualCpuId = reader.read2ByteValue();
        final int realCpuId = reader.read2ByteValue();
        final CpuData virtualCpuData = model.getConfigDataManager().getCpuData4ID(virtualCpuId);
        if (virtualCpuData != null) {
            if (realCpuId == 0) {
                virtualCpuData.setRealCpu(0);
            } else {
                final CpuData realCpuData = model.getConfigDataManager().getCpuData4ID(realCpuId);
                virtualCpuData.setRealCpuData(realCpuData);
            }
            virtualCpuData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        }
    }

    /**
     * A count followed by that many virtualCpuId/realCpuId records.
     */
    private void readRCpuBlock(CfgReader reader) throws ConfigException {
        final int count = reader.read2ByteValue();
        for (int i = 0; i < count; ++i) {
            readRCpu(reader);
        }
    }
    
    /**
     * Reads cpuId, conId and a mode. The mode is always read, even when cpuId is zero and the
     * console is simply disconnected, so every record has the same length. Mode 0 gives full
     * access, 1 video access and 2 private mode. Any other mode only logs a warning and leaves the
     * console's connection unchanged.
     */
    private void readCpuConEx(CfgReader reader) throws ConfigException {
        final int cpuId = reader.read2ByteValue();
        final int conId = reader.read2ByteValue();
        final int mode = reader.read2ByteValue();
        final ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
        if (cpuId == 0) {
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
            switch(mode) {
                case 0: 
                    ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
                    break;
                case 1: 
                    ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
                    break;
                case 2: 
                    ExtendedSwitchingUtility.privateMode(model, consoleData, cpuData, false, false);
                    break;
                default:
                    LOG.log(System.Logger.Level.WARNING, "No supported Mode: {0}", mode);
            }
        }
    }
    
    /**
     * Same handling as readCpuConEx, after one extra integer at the front of the record.
     */
    private void readCpuConInt(CfgReader reader) throws ConfigException {
        // leading integer field is read but not used
        reader.readInteger();
        final int cpuId = reader.read2ByteValue();
        final int conId = reader.read2ByteValue();
        final int mode = reader.read2ByteValue();
        final ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
        if (cpuId == 0) {
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
            switch(mode) {
                case 0: 
                    ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
                    break;
                case 1: 
                    ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
                    break;
                case 2: 
                    ExtendedSwitchingUtility.privateMode(model, consoleData, cpuData, false, false);
                    break;
                default:
                    LOG.log(System.Logger.Level.WARNING, "No supported Mode: {0}", mode);
            }
        }
    }
    
    /**
     * Reads conId then userId and stores userId on the console as a raw number; no user entry is
     * looked up. An unknown console consumes the record without any change.
     */
    private void readLogin(CfgReader reader) throws ConfigException {
        final int conId = reader.read2ByteValue();
        final int userId = reader.read2ByteValue();
        final ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
        if (consoleData != null) {
            consoleData.setUser(userId);
            consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        }
    }
    
    /**
     * Reads a fixed header of type, id and an error byte. Only error 0 goes on to parse a payload;
     * errors 1 and 2 are logged, and any other error value is ignored without a log. For example,
     * type 3 with id 7 and error 0 passes the rest of the stream to the readData of the port at
     * index 7.
     */
    private void readStatusInformation(CfgReader reader) throws ConfigException {
        final int type = reader.read2ByteValue();
        final int id = reader.readInteger();
        final int error = reader.readByteValue();
        
        if (error == 0) {
            // Each case hands the reader to the target container's own readData, which decides how
            // much of the payload is consumed. When the target is missing, only a warning is
            // written and the payload stays unread.
            switch(type) {
                case 1:
                    // The system record is global, so the id from the header isn't used.
                    readSystemData(reader);
                    break;
                case 2:
                    readModuleData(id, reader);
                    break;
                case 3:
                    readPortData(id, reader);
                    break;
                case 4:
                    readExtUnitData(id, reader);
                    break;
                case 5:
                    readCpuDeviceData(id, reader);
                    break;
                case 6:
                    readConDeviceData(id, reader);
                    break;
                case 7:
                    readUserData(id, reader);
                    break;
                case 8:
                    // not used
                    break;
                case 9:
                    readFunctionKeyData(id, reader);
                    break;
                case 10:
                    readRemoteData(id, reader);
                    break;
                default:
                    // Unknown types log a warning and read no payload.
                    LOG.log(System.Logger.Level.WARNING, "Unknown type {0}", type);
            }
        }
        else if (error == 1) {
            LOG.log(System.Logger.Level.WARNING, "Invalid type {0}", type);
        }
        else if (error == 2) {
            LOG.log(System.Logger.Level.WARNING, "Invalid ID {0}", id);
        }
    }
    
    /**
     * The system configuration reads the payload straight from the stream, with no lookup and no
     * null check here.
     */
    private void readSystemData(CfgReader reader) throws ConfigException {
        model.getConfigData().getSystemConfigData().readData(reader);
    }
    
    /**
     * Looks the module up by the id from the status header, passed unchanged, in the switch module
     * data.
     */
    private void readModuleData(int id, CfgReader reader) throws ConfigException {
        final ModuleData moduleData = model.getSwitchModuleData().getModuleData(id);
        if (moduleData != null) {
            moduleData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "ModuleData is null: {0}", id);
        }
    }
    
    /**
     * Passes id to getPortData unchanged, whereas readPort subtracts one from its 1-based port
     * number.
     */
    private void readPortData(int id, CfgReader reader) throws ConfigException {
        final PortData portData = model.getConfigData().getPortData(id);
        if (portData != null) {
            portData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "PortData is null: {0}", id);
        }
    }

    /**
     * The extender is resolved by id through the config data manager, and its readData consumes
     * the payload.
     */
    private void readExtUnitData(int id, CfgReader reader) throws ConfigException {
        final ExtenderData extenderData = model.getConfigDataManager().getExtenderData(id);
        if (extenderData != null) {
            extenderData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "ExtenderData is null: {0}", id);
        }
    }
    
    /**
     * Uses getCpuData(id), not getCpuData4ID, which the switching readers use.
     */
    private void readCpuDeviceData(int id, CfgReader reader) throws ConfigException {
        final CpuData cpuData = model.getConfigDataManager().getCpuData(id);
        if (cpuData != null) {
            cpuData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "CpuData is null: {0}", id);
        }
    }
    
    /**
     * Uses getConsoleData(id), not getConsoleData4ID, which the switching readers use.
     */
    private void readConDeviceData(int id, CfgReader reader) throws ConfigException {
        final ConsoleData consoleData = model.getConfigDataManager().getConsoleData(id);
        if (consoleData != null) {
            consoleData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "ConsoleData is null: {0}", id);
        }
    }
    
    /**
     * The user entry is looked up by the status id, and its own readData parses the payload.
     */
    private void readUserData(int id, CfgReader reader) throws ConfigException {
        final UserData userData = model.getConfigDataManager().getUserData(id);
        if (userData != null) {
            userData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "UserData is null: {0}", id);
        }
    }
    
    /**
     * The function key entry is looked up by the status id, and its own readData parses the
     * payload.
     */
    private void readFunctionKeyData(int id, CfgReader reader) throws ConfigException {
        final FunctionKeyData functionKeyData = model.getConfigDataManager().getFunctionKeyData(id);
        if (functionKeyData != null) {
            functionKeyData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "FunctionKeyData is null: {0}", id);
        }
    }
    
    /**
     * The remote entry is looked up by the status id, and its own readData parses the payload.
     */
    private void readRemoteData(int id, CfgReader reader) throws ConfigException {
        final RemoteData remoteData = model.getConfigDataManager().getRemoteData(id);
        if (remoteData != null) {
            remoteData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "RemoteData is null: {0}", id);
        }
    }
    
    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
}
