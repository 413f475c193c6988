/*
 * Holds one window layout of the multiviewer configuration: a status, a name stored with length
 * 16, two reserved integers, a version-dependent number of window layering values, and two equally
 * sized arrays of child ImageInfoData for inputs and outputs. Every setter fires a property change
 * carrying the old and new value under a PROPERTY_ key, and rollbackImplImpl sends such a key and
 * value back through the same setters. readData and writeData move the fields through the config
 * stream in one fixed order that both must keep, and they leave out the status before V0107. The
 * array sizes are fixed once in the constructor from the config metadata, so they are in place
 * before any defaults, reads or writes.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.Version;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WindowLayoutData extends AbstractData implements Communicatable, Nameable {

    private final static Logger LOG = Logger.getLogger(WindowLayoutData.class.getName());

    /**
     * Each PROPERTY_ constant is this prefix plus its FIELD_ name, for example
     * "WindowLayoutData.Status". The FIELD_ names label log lines, and the PROPERTY_ names key the
     * change events, the rollback dispatch and the UI-change checks.
     */
    public final static String PROPERTY_BASE = "WindowLayoutData.";

    public final static String FIELD_STATUS = "Status";
    public final static String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;

    public final static String FIELD_NAME = "Name";
    public final static String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public final static String FIELD_RESERVED1 = "Reserved1";
    public final static String PROPERTY_RESERVED1 = PROPERTY_BASE + FIELD_RESERVED1;

    public final static String FIELD_RESERVED2 = "Reserved2";
    public final static String PROPERTY_RESERVED2 = PROPERTY_BASE + FIELD_RESERVED2;

    public final static String FIELD_WINDOWLAYERING = "WindowLayering"; // int[]
    public final static String PROPERTY_WINDOWLAYERING = PROPERTY_BASE + FIELD_WINDOWLAYERING;

    public final static String FIELD_INPUT_INFO_DATA = "InputInfo"; // ImageInfoData[]
    public final static String PROPERTY_INPUT_INFO_DATA = PROPERTY_BASE + FIELD_INPUT_INFO_DATA;

    public final static String FIELD_OUTPUT_INFO_DATA = "OutputInfo"; // ImageInfoData[]
    public final static String PROPERTY_OUTPUT_INFO_DATA = PROPERTY_BASE + FIELD_OUTPUT_INFO_DATA;

    private int status;
    private String name;
    private int reserved1;
    private int reserved2;
    /**
     * Length 4 for config versions after V0106, otherwise 2, and this length decides how many
     * integers are read and written.
     */
    private int[] windowLayerings;
    /**
     * Sized by the metadata image info count, the same count used for outputInfos; its elements
     * are created in initArrays.
     */
    private ImageInfoData[] inputInfos;
    private ImageInfoData[] outputInfos;

    public WindowLayoutData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // The array sizes come from the config metadata of the manager handed to super, so the
        // arrays are built here, after that constructor returns.
        initArrays();
    }

    /**
     * Scalars are reset through the setters, so each reset fires a change event. Layering values
     * are zeroed in place without events, and each child info resets itself.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        setStatus(0);
        setName("");
        setReserved1(0);
        setReserved2(0);
        for (int idx = 0; idx < windowLayerings.length; idx++) {
            windowLayerings[idx] = 0;
        }
        for (ImageInfoData inputInfo : inputInfos) {
            inputInfo.initDefaults();
        }
        for (ImageInfoData outputInfo : outputInfos) {
            outputInfo.initDefaults();
        }
    }

    /**
     * this initArrays method is NOT inherited!
     */
    public void initArrays() {
        // Example: a V0107 config gives four layering slots, while a V0106 config gives two.
        windowLayerings = createArrayInt(getConfigDataManager().getConfigMetaData().getVersion() > Version.V0106 ? 4 : 2);
        inputInfos = new ImageInfoData[getConfigDataManager().getConfigMetaData().getImageInfoCount()];
        for (int idx = 0; idx < inputInfos.length; idx++) {
            // Each child gets its array index as oid and a name such as "Name.InputInfo[2]".
            inputInfos[idx] = new ImageInfoData(getPropertyChangeSupport(), getConfigDataManager(), idx, "Name." + FIELD_INPUT_INFO_DATA + "[" + idx + "]");
        }
        outputInfos = new ImageInfoData[getConfigDataManager().getConfigMetaData().getImageInfoCount()];
        for (int idx = 0; idx < outputInfos.length; idx++) {
            outputInfos[idx] = new ImageInfoData(getPropertyChangeSupport(), getConfigDataManager(), idx, "Name." + FIELD_OUTPUT_INFO_DATA + "[" + idx + "]");
        }
    }

    /**
     * Returns an array of the given length with every element 0; a negative size throws
     * NegativeArraySizeException.
     */
    protected static int[] createArrayInt(int size) {
        final int[] array = new int[size];
        Arrays.fill(array, 0);
        return array;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // The old value is captured before the assignment so that listeners receive both the old
        // and the new value.
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public int getId() {
        // 1-based id derived from the 0-based object id.
        return getOId() + 1;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    public int getReserved1() {
        return reserved1;
    }

    public void setReserved1(int reserved1) {
        int oldValue = this.reserved1;
        this.reserved1 = reserved1;
        firePropertyChange(PROPERTY_RESERVED1, oldValue, this.reserved1);
    }

    public int getReserved2() {
        return reserved2;
    }

    public void setReserved2(int reserved2) {
        int oldValue = this.reserved2;
        this.reserved2 = reserved2;
        firePropertyChange(PROPERTY_RESERVED2, oldValue, this.reserved2);
    }

    /**
     * @return the window layering at idx
     */
    public int getWindowLayering(final int idx) {
        return windowLayerings[idx];
    }

    /**
     * @param windowLayering the window layering to set at idx
     */
    public void setWindowLayering(final int idx, final int windowLayering) {
        // idx must lie within the length chosen in initArrays; otherwise
        // ArrayIndexOutOfBoundsException is thrown before any event fires.
        int oldValue = windowLayerings[idx];
        this.windowLayerings[idx] = windowLayering;
        firePropertyChange(PROPERTY_WINDOWLAYERING, oldValue, windowLayerings[idx], idx);
    }

    /**
     * @return the input info at idx
     */
    public ImageInfoData getInputInfoData(final int idx) {
        return inputInfos[idx];
    }

    /**
     * @param inputInfoData the input info to set at idx
     */
    public void setInputInfoData(final int idx, final ImageInfoData inputInfoData) {
        // Replaces the whole child object, and the event carries the old and new instances
        // together with idx.
        ImageInfoData oldValue = inputInfos[idx];
        this.inputInfos[idx] = inputInfoData;
        firePropertyChange(PROPERTY_INPUT_INFO_DATA, oldValue, inputInfos[idx], idx);
    }

    /**
     * @return the output info at idx
     */
    public ImageInfoData getOutputInfoData(final int idx) {
        return outputInfos[idx];
    }

    /**
     * @param outputInfoData the output info to set at idx
     */
    public void setOutputInfoData(final int idx, final ImageInfoData outputInfoData) {
        ImageInfoData oldValue = outputInfos[idx];
        this.outputInfos[idx] = outputInfoData;
        firePropertyChange(PROPERTY_OUTPUT_INFO_DATA, oldValue, outputInfos[idx], idx);
    }

    /**
     * Routes the stored value to the matching setter, so a rollback fires its own change event;
     * indexed properties take their index from indizes[0]. Unknown names are ignored. A value of
     * the wrong type throws ClassCastException, and a null value for an int property throws
     * NullPointerException on unboxing.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object object) {
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(object));
        } else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(object));
        } else if (PROPERTY_RESERVED1.equals(propertyName)) {
            setReserved1(Integer.class.cast(object));
        } else if (PROPERTY_RESERVED2.equals(propertyName)) {
            setReserved2(Integer.class.cast(object));
        } else if (PROPERTY_WINDOWLAYERING.equals(propertyName)) {
            setWindowLayering(indizes[0], Integer.class.cast(object));
        } else if (PROPERTY_INPUT_INFO_DATA.equals(propertyName)) {
            setInputInfoData(indizes[0], ImageInfoData.class.cast(object));
        } else if (PROPERTY_OUTPUT_INFO_DATA.equals(propertyName)) {
            setOutputInfoData(indizes[0], ImageInfoData.class.cast(object));
        }
    }

    /**
     * Each scalar is read from the stream first and applied only if the UI has not changed that
     * property, so its bytes are consumed either way. The field order must match writeData.
     */
    @Override
    public void readData(final CfgReader reader) throws ConfigException {

        final Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Configs older than V0107 carry no status field, so nothing is read and the status keeps
        // its current value.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0107) {
            final int status = reader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
                setStatus(status);
            }
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        final String name = reader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_RESERVED1});
        }
        final int reserved1 = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RESERVED1)) {
            setReserved1(reserved1);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_RESERVED2});
        }
        final int reserved2 = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RESERVED2)) {
            setReserved2(reserved2);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), PROPERTY_WINDOWLAYERING});
        }
        // Layering values go straight into the array, with no change event, unlike
        // setWindowLayering.
        for (int idx = 0; idx < windowLayerings.length; idx++) {
            final int windowLayering = reader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_WINDOWLAYERING, idx)) {
                windowLayerings[idx] = windowLayering;
            }
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_INPUT_INFO_DATA});
        }
        // For an input info changed by the UI, the child's readData is not called.
        for (int idx = 0; idx < inputInfos.length; idx++) {
            if (!isPropertyChangedByUI(PROPERTY_INPUT_INFO_DATA, idx)) {
                inputInfos[idx].readData(reader);
            }
        }
        // Output infos follow all input infos in the stream.
        for (int idx = 0; idx < outputInfos.length; idx++) {
            if (!isPropertyChangedByUI(PROPERTY_OUTPUT_INFO_DATA, idx)) {
                outputInfos[idx].readData(reader);
            }
        }

    }

    @Override
    public void writeData(final CfgWriter writer) throws ConfigException {

        final Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);

        // Every other value is written unconditionally; the version gates only the status,
        // mirroring readData.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0107) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
            }
            writer.writeInteger(getStatus());
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        // The name is written with length 16, matching the read.
        writer.writeString(getName(), 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RESERVED1});
        }
        writer.writeInteger(getReserved1());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RESERVED2});
        }
        writer.writeInteger(getReserved2());
        // Writes 2 or 4 integers, depending on the array length chosen in initArrays.
        for (int idx = 0; idx < windowLayerings.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_WINDOWLAYERING});
            }
            writer.writeInteger(windowLayerings[idx]);
        }
        for (int idx = 0; idx < inputInfos.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_INPUT_INFO_DATA, idx});
            }
            inputInfos[idx].writeData(writer);
        }
        for (int idx = 0; idx < outputInfos.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_OUTPUT_INFO_DATA, idx});
            }
            outputInfos[idx].writeData(writer);
        }
    }
}
