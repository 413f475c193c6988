/*
 * Holds an immutable breakdown of one firmware string. The string is parsed once in the
 * constructor through ModuleData's static helpers into name, type, ports, version prefix, version,
 * date and language. The no-argument constructor instead builds an empty record with the
 * initialized flag cleared, which lets callers tell a placeholder from a parsed string.
 * INVALID_STRING serves both as the parser's recognised invalid marker and as this class's
 * fallback name.
 */
package de.welberen.draco.tera.datamodel.switchmodel.datacontainer;

import de.welberen.draco.tera.datamodel.TeraConstants;

import java.time.LocalDate;

public class ModuleFirmwareData {
    private static final System.Logger LOG = System.getLogger(ModuleFirmwareData.class.getName());

    public static final String INVALID_STRING = "<INVALID>";
    
    private final String firmwareString;
    /**
     * This is the only non-final field, so the constructor can replace a missing name after
     * parsing.
     */
    private String name;
    private final String type;
    private final String ports;
    private final String versionPrefix;
    private final String version;
    private final LocalDate date;
    private final TeraConstants.FirmwareLanguage firmwareLanguage;
    private final boolean redundant;
    private final boolean initialized;

    public ModuleFirmwareData() {
        firmwareString = "";
        name = null;
        type = null;
        ports = null;
        versionPrefix = null;
        version = null;
        date = null;
        firmwareLanguage = TeraConstants.FirmwareLanguage.UNKNOWN;
        redundant = false;
        this.initialized = false;
    }
    
    /**
     * Each helper reparses the same string independently. A string that does not parse leaves the
     * dependent fields null, while the version falls back to an empty string and the language to
     * UNKNOWN.
     */
    public ModuleFirmwareData(final String firmwareString) {
        this.firmwareString = firmwareString;

        name = ModuleData.getFirmwareName(firmwareString);
        type = ModuleData.getFirmwareType(firmwareString);
        ports = ModuleData.getFirmwarePorts(firmwareString);
        versionPrefix = ModuleData.getFirmwareVersionPrefix(firmwareString);
        version = ModuleData.getFirmwareVersion(firmwareString);
        date = ModuleData.getFirmwareDate(firmwareString);
        firmwareLanguage = ModuleData.getFirmwareLanguage(firmwareString);
        // The module counts as redundant only when the type token is exactly "EXR", and the check
        // is case-sensitive.
        redundant = type != null && type.equals("EXR");
        
        // A missing name means no tokens were produced. The name is then replaced with
        // INVALID_STRING, while the other fields keep their null or empty defaults.
        if (name == null) {
            name = INVALID_STRING;
            LOG.log(System.Logger.Level.ERROR, "Invalid Firmwarestring: {0}", firmwareString);
        }
        this.initialized = true;
    }

    public String getFirmwareString() {
        return firmwareString;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPorts() {
        return ports;
    }

    public String getVersionPrefix() {
        return versionPrefix;
    }
    
    public String getVersion() {
        return version;
    }
    
    public LocalDate getDate() {
        return date;
    }
    
    public TeraConstants.FirmwareLanguage getFirmwareLanguage() {
        return firmwareLanguage;
    }
    
    public boolean isRedundant() {
        return redundant;
    }
    
    public boolean isInitialized() {
        return initialized;
    }
}
