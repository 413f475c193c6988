/*
 * Firmware status model that answers the FirmwareDataModel contract without talking to a device.
 * It builds 65 default module entries and a ReadableFirmwareData bound to the inherited change
 * support. It reports itself connected but not IO capable, and returns null for version queries.
 * Serial numbers come only from a properties stream passed to loadSerial. That method fills a
 * cache keyed by "module_extender_type" strings, which getSerial reads. Calling getSerial before
 * loadSerial yields -1.
 */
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
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;

import org.openide.util.Exceptions;

public class TeraFirmwareStatusDataModel extends TeraConfigDataModel implements FirmwareDataModel {

    private final SwitchModuleData switchModuleData;
    private final ReadableFirmwareData firmwareData;
    /**
     * Keys join the decimal byte values of module, extender and type, for example "3_0_0". Values
     * are the parsed serial numbers.
     */
    private final Map<String, Integer> serialCache = new HashMap<>();

    public TeraFirmwareStatusDataModel() {
        // createSwitchModuleData can be overridden and runs during construction. A subclass
        // override therefore executes before the subclass's own fields are initialised.
        switchModuleData = createSwitchModuleData();
        firmwareData = new ReadableFirmwareData(this, getChangeSupport());
    }

    protected SwitchModuleData createSwitchModuleData() {
        return new StatusSwitchModuleData();
    }

    public SwitchModuleData getSwitchModuleData() {
        return switchModuleData;
    }

    @Override
    public ReadableFirmwareData getFirmwareData() {
        return firmwareData;
    }

    @Override
    public boolean isIOCapable() {
        return false;
    }

    @Override
    public String getVersion(byte moduleId, byte extenderId, byte type) throws ConfigException {
        return null;
    }

    @Override
    public String getVersion(final byte moduleId, final byte extenderId, final byte type, final boolean enable) throws ConfigException {
        return null;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void addFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData msg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addExtenderFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData msg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getIOBoardExtenderFileVersion(byte slot, String fileName) throws ConfigException {
        return null;
    }

    @Override
    public Collection<FileData> getDirectory(byte slot) throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Date getTime() throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendUpdateIoFlash() throws ConfigException, BusyException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getSerial(final byte moduleId, final byte extenderId, final byte type) throws ConfigException, BusyException {
        // Bytes are concatenated as signed decimals, so module 3, extender 0, type 0 gives
        // "3_0_0". A byte above 127 prints negative, for example (byte) 200 becomes "-56".
        final String key = moduleId+ "_" + extenderId + "_" + type;
        final Integer serial = serialCache.get(key);
        // A missing key yields -1 instead of throwing on the unboxing of null.
        return serial == null ? -1 : serial;
    }

    /**
     * Local module container with 65 default ModuleData entries and no device link. Its reload,
     * request, commit and rollback methods do nothing, and every change query answers false.
     */
    private static final class StatusSwitchModuleData implements SwitchModuleData {

        private final ModuleData[] moduleDatas;
        /**
         * A single change support is shared by every ModuleData created below.
         */
        private CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);

        public StatusSwitchModuleData() {
            this.moduleDatas = new ModuleData[65];
            for (int n = 0; n < moduleDatas.length; n++) {
                // Each entry gets its array index as id, 0 to 64, with null as the second
                // argument. initDefaults runs right after construction.
                moduleDatas[n] = new ModuleData(pcs, null, n);
                moduleDatas[n].initDefaults();
            }
        }

        @Override
        public void initDefaults() {
        }

        @Override
        public ModuleData getModuleData(int idx) {
            // The array bounds are the only check: an index outside 0..64 throws
            // ArrayIndexOutOfBoundsException.
            return moduleDatas[idx];
        }

        @Override
        public void reloadModules() throws ConfigException {
        }

        public void reloadModules(final Iterable<ModuleData> moduleDatas) throws ConfigException {
        }

        public void reloadModules(final Iterable<ModuleData> requestedDatas, final Iterable<ModuleData> allDatas) throws ConfigException {
        }

        public void requestPorts() throws ConfigException {
        }

        public void requestPorts(int... oids) throws ConfigException {
        }

        public void requestPorts(int from, int to) throws ConfigException {
        }

        public void requestPorts(final Iterable<PortData> portDatas) throws ConfigException {
        }

        public Iterable<ModuleData> getModuleDatas() {
            // Iterates the same array that getModuleData indexes.
            return new ArrayIterable<>(moduleDatas);
        }

        public void commit() {
        }

        public void commit(final Threshold threshold) {
        }

        public void commitProperty(String propertyName, int... oids) {
        }

        public void commitProperty(final Threshold threshold, String propertyName, int... oids) {
        }

        public void rollback() {
        }

        public void rollback(final Threshold threshold) {
        }

        public void rollbackProperty(String propertyName, int... oids) {
        }

        public void rollbackProperty(final Threshold threshold, String propertyName, int... oids) {
        }

        public boolean isChanged() {
            return false;
        }

        public boolean isChanged(final Threshold threshold) {
            return false;
        }

        public boolean equals(final Threshold t) {
            return false;
        }

        public boolean isPropertyChanged(String propertyName, int... oids) {
            return false;
        }

        public boolean isPropertyChanged(final Threshold threshold, String propertyName, int... oids) {
            return false;
        }

        public void addChangedListener(ChangedListener changeListener) {
        }

        public void removeChangedListener(ChangedListener changeListener) {
        }

        public boolean propertyEquals(Threshold t, String string, int... ints) {
            return false;
        }
    }

    /**
     * Reads Java properties from the stream and uses only keys starting with "serial". A key
     * containing "backplane" goes to the fixed cache key "0_1_0". Any other key uses the text
     * after its last dot as the module id. For example, "serial.module.5" with value 1234 stores
     * "5_0_0" -> 1234.
     */
    public void loadSerial(final InputStream is) {
        try {
            PropertyResourceBundle bundle = new PropertyResourceBundle(is);
            Enumeration<String> keys = bundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.startsWith("serial")) {
                    String string = bundle.getString(key);
                    if (key.contains("backplane")) {
                        // Several backplane keys all map to this one entry, so the one enumerated
                        // last wins. PropertyResourceBundle gives no ordering guarantee.
                        serialCache.put("0_1_0", Integer.valueOf(string));
                    } else {
                        // If the key has no dot, lastIndexOf returns -1 and idx becomes 0, so the
                        // whole key becomes the module part.
                        int idx = key.lastIndexOf('.') + 1;
                        String newKey = String.format("%s_0_0", key.substring(idx));
                        // Integer.valueOf throws NumberFormatException on a non-numeric value.
                        // Only IOException is caught below, so that exception reaches the caller
                        // and the remaining keys are not processed.
                        serialCache.put(newKey, Integer.valueOf(string));
                    }
                }
            }
        } catch (IOException ex) {
            // A read failure is reported through the NetBeans Exceptions utility. Entries cached
            // before the failure stay in place.
            Exceptions.printStackTrace(ex);
        }
    }
}
