package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * This class manages all communication with ipextender module.
 *
 */
public class IpExtenderController {

   /**
    * Every exchange is a single UDP datagram; no connection is kept between calls.
    */
   private static final System.Logger LOG = System.getLogger(IpExtenderController.class.getName());
   private Charset charset;

   public IpExtenderController() {
      setCharset(Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
   }

   public Charset getCharset() {
      return charset;
   }

   public void setCharset(Charset charset) {
      this.charset = charset;
   }

   /**
    * Reads IpExtenderConfigData from device according to the parameter.
    *
    * @param ipAddress communication ipadress.
    * @param port communication port
    * @return IpExtenderConfigData.
    * @throws java.io.IOException
    * @throws ConfigException
    */
   public IpExtenderConfigData getIpExtenderData(byte[] ipAddress, int port) throws IOException, ConfigException {

      LOG.log(System.Logger.Level.INFO, "getIpExtenderData");
      IpExtenderConfigData data = new IpExtenderConfigData();

      InetAddress address;
      int size;

      address = InetAddress.getByName(IpUtil.getAddressString(ipAddress));
      try (DatagramSocket socket = new DatagramSocket()) {
         socket.setSoTimeout(2000);
         // The request is a bare header: three command bytes and a size of 5 with no body.
         ByteArrayOutputStream baosFinal = new ByteArrayOutputStream(50);
         baosFinal.write(0xFF & TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getEscapeByte());         // Escape Char 
         baosFinal.write(0xFF & TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getServerRequestByte());  // command byte for SystemRequests 
         baosFinal.write(0xFF & TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getByteValue());          // Content byte for the Request(GET_IPEXT_CFG) 
         size = 5;                                    // Telegram Size bytes
         baosFinal.write(0xFF & size);                // Telegram Size lower byte
         baosFinal.write(0xFF & (size >> 8));         // Telegram Size upper byte

         byte[] fullData;
         fullData = baosFinal.toByteArray();

         DatagramPacket request = new DatagramPacket(fullData, fullData.length, address, port);
         socket.send(request);
         // Replies longer than 150 bytes are truncated. Zero-filling makes a short reply read as
         // zeros past its end.
         byte[] receiveData = new byte[150];
         Arrays.fill(receiveData, (byte) 0);

         DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
         // Waits at most 2000 ms. A timeout surfaces as an IOException to the caller.
         socket.receive(dp);

         final CfgReader reader = new CfgReader(receiveData, charset);
         // Only a reply whose header matches this request is parsed; otherwise the default,
         // unfilled data object is returned.
         if (reader.readByteValue() == TeraControllerConstants.BIN_ESC) {
            int serverByte = reader.readByteValue();
            int requestByte = reader.readByteValue();
            if (serverByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getServerResponseByte()
                    && requestByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getByteValue()) {
               data.readData(reader);
            }
         }

      }

      return data;
   }

   /**
    *
    * Sends IpExtenderConfigData to the device.
    *
    * @param ipExtenderConfigData config data including communication ipadress and port.
    * @throws BusyException
    * @throws ConfigException
    * @throws DeviceConnectionException
    */
   public void setIpExtenderData(IpExtenderConfigData ipExtenderConfigData) throws DeviceConnectionException, BusyException, ConfigException {

      LOG.log(System.Logger.Level.INFO, "setIpExtenderData");
      byte[] ipAddress = ipExtenderConfigData.getCommunicationIpAddress();
      int port = ipExtenderConfigData.getCommunicationPort();

      ByteArrayOutputStream baos;
      byte[] data;

      InetAddress address;
      try {
         address = InetAddress.getByName(IpUtil.getAddressString(ipAddress));
         try (DatagramSocket socket = new DatagramSocket()) {
            baos = new ByteArrayOutputStream();

            ipExtenderConfigData.writeData(new CfgWriter(baos, getCharset()));
            data = baos.toByteArray();

            ByteArrayOutputStream baosFinal = new ByteArrayOutputStream(50);
            baosFinal.write(0xFF & TeraControllerConstants.SystemRequest.SET_IPEXTCFG.getEscapeByte());         // Escape Char
            baosFinal.write(0xFF & TeraControllerConstants.SystemRequest.SET_IPEXTCFG.getServerRequestByte());  // command byte for SystemRequests
            baosFinal.write(0xFF & TeraControllerConstants.SystemRequest.SET_IPEXTCFG.getByteValue());          // Content byte for the Request(SET_IPEXT_CFG)
            // The size counts the 5 header bytes plus the config. Example: a 40-byte config gives
            // 45, sent as 0x2D, 0x00.
            final int size = data.length + 5;            // Telegram Size bytes
            baosFinal.write(0xFF & size);                // Telegram Size lower byte
            baosFinal.write(0xFF & (size >> 8));         // Telegram Size upper byte
            baosFinal.writeBytes(data);                  // config data
            byte[] fullData = baosFinal.toByteArray();

            DatagramPacket request = new DatagramPacket(fullData, fullData.length, address, port);
            // Fire and forget: no reply is awaited, and I/O errors are only logged, so success is
            // never confirmed.
            socket.send(request);
         }

      } catch (IOException ex) {
         LOG.log(System.Logger.Level.ERROR, "", ex);
      }
   }

   /**
    * Restart of ipextender by ipextenderConfigData ip address and port.
    * Unless the port is 52100, the request is sent to the port shifted by 100.
    *
    * @param ipExtenderConfigData
    * @throws BusyException
    * @throws ConfigException
    * @throws DeviceConnectionException
    */
   public void setIpExtenderRestart(IpExtenderConfigData ipExtenderConfigData) throws DeviceConnectionException, BusyException, ConfigException {

      LOG.log(System.Logger.Level.DEBUG, "setIpExtenderRestart");
      byte[] ipAddress = ipExtenderConfigData.getCommunicationIpAddress();
      // Example: port 52000 is sent to 52100, while 52100 stays 52100.
      int port = ipExtenderConfigData.getCommunicationPort() + ((ipExtenderConfigData.getCommunicationPort() == TeraConstants.IPEXT_PORT) ? 0 : 100);
      InetAddress address;
      byte[] data;
      int size;
      try {
         address = InetAddress.getByName(IpUtil.getAddressString(ipAddress));
         try (DatagramSocket socket = new DatagramSocket()) {
            ByteArrayOutputStream baosFinal = new ByteArrayOutputStream(50);
            baosFinal.write(0xFF & TeraControllerConstants.NioPicRequest.SET_RESET.getEscapeByte());         // Escape Char
            baosFinal.write(0xFF & TeraControllerConstants.NioPicRequest.SET_RESET.getServerRequestByte());  // command byte for NioPicRequests
            baosFinal.write(0xFF & TeraControllerConstants.NioPicRequest.SET_RESET.getByteValue());          // Content byte for the Request(SET_RESET)
            // 5 header bytes plus the three trailing bytes below.
            size = 8;                              // Telegram Size bytes
            baosFinal.write(0xFF & size);                // Telegram Size lower byte
            baosFinal.write(0xFF & (size >> 8));         // Telegram Size upper byte
            baosFinal.write(0x00);
            baosFinal.write(0x00);
            baosFinal.write(0x03);
            data = baosFinal.toByteArray();

            DatagramPacket request = new DatagramPacket(data, data.length, address, port);
            socket.send(request);
         }
      } catch (IOException ex) {
         LOG.log(System.Logger.Level.ERROR, "", ex);
      }
   }

}
