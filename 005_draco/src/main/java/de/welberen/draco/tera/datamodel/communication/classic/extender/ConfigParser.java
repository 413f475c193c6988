/*
 * Turns a raw extender configuration text into a key/value map and hands it to the extender's
 * ConfigData. The bytes are read in chunks of at most 30, using the charset of the extender's
 * config data manager. Each chunk is classified as a parameter flag, a key=value pair, a key:value
 * pair or a bare flag, and a trimmed copy of all non-empty chunks is kept as the raw text. The map
 * is applied even when reading fails part way.
 */
package de.welberen.draco.tera.datamodel.communication.classic.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

public final class ConfigParser {

    private ConfigParser() {
    }

    private static final System.Logger LOG = System.getLogger(ConfigParser.class.getName());

    public static ConfigData parse(byte[] data, ExtenderData extenderData) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        CfgReader reader = new CfgReader(bais, extenderData.getConfigData().getConfigDataManager().getCharset());
        Map<String, String> map = new HashMap<>();
        final StringBuilder sbRawData = new StringBuilder();
        try {
            while (reader.available() > 0) {
                // Asks readLine for at most 30 bytes, or only what remains when fewer than 30 are
                // left, so the last chunk never reads past the data.
                String line = reader.readLine(reader.available() < 30 ? reader.available() : 30).trim();

                // The raw copy keeps the original case and any carriage return, and each kept
                // chunk is ended with CRLF.
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\r\n"); // NOI18N
                }

                int carriageReturn = line.indexOf('\r');
                if (carriageReturn >= 0) {
                    line = line.substring(0, carriageReturn);
                }

                // Upper-casing makes every parsed key upper case and makes the "PARAM" test below
                // case-insensitive.
                line = line.toUpperCase();

                if (line.indexOf('=') > -1) {
                    // parameter lines are stored as flags
                    if (line.contains("Param".toUpperCase())) {
                        // Every '=' is removed, so "PARAMX=5" is stored as key "PARAMX5" and
                        // "PARAM1=" as key "PARAM1", both with value "true".
                        String keyValue = line.replace("=", "");
                        map.put(keyValue, Boolean.TRUE.toString());
                    } else {
                        // Only the first two parts are kept: A=B=C stores A -> B, and A= stores A
                        // -> "".
                        final String[] keyValue = line.split("=", -1); // NOI18N

                        map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                    }
                } else {
                    if (line.indexOf(':') > -1) {
                        // Only the first colon splits, so "NAME: ABC:1" stores "NAME" -> "ABC:1",
                        // with both sides trimmed.
                        String key = line.substring(0, line.indexOf(':')).trim();
                        String value = line.substring(line.indexOf(':') + 1).trim();

                        map.put(key, value);
                    } else {
                        if (!line.isEmpty()) {
                            map.put(line, Boolean.TRUE.toString());
                        }
                    }
                }
            }
            // This key is not upper-cased, so it cannot collide with a parsed key. It is only
            // written when reading finishes without an exception.
            map.put("ConfigData.Raw", sbRawData.toString());
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex); // NOI18N
        } finally {
            // Runs even after a ConfigException, so ConfigData receives whatever entries were
            // parsed before the failure.
            extenderData.getConfigData().readData(map, extenderData);
        }

        return extenderData.getConfigData();
    }
}
