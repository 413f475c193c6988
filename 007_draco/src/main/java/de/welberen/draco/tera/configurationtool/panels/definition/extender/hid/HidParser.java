/*
 * Wraps the given bytes in a CfgReader that decodes text as windows-1252 and has the passed
 * HidData fill itself from that reader; a ConfigException is logged, not thrown.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HidParser {

    private static final Logger LOG = Logger.getLogger(HidParser.class.getName());

    private HidParser() {
        // it is not allowed to create an instance
    }

    public static HidData parse(byte[] data, HidData hidData) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CfgReader reader = new CfgReader(bais, Charset.forName("windows-1252"));
        
        try {
            // Raw bytes are stored before parsing, so they stay on the object even when readData
            // fails part way.
            hidData.setRawData(data);
            hidData.readData(reader);
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        // Returns the same instance that was passed in, whether or not reading succeeded.
        return hidData;
    }
}
