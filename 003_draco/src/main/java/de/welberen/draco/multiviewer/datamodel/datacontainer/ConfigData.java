/*
 * Holds one multiviewer configuration (meta data, system settings and arrays of input, output and
 * user records) and converts it to and from the CfgReader/CfgWriter stream. Array sizes come from
 * ConfigMetaData, so the arrays are built lazily by initArrays, either from initDefaults or after
 * readData has read the meta block. readData and writeData walk the same order: meta data, system
 * data, then inputs, outputs and users. IOMode chooses which records are handled and whether each
 * is prefixed by its object id. Commit and rollback are delegated to the meta data, the system
 * data and one CRWrapper per record array, while dataParts records which sections were last
 * loaded.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.BitFieldPropertyChangeListener;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ConfigData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(ConfigData.class.getName());

    public static final String PROPERTY_BASE = "ConfigData.";
    public static final String PROPERTY_UPDATE = PROPERTY_BASE + "Update";
    public static final String PROPERTY_TIMEOUT_FLASH = PROPERTY_BASE + "TimeoutFlash";

    /**
     * One wrapper per record array, so commit and rollback can reach every record of that kind
     * through one dependent; all three stay null until initArrays runs.
     */
    private CRWrapper crWrapperInput;
    private CRWrapper crWrapperOutput;
    private CRWrapper crWrapperUser;

    public static enum DataPart {

        SYSTEM,
        INPUT,
        OUTPUT,
        USER;

        /**
         * Returns true only when the given parts include USER; no other part and nothing in the
         * meta data is looked at.
         */
        public static boolean isValid(final ConfigMetaData config, final Collection<DataPart> dataParts) {
            return dataParts.containsAll(EnumSet.of(USER));
        }
    }

    private final ConfigMetaData configMetaData;
    private final SystemConfigData systemConfigData;
    private InputData[] inputData;
    private OutputData[] outputData;
    private UserData[] userData;
    private int update;
    private int timeoutFlash;
    /**
     * Filled by initDefaults and readData; readData clears it first and adds each part only after
     * that section has been read, so a read that stops early leaves out the later parts.
     */
    private final Collection<DataPart> dataParts = EnumSet.noneOf(DataPart.class);
    private boolean verbose;
    /**
     * Set at the end of initArrays; readData and initDefaults test it to decide whether the arrays
     * must be built for the first time.
     */
    private boolean initialized = false;

    /**
     * The meta data is created and registered with the manager first, because initArrays later
     * reads the record array sizes from it; the record arrays themselves are not allocated here.
     */
    public ConfigData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int version) {
        super(pcs, configDataManager, 0, "ConfigData");
        configMetaData = new ConfigMetaData(pcs, configDataManager, getFqn() + ".ConfigMetaData", version);
        configDataManager.setConfigMetaData(configMetaData);
        systemConfigData = new SystemConfigData(pcs, configDataManager, getFqn() + ".SystemData");
    }

    /**
     * Sizes each array from the current meta data counts and fills every slot, naming element idx
     * by this object's fqn plus, for example, ".InputData[3]". A count of zero gives an empty
     * array.
     */
    private void initArrays() {
        inputData = new InputData[configMetaData.getInputCount()];
        outputData = new OutputData[configMetaData.getOutputCount()];
        userData = new UserData[configMetaData.getUserCount()];

        final CustomPropertyChangeSupport pcs = getPropertyChangeSupport();
        final ConfigDataManager configDataManager = getConfigDataManager();

        for (int idx = 0; idx < inputData.length; idx++) {
            inputData[idx] = new InputData(pcs, configDataManager, idx, getFqn() + ".InputData[" + idx + "]");
        }
        // For each bit field property with at least one entry, a BitFieldPropertyChangeListener is
        // registered on the shared change support under that property name; null or empty entries
        // get none.
        for (final Map.Entry<String, Collection<BitFieldEntry>> entry : InputData.BIT_FIELD_MAP.entrySet()) {
            if ((null != entry.getValue()) && (!entry.getValue().isEmpty())) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }
        for (int idx = 0; idx < outputData.length; idx++) {
            outputData[idx] = new OutputData(pcs, configDataManager, idx, getFqn() + ".OutputData[" + idx + "]");
        }
        for (final Map.Entry<String, Collection<BitFieldEntry>> entry : OutputData.BIT_FIELD_MAP.entrySet()) {
            if ((null != entry.getValue()) && (!entry.getValue().isEmpty())) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }
        for (int idx = 0; idx < userData.length; idx++) {
            userData[idx] = new UserData(pcs, configDataManager, idx, getFqn() + ".UserData[" + idx + "]");
        }
        for (final Map.Entry<String, Collection<BitFieldEntry>> entry : UserData.BIT_FIELD_MAP.entrySet()) {
            if ((null != entry.getValue()) && (!entry.getValue().isEmpty())) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }
        // The wrappers are created only after the arrays are filled and before initCommitRollback,
        // so getDependentCommitRollbacks returns no null entries at that point.
        systemConfigData.initArrays();
        crWrapperInput = new CRWrapper(inputData);
        crWrapperOutput = new CRWrapper(outputData);
        crWrapperUser = new CRWrapper(userData);
        initCommitRollback();
        initialized = true;
    }

    /**
     * Compares the array lengths with the counts in freshly read meta data, logging and returning
     * false at the first mismatch. For example, 8 inputs allocated while the meta data now says 16
     * gives a warning for INPUT and false, so readData rebuilds all three arrays.
     */
    private boolean checkArrays() {
        if (inputData.length != configMetaData.getInputCount()) {
            LOG.warning(Bundle.ConfigData_checkArrays("INPUT"));
            return false;
        }
        if (outputData.length != configMetaData.getOutputCount()) {
            LOG.warning(Bundle.ConfigData_checkArrays("OUTPUT"));
            return false;
        }
        if (userData.length != configMetaData.getUserCount()) {
            LOG.warning(Bundle.ConfigData_checkArrays("USER"));
            return false;
        }
        return true;
    }

    public Collection<DataPart> getDataParts() {
        // A read-only view, so it reflects later changes made by readData or initDefaults.
        return Collections.unmodifiableCollection(dataParts);
    }

    @Override
    public void initDefaults() {
        if (!initialized) {
            initArrays();
        }
        systemConfigData.initDefaults();
        systemConfigData.commit(Threshold.ALL);
        configMetaData.initDefaults();
        configMetaData.commit(Threshold.ALL);

        // The first user slot becomes an active administrator with admin rights; with a user count
        // of zero no user is set up.
        if (userData.length > 0) {
            final UserData adminUser = getUserData(0);
            adminUser.setName("admin");
            adminUser.setPassword("admin");
            adminUser.setRightAdmin(true);
            adminUser.setStatus(MultiviewerConstants.User.Status.ACTIVE);
            adminUser.commit(Threshold.ALL);
        }

        // After defaults every section counts as present.
        dataParts.add(DataPart.SYSTEM);
        dataParts.add(DataPart.INPUT);
        dataParts.add(DataPart.OUTPUT);
        dataParts.add(DataPart.USER);
    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public int getTimeoutFlash() {
        return timeoutFlash;
    }

    /**
     * Fires the change with the old and new values so listeners and rollback tracking see it;
     * setUpdate below works the same way.
     */
    public void setTimeoutFlash(final int timeoutFlash) {
        final int oldValue = this.timeoutFlash;
        this.timeoutFlash = timeoutFlash;
        firePropertyChange(PROPERTY_TIMEOUT_FLASH, oldValue, this.timeoutFlash);
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(final int update) {
        final int oldValue = this.update;
        this.update = update;
        firePropertyChange(PROPERTY_UPDATE, oldValue, this.update);
    }

    public ConfigMetaData getConfigMetaData() {
        return configMetaData;
    }

    public SystemConfigData getSystemConfigData() {
        return systemConfigData;
    }

    /**
     * Plain index access: a bad idx throws ArrayIndexOutOfBoundsException, and before initArrays
     * the array is still null.
     */
    public InputData getInputData(final int idx) {
        return inputData[idx];
    }

    public OutputData getOutputData(final int idx) {
        return outputData[idx];
    }

    public UserData getUserData(final int idx) {
        return userData[idx];
    }

    @Override
    protected Collection<CommitRollback> getDependentCommitRollbacks() {
        // A new list on each call, in a fixed order: meta data, system data, then the input,
        // output and user wrappers.
        Collection<CommitRollback> commitRollbacks = new ArrayList<>();
        commitRollbacks.add(configMetaData);
        commitRollbacks.add(systemConfigData);
        commitRollbacks.add(crWrapperInput);
        commitRollbacks.add(crWrapperOutput);
        commitRollbacks.add(crWrapperUser);
        return commitRollbacks;
    }

    public CommitRollback getCrWrapperInput() {
        return crWrapperInput;
    }

    public CommitRollback getCrWrapperOutput() {
        return crWrapperOutput;
    }

    public CommitRollback getCrWrapperUser() {
        return crWrapperUser;
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, int[] indizes, final Object value) {
        if (PROPERTY_UPDATE.equals(propertyName)) {
            setUpdate(Integer.class.cast(value));
        } else if (PROPERTY_TIMEOUT_FLASH.equals(propertyName)) {
            setTimeoutFlash(Integer.class.cast(value));
        }
    }

    public void writeData(final CfgWriter cfgWriter, final IOMode ioMode) throws ConfigException {
        // Each record kind is written to its own in-memory buffer first, so the active counts can
        // be stored in the meta data, which is written ahead of the records.
        final ByteArrayOutputStream baosInput = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosOutput = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosUser = new ByteArrayOutputStream();
        final CfgWriter writerInput = new CfgWriter(baosInput, getConfigDataManager().getCharset());
        final CfgWriter writerOutput = new CfgWriter(baosOutput, getConfigDataManager().getCharset());
        final CfgWriter writerUser = new CfgWriter(baosUser, getConfigDataManager().getCharset());

        // IOMode picks the records: All or Meta take every array slot, Available takes the
        // manager's active lists and None takes nothing; System falls to the default branch and
        // throws IllegalStateException.
        final Collection<InputData> activeInputs = ioMode.getObjects(Arrays.asList(inputData), getConfigDataManager().getActiveInputs());
        final Collection<OutputData> activeOutputs = ioMode.getObjects(Arrays.asList(outputData), getConfigDataManager().getActiveOutputs());
        final Collection<UserData> activeUsers = ioMode.getObjects(Arrays.asList(userData), getConfigDataManager().getActiveUsers());

        for (final InputData activeInput : activeInputs) {
            // In Available mode each record is preceded by its object id, which readData reads
            // back and uses as the array index.
            if (ioMode.isAvailable()) {
                writerInput.writeInteger(activeInput.getOId());
            }
            activeInput.writeData(writerInput);
        }
        for (final OutputData activeOutput : activeOutputs) {
            if (ioMode.isAvailable()) {
                writerOutput.writeInteger(activeOutput.getOId());
            }
            activeOutput.writeData(writerOutput);
        }
        for (final UserData activeUser : activeUsers) {
            if (ioMode.isAvailable()) {
                writerUser.writeInteger(activeUser.getOId());
            }
            activeUser.writeData(writerUser);
        }

        // Counts come from the chosen collections. Writing 5 of 16 inputs in Available mode stores
        // 5, while All mode stores the full array length.
        configMetaData.setInputCountActive(activeInputs.size());
        configMetaData.setOutputCountActive(activeOutputs.size());
        configMetaData.setUserCountActive(activeUsers.size());

        configMetaData.writeData(cfgWriter);
        // Committing right after writing keeps the changed active counts from remaining as
        // uncommitted changes.
        configMetaData.commit();
        systemConfigData.writeData(cfgWriter);
        // The stream order is meta data, system data, then the input, output and user buffers,
        // each written as one byte array.
        cfgWriter.writeByteArray(baosInput.toByteArray());
        cfgWriter.writeByteArray(baosOutput.toByteArray());
        cfgWriter.writeByteArray(baosUser.toByteArray());
    }

    public boolean isCurrentVersion() throws ConfigException {
        // True only when all four record sizes stated in the meta data equal the current sizes.
        // The checks short-circuit: if SystemData matches its version but not the current size,
        // false is returned and the later sizes are never checked.
        if (checkSize(SystemData.class, configMetaData.getSystemSize(), "SystemData") &&
            checkSize(InputData.class, configMetaData.getInputSize(), "InputData") &&
            checkSize(OutputData.class, configMetaData.getOutputSize(), "OutputData") &&
            checkSize(UserData.class, configMetaData.getUserSize(), "UserData")) {
            return true;
        }
        return false;
    }

    /**
     * Accepts 0 to count minus one and returns the index unchanged; index 16 with count 16 throws
     * a ConfigException with code 1.
     */
    private static int checkIndex(final int index, final int count, final String objectName) throws ConfigException {
        if (index < 0 || index >= count) {
            throw new ConfigException(1, String.format("The index of %s is out of range! index: %d, count: %d", objectName, index, count));
        }
        return index;
    }

    /**
     * Throws when the size stated in the file differs from the size known for the file's version;
     * otherwise reports whether that size also equals the current one. A version size of 40, a
     * stated size of 40 and a current size of 48 return false.
     */
    private boolean checkSize(final Class clazz, final int typeSize, final String objectName) throws ConfigException {
        final int version = configMetaData.getVersion();
        final int refSize = Version.getSize(version, clazz);
        if (refSize != typeSize) {
            throw new ConfigException(1, String.format("The size of %s does not match! expected: %d, received: %d", objectName, refSize, typeSize));
        }
        final int currentTypeSize = configMetaData.getCurrentSize(clazz);
        return (currentTypeSize == typeSize);
    }

    public void readData(final CfgReader cfgReader, final IOMode ioMode) throws ConfigException {
        // The log level check is done once and reused, so message building is skipped when FINER
        // is off.
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "read ConfigMetaData");
        }
        dataParts.clear();
        // Meta data is read only when more than two bytes remain; otherwise the existing meta data
        // and arrays are kept. After a read, the arrays are built on first use or rebuilt when the
        // new counts differ from the current lengths, which replaces every record object and
        // wrapper.
        if (cfgReader.available() > 2) {
            configMetaData.readData(cfgReader);
            if (!initialized) {
                initArrays();
            } else if (!checkArrays()) {
                initArrays();
            }
        }
        // 65544 is the newest file version this tool supports
        if (this.verbose && (configMetaData.getVersion() > Version.LATEST_VERSION)) {

            // Reading stops on a too-new version only in verbose mode: the HTML message goes to
            // listeners of the UnsupportedFirmware property, nothing past the meta data is read
            // and dataParts stays empty.
            final StringBuilder sb = new StringBuilder("<html><b>Configuration file conflict!</b>");

            sb.append("<br><br><table cellspacing='0' cellpadding='0'><tr><td width='200'>Current file version:</td><td><b>");
            sb.append(Version.getName(configMetaData.getVersion()));
            sb.append("</b></td></tr><tr><td width='200'>Supported file version by the tool:</td><td><b>");
            sb.append(Version.getName(Version.LATEST_VERSION));
            sb.append("</b></tr></table><br>The configuration file is too new. You have to download a newer tool version:");

            sb.append("<br><br><table cellspacing='0' cellpadding='0'><tr><td width='120'>File Version V01.04:</td><td>Tool version 1.4.0.0 </td></tr>");
            sb.append("<tr><td width='120'>File Version V01.05:</td><td>Tool version 1.5.0.0 </td></tr>");
            sb.append("<tr><td width='120'>File Version V01.06:</td><td>Tool version 1.6.0.0 </td></tr>");
            sb.append("</table>");

            getPropertyChangeSupport().firePropertyChange("ConfigDataModel.UnsupportedFirmware", null, sb.toString());

            return;
        }

        // Meta mode stops after the meta block, so dataParts stays empty.
        if (ioMode == IOMode.Meta) {
            return;
        }

        if (isLoggable) {
            LOG.log(logLevel, "read SystemData");
        }
        systemConfigData.readData(cfgReader);
        dataParts.add(DataPart.SYSTEM);

        // System mode stops here with only SYSTEM recorded, before the loops whose getReadCount
        // call would throw for it.
        if (ioMode == IOMode.System) {
            return;
        }

        if (isLoggable) {
            LOG.log(logLevel, "read InputDatas");
        }
        // The loop bound comes from getReadCount. All reads every slot in order, Available reads
        // the active count with each index taken from the stream, and None returns -1 so the loop
        // never runs.
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getInputCount(), configMetaData.getInputCountActive()); idx++) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read index of InputData to decode");
            }
            // A stored index outside the array is rejected by checkIndex before any record is
            // touched.
            final int index = ioMode.isAvailable() ? checkIndex(cfgReader.readInteger(), inputData.length, "InputData") : idx;
            if (isLoggable) {
                LOG.log(logLevel, "read InputData[{0}]", index);
            }
            getInputData(index).readData(cfgReader);
        }
        // INPUT is added only after the whole loop, so a ConfigException partway through leaves it
        // out.
        dataParts.add(DataPart.INPUT);

        if (isLoggable) {
            LOG.log(logLevel, "read OutputDatas");
        }
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getOutputCount(), configMetaData.getOutputCountActive()); idx++) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read index of OutputData to decode");
            }
            final int index = ioMode.isAvailable() ? checkIndex(cfgReader.readInteger(), outputData.length, "OutputData") : idx;
            if (isLoggable) {
                LOG.log(logLevel, "read OutputData[{0}]", index);
            }
            getOutputData(index).readData(cfgReader);
        }
        dataParts.add(DataPart.OUTPUT);

        if (isLoggable) {
            LOG.log(logLevel, "read UserDatas");
        }
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getUserCount(), configMetaData.getUserCountActive()); idx++) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read index of UserData to decode");
            }
            final int index = ioMode.isAvailable() ? checkIndex(cfgReader.readInteger(), userData.length, "UserData") : idx;
            if (isLoggable) {
                LOG.log(logLevel, "read UserData[{0}]", index);
            }
            getUserData(index).readData(cfgReader);
        }
        dataParts.add(DataPart.USER);
    }

    public Iterable<InputData> getInputDatas() {
        // Before initArrays the arrays are null, so an empty iterable is returned instead.
        if (inputData == null) {
            return new ArrayIterable<>(new InputData[0]);
        }
        return new ArrayIterable<>(inputData);
    }

    public Iterable<OutputData> getOutputDatas() {
        if (outputData == null) {
            return new ArrayIterable<>(new OutputData[0]);
        }
        return new ArrayIterable<>(outputData);
    }

    public Iterable<UserData> getUserDatas() {
        if (userData == null) {
            return new ArrayIterable<>(new UserData[0]);
        }
        return new ArrayIterable<>(userData);
    }

    public static enum IOMode {

        All,
        Available,
        System,
        Meta,
        None;

        /**
         * Gives the number of records readData loops over; System lands in the default branch and
         * throws IllegalStateException.
         */
        public int getReadCount(final int all, final int available) {
            switch (this) {
                case All:
                case Meta:
                    return all;
                case Available:
                    return available;
                case None:
                    return -1;
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * True only for Available, the one mode in which each record is stored together with its
         * index.
         */
        public boolean isAvailable() {
            return Available.equals(this);
        }

        /**
         * Mirrors getReadCount with collections for writeData; None gives an empty list.
         */
        public <T> Collection<T> getObjects(final Collection<T> all, final Collection<T> available) {
            switch (this) {
                case All:
                case Meta:
                    return all;
                case Available:
                    return available;
                case None:
                    return Collections.emptyList();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Groups the records of one array into a single CommitRollback whose dependents are those
     * records.
     */
    private static final class CRWrapper extends DefaultCommitRollback {

        private final CommitRollback[] commitRollbacks;

        /**
         * Passing a record array fills the varargs parameter with that same array, not a copy;
         * initCommitRollback runs only after the field is set.
         */
        CRWrapper(final CommitRollback... commitRollbacks) {
            this.commitRollbacks = commitRollbacks;
            initCommitRollback();
        }

        @Override
        protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
            return Arrays.asList(commitRollbacks);
        }
    }
}
