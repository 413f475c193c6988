/*
 * Resets an IP channel assignment both at its source and in the selected channel row. For a GRID
 * channel it searches the switch model's IP module configurations for the port with the channel's
 * address and blanks the matching channel. For an EXT channel it rewrites the extender's
 * configuration over the network and restarts it. The returned code is 0 on success, -2 when an
 * address could not be compared and -1 when the extender step failed.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.InvalidIpException;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.IpExtenderController;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.IOException;
import java.util.Collection;

public final class Utilities {

   private final static System.Logger LOG = System.getLogger(Utilities.class.getName());
   
   private Utilities() {
   }

   /**
    * The lookup must hold a TeraSwitchDataModel for the model-side or remote reset to happen;
    * without one, only the local reset at the end runs and 0 is returned.
    */
   public static int deleteChannel(LookupModifiable lm, IpModuleChannelData channelData) {
      int result = 0;
      TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
      if (model != null) {
         if (channelData.getType() == IpModuleChannelData.Type.GRID) {
            boolean isDeleted = false;

            // find and clear the first matching channel
            Collection<IpModuleConfigData> collection = model.getConfigDataManager().getAvailableIpModuleConfigDatas();
            aOuterLoop:
            for (IpModuleConfigData ipModuleConfigData : collection) {
               aInnerLoop:
               for (IpModulePortData ipModulePortData : ipModuleConfigData.getPorts()) {
                  // Deactivated port addresses are skipped and never compared.
                  if (!IpUtil.isDeactivated(ipModulePortData.getAddress())) {
                     try {
                        if (IpUtil.compareIps(ipModulePortData.getAddress(), channelData.getAddress())) {
                           // Channel ids are offsets from port 52000; for example, port 52003
                           // selects the channel with id 3.
                           int id = channelData.getPort() - 52000;

                           for (IpModuleChannelData ipModuleChannelData : ipModulePortData.getChannel()) {
                              if (ipModuleChannelData.getId() == id) {
                                 Threshold oldThreshold = ipModuleChannelData.getThreshold();
                                 // The fields are changed under THRESHOLD_UI_LOCAL_CHANGES, and
                                 // the previous threshold is restored afterwards.
                                 ipModuleChannelData.setThreshold(IpModuleChannelData.THRESHOLD_UI_LOCAL_CHANGES);
                                 ipModuleChannelData.setAddress(IpModuleChannelData.DEFAULT_ADDRESS);
                                 ipModuleChannelData.setPort(0);
                                 ipModuleChannelData.setType(IpModuleChannelData.DEFAULT_TYPE);
                                 ipModuleChannelData.setMacAddress("");
                                 ipModuleChannelData.setThreshold(oldThreshold);
                                 isDeleted = true;
                                 // This leaves only the port loop; the isDeleted check below then
                                 // ends the module loop, so at most one channel is cleared.
                                 break aInnerLoop;
                              }
                           }
                        }
                     } catch (InvalidIpException ex) {
                        // An address that cannot be compared sets -2, but the search goes on with
                        // the next port.
                        result = -2;
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                     }
                  }
               }
               if (isDeleted) {
                  break aOuterLoop;
               }
            }
         } else if (channelData.getType() == IpModuleChannelData.Type.EXT) {
            try {
               IpExtenderController controller = new IpExtenderController();
               // config port = port + 100
               int configurationPort = channelData.getPort() + 100;
               IpExtenderConfigData ipExtenderConfigData = controller.getIpExtenderData(channelData.getAddress(), configurationPort);
               ipExtenderConfigData.setDestIpAddress1(new byte[] {0, 0, 0, 0});
               ipExtenderConfigData.setDestPort1(0);
               controller.setIpExtenderData(ipExtenderConfigData);
               controller.setIpExtenderRestart(ipExtenderConfigData);
            } catch (DeviceConnectionException | BusyException | ConfigException ex) {
               LOG.log(System.Logger.Level.ERROR, "", ex);
               result = -1;
            } catch (IOException ex) {
               LOG.log(System.Logger.Level.ERROR, "", ex);
               result = -1;
            }
         }
      }

      // clear the selected channel
      if (channelData.getType() == IpModuleChannelData.Type.GRID
              || channelData.getType() == IpModuleChannelData.Type.EXT) {
         // Runs even when no model was found or the extender update failed, so the passed channel
         // is blanked locally whatever the return code.
         Threshold oldThreshold = channelData.getThreshold();
         channelData.setThreshold(IpModuleChannelData.THRESHOLD_UI_LOCAL_CHANGES);
         channelData.setAddress(IpModuleChannelData.DEFAULT_ADDRESS);
         channelData.setPort(0);
         channelData.setType(IpModuleChannelData.DEFAULT_TYPE);
         channelData.setMacAddress("");
         channelData.setThreshold(oldThreshold);
      }

      return result;
   }
}
