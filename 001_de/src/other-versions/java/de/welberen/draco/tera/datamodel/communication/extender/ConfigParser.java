/*
 * Turns a configuration byte block read from an extender into key/value entries and hands them to
 * the extender's ConfigData. CfgReader reads the bytes line by line. Each non-empty trimmed line
 * is kept verbatim for a raw copy, and its upper-cased form is split at '=' into the map. The map
 * reaches ConfigData.readData in a finally block, so entries gathered before a ConfigException are
 * still applied, though then without the raw copy.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ConfigParser {
    
    private final static Logger LOG = Logger.getLogger(ConfigParser.class.getName());
    
    private ConfigParser() {}
    
    /**
     * Fills the ConfigData held by extenderData in place and returns that same instance.
     */
    public static ConfigData parse(final byte[] data, final ExtenderData extenderData) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CfgReader reader = new CfgReader(bais);
        final Map<String, String> map = new HashMap<>();
        final StringBuilder sbRawData = new StringBuilder();
        
        try {
            while (reader.available() > 0) {
                // The length passed is at most 20 and never more than what remains, e.g. 7 when 7
                // bytes are left.
                String line = reader.readLine(reader.available() < 20 ? reader.available() : 20).trim();
                
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\r\n");
                }
                
                // trim has already stripped a trailing '\r', so this cut only matters for one
                // inside the line.
                final int carriageReturn = line.indexOf((char) 13);
                
                // find the '\r' and cut everything after
                if (carriageReturn >= 0) {
                    line = line.substring(0, carriageReturn);
                }
                
                // Keys and values are upper-cased, while the raw copy above keeps the original
                // case.
                line = line.toUpperCase();
                
                if (line.indexOf('=') > -1) {
                    // With limit -1, "KEY=" stores an empty value; for "A=B=C" only "B" is stored
                    // under "A".
                    final String key_value[] = line.split("=", -1);
                    
                    map.put(key_value[0], key_value[1]);
                } else if (!line.isEmpty()) {
                    map.put(line, Boolean.TRUE.toString());
                }
            }
            
            // store raw data
            map.put("ConfigData.Raw", sbRawData.toString());
        } catch (final ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            extenderData.getConfigData().readData(map, extenderData);
        }
        
        return extenderData.getConfigData();
    }
    
}
