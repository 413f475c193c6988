package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class HidParser {

// ---- private vars    -----------------------------------------------------

    private static final Logger LOG = Logger.getLogger(HidParser.class.getName());

// ---- constructors    -----------------------------------------------------

	private HidParser() {
	}

// ---- public methods  -----------------------------------------------------

    /**
     * Parses the raw HID bytes into the given HID data.
     *
     * @param data
     * @param hidData
     * @return the given HID data
     */
    public static HidData parse(byte[] data, HidData hidData) {
        // hidData is reset and given the raw bytes before reading. After a ConfigException it
        // keeps the raw data and whatever was read, and the error is only logged. The same
        // instance is returned.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        CfgReader reader = new CfgReader(bais);
        try {
            // reset all info
            hidData.initDefaults();

            hidData.setRawData(data);

            hidData.readData(reader);
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        
        return hidData;
    }

}
