/*
 * Holds the data shown for one node as a bean: names, type, ports, current and update versions
 * with dates, selection, progress and a State value. Most setters keep the old value, store the
 * new one and fire a property change under the matching PROPERTY_ constant through the change
 * support of PropertyChangeNodeData, so bound views can refresh. The four level numbers, the
 * parent name, the expected type and the force-update flag are stored without any event. Each
 * version is kept as a prefix string and a version string, joined only when asked for.
 */
package de.welberen.draco.firmware.nodes;

import java.time.LocalDate;

public class BaseNodeData extends PropertyChangeNodeData {

    /**
     * Names passed with each change event; listeners compare an event's property name against
     * these, so renaming one changes what listeners receive.
     */
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DISPLAYNAME = "displayName";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_PORTS = "ports";
    public static final String PROPERTY_CURRENTVERSIONPREFIX = "currentVersionPrefix";
    public static final String PROPERTY_CURRENTVERSION = "currentVersion";
    public static final String PROPERTY_CURRENTDATE = "currentDate";
    public static final String PROPERTY_UPDATEVERSIONPREFIX = "updateVersionPrefix";
    public static final String PROPERTY_UPDATEVERSION = "updateVersion";
    public static final String PROPERTY_UPDATEDATE = "updateDate";
    public static final String PROPERTY_SELECTED = "selected";
    public static final String PROPERTY_ENABLED = "enabled";
    public static final String PROPERTY_PROGRESS = "progress";
    public static final String PROPERTY_SELECTABLE = "selectable";
    public static final String PROPERTY_STATE = "state";

    /**
     * The constructor starts every instance at OK; setState fires PROPERTY_STATE.
     */
    public enum State {
        OK,
        WARNING,
        ERROR,
        CRITICAL,
        NOT_SUPPORTED,
        UNKNOWN;
    }

    private String name;
    private String displayName;
    private String type;
    private String ports;
    private String currentVersionPrefix;
    private String currentVersion;
    private LocalDate currentDate;
    private String updateVersionPrefix;
    private String updateVersion;
    private LocalDate updateDate;

    private boolean selected;
    private boolean enabled;
    private int progress;

    /**
     * Set by the constructors; only level3 can change later, through setLevel3, and that fires no
     * event.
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

    /**
     * Three-level form; level4 becomes 0.
     */
    public BaseNodeData(int level1, int level2, int level3) {
        this(level1, level2, level3, 0);
    }

    /**
     * Besides the levels, sets state OK, enabled true, and selectable and forceUpdateEnabled
     * false; selected and progress keep the Java defaults false and 0, and all strings and dates
     * start null.
     */
    public BaseNodeData(int level1, int level2, int level3, int level4) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.level4 = level4;
        state = State.OK;
        selectable = false;
        enabled = true;
        forceUpdateEnabled = false;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Plain store with no change event.
     */
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Fires PROPERTY_PROGRESS with old and new values, e.g. 40 to 55; the int is stored as given,
     * with no range check.
     */
    public void setProgress(int progress) {
        int old = this.progress;
        this.progress = progress;
        getChangeSupport().firePropertyChange(PROPERTY_PROGRESS, old, progress);
    }

    public LocalDate getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(LocalDate currentDate) {
        LocalDate old = this.currentDate;
        this.currentDate = currentDate;
        getChangeSupport().firePropertyChange(PROPERTY_CURRENTDATE, old, currentDate);
    }

    public String getCurrentVersionPrefix() {
        return currentVersionPrefix;
    }

    public void setCurrentVersionPrefix(String currentVersionPrefix) {
        String old = this.currentVersionPrefix;
        this.currentVersionPrefix = currentVersionPrefix;
        getChangeSupport().firePropertyChange(PROPERTY_CURRENTVERSIONPREFIX, old, currentVersionPrefix);
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        String old = this.currentVersion;
        this.currentVersion = currentVersion;
        getChangeSupport().firePropertyChange(PROPERTY_CURRENTVERSION, old, currentVersion);
    }

    /**
     * Concatenates with no separator and skips null parts: prefix "v" and version "2.1" give
     * "v2.1", a version alone gives "2.1", and both null give an empty string, never null.
     */
    public String getCurrentVersionWithPrefix() {
        StringBuilder sb = new StringBuilder();
        if (currentVersionPrefix != null) {
            sb.append(currentVersionPrefix);
        }
        if (currentVersion != null) {
            sb.append(currentVersion);
        }
        return sb.toString();
    }

    /**
     * Also overwrites displayName with the same value but fires only PROPERTY_NAME. Call
     * setDisplayName after setName to keep a different display name; the other order loses it
     * without any displayName event.
     */
    public void setName(String name) {
        String old = this.name;
        this.name = name;
        this.displayName = name;
        getChangeSupport().firePropertyChange(PROPERTY_NAME, old, name);
    }

    public void setDisplayName(String displayName) {
        String old = this.displayName;
        this.displayName = displayName;
        getChangeSupport().firePropertyChange(PROPERTY_DISPLAYNAME, old, displayName);
    }

    public void setPorts(String ports) {
        String old = this.ports;
        this.ports = ports;
        getChangeSupport().firePropertyChange(PROPERTY_PORTS, old, ports);
    }

    public void setType(String type) {
        String old = this.type;
        this.type = type;
        getChangeSupport().firePropertyChange(PROPERTY_TYPE, old, type);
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
     * Fires PROPERTY_SELECTED even when isSelectable() is false; the two flags are not checked
     * against each other here.
     */
    public void setSelected(boolean selected) {
        boolean old = this.selected;
        this.selected = selected;
        getChangeSupport().firePropertyChange(PROPERTY_SELECTED, old, selected);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Fires PROPERTY_ENABLED; the constructor starts it at true.
     */
    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        getChangeSupport().firePropertyChange(PROPERTY_ENABLED, old, enabled);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        boolean old = this.selectable;
        this.selectable = selectable;
        getChangeSupport().firePropertyChange(PROPERTY_SELECTABLE, old, selectable);
    }

    public LocalDate getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(LocalDate updateDate) {
        LocalDate old = this.updateDate;
        this.updateDate = updateDate;
        getChangeSupport().firePropertyChange(PROPERTY_UPDATEDATE, old, updateDate);
    }

    public String getUpdateVersionPrefix() {
        return updateVersionPrefix;
    }

    public void setUpdateVersionPrefix(String updateVersionPrefix) {
        String old = this.updateVersionPrefix;
        this.updateVersionPrefix = updateVersionPrefix;
        getChangeSupport().firePropertyChange(PROPERTY_UPDATEVERSIONPREFIX, old, updateVersionPrefix);
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        String old = this.updateVersion;
        this.updateVersion = updateVersion;
        getChangeSupport().firePropertyChange(PROPERTY_UPDATEVERSION, old, updateVersion);
    }

    /**
     * Same joining rules as getCurrentVersionWithPrefix, applied to the update prefix and version.
     */
    public String getUpdateVersionWithPrefix() {
        StringBuilder sb = new StringBuilder();
        if (updateVersionPrefix != null) {
            sb.append(updateVersionPrefix);
        }
        if (updateVersion != null) {
            sb.append(updateVersion);
        }
        return sb.toString();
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
     * The only level with a setter; no change event is fired, so listeners never learn of the new
     * value.
     */
    public void setLevel3(int level3) {
        this.level3 = level3;
    }

    public State getState() {
        return state;
    }

    /**
     * Accepts null; the old value goes into the event, e.g. OK to WARNING.
     */
    public void setState(State state) {
        State old = this.state;
        this.state = state;
        getChangeSupport().firePropertyChange(PROPERTY_STATE, old, state);
    }

    public String getExpectedType() {
        return expectedType;
    }

    /**
     * Unlike most setters here, stores without a change event.
     */
    public void setExpectedType(String expectedType) {
        this.expectedType = expectedType;
    }

    public boolean isForceUpdateEnabled() {
        return forceUpdateEnabled;
    }

    /**
     * Stores without a change event; the constructor starts it at false.
     */
    public void setForceUpdateEnabled(boolean enabled) {
        this.forceUpdateEnabled = enabled;
    }
}
