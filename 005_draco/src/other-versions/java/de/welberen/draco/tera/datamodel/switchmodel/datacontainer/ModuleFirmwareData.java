/*
 * Holds the fields of one module's firmware string, each parsed once at construction through
 * FirmwareStringUtils and unchanged afterwards. The no-arg constructor builds an empty placeholder
 * with initialized false, UNKNOWN language and null fields, while the String constructor fills
 * every field and sets initialized true even when parsing fails.
 */
package de.welberen.draco.tera.datamodel.switchmodel.datacontainer;

import de.welberen.draco.tera.datamodel.TeraConstants.FirmwareLanguage;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import java.lang.System.Logger.Level;

public class ModuleFirmwareData {

    private static final System.Logger LOG = System.getLogger(ModuleFirmwareData.class.getName());

    /**
     * Replaces a null name, so getName does not return null for objects built by the String
     * constructor.
     */
    public static final String INVALID_STRING = "<INVALID>";

    private final String firmwareString;
    
    /**
     * Not final because the String constructor may overwrite a null parse result with
     * INVALID_STRING.
     */
    private String name;

    private final String type;
    
    private final String ports;
    
    /**
     * Holds the coding token, the single char after the port in both fixed layouts.
     */
    private final String versionPrefix;
    
    private final String version;

    private final FirmwareLanguage firmwareLanguage;

    private final boolean redundant;

    private final boolean nextGen;

    private final boolean initialized;

    public ModuleFirmwareData() {
        this.firmwareString = "";

        this.name = null;
        this.type = null;
        this.ports = null;
        this.versionPrefix = null;
        this.version = null;
        this.firmwareLanguage = FirmwareLanguage.UNKNOWN;
        this.redundant = false;
        this.nextGen = false;

        this.initialized = false;
    }

    public ModuleFirmwareData(final String firmwareString) {
        this.firmwareString  = firmwareString;
        
        this.name = FirmwareStringUtils.getName(firmwareString);
        this.type = FirmwareStringUtils.getType(firmwareString);
        this.ports = FirmwareStringUtils.getPort(firmwareString);
        this.versionPrefix = FirmwareStringUtils.getCoding(firmwareString);
        this.version = FirmwareStringUtils.getVersion(firmwareString);
        this.firmwareLanguage = FirmwareStringUtils.getFirmwareLanguage(firmwareString);

        // Redundant only when the type token equals EXR exactly, with case sensitivity.
        this.redundant = (type != null) && type.equals("EXR");
        this.nextGen = FirmwareStringUtils.isNextGen(firmwareString);

        // A null name means the string was null, empty, a protocol-2 string of the wrong length,
        // or had no tokens; the other fields are then null as well.
        if (name == null) {
            name = INVALID_STRING;
            LOG.log(Level.ERROR, "Invalid Firmwarestring: {0}", firmwareString);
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

    public FirmwareLanguage getFirmwareLanguage() {
        return firmwareLanguage;
    }

    public boolean isRedundant() {
        return redundant;
    }

    public boolean isNextGen() {
        return nextGen;
    }

    public boolean isInitialized() {
        return initialized;
    }
    
}
