/*
 * Holds one display's settings: keyboard layout, video mode, three speeds, hot key, fast key, OSD
 * cursor colour and an r2 value. It converts them to and from a fixed sequence of integers. Each
 * setter reports its change through the inherited firePropertyChange, using PROPERTY_BASE plus the
 * field name. rollbackImplImpl uses the same names to route a stored value back to the matching
 * setter. readData must consume integers in exactly the order writeData emits them: packed
 * keyboard/video-mode word, h speed, v speed, c speed divided by ten, hot key id, fast key, cursor
 * colour id, r2.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.BasicColor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.FastKey;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.HotKey;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.Keyboard;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.VideoMode;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class DisplayData extends AbstractData implements Communicatable {

  private static final Logger LOG = Logger.getLogger(DisplayData.class.getName());
  // <editor-fold defaultstate="collapsed" desc=" Property Names(DisplayData) ">
  public final static String PROPERTY_BASE = "DisplayData.";

  public final static String FIELD_KEYBOARD = "Keyboard";
  /**
   * Each property name is PROPERTY_BASE plus the field name, so this one is
   * "DisplayData.Keyboard". These names key the change events, the rollbackImplImpl dispatch and
   * the isPropertyChangedByUI checks in readData.
   */
  public final static String PROPERTY_KEYBOARD = PROPERTY_BASE + FIELD_KEYBOARD;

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

  public final static String FIELD_OSD_CURSOR_COLOR = "OsdCursorColor";
  public final static String PROPERTY_OSD_CURSOR_COLOR = PROPERTY_BASE + FIELD_OSD_CURSOR_COLOR;

  public final static String FIELD_R2 = "R2";
  public final static String PROPERTY_R2 = PROPERTY_BASE + FIELD_R2;
  // </editor-fold>

  private MultiviewerConstants.Keyboard keyboard = Keyboard.EN_US_103P;
  private MultiviewerConstants.VideoMode videoMode = VideoMode.VAR;
  private int hSpeed = 4;
  private int vSpeed = 5;
  /**
   * Kept at ten times the stored resolution: 200 is written as 20 by writeData and read back as
   * 200.
   */
  private int cSpeed = 200;
  private HotKey hotKey = HotKey.DEFAULT;
  private FastKey fastKey = FastKey.DEFAULT;
  private BasicColor osdCursorColor = BasicColor.ORANGE;
  private int r2 = 0;
  /**
   * Raw fast-key integer taken from the config when it decodes to FastKey.CUSTOM. writeData emits
   * it in place of the enum id when that id is -1. It stays -1 until such a value is read, and it
   * has no setter and fires no event.
   */
  private int customFastKey = -1;

  public DisplayData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn) {
    super(pcs, configDataManager, -1, fqn);
    this.initCommitRollback();
  }

  @Override
  public void initDefaults() {
    // The superclass defaults are applied first, then each setter fires its own change event.
    // customFastKey is assigned directly because it is not a tracked property.
    super.initDefaults();
    setCSpeed(200);
    setHSpeed(4);
    setVSpeed(5);
    setKeyboard(Keyboard.DE_DE_129);
    setVideoMode(VideoMode.VAR);
    setHotKey(HotKey.DEFAULT);
    setFastKey(FastKey.DEFAULT);
    setOsdCursorColor(BasicColor.ORANGE);
    setR2(0);
    customFastKey = -1;
  }

  /**
   * Unlike initDefaults, this zeroes all three speeds and leaves osdCursorColor and r2 as they
   * are. delete relies on it before committing.
   */
  public void reset() {
    setCSpeed(0);
    setHSpeed(0);
    setVSpeed(0);
    setKeyboard(Keyboard.DE_DE_129);
    setVideoMode(VideoMode.VAR);
    setHotKey(HotKey.DEFAULT);
    setFastKey(FastKey.DEFAULT);
    customFastKey = -1;
  }

  public int getCSpeed() {
    return cSpeed;
  }

  public void setCSpeed(int cSpeed) {
    // The previous value is captured before assignment so the event carries both old and new
    // values.
    int oldValue = this.cSpeed;
    this.cSpeed = cSpeed;
    firePropertyChange(PROPERTY_C_SPEED, oldValue, this.cSpeed);
  }

  public int getHSpeed() {
    return hSpeed;
  }

  public void setHSpeed(int hSpeed) {
    int oldValue = this.hSpeed;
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
    int oldValue = this.vSpeed;
    this.vSpeed = vSpeed;
    firePropertyChange(PROPERTY_V_SPEED, oldValue, this.vSpeed);
  }

  public HotKey getHotKey() {
    return hotKey;
  }

  public void setHotKey(HotKey hotKey) {
    HotKey oldValue = this.hotKey;
    this.hotKey = hotKey;
    firePropertyChange(PROPERTY_HOTKEY, oldValue, this.hotKey);
  }

  public FastKey getFastKey() {
    return fastKey;
  }

  public void setFastKey(FastKey fastKey) {
    FastKey oldValue = this.fastKey;
    this.fastKey = fastKey;
    firePropertyChange(PROPERTY_FASTKEY, oldValue, this.fastKey);
  }

  public BasicColor getOsdCursorColor() {
    return osdCursorColor;
  }

  public void setOsdCursorColor(BasicColor osdCursorColor) {
    BasicColor oldValue = this.osdCursorColor;
    this.osdCursorColor = osdCursorColor;
    firePropertyChange(PROPERTY_OSD_CURSOR_COLOR, oldValue, this.osdCursorColor);
  }

  public int getR2() {
    return r2;
  }

  public void setR2(int r2) {
    int oldValue = this.r2;
    this.r2 = r2;
    firePropertyChange(PROPERTY_R2, oldValue, this.r2);
  }

  public int getCustomFastKey() {
    return customFastKey;
  }

  @Override
  protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
    if (PROPERTY_KEYBOARD.equals(propertyName)) {
      setKeyboard(Keyboard.class.cast(value));
    } else if (PROPERTY_VIDEOMODE.equals(propertyName)) {
      setVideoMode(VideoMode.class.cast(value));
    } else if (PROPERTY_C_SPEED.equals(propertyName)) {
      setCSpeed(Integer.class.cast(value));
    } else if (PROPERTY_H_SPEED.equals(propertyName)) {
      setHSpeed(Integer.class.cast(value));
    } else if (PROPERTY_V_SPEED.equals(propertyName)) {
      setVSpeed(Integer.class.cast(value));
    } else if (PROPERTY_HOTKEY.equals(propertyName)) {
      setHotKey(HotKey.class.cast(value));
    } else if (PROPERTY_FASTKEY.equals(propertyName)) {
      setFastKey(FastKey.class.cast(value));
    } else if (PROPERTY_OSD_CURSOR_COLOR.equals(propertyName)) {
      setOsdCursorColor(BasicColor.class.cast(value));
    } else if (PROPERTY_R2.equals(propertyName)) {
      setR2(Integer.class.cast(value));
    }
  }

  @Override
  public void writeData(CfgWriter cfgWriter) throws ConfigException {
    final Level logLevel = Level.FINER;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_KEYBOARD});
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_VIDEOMODE});
    }
    // Both ids are packed into one integer. The keyboard id goes in bits 0 to 7 and the video-mode
    // id in bits 8 to 15. Bits above those are dropped. For example, ids 0x12 and 0x03 give
    // 0x0312.
    int keyboard = getKeyboard().getId();
    int videoMode = getVideoMode().getId();
    // keyboard in the low byte, video mode in the next byte
    keyboard = (keyboard & 0xFF);
    keyboard |= ((videoMode & 0xFF) << 8);
    cfgWriter.writeInteger(keyboard);

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_H_SPEED});
    }
    cfgWriter.writeInteger(getHSpeed());
    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_V_SPEED});
    }
    cfgWriter.writeInteger(getVSpeed());
    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_C_SPEED});
    }
    // Integer division truncates, so a c speed of 205 is written as 20 and comes back as 200 after
    // readData.
    cfgWriter.writeInteger(getCSpeed() / 10);
    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HOTKEY});
    }
    cfgWriter.writeInteger(getHotKey().getId());
    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FASTKEY});
    }
    // An enum id of -1 stands for a custom key, whose actual value lives in customFastKey rather
    // than in the enum.
    if (getFastKey().getId() == -1) {
      cfgWriter.writeInteger(customFastKey);
    } else {
      cfgWriter.writeInteger(getFastKey().getId());
    }
    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_OSD_CURSOR_COLOR});
    }

    cfgWriter.writeInteger(getOsdCursorColor().getId());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_R2});
    }
    cfgWriter.writeInteger(getR2());
  }

  @Override
  public void readData(CfgReader cfgReader) throws ConfigException {
    final Level logLevel = Level.FINER;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_KEYBOARD});
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VIDEOMODE});
    }
    int keyboard;
    int videoMode;
    // Undoes the packing from writeData: 0x0312 yields video mode 0x03 and keyboard 0x12. Bits
    // above the low sixteen are ignored.
    int c = cfgReader.readInteger();
    videoMode = ((c & 0xFF00) >> 8);
    keyboard = (c & 0xFF);

    // A property the UI has changed is left alone. Its integer has already been read, so the
    // following fields stay aligned.
    if (!isPropertyChangedByUI(PROPERTY_VIDEOMODE)) {
      try {
        setVideoMode(VideoMode.valueOf(videoMode));
      } catch (IllegalArgumentException exc) {
        LOG.log(Level.SEVERE, "set videomode to VAR", exc);
        setVideoMode(VideoMode.VAR);
      }
    }
    if (!isPropertyChangedByUI(PROPERTY_KEYBOARD)) {
      try {
        setKeyboard(Keyboard.valueOf(keyboard));
      } catch (IllegalArgumentException exc) {
        LOG.log(Level.SEVERE, "set keyboard to EN_US_103P", exc);
        setKeyboard(Keyboard.EN_US_103P);
      }
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_H_SPEED});
    }
    int hspeed = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_H_SPEED)) {
      setHSpeed(hspeed);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_V_SPEED});
    }
    int vspeed = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_V_SPEED)) {
      setVSpeed(vspeed);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_C_SPEED});
    }
    // Multiplying by ten reverses the division in writeData.
    int cspeed = cfgReader.readInteger() * 10;
    if (!isPropertyChangedByUI(PROPERTY_C_SPEED)) {
      setCSpeed(cspeed);
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HOTKEY});
    }
    int hotKey = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_HOTKEY)) {
      try {
        setHotKey(HotKey.valueOf(hotKey));
      } catch (IllegalArgumentException exc) {
        LOG.log(Level.SEVERE, "set hotkey to default", exc);
        setHotKey(HotKey.DEFAULT);
      }
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FASTKEY});
    }
    int fastKey = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_FASTKEY)) {
      try {
        FastKey key = FastKey.valueOf(fastKey);
        setFastKey(key);
        // Keeping the raw number lets writeData emit the same custom value again.
        if (key == FastKey.CUSTOM) {
          customFastKey = fastKey;
        }
      } catch (IllegalArgumentException exc) {
        // customFastKey is not cleared on this fallback, so it keeps any earlier custom value.
        LOG.log(Level.SEVERE, "set fastkey to default", exc);
        setFastKey(FastKey.DEFAULT);
      }
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OSD_CURSOR_COLOR});
    }

    int osdc = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_OSD_CURSOR_COLOR)) {
      try {
        // Unlike the other enum fields, an unknown colour id falls back to ORANGE without logging.
        setOsdCursorColor(BasicColor.valueOfId(osdc));
      } catch (IllegalArgumentException exc) {
        setOsdCursorColor(BasicColor.ORANGE);
      }
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_R2});
    }
    int r2 = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_R2)) {
      setR2(r2);
    }
  }

  /**
   * Applies reset's values, then passes them to commit with the object's own threshold.
   */
  public void delete() {
    reset();
    commit(getThreshold());
  }
}
