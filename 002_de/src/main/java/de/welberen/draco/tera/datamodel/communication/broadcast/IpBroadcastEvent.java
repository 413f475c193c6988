/*
 * Decodes one IP extender configuration datagram into an IpExtenderConfigData. parse() accepts the
 * message only when a BIN_ESC lead byte is followed by the server response byte and request byte
 * of GET_IPEXTCFG. It then hands the same CfgReader, positioned just after those three bytes, to
 * IpExtenderConfigData.readData for the rest. Text is decoded as windows-1252, not the UTF-8 given
 * to the superclass constructor.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class IpBroadcastEvent extends ServerEvent {
    
    private static final System.Logger LOG = System.getLogger(IpBroadcastEvent.class.getName());

    private IpExtenderConfigData data;
    
    public IpBroadcastEvent(byte[] message, int length, InetAddress inetAddress) {
        super(message, length, inetAddress, "UTF-8");
    }
    
    @Override
    protected void initialize(byte[] message, int length, InetAddress inetAddress, String charset) {
        super.initialize(message, length, inetAddress, charset);
    }

    @Override
    protected void parse() {
        // A fresh config is assigned before the header check, so getData() returns an unfilled
        // object when the header does not match.
        data = new IpExtenderConfigData();
        InputStream is = new ByteArrayInputStream(getRawBytes());
        CfgReader reader = new CfgReader(is, Charset.forName("windows-1252"));
        try {
            if (reader.readByteValue() == TeraControllerConstants.BIN_ESC) {
                // Read the next two bytes.
                int serverByte  = reader.readByteValue();
                int requestByte = reader.readByteValue();

                // Unlike BroadcastEvent, this compares against the server response byte, and both
                // bytes must match.
                if (serverByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getServerResponseByte() &&
                    requestByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getByteValue()
                   ) {
                    readIpExtenderData(reader);
                }
            }
        }
        catch (ConfigException ex) {
            // On a read error the failure is logged and data keeps whatever readData had filled
            // in.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    private void readIpExtenderData(CfgReader reader) throws ConfigException {
        data.readData(reader);
    }

    /**
     * Not null once parse() has run, because parse() always assigns it first.
     */
    public IpExtenderConfigData getData() {
        return data;
    }
}
