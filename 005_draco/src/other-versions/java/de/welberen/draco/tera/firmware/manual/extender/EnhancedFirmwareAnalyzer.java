/*
 * Extends the switch firmware analyzer with a list of extender firmware entries.
 * FirmwareTableModel matches these entries against the analyzer's firmware file information to
 * build its rows.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public final class EnhancedFirmwareAnalyzer extends FirmwareAnalyzer {

    private static final System.Logger LOG = System.getLogger(EnhancedFirmwareAnalyzer.class.getName());

    private final List<Utils.FirmwareEntry> extenderFirmwares = new ArrayList<>();

    public EnhancedFirmwareAnalyzer(PropertyChangeSupport changes) {
        super(changes);
    }

    /**
     * Returns the live list, not a copy, so clearing it also empties what callers already hold.
     */
    public List<Utils.FirmwareEntry> getExtenderFileFirmwareStrings() {
        return extenderFirmwares;
    }

    public void clearExtenderFirmwareStrings() {
        extenderFirmwares.clear();
    }

    public void addFirmwareString(Utils.FirmwareEntry firmwareString) {
        extenderFirmwares.add(firmwareString);
    }

}
