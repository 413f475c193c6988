/*
 * Mutable bean that holds one switch macro as read from or written to a file, with the three
 * assignment maps kept side by side. It does no reading or writing itself.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.util.Map;

/**
 * A switch macro (preset) kept in a file: the device and configuration it was saved from and the console to CPU
 * assignments, each map from console id to CPU id, for full access, video access and private mode. The names and
 * maps stay null until they are set or read from the file.
 */
public class SwitchMacroData {

    private String fileName;
    /**
     * Kept as a plain long that is 0 until set; this class does not interpret it.
     */
    private long lastModified;
    private String deviceName;
    private String configName;
    /**
     * The maps are stored and returned as the same objects, not as copies, so a change made
     * through a getter's result is seen by this bean and by everyone else holding the map. Because
     * the console id is the key, each console has at most one CPU in each map.
     */
    private Map<Integer, Integer> fullAccess;
    private Map<Integer, Integer> videoAccess;
    private Map<Integer, Integer> privateMode;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public Map<Integer, Integer> getFullAccess() {
        return fullAccess;
    }

    public void setFullAccess(Map<Integer, Integer> fullAccess) {
        this.fullAccess = fullAccess;
    }

    public Map<Integer, Integer> getVideoAccess() {
        return videoAccess;
    }

    public void setVideoAccess(Map<Integer, Integer> videoAccess) {
        this.videoAccess = videoAccess;
    }

    public Map<Integer, Integer> getPrivateMode() {
        return privateMode;
    }

    public void setPrivateMode(Map<Integer, Integer> privateMode) {
        this.privateMode = privateMode;
    }
}
