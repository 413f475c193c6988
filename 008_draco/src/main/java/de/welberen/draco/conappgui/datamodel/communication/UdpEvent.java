/*
 * Event for one datagram received by UdpServer, tagged with the request it carries. parse reads
 * the header and sets requestType only for a GET_IPEXTCFG frame. Any other datagram leaves it
 * null, and FindExtenderEventHandler ignores null. initialize clears requestType so a
 * re-initialized event does not keep the previous datagram's type.
 */
package de.welberen.draco.conappgui.datamodel.communication;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

import java.net.InetAddress;
import java.nio.charset.Charset;

public class UdpEvent extends ServerEvent {

    private static final System.Logger LOG = System.getLogger(UdpEvent.class.getName());
    private ControllerConstants.Request requestType;

    public UdpEvent() {
        // Creates an event without a message, which parse skips.
        this(null, 0, null, "UTF-8");
    }

    public UdpEvent(final byte[] message, final int length, final InetAddress inetAddress, final String charset) {
        super(message, length, inetAddress, charset);
    }

    @Override
    protected void initialize(final byte[] message, final int length, final InetAddress inetAddress, final String charset) {
        super.initialize(message, length, inetAddress, charset);
        requestType = null;
    }

    @Override
    protected void parse() {
        // The event built by the no-argument constructor has no bytes and a length of 0, so it
        // stays untyped.
        if (getRawBytes() == null && getRawLength() == 0) {
            return;
        }

        final CfgReader cfgReader = new CfgReader(getRawBytes(), Charset.defaultCharset());

        // The header has escape, server and request bytes plus a 2-byte vendor field, five bytes
        // in all. A datagram needs at least six bytes, so a bare five-byte header is left untyped.
        if (cfgReader.available() > 5) {
            try {
                int escape = cfgReader.readByteValue();
                int server = cfgReader.readByteValue();
                int request = cfgReader.readByteValue();
                int vendor = cfgReader.read2ByteValue();

                // All three header bytes must match GET_IPEXTCFG's escape, server request and
                // request values. The vendor field is read but not compared.
                if ((escape == DefaultControllerConstants.SystemRequest.GET_IPEXTCFG.getEscapeByte()) && (server == DefaultControllerConstants.SystemRequest.GET_IPEXTCFG.getServerRequestByte()) && (request == DefaultControllerConstants.SystemRequest.GET_IPEXTCFG.getByteValue())) {
                    requestType = DefaultControllerConstants.SystemRequest.GET_IPEXTCFG;
                }
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, ex);
            }
        }
    }

    public ControllerConstants.Request getRequestType() {
        return requestType;
    }

}
