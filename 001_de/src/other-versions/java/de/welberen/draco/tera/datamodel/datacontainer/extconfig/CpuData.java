/*
 * Holds one CPU's settings from an extended configuration as on/off flags, numbers and enum
 * choices. It reads them from a parsed section of key strings and writes them back as
 * CRLF-terminated text lines. readData resets everything through initDefaults and applies each key
 * it finds through the public setters, so every change passes through firePropertyChange; it then
 * calls commit once at the end. writeData skips false flags and any number or choice still at the
 * value readData gives when its key is absent. The nested enums supply the text tokens: constant
 * names for compression and sample rate, string ids for SDI resolution and numeric ids for the
 * audio channel.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Extends AbstractData, which supplies firePropertyChange, commit and the base defaults; the
 * constructor arguments pass straight through to it.
 */
public class CpuData extends AbstractData {

    /**
     * Listener property names are this prefix plus a FIELD_ name, e.g. "CpuData.Gain", while the
     * FIELD_ names in upper case, e.g. "GAIN", are the keys read from and written to the section
     * text.
     */
    public static final String PROPERTY_BASE                                    = "CpuData.";

    public static final String FIELD_ENADP11                                    = "EnaDp11";
    public static final String PROPERTY_ENADP11                                 = PROPERTY_BASE + FIELD_ENADP11;
    public static final String FIELD_ENAHPDET                                   = "Enahpdet";
    public static final String PROPERTY_ENAHPDET                                = PROPERTY_BASE + FIELD_ENAHPDET;
    public static final String FIELD_ENALOLA                                    = "EnaLola";
    public static final String PROPERTY_ENALOLA                                 = PROPERTY_BASE + FIELD_ENALOLA;
    public static final String FIELD_ENAFILTER                                  = "EnaFilter";
    public static final String PROPERTY_ENAFILTER                               = PROPERTY_BASE + FIELD_ENAFILTER;
    
    public static final String FIELD_LOCKEDID                                   = "Lockedid";
    public static final String PROPERTY_LOCKEDID                                = PROPERTY_BASE + FIELD_LOCKEDID;

    public static final String FIELD_SAMPLERATE                                 = "SampleRate";
    public static final String PROPERTY_SAMPLERATE                              = PROPERTY_BASE + FIELD_SAMPLERATE;
    
    public static final String FIELD_COMPRESSION                                = "Compression";
    public static final String PROPERTY_COMPRESSION                             = PROPERTY_BASE + FIELD_COMPRESSION;
    
    public static final String FIELD_ENADITHER                                  = "Enadither";
    public static final String PROPERTY_ENADITHER                               = PROPERTY_BASE + FIELD_ENADITHER;
    
    public static final String FIELD_WRITEEDID2                                 = "WrEdid2";
    public static final String PROPERTY_WRITEEDID2                              = PROPERTY_BASE + FIELD_WRITEEDID2;
    
    public static final String FIELD_AUDIOCHP                              = "Audiochp";
    public static final String PROPERTY_AUDIOCHP                            = PROPERTY_BASE + FIELD_AUDIOCHP;
    
    public static final String FIELD_RELEASETIME                                  = "ReleaseTime";
    public static final String PROPERTY_RELEASETIME                               = PROPERTY_BASE + FIELD_RELEASETIME;
    
    public static final String FIELD_GAIN                                    = "Gain";
    public static final String PROPERTY_GAIN                                 = PROPERTY_BASE + FIELD_GAIN;
    
    public static final String FIELD_SDIRESOLUTION                             = "SdiResolution";
    public static final String PROPERTY_SDIRESOLUTION                          = PROPERTY_BASE + FIELD_SDIRESOLUTION;
    
    /**
     * Gain used when no GAIN key is present or its value fails to parse; writeData omits GAIN when
     * the gain equals it, so an explicit 10 is not kept as a line of its own.
     */
    private static final int DEFAULT_GAIN      = 10;
    /**
     * Used only when a RELEASETIME value fails to parse, e.g. "abc" gives 2; an absent key instead
     * leaves the -1 set by initDefaults.
     */
    public static final int DEFAULT_RELEASE_TIME = 2;


    private boolean enahpdet;
    private boolean lockedid;
    private SampleRate sampleRate;
    private Compression compression;
    private boolean enadither;
    private boolean enaDp11;
    private boolean enaLola;
    private boolean enaFilter;
    private boolean writeEdid2;
    /**
     * -1 after initDefaults means no release time; writeData writes the value only when it is zero
     * or more.
     */
    private int releaseTime;
    private int gain;
    /**
     * NONE means no SDI resolution line is written.
     */
    private SdiResolution sdiResolution;
    /**
     * AP1 is the default; readData also falls back to it for an unknown or non-numeric AUDIOCHP
     * value.
     */
    private AudioChp audiochp;

    public CpuData(CustomPropertyChangeSupport pcs, ConfigDataManager manager, int cid, String fqnprefix) {
        super(pcs, manager, cid, fqnprefix);
        // Running initDefaults here means a new object already holds the values readData would
        // give for a section with none of these keys.
        initDefaults();
    }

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
        releaseTime = -1;
        gain = DEFAULT_GAIN;
        sdiResolution = SdiResolution.NONE;
        audiochp = AudioChp.AP1;
    }

    public boolean isEnahpdet() {
        return enahpdet;
    }

    /**
     * Each setter stores the new value and then reports the old and new value under its PROPERTY_
     * name through firePropertyChange; readData goes through these setters so that loading a
     * section notifies listeners.
     */
    public void setEnahpdet(boolean enahpdet) {
        boolean oldVal = this.enahpdet;
        this.enahpdet = enahpdet;
        firePropertyChange(PROPERTY_ENAHPDET, oldVal, enahpdet);
    }

    public boolean isLockedid() {
        return lockedid;
    }

    public void setLockedid(boolean lockedid) {
        boolean oldVal = this.lockedid;
        this.lockedid = lockedid;
        firePropertyChange(PROPERTY_LOCKEDID, oldVal, lockedid);
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(SampleRate sampleRate) {
        SampleRate oldVal = this.sampleRate;
        this.sampleRate = sampleRate;
        firePropertyChange(PROPERTY_SAMPLERATE, oldVal, sampleRate);
    }

    public Compression getCompression() {
        return compression;
    }

    public void setCompression(Compression compression) {
        Compression oldVal = this.compression;
        this.compression = compression;
        firePropertyChange(PROPERTY_COMPRESSION, oldVal, compression);
    }

    public boolean isEnadither() {
        return enadither;
    }

    public void setEnadither(boolean enadither) {
        boolean oldVal = this.enadither;
        this.enadither = enadither;
        firePropertyChange(PROPERTY_ENADITHER, oldVal, enadither);
    }
    
    public boolean isEnaDp11() {
        return enaDp11;
    }

    public void setEnaDp11(boolean enadp11) {
        boolean oldVal = this.enaDp11;
        this.enaDp11 = enadp11;
        firePropertyChange(PROPERTY_ENADP11, oldVal, enadp11);
    }

    public boolean isEnaLola() {
        return enaLola;
    }

    public void setEnaLola(boolean enalola) {
        boolean oldVal = this.enaLola;
        this.enaLola = enalola;
        firePropertyChange(PROPERTY_ENALOLA, oldVal, enalola);
    }

    public boolean isEnaFilter() {
        return enaFilter;
    }

    public void setEnaFilter(boolean enafilter) {
        boolean oldVal = this.enaFilter;
        this.enaFilter = enafilter;
        firePropertyChange(PROPERTY_ENAFILTER, oldVal, enafilter);
    }

    public boolean isWriteEdid2() {
        return writeEdid2;
    }

    public void setWriteEdid2(boolean edid2) {
        boolean oldVal = this.writeEdid2;
        this.writeEdid2 = edid2;
        firePropertyChange(PROPERTY_WRITEEDID2, oldVal, edid2);
    }
    
    public int getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(int releaseTime) {
        int oldVal = this.releaseTime;
        this.releaseTime = releaseTime;
        firePropertyChange(PROPERTY_RELEASETIME, oldVal, releaseTime);
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        int oldVal = this.gain;
        this.gain = gain;
        firePropertyChange(PROPERTY_GAIN, oldVal, gain);
    }

    public SdiResolution getSdiResolution() {
        return sdiResolution;
    }

    public void setSdiResolution(SdiResolution sdiResolution) {
        SdiResolution oldVal = this.sdiResolution;
        this.sdiResolution = sdiResolution;
        firePropertyChange(PROPERTY_SDIRESOLUTION, oldVal, sdiResolution);
    }

    public AudioChp getAudioChp() {
        return audiochp;
    }

    public void setAudioChp(AudioChp audiochp) {
        AudioChp oldVal = this.audiochp;
        this.audiochp = audiochp;
        firePropertyChange(PROPERTY_AUDIOCHP, oldVal, audiochp);
    }

    /**
     * Expects keys in the upper-case form that writeData produces; for the flags only the presence
     * of a key matters, and values are read only for RELEASETIME, GAIN and AUDIOCHP. Example: keys
     * ENAHPDET, GAIN with "12" and SRC48000 give enahpdet true, gain 12 and sample rate SRC48000,
     * with everything else at its default.
     */
    public void readData(Map<String, String> section) {
        // The reset must come first so fields whose keys are missing from this section do not keep
        // values from an earlier read.
        initDefaults();

        // A flag is switched on when its key is present at all, whatever value it maps to.
        if (section.containsKey(FIELD_ENAHPDET.toUpperCase())) {
            setEnahpdet(true);
        }

        if (section.containsKey(FIELD_LOCKEDID.toUpperCase())) {
            setLockedid(true);
        }
        
        if (section.containsKey(FIELD_ENADITHER.toUpperCase())) {
            setEnadither(true);
        }
        
        if (section.containsKey(FIELD_ENADP11.toUpperCase())) {
            setEnaDp11(true);
        }

        if (section.containsKey(FIELD_ENALOLA.toUpperCase())) {
            setEnaLola(true);
        }

        if (section.containsKey(FIELD_ENAFILTER.toUpperCase())) {
            setEnaFilter(true);
        }
        
        if (section.containsKey(FIELD_WRITEEDID2.toUpperCase())) {
            setWriteEdid2(true);
        }

        // Any int is accepted; a negative value such as -3 is stored, but writeData will then
        // leave it out.
        if (section.containsKey(FIELD_RELEASETIME.toUpperCase())) {
            try {
                setReleaseTime(Integer.parseInt(section.get(FIELD_RELEASETIME.toUpperCase())));
            } catch (Exception e) {
                setReleaseTime(DEFAULT_RELEASE_TIME);
            }
        }
        
        // No range check is made here; a value that does not parse falls back to 10.
        if (section.containsKey(FIELD_GAIN.toUpperCase())) {
            try {
                setGain(Integer.parseInt(section.get(FIELD_GAIN.toUpperCase())));
            } catch (Exception e) {
                setGain(DEFAULT_GAIN);
            }
        }
        
         // The value is parsed again on each pass and compared with the AudioChp ids. The finally
         // block forces AP1 whenever nothing matched, so a value of "9" or "x" gives AP1, while
         // "0" gives OFF.
         if (section.containsKey(FIELD_AUDIOCHP.toUpperCase())) {
             boolean chpSet = false;
            try {
                for (AudioChp ac : AudioChp.values()) {
                    if (ac.getId() == Integer.parseInt(section.get(FIELD_AUDIOCHP.toUpperCase()))) {
                        setAudioChp(ac);
                        chpSet = true;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // A non-numeric or empty value leaves AP1, set below.
            } finally {
                if (!chpSet)
                    setAudioChp(AudioChp.AP1);
            }
        }

        // Sample rate and compression are found by scanning every key rather than by looking up a
        // fixed key. A key starting with SRC must equal a SampleRate constant name, otherwise the
        // rate is reset to SRC_NONE. When several such keys exist, the one the map's iteration
        // reaches last wins: SRC48000 followed by SRC12345 ends at SRC_NONE.
        for (String name : section.keySet()) {
            if (name.startsWith("SRC")) {
                try {
                    setSampleRate(SampleRate.valueOf(name));
                } catch (IllegalArgumentException ex) {
                    setSampleRate(SampleRate.SRC_NONE);
                }
            }
            // The check uses contains rather than startsWith, so any key with CPRATE anywhere in
            // it is tried; valueOf needs the exact, case-sensitive constant name or the choice
            // falls back to NONE.
            if (name.contains("CPRATE")) {
                try {
                    setCompression(Compression.valueOf(name));
                } catch (IllegalArgumentException ex) {
                    setCompression(Compression.NONE);
                }
            }
        }
        
        // When a section holds more than one resolution id, declaration order decides: the first
        // declared match is kept and the loop stops. If nothing matches, the value is set back to
        // NONE.
        boolean resolutionSet = false;
        for (SdiResolution sr : SdiResolution.values()) {
            // Ids are tried as declared and in both all-lower and all-upper case, so "720p50" and
            // "720P50" both select SDI720p50.
            if (section.containsKey(sr.getId()) || section.containsKey(sr.getId().toLowerCase()) || section.containsKey(sr.getId().toUpperCase())) {
                setSdiResolution(sr);
                resolutionSet = true;
                break;
            }
        }
        if (!resolutionSet)
            setSdiResolution(SdiResolution.NONE);
        
        // commit, inherited from AbstractData, runs only after every field above has been set for
        // this section.
        commit();
    }

    /**
     * Appends one line per non-default value in a fixed order: flags first, then RELEASETIME, GAIN
     * and AUDIOCHP as KEY=value, then the compression, sample rate and SDI tokens. Every line ends
     * with CRLF, and getBytes() encodes with the platform default charset. A CPU with all values
     * at their defaults writes no bytes.
     */
    public void writeData(ByteArrayOutputStream stream) throws IOException {
        // Flags are written as their bare upper-case key, which is the same form readData tests
        // for.
        if (isEnahpdet()) {
            stream.write(FIELD_ENAHPDET.toUpperCase().getBytes());
            stream.write("\r\n".getBytes());
        }

        if (isLockedid()) {
            stream.write(FIELD_LOCKEDID.toUpperCase().getBytes());
            stream.write("\r\n".getBytes());
        }
        
        if (isEnadither()) {
            stream.write(FIELD_ENADITHER.toUpperCase().getBytes());
            stream.write("\r\n".getBytes());
        }

        if (isEnaDp11()) {
            stream.write(FIELD_ENADP11.toUpperCase().getBytes());
            stream.write("\r\n".getBytes());
        }

        if (isEnaLola()) {
            stream.write(FIELD_ENALOLA.toUpperCase().getBytes());
            stream.write("\r\n".getBytes());
        }
        
        if (isEnaFilter()) {
            stream.write(FIELD_ENAFILTER.toUpperCase().getBytes());
            stream.write("\r\n".getBytes());
        }

        if (isWriteEdid2()) {
            stream.write(FIELD_WRITEEDID2.toUpperCase().getBytes());
            stream.write("\r\n".getBytes());
        }

        // The -1 from initDefaults, like any other negative value, writes no line; zero is written
        // as "RELEASETIME=0".
        if (getReleaseTime() >= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(FIELD_RELEASETIME.toUpperCase());
            sb.append("=");
            sb.append(getReleaseTime());
            sb.append("\r\n");

            stream.write(sb.toString().getBytes());        
        }

        // Example: a gain of 12 writes "GAIN=12", while a gain of 10 writes nothing and reads back
        // as 10.
        if (getGain() != DEFAULT_GAIN) {
            StringBuilder sb = new StringBuilder();
            sb.append(FIELD_GAIN.toUpperCase());
            sb.append("=");
            sb.append(getGain());
            sb.append("\r\n");
            stream.write(sb.toString().getBytes());
        }
        
        // The numeric id is written, not the constant name; OFF writes "AUDIOCHP=0", which
        // readData maps back to OFF.
        if (getAudioChp() != AudioChp.AP1) {
            StringBuilder sb = new StringBuilder();
            sb.append(FIELD_AUDIOCHP.toUpperCase());
            sb.append("=");
            sb.append(getAudioChp().getId());
            sb.append("\r\n");
            stream.write(sb.toString().getBytes());
        }
        
        // An enum's toString here gives the constant name, e.g. "MEDCPRATE", which contains CPRATE
        // as readData's scan requires and which valueOf turns back into the constant.
        if (getCompression() != Compression.NONE) {
            stream.write(getCompression().toString().getBytes());
            stream.write("\r\n".getBytes());
        }

        // The constant name, e.g. "SRC44100", starts with SRC, so readData's key scan picks it up
        // again.
        if (getSampleRate() != SampleRate.SRC_NONE) {
            stream.write(getSampleRate().toString().getBytes());
            stream.write("\r\n".getBytes());
        }

        // The declared id is written, e.g. "1024x768@60", and readData finds it through its lookup
        // of the id as declared.
        if (getSdiResolution() != SdiResolution.NONE) {
            stream.write(getSdiResolution().getId().getBytes());
            stream.write("\r\n".getBytes());
        }
    }

    /**
     * Constant names are the tokens in the section text, so renaming one changes what writeData
     * emits and what readData accepts; getName supplies only the display text taken from Bundle.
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

    /**
     * As with Compression, constant names are the text tokens, and each must start with SRC for
     * readData's key scan to find it.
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
     * Ids are the tokens written to and looked up in the section text; NONE is never written
     * because writeData skips it. readData checks constants in declaration order, so a constant
     * declared earlier wins when a section holds several ids.
     */
    public enum SdiResolution implements Nameable {
        SDI720p50("720P50", Bundle.CpuData_SdiResolution_720p50()),
        SDI720p60("720P60", Bundle.CpuData_SdiResolution_720p60()),
        SDI800x600_60("800x600P60", Bundle.CpuData_SdiResolution_800x600_60()),
        SDI1024x768_60("1024x768@60", Bundle.CpuData_SdiResolution_1024x768_60()),
        SDI1080p30("1080P30", Bundle.CpuData_SdiResolution_1080p30()),
        SDI1080p50("1080P50", Bundle.CpuData_SdiResolution_1080p50()),
        SDI1080p60("1080P60", Bundle.CpuData_SdiResolution_1080p60()),
        SDI1280x1024_60("1280x1024@60", Bundle.CpuData_SdiResolution_1280x1024_60()),
        SDI1280x1024_75("1280x1024@75", Bundle.CpuData_SdiResolution_1280x1024_75()),
        SDI1600x900_60("1600x900@60", Bundle.CpuData_SdiResolution_1600x900_60()),
        SDI1680x1050_60("1680x1050@60", Bundle.CpuData_SdiResolution_1680x1050_60()),
        NONE("", Bundle.CpuData_SdiResolution_None());

        private final String id;
        private final String displayName;

        private SdiResolution(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return displayName;
        }
    }
    
    /**
     * Ids 0 to 8 are the numbers stored after AUDIOCHP=; readData compares the parsed number with
     * getId in declaration order, and the first constant with that id is chosen.
     */
    public enum AudioChp implements Nameable {
        OFF(0, Bundle.CpuData_AudioChp_0()),
        AP1(1, Bundle.CpuData_AudioChp_1()),
        AP2(2, Bundle.CpuData_AudioChp_2()),
        AP3(3, Bundle.CpuData_AudioChp_3()),
        AP4(4, Bundle.CpuData_AudioChp_4()),
        AP5(5, Bundle.CpuData_AudioChp_5()),
        AP6(6, Bundle.CpuData_AudioChp_6()),
        AP7(7, Bundle.CpuData_AudioChp_7()),
        AP8(8, Bundle.CpuData_AudioChp_8());

        private final int id;
        private final String displayName;

        private AudioChp(int id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return displayName;
        }

    }

}
