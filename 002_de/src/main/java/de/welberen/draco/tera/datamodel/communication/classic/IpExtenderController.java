/*
 * Talks to an IP extender over UDP, one datagram per call. getIpExtenderData sends a header-only
 * request and parses a single reply; setIpExtenderData serializes the given configuration and
 * sends it without waiting for a reply; setIpExtenderRestart sends a reset frame to a port derived
 * from the configured one. Every frame starts with three request bytes (escape, server request,
 * request value) followed by a little-endian 16-bit size that counts those five header bytes plus
 * the payload. The charset field is shared by the reader and writer that handle the
 * configuration's text fields.
 */
package de.welberen.draco.tera.datamodel.communication.classic;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants.NioPicRequest;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants.SystemRequest;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.System.Logger.Level;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

public class IpExtenderController {

    private static final System.Logger LOG = System.getLogger(IpExtenderController.class.getName());
    /**
     * Encoding handed to CfgReader and CfgWriter; the constructor sets the default encoding, and
     * setCharset must be called before a request to change it.
     */
    private Charset charset;

    public IpExtenderController(){
        setCharset(Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
    }
    
    public Charset getCharset() {
        return charset;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public IpExtenderConfigData getIpExtenderData(byte[] ipAddress, int port) throws IOException, ConfigException {
        LOG.log(Level.INFO, "getIpExtenderData");
        IpExtenderConfigData data = new IpExtenderConfigData();
        final InetAddress address = InetAddress.getByName(IpUtil.getAddressString(ipAddress));
        try (DatagramSocket socket = new DatagramSocket();) {
            // A reply that does not arrive within 2000 ms makes receive throw
            // SocketTimeoutException, an IOException that leaves this method uncaught.
            socket.setSoTimeout(2000);
            byte[] fullData;
            ByteArrayOutputStream requestStream = new ByteArrayOutputStream(50);
            requestStream.write(0xff & SystemRequest.GET_IPEXTCFG.getEscapeByte());
            requestStream.write(0xff & SystemRequest.GET_IPEXTCFG.getServerRequestByte());
            requestStream.write(0xff & SystemRequest.GET_IPEXTCFG.getByteValue());
            // write the size of the message
            final int size = 5;
            requestStream.write(0xff & size);
            requestStream.write(0xff & (size >> 8));
            fullData = requestStream.toByteArray();
            DatagramPacket request = new DatagramPacket(fullData, fullData.length, address, port);
            socket.send(request);
            // A reply longer than 150 bytes is cut off by DatagramPacket. CfgReader is given the
            // whole buffer rather than just the received length, so any unused tail reads as
            // zeros.
            byte[] receiveData = new byte[150];
            Arrays.fill(receiveData, (byte) 0);
            DatagramPacket responsePacket = new DatagramPacket(receiveData, receiveData.length);
            socket.receive(responsePacket);
            CfgReader reader = new CfgReader(receiveData, charset);
            // The reply is parsed only if it starts with 0x1b and carries the expected server
            // response byte and request value; otherwise the freshly constructed data object is
            // returned without readData having been applied.
            if (reader.readByteValue() == 0x1b) {
                int serverByte = reader.readByteValue();
                int requestByte = reader.readByteValue();
                if (serverByte == SystemRequest.GET_IPEXTCFG.getServerResponseByte() && requestByte == SystemRequest.GET_IPEXTCFG.getByteValue()) {
                    data.readData(reader);
                }
            }
        }
        return data;
    }

    public void setIpExtenderData(IpExtenderConfigData ipExtenderConfigData) throws DeviceConnectionException, BusyException, ConfigException {
        LOG.log(Level.INFO, "setIpExtenderData");
        final byte[] ipAddress = ipExtenderConfigData.getCommunicationIpAddress();
        final int port = ipExtenderConfigData.getCommunicationPort();

        try {
            final InetAddress address = InetAddress.getByName(IpUtil.getAddressString(ipAddress));
            try (DatagramSocket socket = new DatagramSocket();) {
                byte[] fullData;
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                ipExtenderConfigData.writeData(new CfgWriter(dataStream, getCharset()));
                final byte[] data = dataStream.toByteArray();
                ByteArrayOutputStream requestStream = new ByteArrayOutputStream(50);
                requestStream.write(0xff & SystemRequest.SET_IPEXTCFG.getEscapeByte());
                requestStream.write(0xff & SystemRequest.SET_IPEXTCFG.getServerRequestByte());
                requestStream.write(0xff & SystemRequest.SET_IPEXTCFG.getByteValue());
                // write the size of the message
                final int size = data.length + 5;
                requestStream.write(0xff & size);
                requestStream.write(0xff & (size >> 8));
                requestStream.writeBytes(data);
                fullData = requestStream.toByteArray();

                DatagramPacket request = new DatagramPacket(fullData, fullData.length, address, port);
                // No reply is read, so this method cannot tell whether the extender received or
                // applied the configuration.
                socket.send(request);
            }
        } catch (IOException ex) {
            // Send failures and unresolvable addresses are only logged here, so callers get no
            // exception for them.
            LOG.log(Level.ERROR, "", ex);
        }
    }

    public void setIpExtenderRestart(IpExtenderConfigData ipExtenderConfigData) throws DeviceConnectionException, BusyException, ConfigException {
        LOG.log(Level.DEBUG, "setIpExtenderRestart");
        final byte[] ipAddress = ipExtenderConfigData.getCommunicationIpAddress();
        // Port 52100 is used as is, while any other port gets 100 added; for example, 50001
        // becomes 50101.
        final int port = ipExtenderConfigData.getCommunicationPort() + (ipExtenderConfigData.getCommunicationPort() == 52100 ? 0 : 100);

        try {
            final InetAddress address = InetAddress.getByName(IpUtil.getAddressString(ipAddress));
            try (DatagramSocket socket = new DatagramSocket();) {
                byte[] data;
                ByteArrayOutputStream requestStream = new ByteArrayOutputStream(50);
                requestStream.write(0xff & NioPicRequest.SET_RESET.getEscapeByte());
                requestStream.write(0xff & NioPicRequest.SET_RESET.getServerRequestByte());
                requestStream.write(0xff & NioPicRequest.SET_RESET.getByteValue());
                // write the size of the message
                final int size = 8;
                requestStream.write(0xff & size);
                requestStream.write(0xff & (size >> 8));
                requestStream.write(0x00);
                requestStream.write(0x00);
                requestStream.write(0x03);
                data = requestStream.toByteArray();

                DatagramPacket request = new DatagramPacket(data, data.length, address, port);
                socket.send(request);
            }
        } catch (IOException ex) {
            LOG.log(Level.ERROR, "", ex);
        }
    }
}
