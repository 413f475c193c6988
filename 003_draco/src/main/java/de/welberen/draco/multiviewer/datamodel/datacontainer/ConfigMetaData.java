/*
 * Holds the header block of a configuration: a combined type-and-version word, a sub-version, and
 * the record sizes and slot counts for system, input, output, user and image-info data. The
 * constructor seeds every value from the Version tables for one version and then sets up
 * commit/rollback. Each setter fires a property change under a PROPERTY_* name, and
 * rollbackImplImpl maps those names back to the setters. writeData and readData move the same
 * twelve integers in the same order, while the image-info count is never stored and is always
 * derived from the version.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.Version;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public final class ConfigMetaData extends AbstractData {

    private final static Logger LOG = Logger.getLogger(ConfigMetaData.class.getName());

    /**
     * Stores initialVersion before calling initDefaults, because initDefaults() reads it later for
     * resets. initCommitRollback runs last, once every field holds its default value.
     */
    public ConfigMetaData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn, int initialVersion) {
        super(pcs, configDataManager, -1, fqn);
        this.initialVersion = initialVersion;
        initDefaults(initialVersion);
        initCommitRollback();
    }

    /**
     * Resets to the version given at construction, not to whatever version readData loaded since
     * then.
     */
    @Override
    public final void initDefaults() {
        initDefaults(initialVersion);
    }

    /**
     * Replaces the whole typeAndVersion word with the version passed in, so any flag bits set
     * before are dropped. Sizes and counts come from the Version tables, and the counts pass
     * through the clamping setters. Every active count starts at 0, so a fresh header claims no
     * slots in use.
     */
    public final void initDefaults(int version) {
        setVersion(version);
        setSubVersion(0);
        setSystemSize(Version.getSize(version, SystemData.class));
        setInputSize(Version.getSize(version, InputData.class));
        setInputCount(Version.getCount(version, InputData.class));
        setInputCountActive(0);
        setOutputSize(Version.getSize(version, OutputData.class));
        setOutputCount(Version.getCount(version, OutputData.class));
        setOutputCountActive(0);
        setUserSize(Version.getSize(version, UserData.class));
        setUserCount(Version.getCount(version, UserData.class));
        setUserCountActive(0);
        setImageInfoCount(Version.getCount(version, ImageInfoData.class));
    }

    // CHECKSTYLE:OFF
    public static final String PROPERTY_BASE = "ConfigMetaData.";
    
    /**
     * Each PROPERTY_ name is PROPERTY_BASE plus its FIELD_ name, for example
     * "ConfigMetaData.Version". The FIELD_ names on their own appear only in the read/write log
     * messages.
     */
    public static final String FIELD_VERSION = "Version";
    public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;
    
    public static final String FIELD_SUBVERSION = "SubVersion";
    public static final String PROPERTY_SUBVERSION = PROPERTY_BASE + FIELD_SUBVERSION;    
    
    public static final String FIELD_SYSTEM_SIZE = "SystemSize";
    public static final String PROPERTY_SYSTEM_SIZE = PROPERTY_BASE + FIELD_SYSTEM_SIZE;
    
    public static final String FIELD_USER_SIZE = "UserSize";
    public static final String PROPERTY_USER_SIZE = PROPERTY_BASE + FIELD_USER_SIZE;
    
    public static final String FIELD_USER_COUNT = "UserCount";
    public static final String PROPERTY_USER_COUNT = PROPERTY_BASE + FIELD_USER_COUNT;
    
    public static final String FIELD_USER_COUNT_ACTIVE = "UserCountActive";
    public static final String PROPERTY_USER_COUNT_ACTIVE = PROPERTY_BASE + FIELD_USER_COUNT_ACTIVE;
    
    public static final String FIELD_INPUT_SIZE = "InputSize";
    public static final String PROPERTY_INPUT_SIZE = PROPERTY_BASE + FIELD_INPUT_SIZE;
    
    public static final String FIELD_INPUT_COUNT = "InputCount";
    public static final String PROPERTY_INPUT_COUNT = PROPERTY_BASE + FIELD_INPUT_COUNT;
    
    public static final String FIELD_INPUT_COUNT_ACTIVE = "InputCountActive";
    public static final String PROPERTY_INPUT_COUNT_ACTIVE = PROPERTY_BASE + FIELD_INPUT_COUNT_ACTIVE;
    
    public static final String FIELD_OUTPUT_SIZE = "OutputSize";
    public static final String PROPERTY_OUTPUT_SIZE = PROPERTY_BASE + FIELD_OUTPUT_SIZE;
    
    public static final String FIELD_OUTPUT_COUNT = "OutputCount";
    public static final String PROPERTY_OUTPUT_COUNT = PROPERTY_BASE + FIELD_OUTPUT_COUNT;
    
    public static final String FIELD_OUTPUT_COUNT_ACTIVE = "OutputCountActive";
    public static final String PROPERTY_OUTPUT_COUNT_ACTIVE = PROPERTY_BASE + FIELD_OUTPUT_COUNT_ACTIVE;
    
    public static final String FIELD_IMAGE_INFO_COUNT = "ImageInfoCount";
    public static final String PROPERTY_IMAGE_INFO_COUNT = PROPERTY_BASE + FIELD_IMAGE_INFO_COUNT;
    // CHECKSTYLE:ON
    
    public int getMetaSize() {
        // Twelve integers at four bytes each gives 48, one per writeInteger call in writeData and
        // per readInteger call in readData; the image-info count is not among them.
        return (12 * 4);
    }
// CHECKSTYLE:OFF
    private int typeAndVersion = 0;
    private int subVersion = 0;
    private int systemSize;
    private int inputSize;
    private int inputCount;
    private int inputCountActive;
    private int outputSize;
    private int outputCount;
    private int outputCountActive;
    private int userSize;
    private int userCount;
    private int userCountActive;
    /**
     * Version the constructor seeds from; initDefaults() falls back to it on every later reset.
     */
    private final int initialVersion;
    private int imageInfoCount;
// CHECKSTYLE:ON

    public int getSubVersion() {
        return subVersion;
    }

    public void setSubVersion(int subVersion) {
        int oldValue = this.subVersion;
        this.subVersion = subVersion;
        firePropertyChange(PROPERTY_SUBVERSION, oldValue, this.subVersion);
    }
    
    public int getSystemSize() {
        return systemSize;
    }
    
    public void setSystemSize(int systemSize) {
        int oldValue = this.systemSize;
        this.systemSize = systemSize;
        firePropertyChange(PROPERTY_SYSTEM_SIZE, oldValue, this.systemSize);
    }
    
    public int getVersion() {
        // A zero word means the version was never set. The method only logs this and still returns
        // 0, which getConfigDataSize then treats as an unknown version.
        if (0 == typeAndVersion) {
            LOG.log(Level.SEVERE, "Datamodel version not set!");
        }
        // Strips the top 8 bits, so flags never reach version comparisons: 0x8000002A gives 0x2A.
        return 0x00ffffff & typeAndVersion;
    }
    
    /**
     * Stores the argument as the full word, flags included. The change event carries the raw old
     * and new words, not the masked values getVersion returns.
     */
    public void setVersion(int typeAndVersion) {
        int oldValue = this.typeAndVersion;
        this.typeAndVersion = typeAndVersion;
        firePropertyChange(PROPERTY_VERSION, oldValue, this.typeAndVersion);
    }
    
    public int getTypeAndVersion() {
        return typeAndVersion;
    }
    
    /**
     * Plain assignment that fires no property change, so listeners and rollback tracking never see
     * this update.
     */
    public void setTypeAndVersion(int typeAndVersion) {
        this.typeAndVersion = typeAndVersion;
    }
    
    public int getInputSize() {
        return inputSize;
    }
    
    public void setInputSize(int inputSize) {
        int oldValue = this.inputSize;
        this.inputSize = inputSize;
        firePropertyChange(PROPERTY_INPUT_SIZE, oldValue, this.inputSize);
    }
    
    public int getInputCount() {
        return inputCount;
    }
    
    public void setInputCount(int inputCount) {
        int oldValue = this.inputCount;
        // Caps the count at 8, so a file value of 12 is stored and announced as 8. Values of 8 or
        // less, including negatives, pass through unchanged.
        if (inputCount > 8) {
            this.inputCount = 8;
        } else {
            this.inputCount = inputCount;
        }
        firePropertyChange(PROPERTY_INPUT_COUNT, oldValue, this.inputCount);
    }
    
    public int getInputCountActive() {
        return inputCountActive;
    }
    
    /**
     * No bound check, not even against inputCount; the same holds for the other active-count
     * setters.
     */
    public void setInputCountActive(int inputCountActive) {
        int oldValue = this.inputCountActive;
        this.inputCountActive = inputCountActive;
        firePropertyChange(PROPERTY_INPUT_COUNT_ACTIVE, oldValue, this.inputCountActive);
    }
    
    public int getOutputSize() {
        return outputSize;
    }
    
    public void setOutputSize(int outputSize) {
        int oldValue = this.outputSize;
        this.outputSize = outputSize;
        firePropertyChange(PROPERTY_OUTPUT_SIZE, oldValue, this.outputSize);
    }
    
    public int getOutputCount() {
        return outputCount;
    }
    
    public void setOutputCount(int outputCount) {
        int oldValue = this.outputCount;
        // Caps the count at 4; smaller or negative values are kept as given.
        if (outputCount > 4) {
            this.outputCount = 4;
        } else {
            this.outputCount = outputCount;
        }
        firePropertyChange(PROPERTY_OUTPUT_COUNT, oldValue, this.outputCount);
    }
    
    public int getOutputCountActive() {
        return outputCountActive;
    }
    
    public void setOutputCountActive(int outputCountActive) {
        int oldValue = this.outputCountActive;
        this.outputCountActive = outputCountActive;
        firePropertyChange(PROPERTY_OUTPUT_COUNT_ACTIVE, oldValue, this.outputCountActive);
    }
    
    public int getUserCount() {
        return this.userCount;
    }
    
    public int getUserSize() {
        return userSize;
    }

    public void setUserSize(int userSize) {
        int oldValue = this.userSize;
        this.userSize = userSize;
        firePropertyChange(PROPERTY_USER_SIZE, oldValue, this.userSize);
    }

    public void setUserCount(int userCount) {
        int oldValue = this.userCount;
        // Caps the count at 16; smaller or negative values are kept as given.
        if (userCount > 16) {
            this.userCount = 16;
        } else {
            this.userCount = userCount;
        }
        firePropertyChange(PROPERTY_USER_COUNT, oldValue, this.userCount);
    }
    
    public int getUserCountActive() {
        return this.userCountActive;
    }
    
    public void setUserCountActive(int userCountActive) {
        int oldValue = this.userCountActive;
        this.userCountActive = userCountActive;
        firePropertyChange(PROPERTY_USER_COUNT_ACTIVE, oldValue, this.userCountActive);
    }

    public int getImageInfoCount() {
        return imageInfoCount;
    }

    public void setImageInfoCount(int imageInfoCount) {
        int oldValue = this.imageInfoCount;
        this.imageInfoCount = imageInfoCount;
        firePropertyChange(PROPERTY_IMAGE_INFO_COUNT, oldValue, this.imageInfoCount);
    }
    
    public int getConfigDataSize() {
        // Switches on the masked version, so flag bits never change the result. V0107 and V0108
        // share 5984. Any other version, including the unset 0, is logged and returns 0, so
        // callers must handle a zero size.
        switch (getVersion()) {
            case Version.V0103:
                return 2572;
            case Version.V0104:
                return 3868;
            case Version.V0105:
                return 3892;
            case Version.V0106:
                return 4296;
            case Version.V0107:
                return 5984;
            case Version.V0108:
                return 5984;
            default:
                LOG.log(Level.SEVERE, "Unknown config data size");
                return 0;
        }
    }

    /**
     * Looks up the record size for the given data class in the Version table for the current
     * masked version.
     */
    public int getCurrentSize(Class clazz) {
        return Version.getSize(getVersion(), clazz);
    }
    
    public String getCurrentName() {
        return Version.getName(getVersion());
    }
    
    public boolean isLockedForUpload() {
        // The diagnostics run only when the word is still zero and the JVM system property
        // developerAccess is "true". They dump the current stack trace to the log and then block
        // on a modal error dialog with no parent window before the flag test runs.
        if (typeAndVersion==0 && Boolean.getBoolean("developerAccess")) {
            for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                LOG.log(Level.SEVERE, ste.toString());
            }
            JOptionPane.showMessageDialog(null, "unknown file version, dumped stacktrace to log file", "isLockedForUpload", JOptionPane.ERROR_MESSAGE);
        }
        
        // Tests the flag against the raw word, not the masked version, because the flag lives in
        // the upper bits.
        return Utilities.areBitsSet(typeAndVersion, Version.LOCKED_FOR_UPLOAD_FLAG);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_VERSION.equals(propertyName)) {
            setVersion(Integer.class.cast(value));
        } else if (PROPERTY_SYSTEM_SIZE.equals(propertyName)) {
            setSystemSize(Integer.class.cast(value));
        } else if (PROPERTY_INPUT_SIZE.equals(propertyName)) {
            setInputSize(Integer.class.cast(value));
        } else if (PROPERTY_INPUT_COUNT.equals(propertyName)) {
            setInputCount(Integer.class.cast(value));
        } else if (PROPERTY_INPUT_COUNT_ACTIVE.equals(propertyName)) {
            setInputCountActive(Integer.class.cast(value));
        } else if (PROPERTY_OUTPUT_SIZE.equals(propertyName)) {
            setOutputSize(Integer.class.cast(value));
        } else if (PROPERTY_OUTPUT_COUNT.equals(propertyName)) {
            setOutputCount(Integer.class.cast(value));
        } else if (PROPERTY_OUTPUT_COUNT_ACTIVE.equals(propertyName)) {
            setOutputCountActive(Integer.class.cast(value));
        } else if (PROPERTY_USER_SIZE.equals(propertyName)) {
            setUserSize(Integer.class.cast(value));
        } else if (PROPERTY_USER_COUNT.equals(propertyName)) {
            setUserCount(Integer.class.cast(value));
        } else if (PROPERTY_USER_COUNT_ACTIVE.equals(propertyName)) {
            setUserCountActive(Integer.class.cast(value));
        }
    }

    /**
     * Writes exactly twelve integers in the order readData reads them, so any reordering or
     * insertion here must be mirrored there. The image-info count is not written.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(),FIELD_VERSION});
        }
        if (getConfigDataManager().isAnonymized()) {
            // highest bit marks the configuration as anonymized / locked for upload
            int v = typeAndVersion | ((1)<<31);
            cfgWriter.writeInteger(v);
        } else {
            cfgWriter.writeInteger(typeAndVersion);
        }

        // The sub-version is written with no log line, unlike the other fields.
        cfgWriter.writeInteger(subVersion);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(),FIELD_SYSTEM_SIZE});
        }
        cfgWriter.writeInteger(getSystemSize());

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_INPUT_SIZE});
        }
        cfgWriter.writeInteger(getInputSize());

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_INPUT_COUNT});
        }
        cfgWriter.writeInteger(getInputCount());
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_INPUT_COUNT_ACTIVE});
        }
        cfgWriter.writeInteger(getInputCountActive());
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_OUTPUT_SIZE});
        }
        cfgWriter.writeInteger(getOutputSize());
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_OUTPUT_COUNT});
        }
        cfgWriter.writeInteger(getOutputCount());
                
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_OUTPUT_COUNT_ACTIVE});
        }
        cfgWriter.writeInteger(getOutputCountActive());
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(),FIELD_USER_SIZE});
        }
        cfgWriter.writeInteger(getUserSize());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(),FIELD_USER_COUNT});
        }
        cfgWriter.writeInteger(getUserCount());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(),FIELD_USER_COUNT_ACTIVE});
        }
        cfgWriter.writeInteger(getUserCountActive());
        
    }
    
    /**
     * Reads in the same order writeData writes. Each integer is read from the stream even when it
     * is not applied, which keeps the reader aligned for the fields that follow. A value the UI
     * has already changed is kept, and the file's value is discarded.
     */
    public void readData(CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_VERSION});
        }
        // Reads the raw word with its flags, so a file written anonymized leaves the top bit set
        // in typeAndVersion. getVersion masks that bit away, and isLockedForUpload can see it.
        int version = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_VERSION)) {
            setVersion(version);
        }
        
        // The sub-version is read with no log line, matching writeData.
        int subVersion = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SUBVERSION)) {
            setSubVersion(subVersion);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_SYSTEM_SIZE});
        }
        int systemSize = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SYSTEM_SIZE)) {
            setSystemSize(systemSize);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_INPUT_SIZE});
        }
        int inputSize = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_INPUT_SIZE)) {
            setInputSize(inputSize);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_INPUT_COUNT});
        }
        int inputCount = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_INPUT_COUNT)) {
            setInputCount(inputCount);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_INPUT_COUNT_ACTIVE});
        }
        int inputCountActive = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_INPUT_COUNT_ACTIVE)) {
            setInputCountActive(inputCountActive);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_OUTPUT_SIZE});
        }
        int outputSize = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OUTPUT_SIZE)) {
            setOutputSize(outputSize);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_OUTPUT_COUNT});
        }
        int outputCount = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OUTPUT_COUNT)) {
            setOutputCount(outputCount);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_OUTPUT_COUNT_ACTIVE});
        }
        int outputCountActive = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OUTPUT_COUNT_ACTIVE)) {
            setOutputCountActive(outputCountActive);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_USER_SIZE});
        }
        int userSize = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_USER_SIZE)) {
            setUserSize(userSize);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_USER_COUNT});
        }
        int userCount = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_USER_COUNT)) {
            setUserCount(userCount);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(),FIELD_USER_COUNT_ACTIVE});
        }
        int userCountActive = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_USER_COUNT_ACTIVE)) {
            setUserCountActive(userCountActive);
        }
        
        // Runs last so that getVersion sees the version just read, or the one the UI kept. The
        // count comes from the Version table, not from the file, and is applied even if the UI
        // changed it.
        setImageInfoCount(Version.getCount(getVersion(), ImageInfoData.class));
    }

}
