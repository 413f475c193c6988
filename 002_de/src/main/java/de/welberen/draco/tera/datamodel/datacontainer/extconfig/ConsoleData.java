/*
 * Holds one console's options for the extconsole.cfg file as typed fields, loads them from a
 * parsed key/value map and writes them back out as CRLF-terminated lines. readData() first resets
 * every field through initDefaults() and then calls the matching setter for each key found, so
 * each value read in fires a property change. writeData() goes the other way and emits one line
 * per enabled flag, non-zero framerate or non-empty address, in a fixed order. The red-frame
 * option is the only one that carries sub-values (width, duration, color id). Whether those
 * sub-values are written depends on a support flag that is set from outside and is not reset by
 * initDefaults().
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class ConsoleData extends AbstractData {

    /**
     * Used only to record parse failures of the red-frame sub-values in readData(); the log
     * message is empty and the exception carries the detail.
     */
    private static final System.Logger LOG = System.getLogger(ConsoleData.class.getName());

    // Field-Constants
//FIXME was tun die Werte im extconsole.cfg mit? Standardwerte bei Neuanlage / Kopie / Austausch?
    public static final String PROPERTY_BASE = "ConsoleData.";

    /**
     * Each FIELD_ constant is the key spelled in the config file; readData() and writeData()
     * upper-case it before use. Each PROPERTY_ constant prefixes it with PROPERTY_BASE to name the
     * change event, e.g. "ConsoleData.Enadvi".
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
    public static final String FIELD_DISRED = "Disred";
    public static final String PROPERTY_DISRED = PROPERTY_BASE + FIELD_DISRED;
    public static final String FIELD_ENAREDFRM = "Enaredfrm";
    public static final String PROPERTY_ENAREDFRM = PROPERTY_BASE + FIELD_ENAREDFRM;
    /**
     * The Width, Duration and Color FIELD_ names are never keys in the file; they only build event
     * names such as "ConsoleData.Enaredfrm.Width", because the three values share the single
     * Enaredfrm line.
     */
    public static final String FIELD_ENAREDFRM_WIDTH = FIELD_ENAREDFRM + ".Width";
    public static final String PROPERTY_ENAREDFRM_WIDTH = PROPERTY_BASE + FIELD_ENAREDFRM_WIDTH;
    public static final String FIELD_ENAREDFRM_DURATION = FIELD_ENAREDFRM + ".Duration";
    public static final String PROPERTY_ENAREDFRM_DURATION = PROPERTY_BASE + FIELD_ENAREDFRM_DURATION;
    public static final String FIELD_ENAREDFRM_COLOR = FIELD_ENAREDFRM + ".Color";
    public static final String PROPERTY_ENAREDFRM_COLOR = PROPERTY_BASE + FIELD_ENAREDFRM_COLOR;
    public static final String FIELD_CENTERMODE = "Centermode";
    public static final String PROPERTY_CENTERMODE = PROPERTY_BASE + FIELD_CENTERMODE;
    /**
     * The file has a single PARAM key whose value is one letter; the four suffixed names exist so
     * that each letter gets its own boolean field and event name, e.g. "ConsoleData.ParamA".
     */
    public static final String FIELD_PARAM = "Param";
    public static final String FIELD_PARAMA = FIELD_PARAM + "A";
    public static final String PROPERTY_PARAMA = PROPERTY_BASE + FIELD_PARAMA;
    public static final String FIELD_PARAME = FIELD_PARAM + "E";
    public static final String PROPERTY_PARAME = PROPERTY_BASE + FIELD_PARAME;
    public static final String FIELD_PARAMP = FIELD_PARAM + "P";
    public static final String PROPERTY_PARAMP = PROPERTY_BASE + FIELD_PARAMP;
    public static final String FIELD_PARAMV = FIELD_PARAM + "V";
    public static final String PROPERTY_PARAMV = PROPERTY_BASE + FIELD_PARAMV;
    public static final String FIELD_ENAAUDIO = "Enaaudio";
    public static final String PROPERTY_ENAAUDIO = PROPERTY_BASE + FIELD_ENAAUDIO;
    public static final String FIELD_DISPLAY2 = "Display2";
    public static final String PROPERTY_DISPLAY2 = PROPERTY_BASE + FIELD_DISPLAY2;
    public static final String FIELD_FRAMERATE = "Framerate";
    public static final String PROPERTY_FRAMERATE = PROPERTY_BASE + FIELD_FRAMERATE;
    /**
     * Unlike the other keys, SrcIp and DstIp are written with ": " rather than "=" between key and
     * value.
     */
    public static final String FIELD_SRCIP = "SrcIp";
    public static final String PROPERTY_SRCIP = PROPERTY_BASE + FIELD_SRCIP;
    public static final String FIELD_DSTIP = "DstIp";
    public static final String PROPERTY_DSTIP = PROPERTY_BASE + FIELD_DSTIP;

    /**
     * Zero means "no framerate line"; writeData() emits FRAMERATE only for values above zero.
     */
    public static final int DEFAULT_FRAMERATE = 0;

    /**
     * Inclusive range for a width read from the file; readData() replaces a value outside 1..9
     * with the default 3.
     */
    public static final int ENAREDFRM_WIDTH_DEFAULT_VALUE = 3;
    public static final int ENAREDFRM_WIDTH_MIN_VALUE = 1;
    public static final int ENAREDFRM_WIDTH_MAX_VALUE = 9;

    /**
     * Inclusive range for a duration read from the file; readData() replaces a value outside 0..9
     * with the default 0.
     */
    public static final int ENAREDFRM_DURATION_DEFAULT_VALUE = 0;
    public static final int ENAREDFRM_DURATION_MIN_VALUE = 0;
    public static final int ENAREDFRM_DURATION_MAX_VALUE = 9;

    /**
     * Also kept when the file gives the NONE color id or an id that cannot be parsed.
     */
    public static final TeraConstants.FixColor ENAREDFRM_COLOR_DEFAULT_VALUE = TeraConstants.FixColor.BLUE;
    
    // data
    private boolean r1080p50Hz;
    /**
     * Each boolean is true exactly when its key appears in the file; the key's value is not
     * examined, except for Enaredfrm and Param.
     */
    private boolean disextosd;
    private boolean enaframe;
    private boolean enaholdpic;
    private boolean enalostmr;
    private boolean enaddctx;
    private boolean enadvi;
    private boolean enahdmi;
    private boolean disred;
    private boolean enaredfrm;
    // The following are due to feature Enaredfrm=width,duration,color.
    private int enaredfrmwidth;
    private int enaredfrmduration;
    private TeraConstants.FixColor enaredfrmcolor;

    private boolean centermode;
    private boolean paramA;
    private boolean paramE;
    private boolean paramP;
    private boolean paramV;
    private boolean enaaudio;
    private boolean display2;
    /**
     * Parsed from the FRAMERATE value; any non-positive number is dropped again on write.
     */
    private int framerate;
    /**
     * Both addresses start as "" so writeData() can test isEmpty() and skip the line.
     */
    private String srcIp;
    private String dstIp;

    // The following doesn't represent data.
    /**
     * {@code false} means that, although Redfrm is enabled,
     * the feature Enaredfrm=width,duration,color isn't supported from either MSD or FPGA-side SW.
     * <br>
     * In this case, only "Enaredfrm" is written when creating the extconsole.cfg.
     * <br>
     * {@code true} means that "Enaredfrm=width,duration,color" is written when creating the extconsole.cfg.
     */
    private boolean isEnaRedFrmSupportedFromMsdAndFpga;

    /**
     * initDefaults() runs after the superclass constructor, so the object starts with the same
     * values that readData() resets to.
     */
    public ConsoleData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
    }

    /**
     * Assigns fields directly instead of calling the setters, so a reset fires no property change
     * events. The support flag is left untouched because it describes the target, not the data.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();

        this.r1080p50Hz = false;
        this.disextosd = false;
        this.enaframe = false;
        this.enaholdpic = false;
        this.enalostmr = false;
        this.enaddctx = false;
        this.enadvi = false;
        this.enahdmi = false;
        this.disred = false;
        this.enaredfrm = false;
        this.centermode = false;
        this.paramA = false;
        this.paramE = false;
        this.paramP = false;
        this.paramV = false;
        this.enaaudio = false;
        this.display2 = false;
        this.framerate = DEFAULT_FRAMERATE;

        // The red-frame sub-values start at their defaults, so a file with a bare Enaredfrm key
        // still yields width 3, duration 0 and the default color.
        this.enaredfrmwidth = ENAREDFRM_WIDTH_DEFAULT_VALUE;
        this.enaredfrmduration = ENAREDFRM_DURATION_DEFAULT_VALUE;
        this.enaredfrmcolor = ENAREDFRM_COLOR_DEFAULT_VALUE;

        // Empty strings rather than null, because writeData() calls isEmpty() on both addresses.
        this.srcIp = "";
        this.dstIp = "";
    }

    public boolean isR1080p50Hz() {
        return r1080p50Hz;
    }

    /**
     * Every setter follows the same pattern: capture the old value, store the new one, then fire
     * the event under its PROPERTY_ name with both values.
     */
    public void setR1080p50Hz(boolean r1080p50Hz) {
        boolean old = this.r1080p50Hz;
        this.r1080p50Hz = r1080p50Hz;

        firePropertyChange(PROPERTY_R1080P50HZ, old, r1080p50Hz);
    }

    public boolean isDisextosd() {
        return disextosd;
    }

    public void setDisextosd(boolean disextosd) {
        boolean old = this.disextosd;
        this.disextosd = disextosd;

        firePropertyChange(PROPERTY_DISEXTOSD, old, disextosd);
    }

    public boolean isEnaframe() {
        return enaframe;
    }

    public void setEnaframe(boolean enaframe) {
        boolean old = this.enaframe;
        this.enaframe = enaframe;

        firePropertyChange(PROPERTY_ENAFRAME, old, enaframe);
    }

    public boolean isEnaholdpic() {
        return enaholdpic;
    }

    public void setEnaholdpic(boolean enaholdpic) {
        boolean old = this.enaholdpic;
        this.enaholdpic = enaholdpic;

        firePropertyChange(PROPERTY_ENAHOLDPIC, old, enaholdpic);
    }

    public boolean isEnalostmr() {
        return enalostmr;
    }

    public void setEnalostmr(boolean enalostmr) {
        boolean old = this.enalostmr;
        this.enalostmr = enalostmr;

        firePropertyChange(PROPERTY_ENALOSTMR, old, enalostmr);
    }

    public boolean isEnaddctx() {
        return enaddctx;
    }

    public void setEnaddctx(boolean enaddctx) {
        boolean old = this.enaddctx;
        this.enaddctx = enaddctx;

        firePropertyChange(PROPERTY_ENADDCTX, old, enaddctx);
    }

    public boolean isEnaDvi() {
        return enadvi;
    }

    public void setEnaDvi(boolean enadvi) {
        boolean old = this.enadvi;
        this.enadvi = enadvi;

        firePropertyChange(PROPERTY_ENADVI, old, enadvi);
    }

    public boolean isEnaHdmi() {
        return enahdmi;
    }

    public void setEnaHdmi(boolean enahdmi) {
        boolean old = this.enahdmi;
        this.enahdmi = enahdmi;

        firePropertyChange(PROPERTY_ENAHDMI, old, enahdmi);
    }

    public boolean isDisred() {
        return disred;
    }

    public void setDisred(boolean disred) {
        boolean old = this.disred;
        this.disred = disred;

        firePropertyChange(PROPERTY_DISRED, old, disred);
    }

    public boolean isEnaRedFrm() {
        return enaredfrm;
    }

    public void setEnaRedFrm(boolean enaredfrm) {
        boolean old = this.enaredfrm;
        this.enaredfrm = enaredfrm;

        firePropertyChange(PROPERTY_ENAREDFRM, old, enaredfrm);
    }

    /**
     * @return {@code enaredfrmwidth}
     */
    public int getEnaRedFrmWidth() {
        return enaredfrmwidth;
    }

    /**
     * Stores any int unchanged; only readData() enforces the 1..9 range, so a caller setting a
     * width directly must keep it in range itself.
     */
    public void setEnaRedFrmWidth(int enaredfrmwidth) {
        int old = this.enaredfrmwidth;
        this.enaredfrmwidth = enaredfrmwidth;

        firePropertyChange(PROPERTY_ENAREDFRM_WIDTH, old, enaredfrmwidth);
    }

    /**
     * @return {@code enaredfrmduration}
     */
    public int getEnaRedFrmDuration() {
        return enaredfrmduration;
    }

    public void setEnaRedFrmDuration(int enaredfrmduration) {
        int old = this.enaredfrmduration;
        this.enaredfrmduration = enaredfrmduration;

        firePropertyChange(PROPERTY_ENAREDFRM_DURATION, old, enaredfrmduration);
    }

    /**
     * @return {@code enaredfrmcolor}
     */
    public TeraConstants.FixColor getEnaRedFrmColor() {
        return enaredfrmcolor;
    }

    /**
     * writeData() calls getId() on this value when the extended red-frame line is written, so it
     * must not be left null while that line is produced.
     */
    public void setEnaRedFrmColor(TeraConstants.FixColor enaredfrmcolor) {
        TeraConstants.FixColor old = this.enaredfrmcolor;
        this.enaredfrmcolor = enaredfrmcolor;

        firePropertyChange(PROPERTY_ENAREDFRM_COLOR, old, enaredfrmcolor);
    }

    /**
     * Is used when constructing the extconsole.cfg. <br>
     * If the support of the feature Enaredfrm=width,duration,color is missing in at least one of MSD or FPGA-side SW,
     * it must be removed directly in the extconsole.cfg.
     *
     * @param isMsdAndFpgaEnaredfrmValid If {@code isMsdAndFpgaEnaredfrmValid == false}, it will be written simply "Enaredfrm"
     * into extconsole.cfg if the RedFrame feature is enabled.
     * If {@code isMsdAndFpgaEnaredfrmValid == true},
     * it will be written "Enaredfrm=width,duration,color" into extconsole.cfg.
     */
    public void setEnaRedFrmSupportedFromMsdAndFpga(boolean isMsdAndFpgaEnaredfrmValid) {
        // Plain assignment with no event, unlike the data setters; it must be set before
        // writeData() to choose between the bare key and the key with width, duration and color.
        this.isEnaRedFrmSupportedFromMsdAndFpga = isMsdAndFpgaEnaredfrmValid;
    }

    public boolean isCentermode() {
        return centermode;
    }

    public void setCentermode(boolean centermode) {
        boolean old = this.centermode;
        this.centermode = centermode;

        firePropertyChange(PROPERTY_CENTERMODE, old, centermode);
    }

    public boolean isParamA() {
        return paramA;
    }

    public void setParamA(boolean paramA) {
        boolean old = this.paramA;
        this.paramA = paramA;

        firePropertyChange(PROPERTY_PARAMA, old, paramA);
    }

    public boolean isParamE() {
        return paramE;
    }

    public void setParamE(boolean paramE) {
        boolean old = this.paramE;
        this.paramE = paramE;

        firePropertyChange(PROPERTY_PARAME, old, paramE);
    }

    public boolean isParamP() {
        return paramP;
    }

    public void setParamP(boolean paramP) {
        boolean old = this.paramP;
        this.paramP = paramP;

        firePropertyChange(PROPERTY_PARAMP, old, paramP);
    }

    public boolean isParamV() {
        return paramV;
    }

    public void setParamV(boolean paramV) {
        boolean old = this.paramV;
        this.paramV = paramV;

        firePropertyChange(PROPERTY_PARAMV, old, paramV);
    }

    public boolean isEnaaudio() {
        return enaaudio;
    }

    public void setEnaaudio(boolean enaaudio) {
        boolean old = this.enaaudio;
        this.enaaudio = enaaudio;

        firePropertyChange(PROPERTY_ENAAUDIO, old, enaaudio);
    }

    public boolean isDisplay2() {
        return display2;
    }

    public void setDisplay2(boolean display2) {
        boolean old = this.display2;
        this.display2 = display2;

        firePropertyChange(PROPERTY_DISPLAY2, old, display2);
    }

    public int getFramerate() {
        return framerate;
    }

    /**
     * No range check here; a value of zero or below is kept in memory but omitted by writeData().
     */
    public void setFramerate(int framerate) {
        int old = this.framerate;
        this.framerate = framerate;

        firePropertyChange(PROPERTY_FRAMERATE, old, framerate);
    }

    public String getSrcIp() {
        return srcIp;
    }

    /**
     * readData() passes through whatever string the map holds for SRCIP, without checking its
     * format.
     */
    public void setSrcIp(String srcIp) {
        String old = this.srcIp;
        this.srcIp = srcIp;

        firePropertyChange(PROPERTY_SRCIP, old, srcIp);
    }

    public String getDstIp() {
        return dstIp;
    }

    public void setDstIp(String dstIp) {
        String old = this.dstIp;
        this.dstIp = dstIp;

        firePropertyChange(PROPERTY_DSTIP, old, dstIp);
    }

    /**
     * Keys are looked up in upper case, so the map is expected to hold upper-cased keys, e.g.
     * "ENAHDMI" for Enahdmi. Starting with initDefaults() makes every key absent from the map fall
     * back to its default instead of keeping an earlier value.
     */
    public void readData(final Map<String, String> map) {
        initDefaults();

        // Presence alone turns a flag on; a key that is missing never turns a flag off here,
        // because the reset above already did that.
        if (map.containsKey(FIELD_R1080P50HZ.toUpperCase())) {
            this.setR1080p50Hz(true);
        }
        if (map.containsKey(FIELD_DISEXTOSD.toUpperCase())) {
            this.setDisextosd(true);
        }
        if (map.containsKey(FIELD_ENAFRAME.toUpperCase())) {
            this.setEnaframe(true);
        }
        if (map.containsKey(FIELD_ENAHOLDPIC.toUpperCase())) {
            this.setEnaholdpic(true);
        }
        if (map.containsKey(FIELD_ENALOSTMR.toUpperCase())) {
            this.setEnalostmr(true);
        }
        if (map.containsKey(FIELD_ENADDCTX.toUpperCase())) {
            this.setEnaddctx(true);
        }
        if (map.containsKey(FIELD_ENADVI.toUpperCase())) {
            this.setEnaDvi(true);
        }
        if (map.containsKey(FIELD_ENAHDMI.toUpperCase())) {
            this.setEnaHdmi(true);
        }
        if (map.containsKey(FIELD_DISRED.toUpperCase())) {
            this.setDisred(true);
        }
        // The red frame is enabled as soon as the key exists; the value then decides whether
        // explicit width, duration and color follow.
        if (map.containsKey(FIELD_ENAREDFRM.toUpperCase())) {
            this.setEnaRedFrm(true);

            final String enaredfrmValue = map.get(FIELD_ENAREDFRM.toUpperCase());
            // Boolean.parseBoolean is true only for "true" in any case, so a value like "true"
            // leaves the sub-values at their defaults, while "5,3,2" parses as false and goes on
            // to be split.
            if (Boolean.parseBoolean(enaredfrmValue) == false) {
                // "Enaredfrm=width,duration,color" is enabled.

                if (enaredfrmValue.length() - enaredfrmValue.replace(",", "").length() == 2) {
                    // We need the exact format "width,duration,color".
                    // Otherwise we don't change the default width, default duration, default color

                    try {
                        // The width is the text before the first comma. "5,3,2" gives 5, which is
                        // kept; "12,3,2" gives 12, which is outside 1..9 and becomes 3; "x,3,2"
                        // throws, sets 3 and logs.
                        int temp = Integer.parseInt(enaredfrmValue.substring(0, enaredfrmValue.indexOf(",")));
                        if (temp >= ENAREDFRM_WIDTH_MIN_VALUE && temp <= ENAREDFRM_WIDTH_MAX_VALUE) {
                            this.setEnaRedFrmWidth(temp);
                        } else {
                            this.setEnaRedFrmWidth(ENAREDFRM_WIDTH_DEFAULT_VALUE);
                        }
                    } catch (NumberFormatException e) {
                        this.setEnaRedFrmWidth(ENAREDFRM_WIDTH_DEFAULT_VALUE);
                        LOG.log(System.Logger.Level.ERROR, "", e);
                    }

                    try {
                        // The duration is the text between the first and last comma. With exactly
                        // two commas this is the middle field, e.g. 3 from "5,3,2"; 10 would fall
                        // back to 0.
                        int temp = Integer.parseInt(enaredfrmValue.substring(enaredfrmValue.indexOf(",") + 1, enaredfrmValue.lastIndexOf(",")));
                        if (temp >= ENAREDFRM_DURATION_MIN_VALUE && temp <= ENAREDFRM_DURATION_MAX_VALUE) {
                            this.setEnaRedFrmDuration(temp);
                        } else {
                            this.setEnaRedFrmDuration(ENAREDFRM_DURATION_DEFAULT_VALUE);
                        }
                    } catch (NumberFormatException e) {
                        this.setEnaRedFrmDuration(ENAREDFRM_DURATION_DEFAULT_VALUE);
                        LOG.log(System.Logger.Level.ERROR, "", e);
                    }

                    // Starts from the default color so that the NONE id or a failed parse still
                    // ends in a valid color.
                    TeraConstants.FixColor temp = ENAREDFRM_COLOR_DEFAULT_VALUE;
                    try {
                        // NumberFormatException is a subclass of IllegalArgumentException, so a
                        // non-numeric color such as "5,3,red" is caught by the handler below along
                        // with any argument error from the id lookup.
                        int tempColorId = Integer.parseInt(enaredfrmValue.substring(enaredfrmValue.lastIndexOf(",") + 1).toLowerCase());
                        // An id equal to NONE's id is treated like a missing color: the default is
                        // kept and NONE is never stored.
                        if (tempColorId != TeraConstants.FixColor.NONE.getId()) {
                            temp = TeraConstants.FixColor.valueOfId(tempColorId);
                        }
                    } catch (IllegalArgumentException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }

                    // Set after all three parts are tried, so the color event fires once with the
                    // final choice.
                    this.setEnaRedFrmColor(temp);
                }
            }
        }
        if (map.containsKey(FIELD_CENTERMODE.toUpperCase())) {
            this.setCentermode(true);
        }
        // The value must match exactly one upper-case letter; "A" sets paramA, while "a" or "X"
        // leaves all four Param flags false. At most one of them is set by a single read.
        if (map.containsKey(FIELD_PARAM.toUpperCase())) {
            if (map.get(FIELD_PARAM.toUpperCase()).equals("A")) {
                this.setParamA(true);
            } else if (map.get(FIELD_PARAM.toUpperCase()).equals("E")) {
                this.setParamE(true);
            } else if (map.get(FIELD_PARAM.toUpperCase()).equals("P")) {
                this.setParamP(true);
            } else if (map.get(FIELD_PARAM.toUpperCase()).equals("V")) {
                this.setParamV(true);
            }
        }
        if (map.containsKey(FIELD_ENAAUDIO.toUpperCase())) {
            this.setEnaaudio(true);
        }
        if (map.containsKey(FIELD_DISPLAY2.toUpperCase())) {
            this.setDisplay2(true);
        }
        // Any failure, including a non-numeric or null value, sets the default 0; that also means
        // no FRAMERATE line is written later.
        if (map.containsKey(FIELD_FRAMERATE.toUpperCase())) {
            try {
                this.setFramerate(Integer.parseInt(map.get(FIELD_FRAMERATE.toUpperCase())));
            } catch (final Exception ex) {
                this.setFramerate(DEFAULT_FRAMERATE);
            }
        }
        // The addresses are copied verbatim, so a present key with an empty value gives "", the
        // same as an absent key.
        if (map.containsKey(FIELD_SRCIP.toUpperCase())) {
            this.setSrcIp(map.get(FIELD_SRCIP.toUpperCase()));
        }
        if (map.containsKey(FIELD_DSTIP.toUpperCase())) {
            this.setDstIp(map.get(FIELD_DSTIP.toUpperCase()));
        }
    }

    /**
     * Appends one line per active option, each ended by "\r\n", in a fixed order. getBytes() uses
     * the platform default charset. The stream is only appended to and is never reset, so a caller
     * wanting a fresh file must pass an empty stream. A flag line holds just the key, which
     * matches readData() testing only for the key's presence.
     */
    public void writeData(ByteArrayOutputStream baos) throws IOException {
        // The R1080p50Hz key is written in its declared spelling; every other key below is written
        // upper-cased.
        if (this.isR1080p50Hz()) {
            baos.write(FIELD_R1080P50HZ.getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isDisextosd()) {
            baos.write(FIELD_DISEXTOSD.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isEnaframe()) {
            baos.write(FIELD_ENAFRAME.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isEnaholdpic()) {
            baos.write(FIELD_ENAHOLDPIC.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isEnalostmr()) {
            baos.write(FIELD_ENALOSTMR.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isEnaddctx()) {
            baos.write(FIELD_ENADDCTX.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isEnaDvi()) {
            baos.write(FIELD_ENADVI.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isEnaHdmi()) {
            baos.write(FIELD_ENAHDMI.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isDisred()) {
            baos.write(FIELD_DISRED.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isEnaRedFrm()) {

            // With the flag false only the bare key is written, so width, duration and color are
            // not written at all and reading the file back restores their defaults.
            if (isEnaRedFrmSupportedFromMsdAndFpga == false) {
                baos.write(FIELD_ENAREDFRM.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            } else {
                // Enaredfrm with width, duration and color must be written into extconsole.cfg.

                StringBuilder temp = new StringBuilder();
                // Builds, for example, "ENAREDFRM=5,3,2\r\n" from width 5, duration 3 and a color
                // whose id is 2. This is the two-comma form that readData() parses back.
                temp.append(FIELD_ENAREDFRM.toUpperCase());
                temp.append("=");
                temp.append(this.getEnaRedFrmWidth());
                temp.append(",");
                temp.append(this.getEnaRedFrmDuration());
                temp.append(",");
                temp.append(this.getEnaRedFrmColor().getId());
                temp.append("\r\n");

                baos.write(temp.toString().getBytes());
            }
        }
        if (this.isCentermode()) {
            baos.write(FIELD_CENTERMODE.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        // Only one PARAM line is written even if several flags are true; the checks run A, then E,
        // then P, then V, so with paramE and paramV both set the line is "PARAM=E".
        if (this.isParamA() || this.isParamE() || this.isParamP() || this.isParamV()) {
            StringBuilder temp = new StringBuilder();
            temp.append(FIELD_PARAM.toUpperCase());
            if (this.isParamA()) {
                temp.append("=A\r\n");
            } else if (this.isParamE()) {
                temp.append("=E\r\n");
            } else if (this.isParamP()) {
                temp.append("=P\r\n");
            } else {
                temp.append("=V\r\n");
            }
            baos.write(temp.toString().getBytes());
        }
        if (this.isEnaaudio()) {
            baos.write(FIELD_ENAAUDIO.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (this.isDisplay2()) {
            baos.write(FIELD_DISPLAY2.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        // A framerate of 0, the default, or a negative value produces no line; 25 produces
        // "FRAMERATE=25".
        if (this.getFramerate() > 0) {
            StringBuilder temp = new StringBuilder();
            temp.append(FIELD_FRAMERATE.toUpperCase());
            temp.append("=");
            temp.append(this.getFramerate());
            temp.append("\r\n");
            baos.write(temp.toString().getBytes());
        }
        // Written as "SRCIP: " followed by the address, so the key and value are separated by a
        // colon and space rather than "=".
        if (!this.getSrcIp().isEmpty()) {
            StringBuilder temp = new StringBuilder();
            temp.append(FIELD_SRCIP.toUpperCase());
            temp.append(": ");
            temp.append(this.getSrcIp());
            temp.append("\r\n");
            baos.write(temp.toString().getBytes());
        }
        // Same format as the source address, e.g. "DSTIP: " followed by the address; an empty
        // string suppresses the line.
        if (!this.getDstIp().isEmpty()) {
            StringBuilder temp = new StringBuilder();
            temp.append(FIELD_DSTIP.toUpperCase());
            temp.append(": ");
            temp.append(this.getDstIp());
            temp.append("\r\n");
            baos.write(temp.toString().getBytes());
        }
    }

}
