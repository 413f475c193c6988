/*
 * Holds the state of one video output (status bits, resolution, frame rate and monitor identity)
 * as it is read from a configuration stream. readData reads six values in a fixed order from a
 * CfgReader and passes each to its setter. Each setter stores the value and fires a property
 * change whose name is PROPERTY_BASE plus the field name. A value the UI has marked as changed is
 * still read but is not applied, so a refresh does not overwrite a pending edit. Status is a bit
 * field whose named bits are listed in BIT_FIELD_MAP, and the Active accessors work on it through
 * the shared status setter.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each setter records the old value before assigning, so the fired event carries both values. The
 * Active flag has no field of its own and always goes through status.
 */
public class OutputInfoData extends AbstractData implements Communicatable {

  private static final Logger LOG = Logger.getLogger(OutputInfoData.class.getName());


  /**
   * Property names are PROPERTY_BASE plus the field name, for example
   * "OutputInfoData.HorizontalPixel". PROPERTY_STATUS_ACTIVE appends ".Active" to the status name
   * to name the single status bit.
   */
  public static final String PROPERTY_BASE = "OutputInfoData.";
  public static final String FIELD_STATUS = "Status";
  public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
  public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
  public static final String FIELD_HORIZONTAL_PIXEL = "HorizontalPixel";
  public static final String PROPERTY_HORIZONTAL_PIXEL = PROPERTY_BASE + FIELD_HORIZONTAL_PIXEL;
  public static final String FIELD_VERTICAL_PIXEL = "VerticalPixel";
  public static final String PROPERTY_VERTICAL_PIXEL = PROPERTY_BASE + FIELD_VERTICAL_PIXEL;
  public static final String FIELD_FRAME_RATE = "FrameRate";
  public static final String PROPERTY_FRAME_RATE = PROPERTY_BASE + FIELD_FRAME_RATE;
  public static final String FIELD_MONITOR_MANUFACTURER_ID = "MonitorManufacturerId";
  public static final String PROPERTY_MONITOR_MANUFACTURER_ID = PROPERTY_BASE + FIELD_MONITOR_MANUFACTURER_ID;
  public static final String FIELD_MONITOR_NAME = "MonitorName";
  public static final String PROPERTY_MONITOR_NAME = PROPERTY_BASE + FIELD_MONITOR_NAME;

  private int    status;
  private int    horizontalPixel;
  private int    verticalPixel;
  private int    frameRate;
  private String monitorManufacturerId;
  private String monitorName;

  /**
   * Maps a bit-field property name to the named bits inside it. Only PROPERTY_STATUS is present,
   * with one entry for the Active bit. The static block wraps both the map and the inner
   * collection as unmodifiable, so callers cannot add bits at run time.
   */
  public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
  static {
    Collection<BitFieldEntry> bitMapStatus
        = new HashSet<BitFieldEntry>();
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, MultiviewerConstants.OutputInfo.Status.ACTIVE));

    Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<String, Collection<BitFieldEntry>>();
    bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
    BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
  }

  public OutputInfoData(
      CustomPropertyChangeSupport pcs,
      ConfigDataManager configDataManager,
      int oid,
      String fqn) {
    super(pcs, configDataManager, oid, fqn);
  }

  /**
   * Resets status, both pixel counts and the frame rate to 0 through their setters, so each one
   * fires a change event. The monitor manufacturer id and name are not touched here.
   */
  @Override
  public void initDefaults() {
    super.initDefaults();
    setStatus(0);
    setHorizontalPixel(0);
    setVerticalPixel(0);
    setFrameRate(0);
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    int oldValue = this.status;
    this.status = status;
    firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
  }

  /**
   * True when the ACTIVE mask bits are set in status. Other status bits do not affect the result.
   */
  public boolean isStatusActive() {
    return Utilities.areBitsSet(getStatus(), MultiviewerConstants.OutputInfo.Status.ACTIVE);
  }

  /**
   * Rewrites the ACTIVE bits of the current status and stores the result through setStatus.
   * Listeners therefore see a PROPERTY_STATUS change, not one named PROPERTY_STATUS_ACTIVE.
   */
  public void setStatusActive(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, MultiviewerConstants.OutputInfo.Status.ACTIVE));
  }

  public int getHorizontalPixel() {
    return horizontalPixel;
  }

  public void setHorizontalPixel(int horizontalPixel) {
    int oldValue = this.horizontalPixel;
    this.horizontalPixel = horizontalPixel;
    firePropertyChange(PROPERTY_HORIZONTAL_PIXEL, oldValue, this.horizontalPixel);
  }

  public int getVerticalPixel() {
    return verticalPixel;
  }

  public void setVerticalPixel(int verticalPixel) {
    int oldValue = this.verticalPixel;
    this.verticalPixel = verticalPixel;
    firePropertyChange(PROPERTY_VERTICAL_PIXEL, oldValue, this.verticalPixel);
  }

  public int getFrameRate() {
    return frameRate;
  }

  public void setFrameRate(int frameRate) {
    int oldValue = this.frameRate;
    this.frameRate = frameRate;
    firePropertyChange(PROPERTY_FRAME_RATE, oldValue, this.frameRate);
  }

  public String getMonitorManufacturerId() {
    return monitorManufacturerId;
  }

  public void setMonitorManufacturerId(String monitorManufacturerId) {
    String oldValue = this.monitorManufacturerId;
    this.monitorManufacturerId = monitorManufacturerId;
    firePropertyChange(PROPERTY_MONITOR_MANUFACTURER_ID, oldValue, this.monitorManufacturerId);
  }

  public String getMonitorName() {
    return monitorName;
  }

  public void setMonitorName(String monitorName) {
    String oldValue = this.monitorName;
    this.monitorName = monitorName;
    firePropertyChange(PROPERTY_MONITOR_NAME, oldValue, this.monitorName);
  }

  /**
   * The stream order is status, horizontal pixels, vertical pixels, frame rate, manufacturer id,
   * then monitor name. Changing that order misaligns every later field. Each value is read before
   * the UI check, so the reader moves past it even when the value is dropped. Log arguments are
   * built only when FINER is enabled.
   */
  @Override
  public void readData(CfgReader reader) throws ConfigException {
    final Level logLevel = Level.FINER;
    boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
    }
    // For example, if the UI changed the status, this integer is read and discarded, while the
    // remaining five fields still reach their own setters.
    int status = reader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
      setStatus(status);
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_PIXEL});
    }
    int horizontalPixel = reader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_HORIZONTAL_PIXEL)) {
      setHorizontalPixel(horizontalPixel);
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_PIXEL});
    }
    int verticalPixel = reader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_VERTICAL_PIXEL)) {
      setVerticalPixel(verticalPixel);
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FRAME_RATE});
    }
    int frameRate = reader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_FRAME_RATE)) {
      setFrameRate(frameRate);
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_MONITOR_MANUFACTURER_ID});
    }
    // The two string fields come after the four integers, and each is read with fixed arguments
    // passed to readString.
    String monitorManufacturerId = reader.readString(4, 0);
    if (!isPropertyChangedByUI(PROPERTY_MONITOR_MANUFACTURER_ID)) {
      setMonitorManufacturerId(monitorManufacturerId);
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_MONITOR_NAME});
    }
    String monitorName = reader.readString(13, 0);
    if (!isPropertyChangedByUI(PROPERTY_MONITOR_NAME)) {
      setMonitorName(monitorName);
    }
  }

  @Override
  public void writeData(CfgWriter writer) throws ConfigException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
