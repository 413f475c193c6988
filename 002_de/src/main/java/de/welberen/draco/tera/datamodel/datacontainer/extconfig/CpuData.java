/*
 * Holds one set of extended configuration settings: ten on/off flags, a sample rate, a compression
 * level, a release time and a gain. Each setter fires a property change named "CpuData." plus the
 * field name. readData resets everything to defaults and then sets only what a map of upper-cased
 * keys contains, finishing with commit(). writeData emits the non-default settings as
 * CRLF-terminated lines. Flags and enums are written as bare keys and numbers as KEY=value. The
 * keys written are the same upper-cased names readData looks up, so the two methods mirror each
 * other.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class CpuData extends AbstractData {
    
    
    /**
     * Prefix for every property-change name, so PROPERTY_GAIN is "CpuData.Gain" and
     * PROPERTY_ENADP11 is "CpuData.EnaDp11".
     */
    public final static String PROPERTY_BASE = "CpuData.";
    /**
     * Each FIELD_ name, upper-cased, is the key used in both readData and writeData, so "EnaDp11"
     * appears as "ENADP11"; renaming one changes the stored format.
     */
    public final static String FIELD_ENADP11 = "EnaDp11"; 
    public final static String PROPERTY_ENADP11 = PROPERTY_BASE + FIELD_ENADP11;
    public final static String FIELD_ENAHPDET = "Enahpdet"; 
    public final static String PROPERTY_ENAHPDET = PROPERTY_BASE + FIELD_ENAHPDET;
    public final static String FIELD_ENALOLA = "EnaLola"; 
    public final static String PROPERTY_ENALOLA = PROPERTY_BASE + FIELD_ENALOLA;
    public final static String FIELD_ENAFILTER = "EnaFilter"; 
    public final static String PROPERTY_ENAFILTER = PROPERTY_BASE + FIELD_ENAFILTER;
    public final static String FIELD_LOCKEDID = "Lockedid"; 
    public final static String PROPERTY_LOCKEDID = PROPERTY_BASE + FIELD_LOCKEDID;
    public final static String FIELD_SAMPLERATE = "SampleRate"; 
    public final static String PROPERTY_SAMPLERATE= PROPERTY_BASE + FIELD_SAMPLERATE;
    public final static String FIELD_COMPRESSION = "Compression"; 
    public final static String PROPERTY_COMPRESSION= PROPERTY_BASE + FIELD_COMPRESSION;
    public final static String FIELD_ENADITHER = "Enadither";
    public final static String PROPERTY_ENADITHER = PROPERTY_BASE + FIELD_ENADITHER;
    public final static String FIELD_WRITEEDID2 = "WrEdid2";
    public final static String PROPERTY_WRITEEDID2 = PROPERTY_BASE + FIELD_WRITEEDID2;
    
    /**
     * FIELD_PARAM upper-cased gives the key "PARAM", written as "PARAM=S", while FIELD_PARAMS
     * ("ParamS") is used only to build the property name "CpuData.ParamS".
     */
    public final static String FIELD_PARAM = "Param";
    public final static String FIELD_PARAMS = FIELD_PARAM + "S";
    public final static String PROPERTY_PARAMS = PROPERTY_BASE + FIELD_PARAMS;
    
    public final static String FIELD_KBDCON = "Kbdcon";
    public final static String PROPERTY_KBDCON = PROPERTY_BASE + FIELD_KBDCON;
    public final static String FIELD_MOUCON = "Moucon";
    public final static String PROPERTY_MOUCON = PROPERTY_BASE + FIELD_MOUCON;
    
    public final static String FIELD_RELEASETIME = "ReleaseTime";
    public final static String PROPERTY_RELEASETIME = PROPERTY_BASE + FIELD_RELEASETIME;
    
    public final static String FIELD_GAIN = "Gain";
    public final static String PROPERTY_GAIN = PROPERTY_BASE + FIELD_GAIN;
    
    /**
     * A gain equal to this value is not written, and readData falls back to it when the gain text
     * is not a number.
     */
    private static final int DEFAULT_GAIN = 10;
    /**
     * Used only as the fallback when a release-time value cannot be parsed; the unset state set by
     * initDefaults is -1 instead.
     */
    public static final int DEFAULT_RELEASE_TIME = 2;
    
    /**
     * The constant names themselves are the stored keys: readData treats any key starting with
     * "SRC" as a sample rate, and writeData writes the constant name unless it is SRC_NONE.
     */
    public enum SampleRate implements Nameable {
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
            return displayName;
        }
    }

    /**
     * As with SampleRate, the constant names are the stored keys; readData picks keys containing
     * "CPRATE", which every constant except NONE does, and NONE is never written.
     */
    public enum Compression implements Nameable {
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
            return displayName;
        }
    }
    
    private boolean enahpdet;
    private boolean lockedid;
    private SampleRate sampleRate;
    private Compression compression;
    private boolean enadither;
    private boolean enaDp11;
    private boolean enaLola;
    private boolean enaFilter;
    private boolean writeEdid2;
    private boolean paramS;
    
    private boolean kbdcon;
    private boolean moucon;
    
    /**
     * -1 means no release time is set; writeData skips any negative value.
     */
    private int releaseTime;
    
    private int gain;

    public CpuData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
    }
    
    /**
     * Assigns the fields directly rather than through the setters, so resetting fires no property
     * changes.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        enahpdet = false;
        lockedid = false;
        sampleRate = SampleRate.SRC_NONE;
        compression = Compression.NONE;
        enadither = false;
        enaDp11 = false;
        enaLola = false;
        enaFilter = false;
        writeEdid2 = false;
        paramS = false;
        kbdcon = false;
        moucon = false;
        releaseTime = -1;
        gain = DEFAULT_GAIN;
    }

    public boolean isEnahpdet() {
        return enahpdet;
    }

    /**
     * Each setter captures the old value before assigning so listeners receive both old and new;
     * all the setters below follow the same pattern.
     */
    public void setEnahpdet(boolean enahpdet) {
        final boolean oldValue = this.enahpdet;
        this.enahpdet = enahpdet;
        firePropertyChange(PROPERTY_ENAHPDET, oldValue, enahpdet);
    }

    public boolean isLockedid() {
        return lockedid;
    }

    public void setLockedid(boolean lockedid) {
        final boolean oldValue = this.lockedid;
        this.lockedid = lockedid;
        firePropertyChange(PROPERTY_LOCKEDID, oldValue, lockedid);
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(SampleRate sampleRate) {
        final SampleRate oldValue = this.sampleRate;
        this.sampleRate = sampleRate;
        firePropertyChange(PROPERTY_SAMPLERATE, oldValue, sampleRate);
    }

    public Compression getCompression() {
        return compression;
    }

    public void setCompression(Compression compression) {
        final Compression oldValue = this.compression;
        this.compression = compression;
        firePropertyChange(PROPERTY_COMPRESSION, oldValue, compression);
    }

    public boolean isEnadither() {
        return enadither;
    }

    public void setEnadither(boolean enadither) {
        final boolean oldValue = this.enadither;
        this.enadither = enadither;
        firePropertyChange(PROPERTY_ENADITHER, oldValue, enadither);
    }

    public boolean isEnaDp11() {
        return enaDp11;
    }
    
    public void setEnaDp11(boolean enaDp11) {
        final boolean oldValue = this.enaDp11;
        this.enaDp11 = enaDp11;
        firePropertyChange(PROPERTY_ENADP11, oldValue, enaDp11);
    }

    public boolean isEnaLola() {
        return enaLola;
    }
    
    public void setEnaLola(boolean enaLola) {
        final boolean oldValue = this.enaLola;
        this.enaLola = enaLola;
        firePropertyChange(PROPERTY_ENALOLA, oldValue, enaLola);
    }
    
    public boolean isEnaFilter() {
        return enaFilter;
    }
    
    public void setEnaFilter(boolean enaFilter) {
        final boolean oldValue = this.enaFilter;
        this.enaFilter = enaFilter;
        firePropertyChange(PROPERTY_ENAFILTER, oldValue, enaFilter);
    }
    
    public boolean isWriteEdid2() {
        return writeEdid2;
    }
    
    public void setWriteEdid2(boolean writeEdid2) {
        final boolean oldValue = this.writeEdid2;
        this.writeEdid2 = writeEdid2;
        firePropertyChange(PROPERTY_WRITEEDID2, oldValue, writeEdid2);
    }
    
    public boolean isKbdcon() {
        return kbdcon;
    }
    
    public void setKbdcon(boolean kbdcon) {
        final boolean oldValue = this.kbdcon;
        this.kbdcon = kbdcon;
        firePropertyChange(PROPERTY_KBDCON, oldValue, kbdcon);
    }

    public boolean isMoucon() {
        return moucon;
    }

    public void setMoucon(boolean moucon) {
        final boolean oldValue = this.moucon;
        this.moucon = moucon;
        firePropertyChange(PROPERTY_MOUCON, oldValue, moucon);
    }

    public int getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(int releaseTime) {
        final int oldValue = this.releaseTime;
        this.releaseTime = releaseTime;
        firePropertyChange(PROPERTY_RELEASETIME, oldValue, releaseTime);
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        final int oldValue = this.gain;
        this.gain = gain;
        firePropertyChange(PROPERTY_GAIN, oldValue, gain);
    }
    
    public boolean isParamS() {
        return paramS;
    }
    
    public void setParamS(boolean paramS) {
        final boolean oldValue = this.paramS;
        this.paramS = paramS;
        firePropertyChange(PROPERTY_PARAMS, oldValue, paramS);
    }

    /**
     * Keys are matched exactly, so the map must hold the upper-case forms. For a flag only the
     * key's presence counts and its value is ignored. Because initDefaults runs first, a flag that
     * was true but is missing from the map ends up false, and only the settings that are found
     * fire property changes.
     */
    public void readData(Map<String, String> map) {
        initDefaults();

        if (map.containsKey(CpuData.FIELD_ENAHPDET.toUpperCase())) {
            setEnahpdet(true);
        }
        
        if (map.containsKey(CpuData.FIELD_LOCKEDID.toUpperCase())) {
            setLockedid(true);
        }

        if (map.containsKey(CpuData.FIELD_ENADITHER.toUpperCase())) {
            setEnadither(true);
        }
        
        if (map.containsKey(CpuData.FIELD_ENADP11.toUpperCase())) {
            setEnaDp11(true);
        }
        
        if (map.containsKey(CpuData.FIELD_ENALOLA.toUpperCase())) {
            setEnaLola(true);
        }
        
        if (map.containsKey(CpuData.FIELD_ENAFILTER.toUpperCase())) {
            setEnaFilter(true);
        }
        
        if (map.containsKey(CpuData.FIELD_WRITEEDID2.toUpperCase())) {
            setWriteEdid2(true);
        }
        
        if (map.containsKey(CpuData.FIELD_KBDCON.toUpperCase())) {
            setKbdcon(true);
        }
        
        if (map.containsKey(CpuData.FIELD_MOUCON.toUpperCase())) {
            setMoucon(true);
        }
        
        if (map.containsKey(CpuData.FIELD_RELEASETIME.toUpperCase())) {
            try {
                // Catching Exception covers both a missing value and non-numeric text, so
                // "RELEASETIME" mapped to "abc" yields 2, which writeData then writes back as
                // "RELEASETIME=2"; an absent key leaves -1 and nothing is written.
                setReleaseTime(Integer.parseInt(map.get(CpuData.FIELD_RELEASETIME.toUpperCase())));
            } catch (Exception e) {
                setReleaseTime(CpuData.DEFAULT_RELEASE_TIME);
            }
        }
        
        if (map.containsKey(CpuData.FIELD_GAIN.toUpperCase())) {
            try {
                // Integer.parseInt also throws NumberFormatException for a null value, so a GAIN
                // key with no value falls back to 10 just as "abc" does.
                setGain(Integer.parseInt(map.get(CpuData.FIELD_GAIN.toUpperCase())));
            } catch (NumberFormatException e) {
                setGain(DEFAULT_GAIN);
            }
        }
        
        // Sample rate and compression are stored as bare keys named after the enum constants
        Set<String> keys = map.keySet();
        // Each matching key calls the setter, so if several keys match, the one iterated last
        // wins, in the map's key order. For example "SRC48000" gives SRC48000, but a later "SRCX"
        // resets it to SRC_NONE.
        for (String string : keys) {
            if (string.startsWith("SRC")) {
                try {
                    setSampleRate(SampleRate.valueOf(string));
                }
                catch (IllegalArgumentException e) {
                    // false Samplerate value -> set defaults
                    setSampleRate(SampleRate.SRC_NONE);
                }
            }
            
            // This uses contains rather than startsWith, so "MAXCPRATE" resolves to MAXCPRATE,
            // while any other key containing "CPRATE" that is not a constant name resets
            // compression to NONE.
            if (string.contains("CPRATE")) {
                try {
                    setCompression(Compression.valueOf(string));
                }
                catch (IllegalArgumentException e) {
                    // false Compression value -> set defaults
                    setCompression(Compression.NONE);
                }
            }
        }
        
        // detect special CPU Mode as S values to FIELD_PARAM
        if (map.containsKey(FIELD_PARAM.toUpperCase()) && map.get(FIELD_PARAM.toUpperCase()).equals("S")) {
            // Only the exact value "S" under key "PARAM" sets this; "s" or "S " leaves paramS
            // false.
            setParamS(true);
        }
        
        // Called once, after every field has been read, so it sees the complete new state.
        commit();
    }

    /**
     * Writes only settings that differ from their defaults, in a fixed order: flags, then release
     * time, gain, compression, sample rate and PARAM=S. For example enahpdet true, gain 12 and
     * SRC48000 produce "ENAHPDET\r\nGAIN=12\r\nSRC48000\r\n". getBytes uses the platform charset,
     * and all written text is plain ASCII.
     */
    public void writeData(ByteArrayOutputStream baos) throws IOException {
        if (isEnahpdet()) {
            baos.write(CpuData.FIELD_ENAHPDET.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        
        if (isLockedid()) {
            baos.write(CpuData.FIELD_LOCKEDID.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        
        if (isEnadither()) {
            baos.write(CpuData.FIELD_ENADITHER.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
         
        if (isEnaDp11()) {
            baos.write(CpuData.FIELD_ENADP11.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
             
        if (isEnaLola()) {
            baos.write(CpuData.FIELD_ENALOLA.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
            
        if (isEnaFilter()) {
            baos.write(CpuData.FIELD_ENAFILTER.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
            
        if (isWriteEdid2()) {
            baos.write(CpuData.FIELD_WRITEEDID2.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        
        if (isKbdcon()) {
            baos.write(CpuData.FIELD_KBDCON.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        
        if (isMoucon()) {
            baos.write(CpuData.FIELD_MOUCON.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        
        // A release time of 0 is written as "RELEASETIME=0"; only the -1 unset marker and other
        // negatives are left out.
        if (getReleaseTime() >= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(CpuData.FIELD_RELEASETIME.toUpperCase());
            sb.append("=");
            sb.append(getReleaseTime());
            sb.append("\r\n");
            baos.write(sb.toString().getBytes());
        }
        
        // Gain 10 is omitted because readData restores 10 when the key is absent, so the value
        // survives a write and re-read.
        if (getGain() != CpuData.DEFAULT_GAIN) {
            StringBuilder sb = new StringBuilder();
            sb.append(CpuData.FIELD_GAIN.toUpperCase());
            sb.append("=");
            sb.append(getGain());
            sb.append("\r\n");
            baos.write(sb.toString().getBytes());
        }
        
        if (getCompression() != Compression.NONE) {
            // The enum's name is written (no toString override is shown), which readData turns
            // back into the constant through valueOf.
            baos.write(getCompression().toString().getBytes());
            baos.write("\r\n".getBytes());
        }
        
        if (getSampleRate() != SampleRate.SRC_NONE) {
            baos.write(getSampleRate().toString().getBytes());
            baos.write("\r\n".getBytes());
        }
        
        // Produces "PARAM=S", the exact key and value that readData checks for when setting
        // paramS.
        if (isParamS()) {
            StringBuilder sb = new StringBuilder();
            sb.append(CpuData.FIELD_PARAM.toUpperCase());
            sb.append("=S\r\n");
            baos.write(sb.toString().getBytes());
        }
    }
}
