/*
 * Holds a device slot number and two language codes, and serialises them to and from the
 * configuration stream through CfgReader and CfgWriter. The version passed at construction decides
 * the slot's width on both paths, so a reader and a writer built with the same version use the
 * same layout. Fields are read and written in the fixed order slot, first language, second
 * language.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.Version;

/**
 * Data container for resources of a device.
 *
 */
public class ResourceInfoData implements Communicatable {
    private static final System.Logger LOG = System.getLogger(SnmpData.class
            .getName());
    private static final String FIELD_SLOT = "Slot";
    private static final String FIELD_LANGUAGE1 = "Language1";
    private static final String FIELD_LANGUAGE2 = "Language2";
    /**
     * Configuration version, fixed at construction; it selects the slot encoding in readData and
     * writeData.
     */
    private int version;
    private int slot;
    private String language1;
    private String language2;

    public ResourceInfoData(int version) {
        this.version = version;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getLanguage1() {
        return language1;
    }

    public void setLanguage1(String language1) {
        this.language1 = language1;
    }

    public String getLanguage2() {
        return language2;
    }

    public void setLanguage2(String language2) {
        this.language2 = language2;
    }

    @Override
    public void readData(CfgReader reader) throws ConfigException {
        System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        // Checked once, so the debug messages are skipped cheaply when that level is disabled.
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}", FIELD_SLOT);
        }
        // From the listed V0600 classic or V0100 next-gen versions on, the slot is a full integer;
        // older streams hold a single byte.
        if (Version.greaterOrEquals(version, Version.ClassicConfig.V0600, Version.NextGenConfig.V0100)) {
            setSlot(reader.readInteger());
        } else {
            setSlot(reader.readByteValue());
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}", FIELD_LANGUAGE1);
        }
        // Both language strings use the same (4, 0) arguments as writeData, so the read and
        // written layouts line up.
        setLanguage1(reader.readString(4, 0));
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}", FIELD_LANGUAGE2);
        }
        setLanguage2(reader.readString(4, 0));
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}", FIELD_SLOT);
        }
        // Must make the same version test as readData, or the slot width written would not match
        // the width read back.
        if (Version.greaterOrEquals(version, Version.ClassicConfig.V0600, Version.NextGenConfig.V0100)) {
            writer.writeInteger(getSlot());
        } else {
            // The cast keeps only the low eight bits, so slot 300 is written as 44.
            writer.writeByte((byte)getSlot());
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}", FIELD_LANGUAGE1);
        }
        writer.writeString(getLanguage1(), 4, 0);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}", FIELD_LANGUAGE2);
        }
        writer.writeString(getLanguage2(), 4, 0);
    }

}
