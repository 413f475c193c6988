/*
 * Answers GET_IPEXTCFG discovery datagrams with one reply per active session. For each SessionData
 * in ActiveSessionsList, writeData first asks the device at the session's interface address and
 * configuration port for its config block. It does this through requestDestination and
 * readDestinationResponse, which extract only the destination address and port. writeData then
 * builds a fixed-layout record that mixes local session values with that destination. A response
 * frame is built into DummyDataController, which just captures the bytes, and UdpServer.write
 * sends the captured frame to the requester.
 */
package de.welberen.draco.conappgui.datamodel.communication;

import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.conappgui.datamodel.DestinationData;
import de.welberen.draco.conappgui.datamodel.SessionData;
import de.welberen.draco.conappgui.panels.overview.ActiveSessionsList;
import de.welberen.draco.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class FindExtenderEventHandler implements ServerEventHandler {

    private static final System.Logger LOG = System.getLogger(FindExtenderEventHandler.class.getName());
    private static final String DEFAULT_MAC_ADDRESS = "00:00:00:00:00:00";

    @Override
    public void event(final ServerEvent event) {
        if (event instanceof UdpEvent) {
            UdpEvent udpEvent = (UdpEvent) event;
            if (udpEvent.getRequestType() == DefaultControllerConstants.SystemRequest.GET_IPEXTCFG) {
                try {
                    final ActiveSessionsList list = WindowManager.getInstance().getLookup().
                            lookup(ActiveSessionsList.class);
                    for (SessionData sessionData : list) {
                        byte[] data = writeData(sessionData);
                        // An empty record means no destination could be read, so that session
                        // sends nothing.
                        if (data.length > 0) {
                            // A fresh capture object per session keeps one session's frame from
                            // being sent for another.
                            DummyDataController controller = new DummyDataController();
                            CommunicationBuilder.newResponseBuilder()
                                    .setRequest(DefaultControllerConstants.SystemRequest.GET_IPEXTCFG)
                                    .add(data)
                                    .transmit(controller);
                            ((UdpServer) UdpServerManager.getInstance()).write(event.getInetAddress(), controller.getData());
                        }
                    }
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex);
                }

            }
        }
    }

    /**
     * Returns an empty array when requestDestination gives null. If a ConfigException occurs
     * partway, the bytes written so far are returned. The field order here matches the order
     * readDestinationResponse skips through.
     */
    private byte[] writeData(final SessionData sessionData) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final CfgWriter writer = new CfgWriter(baos, Charset.defaultCharset());
        DestinationData dd = requestDestination(sessionData.getNetworkInterface().getName(), sessionData.getConfigurationPort());
        if (dd == null) {
            return new byte[0];
        }
        try {
            // parseInt accepts only a decimal int, and a NumberFormatException is not caught here.
            writer.writeInteger(Integer.parseInt(sessionData.getSerialNumber()));
            byte[] ipAddress = IpUtil.getAddressByte(sessionData.getNetworkInterface().getName());
            try {
                // Writes the hardware address of the local interface that owns the session's IP.
                // On lookup failure an all-zero MAC is written instead, so the record length stays
                // the same.
                NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByAddress(ipAddress));
                writer.writeByteArray(ni.getHardwareAddress());
            } catch (SocketException | UnknownHostException ex) {
                writer.writeByteArray(HardwareAddressUtil.getAddressByte(DEFAULT_MAC_ADDRESS));
                LOG.log(System.Logger.Level.WARNING, ex);
            }
            writer.writeByteArray(HardwareAddressUtil.getAddressByte(DEFAULT_MAC_ADDRESS));
            writer.writeString(sessionData.getName(), 32, 0);
            // This position is read as deviceId by readDestinationResponse.
            writer.writeInteger(1);
            writer.writeByteArray(ipAddress);
            writer.writeByteArray(new byte[]{0, 0, 0, 0});   //subnetmask
            // The casts keep only the low 16 bits, so port 70000 is written as 4464.
            writer.writeShort((short) sessionData.getConfigurationPort());
            writer.writeShort((short) sessionData.getVideoPort());
            // The destination comes from the device's reply, not from the session.
            writer.writeByteArray(dd.getAddress());
            writer.writeByteArray(new byte[]{0, 0, 0, 0});   //subnetmask
            writer.writeShort((short) dd.getPort());
            writer.writeShort((short) 0);
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
        return baos.toByteArray();
    }

    /**
     * Opens a UDP controller to the interface address and configuration port with a 200-byte
     * receive length. It sends GET_UPDATEREAD with IPEXTCONFIG as the third byte and 200 as the
     * requested read length. Returns null only on a socket or I/O error.
     */
    private DestinationData requestDestination(final String address, final int port) {
        try {
            int receivedDataLength = 200;
            final IOController.UdpController controller = IOController.createUdp(InetAddress.getByAddress(IpUtil.getAddressByte(address)), port, receivedDataLength);
            controller.open();
            final CommunicationBuilder.Rec receiver = CommunicationBuilder.newRequestBuilder()
                    .setRequest(DefaultControllerConstants.NioPicRequest.GET_UPDATEREAD)
                    .add1Byte(0)
                    .add1Byte(0)
                    .add1Byte(DefaultControllerConstants.IPEXTCONFIG)   //Read config data
                    .add4Byte(0)
                    .add4Byte(receivedDataLength)
                    .transmit(controller);
            // The reply is read through the still-open controller before it is closed.
            byte[] receiveData = receiver.getResponse(controller);
            controller.close();
            return readDestinationResponse(receiveData);
        } catch (SocketException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
        return null;
    }

    /**
     * Skips the reply header and the fields ahead of the destination, keeping only the destination
     * address and port. An empty array returns a DestinationData that was never filled, not null,
     * so writeData still builds a record. On truncated data, the ConfigException is logged and
     * whatever was set before it is returned.
     */
    private DestinationData readDestinationResponse(final byte[] data) {
        final DestinationData dd = new DestinationData();
        try {
            if (data.length > 0) {
                final CfgReader reader = new CfgReader(data, Charset.defaultCharset());
                reader.readByteValue();  //requestByte
                reader.readByteValue();  //positionByte
                reader.readByteValue();  //configuration address
                reader.readInteger();    //configuration size
                reader.readInteger();    //readOffset
                reader.readInteger();    //readLength
                reader.readByteArray(6); //Destination Mac address
                reader.readByteArray(6); //Source Mac address
                reader.readString(32, 0);    //name
                reader.readInteger();    //deviceId
                reader.readByteArray(4);
                reader.readByteArray(4);
                reader.readShort(); //configuration port
                reader.readShort(); //video port
                dd.setAddress(reader.readByteArray(4)); //get destination address from device
                reader.readByteArray(4);                //subnetmask
                dd.setPort(reader.readShort());         //get destination port from device
                reader.readShort();
            }
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
        return dd;
    }

    /**
     * A WriteController that only captures a frame. write(byte[]) keeps a reference to the given
     * array, and every other method throws. getData returns null until something has been written.
     */
    private static final class DummyDataController implements IOController.WriteController {

        private byte[] data;

        public DummyDataController() {
        }

        public byte[] getData() {
            return data;
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            this.data = bytes;
        }

        @Override
        public void write(int i) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void connect(long l) throws DeviceConnectionException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void disconnect(long l) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void addConnectionListener(long l, ConnectionListener cl) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeConnectionListener(long l, ConnectionListener cl) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
