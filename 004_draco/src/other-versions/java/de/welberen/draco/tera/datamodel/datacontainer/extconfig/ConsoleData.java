/*
 * Holds one set of console options: on/off flags, red frame width, duration and color, an SDI
 * resolution and a frame rate. readData rebuilds every value from a map of upper-case keys to
 * value texts, and writeData turns the enabled options back into CRLF-terminated lines on a byte
 * stream. Each setter passes the old and new value to firePropertyChange, so listeners see every
 * change made through a setter or through readData. The red frame support flag is set apart from
 * the other state, and how writeData encodes the red frame depends on its value at the moment
 * writeData runs.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants.FixColor;
import de.welberen.draco.tera.datamodel.communication.BasicTeraController;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds console options read from and written back as CRLF-terminated lines. Each FIELD_ name,
 * upper-cased, is the line key, and each PROPERTY_ name is the event name fired when that value
 * changes.
 */
public class ConsoleData extends AbstractData {
    /**
     * Every PROPERTY_ name is this prefix plus the field text, so a width change fires as
     * "ConsoleData.Enaredfrm.Width".
     */
    public static final String PROPERTY_BASE = "ConsoleData.";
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
    /**
     * Width, duration and color never appear as keys of their own in the lines. They travel inside
     * the ENAREDFRM value as width,duration,color, and these names only build the change-event
     * names.
     */
    public static final String FIELD_ENAREDFRM_WIDTH = "Enaredfrm.Width";
    public static final String PROPERTY_ENAREDFRM_WIDTH = PROPERTY_BASE + FIELD_ENAREDFRM_WIDTH;
    public static final String FIELD_ENAREDFRM_DURATION = "Enaredfrm.Duration";
    public static final String PROPERTY_ENAREDFRM_DURATION = PROPERTY_BASE + FIELD_ENAREDFRM_DURATION;
    public static final String FIELD_ENAREDFRM_COLOR = "Enaredfrm.Color";
    public static final String PROPERTY_ENAREDFRM_COLOR = PROPERTY_BASE + FIELD_ENAREDFRM_COLOR;
    public static final String FIELD_CENTERMODE = "Centermode";
    public static final String PROPERTY_CENTERMODE = PROPERTY_BASE + FIELD_CENTERMODE;
    /**
     * Read and written upper-cased as PARAM, and only the value V switches the option on.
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

    public static final String FIELD_SDIRESOLUTION = "SdiResolution";
    /**
     * In the lines, the resolution appears as its enum id alone, not under a key built from
     * FIELD_SDIRESOLUTION. This name is used for change events.
     */
    public static final String PROPERTY_SDIRESOLUTION = PROPERTY_BASE + FIELD_SDIRESOLUTION;
    public static final String FIELD_FRAMERATE = "Framerate";
    public static final String PROPERTY_FRAMERATE = PROPERTY_BASE + FIELD_FRAMERATE;
    /**
     * Zero is the value after initDefaults and after an unparseable FRAMERATE value, and it is a
     * value writeData does not write.
     */
    public static final int DEFAULT_FRAMERATE = 0;

    /**
     * Red frame width accepted when reading: 1..9, default 3.
     */
    public static final int ENAREDFRM_WIDTH_DEFAULT_VALUE = 3;
    public static final int ENAREDFRM_WIDTH_MIN_VALUE = 1;
    public static final int ENAREDFRM_WIDTH_MAX_VALUE = 9;

    /**
     * Red frame duration accepted when reading: 0..9, default 0.
     */
    public static final int ENAREDFRM_DURATION_DEFAULT_VALUE = 0;
    public static final int ENAREDFRM_DURATION_MIN_VALUE = 0;
    public static final int ENAREDFRM_DURATION_MAX_VALUE = 9;

    /**
     * Used after initDefaults, when the color part cannot be parsed, and when the color part names
     * FixColor.NONE's id.
     */
    public static final FixColor ENAREDFRM_COLOR_DEFAULT_VALUE = FixColor.BLUE;


    /**
     * The id is the key looked up in the attribute map and the text written out; the name is for
     * display. NONE has an empty id.
     */
    public enum SdiResolution implements Nameable {
        /**
         * readData tests the constants in this declaration order, so the order also decides which
         * resolution wins when several ids are present in one map.
         */
        SDI576i50("576I50", Bundle.ConsoleData_SdiResolution_576i50()), SDI720p50("720P50", Bundle.ConsoleData_SdiResolution_720p50()), SDI720p60("720P60", Bundle.ConsoleData_SdiResolution_720p60()),
        SDI1080p25("1080P25", Bundle.ConsoleData_SdiResolution_1080p25()), SDI1080p30("1080P30", Bundle.ConsoleData_SdiResolution_1080p30()), SDI1080i50("1080I50", Bundle.ConsoleData_SdiResolution_1080i50()),
        SDI1080i60("1080I60", Bundle.ConsoleData_SdiResolution_1080i60()),
        SDI1080p50A("1080P50A", Bundle.ConsoleData_SdiResolution_1080p50A()), SDI1080p60A("1080P60A", Bundle.ConsoleData_SdiResolution_1080p60A()),
        SDI1080p50B("1080P50B", Bundle.ConsoleData_SdiResolution_1080p50B()), SDI1080p60B("1080P60B", Bundle.ConsoleData_SdiResolution_1080p60B()),
        /**
         * Because NONE is the last constant, an empty key in the map can select it only when no
         * other id matched first.
         */
        NONE("", Bundle.ConsoleData_SdiResolution_None());
        private final String id;
        private final String displayName;

        private SdiResolution(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        /**
         * readData upper-cases this id for its lookup, and writeData writes it unchanged. Both
         * give the same text, because every id except NONE's empty one is already upper-case.
         */
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return displayName;
        }

    }

    /**
     * Each flag becomes true when its key was present in the last readData call or when its setter
     * turned it on. writeData writes a line only for flags that are true.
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
    /**
     * Width, duration and color only matter while enaredfrm is true. writeData sends them only
     * when the support flag below is also set; otherwise it writes the bare key.
     */
    private int enaredfrmwidth;
    private int enaredfrmduration;
    private FixColor enaredfrmcolor;
    private boolean centermode;
    private boolean paramV;
    private boolean enaaudio;
    private boolean disusbaud;
    private boolean enamicamp;
    private boolean display2;

    /**
     * Not null after initDefaults, which sets NONE to stand for "no resolution line".
     */
    private SdiResolution sdiResolution;
    private int framerate;

    /**
     * Starts false by Java default and keeps its value through initDefaults and readData, so only
     * its setter ever changes it.
     */
    private boolean isEnaRedFrmSupportedFromMsdAndFpga;

    /**
     * Defaults are applied after the superclass constructor has run. A new instance therefore
     * starts with every flag off, resolution NONE, frame rate 0 and the red frame at width 3,
     * duration 0 and BLUE.
     */
    public ConsoleData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
    }

    /**
     * Assigns the fields directly and fires no change events. Because readData calls this first,
     * each event readData then fires carries the default as its old value, not the value held
     * before the read.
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
        framerate = DEFAULT_FRAMERATE;

        enaredfrmwidth = ENAREDFRM_WIDTH_DEFAULT_VALUE;
        enaredfrmduration = ENAREDFRM_DURATION_DEFAULT_VALUE;
        enaredfrmcolor = ENAREDFRM_COLOR_DEFAULT_VALUE;
    }

    public boolean isR1080p50Hz() {
        return r1080p50Hz;
    }

    public void setR1080p50Hz(boolean r1080p50Hz) {
        // Each setter keeps the old value first, so the change event carries both the old and the
        // new value.
        boolean oldValue = this.r1080p50Hz;
        this.r1080p50Hz = r1080p50Hz;
        firePropertyChange(PROPERTY_R1080P50HZ, oldValue, r1080p50Hz);
    }

    public boolean isDisextosd() {
        return disextosd;
    }

    public void setDisextosd(boolean disextosd) {
        boolean oldValue = this.disextosd;
        this.disextosd = disextosd;
        firePropertyChange(PROPERTY_DISEXTOSD, oldValue, disextosd);
    }

    public boolean isEnaframe() {
        return enaframe;
    }

    public void setEnaframe(boolean enaframe) {
        boolean oldValue = this.enaframe;
        this.enaframe = enaframe;
        firePropertyChange(PROPERTY_ENAFRAME, oldValue, enaframe);
    }

    public boolean isEnaholdpic() {
        return enaholdpic;
    }

    public void setEnaholdpic(boolean enaholdpic) {
        boolean oldValue = this.enaholdpic;
        this.enaholdpic = enaholdpic;
        firePropertyChange(PROPERTY_ENAHOLDPIC, oldValue, enaholdpic);
    }

    public boolean isEnalostmr() {
        return enalostmr;
    }

    public void setEnalostmr(boolean enalostmr) {
        boolean oldValue = this.enalostmr;
        this.enalostmr = enalostmr;
        firePropertyChange(PROPERTY_ENALOSTMR, oldValue, enalostmr);
    }

    public boolean isEnaddctx() {
        return enaddctx;
    }

    public void setEnaddctx(boolean enaddctx) {
        boolean oldValue = this.enaddctx;
        this.enaddctx = enaddctx;
        firePropertyChange(PROPERTY_ENADDCTX, oldValue, enaddctx);
    }

    public boolean isEnaDvi() {
        return enadvi;
    }

    public void setEnaDvi(boolean enaDvi) {
        boolean oldValue = this.enadvi;
        this.enadvi = enaDvi;
        firePropertyChange(PROPERTY_ENADVI, oldValue, enaDvi);
    }

    public boolean isEnaHdmi() {
        return enahdmi;
    }

    public void setEnaHdmi(boolean enaHdmi) {
        boolean oldValue = this.enahdmi;
        this.enahdmi = enaHdmi;
        firePropertyChange(PROPERTY_ENAHDMI, oldValue, enaHdmi);
    }

    public boolean isEnaTempOsd() {
        return enatemposd;
    }

    public void setEnaTempOsd(boolean enaTempOsd) {
        boolean oldValue = this.enatemposd;
        this.enatemposd = enaTempOsd;
        firePropertyChange(PROPERTY_ENATEMPOSD, oldValue, enaTempOsd);
    }

    public boolean isEnaRedFrm() {
        return enaredfrm;
    }

    /**
     * Switching the flag fires only its own event and leaves width, duration and color as they
     * are.
     */
    public void setEnaRedFrm(boolean enaRedFrm) {
        boolean oldValue = this.enaredfrm;
        this.enaredfrm = enaRedFrm;
        firePropertyChange(PROPERTY_ENAREDFRM, oldValue, enaRedFrm);
    }

    public int getEnaRedFrmWidth() {
        return enaredfrmwidth;
    }

    /**
     * The setters take any value. The 1..9 width and 0..9 duration limits are applied only in
     * readData.
     */
    public void setEnaRedFrmWidth(int enaRedFrmWidth) {
        int oldValue = this.enaredfrmwidth;
        this.enaredfrmwidth = enaRedFrmWidth;
        firePropertyChange(PROPERTY_ENAREDFRM_WIDTH, oldValue, enaRedFrmWidth);
    }

    public int getEnaRedFrmDuration() {
        return this.enaredfrmduration;
    }

    public void setEnaRedFrmDuration(int enaRedFrmDuration) {
        int oldValue = this.enaredfrmduration;
        this.enaredfrmduration = enaRedFrmDuration;
        firePropertyChange(PROPERTY_ENAREDFRM_DURATION, oldValue, enaRedFrmDuration);
    }

    public FixColor getEnaRedFrmColor() {
        return this.enaredfrmcolor;
    }

    /**
     * While the red frame is enabled and supported, writeData calls getId on the stored color to
     * build the line.
     */
    public void setEnaRedFrmColor(FixColor enaRedFrmColor) {
        FixColor oldValue = this.enaredfrmcolor;
        this.enaredfrmcolor = enaRedFrmColor;
        firePropertyChange(PROPERTY_ENAREDFRM_COLOR, oldValue, enaRedFrmColor);
    }

    /**
     * Unlike the other setters, this fires no change event. It only decides how writeData encodes
     * the red frame entry.
     */
    public void setEnaRedFrmSupportedFromMsdAndFpga(boolean isMsdAndFpgaEnaredfrmValid) {
        this.isEnaRedFrmSupportedFromMsdAndFpga = isMsdAndFpgaEnaredfrmValid;
    }

    public boolean isCentermode() {
        return centermode;
    }

    public void setCentermode(boolean centermode) {
        boolean oldValue = this.centermode;
        this.centermode = centermode;
        firePropertyChange(PROPERTY_CENTERMODE, oldValue, centermode);
    }

    public boolean isParamV() {
        return paramV;
    }

    public void setParamV(boolean paramV) {
        boolean oldValue = this.paramV;
        this.paramV = paramV;
        firePropertyChange(PROPERTY_PARAMV, oldValue, paramV);
    }

    public boolean isEnaaudio() {
        return enaaudio;
    }

    public void setEnaaudio(boolean enaaudio) {
        boolean oldValue = this.enaaudio;
        this.enaaudio = enaaudio;
        firePropertyChange(PROPERTY_ENAAUDIO, oldValue, enaaudio);
    }

    public boolean isDisusbaud() {
        return disusbaud;
    }

    public void setDisusbaud(boolean disusbaud) {
        boolean oldValue = this.disusbaud;
        this.disusbaud = disusbaud;
        firePropertyChange(PROPERTY_DISUSBAUD, oldValue, disusbaud);
    }

    public boolean isEnamicamp() {
        return enamicamp;
    }

    public void setEnamicamp(boolean enamicamp) {
        boolean oldValue = this.enamicamp;
        this.enamicamp = enamicamp;
        firePropertyChange(PROPERTY_ENAMICAMP, oldValue, enamicamp);
    }

    public boolean isDisplay2() {
        return display2;
    }

    public void setDisplay2(boolean display2) {
        boolean oldValue = this.display2;
        this.display2 = display2;
        firePropertyChange(PROPERTY_DISPLAY2, oldValue, display2);
    }

    public SdiResolution getSdiResolution() {
        return sdiResolution;
    }

    /**
     * writeData compares against NONE to decide whether a resolution line is written at all.
     */
    public void setSdiResolution(SdiResolution sdiResolution) {
        SdiResolution oldValue = this.sdiResolution;
        this.sdiResolution = sdiResolution;
        firePropertyChange(PROPERTY_SDIRESOLUTION, oldValue, sdiResolution);
    }

    public int getFramerate() {
        return framerate;
    }

    /**
     * Any int is stored here, but writeData writes only rates above zero.
     */
    public void setFramerate(int framerate) {
        int oldValue = this.framerate;
        this.framerate = framerate;
        firePropertyChange(PROPERTY_FRAMERATE, oldValue, framerate);
    }

    /**
     * Expects a map from upper-case keys to their value texts, for example "ENAREDFRM" to "5,2,4"
     * or "FRAMERATE" to "25". For most flags, the key alone is what counts.
     */
    public void readData(Map<String, String> attributes) {
        // Starting from defaults makes every key missing from the map read as off. Most options
        // are flags that their key alone turns on, whatever its value. Keys are looked up
        // upper-cased, so the map must hold upper-case keys. Every value set goes through a setter
        // and so fires a change event.
        initDefaults();

        if (attributes.containsKey(FIELD_R1080P50HZ.toUpperCase())) {
            setR1080p50Hz(true);
        }
        if (attributes.containsKey(FIELD_DISEXTOSD.toUpperCase())) {
            setDisextosd(true);
        }
        if (attributes.containsKey(FIELD_ENAFRAME.toUpperCase())) {
            setEnaframe(true);
        }
        if (attributes.containsKey(FIELD_ENAHOLDPIC.toUpperCase())) {
            setEnaholdpic(true);
        }
        if (attributes.containsKey(FIELD_ENALOSTMR.toUpperCase())) {
            setEnalostmr(true);
        }
        if (attributes.containsKey(FIELD_ENADDCTX.toUpperCase())) {
            setEnaddctx(true);
        }
        if (attributes.containsKey(FIELD_ENADVI.toUpperCase())) {
            setEnaDvi(true);
        }
        if (attributes.containsKey(FIELD_ENAHDMI.toUpperCase())) {
            setEnaHdmi(true);
        }
        if (attributes.containsKey(FIELD_ENATEMPOSD.toUpperCase())) {
            setEnaTempOsd(true);
        }
        if (attributes.containsKey(FIELD_ENAREDFRM.toUpperCase())) {
            setEnaRedFrm(true);
            // Boolean.parseBoolean is true only for "true" in any letter case. That value skips
            // the parsing below, so the red frame is on with width 3, duration 0 and BLUE.
            String value = attributes.get(FIELD_ENAREDFRM.toUpperCase());
            // value format: width,duration,color
            if (!Boolean.parseBoolean(value)) {
                // Counts commas by comparing lengths. Only a value with exactly two commas, such
                // as "5,2,4", is split into width, duration and color. Any other shape leaves all
                // three at the defaults set by initDefaults.
                int countComma = (value.length() - value.replace(",", "").length());
                // For "5,2,4" the length is 5 and "524" is 3, giving 2. "5,2" gives 1 and
                // "5,2,4,1" gives 3, and both are left at the defaults.
                if (countComma == 2) {
                    try {
                        // Width comes from the text before the first comma. Outside 1..9 or not a
                        // number, it falls back to 3; "12,2,4" gives width 3 and duration 2.
                        int width = Integer.parseInt(value.substring(0, value.indexOf(",")));
                        if (width >= ENAREDFRM_WIDTH_MIN_VALUE && width <= ENAREDFRM_WIDTH_MAX_VALUE) {
                            setEnaRedFrmWidth(width);
                        } else {
                            setEnaRedFrmWidth(ENAREDFRM_WIDTH_DEFAULT_VALUE);
                        }
                    } catch(NumberFormatException e) {
                        // An empty first part, as in ",2,4", makes parseInt throw. Width then
                        // becomes 3 and the exception is logged at SEVERE with no message.
                        setEnaRedFrmWidth(ENAREDFRM_WIDTH_DEFAULT_VALUE);
                        BasicTeraController.LOG.log(Level.SEVERE, null, e);
                    }
                    try {
                        // Duration is the text between the first and last comma. Outside 0..9 or
                        // unparseable, it falls back to 0. Each part is checked on its own, so a
                        // bad width does not disturb the duration.
                        int duration = Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(",")));
                        if (duration >= ENAREDFRM_DURATION_MIN_VALUE && duration <= ENAREDFRM_DURATION_MAX_VALUE) {
                            setEnaRedFrmDuration(duration);
                        } else {
                            setEnaRedFrmDuration(ENAREDFRM_DURATION_DEFAULT_VALUE);
                        }
                    } catch(NumberFormatException e) {
                        // An empty middle part, as in "5,,4", parses as nothing and sets duration
                        // 0.
                        setEnaRedFrmDuration(ENAREDFRM_DURATION_DEFAULT_VALUE);
                        BasicTeraController.LOG.log(Level.SEVERE, null, e);
                    }
                    // The color starts at BLUE, so any failure below leaves BLUE in place.
                    FixColor color = ConsoleData.ENAREDFRM_COLOR_DEFAULT_VALUE;
                    try {
                        // The text after the last comma is parsed as an integer; for "5,2,4" that
                        // is "4", giving id 4. NumberFormatException is a subclass of
                        // IllegalArgumentException, so unparseable text lands in the catch below.
                        int colorId = Integer.parseInt(value.substring(value.lastIndexOf(",") + 1).toLowerCase());
                        // An id equal to FixColor.NONE's id keeps BLUE rather than storing NONE.
                        if (colorId != FixColor.NONE.getId()) {
                            color = FixColor.valueOfId(colorId);
                        }
                    } catch (IllegalArgumentException ex) {
                        // Any IllegalArgumentException from the parse or the id lookup is logged
                        // at SEVERE, and color keeps its BLUE start value.
                        BasicTeraController.LOG.log(Level.SEVERE, null, ex);
                    }
                    // Reached on both success and failure, so in this branch the color is always
                    // set through its setter and fires an event.
                    setEnaRedFrmColor(color);
                }
            }
        }
        if (attributes.containsKey(FIELD_CENTERMODE.toUpperCase())) {
            setCentermode(true);
        }
        if (attributes.containsKey(FIELD_PARAMV.toUpperCase())) {
            // Only the exact, case-sensitive value "V" turns this on. The key with any other value
            // leaves it false.
            if (attributes.get(FIELD_PARAMV.toUpperCase()).equals("V")) {
                setParamV(true);
            }
        }
        if (attributes.containsKey(FIELD_ENAAUDIO.toUpperCase())) {
            setEnaaudio(true);
        }
        if (attributes.containsKey(FIELD_DISUSBAUD.toUpperCase())) {
            setDisusbaud(true);
        }
        if (attributes.containsKey(FIELD_ENAMICAMP.toUpperCase())) {
            setEnamicamp(true);
        }
        if (attributes.containsKey(FIELD_DISPLAY2.toUpperCase())) {
            setDisplay2(true);
        }
        // Records whether the loop matched, so that the fallback below runs only when no id was
        // present.
        boolean sdiResolutionFound = false;
        // Checks ids in declaration order and stops at the first one present. If several
        // resolution keys exist, the earliest enum constant wins.
        for (SdiResolution sr : SdiResolution.values()) {
            // Upper-casing leaves the ids unchanged, since they are already upper-case. A map
            // holding "1080I50" therefore selects SDI1080i50.
            if (attributes.containsKey(sr.getId().toUpperCase())) {
                setSdiResolution(sr);
                sdiResolutionFound = true;
                break;
            }
        }
        // Covers a map holding none of the ids; NONE is the same value initDefaults already set.
        if (!sdiResolutionFound) {
            setSdiResolution(SdiResolution.NONE);
        }

        // Without the key, the frame rate stays at the 0 set by initDefaults and no event fires
        // for it.
        if (attributes.containsKey(FIELD_FRAMERATE.toUpperCase())) {
            try {
                // A value such as "25" gives 25. A negative value such as "-5" is also stored,
                // because only the parse can fail here.
                setFramerate(Integer.parseInt(attributes.get(FIELD_FRAMERATE.toUpperCase())));
            } catch (Exception e) {
                // Catches any exception, so a non-numeric value like "abc", or a key with a null
                // value, both give 0.
                setFramerate(DEFAULT_FRAMERATE);
            }
        }
    }

    /**
     * Each enabled option becomes one line ending in CRLF, in this fixed order. Disabled flags
     * write nothing. getBytes uses the platform default charset.
     */
    public void writeData(ByteArrayOutputStream baos) throws IOException {
        // Lines come out in the order of these checks. readData looks keys up in a map, so the
        // order does not matter when reading.
        if (isR1080p50Hz()) {
            baos.write(FIELD_R1080P50HZ.getBytes());
            baos.write("\r\n".getBytes());
        }

        if (isDisextosd()) {
            // Upper-casing the key matches the upper-case lookup readData performs.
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
            // initDefaults never resets this flag and readData never sets it. While it is false,
            // only the bare key is written and width, duration and color are dropped.
            if(!isEnaRedFrmSupportedFromMsdAndFpga){
                // The bare-key form, the same shape as the simple flags, carries no width,
                // duration or color.
                baos.write(ConsoleData.FIELD_ENAREDFRM.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            } else {
                // Writes the form readData parses back: width 3, duration 0 and color id c give
                // "ENAREDFRM=3,0,c".
                StringBuilder sb = new StringBuilder(100);
                sb.append(ConsoleData.FIELD_ENAREDFRM.toUpperCase());
                sb.append("=");
                sb.append(getEnaRedFrmWidth());
                sb.append(",");
                sb.append(getEnaRedFrmDuration());
                sb.append(",");
                // Writes the color as its FixColor id, the same kind of number readData passes to
                // FixColor.valueOfId.
                sb.append(getEnaRedFrmColor().getId());
                sb.append("\r\n");
                baos.write(sb.toString().getBytes());
            }
        }

        if (isCentermode()) {
            baos.write(FIELD_CENTERMODE.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }

        if (isParamV()) {
            // Produces "PARAM=V", the only value readData turns back into true.
            StringBuilder sb = new StringBuilder(20);
            sb.append(FIELD_PARAMV.toUpperCase());
            sb.append("=V\r\n");
            baos.write(sb.toString().getBytes());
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

        // NONE has an empty id and is never written; for the others the id alone makes up the
        // line.
        if (getSdiResolution() != SdiResolution.NONE) {
            // For example, SDI1080i50 writes the line "1080I50", which readData finds again by
            // that id.
            baos.write(getSdiResolution().getId().getBytes());
            baos.write("\r\n".getBytes());
        }

        // Zero and negative rates are not written, so they read back as DEFAULT_FRAMERATE.
        if (getFramerate() > 0) {
            // For example, a rate of 25 gives "FRAMERATE=25\r\n", which readData parses back to
            // 25.
            StringBuilder sb = new StringBuilder(20);
            sb.append(FIELD_FRAMERATE.toUpperCase());
            sb.append("=");
            sb.append(getFramerate());
            sb.append("\r\n");
            baos.write(sb.toString().getBytes());
        }
    }

}
