/*
 * Holds three on/off flags, two integers (release time and gain), and two enum choices (sample
 * rate and compression), and converts them between a key map and a CfgWriter. readData fills the
 * fields from a map of upper-cased keys and then calls commit. writeData emits flags and enum
 * choices as bare tokens and the integers as NAME=value lines. The enums' constant names are the
 * tokens themselves, while their getName returns a display text taken from Bundle.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.util.Map;

public class CpuData extends AbstractData {

    public static final String PROPERTY_BASE = "CpuData.";
    public static final String FIELD_ENAHPDET = "Enahpdet";
    public static final String PROPERTY_ENAHPDET = PROPERTY_BASE + FIELD_ENAHPDET;
    public static final String FIELD_LOCKEDID = "Lockedid";
    public static final String PROPERTY_LOCKEDID = PROPERTY_BASE + FIELD_LOCKEDID;
    public static final String FIELD_SAMPLERATE = "SampleRate";
    public static final String PROPERTY_SAMPLERATE = PROPERTY_BASE + FIELD_SAMPLERATE;
    public static final String FIELD_COMPRESSION = "Compression";
    public static final String PROPERTY_COMPRESSION = PROPERTY_BASE + FIELD_COMPRESSION;
    public static final String FIELD_ENADITHER = "Enadither";
    public static final String PROPERTY_ENADITHER = PROPERTY_BASE + FIELD_ENADITHER;
    public static final String FIELD_RELEASETIME = "ReleaseTime";
    public static final String PROPERTY_RELEASETIME = PROPERTY_BASE + FIELD_RELEASETIME;
    public static final String FIELD_GAIN = "Gain";
    public static final String PROPERTY_GAIN = PROPERTY_BASE + FIELD_GAIN;
    /**
     * DEFAULT_GAIN and DEFAULT_RELEASE_TIME hold 10 and 2. initDefaults, the readData fallbacks
     * and the writeData gain test use these values as literals, so changing a constant alone does
     * not change that behaviour.
     */
    private static final int DEFAULT_GAIN = 10;
    public static final int DEFAULT_RELEASE_TIME = 2;
    private boolean enahpdet;
    private boolean lockedid;
    /**
     * Start as SRC_NONE and NONE, the two values that writeData leaves out of the output.
     */
    private CpuData.SampleRate sampleRate;
    private CpuData.Compression compression;
    private boolean enadither;
    private int releaseTime;
    private int gain;

    public CpuData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String key) {
        super(pcs, configDataManager, oid, key);
        this.initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        this.enahpdet = false;
        this.lockedid = false;
        this.sampleRate = CpuData.SampleRate.SRC_NONE;
        this.compression = CpuData.Compression.NONE;
        this.enadither = false;
        this.releaseTime = 2;
        this.gain = 10;
    }

    public boolean isEnahpdet() {
        return this.enahpdet;
    }

    public void setEnahpdet(boolean enahpdet) {
        boolean oldValue = this.enahpdet;
        this.enahpdet = enahpdet;
        // The setters pass literal property names equal to the PROPERTY_ constants, e.g.
        // "CpuData.Enahpdet" equals PROPERTY_BASE + FIELD_ENAHPDET. Renaming a field constant
        // requires matching these literals by hand.
        this.firePropertyChange("CpuData.Enahpdet", oldValue, enahpdet);
    }

    public boolean isLockedid() {
        return this.lockedid;
    }

    public void setLockedid(boolean lockedid) {
        boolean oldValue = this.lockedid;
        this.lockedid = lockedid;
        this.firePropertyChange("CpuData.Lockedid", oldValue, lockedid);
    }

    public CpuData.SampleRate getSampleRate() {
        return this.sampleRate;
    }

    public void setSampleRate(CpuData.SampleRate sampleRate) {
        CpuData.SampleRate oldValue = this.sampleRate;
        this.sampleRate = sampleRate;
        this.firePropertyChange("CpuData.SampleRate", oldValue, sampleRate);
    }

    public CpuData.Compression getCompression() {
        return this.compression;
    }

    public void setCompression(CpuData.Compression compression) {
        CpuData.Compression oldValue = this.compression;
        this.compression = compression;
        this.firePropertyChange("CpuData.Compression", oldValue, compression);
    }

    public boolean isEnadither() {
        return this.enadither;
    }

    public void setEnadither(boolean enadither) {
        boolean oldValue = this.enadither;
        this.enadither = enadither;
        this.firePropertyChange("CpuData.Enadither", oldValue, enadither);
    }

    public int getReleaseTime() {
        return this.releaseTime;
    }

    public void setReleaseTime(int releaseTime) {
        int oldValue = this.releaseTime;
        this.releaseTime = releaseTime;
        this.firePropertyChange("CpuData.ReleaseTime", oldValue, releaseTime);
    }

    public int getGain() {
        return this.gain;
    }

    public void setGain(int gain) {
        int oldValue = this.gain;
        this.gain = gain;
        this.firePropertyChange("CpuData.Gain", oldValue, gain);
    }

    /**
     * A missing key leaves the current value in place. A flag key that is present switches its
     * flag on whatever its value.
     */
    public void readData(Map<String, String> map) {
        if (map.containsKey("Enahpdet".toUpperCase())) {
            this.setEnahpdet(true);
        }

        if (map.containsKey("Lockedid".toUpperCase())) {
            this.setLockedid(true);
        }

        if (map.containsKey("Enadither".toUpperCase())) {
            this.setEnadither(true);
        }

        // A value that does not parse falls back to 2: "5" gives 5, while "fast" or a null value
        // makes Integer.valueOf throw NumberFormatException and yields 2. Gain below falls back to
        // 10 the same way.
        if (map.containsKey("ReleaseTime".toUpperCase())) {
            try {
                this.setReleaseTime(Integer.valueOf(map.get("ReleaseTime".toUpperCase())));
            } catch (Exception e) {
                this.setReleaseTime(2);
            }
        }

        if (map.containsKey("Gain".toUpperCase())) {
            try {
                this.setGain(Integer.valueOf(map.get("Gain".toUpperCase())));
            } catch (Exception e) {
                this.setGain(10);
            }
        }

        // Enum choices are found by scanning every key instead of looking up a fixed name.
        // "SRC48000" selects SRC48000, an unknown "SRC12" gives SRC_NONE, and "MEDCPRATE" selects
        // MEDCPRATE. If several keys match, the one iterated last wins, so the result then depends
        // on the map's iteration order.
        for (String key : map.keySet()) {
            if (key.startsWith("SRC")) {
                try {
                    this.setSampleRate(CpuData.SampleRate.valueOf(key));
                } catch (IllegalArgumentException ex) {
                    this.setSampleRate(CpuData.SampleRate.SRC_NONE);
                }
            }

            if (key.contains("CPRATE")) {
                try {
                    this.setCompression(CpuData.Compression.valueOf(key));
                } catch (IllegalArgumentException ex) {
                    this.setCompression(CpuData.Compression.NONE);
                }
            }
        }

        // Runs once, after all fields are read and after any property changes fired by the setters
        // above.
        this.commit();
    }

    /**
     * Output order is flags, RELEASETIME, GAIN, compression, then sample rate. Release time is
     * written whenever it is zero or more, so the default produces "RELEASETIME=2". Gain is
     * written only when it differs from 10, e.g. 12 gives "GAIN=12". A ConfigException from the
     * writer stops the remaining lines.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        String fragment;
        if (this.isEnahpdet()) {
            cfgWriter.writeByteArray("Enahpdet".toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (this.isLockedid()) {
            cfgWriter.writeByteArray("Lockedid".toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (this.isEnadither()) {
            cfgWriter.writeByteArray("Enadither".toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (this.getReleaseTime() >= 0) {
            fragment = "ReleaseTime".toUpperCase() + "=" + this.getReleaseTime() + "\n";
            cfgWriter.writeByteArray(fragment.getBytes());
        }

        if (this.getGain() != 10) {
            fragment = "Gain".toUpperCase() + "=" + this.getGain() + "\n";
            cfgWriter.writeByteArray(fragment.getBytes());
        }

        if (this.getCompression() != CpuData.Compression.NONE) {
            // The enum does not override toString, so this writes the constant name, e.g.
            // "MAXCPRATE", the same token readData matches.
            cfgWriter.writeByteArray(this.getCompression().toString().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (this.getSampleRate() != CpuData.SampleRate.SRC_NONE) {
            cfgWriter.writeByteArray(this.getSampleRate().toString().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

    }

    /**
     * Each constant name except NONE contains "CPRATE", which is how readData recognises it as a
     * compression token. NONE lacks it, so it is never read from a key and is reached only through
     * the default or the fallback.
     */
    public static enum Compression implements Nameable {
        MINCPRATE(Bundle.CpuData_Compression_Rate_Low()),
        MEDCPRATE(Bundle.CpuData_Compression_Rate_Medium()),
        MAXCPRATE(Bundle.CpuData_Compression_Rate_High()),
        NONE(Bundle.CpuData_Compression_Rate_None());

        private final String displayName;

        private Compression(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getName() {
            return this.displayName;
        }
    }

    /**
     * Every constant name starts with "SRC", the prefix readData tests, and that name is what gets
     * written and read back. getName instead returns the Bundle text, and "SRC_NONE" as a key also
     * parses to SRC_NONE.
     */
    public static enum SampleRate implements Nameable {
        SRC32000(Bundle.CpuData_SampleRate_Src32000()),
        SRC44100(Bundle.CpuData_SampleRate_Src44100()),
        SRC48000(Bundle.CpuData_SampleRate_Src48000()),
        SRC88200(Bundle.CpuData_SampleRate_Src88200()),
        SRC96000(Bundle.CpuData_SampleRate_Src96000()),
        SRC176400(Bundle.CpuData_SampleRate_Src1764000()),
        SRC192000(Bundle.CpuData_SampleRate_Src192000()),
        SRC_NONE(Bundle.CpuData_SampleRate_Srcnone());

        private final String displayName;

        private SampleRate(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getName() {
            return this.displayName;
        }
    }
}
