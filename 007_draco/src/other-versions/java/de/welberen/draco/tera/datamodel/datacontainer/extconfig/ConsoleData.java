/*
 * Holds ten on/off console options and moves them between a key map and a configuration writer.
 * Each option has a FIELD_ name and a PROPERTY_ name. The FIELD_ name, upper-cased, is its token
 * in both the map and the written output. The PROPERTY_ name is the FIELD_ name prefixed with
 * "ConsoleData." and is passed to firePropertyChange by the option's setter. readData only
 * switches flags on for tokens present in the map. writeData emits one line per flag that is true,
 * so after initDefaults a read followed by a write emits a line for each of the ten tokens the map
 * contained.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.util.Map;

public class ConsoleData extends AbstractData {

    public static final String PROPERTY_BASE = "ConsoleData.";

    /**
     * The FIELD_ values double as config tokens once upper-cased, e.g. "1080p50Hz" becomes
     * "1080P50HZ" and "Enaddctx" becomes "ENADDCTX". Changing the spelling here changes both what
     * readData looks for and what writeData emits.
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
    public static final String FIELD_CENTERMODE = "Centermode";
    public static final String PROPERTY_CENTERMODE = PROPERTY_BASE + FIELD_CENTERMODE;
    /**
     * The field name is "Param", not "ParamV": the flag is written as the line "PARAM=V", and
     * readData only tests for the key "PARAM", ignoring its value.
     */
    public static final String FIELD_PARAMV = "Param";
    public static final String PROPERTY_PARAMV = PROPERTY_BASE + FIELD_PARAMV;
    public static final String FIELD_ENAAUDIO = "Enaaudio";
    public static final String PROPERTY_ENAAUDIO = PROPERTY_BASE + FIELD_ENAAUDIO;
    public static final String FIELD_DISPLAY2 = "Display2";
    public static final String PROPERTY_DISPLAY2 = PROPERTY_BASE + FIELD_DISPLAY2;
    /**
     * All ten flags start false in initDefaults and become true only through their setters or
     * readData.
     */
    private boolean r1080p50Hz;
    private boolean disextosd;
    private boolean enaframe;
    private boolean enaholdpic;
    private boolean enalostmr;
    private boolean enaddctx;
    private boolean centermode;
    private boolean paramV;
    private boolean enaaudio;
    private boolean display2;

    /**
     * Calls initDefaults once the superclass constructor has returned, so every flag starts false.
     */
    public ConsoleData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String key) {
        super(pcs, configDataManager, oid, key);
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
        centermode = false;
        paramV = false;
        enaaudio = false;
        display2 = false;
    }

    public boolean isR1080p50Hz() {
        return r1080p50Hz;
    }

    /**
     * Each setter records the old value before assigning, then passes old and new values with the
     * flag's PROPERTY_ name to firePropertyChange. The other nine setters follow the same pattern.
     */
    public void setR1080p50Hz(boolean r1080p50Hz) {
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

    public boolean isDisplay2() {
        return display2;
    }

    public void setDisplay2(boolean display2) {
        boolean oldValue = this.display2;
        this.display2 = display2;
        firePropertyChange(PROPERTY_DISPLAY2, oldValue, display2);
    }

    /**
     * Only ever sets flags to true: a token missing from the map leaves its flag as it was, so
     * flags already set on this instance stay set. Values are ignored; only key presence counts.
     * With an equals-based map the key must be upper case, e.g. "ENAFRAME" turns enaframe on while
     * "Enaframe" does not.
     */
    public void readData(Map<String, String> map) {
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
        if (map.containsKey(FIELD_CENTERMODE.toUpperCase())) {
            setCentermode(true);
        }
        // Any PARAM entry turns paramV on, whatever value it carries.
        if (map.containsKey(FIELD_PARAMV.toUpperCase())) {
            setParamV(true);
        }
        if (map.containsKey(FIELD_ENAAUDIO.toUpperCase())) {
            setEnaaudio(true);
        }
        if (map.containsKey(FIELD_DISPLAY2.toUpperCase())) {
            setDisplay2(true);
        }
    }

    /**
     * Writes each true flag as its upper-cased token followed by a newline, in field declaration
     * order. False flags produce nothing, so with all defaults the output is empty. A
     * ConfigException from the writer propagates and skips the remaining lines.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        if (isR1080p50Hz()) {
                cfgWriter.writeByteArray(FIELD_R1080P50HZ.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isDisextosd()) {
                cfgWriter.writeByteArray(FIELD_DISEXTOSD.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isEnaframe()) {
                cfgWriter.writeByteArray(FIELD_ENAFRAME.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isEnaholdpic()) {
                cfgWriter.writeByteArray(FIELD_ENAHOLDPIC.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isEnalostmr()) {
                cfgWriter.writeByteArray(FIELD_ENALOSTMR.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isEnaddctx()) {
                cfgWriter.writeByteArray(FIELD_ENADDCTX.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isCentermode()) {
                cfgWriter.writeByteArray(FIELD_CENTERMODE.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        // The only flag written with a value: it is built as "PARAM=V\n" and written as one byte
        // array, not as a token plus a separate newline.
        if (isParamV()) {
                StringBuilder fragment = new StringBuilder();
                fragment.append(FIELD_PARAMV.toUpperCase());
                fragment.append("=");
                fragment.append("V".toUpperCase());
                fragment.append("\n");
                cfgWriter.writeByteArray(fragment.toString().getBytes());
        }

        if (isEnaaudio()) {
                cfgWriter.writeByteArray(FIELD_ENAAUDIO.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isDisplay2()) {
                cfgWriter.writeByteArray(FIELD_DISPLAY2.toUpperCase().getBytes());
                cfgWriter.writeByteArray("\n".getBytes());
        }
    }
}
