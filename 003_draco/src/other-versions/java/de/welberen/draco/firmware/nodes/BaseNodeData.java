/*
 * Bean data behind each firmware tree node. It holds identity and version fields for the installed
 * and the offered firmware, plus selection, enablement, progress and state used during an update.
 * Most setters report the old and new value through the change support inherited from
 * PropertyChangeNodeData, keyed by the PROPERTY_ constants. parentName, expectedType,
 * forceUpdateEnabled and level3 change silently. The four level numbers are fixed at construction,
 * except level3.
 */
package de.welberen.draco.firmware.nodes;

import java.time.LocalDate;

public class BaseNodeData extends PropertyChangeNodeData {

    public static enum State {
        OK, WARNING, ERROR, CRITICAL, NOT_SUPPORTED, UNKNOWN
    }

    /**
     * These strings are the property names sent with each change event; a listener keyed on one
     * must use the same text.
     */
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DISPLAYNAME = "displayName";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_PORTS = "ports";
    public static final String PROPERTY_CURRENTVERSION = "currentVersion";
    public static final String PROPERTY_CURRENTDATE = "currentDate";
    public static final String PROPERTY_UPDATEDATE = "updateDate";
    public static final String PROPERTY_UPDATEVERSION = "updateVersion";
    public static final String PROPERTY_SELECTED = "selected";
    public static final String PROPERTY_ENABLED = "enabled";
    public static final String PROPERTY_PROGRESS = "progress";
    public static final String PROPERTY_SELECTABLE = "selectable";
    public static final String PROPERTY_STATE = "state";

    private String name;
    private String displayName;
    private String type;
    private String ports;
    private String currentVersion;
    private LocalDate currentDate;
    private String updateVersion;
    private LocalDate updateDate;

    private boolean selected;
    private boolean enabled;
    private int progress;
    /**
     * The three-argument constructor sets level4 to 0, so new BaseNodeData(1, 2, 3) matches new
     * BaseNodeData(1, 2, 3, 0).
     */
    private int level1;
    private int level2;
    private int level3;
    private int level4;

    private State state;
    private String expectedType;

    private boolean selectable;
    private String parentName;
    private boolean forceUpdateEnabled;

    public BaseNodeData(int level1, int level2, int level3) {
        this(level1, level2, level3, 0);
    }

    /**
     * New data starts enabled, not selectable, not force-enabled and in state OK. By Java defaults
     * selected is false, progress is 0, and the string and date fields start null.
     */
    public BaseNodeData(int level1, int level2, int level3, int level4) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.level4 = level4;
        this.state = State.OK;
        this.selectable = false;
        this.enabled = true;
        this.forceUpdateEnabled = false;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Sets the parent name without a change event, so listeners never learn of it.
     */
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Any int is accepted, since no range is checked; the event carries the previous value as its
     * old value.
     */
    public void setProgress(int progress) {
        int oldValue = this.progress;
        this.progress = progress;
        getChangeSupport().firePropertyChange(PROPERTY_PROGRESS, oldValue, progress);
    }

    public void setCurrentDate(LocalDate currentDate) {
        final LocalDate oldValue = this.currentDate;
        this.currentDate = currentDate;
        getChangeSupport().firePropertyChange(PROPERTY_CURRENTDATE, oldValue, currentDate);
    }

    public void setCurrentVersion(String currentVersion) {
        String oldValue = this.currentVersion;
        this.currentVersion = currentVersion;
        getChangeSupport().firePropertyChange(PROPERTY_CURRENTVERSION, oldValue, currentVersion);
    }

    /**
     * Renaming also overwrites the display name, but only a name event fires, so a listener on
     * displayName misses it. Call setDisplayName after setName to keep a different display name.
     */
    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        this.displayName = name;  // also set display name
        getChangeSupport().firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    /**
     * Changes only the display name; a later setName replaces it again.
     */
    public void setDisplayName(String displayName) {
        String oldValue = this.displayName;
        this.displayName = displayName;
        getChangeSupport().firePropertyChange(PROPERTY_DISPLAYNAME, oldValue, displayName);
    }

    public void setPorts(String ports) {
        String oldValue = this.ports;
        this.ports = ports;
        getChangeSupport().firePropertyChange(PROPERTY_PORTS, oldValue, ports);
    }

    public void setType(String type) {
        String oldValue = this.type;
        this.type = type;
        getChangeSupport().firePropertyChange(PROPERTY_TYPE, oldValue, type);
    }

    public LocalDate getCurrentDate() {
        return currentDate;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPorts() {
        return ports;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection is stored whatever isSelectable returns, because the two flags are not linked
     * here.
     */
    public void setSelected(boolean selected) {
        boolean oldValue = this.selected;
        this.selected = selected;
        getChangeSupport().firePropertyChange(PROPERTY_SELECTED, oldValue, selected);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean oldValue = this.enabled;
        this.enabled = enabled;
        getChangeSupport().firePropertyChange(PROPERTY_ENABLED, oldValue, enabled);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        boolean oldValue = this.selectable;
        this.selectable = selectable;
        getChangeSupport().firePropertyChange(PROPERTY_SELECTABLE, oldValue, selectable);
    }

    public LocalDate getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(LocalDate updateDate) {
        final LocalDate oldValue = this.updateDate;
        this.updateDate = updateDate;
        getChangeSupport().firePropertyChange(PROPERTY_UPDATEDATE, oldValue, updateDate);
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        String oldValue = this.updateVersion;
        this.updateVersion = updateVersion;
        getChangeSupport().firePropertyChange(PROPERTY_UPDATEVERSION, oldValue, updateVersion);
    }

    public int getLevel1() {
        return level1;
    }

    public int getLevel2() {
        return level2;
    }

    public int getLevel3() {
        return level3;
    }

    public int getLevel4() {
        return level4;
    }

    /**
     * The only level that can change after construction, and it fires no event.
     */
    public void setLevel3(int level3) {
        this.level3 = level3;
    }

    public State getState() {
        return state;
    }

    /**
     * Any value, null included, replaces the OK start state.
     */
    public void setState(State state) {
        State oldValue = this.state;
        this.state = state;
        getChangeSupport().firePropertyChange(PROPERTY_STATE, oldValue, state);
    }

    public String getExpectedType() {
        return expectedType;
    }

    /**
     * Stored without an event, next to type, but never compared with it here.
     */
    public void setExpectedType(String expectedType) {
        this.expectedType = expectedType;
    }

    public boolean isForceUpdateEnabled() {
        return forceUpdateEnabled;
    }

    /**
     * The parameter named enabled sets only forceUpdateEnabled, not the enabled flag, and fires no
     * event.
     */
    public void setForceUpdateEnabled(boolean enabled) {
        this.forceUpdateEnabled = enabled;
    }
}
