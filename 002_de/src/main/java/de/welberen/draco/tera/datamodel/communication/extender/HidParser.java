package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * The class parses raw HID data into the specified HidData object.
 */
public final class HidParser {

    private static final System.Logger LOG = System.getLogger(HidParser.class.getName());
    //==========================================================================
    // Private constructor
    //==========================================================================

    /**
     * A private constructor to prevent any instantiation of this class.
     */
    private HidParser() {
        // prevents any instantiation of this class.
    }
    //==========================================================================
    // public methods
    //==========================================================================

    /**
     * Method reads the HID information contained in the byte array
     * into the given HidData object.
     *
     * @param data The byte array incl. the HID information in its body.
     * @param hidData The object where the resulting information is stored.
     * @return the given HidData object
     */
    public static HidData parse(byte[] data, HidData hidData) {

        /* create the input stream */
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        /* create the config reader */
        CfgReader reader = new CfgReader(bais, Charset.forName("windows-1252"));

        // Defaults and raw data are set before reading. On a ConfigException the object keeps
        // them, plus whatever readData filled in, and the error is logged, not thrown.
        try {
            /* and read the settings */
            hidData.initDefaults();
            hidData.setRawData(data);
            hidData.readData(reader);
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }

        // Always returns the same hidData instance that was passed in.
        return hidData;
    }
}
