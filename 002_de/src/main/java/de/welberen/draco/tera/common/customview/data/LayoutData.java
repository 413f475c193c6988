/*
 * Models one custom view layout: a name, its screens and groups, a list of CPU ids and an operator
 * console id. The ChangedListener given to the constructor is registered on the layout itself and
 * on every screen or group added, so changes in children reach the same listener. Removing a child
 * unregisters the listener from it. Changes to the name and the CPU ids go to addToRollBack under
 * Threshold.UI_ALL.
 */
package de.welberen.draco.tera.common.customview.data;

import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LayoutData extends DefaultCommitRollback {
    
    public static final String PROPERTY_BASE = "LayoutData.";
    
    public static final String NAME = "Layout";
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_SCREENS = "Screens";
    public static final String FIELD_CPUS = "Cpus";
    public static final String PROPERTY_CPUS = PROPERTY_BASE + FIELD_CPUS;
    public static final String FIELD_GROUPS = "Groups";
    public static final String PROPERTY_GROUPS = PROPERTY_BASE + FIELD_GROUPS;
    public static final String FIELD_OPERATOR_CONSOLE = "OperatorConsole";

    private String name;
    private final List<ScreenData> screenDatas;
    private final List<GroupData> groupDatas;
    private final List<Integer> cpuIds;
    private final ChangedListener changedListener;
    private int operatorConsoleId = -1;
            
    public LayoutData(ChangedListener changedListener) {
        this.changedListener = changedListener;
        this.screenDatas = new ArrayList<>();
        this.groupDatas = new ArrayList<>();
        this.cpuIds = new ArrayList<>();
        
        // The listener is registered on this layout as well, so the layout's own rollback entries
        // report to the same place as its children's.
        addChangedListener(changedListener);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        addToRollBack(Threshold.UI_ALL, PROPERTY_NAME, oldName, this.name);
    }

    public void addScreenData(ScreenData screenData) {
        screenData.addChangedListener(changedListener);
        screenDatas.add(screenData);
        // A child that already carries changes when it is added would otherwise go unreported, so
        // an event naming it is sent at once.
        if (screenData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(screenData));
        }
    }
    
    public void removeScreenData(ScreenData screenData) {
        screenDatas.remove(screenData);
        screenData.removeChangedListener(changedListener);
    }
    
    public Collection<ScreenData> getScreens() {
        // Returns an unmodifiable view backed by the list, so later adds and removes show through,
        // but callers cannot change the list.
        return Collections.unmodifiableList(screenDatas);
    }

    public void addCpuId(int cpuId) {
        cpuIds.add(cpuId);
        // The list accepts duplicate ids. The call passes 0, then the id, then the id again;
        // removeCpuId passes the id, then 0, then the id.
        addToRollBack(Threshold.UI_ALL, PROPERTY_CPUS, 0, cpuId, cpuId);
    }
    
    public void removeCpuId(int cpuId) {
        // Boxing the id selects List.remove(Object), which removes the first equal value; a plain
        // int would select remove by index instead. An id not in the list leaves the list
        // unchanged, but it is still passed to addToRollBack.
        cpuIds.remove(new Integer(cpuId));
        addToRollBack(Threshold.UI_ALL, PROPERTY_CPUS, cpuId, 0, cpuId);
    }
    
    public Collection<Integer> getCpus() {
        return Collections.unmodifiableList(cpuIds);
    }
    
    public void addGroupData(GroupData groupData) {
        groupData.addChangedListener(changedListener);
        groupDatas.add(groupData);
        if (groupData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(groupData));
        }
    }
    
    public void removeGroupData(GroupData groupData) {
        groupDatas.remove(groupData);
        groupData.removeChangedListener(changedListener);
    }
    
    public Collection<GroupData> getGroups() {
        return Collections.unmodifiableList(groupDatas);
    }
    
    public int getOperatorConsoleId() {
        return operatorConsoleId;
    }

    public void setOperatorConsoleId(int operatorConsoleId) {
        this.operatorConsoleId = operatorConsoleId;
    }
}
