/*
 * Turns the raw bytes of an extender configuration into a key/value map and loads that map into
 * the extender's ConfigData. Input is read through CfgReader in pieces of at most 20 characters,
 * upper-cased and split into key=value pairs or bare flags. A copy of the unmodified text is kept
 * as well. The map is handed to ConfigData.readData in a finally block, so a read that fails
 * part-way still applies whatever was parsed.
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

    public static ConfigData parse(byte[] data, final ExtenderData extenderData) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CfgReader reader = new CfgReader(bais);

        final Map<String,String> map = new HashMap<>();

        final StringBuilder sbRawData = new StringBuilder();

        try {
            while (reader.available() > 0) {
                // Lines are read in chunks of at most 20 characters.
                String line = reader.readLine(reader.available() < 20 ? reader.available() : 20).trim();
                // The raw copy keeps the original case and any inner carriage returns; it skips
                // empty pieces.
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\n");
                }

                // Anything from the first carriage return onward is dropped, so "A=1\rB" becomes
                // "A=1".
                int carriageReturn = line.indexOf('\r');
                if (carriageReturn >= 0) {
                    line = line.substring(0, carriageReturn);
                }

                line = line.toUpperCase();
                if (line.indexOf('=') > -1) {
                    // key-value pair
                    String[] keyValue = line.split("=", -1);
                    map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                } else if (!line.isEmpty()) {
                    // bool value
                    map.put(line, Boolean.TRUE.toString());
                }
            }
            // This key contains lowercase letters, so it cannot clash with parsed keys, which are
            // all upper-cased. It is only stored when reading finishes without a ConfigException.
            map.put("ConfigData.Raw", sbRawData.toString());
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            // synchronize all data at once
            extenderData.getConfigData().readData(map, extenderData);
        }

        return extenderData.getConfigData();
    }
}
