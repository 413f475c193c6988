/*
 * Holds one update-file record of four values (type, file name, port count and VBits) that
 * readData fills from a configuration stream through CfgReader. The reader hands out values
 * strictly in sequence, so the four reads must follow the layout of the stream. Getters and
 * setters are plain and fire no change events. Each property name is the shared prefix followed by
 * a field name.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

public class ExtenderUpdateInfoData implements Communicatable {
    private static final Logger LOG = System.getLogger(ExtenderUpdateInfoData.class.getName());

    /**
     * Prefix joined to each FIELD_ constant, e.g. PROPERTY_PORTS becomes
     * "SwitchDataModel.ModFileData.Ports".
     */
    public static final String PROPERTY_BASE = "SwitchDataModel.ModFileData.";
    
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    /**
     * Both strings start as empty text rather than null, so the getters return "" until readData
     * has run; the two ints start at 0.
     */
    private String type = "";
    
    public static final String FIELD_FILE = "File";
    public static final String PROPERTY_FILE = PROPERTY_BASE + FIELD_FILE;
    private String file = "";
    
    public static final String FIELD_PORTS = "Ports";
    public static final String PROPERTY_PORTS  = PROPERTY_BASE + FIELD_PORTS;
    private int ports;
    
    public static final String FIELD_VBITS = "VBits";
    public static final String PROPERTY_VBITS  = PROPERTY_BASE + FIELD_VBITS;
    private int vBits;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String version) {
        this.file = version;
    }

    
    public int getPorts() {
        return ports;
    }

    public void setPorts(int ports) {
        this.ports = ports;
    }

    public int getVBits() {
        return vBits;
    }

    public void setVBits(int vBits) {
        this.vBits = vBits;
    }

    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        // The DEBUG check is made once, so each field read costs only a boolean test when debug
        // logging is off.
        final Level level = Level.DEBUG;
        final boolean log = LOG.isLoggable(level);
        
        if (log) {
            LOG.log(level, "reading {0}", FIELD_TYPE);
        }
        // Each read takes the next value from the stream, so the order Type, File, Ports, VBits
        // must be kept; reordering would shift every later field.
        setType(cfgReader.readString(16, 0));
        if (log) {
            LOG.log(level, "reading {0}", FIELD_FILE);
        }
        setFile(cfgReader.readString(16, 0));
        if (log) {
            LOG.log(level, "reading {0}", FIELD_PORTS);
        }
        setPorts(cfgReader.readInteger());
        if (log) {
            LOG.log(level, "reading {0}", FIELD_VBITS);
        }
        setVBits(cfgReader.readInteger());
    }

    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
