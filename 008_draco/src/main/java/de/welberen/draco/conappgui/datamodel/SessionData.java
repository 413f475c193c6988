/*
 * Holds one console session's settings as plain fields and announces each change through the
 * shared property-change support it is given. Every setter captures the old value, stores the new
 * one, then fires an event named PROPERTY_BASE plus the field's short key; setLogLevel, for
 * example, fires "SessionData.ll". SessionDataModel writes these same short keys as the left-hand
 * sides of the session file. Fields stay unset (null or zero) until initDefaults runs, and
 * initDefaults assigns them directly without firing any events.
 */
package de.welberen.draco.conappgui.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.conappgui.datamodel.Constants.AudioDevice;
import de.welberen.draco.conappgui.datamodel.Constants.FastKey;
import de.welberen.draco.conappgui.datamodel.Constants.HostKey;
import de.welberen.draco.conappgui.datamodel.Constants.HotKey;
import de.welberen.draco.conappgui.datamodel.Constants.LogLevel;
import de.welberen.draco.conappgui.datamodel.Constants.NetworkInterface;

public final class SessionData {
    
    /**
     * Prefix shared by every PROPERTY_ name, so listeners can register by a full name such as
     * "SessionData.vp" for the video port.
     */
    public static final String PROPERTY_BASE = "SessionData.";
    
    public static final String FIELD_DYNAMIC_CONNECT = "dc";
    public static final String PROPERTY_DYNAMIC_CONNECT = PROPERTY_BASE + FIELD_DYNAMIC_CONNECT;
    
    public static final String FIELD_AUDIO_DEVICE = "ad";
    public static final String PROPERTY_AUDIO_DEVICE = PROPERTY_BASE + FIELD_AUDIO_DEVICE;
	
    public static final String FIELD_CONFIGURATION_PORT = "cp";
    public static final String PROPERTY_CONFIGURATION_PORT = PROPERTY_BASE + FIELD_CONFIGURATION_PORT;
    
    /**
     * The host key's file key is "ak". "hk" belongs to the OSD hot key below, so the two keys must
     * not be swapped.
     */
    public static final String FIELD_HOSTKEY = "ak"; 
    public static final String PROPERTY_HOST_KEY = PROPERTY_BASE + FIELD_HOSTKEY;
	
    public static final String FIELD_LOG_LEVEL = "ll";
    public static final String PROPERTY_LOG_LEVEL = PROPERTY_BASE + FIELD_LOG_LEVEL;
	
    public static final String FIELD_LOG_PORT = "lp";
    public static final String PROPERTY_LOG_PORT = PROPERTY_BASE + FIELD_LOG_PORT;
    
    public static final String FIELD_NETWORK_INTERFACE = "if";
    public static final String PROPERTY_NETWORK_INTERFACE = PROPERTY_BASE + FIELD_NETWORK_INTERFACE;
    
    public static final String FIELD_OSD_FASTKEY = "fk";
    public static final String PROPERTY_OSD_FASTKEY = PROPERTY_BASE + FIELD_OSD_FASTKEY;
    
    public static final String FIELD_OSD_HOTKEY = "hk";
    public static final String PROPERTY_OSD_HOTKEY = PROPERTY_BASE + FIELD_OSD_HOTKEY;
    
    public static final String FIELD_SERIAL_NUMBER = "sn";
    public static final String PROPERTY_SERIAL_NUMBER = PROPERTY_BASE + FIELD_SERIAL_NUMBER;
    
    public static final String FIELD_VIDEO_PORT = "vp";
    public static final String PROPERTY_VIDEO_PORT = PROPERTY_BASE + FIELD_VIDEO_PORT;

    public static final String FIELD_MULTICAST = "mc";
    public static final String PROPERTY_MULTICAST = PROPERTY_BASE + FIELD_MULTICAST;
    
    /**
     * "st" stores the session name and "dt" the display name.
     */
    public static final String FIELD_NAME = "st";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    
    public static final String FIELD_DISPLAYNAME = "dt";
    public static final String PROPERTY_DISPLAYNAME = PROPERTY_BASE + FIELD_DISPLAYNAME;
    
    /**
     * Shared with the owning SessionDataModel, which created it. Listeners registered there
     * receive every event fired by the setters here.
     */
    private final CustomPropertyChangeSupport pcs;
    
    private boolean dynamicConnect;
    private AudioDevice audioDevice;
    private int configurationPort;
    private LogLevel logLevel;
    private int logPort;
    private NetworkInterface networkInterface;
    private String multicast;
    private FastKey osdFastKey;
    private HotKey osdHotKey;
    private HostKey hostKey;
    private String serialNumber;
    private int videoPort;
    private String name;
    private String displayName;
    
    /**
     * Leaves every setting unset; enum and string fields are null until initDefaults is called.
     */
    public SessionData(final CustomPropertyChangeSupport pcs) {
        this.pcs = pcs;
    }
    
    /**
     * Assigns the fields directly rather than through the setters, so a reset raises no change
     * events and listeners that need the defaults must read them afterwards. Defaults include log
     * level ERROR (id 0), log port 10000, host key RIGHTCONTROL (0xE4) and OSD hot key LEFTCONTROL
     * (0xF0).
     */
    public void initDefaults() {
        dynamicConnect = false;
        audioDevice = Constants.AudioDevice.NOT_AVAILABLE;
        configurationPort = 0;
        hostKey = Constants.HostKey.RIGHTCONTROL;
        logLevel = Constants.LogLevel.ERROR;
        logPort = Constants.DEFAULT_LOG_PORT;
        networkInterface = Constants.NetworkInterface.NOT_SET;
        // SessionDataModel.writeFile checks for this exact string and writes the broadcast address
        // in its place.
        multicast = "0.0.0.0";
        osdFastKey = FastKey.DEFAULT;
        osdHotKey = Constants.HotKey.LEFTCONTROL;
        serialNumber = "0";
        videoPort = 0;
        name = "";
        displayName = "";
    }

    public CustomPropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }
    
    public boolean isDynamicConnect() {
        return dynamicConnect;
    }
    
    /**
     * The old value is captured before the assignment, so the event carries both values. The event
     * fires after the field is updated, so a listener calling the getter sees the new value. All
     * setters below follow this order.
     */
    public void setDynamicConnect(final boolean dynamicConnect) {
        final boolean oldValue = this.dynamicConnect;
        this.dynamicConnect = dynamicConnect;
        pcs.firePropertyChange(PROPERTY_DYNAMIC_CONNECT, oldValue, dynamicConnect);
    }
      
    public AudioDevice getAudioDevice() {
        return audioDevice;
    }
    
    public void setAudioDevice(final AudioDevice audioDevice) {
        final AudioDevice oldValue = this.audioDevice;
        this.audioDevice = audioDevice;
        pcs.firePropertyChange(PROPERTY_AUDIO_DEVICE, oldValue, audioDevice);
    }

    public int getConfigurationPort() {
        return configurationPort;
    }
    
    public void setConfigurationPort(final int configurationPort) {
        final int oldValue = this.configurationPort;
        this.configurationPort = configurationPort;
        pcs.firePropertyChange(PROPERTY_CONFIGURATION_PORT, oldValue, configurationPort);
    }

    public HostKey getHostKey() {
        return hostKey;
    }
    
    public void setHostKey(final HostKey hostKey) {
        final HostKey oldValue = this.hostKey;
        this.hostKey = hostKey;
        pcs.firePropertyChange(PROPERTY_HOST_KEY, oldValue, hostKey);
    }
    
    public LogLevel getLogLevel() {
        return logLevel;
    }
    
    /**
     * writeFile reads getLogLevel().getId(), so this setter, like the hot, fast and host key
     * setters, must receive a non-null constant before a session is written.
     */
    public void setLogLevel(final LogLevel logLevel) {
        final LogLevel oldValue = this.logLevel;
        this.logLevel = logLevel;
        pcs.firePropertyChange(PROPERTY_LOG_LEVEL, oldValue, logLevel);
    }
    
    public int getLogPort() {
        return logPort;
    }
    
    public void setLogPort(final int logPort) {
        final int oldValue = this.logPort;
        this.logPort = logPort;
        pcs.firePropertyChange(PROPERTY_LOG_PORT, oldValue, logPort);
    }
    
    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }
    
    /**
     * SessionDataModel calls this with NI_1 when interfaces are found. writeFile stores the
     * interface by its current name, not by its id.
     */
    public void setNetworkInterface(final NetworkInterface networkInterface) {
        final NetworkInterface oldValue = this.networkInterface;
        this.networkInterface = networkInterface;
        pcs.firePropertyChange(PROPERTY_NETWORK_INTERFACE, oldValue, networkInterface);
    }
    
    public FastKey getOsdFastKey() {
        return osdFastKey;
    }
    
    /**
     * CUSTOM and OFF are stored as given; writeFile records their ids, -1 and 255.
     */
    public void setOsdFastKey(final FastKey osdFastKey) {
        final FastKey oldValue = this.osdFastKey;
        this.osdFastKey = osdFastKey;
        pcs.firePropertyChange(PROPERTY_OSD_FASTKEY, oldValue, osdFastKey);
    }
      
    public HotKey getOsdHotKey() {
        return osdHotKey;
    }
    
    public void setOsdHotKey(final HotKey osdHotKey) {
        final HotKey oldValue = this.osdHotKey;
        this.osdHotKey = osdHotKey;
        pcs.firePropertyChange(PROPERTY_OSD_HOTKEY, oldValue, osdHotKey);
    }
    
    public String getSerialNumber() {
        return serialNumber;
    }
    
    /**
     * The serial number is kept as text, defaults to "0" and is written to the file unchanged.
     */
    public void setSerialNumber(final String serialNumber) {
        final String oldValue = this.serialNumber;
        this.serialNumber = serialNumber;
        pcs.firePropertyChange(PROPERTY_SERIAL_NUMBER, oldValue, serialNumber);
    }
 
    public int getVideoPort() {
        return videoPort;
    }
    
    public void setVideoPort(final int videoPort) {
        final int oldValue = this.videoPort;
        this.videoPort = videoPort;
        pcs.firePropertyChange(PROPERTY_VIDEO_PORT, oldValue, videoPort);
    }
    
    public String getMulticast() {
        return multicast;
    }
    
    public void setMulticast(final String multicast) {
        final String oldValue = this.multicast;
        this.multicast = multicast;
        pcs.firePropertyChange(PROPERTY_MULTICAST, oldValue, multicast);
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(final String name) {
        final String oldValue = this.name;
        this.name = name;
        pcs.firePropertyChange(PROPERTY_NAME, oldValue, name);
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(final String displayName) {
        final String oldValue = this.displayName;
        this.displayName = displayName;
        pcs.firePropertyChange(PROPERTY_DISPLAYNAME, oldValue, displayName);
    }
    
}
