/*
 * Holds a console's set of on/off display and audio options plus one SDI output resolution. It
 * fills them from a map of configuration keys and writes them back as text lines. readData resets
 * everything through initDefaults, then turns on each option whose uppercased field name appears
 * as a key, so a missing key leaves that option off. writeData emits one CRLF-terminated line for
 * each option that is on. Each setter reports its change under a PROPERTY_ name through
 * firePropertyChange, so listeners see every option that reading turns on.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class ConsoleData extends AbstractData {
    
    /**
     * Prefix for the property-change event names; each PROPERTY_ constant is this prefix plus its
     * FIELD_ name, so PROPERTY_ENAHDMI is "ConsoleData.Enahdmi".
     */
    public static final String PROPERTY_BASE = "ConsoleData.";
    
    /**
     * The FIELD_ names double as configuration keys: readData looks each one up in uppercase form,
     * so this one is matched as "1080P50HZ" and "Enahdmi" as "ENAHDMI".
     */
    public static final String FIELD_R1080P50HZ = "1080p50Hz";
    public static final String PROPERTY_R1080P50HZ = PROPERTY_BASE + FIELD_R1080P50HZ;

    public static final String FIELD_DISEXTOSD = "Disextosd";
    public static final String PROPERTY_DISEXTOSD = PROPERTY_BASE + FIELD_DISEXTOSD;

    public static final String FIELD_ENAFRAME = "Enaframe";
    public static final String PROPERTY_ENAFRAME = PROPERTY_BASE + FIELD_ENAFRAME;

    public static final String FIELD_ENAHOLDPIC = "Enaholdpic";
    public static final String PROPERTY_ENAHOLDPIC = PROPERTY_BASE + FIELD_ENAHOLDPIC;

    public static final String FIELD_ENALOSTMR = "Enalostmr";
    public static final String PROPERTY_ENALOSTMR = PROPERTY_BASE + FIELD_ENALOSTMR;

    public static final String FIELD_ENADDCTX = "Enaddctx";
    public static final String PROPERTY_ENADDCTX = PROPERTY_BASE + FIELD_ENADDCTX;

    public static final String FIELD_ENADVI = "Enadvi";
    public static final String PROPERTY_ENADVI = PROPERTY_BASE + FIELD_ENADVI;

    public static final String FIELD_ENAHDMI = "Enahdmi";
    public static final String PROPERTY_ENAHDMI = PROPERTY_BASE + FIELD_ENAHDMI;

    public static final String FIELD_ENATEMPOSD = "Enatemposd";
    public static final String PROPERTY_ENATEMPOSD = PROPERTY_BASE + FIELD_ENATEMPOSD;

    public static final String FIELD_ENAREDFRM = "Enaredfrm";
    public static final String PROPERTY_ENAREDFRM = PROPERTY_BASE + FIELD_ENAREDFRM;

    public static final String FIELD_CENTERMODE = "Centermode";
    public static final String PROPERTY_CENTERMODE = PROPERTY_BASE + FIELD_CENTERMODE;

    /**
     * Unlike the other FIELD_ keys, this one turns its option on only when its value is exactly
     * "V"; see readData and writeData.
     */
    public static final String FIELD_PARAMV = "Param";
    public static final String PROPERTY_PARAMV = PROPERTY_BASE + FIELD_PARAMV;

    public static final String FIELD_ENAAUDIO = "Enaaudio";
    public static final String PROPERTY_ENAAUDIO = PROPERTY_BASE + FIELD_ENAAUDIO;

    public static final String FIELD_DISUSBAUD = "Disusbaud";
    public static final String PROPERTY_DISUSBAUD = PROPERTY_BASE + FIELD_DISUSBAUD;

    public static final String FIELD_ENAMICAMP = "Enamicamp";
    public static final String PROPERTY_ENAMICAMP = PROPERTY_BASE + FIELD_ENAMICAMP;

    public static final String FIELD_DISPLAY2 = "Display2";
    public static final String PROPERTY_DISPLAY2 = PROPERTY_BASE + FIELD_DISPLAY2;

    /**
     * This name is never looked up or written as a key. The resolution is stored by the id of the
     * chosen SdiResolution constant, and this name only labels the property-change event.
     */
    public static final String FIELD_SDIRESOLUTION = "SdiResolution";
    public static final String PROPERTY_SDIRESOLUTION = PROPERTY_BASE + FIELD_SDIRESOLUTION;

    /**
     * Each flag is false unless readData finds its key or a setter turns it on.
     */
    private boolean r1080p50Hz;
    private boolean disextosd;
    private boolean enaframe;
    private boolean enaholdpic;
    private boolean enalostmr;
    private boolean enaddctx;

    private boolean enadvi;
    private boolean enahdmi;
    private boolean enatemposd;
    private boolean enaredfrm;
    private boolean centermode;

    private boolean paramV;
    private boolean enaaudio;
    private boolean disusbaud;
    private boolean enamicamp;
    private boolean display2;

    /**
     * Reset to NONE by initDefaults; writeData writes nothing for it while it is NONE.
     */
    private SdiResolution sdiResolution;

    /**
     * Runs initDefaults after the superclass constructor, so every flag starts false and the
     * resolution starts as NONE.
     */
    public ConsoleData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
    }

    /**
     * SDI output resolutions. The id is the token used in the configuration text, and getName
     * returns the display text taken from Bundle. readData tries the constants in declaration
     * order, so that order decides which one wins when several ids are present.
     */
    public enum SdiResolution implements Nameable {
        SDI576i50("576I50", Bundle.ConsoleData_SdiResolution_576i50()),
        SDI720p50("720P50", Bundle.ConsoleData_SdiResolution_720p50()),
        SDI720p60("720P60", Bundle.ConsoleData_SdiResolution_720p60()),
        SDI1080p25("1080P25", Bundle.ConsoleData_SdiResolution_1080p25()),
        SDI1080p30("1080P30", Bundle.ConsoleData_SdiResolution_1080p30()),
        SDI1080i50("1080I50", Bundle.ConsoleData_SdiResolution_1080i50()),
        SDI1080i60("1080I60", Bundle.ConsoleData_SdiResolution_1080i60()),
        SDI1080p50A("1080P50A", Bundle.ConsoleData_SdiResolution_1080p50A()),
        SDI1080p60A("1080P60A", Bundle.ConsoleData_SdiResolution_1080p60A()),
        SDI1080p50B("1080P50B", Bundle.ConsoleData_SdiResolution_1080p50B()),
        SDI1080p60B("1080P60B", Bundle.ConsoleData_SdiResolution_1080p60B()),
        /**
         * Stands for no resolution chosen; writeData emits no resolution line for it.
         */
        NONE("", Bundle.ConsoleData_SdiResolution_None());

        private final String id;
        private final String displayName;

        SdiResolution(final String id, final String displayName) {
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
     * Assigns the fields directly instead of calling the setters, so a reset fires no
     * property-change events for these fields. readData calls this first and then fires events
     * only for the options it turns on.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        r1080p50Hz = false;
        disextosd = false;
        enaframe = false;
        enaholdpic = false;
        enalostmr = false;
        enaddctx = false;
        enadvi = false;
        enahdmi = false;
        enatemposd = false;
        enaredfrm = false;
        centermode = false;
        paramV = false;
        enaaudio = false;
        disusbaud = false;
        enamicamp = false;
        display2 = false;
        sdiResolution = SdiResolution.NONE;
    }

    public boolean isR1080p50Hz() {
        return r1080p50Hz;
    }

    /**
     * Every setter here follows the same pattern: keep the old value, store the new one, then pass
     * both to firePropertyChange under the matching PROPERTY_ name.
     */
    public void setR1080p50Hz(final boolean r1080p50Hz) {
        final boolean oldValue = this.r1080p50Hz;
        this.r1080p50Hz = r1080p50Hz;

        firePropertyChange(PROPERTY_R1080P50HZ, oldValue, r1080p50Hz);
    }
    
    public boolean isDisextosd() {
        return disextosd;
    }

    public void setDisextosd(final boolean disextosd) {
        final boolean oldValue = this.disextosd;
        this.disextosd = disextosd;

        firePropertyChange(PROPERTY_DISEXTOSD, oldValue, disextosd);
    }
    
    public boolean isEnaframe() {
        return enaframe;
    }
    
    public void setEnaframe(final boolean enaframe) {
        final boolean oldValue = this.enaframe;
        this.enaframe = enaframe;

        firePropertyChange(PROPERTY_ENAFRAME, oldValue, enaframe);
    }

    public boolean isEnaholdpic() {
        return enaholdpic;
    }

    public void setEnaholdpic(final boolean enaholdpic) {
        final boolean oldValue = this.enaholdpic;
        this.enaholdpic = enaholdpic;

        firePropertyChange(PROPERTY_ENAHOLDPIC, oldValue, enaholdpic);
    }

    public boolean isEnalostmr() {
        return enalostmr;
    }

    public void setEnalostmr(final boolean enalostmr) {
        final boolean oldValue = this.enalostmr;
        this.enalostmr = enalostmr;

        firePropertyChange(PROPERTY_ENALOSTMR, oldValue, enalostmr);
    }

    public boolean isEnaddctx() {
        return enaddctx;
    }

    public void setEnaddctx(final boolean enaddctx) {
        final boolean oldValue = this.enaddctx;
        this.enaddctx = enaddctx;

        firePropertyChange(PROPERTY_ENADDCTX, oldValue, enaddctx);
    }

    public boolean isEnaDvi() {
        return enadvi;
    }

    public void setEnaDvi(final boolean enadvi) {
        final boolean oldValue = this.enadvi;
        this.enadvi = enadvi;

        firePropertyChange(PROPERTY_ENADVI, oldValue, enadvi);
    }

    public boolean isEnaHdmi() {
        return enahdmi;
    }

    public void setEnaHdmi(final boolean enahdmi) {
        final boolean oldValue = this.enahdmi;
        this.enahdmi = enahdmi;

        firePropertyChange(PROPERTY_ENAHDMI, oldValue, enahdmi);
    }

    public boolean isEnaTempOsd() {
        return enatemposd;
    }

    public void setEnaTempOsd(final boolean enatemposd) {
        final boolean oldValue = this.enatemposd;
        this.enatemposd = enatemposd;

        firePropertyChange(PROPERTY_ENATEMPOSD, oldValue, enatemposd);
    }

    public boolean isEnaRedFrm() {
        return enaredfrm;
    }

    public void setEnaRedFrm(final boolean enaredfrm) {
        final boolean oldValue = this.enaredfrm;
        this.enaredfrm = enaredfrm;

        firePropertyChange(PROPERTY_ENAREDFRM, oldValue, enaredfrm);
    }

    public boolean isCentermode() {
        return centermode;
    }

    public void setCentermode(final boolean centermode) {
        final boolean oldValue = this.centermode;
        this.centermode = centermode;

        firePropertyChange(PROPERTY_CENTERMODE, oldValue, centermode);
    }

    public boolean isParamV() {
        return paramV;
    }

    public void setParamV(final boolean paramV) {
        final boolean oldValue = this.paramV;
        this.paramV = paramV;

        firePropertyChange(PROPERTY_PARAMV, oldValue, paramV);
    }

    public boolean isEnaaudio() {
        return enaaudio;
    }

    public void setEnaaudio(final boolean enaaudio) {
        final boolean oldValue = this.enaaudio;
        this.enaaudio = enaaudio;

        firePropertyChange(PROPERTY_ENAAUDIO, oldValue, enaaudio);
    }

    public boolean isDisusbaud() {
        return disusbaud;
    }

    public void setDisusbaud(final boolean disusbaud) {
        final boolean oldValue = this.disusbaud;
        this.disusbaud = disusbaud;

        firePropertyChange(PROPERTY_DISUSBAUD, oldValue, disusbaud);
    }

    public boolean isEnamicamp() {
        return enamicamp;
    }
    
    public void setEnamicamp(final boolean enamicamp) {
        final boolean oldValue = this.enamicamp;
        this.enamicamp = enamicamp;

        firePropertyChange(PROPERTY_ENAMICAMP, oldValue, enamicamp);
    }

    public boolean isDisplay2() {
        return display2;
    }
    
    public void setDisplay2(final boolean display2) {
        final boolean oldValue = this.display2;
        this.display2 = display2;

        firePropertyChange(PROPERTY_DISPLAY2, oldValue, display2);
    }

    public SdiResolution getSdiResolution() {
        return sdiResolution;
    }

    /**
     * Any constant is accepted; choosing NONE means writeData writes no resolution line.
     */
    public void setSdiResolution(final SdiResolution sdiResolution) {
        final SdiResolution oldValue = this.sdiResolution;
        this.sdiResolution = sdiResolution;

        firePropertyChange(PROPERTY_SDIRESOLUTION, oldValue, sdiResolution);
    }

    /**
     * Keys count by presence alone, and their values are ignored, except for PARAM. For example, a
     * map with keys "ENAHDMI", "PARAM"="V" and "720P50" leaves enahdmi and paramV true,
     * sdiResolution at SDI720p50, and every other flag false.
     */
    public void readData(Map<String, String> map) {
        // Resetting first makes any option absent from this map end up off, instead of keeping the
        // value from an earlier read or setter call.
        initDefaults();

        if (map.containsKey(FIELD_R1080P50HZ.toUpperCase())) { setR1080p50Hz(true); }
        if (map.containsKey(FIELD_DISEXTOSD.toUpperCase())) { setDisextosd(true); }
        if (map.containsKey(FIELD_ENAFRAME.toUpperCase())) { setEnaframe(true); }
        if (map.containsKey(FIELD_ENAHOLDPIC.toUpperCase())) { setEnaholdpic(true); }
        if (map.containsKey(FIELD_ENALOSTMR.toUpperCase())) { setEnalostmr(true); }
        if (map.containsKey(FIELD_ENADDCTX.toUpperCase())) { setEnaddctx(true); }
        if (map.containsKey(FIELD_ENADVI.toUpperCase())) { setEnaDvi(true); }
        if (map.containsKey(FIELD_ENAHDMI.toUpperCase())) { setEnaHdmi(true); }
        if (map.containsKey(FIELD_ENATEMPOSD.toUpperCase())) { setEnaTempOsd(true); }
        if (map.containsKey(FIELD_ENAREDFRM.toUpperCase())) { setEnaRedFrm(true); }
        if (map.containsKey(FIELD_CENTERMODE.toUpperCase())) { setCentermode(true); }
        // PARAM counts only when its value equals "V"; with "PARAM"="X" paramV stays false even
        // though the key is present.
        if (map.containsKey(FIELD_PARAMV.toUpperCase())) {
            if (map.get(FIELD_PARAMV.toUpperCase()).equals("V")) {
                setParamV(true);
            }
        }
        if (map.containsKey(FIELD_ENAAUDIO.toUpperCase())) { setEnaaudio(true); }
        if (map.containsKey(FIELD_DISUSBAUD.toUpperCase())) { setDisusbaud(true); }
        if (map.containsKey(FIELD_ENAMICAMP.toUpperCase())) { setEnamicamp(true); }
        if (map.containsKey(FIELD_DISPLAY2.toUpperCase())) { setDisplay2(true); }

        // Picks the first SdiResolution whose uppercased id is a key. With both "720P50" and
        // "1080P25" present, the loop stops at SDI720p50 because that constant is declared
        // earlier.
        boolean sdiResolutionFound = false;
        for (final SdiResolution sr : SdiResolution.values()) {
            if (map.containsKey(sr.getId().toUpperCase())) {
                setSdiResolution(sr);
                sdiResolutionFound = true;
                break;
            }
        }
        // When no id matched, NONE is set explicitly through the setter rather than left from the
        // reset.
        if (!sdiResolutionFound) {
            setSdiResolution(SdiResolution.NONE);
        }

    }

    /**
     * Appends one line per option that is on, each ended by CR LF, in the order the fields are
     * declared. The bytes come from String.getBytes, so they use the platform default charset.
     * Continuing the readData example, the output is "ENAHDMI\r\nPARAM=V\r\n720P50\r\n". An object
     * still at its defaults writes no bytes.
     */
    public void writeData(ByteArrayOutputStream baos) throws IOException {
        if (isR1080p50Hz()) {
            // This name is written as declared, without toUpperCase, so the line reads
            // "1080p50Hz".
            baos.write(FIELD_R1080P50HZ.getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isDisextosd()) {
            baos.write(FIELD_DISEXTOSD.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaframe()) {
            baos.write(FIELD_ENAFRAME.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaholdpic()) {
            baos.write(FIELD_ENAHOLDPIC.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnalostmr()) {
            baos.write(FIELD_ENALOSTMR.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaddctx()) {
            baos.write(FIELD_ENADDCTX.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaDvi()) {
            baos.write(FIELD_ENADVI.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaHdmi()) {
            baos.write(FIELD_ENAHDMI.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaTempOsd()) {
            baos.write(FIELD_ENATEMPOSD.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaRedFrm()) {
            baos.write(FIELD_ENAREDFRM.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isCentermode()) {
            baos.write(FIELD_CENTERMODE.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isParamV()) {
            // PARAM is the only option written as key=value. This gives the "PARAM=V" line that
            // readData checks for.
            baos.write((FIELD_PARAMV.toUpperCase() + "=V\r\n").getBytes());
        }
        if (isEnaaudio()) {
            baos.write(FIELD_ENAAUDIO.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isDisusbaud()) {
            baos.write(FIELD_DISUSBAUD.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnamicamp()) {
            baos.write(FIELD_ENAMICAMP.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isDisplay2()) {
            baos.write(FIELD_DISPLAY2.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        // The id is written without toUpperCase. Every id is declared in uppercase, which matches
        // the uppercased form readData compares against.
        if (getSdiResolution() != SdiResolution.NONE) {
            baos.write(getSdiResolution().getId().getBytes());
            baos.write("\r\n".getBytes());
        }
    }
}
