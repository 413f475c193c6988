/*
 * Holds one console's extended configuration flags and settings, and converts them between a
 * parsed key map and a CRLF-terminated text block. readData resets everything through
 * initDefaults, then turns each uppercase key found in the map into a setter call. It parses
 * values only for the red-frame, frame-rate and IP entries. writeData walks the same fields in a
 * fixed order and appends one line per enabled flag or non-default value. Every public setter
 * passes the old and new value to the inherited firePropertyChange under a PROPERTY_ name, while
 * the red-frame support flag is set on its own and only chooses which red-frame line form
 * writeData emits.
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
     * Used only when parts of an ENAREDFRM value fail to parse; each entry has an empty message
     * and carries the exception.
     */
    private final static System.Logger LOG = System.getLogger(ConsoleData.class.getName());
    
    /**
     * FIELD_ names are the tokens in the config text, which readData looks up in uppercase;
     * PROPERTY_ names are the event names the setters fire, built by prefixing PROPERTY_BASE, so
     * PROPERTY_ENAREDFRM_WIDTH is "ConsoleData.Enaredfrm.Width".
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
    public static final String FIELD_DISRED = "Disred";
    public static final String PROPERTY_DISRED = PROPERTY_BASE + FIELD_DISRED;
    public static final String FIELD_ENAREDFRM = "Enaredfrm";
    public static final String PROPERTY_ENAREDFRM = PROPERTY_BASE + FIELD_ENAREDFRM;
    public static final String FIELD_ENAREDFRM_WIDTH = FIELD_ENAREDFRM + ".Width";
    public static final String PROPERTY_ENAREDFRM_WIDTH = PROPERTY_BASE + FIELD_ENAREDFRM_WIDTH;
    public static final String FIELD_ENAREDFRM_DURATION = FIELD_ENAREDFRM + ".Duration";
    public static final String PROPERTY_ENAREDFRM_DURATION = PROPERTY_BASE + FIELD_ENAREDFRM_DURATION;
    public static final String FIELD_ENAREDFRM_COLOR = FIELD_ENAREDFRM + ".Color";
    public static final String PROPERTY_ENAREDFRM_COLOR = PROPERTY_BASE + FIELD_ENAREDFRM_COLOR;
    public static final String FIELD_CENTERMODE = "Centermode";
    public static final String PROPERTY_CENTERMODE = PROPERTY_BASE + FIELD_CENTERMODE;
    /**
     * FIELD_PARAM on its own is the token writeData puts before "=1", "=A", "=E", "=P" or "=V",
     * while the suffixed names such as FIELD_PARAM1 are the map keys readData checks, for example
     * "PARAM1".
     */
    public static final String FIELD_PARAM = "Param";
    public static final String FIELD_PARAM1 = FIELD_PARAM + "1";
    public static final String PROPERTY_PARAM1 = PROPERTY_BASE + FIELD_PARAM1;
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
    public static final String FIELD_SRCIP = "SrcIp";
    public static final String PROPERTY_SRCIP = PROPERTY_BASE + FIELD_SRCIP;
    public static final String FIELD_DSTIP = "DstIp";
    public static final String PROPERTY_DSTIP = PROPERTY_BASE + FIELD_DSTIP;
    
    /**
     * Zero stands for an unset rate: writeData emits a FRAMERATE line only for values above zero,
     * and readData falls back to this value when parsing fails.
     */
    public static final int DEFAULT_FRAMERATE = 0;
    
    /**
     * Bounds that readData applies to the width and duration parts of an ENAREDFRM value; an
     * out-of-range part is replaced by its default rather than clamped, so a width of 12 becomes
     * 3, not 9.
     */
    public static final int ENAREDFRM_WIDTH_DEFAULT_VALUE = 3;
    public static final int ENAREDFRM_WIDTH_MIN_VALUE = 1;
    public static final int ENAREDFRM_WIDTH_MAX_VALUE = 9;
    public static final int ENAREDFRM_DURATION_DEFAULT_VALUE = 0;
    public static final int ENAREDFRM_DURATION_MIN_VALUE = 0;
    public static final int ENAREDFRM_DURATION_MAX_VALUE = 9;
    /**
     * Colour kept when the colour part is missing, unparsable, or equal to the NONE id.
     */
    public static final TeraConstants.FixColor ENAREDFRM_COLOR_DEFAULT_VALUE = TeraConstants.FixColor.BLUE;
        
    private boolean r1080p50Hz;
    private boolean disextosd;
    private boolean enaframe;
    private boolean enaholdpic;
    private boolean enalostmr;
    private boolean enaddctx;
    private boolean enadvi;
    private boolean enahdmi;
    private boolean disred;
    private boolean enaredfrm;
    /**
     * Width, duration and colour are filled only from a three-part ENAREDFRM value, and written
     * only when isEnaRedFrmSupportedFromMsdAndFpga is true.
     */
    private int enaredfrmwidth;
    private int enaredfrmduration;
    private TeraConstants.FixColor enaredfrmcolor;
    private boolean centermode;
    private boolean param1;
    private boolean paramA;
    private boolean paramE;
    private boolean paramP;
    private boolean paramV;
    private boolean enaaudio;
    private boolean display2;
    private int framerate;
    /**
     * Neither initDefaults nor readData assigns this field and it fires no change event, so it
     * keeps the last value given to setEnaRedFrmSupportedFromMsdAndFpga (false until then) across
     * resets.
     */
    private boolean isEnaRedFrmSupportedFromMsdAndFpga;
    /**
     * An empty string means no address; writeData skips the SRCIP or DSTIP line while the value is
     * empty.
     */
    private String srcIp;
    private String dstIp;

    /**
     * Calls initDefaults after the superclass constructor so every field holds its default before
     * the object is used.
     */
    public ConsoleData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
    }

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
        disred = false;
        enaredfrm = false;
        centermode = false;
        param1 = false;
        paramA = false;
        paramE = false;
        paramP = false;
        paramV = false;
        enaaudio = false;
        display2 = false;
        framerate = DEFAULT_FRAMERATE;
        enaredfrmwidth = ENAREDFRM_WIDTH_DEFAULT_VALUE;
        enaredfrmduration = ENAREDFRM_DURATION_DEFAULT_VALUE;
        enaredfrmcolor = ENAREDFRM_COLOR_DEFAULT_VALUE;
        srcIp = "";
        dstIp = "";
    }

    
    public boolean isR1080p50Hz() {
        return r1080p50Hz;
    }

    /**
     * Every setter follows this pattern: remember the old value, assign, then fire the change with
     * both values; none of them validates, so range checks exist only in readData.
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
    
    public boolean isDisred() {
        return disred;
    }

    public void setDisred(final boolean disred) {
        final boolean oldValue = this.disred;
        this.disred = disred;
        firePropertyChange(PROPERTY_DISRED, oldValue, disred);
    }

    public boolean isEnaRedFrm() {
        return enaredfrm;
    }

    public void setEnaRedFrm(final boolean enaredfrm) {
        final boolean oldValue = this.enaredfrm;
        this.enaredfrm = enaredfrm;
        firePropertyChange(PROPERTY_ENAREDFRM, oldValue, enaredfrm);
    }
    
    public int getEnaRedFrmWidth() {
        return enaredfrmwidth;
    }

    /**
     * Any int is accepted here; the 1 to 9 range is enforced only when the value comes from a map.
     */
    public void setEnaRedFrmWidth(final int enaredfrmwidth) {
        final int oldValue = this.enaredfrmwidth;
        this.enaredfrmwidth = enaredfrmwidth;
        firePropertyChange(PROPERTY_ENAREDFRM_WIDTH, oldValue, enaredfrmwidth);
    }
    
    public int getEnaRedFrmDuration() {
        return enaredfrmduration;
    }

    public void setEnaRedFrmDuration(final int enaredfrmduration) {
        final int oldValue = this.enaredfrmduration;
        this.enaredfrmduration = enaredfrmduration;
        firePropertyChange(PROPERTY_ENAREDFRM_DURATION, oldValue, enaredfrmduration);
    }
    
    public TeraConstants.FixColor getEnaRedFrmColor() {
        return enaredfrmcolor;
    }

    public void setEnaRedFrmColor(final TeraConstants.FixColor enaredfrmcolor) {
        final TeraConstants.FixColor oldValue = this.enaredfrmcolor;
        this.enaredfrmcolor = enaredfrmcolor;
        firePropertyChange(PROPERTY_ENAREDFRM_COLOR, oldValue, enaredfrmcolor);
    }
    
    /**
     * Decides whether writeData emits the bare ENAREDFRM line or the
     * "ENAREDFRM=width,duration,color" form; this assignment fires no event.
     */
    public void setEnaRedFrmSupportedFromMsdAndFpga(final boolean isMsdAndFpgaEnaredfrmValid) {
        isEnaRedFrmSupportedFromMsdAndFpga = isMsdAndFpgaEnaredfrmValid;
    }
    
    public boolean isCentermode() {
        return centermode;
    }

    public void setCentermode(final boolean centermode) {
        final boolean oldValue = this.centermode;
        this.centermode = centermode;
        firePropertyChange(PROPERTY_CENTERMODE, oldValue, centermode);
    }
    
    public boolean isParam1() {
        return param1;
    }

    public void setParam1(final boolean param1) {
        final boolean oldValue = this.param1;
        this.param1 = param1;
        firePropertyChange(PROPERTY_PARAM1, oldValue, param1);
    }
    
    public boolean isParamA() {
        return paramA;
    }

    public void setParamA(final boolean paramA) {
        final boolean oldValue = this.paramA;
        this.paramA = paramA;
        firePropertyChange(PROPERTY_PARAMA, oldValue, paramA);
    }
    
    public boolean isParamE() {
        return paramE;
    }

    public void setParamE(final boolean paramE) {
        final boolean oldValue = this.paramE;
        this.paramE = paramE;
        firePropertyChange(PROPERTY_PARAME, oldValue, paramE);
    }
    
    public boolean isParamP() {
        return paramP;
    }

    public void setParamP(final boolean paramP) {
        final boolean oldValue = this.paramP;
        this.paramP = paramP;
        firePropertyChange(PROPERTY_PARAMP, oldValue, paramP);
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
    
    public boolean isDisplay2() {
        return display2;
    }

    public void setDisplay2(final boolean display2) {
        final boolean oldValue = this.display2;
        this.display2 = display2;
        firePropertyChange(PROPERTY_DISPLAY2, oldValue, display2);
    }
    
    public int getFramerate() {
        return framerate;
    }

    /**
     * Any int is stored, but writeData omits the line for zero or negative values.
     */
    public void setFramerate(int framerate) {
        final int oldValue = this.framerate;
        this.framerate = framerate;
        firePropertyChange(PROPERTY_FRAMERATE, oldValue, framerate);
    }
    
    public String getSrcIp() {
        return srcIp;
    }

    public void setSrcIp(String srcIp) {
        final String oldValue = this.srcIp;
        this.srcIp = srcIp;
        firePropertyChange(PROPERTY_SRCIP, oldValue, srcIp);
    }
    
    public String getDstIp() {
        return dstIp;
    }

    public void setDstIp(String dstIp) {
        final String oldValue = this.dstIp;
        this.dstIp = dstIp;
        firePropertyChange(PROPERTY_DSTIP, oldValue, dstIp);
    }
    
    /**
     * Keys are expected in uppercase, for example "ENAHDMI"; for plain flags only the presence of
     * the key counts and its value is not read, so any entry under "ENAHDMI" enables HDMI.
     */
    public void readData(final Map<String, String> map) {
        // Resetting first makes the result depend only on this map: a flag set by an earlier read
        // but absent now ends up false.
        initDefaults();
        if (map.containsKey(FIELD_R1080P50HZ.toUpperCase())) {
            setR1080p50Hz(true);
        }
        if (map.containsKey(FIELD_DISEXTOSD.toUpperCase())) {
            setDisextosd(true);
        }
        if (map.containsKey(FIELD_ENAFRAME.toUpperCase())) {
            setEnaframe(true);
        }
        if (map.containsKey(FIELD_ENAHOLDPIC.toUpperCase())) {
            setEnaholdpic(true);
        }
        if (map.containsKey(FIELD_ENALOSTMR.toUpperCase())) {
            setEnalostmr(true);
        }
        if (map.containsKey(FIELD_ENADDCTX.toUpperCase())) {
            setEnaddctx(true);
        }
        if (map.containsKey(FIELD_ENADVI.toUpperCase())) {
            setEnaDvi(true);
        }
        if (map.containsKey(FIELD_ENAHDMI.toUpperCase())) {
            setEnaHdmi(true);
        }
        if (map.containsKey(FIELD_DISRED.toUpperCase())) {
            setDisred(true);
        }
        // The flag is set even when the value cannot be parsed; width, duration and colour then
        // keep their initDefaults values.
        if (map.containsKey(FIELD_ENAREDFRM.toUpperCase())) {
            setEnaRedFrm(true);
            final String enaredfrmValue = map.get(FIELD_ENAREDFRM.toUpperCase());    
            // The three-part form is parsed only when the value is not "true" in any case and
            // holds exactly two commas, so "5,2,3" is parsed, while "5,2" or "TRUE" leave the
            // defaults.
            if (!Boolean.parseBoolean(enaredfrmValue) && enaredfrmValue.length() - enaredfrmValue.replace(",", "").length() == 2) {   // two comma-separators  
                try {
                    // Width is the text before the first comma; for "5,2,3" that is 5, which lies
                    // in 1 to 9 and is set, while "0,2,3" gives 0, out of range, so the width
                    // falls back to 3.
                    final int width = Integer.parseInt(enaredfrmValue.substring(0, enaredfrmValue.indexOf(",")));
                    if (width>=ENAREDFRM_WIDTH_MIN_VALUE && width<=ENAREDFRM_WIDTH_MAX_VALUE) {
                        setEnaRedFrmWidth(width);
                    } else {
                        setEnaRedFrmWidth(ENAREDFRM_WIDTH_DEFAULT_VALUE);
                    }                  
                } catch (NumberFormatException ex) {
                    setEnaRedFrmWidth(ENAREDFRM_WIDTH_DEFAULT_VALUE);
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } try {
                    // Duration is the text between the first and last comma; for "5,2,3" that is
                    // 2, while an empty middle as in "5,,3" throws NumberFormatException and
                    // leaves 0.
                    final int duration = Integer.parseInt(enaredfrmValue.substring(enaredfrmValue.indexOf(",") + 1, enaredfrmValue.lastIndexOf(",")));
                    if (duration>=ENAREDFRM_DURATION_MIN_VALUE && duration<=ENAREDFRM_DURATION_MAX_VALUE) {
                        setEnaRedFrmDuration(duration);
                    } else {
                        setEnaRedFrmDuration(ENAREDFRM_DURATION_DEFAULT_VALUE);
                    }
                } catch (NumberFormatException ex) {
                    setEnaRedFrmDuration(ENAREDFRM_DURATION_DEFAULT_VALUE);
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
                // Starting from the default means a NONE id or a parse failure leaves BLUE; the
                // catch on IllegalArgumentException also covers NumberFormatException from
                // parseInt and any IllegalArgumentException from valueOfId.
                TeraConstants.FixColor fixColor = ENAREDFRM_COLOR_DEFAULT_VALUE;
                try {
                    // Colour is the text after the last comma; an empty tail as in "5,2," fails to
                    // parse and keeps the default.
                    final int colorId = Integer.parseInt(enaredfrmValue.substring(enaredfrmValue.lastIndexOf(",") + 1).toLowerCase());
                    // The NONE id is treated like a missing colour, so readData never stores NONE
                    // as the red-frame colour.
                    if (colorId != TeraConstants.FixColor.NONE.getId()) {
                        fixColor = TeraConstants.FixColor.valueOfId(colorId);
                    }
                } catch (IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }                
                setEnaRedFrmColor(fixColor);
            }
        }
        if (map.containsKey(FIELD_CENTERMODE.toUpperCase())) {
            setCentermode(true);
        }
        if (map.containsKey(FIELD_PARAM1.toUpperCase())) {
            setParam1(true);
        }
        if (map.containsKey(FIELD_PARAMA.toUpperCase())) {
            setParamA(true);
        }
        if (map.containsKey(FIELD_PARAME.toUpperCase())) {
            setParamE(true);
        }
        if (map.containsKey(FIELD_PARAMP.toUpperCase())) {
            setParamP(true);
        }
        if (map.containsKey(FIELD_PARAMV.toUpperCase())) {
            setParamV(true);
        }
        if (map.containsKey(FIELD_ENAAUDIO.toUpperCase())) {
            setEnaaudio(true);
        }
        if (map.containsKey(FIELD_DISPLAY2.toUpperCase())) {
            setDisplay2(true);
        }
        // Any exception from parsing, including a null or non-numeric value, resets the rate to
        // DEFAULT_FRAMERATE, which writeData then omits.
        if (map.containsKey(FIELD_FRAMERATE.toUpperCase())) {
            try {
                setFramerate(Integer.parseInt(map.get(FIELD_FRAMERATE.toUpperCase())));
            } catch (Exception e) {
                setFramerate(DEFAULT_FRAMERATE);
            }
        }
        // The address strings are copied verbatim, with no format check.
        if (map.containsKey(FIELD_SRCIP.toUpperCase())) {
            setSrcIp(map.get(FIELD_SRCIP.toUpperCase()));
        }
        if (map.containsKey(FIELD_DSTIP.toUpperCase())) {
            setDstIp(map.get(FIELD_DSTIP.toUpperCase()));
        }
    }
    
    /**
     * Appends after whatever baos already holds, one CRLF-terminated line per entry, with bytes
     * from String.getBytes in the platform default charset; the order of the blocks below fixes
     * the order of lines in the output.
     */
    public void writeData(final ByteArrayOutputStream baos) throws IOException {
        if (isR1080p50Hz()) {
            // This token is written as declared, in mixed case, while every other flag below is
            // uppercased first.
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
        if (isDisred()) {
            baos.write(FIELD_DISRED.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isEnaRedFrm()) {
            // Without support, only the bare flag is written and width, duration and colour are
            // dropped; with support, the line has the form readData parses, so the defaults give
            // "ENAREDFRM=3,0," followed by the id of BLUE.
            if (!isEnaRedFrmSupportedFromMsdAndFpga) {
                baos.write(FIELD_ENAREDFRM.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            } else {
                final StringBuilder sb = new StringBuilder();
                sb.append(FIELD_ENAREDFRM.toUpperCase());
                sb.append("=");
                sb.append(getEnaRedFrmWidth());
                sb.append(",");
                sb.append(getEnaRedFrmDuration());
                sb.append(",");
                sb.append(getEnaRedFrmColor().getId());
                sb.append("\r\n");
                baos.write(sb.toString().getBytes());
            }
        }
        if (isCentermode()) {
            baos.write(FIELD_CENTERMODE.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        // Each Param flag that is set yields its own "PARAM=<suffix>" line, so several PARAM lines
        // can appear in one block.
        if (isParam1()) {
            baos.write(FIELD_PARAM.toUpperCase().getBytes());
            baos.write("=1\r\n".getBytes());
        }
        if (isParamA()) {
            baos.write(FIELD_PARAM.toUpperCase().getBytes());
            baos.write("=A\r\n".getBytes());
        }
        if (isParamE()) {
            baos.write(FIELD_PARAM.toUpperCase().getBytes());
            baos.write("=E\r\n".getBytes());
        }
        if (isParamP()) {
            baos.write(FIELD_PARAM.toUpperCase().getBytes());
            baos.write("=P\r\n".getBytes());
        }
        if (isParamV()) {
            baos.write(FIELD_PARAM.toUpperCase().getBytes());
            baos.write("=V\r\n".getBytes());
        }
        if (isEnaaudio()) {
            baos.write(FIELD_ENAAUDIO.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        if (isDisplay2()) {
            baos.write(FIELD_DISPLAY2.toUpperCase().getBytes());
            baos.write("\r\n".getBytes());
        }
        // Only positive rates are written; a rate of 60 gives "FRAMERATE=60".
        if (getFramerate() > 0) {
            final StringBuilder sb = new StringBuilder();
            sb.append(FIELD_FRAMERATE.toUpperCase());
            sb.append("=");
            sb.append(getFramerate());
            sb.append("\r\n");
            baos.write(sb.toString().getBytes());
        }
        // IP lines use ": " as the separator instead of "=", so this block writes "SRCIP: "
        // followed by the stored string.
        if (!getSrcIp().isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(FIELD_SRCIP.toUpperCase());
            sb.append(": ");
            sb.append(getSrcIp());
            sb.append("\r\n");
            baos.write(sb.toString().getBytes());
        }
        if (!getDstIp().isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(FIELD_DSTIP.toUpperCase());
            sb.append(": ");
            sb.append(getDstIp());
            sb.append("\r\n");
            baos.write(sb.toString().getBytes());
        }  
    }
    
}
