/*
 * Mutable row for one extender firmware entry, holding the extender it belongs to plus the current
 * and update firmware details and a color state. ID, extender name, port and device name are
 * derived from the extender, with fixed fallbacks when it is null.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.firmware.renderer.Utils;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.time.LocalDate;

public class FirmwareTableData {

    /**
     * When null, the derived getters return -1, "", 0 and "".
     */
    private ExtenderData extenderData;
    private int level1;
    private int level2;
    private int level3;

    /**
     * FirmwareDataTableModel sets this to "CON UNIT" or "CPU UNIT".
     */
    private String extenderType;

    private String name;
    private String type;
    private int ports;
    private String currentVersionPrefix;
    private String currentVersion;
    private LocalDate currentDate;
    private String updateVersionPrefix;
    private String upddateVersion;
    private LocalDate upddateDate;
    /**
     * Stays NONE until FirmwareDataTableModel's second pass sets UNKNOWN or WARNING.
     */
    private Utils.ColorState state = Utils.ColorState.NONE;
    /**
     * A plain flag with no effect inside this class.
     */
    private boolean selected;

    public FirmwareTableData() {
    }

    public ExtenderData getExtenderData() {
        return extenderData;
    }

    public void setExtenderData(ExtenderData extenderData) {
        this.extenderData = extenderData;
    }

    public int getLevel1() {
        return level1;
    }

    public void setLevel1(final int level1) {
        this.level1 = level1;
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(final int level2) {
        this.level2 = level2;
    }

    public int getLevel3() {
        return level3;
    }

    public void setLevel3(final int level3) {
        this.level3 = level3;
    }

    /**
     * Returns -1 when no extender is set.
     */
    public int getExtenderId() {
        return (extenderData != null) ? extenderData.getId() : -1;
    }

    public String getExtenderName() {
        return (extenderData != null) ? extenderData.getName() : "";
    }

    /**
     * Prefers the primary port and falls back to the redundant port when the primary is 0; for
     * example, port 0 with rdPort 12 gives 12. Returns 0 when no extender is set.
     */
    public int getExtenderPort() {
        int port = 0;
        if (extenderData != null) {
            port = (extenderData.getPort() != 0) ? extenderData.getPort() : extenderData.getRdPort();
        }
        return port;
    }

    public String getExtenderType() {
        return extenderType;
    }

    public void setExtenderType(final String extenderType) {
        this.extenderType = extenderType;
    }

    /**
     * The console name wins over the CPU name; an empty string is returned when the extender is
     * null or has neither.
     */
    public String getDeviceName() {
        if (extenderData != null) {
            if (extenderData.getConsoleData() != null) {
                return extenderData.getConsoleData().getName();
            }
            if (extenderData.getCpuData() != null) {
                return extenderData.getCpuData().getName();
            }
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPorts() {
        return ports;
    }

    public void setPorts(int ports) {
        this.ports = ports;
    }

    public String getCurrentVersionPrefix() {
        return currentVersionPrefix;
    }

    public void setCurrentVersionPrefix(String currentVersionPrefix) {
        this.currentVersionPrefix = currentVersionPrefix;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public LocalDate getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(LocalDate currentDate) {
        this.currentDate = currentDate;
    }

    public String getUpdateVersionPrefix() {
        return updateVersionPrefix;
    }

    public void setUpdateVersionPrefix(String updateVersionPrefix) {
        this.updateVersionPrefix = updateVersionPrefix;
    }

    /**
     * Reads the field upddateVersion, which setUpdateVersion writes.
     */
    public String getUpdateVersion() {
        return upddateVersion;
    }

    public void setUpdateVersion(String upddateVersion) {
        this.upddateVersion = upddateVersion;
    }

    /**
     * Reads the field upddateDate, which setUpdateDate writes.
     */
    public LocalDate getUpdateDate() {
        return upddateDate;
    }

    public void setUpdateDate(LocalDate updDate) {
        this.upddateDate = updDate;
    }

    public Utils.ColorState getState() {
        return state;
    }

    public void setState(Utils.ColorState state) {
        this.state = state;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

}
