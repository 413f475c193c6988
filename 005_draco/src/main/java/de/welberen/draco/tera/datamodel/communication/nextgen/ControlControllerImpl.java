/*
 * Sends control commands to a switch device through NextGenController and folds the replies into
 * the TeraSwitchDataModel. Each public method creates an anonymous Worker bound to one
 * Ihse2OpControl opcode. buildRequest appends the request payload as 2-byte and 4-byte fields.
 * Where overridden, getResponse parses the reply with a CfgReader and resolves device IDs through
 * the config data manager, and workDone commits the changed properties at the CONTROLLER
 * threshold. The two map-based setters split their input into batches of at most 256 entries and
 * stop at the first batch that does not report success.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ControlControllerImpl implements ControlController {
    
    private static final System.Logger LOG = System.getLogger(ControlControllerImpl.class.getName());    
    /**
     * Connection that every Worker in this class is built on; its identifier is also added to the
     * debug log lines.
     */
    private final NextGenController dc;
    /**
     * Gives access to the config data manager, which turns the numeric IDs in replies into CpuData
     * and ConsoleData objects.
     */
    private final TeraSwitchDataModel switchDataModel;

    public ControlControllerImpl(NextGenController dc, TeraSwitchDataModel switchDataModel) {
        this.dc = dc;
        this.switchDataModel = switchDataModel;
    }
    
    @Override
    public Response<Void> fetchAndSetCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "fetchAndSetCpuConsoleMatrix " + dc.getIdentifier());
        // The request has no payload: buildRequest returns the builder unchanged, and the opcode
        // alone selects the matrix read.
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_CPU_CONSOLE_MATRIX_GET) {
            
            // These fields carry the parsed objects from getResponse to workDone. Their empty
            // defaults mean workDone commits nothing when no reply was parsed.
            private Collection<CpuData> cpuDatas = Collections.emptyList();
            private Collection<ConsoleData> consoleDatas = Collections.emptyList();
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }
            
            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                // Reply layout: a CPU count and a console count, then that many (cpuId, consoleId)
                // pairs, then that many (consoleId, cpuId) pairs, all as 2-byte values.
                int rspCountCpu = cfgReader.read2ByteValue();
                int rspCountConsole = cfgReader.read2ByteValue();
                Collection<CpuData> cpus = new ArrayList<>();
                Collection<ConsoleData> consoles = new ArrayList<>();
                for (int idxCpu=0; idxCpu<rspCountCpu; idxCpu++) {
                    // Both IDs of a pair are always read, even when one is unknown, so the reader
                    // stays aligned with the next pair.
                    CpuData cpuData = switchDataModel.getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    ConsoleData consoleData = switchDataModel.getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    if(cpuData != null) {
                        // A CPU is linked only to a known, active console; otherwise its console
                        // is cleared. Example: CPU 5 reports console 12, console 12 is inactive,
                        // so CPU 5 gets null.
                        cpuData.setConsoleData(((consoleData != null) && consoleData.isStatusActive()) ? consoleData : null);
                        cpus.add(cpuData);
                    }
                }
                // The second section puts the console ID first and the CPU ID second, the reverse
                // of the first section.
                for (int idxConsole=0; idxConsole<rspCountConsole; idxConsole++) {
                    ConsoleData consoleData = switchDataModel.getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    CpuData cpuData = switchDataModel.getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    if(consoleData != null) {
                        consoleData.setCpuData(((cpuData != null) && cpuData.isStatusActive()) ? cpuData : null);
                        consoles.add(consoleData);
                    }
                }  
                // The staged lists are replaced only after both loops finish, so workDone never
                // sees a partly filled list.
                cpuDatas = cpus;
                consoleDatas = consoles;
                return null;
            }

            @Override
            protected void workDone() {
                // Only the named property is committed on each object: the console link on CPUs
                // and the CPU link on consoles.
                cpuDatas.forEach(cpuData -> cpuData.commitProperty(Threshold.CONTROLLER, "CpuData.Console"));
                consoleDatas.forEach(consoleData -> consoleData.commitProperty(Threshold.CONTROLLER, "ConsoleData.CPU"));
            }
        }.work();        
    }
    
    @Override
    public Response<Void> fetchAndSetRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "fetchAndSetRealCpuBlock" + dc.getIdentifier());
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_REAL_CPU_BLOCK_GET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Request: a 2-byte count followed by one 2-byte ID per CPU. Empty varargs send
                // only a count of 0.
                CommunicationBuilder.Add bldr = builder.add2Byte(cpuDatas.length);
                for (CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }
            
            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                // Reply: a count, then (virtualId, realId) pairs. An unknown real ID resolves to
                // null and clears the link. Each CPU is committed here as it is read, not in
                // workDone.
                int rspCount = cfgReader.read2ByteValue();                
                for (int i = 0; i < rspCount; i++) {
                    CpuData rspVirtualCpu = switchDataModel.getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    CpuData rspRealCpu = switchDataModel.getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    if (null != rspVirtualCpu) {
                        rspVirtualCpu.setRealCpuData(rspRealCpu);
                        rspVirtualCpu.commit(Threshold.CONTROLLER);
                    }
                }
                return null;
            }
        }.work();
    }

    @Override
    public Response<Void> fetchAndSetVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "fetchAndSetVirtualConsoleBlock" + dc.getIdentifier());
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_VIRTUAL_CONSOLE_BLOCK_GET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Request: a 2-byte count, then each console ID.
                CommunicationBuilder.Add bldr = builder.add2Byte(consoleDatas.length);                
                for (ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                int rspCount = cfgReader.read2ByteValue();                
                for (int i = 0; i < rspCount; i++) {
                    // Reply pairs are ordered (realId, virtualId), the reverse of the CPU variant;
                    // only known real consoles are updated and committed.
                    ConsoleData rspRealConsole = switchDataModel.getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    ConsoleData rspVirtualConsole = switchDataModel.getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    if (rspRealConsole != null) {
                        rspRealConsole.setConsoleDataVirtual(rspVirtualConsole);
                        rspRealConsole.commit(Threshold.CONTROLLER);
                    }
                }
                return null;
            }
        }.work();
    }

    @Override
    public Response<Void> setCpuBlock(Map<CpuData, ConsoleData> map) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuBlock" + dc.getIdentifier());
        // Entries gather in subSet until it holds maxSize of them; then that batch is sent through
        // the private overload and the list is reused.
        List<Map.Entry<CpuData, ConsoleData>> subSet = new ArrayList<>();
        int maxSize = 256;
        int size = 0;
        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS;
        for (Map.Entry<CpuData, ConsoleData> entry : map.entrySet()) {
            subSet.add(entry);
            // Example: 600 entries are sent as batches of 256 and 256, and the remaining 88 go out
            // after the loop.
            if (++size == maxSize) {
                Response response = setCpuBlock(subSet);
                status = response.getStatus();
                subSet.clear();
                size = 0;
                // After a failed batch, later entries are never sent, while earlier batches have
                // already gone to the device.
                if (status != TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS)
                    break;
            }
        }
        // The leftover batch is sent only if every earlier batch succeeded. An empty map sends
        // nothing and returns success.
        if(status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS && (size > 0)) {
            Response response = setCpuBlock(subSet);
            status = response.getStatus();
        }
        // The result carries the status of the last batch sent, or success when no batch was sent.
        return new Response<>(status);
    }
    
    private Response<Void> setCpuBlock(final List<Map.Entry<CpuData, ConsoleData>> list) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_CPU_BLOCK_SET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Request: a 2-byte entry count, then one (cpuId, consoleId) pair per entry.
                CommunicationBuilder.Add bldr = builder.add2Byte(list.size());
                for (Map.Entry<CpuData, ConsoleData> entry : list) {
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    // A null console value is sent as ID 0.
                    bldr = bldr.add2Byte((entry.getValue() != null) ? entry.getValue().getId() : 0);
                }
                return bldr;
            }
        }.work();
    }
    
    @Override
    public Response<Void> setCpuConsoleBlock(Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuConsoleBlock");
        // Same batching as setCpuBlock: batches of 256, stopping at the first failed status.
        List<Map.Entry<ConsoleData, CpuData>> subSet = new ArrayList<>();
        int maxSize = 256;
        int size = 0;
        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS;
        for (Map.Entry<ConsoleData, CpuData> entry : map.entrySet()) {
            subSet.add(entry);
            if (++size == maxSize) {
                Response response = setCpuConsoleBlock(subSet);
                status = response.getStatus();
                subSet.clear();
                size = 0;
                if (status != TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS)
                    break;
            }
        }
        if(status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS && (size > 0)) {
            Response response = setCpuConsoleBlock(subSet);
            status = response.getStatus();
        }
        return new Response<>(status);
    }
    
    private Response<Void> setCpuConsoleBlock(final List<Map.Entry<ConsoleData, CpuData>> list) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_CPU_CONSOLE_BLOCK_SET) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Request: a 2-byte count, then one pair per entry.
                CommunicationBuilder.Add bldr = builder.add2Byte(list.size());
                for (Map.Entry<ConsoleData, CpuData> entry : list) {
                    // The CPU ID (0 when null) goes first and the console key second, although the
                    // map is keyed by console.
                    bldr = bldr.add2Byte((entry.getValue() != null) ? entry.getValue().getId() : 0);
                    bldr = bldr.add2Byte(entry.getKey().getId());
                }
                return bldr;
            }
        }.work();
    }
    
    @Override
    public Response<Void> setCpuConsoleInt(final int userId, final CpuData cpuData, final ConsoleData consoleData, final int mode) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuConsoleInt");
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_CPU_CONSOLE_INT_SET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Fields in order: userId, a fixed 0, the CPU ID (0 when cpuData is null), the
                // console ID, and mode. Unlike cpuData, consoleData is dereferenced without a null
                // check.
                return builder.add2Byte(userId).add2Byte(0).add2Byte((cpuData == null) ? 0 : cpuData.getId()).add2Byte(consoleData.getId()).add2Byte(mode);
            }
        }.work();
    }
    
    @Override
    public Response<Void> setOsdMessage(final int conId, final String message, final int time) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setOsdMessage" + dc.getIdentifier());
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_OSD_MESSAGE_SET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // conId comes first, then five 4-byte values whose first four are fixed literals
                // and whose last is time; the message text is appended at the end.
                return builder.add2Byte(conId).add4Byte(0xFFFFFF80).add4Byte(0xFFFFFF80).add4Byte(1).add4Byte(7).add4Byte(time).add(message);
            }
        }.work();
    }
    
    @Override
    public Response<Void> setUserConsoleLogin(final ConsoleData consoleData, final UserData userData) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUserConsoleLogin" + dc.getIdentifier());
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_USER_CONSOLE_LOGIN_SET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // A null console or user is sent as ID 0.
                return builder.add2Byte((consoleData != null) ? consoleData.getId() : 0).add2Byte((userData != null) ? userData.getId() : 0);
            }
        }.work();
    }
    
    @Override
    public Response<Void> setRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setRealCpuBlock" + dc.getIdentifier());
        
        Collection<CpuData> cds;
        // Without arguments the request covers every active CPU that is virtual. A HashSet keeps
        // each one once.
        if ((null == cpuDatas) || (0 == cpuDatas.length)) {
            cds = new HashSet<>();
            for (CpuData cpuData : switchDataModel.getConfigDataManager().getActiveCpus()) {
                if (cpuData.isVirtual()) {
                    cds.add(cpuData);
                }
            } 
            // When no virtual CPU is active, success is returned and no request goes to the
            // device.
            if (cds.isEmpty()) {
                return new Response<Void>(TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS);
            }
        } else {
            // Explicit arguments go through CollectionUtil.getSetWithoutNull, and the resulting
            // collection is used for both the request and the commit.
            cds = CollectionUtil.getSetWithoutNull(cpuDatas);
        }
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_REAL_CPU_BLOCK_SET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The count is taken from the same collection that is iterated, so it always
                // matches the number of pairs. HashSet iteration order is unspecified.
                CommunicationBuilder.Add bldr = builder.add2Byte(cds.size());
                for (CpuData cpuData : cds) {
                    CpuData realCpu = cpuData.getRealCpuData();
                    // Each pair is (virtualId, realId), with 0 when no real CPU is assigned.
                    bldr = bldr.add2Byte(cpuData.getId()).add2Byte((realCpu != null) ? realCpu.getId() : 0);
                }
                return bldr;
            }
            
            @Override
            protected void workDone() {
                // Commits only the real-CPU property of each CPU that was sent.
                for (CpuData cpuData : cds) {
                    cpuData.commitProperty(Threshold.CONTROLLER, "CpuData.RealCpu");
                }
            }
        }.work();
    }
    
    @Override
    public Response<Void> setVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setVirtualConsoleBlock" + dc.getIdentifier());
        
        Collection<ConsoleData> cds;
        // Without arguments the request covers every active console that is real.
        if ((null == consoleDatas) || (0 == consoleDatas.length)) {
            cds = new HashSet<>();        
            for (ConsoleData consoleData : switchDataModel.getConfigDataManager().getActiveConsoles()) {
                if (consoleData.isReal()) {
                    cds.add(consoleData);
                }
            } 
            // No real console active: success is returned with no device request.
            if (cds.isEmpty()) {
                return new Response<Void>(TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS);
            }
        } else {
            cds = CollectionUtil.getSetWithoutNull(consoleDatas);
        }        
        return new Worker<Void, Response<Void>>(dc, Ihse2OpControl.IHSE2_OP_CONTROL_VIRTUAL_CONSOLE_BLOCK_SET) {
            
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Count, then one (realId, virtualId) pair per console, with 0 when no virtual
                // console is set.
                CommunicationBuilder.Add bldr = builder.add2Byte(cds.size());
                for (ConsoleData consoleData : cds) {
                    ConsoleData virtualConsole = consoleData.getConsoleDataVirtual();
                    bldr = bldr.add2Byte(consoleData.getId()).add2Byte((virtualConsole != null) ? virtualConsole.getId() : 0);
                }
                return bldr;
            }
            
            @Override
            protected void workDone() {
                // Commits only the virtual-console property of each console that was sent.
                for (ConsoleData consoleData : cds) {
                    consoleData.commitProperty(Threshold.CONTROLLER, "ConsoleData.ConsoleVirtual");
                }
            }
        }.work();
    }

    public Response<Void> setRedundancyReset() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        throw new UnsupportedOperationException("setRedundancyReset");
    }
    
}
