/*
 * Holds the displayed state of one firmware tree node: name, type, port text, current and offered
 * version and date, selection, progress and a health state. Most setters store the new value and
 * then report the old and new value through the inherited change support under the matching
 * PROPERTY_ key. The three level bytes are set at construction. Only level3 can change later, and
 * setLevel3 fires no event, nor does setExpectedType. A new node starts in state OK, not
 * selectable, unselected and at progress 0.
 */
package de.welberen.draco.tera.firmware.nodes;

import de.welberen.draco.firmware.nodes.PropertyChangeNodeData;

import java.util.Date;

public class BaseNodeData extends PropertyChangeNodeData {
    
    /**
     * Health of the node; the constructor starts every node at OK.
     */
    public enum State {
        OK, 
        WARNING, 
        ERROR,
        UNKNOWN,
    }
    
    /**
     * Property names used in change events; each one matches exactly one notifying setter below.
     */
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_PORTS = "ports";
    public static final String PROPERTY_CURRENTVERSION = "currentVersion";
    public static final String PROPERTY_CURRENTDATE = "currentDate";
    public static final String PROPERTY_UPDATEDATE = "updateDate";
    public static final String PROPERTY_UPDATEVERSION = "updateVersion";
    public static final String PROPERTY_SELECTED = "selected";
    public static final String PROPERTY_PROGRESS = "progress";
    public static final String PROPERTY_SELECTABLE = "selectable";
    public static final String PROPERTY_STATE = "state";
    
    private String name;
    private String type;
    private String ports;
    private String currentVersion;
    private Date currentDate;
    private String updateVersion;
    private Date updateDate;
    private boolean selected;
    private int progress;
    /**
     * level1 and level2 have no setter, so they keep their constructor values for the node's
     * lifetime.
     */
    private byte level1;
    private byte level2;
    private byte level3;
    private BaseNodeData.State state;
    private String expectedType;
    private boolean selectable;

    /**
     * Only state and selectable are set explicitly; strings and dates stay null, progress stays 0
     * and selected stays false, as Java defaults.
     */
    public BaseNodeData(byte level1, byte level2, byte level3) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        state = BaseNodeData.State.OK;
        selectable = false;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // The old value is read before assignment so the event carries the previous value; reading
        // it afterwards would report the new value twice.
        final int oldValue = this.progress;
        this.progress = progress;
        getChangeSupport().firePropertyChange(PROPERTY_PROGRESS, oldValue, progress);
    }
    
    /**
     * Stores the caller's Date instance itself, so a later change to that object alters the node
     * without any event.
     */
    public void setCurrentDate(Date currentDate) {
        final Date oldValue = this.currentDate;
        this.currentDate = currentDate;
        getChangeSupport().firePropertyChange(PROPERTY_CURRENTDATE, oldValue, currentDate);
    }    
    
    public void setCurrentVersion(String currentVersion) {
        final String oldValue = this.currentVersion;
        this.currentVersion = currentVersion;
        getChangeSupport().firePropertyChange(PROPERTY_CURRENTVERSION, oldValue, currentVersion);
    }

    public void setName(String name) {
        final String oldValue = this.name;
        this.name = name;
        getChangeSupport().firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    public void setPorts(String ports) {
        final String oldValue = this.ports;
        this.ports = ports;
        getChangeSupport().firePropertyChange(PROPERTY_PORTS, oldValue, ports);
    }
 
    public void setType(String type) {
        final String oldValue = this.type;
        this.type = type;
        getChangeSupport().firePropertyChange(PROPERTY_TYPE, oldValue, type);
    }    
    
    public Date getCurrentDate() {
        return currentDate;
    }
    
    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getName() {
        return name;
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
     * Nothing here checks selectable, so a node can be marked selected even while it is not
     * selectable.
     */
    public void setSelected(boolean selected) {
        final boolean oldValue = this.selected;
        this.selected = selected;
        getChangeSupport().firePropertyChange(PROPERTY_SELECTED, oldValue, selected);
    }

    public boolean isSelectable() {
        return selectable;
    }
    
    public void setSelectable(boolean selectable) {
        final boolean oldValue = this.selectable;
        this.selectable = selectable;
        getChangeSupport().firePropertyChange(PROPERTY_SELECTABLE, oldValue, selectable);
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        final Date oldValue = this.updateDate;
        this.updateDate = updateDate;
        getChangeSupport().firePropertyChange(PROPERTY_UPDATEDATE, oldValue, updateDate);
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        final String oldValue = this.updateVersion;
        this.updateVersion = updateVersion;
        getChangeSupport().firePropertyChange(PROPERTY_UPDATEVERSION, oldValue, updateVersion);
    }

    public byte getLevel1() {
        return level1;
    }

    public byte getLevel2() {
        return level2;
    }

    /**
     * Changes the level silently: no event is fired, so listeners never learn of the new value.
     */
    public void setLevel3(byte level3) {
        this.level3 = level3;
    }

    public byte getLevel3() {
        return level3;
    }

    public BaseNodeData.State getState() {
        return state;
    }

    public void setState(BaseNodeData.State state) {
        final BaseNodeData.State oldValue = this.state;
        this.state = state;
        getChangeSupport().firePropertyChange(PROPERTY_STATE, oldValue, state);
    }    

    public String getExpectedType() {
        return expectedType;
    }

    public void setExpectedType(String expectedType) {
        this.expectedType = expectedType;
    }    
}
