/*
 * Fetches extender identity data by running a one-off Worker for the IHSE2_OP_EXTENDER_INFO opcode
 * over the shared NextGenController. The anonymous Worker adds no request fields and decodes the
 * reply into an ExtenderInfoData, which work() returns wrapped in a Response.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderInfoData;

import java.io.IOException;

/**
 * General implementation of the control communication with the hardware.
 *
 */
public class ExtenderControllerImpl implements ExtenderController {

    private static final System.Logger LOG = System.getLogger(ExtenderControllerImpl.class.getName());
    /**
     * The connection handed to every Worker this class creates; it is set once in the constructor.
     */
    private final NextGenController ngc;

    public ExtenderControllerImpl(NextGenController ngc) {
        this.ngc = ngc;
    }

    @Override
    public Response<ExtenderInfoData> fetchAndSetExtenderInfo(int moduleId, int extenderId, int sessionId) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        return new Worker<ExtenderInfoData, Response<ExtenderInfoData>>(ngc, Ihse2OpExtender.IHSE2_OP_EXTENDER_INFO, moduleId, extenderId, sessionId) {
                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    // Returns the builder unchanged, so the info request carries no fields of its
                    // own.
                    return builder;
                }

                @Override
                protected ExtenderInfoData getResponse(CfgReader cfg) throws IOException, ConfigException {
                    ExtenderInfoData ret = new ExtenderInfoData();

                    // Fields are read in wire order, so reordering or dropping a read would shift
                    // every later field.
                    ret.setSerial(cfg.readInteger());
                    ret.setPartNo(cfg.readString(64, 0));
                    ret.setInternalPartNo(cfg.readString(64, 0));
                    ret.setExtensionPartNo(cfg.readString(64, 0));
                    ret.setInternalExtensionPartNo(cfg.readString(64, 0));
                    
                    // skip the remaining unused fields
                    cfg.readByteArray(8);
                    // These trailing reads move the reader past the whole record, even though
                    // their values are discarded.
                    cfg.readInteger();
                    
                    return ret;
                }
            }.work();
    }

}
