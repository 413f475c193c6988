/*
 * Turns the text of a configuration file into key/value pairs and hands them to the extender's
 * ConfigData through readData. The ConfigData it returns is the same one the extender holds. Each
 * line is cut at the first carriage return. A line containing '=' yields a key and a value, and a
 * line without one becomes a key set to "true". A later line with the same key overwrites an
 * earlier one.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigParser {

    private static final Logger LOG = Logger.getLogger(ConfigParser.class.getName());

    private ConfigParser() {
    }

    public static ConfigData parse(final byte[] data, final ExtenderData extenderData) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CfgReader reader = new CfgReader(bais);

        final Map<String, String> map = new HashMap<String, String>();
        try {
            String line = null;
            int carriageReturn = -1;
            String[] keyValue = null;

            while (reader.available() > 0) {
                line = reader.readLine(20);

                // cut the line at a carriage return
                carriageReturn = line.indexOf((char) 0xD/*CR*/);
                if (carriageReturn >= 0) {
                    line = line.substring(0, carriageReturn);
                }

                // no value represents key with boolean true ...
                if (line.indexOf('=') > -1) {
                    // The limit -1 keeps trailing empty parts, so "a=" yields "a" with an empty
                    // value. For "a=b=c" only "b" is stored.
                    keyValue = line.split("=", -1);
                    map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                } else {
                    map.put(line, Boolean.TRUE.toString());
                }
            }
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            // Running this in finally passes the pairs gathered before a ConfigException to
            // readData as well. On empty input it passes an empty map.
            extenderData.getConfigData().readData(map, extenderData);
        }
        return extenderData.getConfigData();
    }

}
