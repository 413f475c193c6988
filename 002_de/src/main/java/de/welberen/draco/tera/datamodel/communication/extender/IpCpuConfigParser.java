/*
 * Turns raw IP CPU configuration bytes into an uppercase key/value map and hands it to the
 * extender's IpCpuConfigData. Non-empty trimmed lines are also collected as raw text under a
 * separate key.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;

import java.io.ByteArrayInputStream;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.HashMap;
import java.util.Map;

public final class IpCpuConfigParser {

  private static final Logger LOG = System.getLogger(IpCpuConfigParser.class.getName());

  private IpCpuConfigParser() {
  }

  /**
   * Parse IP CPU configuration data and update extender data container.
   *
   * @param data         The IP CPU configuration data.
   * @param extenderData The extender data container to be filled.
   * @return The updated IP CPU configuration data.
   */
  public static IpCpuConfigData parse(final byte[] data, final ExtenderData extenderData) {
    final ByteArrayInputStream bais = new ByteArrayInputStream(data);
    CfgReader reader = new CfgReader(bais, extenderData.getConfigData().getConfigDataManager().getCharset());
    final Map<String, String> map = new HashMap<>();
    final StringBuilder sbRawData = new StringBuilder();
    try {
      while (reader.available() > 0) {
        // Asks for at most 100 characters per read, or fewer when less remains.
        String line = reader.readLine(reader.available() < 100 ? reader.available() : 100).trim();
        if (!line.isEmpty()) {
          sbRawData.append(line).append("\n");
        }
        // The raw text above keeps anything after a carriage return (code 13); only the parsed
        // key/value drops it.
        final int carriageReturn = line.indexOf(13);
        if (carriageReturn >= 0) {
          line = line.substring(0, carriageReturn);
        }
        // convert
        line = line.toUpperCase();
        if (!line.startsWith("#") && line.indexOf('=') > -1) {
          final String[] keyValue = line.split("=");
          // Lines like "A=B=C" (three parts) or "A=" (one part, since split drops trailing
          // empties) are skipped.
          if (keyValue.length == 2) {
            map.put(keyValue[0], keyValue[1]);
          }
        }
      }
      // This mixed-case key cannot clash with the uppercased parsed keys.
      map.put("IpCpuConfigData.Raw", sbRawData.toString());
    } catch (ConfigException ex) {
      LOG.log(Level.ERROR, "", ex);
    } finally {
      // Runs even after a ConfigException, so pairs read before the failure are still applied.
      extenderData.getIpCpuConfigData().readData(map, extenderData);
    }
    return extenderData.getIpCpuConfigData();
  }

}
