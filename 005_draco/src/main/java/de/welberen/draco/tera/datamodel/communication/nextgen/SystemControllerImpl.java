/*
 * Implements the system-level requests of a next-gen controller connection, moving configuration,
 * per-object records, license, time and status between the device and a TeraSwitchDataModel. Each
 * method builds an anonymous Worker bound to dc and an opcode: buildRequest fills the request
 * body, getResponse parses the reply, and work() runs the exchange and returns a Response carrying
 * the device status. The fetchAndSet methods write their results into the shared model, while the
 * get methods return newly built objects. Config data and metadata are pulled in chunks until a
 * size taken from the model's config metadata is reached. Per-object records are grouped into runs
 * of consecutive OIDs and sent in batches sized to dc's buffer, with each batch committed at
 * Threshold.CONTROLLER.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import static java.lang.System.Logger.Level.DEBUG;
import static java.lang.System.Logger.Level.ERROR;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AuthenticationData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FeatureData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stateless apart from the two injected references, so every request builds its own Worker and
 * buffers; fetchAndSetConfigData and fetchAndSetGridData take their sizes and offsets from the
 * model's config metadata, which fetchAndSetConfigMetaData fills.
 */
public class SystemControllerImpl implements SystemController {

    /**
     * Receives DEBUG entries naming each request and ERROR entries when a chunked or batched
     * transfer stops on a non-success status.
     */
    private static final System.Logger LOG = System.getLogger(SystemControllerImpl.class.getName());

    /**
     * Matches the "20YY-MM-DD HH:MM:SS" string that getTime assembles from the device's time
     * bytes; the two must stay in step or parsing fails.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Connection passed to every Worker; also supplies the charset, the buffer size that caps
     * batch sizes, the identifier used in log lines and the stored config version.
     */
    private final NextGenController dc;

    /**
     * Model that the fetchAndSet methods fill and that the set methods read from; its config
     * metadata decides chunk sizes and offsets.
     */
    private final TeraSwitchDataModel switchDataModel;

    public SystemControllerImpl(NextGenController dc, TeraSwitchDataModel switchDataModel) {
        this.dc = dc;
        this.switchDataModel = switchDataModel;
    }

    private TeraSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    /**
     * Sends the user name and password packed into one 64-byte access block and returns the access
     * value, plus a token when the reply carries more than four bytes.
     */
    @Override
    public Response<AuthenticationData> authenticate(final String user, final byte[] pwd, final boolean extendedSize) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "authenticate");
        return new Worker<AuthenticationData, Response<AuthenticationData>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_AUTHENTICATE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Shared target for both encodings: the user name takes bit planes from 0 upward
                // and the password starts at bit plane 4.
                final byte[] access = new byte[64];
                encode(access, user.getBytes(dc.getCharset()), 0);
                encode(access, pwd, 4);
                return builder.add(access);
            }

            // Spreads each input byte over eight consecutive bytes of access, one bit per byte,
            // placing it at bit position shift; every eight input bytes the block restarts at 0
            // and shift moves up one plane.
            private void encode(final byte[] access, final byte[] name, int shift) {
                int block = 0;
                // Example: user "A" (0x41) with shift 0 sets bit 0 of access[0] and of access[6];
                // a ninth character would start again at access[0] but in bit 1.
                for (int idx = 0, bytes = name.length; idx < bytes; ++idx) {
                    for (int i = 0; i < 8; ++i) {
                        final int mask = 1 << i;
                        final byte b = (byte) (((name[idx] & mask) == mask) ? 1 : 0);
                        // OR-ing, not assigning, keeps the bits already placed by earlier planes
                        // and by the other field.
                        access[i + block] |= (b << shift);
                    }
                    block += 8;
                    // After eight characters the 64 bytes are full for this plane, so the next
                    // character starts at block 0 one plane higher.
                    if ((idx + 1) % 8 == 0) {
                        ++shift;
                        block = 0;
                    }
                }
            }

            @Override
            protected AuthenticationData getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                final AuthenticationData authenticationData = new AuthenticationData();
                // A reply of exactly four bytes holds only the access integer; any longer reply is
                // read as access followed by a byte-array token.
                if (cfgReader.available() == 4) {
                    authenticationData.setAccess(cfgReader.readInteger());
                } else {
                    authenticationData.setAccess(cfgReader.readInteger());
                    authenticationData.setToken(cfgReader.readByteArray());
                }
                return authenticationData;
            }
        }.work();
    }

    /**
     * Pulls the whole config data block in chunks, appending each to a buffer, then parses the
     * buffer into the model with IOMode.All.
     */
    @Override
    public Response<Void> fetchAndSetConfigData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetConfigData " + dc.getIdentifier());

        // Stays UNKNOWN when the target size is already reached before any request, e.g. a config
        // data size of 0, and that status is returned.
        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_UNKNOWN;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Each chunk asks for at most this size minus 36 bytes; with 1024 and a config size of
            // 3000 the requests are 988, 988, 988 and 36 bytes.
            final int CONFIG_BUFFER_SIZE = dc.getBufferSize();
            // Breaking to this label once enough bytes are collected skips the ERROR log, so the
            // log only runs when the loop ends on a non-success status.
            complete: {
                do {
                    if (baos.size() >= getSwitchDataModel().getConfigMetaData().getConfigDataSize()) {
                        break complete;
                    }
                    Response<byte[]> response = new Worker<byte[], Response<byte[]>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_DATA_GET) {
                        // Computed per Worker from the bytes still missing, so the last request
                        // asks only for the remainder.
                        private final int count = Math.min(CONFIG_BUFFER_SIZE - 36,
                                                                    switchDataModel.getConfigMetaData().getConfigDataSize() - baos.size());

                        @Override
                        protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                            // The current buffer length is the next offset, which keeps requests
                            // contiguous with no gap or overlap.
                            return builder.add4Byte(baos.size()).add4Byte(count);
                        }

                        @Override
                        protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                            final int rspOffset = cfgReader.readInteger();
                            final int rspCount = cfgReader.readInteger();
                            final byte[] rspData = cfgReader.readByteArray();
                            // The echoed offset and count must match the request; a mismatch
                            // throws before anything is appended, so the buffer never holds
                            // misplaced bytes.
                            if (baos.size() != rspOffset) {
                                throw new IllegalArgumentException("Offset does not match!");
                            } else if (rspCount != count) {
                                throw new IllegalArgumentException("Count does not match");
                            } else {
                                baos.write(rspData);
                            }
                            return null;
                        }
                    }.work();
                    // A non-success status ends the loop while the buffer may still be short.
                    status = response.getStatus();
                } while (status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS);
                LOG.log(System.Logger.Level.ERROR, "Invalid Response status: {0} {1}", new Object[]{Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_DATA_GET, status});
            }
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
        
        // Runs after both a completed and an aborted transfer, so on failure the model reads
        // whatever partial bytes were collected.
        getSwitchDataModel().readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);

        return new Response<>(status);        
    }
       
    /**
     * Repeats the header request with an empty body, appending each reply's byte array until the
     * collected length reaches the metadata size currently held by the model, then parses the
     * bytes into the config metadata.
     */
    @Override
    public Response<Void> fetchAndSetConfigMetaData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetConfigMetaData " + dc.getIdentifier());

        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_UNKNOWN;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            complete: {
                do {
                    // The stopping size comes from the config metadata before it is replaced by
                    // the parsed bytes below.
                    if (baos.size() >= getSwitchDataModel().getConfigMetaData().getMetaSize()) {
                        break complete;
                    }
                    Response<byte[]> response = new Worker<byte[], Response<byte[]>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_HEADER_GET) {
                        @Override
                        protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                            return builder;
                        }

                        @Override
                        @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
                        protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                            // The leading integer of each reply is read only to advance the reader
                            // to the byte array.
                            cfgReader.readInteger();
                            final byte[] rspData = cfgReader.readByteArray();
                            baos.write(rspData);
                            return null;
                        }
                    }.work();
                    status = response.getStatus();
                } while (status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS);
                LOG.log(System.Logger.Level.ERROR, "Invalid Response status: {0} {1}", new Object[]{Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_HEADER_GET, status});
            }
        } catch (DeviceConnectionException dce) {
            throw dce;
        }

        final InputStream is = new ByteArrayInputStream(baos.toByteArray());
        // Parsed with the model's charset and the flag true, unlike fetchAndSetLicense which
        // passes false with dc's charset.
        getSwitchDataModel().getConfigMetaData().readData(new CfgReader(is, true, getSwitchDataModel().getCharset()));
            
        return new Response<>(status);        
    }
       
    /**
     * Reads a fixed 60-byte block that sits directly after the config data, parses it into the
     * grid data of the model and commits the model.
     */
    @Override
    public Response<Void> fetchAndSetGridData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetGridData " + dc.getIdentifier());
        try {
            Response<byte[]> response = new Worker<byte[], Response<byte[]>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_DATA_GET) {
                // Offset equals the config data size, so the request starts at the first byte past
                // the block fetched by fetchAndSetConfigData.
                private final int offset = getSwitchDataModel().getConfigMetaData().getConfigDataSize();
                private static final int COUNT = 60;
                        
                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(offset).add4Byte(COUNT);
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();
                    // The device must echo both offset 60-byte count exactly; otherwise an
                    // IllegalArgumentException is thrown before the grid data is touched.
                    if (offset != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    } else if (rspCount != COUNT) {
                        throw new IllegalArgumentException("Count does not match");
                    } else {
                        getSwitchDataModel().getConfigData().getGridData().readData(cfgReader);
                        getSwitchDataModel().commit(getSwitchDataModel().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
                    }
                    return null;
                }
            }.work();
            return new Response<>(response.getStatus());
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
    }
    
    /**
     * Returns the device's config version and also stores it in dc, where getLanguageSupport reads
     * it when building ResourceInfoData.
     */
    @Override
    public Response<Integer> getConfigVersion() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "getConfigVersion " + dc.getIdentifier());
        try {
            return new Worker<Integer, Response<Integer>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_VERSION_GET) {
                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected Integer getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    final int version = cfgReader.readInteger();
                    dc.setConfigVersion(version);
                    return version;
                }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
    }

    /**
     * Fetches console records in batches sized for 768 bytes each; with a buffer size of 1024,
     * (1024 - 36) / 768 gives one record per request.
     */
    @Override
    public Response<Void> fetchAndSetConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetConsoleData" + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_CONSOLE_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<ConsoleData>getList(getSwitchDataModel().getConfigData().getConsoleDatas()),
                                     768,
                                     "ConsoleData");
    }
    
    /**
     * Fetches CPU records sized at 120 bytes; with a buffer size of 1024, 988 / 120 gives 8
     * records per request.
     */
    @Override
    public Response<Void> fetchAndSetCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetCpuData" + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_CPU_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<CpuData>getList(getSwitchDataModel().getConfigData().getCpuDatas()),
                                     120,
                                     "CpuData");
    }
    
    /**
     * Fetches extender records sized at 240 bytes; with a buffer size of 1024, 988 / 240 gives 4
     * records per request.
     */
    @Override
    public Response<Void> fetchAndSetExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetExtenderData" + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_EXTENDER_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<ExtenderData>getList(getSwitchDataModel().getConfigData().getExtenderDatas()),
                                     240,
                                     "ExtenderData");
    }
    
    /**
     * Returns a new FeatureData read from the reply; the model is not changed.
     */
    @Override
    public Response<FeatureData> getFeature() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "getFeature" + dc.getIdentifier());
        return new Worker<FeatureData, Response<FeatureData>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_FEATURE_GET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }
  
            @Override
            protected FeatureData getResponse(final CfgReader cfgReader) throws ConfigException {
                final FeatureData featureData = new FeatureData();
                featureData.readData(cfgReader);
                return featureData;
            }
        }.work();
    }
    
    /**
     * Fetches function key records sized at 8 bytes; with a buffer size of 1024, 988 / 8 gives 123
     * records per request.
     */
    @Override
    public Response<Void> fetchAndSetMacroData(final Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetMacroData" + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_MACRO_GET,
                                     requestedDatas,
                                     CollectionUtil.<FunctionKeyData>getList(getSwitchDataModel().getConfigData().getFunctionKeyDatas()),
                                     8,
                                     "FunctionKeyData"
                                    );
    }

    /**
     * Fetches LAN records sized at 68 bytes; with a buffer size of 1024, 988 / 68 gives 14 records
     * per request.
     */
    @Override
    public Response<Void> fetchAndSetLanData(Iterable<LanData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetLanData" + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_LAN_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<LanData>getList(getSwitchDataModel().getConfigData().getLanDatas()),
                                     68,
                                     "LanData"
                                    );
    }

    /**
     * Fetches the license in one request with an empty body and parses the returned byte array
     * into the model's license data.
     */
    @Override
    public Response<Void> fetchAndSetLicense() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetLicense" + dc.getIdentifier());
        
        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_UNKNOWN;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            final Response<byte[]> response = new Worker<byte[], Response<byte[]>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_LICENSE_GET) {
                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    // Collects the bytes first so that parsing happens outside the Worker, with a
                    // CfgReader built over the buffered bytes.
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
            status = response.getStatus();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }

        // Runs even when the status is not success, in which case it reads an empty buffer.
        getSwitchDataModel().getLicenseData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()),
                                                                 false,
                                                                 dc.getCharset())
                                                  );
        return new Response<>(status);
    }

    /**
     * Fetches matrix records sized at 60 bytes; with a buffer size of 1024, 988 / 60 gives 16
     * records per request.
     */
    @Override
    public Response<Void> fetchAndSetMatrixData(final Iterable<MatrixData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetMatrixData " + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_MATRIX_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<MatrixData>getList(getSwitchDataModel().getConfigData().getMatrixDatas()),
                                     60,
                                     "MatrixData"
                                    );
    }

    /**
     * Fetches module records from the switch module data rather than the config data, sized at 208
     * bytes; with a buffer size of 1024, 988 / 208 gives 4 per request.
     */
    @Override
    public Response<Void> fetchAndSetModuleData(final Iterable<ModuleData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetModuleData " + dc.getIdentifier());

        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_MODULE_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<ModuleData>getList(getSwitchDataModel().getSwitchModuleData().getModuleDatas()),
                                     208,
                                     "ModuleData"
                                    );
    }

    /**
     * Fetches port records sized at 20 bytes; with a buffer size of 1024, 988 / 20 gives 49
     * records per request.
     */
    @Override
    public Response<Void> fetchAndSetPortData(final Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetPortData " + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_PORT_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<PortData>getList(getSwitchDataModel().getConfigData().getPortDatas()),
                                     20,
                                     "PortData"
                                    );
    }

    /**
     * Fetches remote records sized at 360 bytes; with a buffer size of 1024, 988 / 360 gives 2
     * records per request.
     */
    @Override
    public Response<Void> fetchAndSetRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetRemoteData" + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_REMOTE_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<RemoteData>getList(getSwitchDataModel().getConfigData().getRemoteDatas()),
                                     360,
                                     "RemoteData"
                                    );
    }

    /**
     * Returns resource information for the given module; the module value and two zeros go to the
     * Worker constructor, not into the request body.
     */
    @Override
    public Response<ResourceInfoData> getLanguageSupport(int module) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "getLanguageSupport" + dc.getIdentifier());
        try {
             Response<ResourceInfoData> response = new Worker<ResourceInfoData, Response<ResourceInfoData>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_LANGUAGE_SUPPORT_GET, module, 0, 0) {
                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {                    
                    return builder;
                }
                @Override
                protected ResourceInfoData getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    // Built with the config version last stored in dc, so calling getConfigVersion
                    // beforehand keeps this value current.
                    ResourceInfoData rid =  new ResourceInfoData(dc.getConfigVersion());
                    rid.readData(cfgReader);
                    return rid;
                }
            }.work();
            return response;
        } catch (DeviceConnectionException ex) {
            throw ex;
        } 
    }
    
    /**
     * Reads the basic data reply into the model's SystemConfigData after skipping its leading
     * integer.
     */
    @Override
    public Response<Void> fetchAndSetBasicData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetBasicData" + dc.getIdentifier());
        return new Worker<Void, Response<Void>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_BASIC_DATA_GET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {                
                cfgReader.readInteger();
                getSwitchDataModel().getConfigData().getSystemConfigData().readData(cfgReader);
                return null;
            }
        }.work();
    }
    
    /**
     * Uses the same basic data request as fetchAndSetBasicData but keeps only the second integer
     * and tests the given bits in it, leaving the model untouched.
     */
    @Override
    public Response<Boolean> isEncodingEnabled(int statusEncodingBit) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "isEncodingEnabled" + dc.getIdentifier());
        return new Worker<Boolean, Response<Boolean>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_BASIC_DATA_GET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            @Override
            protected Boolean getResponse(CfgReader cfgReader) throws ConfigException {                
                cfgReader.readInteger();                
                // The first integer is skipped; this second one is the status word tested below.
                final int status = cfgReader.readInteger();                
                // Drains every remaining byte so the rest of the basic data record is consumed
                // without being parsed.
                while (cfgReader.available() > 0) {
                    cfgReader.readByteValue();
                }                
                return Utilities.areBitsSet(status, statusEncodingBit);
            }
        }.work();
    }
    
    /**
     * Reads seven BCD bytes (seconds, minutes, hours, day of week, day, month, two-digit year) and
     * turns them into a LocalDateTime in the 2000s.
     */
    @Override
    public Response<LocalDateTime> getTime() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "getTime" + dc.getIdentifier());
        return new Worker<LocalDateTime, Response<LocalDateTime>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_TIME_GET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {                
                return builder;
            }

            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            @Override
            protected LocalDateTime getResponse(CfgReader cfgReader) throws ConfigException {                
                // Masking with 0xFF turns the signed byte into 0..255 so the hex formatting below
                // prints two digits, not a negative value.
                final int rspSeconds  = (0xFF & cfgReader.readByteValue());                
                final int rspMinutes  = (0xFF & cfgReader.readByteValue());                
                final int rspHours    = (0xFF & cfgReader.readByteValue());                
                // Read only to keep the reader aligned; the weekday does not enter the parsed
                // date.
                final int rspDayWeek  = (0xFF & cfgReader.readByteValue());
                final int rspDay      = (0xFF & cfgReader.readByteValue());                
                final int rspMonth    = (0xFF & cfgReader.readByteValue());                
                final int rspYear     = (0xFF & cfgReader.readByteValue());
                
                // Printing each BCD byte as hex restores its decimal digits: bytes 0x24, 0x03,
                // 0x15 for year, month and day give "2024-03-15".
                final String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X", rspYear, rspMonth, rspDay, rspHours, rspMinutes,rspSeconds);
                try {
                    return LocalDateTime.parse(sDateTime, DF);                
                } catch (DateTimeParseException ex) {
                    // A byte that is not valid BCD or gives an impossible date makes parsing fail;
                    // the error is logged and the response value is null.
                    LOG.log(ERROR, "", ex);
                    return null;
                }
            }
        }.work();        
    }
        
    /**
     * Fetches user records sized at 1312 bytes; with a buffer size of 4096, (4096 - 36) / 1312
     * gives 3 records per request.
     */
    @Override
    public Response<Void> fetchAndSetUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "fetchAndSetUserData" + dc.getIdentifier());
        
        return getTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_USER_DATA_GET,
                                     requestedDatas,
                                     CollectionUtil.<UserData>getList(getSwitchDataModel().getConfigData().getUserDatas()),
                                     1312,
                                     "UserData");
    }

    /**
     * Asks the device to save its configuration into the given slot, sent as a two-byte value; no
     * reply data is parsed.
     */
    @Override
    public Response<Void> saveConfig(final int configSlot) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {    
        LOG.log(DEBUG, "saveConfig" + dc.getIdentifier());
        return new Worker<Void, Response<Void>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_SAVE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(configSlot);
            }
        }.work();
    }
    
    /**
     * Writes the given console records in batches; at 768 bytes each and a buffer size of 1024 the
     * fill limit is 247, so each request carries one record.
     */
    @Override
    public Response<Void> setConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setConsoleData" + dc.getIdentifier());
        
        return setTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_CONSOLE_DATA_SET,
                                     requestedDatas,
                                     768,
                                     "ConsoleData");
    }
 
    /**
     * Writes the given CPU records; at 120 bytes each and a buffer size of 1024 the fill limit is
     * 895, so each request carries 8 records.
     */
    @Override
    public Response<Void> setCpuData(Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setCpuData" + dc.getIdentifier());
        
        return setTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_CPU_DATA_SET,
                                     requestedDatas,
                                     120,
                                     "CpuData");
    }
        
    /**
     * Writes the given extender records; at 240 bytes each and a buffer size of 1024 the fill
     * limit is 775, so each request carries 4 records.
     */
    @Override
    public Response<Void> setExtenderData(Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setExtenderData" + dc.getIdentifier());
        
        return setTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_EXTENDER_DATA_SET,
                                     requestedDatas,
                                     240,
                                     "ExtenderData");
    }
    
    /**
     * Writes the given function key records sized at 8 bytes, the smallest records sent by this
     * class.
     */
    @Override
    public Response<Void> setMacroData(final Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setMacroData" + dc.getIdentifier());
        
        return setTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_MACRO_SET,
                                     requestedDatas,
                                     8,
                                     "FunctionKeyData");
    }

    /**
     * Sends nothing to the device and always reports success, whatever level is passed.
     */
    @Override
    public Response<Void> setLevel(final int level) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        return new Response<>(TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS);
    }

    /**
     * Sends the license key and returns the integer status read from the reply as the response
     * value.
     */
    @Override
    public Response<Integer> setLicense(final String key) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setLicense " + dc.getIdentifier());
        return new Worker<Integer, Response<Integer>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_LICENSE_SET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add(key);
            }

            @Override
            protected Integer getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                final int rspStatus = cfgReader.readInteger();
                return rspStatus;                                            
            }
        }.work();
    }

    /**
     * Writes the given remote records; at 360 bytes each and a buffer size of 1024 the fill limit
     * is 655, so each request carries 2 records.
     */
    @Override
    public Response<Void> setRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setRemoteData" + dc.getIdentifier());
        
        return setTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_REMOTE_DATA_SET,
                                     requestedDatas,
                                     360,
                                     "RemoteData");
        
    }
    
    /**
     * Serializes the model's SystemConfigData and sends it prefixed with the system size from the
     * config metadata as a four-byte value.
     */
    @Override
    public Response<Void> setBasicData(final SystemConfigData systemConfigData) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setBasicData");
        return new Worker<Void, Response<Void>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_BASIC_DATA_SET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // 1556 is only the initial capacity; the stream grows if writeData produces more.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(1556);
                        
                getSwitchDataModel().getConfigData().getSystemConfigData().writeData(new CfgWriter(baos, dc.getCharset()));
                // The size prefix comes from the metadata, not from the number of bytes actually
                // written.
                return builder.add4Byte(switchDataModel.getConfigMetaData().getSystemSize()).add(baos.toByteArray());
            }            
        }.work();
    }

    /**
     * Sends the given date and time as seven single bytes in the same field order that getTime
     * reads them.
     */
    @Override
    public Response<Void> setTime(final LocalDateTime date) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setTime");
        return new Worker<Void, Response<Void>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_TIME_SET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // java.time numbers weekdays 1 for Monday through 7 for Sunday; as a single digit
                // it encodes unchanged.
                final int dayOfWeek = date.getDayOfWeek().getValue();

                // each field is sent BCD-encoded: the decimal digits are parsed as hex
                return builder.add1Byte(Integer.parseInt("" + date.getSecond(), 16))
                              .add1Byte(Integer.parseInt("" + date.getMinute(), 16))
                              .add1Byte(Integer.parseInt("" + date.getHour(), 16))
                              .add1Byte(Integer.parseInt("" + dayOfWeek, 16))
                              .add1Byte(Integer.parseInt("" + date.getDayOfMonth(), 16))
                              .add1Byte(Integer.parseInt("" + date.getMonth().getValue(), 16))
                              .add1Byte(Integer.parseInt("" + date.getYear()%100, 16));
            }
        }.work();
    }
            
    /**
     * Writes the given user records; at 1312 bytes each and a buffer size of 4096 the fill limit
     * is 2775, so each request carries 3 records.
     */
    @Override
    public Response<Void> setUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "setUserData");

        return setTeraCommunicatable(Ihse2OpSystem.IHSE2_OP_SYSTEM_USER_DATA_SET,
                                    requestedDatas,
                                    1312,
                                    "UserData");
    }
        
    /**
     * Asks the device for the status of an earlier request identified by protocol, module, port
     * and component, and returns it mapped to an Ihse2StatusCode.
     */
    @Override
    public Response<TeraControllerConstants.Ihse2StatusCode> getRequestStatus(final NextGenControllerConstants.Protocol protocol, final int module, final int port, final int component) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(DEBUG, "getRequestStatus");
        return new Worker<TeraControllerConstants.Ihse2StatusCode, Response<TeraControllerConstants.Ihse2StatusCode>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_REQUEST_STATUS_GET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Layout is a two-byte protocol opcode followed by three four-byte values, 14
                // bytes in all.
                return builder.add2Byte(protocol.getOpcode())
                              .add4Byte(module)
                              .add4Byte(port)
                              .add4Byte(component);
            }
    
            @Override
            protected TeraControllerConstants.Ihse2StatusCode getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                return TeraControllerConstants.Ihse2StatusCode.fromValue(cfgReader.readInteger());
            }           
        }.work();
    }
    
    /**
     * Returns a new SystemInfoData read from the reply; the model is not changed.
     */
    @Override
    public Response<SystemInfoData> getSystemInfo() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {     
        LOG.log(DEBUG, "getSystemInfo");
        return new Worker<SystemInfoData, Response<SystemInfoData>>(dc, Ihse2OpSystem.IHSE2_OP_SYSTEM_INFO) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }
    
            @Override
            protected SystemInfoData getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                final SystemInfoData systemInfoData = new SystemInfoData();
                systemInfoData.readData(cfgReader);
                return systemInfoData;                                
            }           
        }.work();
    }

    /**
     * Splits the given objects into runs of consecutive OIDs so that each run can be addressed by
     * a start offset and a count.
     */
    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(final Iterable<T> iterable) {
        final List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.<T>getSet(iterable)); // wegen über schreiben von lists in parameterliste

        // Empty or all-null input yields no runs, so callers send no request and keep status
        // UNKNOWN.
        if (objectList.isEmpty()) {
            return Collections.<List<T>>emptyList();
        }

        final Collection<List<T>> sequentialObjects = new ArrayList<List<T>>();
        // Sorting is required because a run is only broken when the next OID jumps by more than 1
        // over the previous one.
        Collections.sort(objectList, OIDable.COMPARATOR_OID);

        List<T> partialList = null;
        for (final T object : objectList) {
            if (null == partialList) {
                partialList = new ArrayList<T>();
            } else if (object.getOId() - partialList.get(partialList.size() - 1).getOId() > 1) {
                sequentialObjects.add(partialList);
                partialList = new ArrayList<T>();
            }
            partialList.add(object);
        }

        // Adds the final run, which the loop never closes on its own.
        if (partialList != null && !partialList.isEmpty()) {
            sequentialObjects.add(partialList);
        }

        return sequentialObjects;
    }
    
    /**
     * Fetches the requested objects run by run, sending offset and count requests and reading each
     * reply straight into the matching model objects, which are then committed.
     */
    private <T extends Communicatable & OIDable & CommitRollback> Response<Void> getTeraCommunicatable(final Ihse2OpSystem systemRequest,
                                                                                                      final Iterable<T> requestedComunicatables,
                                                                                                      final Collection<T> allCommunicatables,
                                                                                                      final int objectSize,
                                                                                                      final String objectName) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        // Nulls are dropped and the list is sorted so that the check below and the run split see
        // OID order.
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables); // wegen über schreiben von lists in parameterliste
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        // Keyed by OID, so the reply loop can find each record's target as offset plus index.
        final Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);
        // Every requested object must be one held by the model; otherwise a ConfigException with
        // code -7 is thrown before any request is sent.
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7, "Not all requested " + objectName + " can be retrieved");
        }

        // Returned as is when nothing was requested; otherwise it holds the status of the last
        // request made.
        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_UNKNOWN;

        for (final List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<T>(partialList);
            if (list.isEmpty()) {
                continue;
            }

            // Keeps the lowest remaining OID at index 0, which each request uses as its offset.
            Collections.sort(list, OIDable.COMPARATOR_OID);

            // Each reply removes the objects it read, so this loop repeats until the whole run has
            // been fetched or a request fails.
            while (!list.isEmpty()) {
                final Response<Void> response = new Worker<Void, Response<Void>>(dc, systemRequest) {
                    private Collection<T> objects = Collections.<T>emptyList();
                    private final int offset = list.get(0).getOId();
                    // Caps a batch at the buffer size minus 36 divided by the record size; e.g.
                    // 1024 and 120 give 8, so a run of 20 is fetched as 8, 8 and 4.
                    private final int count = Math.min(list.size(), (dc.getBufferSize() - 36) / objectSize);

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add4Byte(offset).add4Byte(count);                             
                    }
                    
                    @Override
                    protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                        // Offset and count must echo the request; on a mismatch an
                        // IllegalArgumentException is thrown and no object is read.
                        final int rspOffset = cfgReader.readInteger();
                        final int rspCount = cfgReader.readInteger();
                        final Collection<T> tcs = new ArrayList<T>(rspCount);
                        if (rspOffset != offset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        } else if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match!");
                        } else {
                            for (int i = 0; i < count; ++i) {
                                // Because a run holds consecutive OIDs and count never exceeds
                                // what remains, offset plus i always lands on a requested object.
                                final T teraCommunicatable = objectMap.get(offset + i);
                                teraCommunicatable.readData(cfgReader);
                                // Removing the object moves the next request's offset past this
                                // batch.
                                list.remove(teraCommunicatable);
                                tcs.add(teraCommunicatable);
                            }

                            objects = tcs;
                        }
                        return null;
                    }

                    // Commits only the objects read in this batch, at Threshold.CONTROLLER; if no
                    // reply was parsed the list is still empty and nothing is committed.
                    @Override
                    protected void workDone() {
                        for (final T t : objects) {
                            t.commit(Threshold.CONTROLLER);
                        }
                    }
                }.work();

                status = response.getStatus();

                if (status != TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS) {
                    LOG.log(System.Logger.Level.ERROR, "Invalid Response status: {0} {1}", new Object[]{systemRequest, status});
                    // Leaves only the current run; later runs are still requested and the final
                    // status is that of the last request made.
                    break;
                }
            }
        }
        return new Response<>(status);
    }

    /**
     * Writes the requested objects run by run, packing as many serialized records into each
     * request as the buffer allows, and commits each sent batch.
     */
    private <T extends Communicatable & OIDable & CommitRollback> Response<Void> setTeraCommunicatable(final Ihse2OpSystem systemRequest,
                                                                                                      final Iterable<T> requestedComunicatables,
                                                                                                      final int objectSize,
                                                                                                      final String objectName) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables); // wegen über schreiben von lists in parameterliste
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        
        // Logs the OIDs in sorted order after null removal.
        LOG.log(DEBUG, "set{0}(objects={1})", new Object[] {objectName, CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID)});

        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_UNKNOWN;

        for (final List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<T>(partialList);
            if (list.isEmpty()) {
                continue;
            }

            Collections.sort(list, OIDable.COMPARATOR_OID);

            while (!list.isEmpty()) {
                // The batch is chosen inside buildRequest, so the list shrinks while the request
                // is being built rather than after the reply.
                final Response<Void> response = new Worker<Void, Response<Void>>(dc, systemRequest) {
                    private Collection<T> objects = Collections.<T>emptyList();

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // Taken before any object is removed, so it is the lowest OID in this
                        // batch.
                        final int offset = list.get(0).getOId();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        final Collection<T> tcs = new ArrayList<T>(list.size());

                        final Iterator<T> iterator = list.iterator();
                        int count = 0;
                        // Stops once the bytes written reach the buffer size minus the record size
                        // minus 9; with 1024 and 120 the limit is 895, so 8 records of 120 bytes
                        // (960 bytes) are packed.
                        while (iterator.hasNext() && baos.size() < dc.getBufferSize() - objectSize - 9) {
                            final T teraCommunicatable = iterator.next();
                            teraCommunicatable.writeData(new CfgWriter(baos, dc.getCharset()));
                            tcs.add(teraCommunicatable);
                            // Removal through the iterator lets the next request start with the
                            // first object not yet sent.
                            iterator.remove();
                            ++count;
                        }

                        // Remembers the sent batch so that workDone commits exactly these objects.
                        objects = tcs;

                        // Body layout is the four-byte start OID, the four-byte record count and
                        // then the serialized records back to back.
                        return builder.add4Byte(offset).add4Byte(count).add(baos.toByteArray());
                    }

                    @Override
                    protected void workDone() {
                        for (final T t : objects) {
                            t.commit(Threshold.CONTROLLER);
                        }
                    }
                }.work();

                status = response.getStatus();

                if (status != TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS) {
                    LOG.log(System.Logger.Level.ERROR, "Invalid Response status: {0} {1}", new Object[]{systemRequest, status});
                    // Exits only the current run; the remaining runs are still written and their
                    // last status is returned.
                    break;
                }
            }
        }
        return new Response<>(status);
    }

}
