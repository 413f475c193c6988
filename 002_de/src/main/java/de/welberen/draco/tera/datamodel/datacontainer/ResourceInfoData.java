/*
 * Holds a slot number and two language strings, and reads and writes them through the config
 * stream in the fixed order slot, language1, language2. The setters only assign values; they fire
 * no events and keep no rollback state.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;

public class ResourceInfoData implements Communicatable {
    private static final System.Logger LOG = System.getLogger(SnmpData.class.getName());

    private static final String FIELD_SLOT = "Slot";
    private static final String FIELD_LANGUAGE1 = "Language1";
    private static final String FIELD_LANGUAGE2 = "Language2";

    private int slot;
    private String language1;
    private String language2;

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

    /**
     * The read order must match writeData field for field, because the stream has no tags to
     * resync on.
     */
    @Override
    public void readData(CfgReader reader) throws ConfigException {
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) LOG.log(logLevel, "reading {0}", new Object[] {FIELD_SLOT});
        // The slot is stored as a single byte.
        setSlot(reader.readByteValue());
        if (isLoggable) LOG.log(logLevel, "reading {0}", new Object[] {FIELD_LANGUAGE1});
        setLanguage1(reader.readString(4, 0));
        if (isLoggable) LOG.log(logLevel, "reading {0}", new Object[] {FIELD_LANGUAGE2});
        setLanguage2(reader.readString(4, 0));
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) LOG.log(logLevel, "writing {0}", new Object[] {FIELD_SLOT});
        // The cast keeps only the low 8 bits, so a slot of 300 is written as 44 and reads back as
        // 44.
        writer.writeByte((byte) getSlot());
        if (isLoggable) LOG.log(logLevel, "writing {0}", new Object[] {FIELD_LANGUAGE1});
        // Uses the same arguments (4, 0) as the matching readString call; changing them on one
        // side only would shift the second string and anything after it.
        writer.writeString(getLanguage1(), 4, 0);
        if (isLoggable) LOG.log(logLevel, "writing {0}", new Object[] {FIELD_LANGUAGE2});
        writer.writeString(getLanguage2(), 4, 0);
    }
}
