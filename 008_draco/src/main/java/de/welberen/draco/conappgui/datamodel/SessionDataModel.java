/*
 * Owns one SessionData and the property-change support it fires through, and moves the settings
 * between memory, the console executable and a session file. Construction resets the data to
 * defaults, then runs the platform's console executable with -h and parses its help text. That
 * text is used to label the audio-device and network-interface enum slots, and the first slot of
 * each is selected when any are found. Listeners can be added for all properties or for named
 * ones, and they receive the events fired by SessionData's setters. readFile passes a path to
 * Utils.readSession, and writeFile serialises the settings as key=value lines.
 */
package de.welberen.draco.conappgui.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.conappgui.datamodel.Constants.AudioDevice;
import de.welberen.draco.conappgui.datamodel.Constants.NetworkInterface;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * MVC-Model class.
 */
public class SessionDataModel {

    private static final System.Logger LOG = System.getLogger(SessionDataModel.class.getName());
    /**
     * Field initialisers run before the constructor body, so this is ready by the time SessionData
     * is built with it.
     */
    private final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
    private final SessionData sessionData;

    public SessionDataModel() {
        this.sessionData = new SessionData(pcs);
        initDefaults();
    }

    /**
     * Resets the values first and then probes. Because the reset fires no events, listeners only
     * hear the AD_1 and NI_1 selections made while probing.
     */
    public void initDefaults() {
        // session data defaults
        this.sessionData.initDefaults();
        
        initInterfaces();
    }

    /**
     * On an unrecognised operating system the process stays null and probing is skipped. An
     * IOException, such as a missing executable, is logged and the enum labels keep whatever they
     * held.
     */
    private void initInterfaces() {
        try {
            Process process = null;
            
            if (Constants.isWindows()) {
                String cmd = "sys\\DracoCon.exe -h";
                process = Runtime.getRuntime().exec(cmd);
            } else if (Constants.isLinux()) {
                String cmd = "./sys/DracoCon -h";
                process = Runtime.getRuntime().exec(cmd);
            }            
            
            if (process != null) {
                // Reads the child's standard output line by line until it closes;
                // try-with-resources closes the reader.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    List<String> ads = new ArrayList<>();
                    List<String> nis = new ArrayList<>();
                    while ((line = in.readLine()) != null) {
                        // Keeps option lines such as "--ad 2 (Speakers)" without the key, as "2
                        // (Speakers)". The usage line containing "--ad arg" is excluded.
                        if (line.contains("--ad") && !line.contains("--ad arg")) {
                            final String key = "--ad";
                            final int idx = line.indexOf(key);
                            ads.add(line.substring(idx + key.length()).trim());
                        }
                        
                        // The same filter applies to interfaces: everything after "--if", trimmed,
                        // becomes one label, in output order.
                        if (line.contains("--if") && !line.contains("--if arg")) {
                            final String key = "--if";
                            final int idx = line.indexOf(key);
                            nis.add(line.substring(idx + key.length()).trim());
                        }
                    }
                    
                    boolean hasAudioDevice = false;
                    for (String adString : ads) {
                        // Splits at the first space, so "2 (Speakers)" gives the id "2" and the
                        // rest "(Speakers)", which is unwrapped to "Speakers". A non-numeric id is
                        // logged and that entry is skipped.
                        final int idx = adString.indexOf(" ");
                        try {
                            final String keyString = adString.substring(0, idx);
                            final int key = Integer.parseInt(keyString);
                            AudioDevice ad = AudioDevice.valueOf(key);
                            String audioDeviceName = adString.substring(idx).trim();
                            if (audioDeviceName.startsWith("(")) {
                                audioDeviceName = audioDeviceName.substring(1);
                                if (audioDeviceName.endsWith(")")) {
                                    audioDeviceName = audioDeviceName.substring(0, audioDeviceName.length() - 1);
                                }
                            }
                            ad.setName(audioDeviceName);
                            hasAudioDevice = true;
                        } catch (NumberFormatException e) {
                            LOG.log(System.Logger.Level.ERROR, e);
                        }
                    }
                    
                    // Uses the setter so that listeners are notified. After initDefaults the
                    // current device is always NOT_AVAILABLE, so AD_1 is selected whenever any
                    // device line was parsed.
                    if (hasAudioDevice && sessionData.getAudioDevice() == AudioDevice.NOT_AVAILABLE) {
                        sessionData.setAudioDevice(AudioDevice.AD_1);
                    }
                    
                    boolean hasNetworkInterface = false;
                    NetworkInterface[] networkInterfaces = NetworkInterface.values();
                    // Starts at 1 to skip NOT_SET. With eleven constants, labels fill NI_1 to
                    // NI_10; an eleventh interface line triggers the warning and the remaining
                    // lines are dropped.
                    int idx = 1;
                    
                    for (String ni : nis) {
                        if (idx >= networkInterfaces.length) {
                            LOG.log(System.Logger.Level.WARNING, "NetworkInterface list limit reached");
                            break;
                        }
                        
                        // Labels are assigned by position, not by a parsed id. Because the enum is
                        // global, slots beyond the current list keep labels from any earlier
                        // probe.
                        networkInterfaces[idx++].setName(ni);
                        hasNetworkInterface = true;
                    }
                    
                    if (hasNetworkInterface && sessionData.getNetworkInterface() == NetworkInterface.NOT_SET) {
                        sessionData.setNetworkInterface(NetworkInterface.NI_1);
                    }
                }
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * A null collection registers nothing. Each name goes through the single-name overload, which
     * re-enters this object's monitor; Java allows that.
     */
    public final synchronized void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
        if (null != propertyNames) {
            propertyNames.forEach(propertyName -> addPropertyChangeListener(propertyName, listener));
        }
    }

    public final synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public final void readFile(final String fileName) {
        // A null or empty name is logged and ignored, leaving the current settings unchanged.
        if (null == fileName || fileName.isEmpty()) {
            LOG.log(System.Logger.Level.ERROR, "Filename is null");
            return;
        }
        final SessionData sessionData = getSessionData();
        Utils.readSession(sessionData, Paths.get(fileName));        
    }
    
    /**
     * Every getter used here without a guard must return non-null, so initDefaults or the setters
     * must have run first. Lines end in "\n" on every platform. With the defaults, the output
     * contains "ll=0", "lp=10000", "hk=240", "fk=0" and "ak=228".
     */
    public final void writeFile(final String fileName) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(SessionData.FIELD_NAME).append("=").append(sessionData.getName()).append("\n");
        sb.append(SessionData.FIELD_DISPLAYNAME).append("=").append(sessionData.getDisplayName()).append("\n");
        sb.append(SessionData.FIELD_DYNAMIC_CONNECT).append("=").append(sessionData.isDynamicConnect()).append("\n");
        sb.append(SessionData.FIELD_LOG_LEVEL).append("=").append(sessionData.getLogLevel().getId()).append("\n");
        // A log port of zero or less, an unset interface and an unavailable audio device are all
        // left out rather than written as sentinels.
        if (sessionData.getLogPort() > 0)
            sb.append(SessionData.FIELD_LOG_PORT).append("=").append(sessionData.getLogPort()).append("\n");
        // The interface is stored by its probed label, whereas the audio device, log level and
        // keys are stored by numeric id.
        if (sessionData.getNetworkInterface() != NetworkInterface.NOT_SET)
            sb.append(SessionData.FIELD_NETWORK_INTERFACE).append("=").append(sessionData.getNetworkInterface().getName()).append("\n");
        if (sessionData.getAudioDevice() != AudioDevice.NOT_AVAILABLE)
            sb.append(SessionData.FIELD_AUDIO_DEVICE).append("=").append(sessionData.getAudioDevice().getId()).append("\n");       
        sb.append(SessionData.FIELD_CONFIGURATION_PORT).append("=").append(sessionData.getConfigurationPort()).append("\n");
        sb.append(SessionData.FIELD_VIDEO_PORT).append("=").append(sessionData.getVideoPort()).append("\n");    
        sb.append(SessionData.FIELD_SERIAL_NUMBER).append("=").append(sessionData.getSerialNumber()).append("\n");
        sb.append(SessionData.FIELD_OSD_HOTKEY).append("=").append(sessionData.getOsdHotKey().getId()).append("\n");
        sb.append(SessionData.FIELD_OSD_FASTKEY).append("=").append(sessionData.getOsdFastKey().getId()).append("\n");
        sb.append(SessionData.FIELD_HOSTKEY).append("=").append(sessionData.getHostKey().getId()).append("\n");
        if (sessionData.getMulticast().equals("0.0.0.0"))
            sb.append(SessionData.FIELD_MULTICAST).append("=").append(Constants.DEFAULT_BROADCAST).append("\n");
        else
            sb.append(SessionData.FIELD_MULTICAST).append("=").append(sessionData.getMulticast()).append("\n");
        
        // On Windows the log file line uses a backslash path; on Linux it is log/dracocon.log. On
        // any other system no lf line is written.
        if (Constants.isWindows()) {
            sb.append(Constants.LOG_FILE_KEY).append("=").append("log\\" + Constants.LOG_FILE).append("\n");
        } else if (Constants.isLinux()) {
            sb.append(Constants.LOG_FILE_KEY).append("=").append(Constants.LOG_PATH + Constants.LOG_FILE).append("\n");
        }
        
        Path p = Paths.get(fileName);
        // Files.write with no options creates the file or truncates an existing one, and getBytes
        // uses the platform default charset.
        Files.write(p, sb.toString().getBytes());
    }
    
}
