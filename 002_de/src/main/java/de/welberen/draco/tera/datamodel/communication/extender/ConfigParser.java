/*
 * Turns a raw cfg byte image from an extender module into key/value pairs, hands them to the
 * extender's ConfigData and returns that ConfigData. Lines are trimmed, upper-cased and split on
 * '=' or ':', and bare words become flags. The trimmed non-empty lines are also kept as
 * CRLF-joined raw text.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

public final class ConfigParser {

    private static final System.Logger LOG = System.getLogger(ConfigParser.class.getName());

    private ConfigParser() {

    }

    /**
     * Parser für cfg-Files.
     *
     * @param data
     * @param extenderData
     * @return
     */
    public static ConfigData parse(final byte[] data, final ExtenderData extenderData) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // Decodes with the charset of the ConfigData's manager, the same one saveConfig writes
        // with.
        CfgReader reader = new CfgReader(bais, extenderData.getConfigData().getConfigDataManager().getCharset());
        // Map mit den key value Daten.
        Map<String, String> map = new HashMap<>();
        StringBuilder sbRawData = new StringBuilder();
        try {
            // Solange im Reader etwas steht.
            while (reader.available() > 0) {
                // Höchstens 30 Zeichen pro Zeile lesen.
                String line = reader.readLine(reader.available() < 30 ? reader.available() : 30).trim();
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\r\n");
                }
                // Cuts at a carriage return left inside the line, because trim only removes one at
                // either end.
                int carriageReturn = line.indexOf('\r');
                if (carriageReturn >= 0) {
                    line = line.substring(0, carriageReturn);
                }
                line = line.toUpperCase();
                if (line.indexOf('=') > -1) { //=== Trennzeichen
                    // Limit -1 keeps a trailing empty value, so "FRAMERATE=" stores an empty
                    // string. For "A=B=C" only key "A" and value "B" are kept, and unlike the ':'
                    // branch the key is not trimmed.
                    String[] keyValue = line.split("=", -1);
                    map.put(keyValue[0], keyValue[1]);
                } else if (line.indexOf(':') > -1) { //=== Trennzeichen
                    String key = line.substring(0, line.indexOf(':')).trim();
                    String value = line.substring(line.indexOf(':') + 1).trim();
                    map.put(key, value);
                } else if (!line.isEmpty()) {
                    // A line without a separator becomes a flag, e.g. "ENASYNC" is stored as
                    // ENASYNC -> "true".
                    map.put(line, Boolean.TRUE.toString());
                }

            }
            // Added only when reading ends without a ConfigException; its mixed-case key cannot
            // collide with the upper-cased keys parsed above.
            map.put("ConfigData.Raw", sbRawData.toString());
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } finally {
            // readData runs even after a ConfigException and then receives only the pairs
            // collected so far.
            extenderData.getConfigData().readData(map, extenderData);
        }
        return extenderData.getConfigData();
    }
}
