package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.time.LocalDateTime;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;

import org.openide.util.Exceptions;

/**
 * The System-Data model for the FirmwareStatus-Module.
 *
 * @NOTE For the sake of simplicity some methods intentionally do not fulfil
 * the contract of their interface.
 */
public class TeraFirmwareStatusDataModel extends TeraSwitchDataModel implements FirmwareDataModel {

    /**
     * Implementation of a pseudo {@link SwitchModuleData} for the
     * {@link TeraFirmwareStatusDataModel TeraFirmwareStatusDataModel}. It only
     * provides the module data and their propertychange-support, even though
     * it is implementing {@link SwitchModuleData SwitchModuleData}.
     */
    private static final class StatusSwitchModuleData implements SwitchModuleData {

        /** An array to hold the module data **/
        private final ModuleData[] moduleDatas;
        /** The propertychange-support **/
        private CustomPropertyChangeSupport pcs;

        /**
         * Builds 65 module entries, indices 0 to 64. All of them share one change-support, so a
         * listener registered on it sees changes from any module. Each entry gets its defaults at
         * once, so an in-range index never yields null.
         */
        public StatusSwitchModuleData() {
            this.pcs = new CustomPropertyChangeSupport(this);
            moduleDatas = new ModuleData[TeraConstants.Module.COUNT];
            for (int i = 0; i < moduleDatas.length; i++) {
                moduleDatas[i] = new ModuleData(pcs, null, i);
                moduleDatas[i].initDefaults();
            }
        }

        @Override
        public void initDefaults() {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public ModuleData getModuleData(int idx) {
            // There is no range check: an index outside 0 to 64 throws
            // ArrayIndexOutOfBoundsException.
            return moduleDatas[idx];
        }

        @Override
        public void reloadModules() throws ConfigException {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void reloadModules(Iterable<ModuleData> moduleDatas) throws ConfigException {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void reloadModules(Iterable<ModuleData> requestedDatas, Iterable<ModuleData> allDatas) throws ConfigException {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void requestPorts() throws ConfigException {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void requestPorts(int... oids) throws ConfigException {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void requestPorts(int from, int to) throws ConfigException {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void requestPorts(Iterable<PortData> portDatas) throws ConfigException {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public Iterable<ModuleData> getModuleDatas() {
            return new ArrayIterable<>(moduleDatas);
        }

        @Override
        public void commit() {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void commit(Threshold threshold) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void commitProperty(String property, int... indizes) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void commitProperty(Threshold threshold, String property, int... indizes) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void rollback() {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void rollback(Threshold threshold) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void rollbackProperty(String property, int... indizes) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void rollbackProperty(Threshold threshold, String property, int... indizes) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        /**
         * This and the other change queries always return false, so callers never find pending
         * changes to commit or roll back.
         */
        @Override
        public boolean isChanged() {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
            return false;
        }

        @Override
        public boolean isChanged(Threshold threshold) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
            return false;
        }

        @Override
        public boolean equals(Threshold threshold) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
            return false;
        }

        @Override
        public boolean isPropertyChanged(String property, int... indizes) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
            return false;
        }

        @Override
        public boolean isPropertyChanged(Threshold threshold, String property, int... indizes) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
            return false;
        }

        @Override
        public void addChangedListener(ChangedListener changeListener) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public void removeChangedListener(ChangedListener changeListener) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
        }

        @Override
        public boolean propertyEquals(Threshold threshold, String property, int... indizes) {
            // INTENTIONALLY DO NOTHING HERE FOR THE SAKE OF SIMPLICITY
            return false;
        }

    }

    /** The pseudo {@link SwitchModuleData SwitchModuleData} for the
     * {@link TeraFirmwareStatusDataModel TeraFirmwareStatusDataModel}**/
    private final SwitchModuleData switchModuleData;
    /** The {@link ReadableFirmwareData ReadableFirmwareData} for the
     * {@link TeraFirmwareStatusDataModel TeraFirmwareStatusDataModel}**/
    private final ReadableFirmwareData firmwareData;

    /** The serial cache **/
    private final Map<String, Integer> serialCache = new HashMap<>();

    /**
     * Creates a {@link TeraFirmwareStatusDataModel
     * TeraFirmwareStatusDataModel}
     */
    public TeraFirmwareStatusDataModel() {
        // createSwitchModuleData is overridable and runs inside this constructor, before any
        // subclass field initialisers, so an override must not rely on its own fields.
        switchModuleData = createSwitchModuleData();
        // The firmware data reports through this model's change support.
        firmwareData = new ReadableFirmwareData(this, getChangeSupport());
    }

    /**
     * Create the {@link SwitchModuleData SwitchModuleData} for this
     * {@link TeraFirmwareStatusDataModel TeraFirmwareStatusDataModel}.
     *
     * @return the {@link SwitchModuleData SwitchModuleData} for this
     * {@link TeraFirmwareStatusDataModel
     * TeraFirmwareStatusDataModel}.
     */
    protected SwitchModuleData createSwitchModuleData() {
        // Subclasses may return other module data; the default entries never reload and never
        // record changes.
        return new StatusSwitchModuleData();
    }

    @Override
    public SwitchModuleData getSwitchModuleData() {
        return switchModuleData;
    }

    @Override
    public ReadableFirmwareData getFirmwareData() {
        return firmwareData;
    }

    /**
     * Always false: this model performs no device I/O.
     */
    @Override
    public boolean isIOCapable() {
        return false;
    }

    /**
     * Every getVersion overload returns null, whatever the levels, so callers must accept a null
     * version.
     */
    @Override
    public String getVersion(byte level1, byte level2, byte level3) throws ConfigException {
        return null;
    }

    @Override
    public String getVersion(byte level1, byte level2, byte level3, boolean preferCache) throws ConfigException {
        return null;
    }

    @Override
    public String getVersion(byte level1, byte level2, byte level3, boolean preferVersion, boolean logException) throws ConfigException, BusyException {
        return null;
    }

    /**
     * Always true, independent of any device link.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void addFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addExtenderFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addFirmwareUploadProtocolMessage(FirmwareUpdateMessageData message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getIOBoardExtenderFileVersion(byte level1, String name) throws ConfigException {
        return null;
    }

    @Override
    public Collection<FileData> getDirectory(byte level1) throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public LocalDateTime getTime() throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendUpdateIoFlash() throws ConfigException, BusyException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendUpdateIoFlash(int slot) throws ConfigException, BusyException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clearSerialCache() {
        serialCache.clear();
    }

    @Override
    public int getSerial(byte level1, byte level2, byte level3) throws ConfigException, BusyException {
        // The key is the three signed byte values in decimal, joined by underscores. For example,
        // levels 5, 0, 0 give "5_0_0" and level1 -1 gives "-1_0_0". It must match the keys built
        // in loadSerial.
        String key = level1 + "_" + level2 + "_" + level3;
        Integer serial = serialCache.get(key);

        // Returns -1 when no serial is cached for this triple, including after clearSerialCache.
        return (serial == null) ? -1 : serial;
    }

    /**
     * Load the serialCache from a given propertyBundle.
     *
     * @param stream from which the propertyfile can be read.
     */
    @Override
    public void loadSerial(final InputStream stream) {
        // Entries are added to the cache without clearing it first, so values from earlier loads
        // stay until clearSerialCache. The stream is not closed here.
        try {
            PropertyResourceBundle bundle = new PropertyResourceBundle(stream);
            Enumeration<String> keys = bundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                // Keys that do not start with "serial" are ignored.
                if (key.startsWith("serial")) {
                    String string = bundle.getString(key);
                    if (key.contains("backplane")) {
                        // Every key containing "backplane" maps to the same slot, so with several
                        // such keys the one enumerated last wins.
                        serialCache.put("0_1_0", Integer.valueOf(string));
                    } else {
                        // The text after the last dot becomes level1, and level2 and level3 are
                        // zero. For example, "serial.slot.5" becomes "5_0_0". A key without a dot
                        // gives index 0, so the whole key is used, as in "serial7_0_0".
                        int dotIndex = key.lastIndexOf('.') + 1;
                        String newKey = String.format("%s_0_0", key.substring(dotIndex));
                        // A value that is not an integer makes Integer.valueOf throw
                        // NumberFormatException. This is not the IOException caught below, so it
                        // leaves loadSerial, and the entries already stored remain.
                        serialCache.put(newKey, Integer.valueOf(string));
                    }
                }
            }
        } catch (IOException ex) {
            // A read failure is only reported; the cache keeps whatever it held before.
            Exceptions.printStackTrace(ex);
        }
    }
}
