/*
 * Holds one display's settings: keyboard layout, video mode, three speed values, hot key, fast key
 * and two further integers, each changed through a setter that fires a property change named
 * PROPERTY_BASE plus the field name. writeData and readData move these values to and from the
 * config stream as eight integers in one fixed order, with keyboard and video mode packed into the
 * first, so both methods must keep that order in step. rollbackImplImpl maps a property name back
 * to its setter, which lets the base class's commit/rollback machinery restore earlier values.
 * While reading, any property the UI has marked as changed keeps its current value.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;

public final class DisplayData extends AbstractData implements Communicatable {
    
    private final static System.Logger LOG = System.getLogger(DisplayData.class.getName());
    
    /**
     * Property names are this prefix plus a FIELD_ name, for example "DisplayData.C_Speed"; the
     * FIELD_ names alone appear in the read/write debug log lines.
     */
    public final static String PROPERTY_BASE = "DisplayData.";

    public final static String FIELD_KEYBOARD = "Keyboard";
    public static final String PROPERTY_KEYBOARD = PROPERTY_BASE + FIELD_KEYBOARD;
    public final static String FIELD_VIDEOMODE = "VideoMode";
    public final static String PROPERTY_VIDEOMODE = PROPERTY_BASE + FIELD_VIDEOMODE;
    public final static String FIELD_C_SPEED = "C_Speed";
    public final static String PROPERTY_C_SPEED = PROPERTY_BASE + FIELD_C_SPEED;
    public final static String FIELD_H_SPEED = "H_Speed";
    public final static String PROPERTY_H_SPEED = PROPERTY_BASE + FIELD_H_SPEED;
    public final static String FIELD_V_SPEED = "V_Speed";
    public final static String PROPERTY_V_SPEED = PROPERTY_BASE + FIELD_V_SPEED;
    public final static String FIELD_HOTKEY = "HotKey";
    public final static String PROPERTY_HOTKEY = PROPERTY_BASE + FIELD_HOTKEY;
    public final static String FIELD_FASTKEY = "FastKey";
    public final static String PROPERTY_FASTKEY = PROPERTY_BASE + FIELD_FASTKEY;
    public final static String FIELD_R1 = "R1";
    public final static String PROPERTY_R1 = PROPERTY_BASE + FIELD_R1;
    public final static String FIELD_R2 = "R2";
    public final static String PROPERTY_R2 = PROPERTY_BASE + FIELD_R2;
    
    // values
    private TeraConstants.Keyboard keyboard = TeraConstants.Keyboard.EN_US_103P;
    private TeraConstants.VideoMode videoMode = TeraConstants.VideoMode.VAR;
    private int hSpeed = 4; 
    private int vSpeed = 5;
    /**
     * Kept in full units but stored in the stream divided by 10, so 200 is written as 20 and read
     * back as 200; a value such as 205 also becomes 20 and returns as 200.
     */
    private int cSpeed = 200;
    private TeraConstants.HotKey hotKey = TeraConstants.HotKey.DEFAULT;
    private TeraConstants.FastKey fastKey = TeraConstants.FastKey.DEFAULT;
    private int r1 = 0;
    private int r2 = 0;
    
    /**
     * Raw fast-key id taken from the stream when readData maps it to FastKey.CUSTOM, and -1
     * otherwise; it has no setter and fires no property change, and initDefaults and reset put it
     * back to -1.
     */
    private int customFastKey = -1;
    
    // constructors
    
    public DisplayData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int id, final String name) {
        super(pcs, configDataManager, id, name);
        initCommitRollback();
    }
    
    // initialization
    
    @Override
    public void initDefaults() {
        // Each setter below fires its own property change, so listeners see every default as it is
        // applied.
        super.initDefaults();
        setCSpeed(200);
        setHSpeed(4);
        setVSpeed(5);
        
        setKeyboard(TeraConstants.Keyboard.DE_DE_129);
        setVideoMode(TeraConstants.VideoMode.VAR);
        
        setHotKey(TeraConstants.HotKey.DEFAULT);
        setFastKey(TeraConstants.FastKey.DEFAULT);

        // R1 and R2 default to 0x00 from config version V0400 on and to 0xFF for older versions;
        // this needs a config manager whose metadata carries a version.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
            setR1(0x00);
            setR2(0x00);
        } else {
            setR1(0xFF);
            setR2(0xFF);
        }
        
        // Assigned directly because this field has no property and no setter.
        customFastKey = -1;
    }
    
    /**
     * Unlike initDefaults, this sets all three speeds to 0 and leaves R1 and R2 as they are;
     * delete relies on it.
     */
    public void reset() {
        setCSpeed(0);
        setHSpeed(0);
        setVSpeed(0);
        
        setKeyboard(TeraConstants.Keyboard.DE_DE_129);
        setVideoMode(TeraConstants.VideoMode.VAR);
        
        setHotKey(TeraConstants.HotKey.DEFAULT);
        setFastKey(TeraConstants.FastKey.DEFAULT);
        
        customFastKey = -1;
    }
    
    // getters/setters
    
    public int getCSpeed() {
        return cSpeed;
    }
    
    /**
     * Like every setter here, it keeps the old value, stores the new one without any range check
     * and fires a change with both values; rollbackImplImpl calls the same setters, so a rollback
     * also notifies listeners.
     */
    public void setCSpeed(int cSpeed) {
        final int oldValue = this.cSpeed;
        this.cSpeed = cSpeed;
        
        firePropertyChange(PROPERTY_C_SPEED, oldValue, this.cSpeed);
    }
    
    public int getHSpeed() {
        return hSpeed;
    }
    
    public void setHSpeed(int hSpeed) {
        final int oldValue = this.hSpeed;
        this.hSpeed = hSpeed;
        
        firePropertyChange(PROPERTY_H_SPEED, oldValue, this.hSpeed);
    }
    
    public TeraConstants.Keyboard getKeyboard() {
        return keyboard;
    }
    
    public void setKeyboard(TeraConstants.Keyboard keyboard) {
        final TeraConstants.Keyboard oldValue = this.keyboard;
        this.keyboard = keyboard;
        
        firePropertyChange(PROPERTY_KEYBOARD, oldValue, this.keyboard);
    }
    
    public TeraConstants.VideoMode getVideoMode() {
        return videoMode;
    }
    
    public void setVideoMode(TeraConstants.VideoMode videoMode) {
        final TeraConstants.VideoMode oldValue = this.videoMode;
        this.videoMode = videoMode;
        
        firePropertyChange(PROPERTY_VIDEOMODE, oldValue, this.videoMode);
    }
    
    public int getVSpeed() {
        return vSpeed;
    }
    
    public void setVSpeed(int vSpeed){
        final int oldValue = this.vSpeed;
        this.vSpeed = vSpeed;
        
        firePropertyChange(PROPERTY_V_SPEED, oldValue, this.vSpeed);
    }

    public TeraConstants.HotKey getHotKey() {
        return hotKey;
    }
    
    public void setHotKey(TeraConstants.HotKey hotKey) {
        final TeraConstants.HotKey oldValue = this.hotKey;
        this.hotKey = hotKey;
        
        firePropertyChange(PROPERTY_HOTKEY, oldValue, this.hotKey);
    }

    public TeraConstants.FastKey getFastKey() {
        return fastKey;
    }

    public void setFastKey(TeraConstants.FastKey fastKey) {
        final TeraConstants.FastKey oldValue = this.fastKey;
        this.fastKey = fastKey;
        
        firePropertyChange(PROPERTY_FASTKEY, oldValue, this.fastKey);
    }
    
    public int getR1() {
        return r1;
    }

    public void setR1(int r1) {
        final int oldValue = this.r1;
        this.r1 = r1;
        
        firePropertyChange(PROPERTY_R1, oldValue, this.r1);
    }

    public int getR2() {
        return r2;
    }

    public void setR2(int r2) {
        final int oldValue = this.r2;
        this.r2 = r2;
        firePropertyChange(PROPERTY_R2, oldValue, this.r2);
    }
    
    public int getCustomFastKey() {
        return customFastKey;
    }
    
    // commit/rollback implementation
    
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        // The value comes in boxed and is cast to the property's type; a value of the wrong type
        // throws ClassCastException, a null for an int property throws NullPointerException when
        // unboxed, and an unknown property name changes nothing.
        if (PROPERTY_KEYBOARD.equals(propertyName)) {
            setKeyboard(TeraConstants.Keyboard.class.cast(value));
        } else if (PROPERTY_VIDEOMODE.equals(propertyName)) {
            setVideoMode(TeraConstants.VideoMode.class.cast(value));
        } else if (PROPERTY_C_SPEED.equals(propertyName)) {
            setCSpeed(Integer.class.cast(value));
        } else if (PROPERTY_H_SPEED.equals(propertyName)) {
            setHSpeed(Integer.class.cast(value));
        } else if (PROPERTY_V_SPEED.equals(propertyName)) {
            setVSpeed(Integer.class.cast(value));
        } else if (PROPERTY_HOTKEY.equals(propertyName)) {
            setHotKey(TeraConstants.HotKey.class.cast(value));
        } else if (PROPERTY_FASTKEY.equals(propertyName)) {
            setFastKey(TeraConstants.FastKey.class.cast(value));
        } else if (PROPERTY_R1.equals(propertyName)) {
            setR1(Integer.class.cast(value));
        } else if (PROPERTY_R2.equals(propertyName)) {
            setR2(Integer.class.cast(value));
        }
    }
    
    // i/o implementation
    
    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        int bytes = 0;
        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_KEYBOARD);
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_VIDEOMODE);
        // Only the low eight bits of each id are kept, so any id above 255 would lose its high
        // bits in the packed value.
        final int keyboard = getKeyboard().getId();
        final int video = getVideoMode().getId();
        // keyboard in the low byte, video mode in the high byte
        bytes = (keyboard & 0xFF);
        bytes |= (video & 0xFF) << 8;
        cfgWriter.writeInteger(bytes);
        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_H_SPEED);
        cfgWriter.writeInteger(getHSpeed());
        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_V_SPEED);
        cfgWriter.writeInteger(getVSpeed());
        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_C_SPEED);
        // Divided by 10 with integer truncation; readData multiplies by 10 again.
        cfgWriter.writeInteger(getCSpeed() / 10);
        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_HOTKEY);
        cfgWriter.writeInteger(getHotKey().getId());
        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_FASTKEY);
        // A fast key whose id is -1 is written as the raw id kept in customFastKey, which is
        // itself -1 if readData never stored one.
        if (getFastKey().getId() == -1)
            cfgWriter.writeInteger(customFastKey);
        else
            cfgWriter.writeInteger(getFastKey().getId());

        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_R1);
        cfgWriter.writeInteger(getR1());
        
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_R2);
        cfgWriter.writeInteger(getR2());
    }
    
    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        int bytes = 0;
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_KEYBOARD);
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_VIDEOMODE);
        bytes = cfgReader.readInteger();
        // Reverses the packing in writeData: 517 gives video (517 & 0xFF00) >> 8 = 2 and keyboard
        // 517 & 0xFF = 5; bits above the low 16 are ignored.
        final int video = (bytes & 0xFF00) >> 8;
        final int keyboard = bytes & 0x00FF;
        
        // A property the UI has marked as changed is not overwritten; the stream value has already
        // been read, so the following fields stay aligned either way.
        if (!isPropertyChangedByUI(PROPERTY_VIDEOMODE)) {
            try {
                setVideoMode(TeraConstants.VideoMode.valueOf(video));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set videomode to VAR", e);
                setVideoMode(TeraConstants.VideoMode.VAR);
            }
        }
        if (!isPropertyChangedByUI(PROPERTY_KEYBOARD)) {
            try {
                setKeyboard(TeraConstants.Keyboard.valueOf(keyboard));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set keybpard to EN_US_103P", e);
                setKeyboard(TeraConstants.Keyboard.EN_US_103P);
            }
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_H_SPEED);
        // Every value is read before its UI-changed check, because skipping the read would shift
        // all later fields in the stream.
        final int hspeed = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_H_SPEED)) {
            setHSpeed(hspeed);
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_V_SPEED);
        final int vspeed = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_V_SPEED)) {
            setVSpeed(vspeed);
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_C_SPEED);
        // Multiplies by 10 to undo the division in writeData, so a stored 20 becomes 200.
        final int cspeed = 10 * cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_C_SPEED)) {
            setCSpeed(cspeed);
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_HOTKEY);
        final int hotKey = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_HOTKEY)) {
            try {
                setHotKey(TeraConstants.HotKey.valueOf(hotKey));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set hotkey to default", e);
                setHotKey(TeraConstants.HotKey.DEFAULT);
            }
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_FASTKEY);
        final int fastKeyId = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FASTKEY)) {
            // Unlike the other enum fields there is no catch here, so whatever FastKey.valueOf
            // does with an unknown id reaches the caller.
            final TeraConstants.FastKey fastKey = TeraConstants.FastKey.valueOf(fastKeyId);
            setFastKey(fastKey);
            // The raw id is kept so that writeData can emit it in place of an enum id of -1.
            if (fastKey == TeraConstants.FastKey.CUSTOM)
                customFastKey = fastKeyId;
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_R1);
        final int r1 = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_R1)) {
            setR1(r1);
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_R2);
        final int r2 = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_R2)) {
            setR2(r2);
        }
    }
    
    /**
     * Applies the reset values and then commits them at getThreshold(), so the reset state is what
     * a later rollback returns to.
     */
    public void delete() {
        reset();
        
        commit(getThreshold());
    }
}
