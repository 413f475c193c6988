/*
 * Turns a raw byte block of line-based config text into a key/value map and loads it into the
 * extender's IpCpuConfigData, which it then returns. CfgReader reads lines in requests of at most
 * 100 bytes. Each non-empty trimmed line is kept verbatim as raw text. Lines that are not comments
 * and split into exactly one key and one value become upper-cased map entries. readData runs in a
 * finally block, so the target object is updated with whatever was collected even if reading fails
 * partway.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class IpCpuConfigParser {
//------------------------------------------------------------------------------
//  Fields
//------------------------------------------------------------------------------

    private static final Logger LOG = Logger.getLogger(IpCpuConfigParser.class.getName());

//------------------------------------------------------------------------------
//  Constructor
//------------------------------------------------------------------------------

    private IpCpuConfigParser() {
    }

//------------------------------------------------------------------------------
//  Public Methods
//------------------------------------------------------------------------------

    public static IpCpuConfigData parse(final byte[] data, final ExtenderData extenderData) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CfgReader reader = new CfgReader(bais);

        final Map<String, String> map = new HashMap<>();
        final StringBuilder sbRawData = new StringBuilder();

        try {
            while (reader.available() > 0) {
                // Requests min(available, 100) bytes: with 250 bytes left it asks for 100, with 40
                // left it asks for 40.
                String line = reader.readLine(reader.available() < 100 ? reader.available() : 100).trim();
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\n");
                }
                // The raw copy above still holds any carriage return; only the parsed line is cut
                // at the first '\r' left inside it after trimming.
                final int carriageReturn = line.indexOf('\r');
                if (carriageReturn >= 0) {
                    line = line.substring(0, carriageReturn);
                }
                // Keys and values are both upper-cased, so readData can only find entries under
                // upper-case keys.
                line = line.toUpperCase();

                if (!line.startsWith("#") && line.indexOf('=') > -1) {
                    final String[] keyValue = line.split("=");
                    // "A=B=C" splits into three parts and "A=" into one, because split drops
                    // trailing empty strings, so both are ignored; a repeated key keeps its last
                    // value.
                    if (keyValue.length == 2) {
                        map.put(keyValue[0], keyValue[1]);
                    }
                }
            }
            // Added only when every line was read; its mixed-case key cannot clash with the
            // upper-cased parsed keys.
            map.put("IpCpuConfigData.Raw", sbRawData.toString());
        } catch (final ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            // Runs on success and after a logged ConfigException alike, in the second case without
            // the raw entry.
            extenderData.getIpCpuConfigData().readData(map, extenderData);
        }

        return extenderData.getIpCpuConfigData();
    }
}
