/*
 * Collects diagnostic and configuration data from a connected switch into files next to a chosen
 * target file and hands each file to zipFile for packaging. getFeature builds a Save object only
 * when the lookup holds a switch data model. Save.saveImpl reloads extender, module and firmware
 * data, then writes settings, the application log, per-board trace logs (in ALL mode), firmware,
 * license, port status and configuration files in that order. Each step adds an indeterminate
 * status-bar item to the lookup and removes it in a finally block, so the indicator goes away even
 * when the step fails.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.AbstractSaveStatusFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class SaveStatusFeatureProvider implements FeatureProvider, TokenProvider {

    private static final Logger LOG = Logger.getLogger(SaveStatusFeatureProvider.class.getName());

    /**
     * Returns null when the lookup has no TeraSwitchDataModel, so the save feature is offered only
     * where a switch model is present; otherwise each call builds a new Save bound to that model.
     */
    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (null == switchDataModel) {
            return null;
        }
        final SaveStatusFeatureProvider.Save feature = new SaveStatusFeatureProvider.Save(lookupModifiable, switchDataModel);
        return feature;
    }

    /**
     * Ties this provider to the SWITCH_CONNECTED token.
     */
    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_CONNECTED;
    }

    /**
     * Save feature that writes every artifact into the directory of getFileName() and passes each
     * written file to zipFile from the base class.
     */
    private static final class Save extends AbstractSaveStatusFeature {

        /**
         * The annotation declares the status-bar labels that the save steps read through the
         * generated Bundle accessors; the field is the switch model that every save step reads
         * from.
         */
        @NbBundle.Messages({"SaveStatusFeatureProvider.save.log=Saving log i files...",
            "SaveStatusFeatureProvider.save.config=Saving configuration...",
            "SaveStatusFeatureProvider.save.firmware=Saving firmware...",
            "SaveStatusFeatureProvider.save.portstatus=Saving portstatus...",})
        private final TeraSwitchDataModel switchDataModel;

        /**
         * Passes the device name from the system data to the base class and starts in Mode.ALL, so
         * the per-board trace logs are written unless the mode is changed later.
         */
        private Save(LookupModifiable lookupModifiable, TeraSwitchDataModel switchDataModel) {
            super(lookupModifiable, switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
            this.switchDataModel = switchDataModel;
            setMode(SaveStatusFeature.Mode.ALL);
        }

        /**
         * Reads each name in TeraConstants.CONFIG_NAMES from the switch over FTP into one reused
         * model, writes it to the file named by the pattern, and adds that file to the archive.
         */
        private void saveAvailableConfig(String configFilePattern) throws IOException, ConfigException {
            String url = getLookupModifiable().getLookup().lookup(PropertyFeature.class).getValue("url", String.class);
            // Keeps the url up to and including its last slash, so a value ending in a/b/c becomes
            // a/b/, and each config name plus ".dtc" is appended to that base.
            url = url.substring(0, url.lastIndexOf('/') + 1);
            TeraConfigDataModel cfgModel = new TeraConfigDataModel();
            for (final String configName : TeraConstants.CONFIG_NAMES) {
                boolean error = false;
                int tryCounter = 0;
                // Up to five attempts per name; after a failed attempt one more unchecked read is
                // made, but error stays true, so the loop still counts that pass as a failure and
                // retries.
                do {
                    try {
                        tryCounter++;
                        error = false;
                        cfgModel.setVerbose(false);
                        cfgModel.readFTP(url + configName + ".dtc");
                        cfgModel.setVerbose(true);
                    } catch (ConfigException e) {
                        error = true;
                        try {
                            cfgModel.readFTP(url + configName + ".dtc");
                        } catch (ConfigException ex) {
                            //continue
                        }
                    }
                } while (error && tryCounter < 5);
                // Only a name that read without an exception is written; after five failures that
                // config is left out.
                if (!error) {
                    final String configFile = MessageFormat.format(configFilePattern, configName);
                    cfgModel.writeFile(configFile);
                    // add to zipfile
                    zipFile(configFile);
                }
            }
        }

        @Override
        protected void saveImpl() throws IOException {


            // Backslashes become slashes so a Windows path splits at its last separator; with no
            // separator lastIndexOf gives -1 and directory is the empty string, so files go to the
            // working directory.
            String zipFile = getFileName().replace('\\','/');
            int lastindex = zipFile.lastIndexOf('/');
            String directory = zipFile.substring(0, lastindex + 1);


            try {
                // A ConfigException from the reloads is shown to the user but does not stop the
                // save, so the later steps work with whatever data the model already holds.
                try {
                    switchDataModel.reloadExtenderData();
                    switchDataModel.getSwitchModuleData().reloadModules();
                    switchDataModel.getFirmwareData().reloadFirmware(false);
                } catch (ConfigException ce) {
                    CfgError.showError(getFileName(), ce);
                }
                final String deviceName = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();

                //Log-Files
                final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate(Bundle.SaveStatusFeatureProvider_save_log());
                getLookupModifiable().addLookupItem(provider);

                try {
                    // Add other informations to zip file, like toolversion, etc ...
                    saveMisc(directory);

                    // add app.log file to zip file
                    saveLog();


                    // Board trace logs are read only in ALL mode, and any exception there is
                    // dropped so the later steps still run.
                    if (SaveStatusFeature.Mode.ALL == getMode()) {
                        try {
                            saveLogFiles(directory);
                        } catch (Exception ex) {
                            ;
                        }

                    }
                } finally {
                    // Removing the log status item here keeps it from staying visible if saveMisc,
                    // saveLog or saveLogFiles throws.
                    getLookupModifiable().removeLookupItem(provider);
                }

                //Firmware
                saveFirmware(directory, deviceName);

                //License data
                saveLicense(directory, deviceName);

                //Port status
                savePortStatus(directory, deviceName);


                //Configuration
                saveConfig(directory);
            } catch (BusyException ex) {
                BusyDialog.showDialog();
            }
        }

        /**
         * Writes a sorted properties file named settings.<txt extension> holding serial numbers,
         * the MAC address and Java and OS system properties, then adds it to the archive; any
         * exception is logged and the file is then not added.
         */
        private void saveMisc(String directory) {
            try {
                String macAddress = switchDataModel.getCurrentNetworkData().getMacAddress();
                
                int serial = -1;
                try {
                    // Backplane serial is queried with ids 0, 1, 0; if the query throws, serial
                    // stays -1.
                    serial = switchDataModel.getSerial((byte) 0, (byte) 1, (byte) 0);
                } catch (ConfigException ex) {
                    ;
                }
                // Any value that is not positive, including the -1 left by a failed query, is
                // recorded as "FFFFFFFF".
                String serialBackplane = serial > 0 ? String.valueOf(serial) : "FFFFFFFF";
                String toolversionFile = directory + "settings." + TxtExtension.TXT.getExtension();


                //create and use sorted properties ...
                Properties prop = new Properties() {

                    @Override
                    public synchronized Enumeration<Object> keys() {
                        Enumeration<Object> keysEnum = super.keys();
                        Vector keyList = new Vector();
                        while (keysEnum.hasMoreElements()) {
                            keyList.add(keysEnum.nextElement());
                        }
                        Collections.sort(keyList);
                        return keyList.elements();
                    }
                };

                prop.setProperty("serial.number.backplane", serialBackplane);

                //boards serial numbers
                for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                    if (moduleData.isStatusAvailable()) {
                        try {
                            serial = switchDataModel.getSerial((byte) moduleData.getOId(), (byte) 0, (byte) 0);
                            prop.setProperty("serial.number." + moduleData.getOId(), String.valueOf(serial));
                        } catch (ConfigException e) {
                            ;
                        }
                    }
                }



                prop.setProperty("mac.address", macAddress);

                // Properties extends Hashtable, so if any of these system properties is unset,
                // setProperty throws a NullPointerException, the outer catch logs it, and no
                // settings file is written.
                prop.setProperty("tool.verion", System.getProperty("toolversion"));
                prop.setProperty("java.class.path", System.getProperty("java.class.path"));
                prop.setProperty("java.home", System.getProperty("java.home"));
                prop.setProperty("java.vendor", System.getProperty("java.vendor"));
                prop.setProperty("java.vendor.url", System.getProperty("java.vendor.url"));
                prop.setProperty("java.version", System.getProperty("java.version"));
                prop.setProperty("os.arch", System.getProperty("os.arch"));
                prop.setProperty("os.name", System.getProperty("os.name"));
                prop.setProperty("os.version", System.getProperty("os.version"));

                FileOutputStream out = new FileOutputStream(toolversionFile);
                prop.store(out, null);
                out.close();

                // add to zipfile
                zipFile(toolversionFile);

            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "saveMisc", ex);
            }
        }

        /**
         * Adds app.log from the process working directory to the archive only if it exists; errors
         * are logged, not thrown.
         */
        private void saveLog() {
            try {
                File file = new File("./app.log");
                if (file.exists()) {
                    // add to zipfile
                    zipFile(file.getAbsolutePath());
                }
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "saveLog", ex);
            }
        }

        /**
         * For every module whose status is available, reads its trace log bytes from the switch
         * and rewrites them as text lines "datetime type message"; an exception for one module is
         * logged or shown and the loop goes on to the next module.
         */
        private void saveLogFiles(String directory) {
            // LOG TRACE FILES
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.isStatusAvailable()) {
                    FileOutputStream os = null;
                    try {
                        byte[] bytes = switchDataModel.readTraceLogFiles((byte) moduleData.getOId());
                        InputStream is = new ByteArrayInputStream(bytes);

                        final CfgReader reader = new CfgReader(is, true);

                        String logFile;

                        int id = moduleData.getOId();
                        // Module OId 0 is written as CPUBoardLog.txt, every other id as
                        // IOBoardLog_<id>.txt; MessageFormat applies number formatting to id, so
                        // ids of 1000 or more gain a grouping separator.
                        if (id == 0) {
                            logFile = MessageFormat.format("{0}CPUBoardLog.txt", directory);
                        } else {
                            logFile = MessageFormat.format("{0}IOBoardLog_{1}.txt", directory, id);
                        }

                        os = new FileOutputStream(logFile);

                        final PrintWriter pw = new PrintWriter(os);
                        // Each record is three integers (type, date, time) followed by a 64-byte
                        // string, read until the reader reports no bytes left.
                        while (reader.available() > 0) {

                            // read segment
                            int type = reader.readInteger();
                            int date = reader.readInteger();
                            int time = reader.readInteger();
                            String message = reader.readString(64, 0);

                            String sType = "";
                            try {
                                // A type that LogType.valueOf cannot map, or that throws for any
                                // reason, is written as "UKN".
                                sType = TeraConstants.LogType.valueOf(type).getShortName();
                            } catch (Exception ex) {
                                sType = "UKN";
                            }
                         
                            // time packs hours, minutes, seconds and milliseconds one byte each
                            // from high to low; for example 0x12345678 yields hours 0x12, minutes
                            // 0x34, seconds 0x56, millis 0x78.
                            int rspMillis = (0xFF) & time;
                            time >>= 8;
                            int rspSeconds = (0xFF) & time;
                            time >>= 8;
                            int rspMinutes = (0xFF) & time;
                            time >>= 8;
                            int rspHours = (0xFF) & time;

                            // date packs the year in the top 16 bits, then month and day one byte
                            // each; 0x12345678 yields year 0x1234, month 0x56, day 0x78, and the
                            // 0xFFFF mask drops the sign bits that the arithmetic shift copies in.
                            int rspDay = (0xFF) & date;
                            date >>= 8;
                            int rspMonth = (0xFF) & date;
                            date >>= 8;
                            int rspYear = (0xFFFF) & date;

                            // Every field is printed in hexadecimal with zero padding, so the
                            // example values above print as 1234-56-78 12:34:56.078.
                            String sDateTime = String.format("%04X-%02X-%02X %02X:%02X:%02X.%03X", rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds,rspMillis);
                            
                            pw.write(MessageFormat.format("{0} {1} {2}\n", sDateTime, sType, message));
                        }
                        // Closing the PrintWriter flushes the buffered lines to the file before it
                        // is added to the archive.
                        pw.close();

                        try {
                            os.close();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }

                        // add to zipfile
                        zipFile(logFile);

                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, "saveIOBoardLog", ex);
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, "saveIOBoardLog", ex);
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    } 
                }
            }
        }

        /**
         * Writes the configs read over FTP and then the in-memory switch configuration as
         * "config", each with the DTC extension, all to the same directory; any exception is
         * logged as a warning and stops the remaining config writes.
         */
        private void saveConfig(String directory) {
            final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate(Bundle.SaveStatusFeatureProvider_save_config());
            getLookupModifiable().addLookupItem(provider);
            try {
                // The pattern keeps {0} as a placeholder, so saveAvailableConfig and the "config"
                // file below all share one naming scheme.
                String configFilePattern = directory + "{0}." + TeraExtension.DTC.getExtension();
                saveAvailableConfig(configFilePattern);
                String configFile = MessageFormat.format(configFilePattern, "config");

                switchDataModel.writeFile(configFile);
                zipFile(configFile);

            } catch (Exception ex) {
                LOG.log(Level.WARNING, "saveConfig", ex);
            } finally {
                getLookupModifiable().removeLookupItem(provider);
            }
        }

        /**
         * Saves the firmware to <device>.<DTF extension> and adds it to the archive; on an
         * exception it is logged and not added.
         */
        private void saveFirmware(String directory, String deviceName) {
            final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate(Bundle.SaveStatusFeatureProvider_save_firmware());
            getLookupModifiable().addLookupItem(provider);
            try {


                String firmwareFile = directory + deviceName + "." + TeraExtension.DTF.getExtension();
                switchDataModel.getFirmwareData().saveFirmware(firmwareFile);
                zipFile(firmwareFile);

            } catch (Exception ex) {
                LOG.log(Level.WARNING, "saveFirmware", ex);
            } finally {
                getLookupModifiable().removeLookupItem(provider);
            }
        }

        /**
         * Writes each PortData of the configuration through one CfgWriter to <device>.<TPS
         * extension>.
         */
        private void savePortStatus(String directory, String deviceName) {
            final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate(Bundle.SaveStatusFeatureProvider_save_portstatus());
            getLookupModifiable().addLookupItem(provider);
            try {
                OutputStream os = null;
                String portStatusFileName = directory + deviceName + "." + TeraExtension.TPS.getExtension();
                File portStatusFile = new File(portStatusFileName);
                try {
                    final CfgWriter writer = new CfgWriter(os = new FileOutputStream(portStatusFile));
                    for (PortData portData : switchDataModel.getConfigData().getPortDatas()) {
                        portData.writeData(writer);
                    }

                } catch (Exception e) {
                    ;
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }

                zipFile(portStatusFileName);

            } catch (Exception ex) {
                LOG.log(Level.WARNING, "savePortStatus", ex);
            } finally {
                getLookupModifiable().removeLookupItem(provider);
            }
        }

        /**
         * Serializes the license data into an in-memory buffer, then writes the result of
         * CfgWriter.encrypt on that buffer to <device>.<TLI extension>.
         */
        private void saveLicense(String directory, String deviceName) throws BusyException {
            try {
                final String licenseFileName = directory + deviceName + "." + TeraExtension.TLI.getExtension();
                final File licenseFile = new File(licenseFileName);
                ByteArrayOutputStream bos = null;
                OutputStream os = null;
                try {
                    final CfgWriter writer = new CfgWriter(bos = new ByteArrayOutputStream(1024));
                    os = new FileOutputStream(licenseFile);
                    switchDataModel.getLicenseData().write(writer);
                    os.write(CfgWriter.encrypt(bos));

                } catch (Exception e) {
                    ;
                } finally {
                    if (bos != null) {
                        bos.close();
                    }

                    if (os != null) {
                        os.close();
                    }
                }
                zipFile(licenseFileName);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "saveLicense", ex);
            }
        }
    }
}
