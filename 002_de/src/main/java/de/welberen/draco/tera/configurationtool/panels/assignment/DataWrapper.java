/*
 * Wraps a data object so it can be listed for assignment together with an optional name of the
 * group it is assigned through. Every commit, rollback, change query and listener call is passed
 * straight to the wrapped object, so the wrapper keeps no change state of its own. Its only extra
 * state is the group name. That name decides isTransferable, and the renderer and name transformer
 * in this package read it to colour and label rows.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.TransferableFeature;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.Threshold;

/**
 * The bound only guarantees BaseObject and DataObject. getId and getName also cast the wrapped
 * object to IDable and Nameable, so it must implement both, or those calls throw
 * ClassCastException.
 */
public class DataWrapper<T extends BaseObject & DataObject> implements BaseObject, IDable, Nameable, TransferableFeature {
    
    /**
     * Target of every delegated call; it is set once by a constructor and never replaced.
     */
    private final T data;
    
    /**
     * Stays null unless set through the second constructor or setAssignedGroupName.
     */
    private String assignedGroupName;
    
    public DataWrapper(T data) {
        this.data = data;
    }
    
    public DataWrapper(T cpuData, String assignedGroupName) {
        this.data = cpuData;
        this.assignedGroupName = assignedGroupName;
    }

    @Override
    public int getOId() {
        return data.getOId();
    }

    @Override
    public int getId() {
        return ((IDable) data).getId();
    }

    @Override
    public String getName() {
        return ((Nameable) data).getName();
    }

    @Override
    public void commit() {
        data.commit();
    }

    @Override
    public void commit(Threshold threshold) {
        data.commit(threshold);
    }

    @Override
    public void commitProperty(String propertyName, int... indices) {
        data.commitProperty(propertyName, indices);
    }

    @Override
    public void commitProperty(Threshold threshold, String propertyName, int... indices) {
        data.commitProperty(threshold, propertyName, indices);
    }

    @Override
    public void rollback() {
        data.rollback();
    }

    @Override
    public void rollback(Threshold threshold) {
        data.rollback(threshold);
    }

    @Override
    public void rollbackProperty(String propertyName, int... indices) {
        data.rollbackProperty(propertyName, indices);
    }

    @Override
    public void rollbackProperty(Threshold threshold, String propertyName, int... indices) {
        data.rollbackProperty(threshold, propertyName, indices);
    }

    @Override
    public boolean isChanged() {
        return data.isChanged();
    }

    @Override
    public boolean isChanged(Threshold threshold) {
        return data.isChanged(threshold);
    }

    /**
     * Hands the threshold to the wrapped object's own equals(Threshold); this is an interface
     * method, not Object.equals, so wrapper equality is unaffected.
     */
    @Override
    public boolean equals(Threshold threshold) {
        return data.equals(threshold);
    }

    @Override
    public boolean isPropertyChanged(String propertyName, int... indices) {
        return data.isPropertyChanged(propertyName, indices);
    }

    @Override
    public boolean isPropertyChanged(Threshold threshold, String propertyName, int... indices) {
        return data.isPropertyChanged(threshold, propertyName, indices);
    }

    @Override
    public boolean propertyEquals(Threshold threshold, String propertyName, int... indices) {
        return data.propertyEquals(threshold, propertyName, indices);
    }

    /**
     * Registers on the wrapped object, so listeners receive that object's change events directly.
     */
    @Override
    public void addChangedListener(ChangedListener listener) {
        data.addChangedListener(listener);
    }

    @Override
    public void removeChangedListener(ChangedListener listener) {
        data.removeChangedListener(listener);
    }
    
    public T getData() {
        return data;
    }
    
    public String getAssignedGroupName() {
        return assignedGroupName;
    }
    
    public void setAssignedGroupName(String name) {
        this.assignedGroupName = name;
    }

    /**
     * True when no group name is set or it has length zero. Any other name, even one of only
     * blanks, makes the entry non-transferable.
     */
    @Override
    public boolean isTransferable() {
        return getAssignedGroupName() == null || getAssignedGroupName().isEmpty();
    }

}
