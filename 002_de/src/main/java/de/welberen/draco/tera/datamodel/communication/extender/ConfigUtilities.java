/*
 * Reads, writes, resets and saves the cfg file of an extender module, and judges from cached
 * firmware names and dates whether a module supports that file and which cfg parameters apply.
 * Reading and writing fetch an external read/write model, switch the module into service mode,
 * wait two seconds, transfer the bytes and leave service mode again in a finally block. Parsing
 * goes through ConfigParser, and serialisation goes through ConfigData.writeData with a CfgWriter.
 * The static initializer loads per-parameter firmware regex and redundancy rules from a JSON
 * resource and builds a fixed table from cfg keys to dotted property names.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class ConfigUtilities {

    private static final System.Logger LOG = System.getLogger(ConfigUtilities.class.getName());
    /**
     * Published as an unmodifiable map by parse. It stays null when loading fails during class
     * initialization, and because it is public and non-final, an assignment replaces the whole
     * table.
     */
    public static Map<String, JsonWrapper> supportedParameter;
    /**
     * Maps a cfg key as written in the file, sometimes with a value pattern such as "=n" or a
     * fixed value such as "=S", to a property name of the form Container.Property. Several keys
     * may share one property.
     */
    public static final Map<String, String> ALREADY_SUPPORTED_PARAMETER;
    /**
     * Both sample-rate keys map to the same CpuData.SampleRate property, so only the key itself
     * tells them apart.
     */
    public static final String SAMPLERATE_BALANCE = "SAMPLERATE_B";
    public static final String SAMPLERATE_DIGITAL = "SAMPLERATE_D";

    static {
        // Runs before the table below is built; a load failure is only logged, so class
        // initialization continues with supportedParameter unset.
        initSupportedParameter();
        Map<String, String> alreadySupportedParameter = new HashMap<>();
        alreadySupportedParameter.put("1080p50Hz", "ConsoleData.1080p50Hz");
        alreadySupportedParameter.put("ENAFRAME", "ConsoleData.Enaframe");
        alreadySupportedParameter.put("ENAHOLDPIC", "ConsoleData.Enaholdpic");
        alreadySupportedParameter.put("ENADDCTX", "ConsoleData.Enaddctx");
        alreadySupportedParameter.put("ENAAUDIO", "ConsoleData.Enaaudio");
        alreadySupportedParameter.put("ENALOSTMR", "ConsoleData.Enalostmr");
        alreadySupportedParameter.put("ENASYNC", "ConfigData.EnaSync");
        alreadySupportedParameter.put("ENALOLA", "CpuData.EnaLola");
        alreadySupportedParameter.put("ENADP11", "CpuData.EnaDp11");
        alreadySupportedParameter.put("ENAFILTER", "CpuData.EnaFilter");
        alreadySupportedParameter.put("FRAMERATE=n", "ConsoleData.Framerate");
        alreadySupportedParameter.put("DISEXTOSD", "ConsoleData.Disextosd");
        alreadySupportedParameter.put("DISRED", "ConsoleData.Disred");
        alreadySupportedParameter.put("ENAREDFRM", "ConsoleData.Enaredfrm");
        alreadySupportedParameter.put("DISPLAY2", "ConsoleData.Display2");
        alreadySupportedParameter.put("WREDID2", "CpuData.WrEdid2");
        alreadySupportedParameter.put("PARAM=S", "CpuData.ParamS");
        alreadySupportedParameter.put("CENTERMODE", "ConsoleData.Centermode");
        alreadySupportedParameter.put("LOCKEDID", "CpuData.Lockedid");
        alreadySupportedParameter.put("ENAHPDET", "CpuData.Enahpdet");
        alreadySupportedParameter.put("ENADITHER", "CpuData.Enadither");
        alreadySupportedParameter.put("COMPRESSION", "CpuData.Compression");
        alreadySupportedParameter.put("KBDCON", "CpuData.Kbdcon");
        alreadySupportedParameter.put("MOUCON", "CpuData.Moucon");
        alreadySupportedParameter.put("RELEASETIME=n", "CpuData.ReleaseTime");
        alreadySupportedParameter.put("ENAUSB11", "ConfigData.Enausb11");
        alreadySupportedParameter.put(ConfigUtilities.SAMPLERATE_DIGITAL, "CpuData.SampleRate");
        alreadySupportedParameter.put(ConfigUtilities.SAMPLERATE_BALANCE, "CpuData.SampleRate");
        alreadySupportedParameter.put("ENADVI", "ConsoleData.Enadvi");
        alreadySupportedParameter.put("ENAHDMI", "ConsoleData.Enahdmi");
        alreadySupportedParameter.put("BLANKSCR", "ConfigData.Blankscr");
        alreadySupportedParameter.put("PRIVATEMODE", "ConfigData.Privatemode");
        alreadySupportedParameter.put("PARAM=A", "ConsoleData.ParamA");
        alreadySupportedParameter.put("PARAM=E", "ConsoleData.ParamE");
        alreadySupportedParameter.put("PARAM=P", "ConsoleData.ParamP");
        alreadySupportedParameter.put("PARAM=V", "ConsoleData.ParamV");
        alreadySupportedParameter.put("PARAM=X", "ConfigData.ParamX");
        alreadySupportedParameter.put("PARAM=Y", "ConfigData.ParamY");
        alreadySupportedParameter.put("SRCIP", "ConsoleData.SrcIp");
        alreadySupportedParameter.put("DSTIP", "ConsoleData.DstIp");
        ALREADY_SUPPORTED_PARAMETER = Collections.unmodifiableMap(alreadySupportedParameter);
    }

    /**
     * Result of getSupportState; UNKNOWN is returned only when the module's levels cannot be
     * resolved.
     */
    public static enum Support {
        SUPPORTED,
        NOT_SUPPORTED,
        UNKNOWN
    };

    private ConfigUtilities() {
    }

    /**
     * Reads the whole resource as text joined with "\n", parses it with json-simple and passes a
     * top-level object to parse. Any other top-level JSON value is ignored, and parse and I/O
     * errors are logged rather than thrown.
     */
    static void initSupportedParameter() {
        JSONParser parser = new JSONParser();
        try (InputStream is = ConfigUtilities.class.getClassLoader().getResourceAsStream("de/welberen/draco/tera/datamodel/communication/extender/supportedParameter.json")) {
            InputStreamReader isr = new InputStreamReader(is);
            try (BufferedReader br = new BufferedReader(isr)) {
                String result = br.lines().collect(Collectors.joining("\n"));
                Object obj = parser.parse(result);
                if ((obj instanceof JSONObject)) {
                    parse((JSONObject) obj);
                }
            } finally {
                isr.close();
            }

        } catch (ParseException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Each top-level entry whose value is itself an object becomes a JsonWrapper built from its
     * "regex" and "red" members via toString; entries with non-object values are skipped. The map
     * is filled locally and published in one assignment at the end, so a partly filled table is
     * never visible.
     */
    static void parse(JSONObject jsonObject) {
        Map<String, JsonWrapper> supportedParameter = new HashMap<>();

        Iterator iter = jsonObject.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object obj = jsonObject.get(key);
            if ((obj instanceof JSONObject)) {
                if (!supportedParameter.containsKey(key)) {
                    supportedParameter.put(key, new JsonWrapper(((JSONObject) obj).get("regex").toString(), ((JSONObject) obj).get("red").toString()));
                }
            }
        }
        ConfigUtilities.supportedParameter = Collections.unmodifiableMap(supportedParameter);
    }

    /**
     * Diese Methode bietet das Auslesen der cfg-Datei an aus dem Extender Module.
     *
     * @param switchDataModel
     * @param level1
     * @param level2
     * @param extenderData
     * @return {@code true} wenn die cfg-Datei erfolgreich eingelesn wurden, ansonsten {@code false}
     * @throws ConfigException
     * @throws BusyException
     */
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        // Delegates with service mode enabled.
        return readConfig(switchDataModel, level1, level2, extenderData, true);
    }

    /**
     * Diese Methode bietet das Auslesen der cfg-Datei an aus dem Extender Module.<br>
     * Mit <b>true</b> wird das Modul während des Auslesens in den service mode versetzt.
     *
     * @param switchDataModel
     * @param level1
     * @param level2
     * @param extenderData
     * @param enableServiceMode
     * @return {@code true} wenn die cfg-Datei erfolgreich eingelesn wurden, ansonsten {@code false}
     * @throws ConfigException
     * @throws BusyException
     */
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData, final boolean enableServiceMode)
            throws ConfigException, BusyException {
        // Without an external read/write model the method logs a warning and returns false without
        // contacting the module.
        TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;
        if (model != null) {
            try {
                if (enableServiceMode) {
                    // Switched on inside the try, so the finally block still tries to switch
                    // service mode off when switching on or reading fails.
                    model.setServiceMode(level1, level2, true);
                    // 2 Sekunden warten, bis das Modul im service mode ist.
                    try {
                        // Fixed two-second pause for the module to enter service mode. An
                        // interrupt ends the pause early and the read proceeds anyway, with the
                        // thread's interrupt status cleared by sleep.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // Nichts machen!
                    }
                }
                byte[] data = model.getConfig(level1, level2);
                // A null or empty reply counts as failure and leaves the extender's ConfigData
                // untouched.
                if (data != null && data.length > 0) {
                    // CFG Datei bearbeiten.
                    ConfigParser.parse(data, extenderData);
                    successful = true;
                }
            } finally {
                if (enableServiceMode) {
                    try {
                        // Failures here are logged instead of thrown, so they do not replace an
                        // exception from the read. Because successful is already set, a read that
                        // worked still returns true.
                        model.setServiceMode(level1, level2, false);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
                    }
                }
            }
        } else {
            LOG.log(System.Logger.Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
        }
        return successful;
    }

    /**
     * Schreiben die konfigurierten CFG-Daten ins das Extender Modul.
     *
     * @param switchDataModel
     * @param level1
     * @param level2
     * @param extenderData
     * @return CFG-Daten wurden erfolgreich ins das Extender Modul geschrieben.
     */
    public static boolean writeConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) {
        boolean successful = false;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(128);

            // Serialises with the switch model's charset, whereas ConfigParser and saveConfig use
            // the ConfigData manager's charset.
            CfgWriter cfgWriter = new CfgWriter(os, switchDataModel.getCharset());
            extenderData.getConfigData().writeData(cfgWriter);
            // A ConfigException from serialisation skips the write entirely and returns false.
            successful = writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Rest der Konfiguration mit #CFG. Der Neustart wird ebenso ausgeführt.
     *
     * @param switchDataModel
     * @param level1
     * @param level2
     * @param extenderData
     * @return CFG-Daten wurden erfolgreich ins das Extender Modul geschrieben.
     */
    public static boolean resetConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) {
        // The module receives only the "#CFG" line, and writeConfigImpl then restarts it.
        // setRawData runs before the write, so the local raw text shows the reset even if the
        // write fails; getBytes uses the platform default charset.
        String resetString = "#CFG\r\n";
        extenderData.getConfigData().setRawData(resetString);
        return writeConfigImpl(switchDataModel, level1, level2, resetString.getBytes());
    }

    /**
     * Shared write path: service mode on, a two-second wait, setConfig, reset, then service mode
     * off. A ConfigException or BusyException, including one from leaving service mode, is logged
     * and becomes the return value. Because successful is set before the finally block, a failure
     * to leave service mode after a completed write still returns true.
     */
    private static boolean writeConfigImpl(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, byte[] data) {
        boolean successful = false;
        try {
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {
                try {
                    // Vor dem Setzen wird das ServiceMode gesetzt.
                    model.setServiceMode(level1, level2, true);
                    // 2 Sekunden warten, bis das Modul im service mode ist.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // Nichts machen!
                    }
                    model.setConfig(level1, level2, data);
                    // Runs after setConfig, so the restart uses the newly stored data.
                    model.reset(level1, level2, 3);
                    successful = true;
                } finally {
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(System.Logger.Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Mit dieser Methode können die eingelesen cfg-Daten aus dem Extender Modul auf dem Computer gespeichert werden.
     *
     * @param fileName
     * @param extenderData
     * @return CFG-Daten wurden erfolgreich gespeichert.
     */
    public static boolean saveConfig(String fileName, final ExtenderData extenderData) {
        boolean successful = false;
        // Nothing is written when no extender is given or its ConfigData has no status set, and
        // the method then returns false.
        if (extenderData != null && !extenderData.getConfigData().isStatusNotSet()) {
            OutputStream fos = null;
            try {

                // The file is opened, and thus created or truncated, before serialisation. A
                // ConfigException from writeData therefore leaves an empty file behind and returns
                // false.
                fos = new FileOutputStream(fileName);
                ByteArrayOutputStream os = new ByteArrayOutputStream(128);

                CfgWriter cfgWriter = new CfgWriter(os, extenderData.getConfigData().getConfigDataManager().getCharset());
                extenderData.getConfigData().writeData(cfgWriter);

                // The whole image is buffered first and written with a single call.
                fos.write(os.toByteArray());
                successful = true;
            } catch (FileNotFoundException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } catch (IOException | ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } finally {
                if (fos != null) {
                    try {
                        // End the work and close the file.
                        fos.close();
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                }
            }
        }
        return successful;
    }

    /**
     * Prüft anhand der FPGA- und MSD-Firmware, ob die cfg-Datei unterstützt wird.
     *
     * @param model
     * @param extenderData
     * @return {@link Support#UNKNOWN} wenn die Level nicht ermittelt werden können
     */
    public static Support getSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;

        // Only CON or CPU extenders qualify, and transparent fixed ports and UNI types are
        // excluded; anything else falls through to NOT_SUPPORTED.
        if (model != null
                && extenderData != null
                && (extenderData.isConType() || extenderData.isCpuType())
                && !extenderData.isStatusTransparentFixPort()
                && !extenderData.isUniType()) {
            // && binds tighter than ||, so firmware is consulted for an SNMP-version configuration
            // or a connected port; otherwise the result is NOT_SUPPORTED.
            if (model.getConfigMetaData().isSnmpVersion() || extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()) {

                int level1 = Utilities.getLevel1(model, extenderData);
                int level2 = Utilities.getLevel2(model, extenderData);
                // Unresolvable levels are the only case that returns UNKNOWN.
                if (level1 > -1 && level2 > -1) {
                    try {
                        ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                        if (mfd.isInitialized() && mfd.getName() != null) {
                            // For names containing "CON", the support date is looked up by
                            // firmware name, and a name missing from that map counts as supported.
                            // Other names are compared with the single CPU date. In both cases the
                            // firmware date must lie strictly after the support date, so firmware
                            // dated exactly on it is unsupported, and CON firmware without a date
                            // stays unsupported.
                            if (mfd.getName().contains("CON")) {
                                if (mfd.getDate() != null && mfd.getName() != null) {
                                    LocalDate supportedDate = ReadableFirmwareData.CON_FPGA_CFG_SUPPORTDATE_MAP.get(mfd.getName());
                                    if (supportedDate != null) {
                                        fpgaSupportsDDC = supportedDate.isBefore(mfd.getDate());
                                    } else {
                                        fpgaSupportsDDC = true;
                                    }
                                }
                            } else {
                                fpgaSupportsDDC = mfd.getDate() != null && ReadableFirmwareData.CPU_FPGA_CFG_SUPPORT_DATE.isBefore(mfd.getDate());
                            }
                        }

                        // This entry is not checked with isInitialized; a missing date gives
                        // false.
                        mfd = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                        msdSupportsDDC = mfd.getDate() != null ? ReadableFirmwareData.MSD_CFG_SUPPORT_DATE.isBefore(mfd.getDate()) : false;

                    } catch (BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                } else {
                    return Support.UNKNOWN;
                }
            }
        }
        // Both flags must be true; for example, CON firmware absent from the date map plus a
        // second entry dated after MSD_CFG_SUPPORT_DATE gives SUPPORTED.
        return fpgaSupportsDDC && msdSupportsDDC ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }

    /**
     * Prüft anhand der FPGA-Firmware, ob es sich um Dual Link handelt.
     *
     * @param model
     * @param extenderData
     */
    public static boolean isDualLink(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isDualLink = false;
        // Unlike getSupportState, UNI-type extenders are not excluded here, and neither the SNMP
        // version nor the port connection is checked.
        if (model != null
                && extenderData != null
                && (extenderData.isConType() || extenderData.isCpuType())
                && !extenderData.isStatusTransparentFixPort()) {

            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            // Unresolved levels or a BusyException yield false, the same answer as a name without
            // "DL".
            if (level1 > -1 && level2 > -1) {
                try {
                    ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.getName() != null) {
                        // Case-sensitive substring test anywhere in the name, so a name like
                        // "XDLY" also counts.
                        isDualLink = mfd.getName().contains("DL");
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        }
        return isDualLink;
    }

    /**
     * Wenn die Firmware mit "F" anfängt und "VDE" enthält, so handelt es sich um eine Fraunhofer-DisplayPort-Firmware.
     *
     * @param fpgaFirmwareString
     * @return Fraunhofer Firmware.
     */
    public static boolean isFraunhoferDisplayPort490(final String fpgaFirmwareString) {
        boolean isFraunhoferDisplayPort = false;
        if (fpgaFirmwareString != null) {
            // Both tests are case-sensitive: "FXVDE1" gives true, while "fxvde1" or "FX1" gives
            // false.
            isFraunhoferDisplayPort = fpgaFirmwareString.startsWith("F") && fpgaFirmwareString.contains("VDE");
        }
        return isFraunhoferDisplayPort;
    }

    /**
     * Wenn die Firmware mit "F" anfängt so handelt es sich um eine Fraunhofer-Firmware.
     *
     * @param fpgaFirmwareString
     * @return Fraunhofer Firmware.
     */
    public static boolean isFraunhofer(final String fpgaFirmwareString) {
        boolean isFraunhoferDisplayPort = false;
        if (fpgaFirmwareString != null) {
            // Only the first character is checked, so every name accepted by
            // isFraunhoferDisplayPort490 also passes here; null gives false.
            isFraunhoferDisplayPort = fpgaFirmwareString.startsWith("F");
        }
        return isFraunhoferDisplayPort;
    }

    /**
     * Has BXE? Prüft anhand der Upgrade-Firmware.
     *
     * @param model
     * @param extenderData
     * @return
     */
    public static boolean hasBxe(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isBXE = false;
        if (model != null
                && extenderData != null
                && (extenderData.isCpuType() || extenderData.isConType())
                && !extenderData.isStatusTransparentFixPort()) {

            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    // Reads the same firmware entry as getUpgradeModuleFirmware and tests whether
                    // its name starts with the display name of UpdType.EXT_USB_EFS.
                    ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.getName() != null) {
                        isBXE = mfd.getName().startsWith(UpdType.EXT_USB_EFS.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        }
        return isBXE;
    }

    /**
     * Returns the name of that firmware entry, which may itself be null. It also returns null when
     * the extender does not qualify, the levels are unresolved or the model is busy.
     */
    public static String getUpgradeModuleFirmware(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        if (model != null
                && extenderData != null
                && (extenderData.isCpuType() || extenderData.isConType())
                && !extenderData.isStatusTransparentFixPort()) {

            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
                    return mfd.getName();
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        }
        return null;
    }

    /**
     * Prüft ob der Parameter mit der Firmware und ob redundant unterstützt wird.
     *
     * @param parameterJson
     * @param firmwareName
     * @param isRedundant
     * @return
     */
    public static boolean isParameterSupported(final ConfigUtilities.JsonWrapper parameterJson, final CharSequence firmwareName, final boolean isRedundant) {
        // Pattern.matches must match the whole firmware name, so regex "CON.*" accepts "CON-X" but
        // not "XCON".
        final String regex = parameterJson.getRegex();
        // A "red" value of "*" allows any module and "1" allows only redundant ones; any other
        // value rejects the parameter whatever the regex says.
        boolean allowedFromRedundancy = parameterJson.getRed().equals("*") || (parameterJson.getRed().equals("1") && isRedundant);
        return Pattern.matches(regex, firmwareName) && allowedFromRedundancy;
    }

    /**
     * Liefert den Eintrag der bereits unterstützten Parameter zum Schlüssel oder {@code null}.
     *
     * @param key
     * @return
     */
    public static Map.Entry<String, String> getSupportedParameterObject(final String key) {
        // Linear scan with exact, case-sensitive key equality. It returns the whole entry, so the
        // caller gets the property name along with the key, or null when the key is absent.
        for (Map.Entry<String, String> entry : ALREADY_SUPPORTED_PARAMETER.entrySet()) {
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Immutable pair holding one parameter's firmware-name regex and its redundancy rule string,
     * as read from the JSON resource.
     */
    public static final class JsonWrapper {

        private final String regex;
        private final String red;

        public JsonWrapper(final String regex, final String red) {
            this.regex = regex;
            this.red = red;
        }

        public String getRegex() {
            return regex;
        }

        public String getRed() {
            return red;
        }
    }
}
