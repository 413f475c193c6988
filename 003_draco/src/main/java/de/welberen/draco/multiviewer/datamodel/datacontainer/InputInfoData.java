/*
 * Holds an input's status bit field, horizontal and vertical pixel counts and frame rate, each
 * changed through a setter that fires a change under a key starting with "InputInfoData.".
 * readData fills them from the config reader as four consecutive integers in that order. For any
 * property flagged by isPropertyChangedByUI it skips the assignment but still performs the read.
 * The ACTIVE bit of status is read and changed through isStatusActive and setStatusActive, and
 * BIT_FIELD_MAP names that bit for the status property.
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

public class InputInfoData extends AbstractData implements Communicatable {

    private static final Logger LOG = Logger.getLogger(InputInfoData.class.getName());

    public static final String PROPERTY_BASE = "InputInfoData.";

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Key for the ACTIVE bit within status, not a separate field; it is used only as an entry in
     * BIT_FIELD_MAP.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_BASE + FIELD_STATUS + ".Active";
    public static final String FIELD_HORIZONTAL_PIXEL = "HorizontalPixel";
    public static final String PROPERTY_HORIZONTAL_PIXEL = PROPERTY_BASE + FIELD_HORIZONTAL_PIXEL;
    public static final String FIELD_VERTICAL_PIXEL = "VerticalPixel";
    public static final String PROPERTY_VERTICAL_PIXEL = PROPERTY_BASE + FIELD_VERTICAL_PIXEL;
    public static final String FIELD_FRAME_RATE = "FrameRate";
    public static final String PROPERTY_FRAME_RATE = PROPERTY_BASE + FIELD_FRAME_RATE;

    private int status;
    private int horizontalPixel;
    private int verticalPixel;
    private int frameRate;

    /**
     * Holds one entry: PROPERTY_STATUS maps to PROPERTY_STATUS_ACTIVE with the InputInfo ACTIVE
     * mask, a different constant from the one InputData uses. Both the map and the collection are
     * unmodifiable.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, MultiviewerConstants.InputInfo.Status.ACTIVE));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    public InputInfoData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Resets through the setters, so each zeroed field also fires its change event after the
        // superclass defaults are applied.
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

    public boolean isStatusActive() {
        // Derived from status alone: returns true when Utilities.areBitsSet reports the InputInfo
        // ACTIVE mask as set.
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.InputInfo.Status.ACTIVE);
    }

    public void setStatusActive(boolean enabled) {
        // Alters the ACTIVE bits through Utilities.setBits and stores the whole status with
        // setStatus, which fires a PROPERTY_STATUS event.
        setStatus(Utilities.setBits(getStatus(), enabled, MultiviewerConstants.InputInfo.Status.ACTIVE));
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

    @Override
    public void readData(CfgReader reader) throws ConfigException {
        Level logLevel = Level.FINER;
        // Checked once, so the log argument arrays are built only when FINER is enabled.
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Each integer is read even when the property is flagged, so later fields still come from
        // the right position. The order status, horizontal pixel, vertical pixel, frame rate is
        // fixed by this sequence of reads.
        final int status = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_PIXEL});
        }
        final int horizontalPixel = reader.readInteger();
        // When isPropertyChangedByUI is true for the key, the current value is kept and the value
        // just read is dropped.
        if (!isPropertyChangedByUI(PROPERTY_HORIZONTAL_PIXEL)) {
            setHorizontalPixel(horizontalPixel);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_PIXEL});
        }
        final int verticalPixel = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_VERTICAL_PIXEL)) {
            setVerticalPixel(verticalPixel);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FRAME_RATE});
        }
        final int frameRate = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FRAME_RATE)) {
            setFrameRate(frameRate);
        }
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
