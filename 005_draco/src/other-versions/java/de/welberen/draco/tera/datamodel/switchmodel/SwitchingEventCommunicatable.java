/*
 * Decodes switching and status event payloads from a CfgReader and applies them to a
 * TeraSwitchDataModel. A caller first stores the event's header bytes with setEventHeader and then
 * calls readData. readData holds the model lock, checks the configuration version, and picks one
 * handler by comparing the stored header with known request or response header keys; it then
 * commits the model. The handlers read fixed-width fields in stream order. They update port, CPU
 * and console records directly and commit each one, or they pass connection changes to
 * ExtendedSwitchingUtility. Status-information events hand the rest of the payload to the readData
 * method of the addressed record.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nextgen.ControlController;
import de.welberen.draco.tera.datamodel.communication.nextgen.SystemController;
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

public class SwitchingEventCommunicatable implements Communicatable, EventHeaderFeature {

    private static final System.Logger LOG = System.getLogger(SwitchingEventCommunicatable.class.getName());

    /**
     * Shared model that every handler reads and changes; readData takes its lock around all of
     * that work, so the handlers run only while the lock is held.
     */
    private final TeraSwitchDataModel model;
    /**
     * Header of the event currently being decoded; it alone selects which handler readData runs,
     * so it must be set before each readData call and stays in place until it is replaced.
     */
    private byte[] eventHeader;

    public SwitchingEventCommunicatable(TeraSwitchDataModel model) {
        this.model = model;
    }

    /**
     * Stores the given array reference as it is; the bytes are compared later, inside readData,
     * with Arrays.equals.
     */
    @Override
    public void setEventHeader(byte[] eventHeader) {
        this.eventHeader = eventHeader;
    }

    /**
     * Entry point for one event: the payload in reader is consumed by at most one handler, chosen
     * by eventHeader. If the header matches no known key, no bytes are read, but the commit after
     * the dispatch still runs.
     */
    @Override
    public void readData(CfgReader reader) throws ConfigException {
        // Declared before the try so it is assigned exactly once, after the chosen handler has
        // finished changing the model.
        final Threshold threshold;

        // The lock is taken before the version check; the finally block releases it on every exit,
        // including the early return and any ConfigException thrown by a handler.
        model.getLock().lock();
        try {
            // check config version, switchnotification received from MCU according to used config_version
            if (!Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0504, Version.ClassicConfigSnmp.V0309, Version.NextGenConfig.V0100)) {
                // Returning here skips both the handler and the model commit, so events are
                // ignored entirely below the supported config version.
                return;
            }

            // Next-generation configurations use their own header keys; only two event kinds are
            // handled on this path, and the classic headers below are not checked at all.
            if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.NextGenConfig.V0100)) {
                // Compared with getRequestHeaderKey, not getRequestHeader as in the classic
                // branch; this event shares readCpuConInt with the classic SET_CPUCON_INT event.
                if (Arrays.equals(ControlController.Ihse2OpControl.IHSE2_OP_CONTROL_CPU_CONSOLE_INT_SET.getRequestHeaderKey(), eventHeader)) {
                    readCpuConInt(reader);
                } else if (Arrays.equals(SystemController.Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_ECHO.getRequestHeaderKey(), eventHeader)) {
                    // true makes readStatusInformation read a 4-byte type field and no error byte.
                    readStatusInformation(reader, true);
                }
            } else {
                // Classic dispatch: the first header that is equal byte for byte wins, and each
                // event kind has its own reader for the payload layout.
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
                    readStatusInformation(reader, false);
                }
            }

            threshold = model.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL;
            // Committed while the lock is still held, after the handler, so the model commit
            // covers whatever the handler changed.
            model.commit(threshold);
        } finally {
            model.getLock().unlock();
        }
    }

    /**
     * Payload is two 2-byte port numbers, output port first, then input port. Port numbers are
     * 1-based on the wire and 0-based as indexes, and an input port of 0 means the output port is
     * cleared.
     */
    private void readPort(CfgReader reader) throws ConfigException {
        // get out port
        final int outPort = reader.read2ByteValue();
        // get in port
        final int inPort = reader.read2ByteValue();

        // Example: outPort 5 looks up the port at index 4. If no port exists there, the whole
        // record is skipped after its 4 bytes have been read.
        PortData outPortData = model.getConfigData().getPortData(outPort - 1);
        if (outPortData != null) {
            // Clearing case: the port output is reset and committed before the attached console,
            // if any, is disconnected.
            if (inPort == 0) {
                outPortData.setOutput(0);
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                // find old console device data from port data (should be the cpu data also)
                ExtenderData outPortExtenderData = outPortData.getExtenderData();
                // Only a console-type extender on the output port carries a console to disconnect;
                // other extender types leave the connection model untouched.
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    ConsoleData consoleData = outPortExtenderData.getConsoleData();
                    if (consoleData != null) {
                        ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
                    }
                }
            } else {
                // The input port is fetched through getConfigDataManager, while the output port
                // above comes from getConfigData.
                PortData inPortData = model.getConfigDataManager().getPortData(inPort - 1);
                if (inPortData != null) {
                    // Both ends are linked. Example: outPort 3, inPort 7 gives index 6 an output
                    // of 3 and index 2 an output of 7, each committed on its own.
                    inPortData.setOutput(outPort);
                    inPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                }

                outPortData.setOutput(inPort);
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);

                // find old/set new console device data from port data (should be the cpu data also)
                ConsoleData consoleData = null;
                ExtenderData outPortExtenderData = outPortData.getExtenderData();
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    consoleData = outPortExtenderData.getConsoleData();
                }
                CpuData cpuData = null;
                // A missing input port yields no extender, so cpuData stays null in that case.
                ExtenderData inPortExtenderData = inPortData != null ? inPortData.getExtenderData() : null;
                if (inPortExtenderData != null && inPortExtenderData.isCpuType()) {
                    cpuData = inPortExtenderData.getCpuData();
                }
                // fullAccess is called only when the output port leads to a console; cpuData may
                // still be null here.
                if (consoleData != null) {
                    ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
                }
            }
        }
    }

    /**
     * Block form: a 2-byte count followed by that many 4-byte records, each handled by readPort in
     * order. A count of 0 reads nothing further.
     */
    private void readPortBlock(CfgReader reader) throws ConfigException {
        // get number of pairs
        final int portCount = reader.read2ByteValue();
        // read pairs of data
        for (int i = 0; i < portCount; i++) {
            readPort(reader);
        }
    }

    /**
     * Same 4-byte layout and 1-based numbering as readPort, with two differences: only the output
     * port's output is set, and a connection is made with videoAccess instead of fullAccess.
     */
    private void readPortEx(CfgReader reader) throws ConfigException {
        // get out port
        final int outPort = reader.read2ByteValue();
        // get in port
        final int inPort = reader.read2ByteValue();

        PortData outPortData = model.getConfigData().getPortData(outPort - 1);
        if (outPortData != null) {
            if (inPort == 0) {
                outPortData.setOutput(0);
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                // find old console device data from port data (should be the cpu data also)
                ExtenderData outPortExtenderData = outPortData.getExtenderData();
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    ConsoleData consoleData = outPortExtenderData.getConsoleData();
                    if (consoleData != null) {
                        ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
                    }
                }
            } else {
                // Unlike readPort, the input port's own output is not changed here.
                outPortData.setOutput(inPort);
                outPortData.commit(PortData.THRESHOLD_LOCAL_CHANGES);
                // find old/set new console device data from port data (should be the cpu data also)
                ConsoleData consoleData = null;
                ExtenderData outPortExtenderData = outPortData.getExtenderData();
                if (outPortExtenderData != null && outPortExtenderData.isConType()) {
                    consoleData = outPortExtenderData.getConsoleData();
                }
                CpuData cpuData = null;
                PortData inPortData = model.getConfigDataManager().getPortData(inPort - 1);
                ExtenderData inPortExtenderData = inPortData != null ? inPortData.getExtenderData() : null;
                if (inPortExtenderData != null && inPortExtenderData.isCpuType()) {
                    cpuData = inPortExtenderData.getCpuData();
                }

                if (consoleData != null) {
                    // The resulting console-to-CPU link is video-only; cpuData is null when the
                    // input port has no CPU-type extender.
                    ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
                }
            }
        }
    }

    /**
     * A 2-byte count followed by that many readPortEx records, consumed in order from the same
     * reader.
     */
    private void readPortBlockEx(CfgReader reader) throws ConfigException {
        // get number of pairs
        final int portCount = reader.read2ByteValue();
        // read pairs of data
        for (int i = 0; i < portCount; i++) {
            readPortEx(reader);
        }
    }

    /**
     * Field order is console ID, then CPU ID, the reverse of readCpuCon, and a connection made
     * here is video-only.
     */
    private void readCon(CfgReader reader) throws ConfigException {
        // get con ID
        final int conId = reader.read2ByteValue();
        // get cpu ID
        final int cpuId = reader.read2ByteValue();

        // Looked up by device ID with getConsoleData4ID, not by 0-based index as in the port
        // handlers.
        ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
        if (cpuId == 0) {
            // complete console disconnect, video disconnect, switch keyboard selection
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            // A non-zero CPU ID switches the console's video to that CPU through
            // ExtendedSwitchingUtility.
            CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
            ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
        }
    }

    /**
     * A 2-byte count followed by that many 4-byte readCon records.
     */
    private void readConBlock(CfgReader reader) throws ConfigException {
        // get number of pairs
        final int conCount = reader.read2ByteValue();
        // read pairs of data
        for (int i = 0; i < conCount; i++) {
            readCon(reader);
        }
    }

    /**
     * Sets the console field on a CPU record directly, without going through
     * ExtendedSwitchingUtility. A CPU ID with no record still consumes its 4 bytes.
     */
    private void readCpu(CfgReader reader) throws ConfigException {
        // get cpu Id
        final int cpuId = reader.read2ByteValue();
        // get console Id
        final int conId = reader.read2ByteValue();

        CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
        if (cpuData != null) {
            if (conId == 0) {
                // A console ID of 0 clears the link by number instead of looking up a console
                // record.
                cpuData.setConsole(0);
            } else {
                ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
                // Links the CPU to the console record found for conId.
                cpuData.setConsoleData(consoleData);
            }
            // Each CPU record is committed as soon as it has been updated, not once per block.
            cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        }
    }

    /**
     * A 2-byte count followed by that many readCpu records.
     */
    private void readCpuBlock(CfgReader reader) throws ConfigException {
        // get number of pairs
        final int cpuCount = reader.read2ByteValue();
        // read pairs of data
        for (int i = 0; i < cpuCount; i++) {
            readCpu(reader);
        }
    }

    /**
     * Field order is CPU ID, then console ID. A CPU ID of 0 disconnects the console; any other
     * value gives the console full access to that CPU.
     */
    private void readCpuCon(CfgReader reader) throws ConfigException {
        // get cpu Id
        final int cpuId = reader.read2ByteValue();
        // get con Id
        final int conId = reader.read2ByteValue();

        ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);

        if (cpuId == 0) {
            // complete console disconnect, video disconnect, switch keyboard selection
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);

            ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
        }
    }

    /**
     * A 2-byte count followed by that many 4-byte readCpuCon records.
     */
    private void readCpuConBlock(CfgReader reader) throws ConfigException {
        // get number of pairs
        final int count = reader.read2ByteValue();
        // read pairs of data
        for (int i = 0; i < count; i++) {
            readCpuCon(reader);
        }
    }

    /**
     * Two counts come first, then all CPU records, then all console records. The order matters
     * because every record is read from the same stream. Example: counts 2 and 3 are followed by 2
     * CPU records and 3 console records, each 4 bytes.
     */
    private void readCpuConMatrix(CfgReader reader) throws ConfigException {
        // get number of cpus
        final int cpuCount = reader.read2ByteValue();
        // get number of consoles
        final int conCount = reader.read2ByteValue();

        // read cpu informations
        for (int i = 0; i < cpuCount; i++) {
            // CPU records use the readCpu layout and rules, so their CPU-side links are set
            // directly.
            readCpu(reader);
        }
        // read con informations
        for (int i = 0; i < conCount; i++) {
            // get con Id
            final int conId = reader.read2ByteValue();
            // get cpu Id
            final int cpuId = reader.read2ByteValue();

            // Console records carry console ID, then CPU ID; a console ID with no record is
            // skipped after its bytes have been read.
            ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
            if (consoleData != null) {
                // CPU ID 0 clears both the CPU link and the RdCpu link by number.
                if (cpuId == 0) {
                    consoleData.setCpu(0);
                    consoleData.setRdCpu(0);
                } else {
                    CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
                    // Both links are set to the same CPU record, then the console is committed.
                    consoleData.setCpuData(cpuData);
                    consoleData.setRdCpuData(cpuData);
                }
                consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Payload is the real console ID followed by the virtual console ID. Only the real console's
     * record changes, and a virtual ID of 0 clears its virtual link.
     */
    private void readVCon(CfgReader reader) throws ConfigException {
        // get real console Id
        final int realConId = reader.read2ByteValue();
        // get virtual console Id
        final int virtualConId = reader.read2ByteValue();

        ConsoleData realConsoleData = model.getConfigDataManager().getConsoleData4ID(realConId);
        if (realConsoleData != null) {
            if (virtualConId == 0) {
                realConsoleData.setConsoleVirtual(0);
            } else {
                ConsoleData virtualConsoleData = model.getConfigDataManager().getConsoleData4ID(virtualConId);
                realConsoleData.setConsoleDataVirtual(virtualConsoleData);
            }
            realConsoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        }
    }

    /**
     * A 2-byte count followed by that many 4-byte readVCon records.
     */
    private void readVConBlock(CfgReader reader) throws ConfigException {
        // get number of pairs
        final int count = reader.read2ByteValue();
        // read pairs of data
        for (int i = 0; i < count; i++) {
            readVCon(reader);
        }
    }

    /**
     * Payload is the virtual CPU ID followed by the real CPU ID; the virtual CPU's record gets the
     * link, and a real ID of 0 clears it.
     */
    private void readRCpu(CfgReader reader) throws ConfigException {
        // get virtual cpu Id
        final int virtualCpuId = reader.read2ByteValue();
        // get real cpu Id
        final int realCpuId = reader.read2ByteValue();

        CpuData virtualCpuData = model.getConfigDataManager().getCpuData4ID(virtualCpuId);
        if (virtualCpuData != null) {
            if (realCpuId == 0) {
                virtualCpuData.setRealCpu(0);
            } else {
                CpuData realCpuData = model.getConfigDataManager().getCpuData4ID(realCpuId);
                virtualCpuData.setRealCpuData(realCpuData);
            }
            virtualCpuData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        }
    }

    /**
     * A 2-byte count followed by that many 4-byte readRCpu records.
     */
    private void readRCpuBlock(CfgReader reader) throws ConfigException {
        // get number of pairs
        final int count = reader.read2ByteValue();
        // read pairs of data
        for (int i = 0; i < count; i++) {
            readRCpu(reader);
        }
    }

    /**
     * Six bytes: CPU ID, console ID and an access mode, each 2 bytes. The mode is used as read,
     * without masking, and is only examined when the CPU ID is non-zero.
     */
    private void readCpuConEx(CfgReader reader) throws ConfigException {
        // get cpu ID
        final int cpuId = reader.read2ByteValue();
        // get console ID
        final int conId = reader.read2ByteValue();
        // get mode
        final int mode = reader.read2ByteValue();

        ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);

        if (cpuId == 0) {
            // complete console disconnect, video disconnect, switch keyboard selection
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);

            // Mode 0 gives full access, 1 video only and 2 private mode. Any other value, such as
            // 3, only logs a warning and leaves the connection unchanged.
            switch (mode) {
                case 0 ->
                    ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
                case 1 ->
                    ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
                case 2 ->
                    ExtendedSwitchingUtility.privateMode(model, consoleData, cpuData, false, false);
                default ->
                    LOG.log(System.Logger.Level.WARNING, "No supported Mode: {0}", mode);
            }
        }
    }

    /**
     * Layout: an integer ID that is read and discarded so the stream stays aligned, then 2-byte
     * CPU ID, console ID and mode. Only the low four bits of the mode are kept.
     */
    private void readCpuConInt(CfgReader reader) throws ConfigException {
        // read ID (not used here)
        reader.readInteger();
        // get cpu ID
        final int cpuId = reader.read2ByteValue();
        // get console ID
        final int conId = reader.read2ByteValue();
        // get mode
        final int mode = reader.read2ByteValue() & 0x0F;

        ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);

        if (cpuId == 0) {
            // complete console disconnect, video disconnect, switch keyboard selection
            ExtendedSwitchingUtility.disconnect(model, consoleData, false, false);
        } else {
            CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);

            // Adds mode 3 for control access. Example: a raw mode of 0x0013 masks to 3 and calls
            // controlAccess; masked values 4 to 15 only log a warning.
            switch (mode) {
                case 0 ->
                    ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, false, false);
                case 1 ->
                    ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, false, false);
                case 2 ->
                    ExtendedSwitchingUtility.privateMode(model, consoleData, cpuData, false, false);
                case 3 ->
                    ExtendedSwitchingUtility.controlAccess(model, consoleData, cpuData, false, false);
                default ->
                    LOG.log(System.Logger.Level.WARNING, "No supported Mode: {0}", mode);
            }
        }
    }

    /**
     * Console ID followed by user ID. The user ID is stored on the console as read, with no lookup
     * of a user record.
     */
    private void readLogin(CfgReader reader) throws ConfigException {
        // get console ID
        final int conId = reader.read2ByteValue();
        // get user ID
        final int userId = reader.read2ByteValue();

        ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(conId);
        if (consoleData != null) {
            // The console's user is replaced and committed at once; an unknown console ID leaves
            // the model unchanged.
            consoleData.setUser(userId);
            consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        }
    }

    /**
     * Header layout depends on ihse2. Next-generation events have a 4-byte type cast to int and an
     * integer ID, with the error fixed at 0. Classic events have a 2-byte type, an integer ID and
     * a 1-byte error code.
     */
    private void readStatusInformation(CfgReader reader, boolean ihse2) throws ConfigException {
        final int type = ihse2 ? (int) reader.read4ByteValue() : reader.read2ByteValue();
        final int id = reader.readInteger();
        final int error = ihse2 ? 0 : reader.readByteValue();

        // The type-specific payload is read only when the error is 0; otherwise nothing past the
        // header is consumed.
        if (error == 0) {
            // InfoType
            switch (type) {
                case 1 ->
                    readSystemData(reader);
                case 2 ->
                    readModuleData(id, reader);
                case 3 ->
                    readPortData(id, reader);
                case 4 ->
                    readExtUnitData(id, reader);
                case 5 ->
                    readCpuDeviceData(id, reader);
                case 6 ->
                    readConDeviceData(id, reader);
                case 7 ->
                    readUserData(id, reader);
                case 8 -> {
                    // not used
                }
                case 9 ->
                    readFunctionKeyData(id, reader);
                case 10 ->
                    readRemoteData(id, reader);
                // An unknown type is logged, and its payload bytes are left unread.
                default ->
                    LOG.log(System.Logger.Level.WARNING, "Unknown type {0}", type);
            }
        } else if (error == 1) {
            LOG.log(System.Logger.Level.WARNING, "Invalid type {0}", type);
        } else if (error == 2) {
            // Error codes other than 0, 1 and 2 fall through without any log entry.
            LOG.log(System.Logger.Level.WARNING, "Invalid ID {0}", String.valueOf(id));
        }
    }

    /**
     * System data has no ID; the whole remaining payload goes to the system configuration record.
     */
    private void readSystemData(CfgReader reader) throws ConfigException {
        model.getConfigData().getSystemConfigData().readData(reader);
    }

    /**
     * Module records come from the switch module data by the ID from the status header.
     */
    private void readModuleData(int id, CfgReader reader) throws ConfigException {
        ModuleData moduleData = model.getSwitchModuleData().getModuleData(id);
        if (moduleData != null) {
            moduleData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "ModuleData is null: {0}", String.valueOf(id));
        }
    }

    /**
     * The status ID is used directly as the port index, with no subtraction, unlike the 1-based
     * port numbers in readPort.
     */
    private void readPortData(int id, CfgReader reader) throws ConfigException {
        PortData portData = model.getConfigData().getPortData(id);
        if (portData != null) {
            portData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "PortData is null: {0}", String.valueOf(id));
        }
    }

    /**
     * Extender record looked up by the status ID; a missing record is logged and its payload is
     * left unread.
     */
    private void readExtUnitData(int id, CfgReader reader) throws ConfigException {
        ExtenderData extenderData = model.getConfigDataManager().getExtenderData(id);
        if (extenderData != null) {
            extenderData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "ExtenderData is null: {0}", String.valueOf(id));
        }
    }

    /**
     * Uses getCpuData by the status ID, not getCpuData4ID as the switching handlers do.
     */
    private void readCpuDeviceData(int id, CfgReader reader) throws ConfigException {
        CpuData cpuData = model.getConfigDataManager().getCpuData(id);
        if (cpuData != null) {
            cpuData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "CpuData is null: {0}", String.valueOf(id));
        }
    }

    /**
     * Uses getConsoleData by the status ID, not getConsoleData4ID as the switching handlers do.
     */
    private void readConDeviceData(int id, CfgReader reader) throws ConfigException {
        ConsoleData consoleData = model.getConfigDataManager().getConsoleData(id);
        if (consoleData != null) {
            consoleData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "ConsoleData is null: {0}", String.valueOf(id));
        }
    }

    /**
     * User record found by the status ID reads its own payload; a missing record is logged.
     */
    private void readUserData(int id, CfgReader reader) throws ConfigException {
        UserData userData = model.getConfigDataManager().getUserData(id);
        if (userData != null) {
            userData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "UserData is null: {0}", String.valueOf(id));
        }
    }

    /**
     * Function key record found by the status ID reads its own payload; a missing record is
     * logged.
     */
    private void readFunctionKeyData(int id, CfgReader reader) throws ConfigException {
        FunctionKeyData functionKeyData = model.getConfigDataManager().getFunctionKeyData(id);
        if (functionKeyData != null) {
            functionKeyData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "FunctionKeyData is null: {0}", String.valueOf(id));
        }
    }

    /**
     * Remote record found by the status ID reads its own payload; a missing record is logged and
     * nothing more is read.
     */
    private void readRemoteData(int id, CfgReader reader) throws ConfigException {
        RemoteData remoteData = model.getConfigDataManager().getRemoteData(id);
        if (remoteData != null) {
            remoteData.readData(reader);
        } else {
            LOG.log(System.Logger.Level.WARNING, "RemoteData is null: {0}", String.valueOf(id));
        }
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
