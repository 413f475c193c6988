package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.io.ByteArrayInputStream;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;

/**
 * Passes raw IP extender configuration to the container's own reader.
 */
public final class IpExtenderConfigParser {

  private static final Logger LOG = System.getLogger(IpExtenderConfigParser.class.getName());

  private IpExtenderConfigParser() {
  }

  /**
   * Parse IP Extender configuration data and update extender data container.
   *
   * @param data         The IP Extender configuration data.
   * @param extenderData The extender data container to be filled.
   * @return The updated IP Extender configuration data.
   */
  public static IpExtenderConfigData parse(final byte[] data, final ExtenderData extenderData) {
    final ByteArrayInputStream bais = new ByteArrayInputStream(data);
    CfgReader reader = new CfgReader(bais, extenderData.getConfigData().getConfigDataManager().getCharset());
    try {
      // Unlike the IP CPU parser, no key map is built here. The container reads the stream itself.
      extenderData.getIpExtenderConfigData().readData(reader);
    } catch (ConfigException ex) {
      // On error the container may be partly filled, and it is returned anyway.
      LOG.log(Level.ERROR, "", ex);
    }
    return extenderData.getIpExtenderConfigData();
  }

}
