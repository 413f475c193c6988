/*
 * Holds one unit's display settings as observable properties: keyboard layout, video mode, three
 * speed values and the X1/X2/Y1/Y2 bounds. Each setter reports the old and new value through
 * firePropertyChange under a name prefixed with "DisplayData.". readData and writeData move these
 * values to and from the configuration stream as eight integers in one fixed order, and the two
 * methods must keep that order. Keyboard and video mode are packed into the first integer.
 * readData leaves untouched any property that isPropertyChangedByUI flags, but it still reads that
 * property's integer. rollbackImplImpl maps a property name back to its setter, and delete
 * combines reset with a commit.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants.Keyboard;
import de.welberen.draco.tera.datamodel.TeraConstants.VideoMode;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Container für Display-Daten der Unit.
 */
public final class DisplayData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(DisplayData.class.getName());

    /**
     * Each full property name is this base plus its field constant. rollbackImplImpl and
     * isPropertyChangedByUI are keyed on the full names, so renaming a field constant changes
     * those keys.
     */
    public static final String PROPERTY_BASE = "DisplayData.";

    public static final String FIELD_KEYBOARD = "Keyboard";
    public static final String PROPERTY_KEYBOARD = PROPERTY_BASE + FIELD_KEYBOARD;

    public static final String FIELD_VIDEOMODE = "VideoMode";
    public static final String PROPERTY_VIDEOMODE = PROPERTY_BASE + FIELD_VIDEOMODE;

    public static final String FIELD_C_SPEED = "C_Speed";
    public static final String PROPERTY_C_SPEED = PROPERTY_BASE + FIELD_C_SPEED;

    public static final String FIELD_H_SPEED = "H_Speed";
    public static final String PROPERTY_H_SPEED = PROPERTY_BASE + FIELD_H_SPEED;

    public static final String FIELD_V_SPEED = "V_Speed";
    public static final String PROPERTY_V_SPEED = PROPERTY_BASE + FIELD_V_SPEED;

    public static final String FIELD_X1 = "X1";
    public static final String PROPERTY_X1 = PROPERTY_BASE + FIELD_X1;

    public static final String FIELD_X2 = "X2";
    public static final String PROPERTY_X2 = PROPERTY_BASE + FIELD_X2;

    public static final String FIELD_Y1 = "Y1";
    public static final String PROPERTY_Y1 = PROPERTY_BASE + FIELD_Y1;

    public static final String FIELD_Y2 = "Y2";
    public static final String PROPERTY_Y2 = PROPERTY_BASE + FIELD_Y2;

    private Keyboard keyboard;
    private VideoMode videoMode;
    private int hSpeed;
    private int vSpeed;
    /**
     * Held ten times finer than the stream carries it. writeData stores cSpeed / 10 and readData
     * multiplies by 10, so only multiples of 10 survive a round trip.
     */
    private int cSpeed;
    /**
     * No setter checks the range of the four bounds; the defaults span 0 to 255.
     */
    private int x1;
    private int x2;
    private int y1;
    private int y2;

    /**
     * Assigns the fields directly instead of through the setters, so no change events fire while
     * the object is built. initCommitRollback is called only after all nine fields hold their
     * starting values. The starting keyboard here is EN_US_103P, while initDefaults sets
     * DE_DE_129.
     */
    public DisplayData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        keyboard = Keyboard.EN_US_103P;
        videoMode = VideoMode.VAR;
        hSpeed = 4;
        vSpeed = 5;
        cSpeed = 200;
        x1 = 0;
        x2 = 255;
        y1 = 0;
        y2 = 255;

        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setCSpeed(200);
        setHSpeed(4);
        setVSpeed(5);
        setKeyboard(Keyboard.DE_DE_129);
        setVideoMode(VideoMode.VAR);
        setX1(0);
        setX2(255);
        setY1(0);
        setY2(255);
    }

    /**
     * Zeroes the three speeds and sets keyboard and video mode, but leaves X1, X2, Y1 and Y2 as
     * they are. delete calls this before committing.
     */
    public void reset() {
        setCSpeed(0);
        setHSpeed(0);
        setVSpeed(0);
        setKeyboard(Keyboard.DE_DE_129);
        setVideoMode(VideoMode.VAR);
    }

    public int getCSpeed() {
        return cSpeed;
    }

    /**
     * Like every setter in this class, it stores the value without validation and then fires the
     * full property name with the old and new value. rollbackImplImpl later uses that name to
     * restore the value.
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

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(Keyboard keyboard) {
        Keyboard oldValue = this.keyboard;
        this.keyboard = keyboard;
        firePropertyChange(PROPERTY_KEYBOARD, oldValue, this.keyboard);
    }

    public VideoMode getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(VideoMode videoMode) {
        VideoMode oldValue = this.videoMode;
        this.videoMode = videoMode;
        firePropertyChange(PROPERTY_VIDEOMODE, oldValue, this.videoMode);
    }

    public int getVSpeed() {
        return vSpeed;
    }

    public void setVSpeed(int vSpeed) {
        final int oldValue = this.vSpeed;
        this.vSpeed = vSpeed;
        firePropertyChange(PROPERTY_V_SPEED, oldValue, this.vSpeed);
    }

    public int getX1() {
        return x1;
    }

    public void setX1(int x1) {
        final int oldValue = this.x1;
        this.x1 = x1;
        firePropertyChange(PROPERTY_X1, oldValue, this.x1);
    }

    public int getX2() {
        return x2;
    }

    public void setX2(int x2) {
        final int oldValue = this.x2;
        this.x2 = x2;
        firePropertyChange(PROPERTY_X2, oldValue, this.x2);
    }

    public int getY1() {
        return y1;
    }

    public void setY1(int y1) {
        final int oldValue = this.y1;
        this.y1 = y1;
        firePropertyChange(PROPERTY_Y1, oldValue, this.y1);
    }

    public int getY2() {
        return y2;
    }

    public void setY2(int y2) {
        final int oldValue = this.y2;
        this.y2 = y2;
        firePropertyChange(PROPERTY_Y2, oldValue, this.y2);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_KEYBOARD.equals(propertyName)) {
            setKeyboard((Keyboard) Keyboard.class.cast(value));
        } else if (PROPERTY_VIDEOMODE.equals(propertyName)) {
            setVideoMode((VideoMode) VideoMode.class.cast(value));
        } else if (PROPERTY_C_SPEED.equals(propertyName)) {
            setCSpeed((Integer) Integer.class.cast(value));
        } else if (PROPERTY_H_SPEED.equals(propertyName)) {
            setHSpeed((Integer) Integer.class.cast(value));
        } else if (PROPERTY_V_SPEED.equals(propertyName)) {
            setVSpeed((Integer) Integer.class.cast(value));
        } else if (PROPERTY_X1.equals(propertyName)) {
            setX1((Integer) Integer.class.cast(value));
        } else if (PROPERTY_X2.equals(propertyName)) {
            setX2((Integer) Integer.class.cast(value));
        } else if (PROPERTY_Y1.equals(propertyName)) {
            setY1((Integer) Integer.class.cast(value));
        } else if (PROPERTY_Y2.equals(propertyName)) {
            setY2((Integer) Integer.class.cast(value));
        }
    }

    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // The level is checked once, so the FINER messages cost nothing when that level is off.
        boolean islog = LOG.isLoggable(Level.FINER);
        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_KEYBOARD});
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_VIDEOMODE});
        }

        int keyboardId = getKeyboard().getId();
        int videoModeId = getVideoMode().getId();

        // Packs both ids into one integer, with the keyboard id in bits 0 to 7 and the video mode
        // id in bits 8 to 15, each masked to 8 bits. Example: keyboard id 7 and video mode id 2
        // give 7 | (2 << 8) = 519. Any id bits above the lowest eight are dropped.
        int id = keyboardId & 0xFF;
        id |= ((videoModeId & 0xFF) << 8);

        cfgWriter.writeInteger(id);

        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_H_SPEED});
        }
        cfgWriter.writeInteger(getHSpeed());

        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_V_SPEED});
        }
        cfgWriter.writeInteger(getVSpeed());

        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_C_SPEED});
        }
        // Integer division: a cSpeed of 205 is written as 20 and comes back from readData as 200.
        cfgWriter.writeInteger(getCSpeed() / 10);

        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_X1});
        }
        // The bounds are written as X1, Y1, X2, Y2, not in declaration order, and readData reads
        // them in that same order.
        cfgWriter.writeInteger(getX1());

        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_Y1});
        }
        cfgWriter.writeInteger(getY1());

        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_X2});
        }
        cfgWriter.writeInteger(getX2());

        if (islog) {
            LOG.log(Level.FINER, "writing {0}.{1}", new Object[]{getFqn(), FIELD_Y2});
        }
        cfgWriter.writeInteger(getY2());
    }

    /**
     * Consumes exactly the eight integers that writeData produces, in the same order. Each value
     * is read from the stream even when its property is skipped, which keeps the reader aligned
     * for the fields that follow.
     */
    public void readData(CfgReader cfgReader) throws ConfigException {
        boolean islog = LOG.isLoggable(Level.FINER);
        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_KEYBOARD});
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VIDEOMODE});
        }

        int videoAndKeyboard = cfgReader.readInteger();
        // Reverses the packing in writeData. For 519, the video mode id is (519 & 0xFF00) >> 8 = 2
        // and the keyboard id is 519 & 0xFF = 7.
        int videoModeId = (videoAndKeyboard & 0xFF00) >> 8;
        int keyboardId = videoAndKeyboard & 0xFF;

        {
            // A value that the UI has marked as changed wins over the stream value.
            if (!isPropertyChangedByUI(PROPERTY_VIDEOMODE)) {
                try {
                    setVideoMode(VideoMode.valueOf(videoModeId));
                } catch (IllegalArgumentException e) {
                    // An id that VideoMode.valueOf rejects with IllegalArgumentException is logged
                    // as SEVERE and replaced by VAR, so reading continues with the next field.
                    LOG.log(Level.SEVERE, null, e);
                    setVideoMode(VideoMode.VAR);
                }
            }
        }

        {
            if (!isPropertyChangedByUI(PROPERTY_KEYBOARD)) {
                try {
                    setKeyboard(Keyboard.valueOf(keyboardId));
                } catch (IllegalArgumentException e) {
                    // A rejected keyboard id falls back to EN_US_103P, which matches the
                    // constructor's starting value rather than the one set by initDefaults.
                    LOG.log(Level.SEVERE, null, e);
                    setKeyboard(Keyboard.EN_US_103P);
                }
            }
        }

        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_H_SPEED});
        }
        int hspeed = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_H_SPEED)) {
            setHSpeed(hspeed);
        }

        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_V_SPEED});
        }
        int vspeed = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_V_SPEED)) {
            setVSpeed(vspeed);
        }

        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_C_SPEED});
        }
        // Scaled back up by 10 to undo the division in writeData; a stored 20 becomes 200.
        int cspeed = 10 * cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_C_SPEED)) {
            setCSpeed(cspeed);
        }

        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_X1});
        }
        int x1 = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_X1)) {
            setX1(x1);
        }

        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_Y1});
        }
        int y1 = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_Y1)) {
            setY1(y1);
        }

        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_X2});
        }
        int x2 = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_X2)) {
            setX2(x2);
        }

        if (islog) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_Y2});
        }
        int y2 = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_Y2)) {
            setY2(y2);
        }
    }

    /**
     * Applies reset and then calls commit with the value of getThreshold. The zeroed speeds and
     * the reset keyboard and video mode go into that commit, while the X and Y bounds keep their
     * current values.
     */
    public void delete() {
        reset();
        commit(getThreshold());
    }
}
