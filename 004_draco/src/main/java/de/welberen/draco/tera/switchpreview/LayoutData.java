/*
 * Holds one switch layout: its name, screens, groups, images, CPU ids and operator console id.
 * Name and CPU changes are recorded for commit and rollback. Screens, groups and images share the
 * changed listener given to the constructor: adding one subscribes the listener and reports an
 * item that is already changed, while removing one or calling clear unsubscribes it. All getters
 * return read-only views of the live lists.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.data.ImageUIData;
import de.welberen.draco.tera.common.view.control.data.ScreenData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LayoutData extends DefaultCommitRollback {

    public static final String PROPERTY_BASE = "LayoutData."; // NOI18N
    public static final String NAME = "Layout"; // NOI18N
    public static final String FIELD_NAME = "Name"; // NOI18N
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_SCREENS = "Screens"; // NOI18N
    public static final String FIELD_CPUS = "Cpus"; // NOI18N
    public static final String PROPERTY_CPUS = PROPERTY_BASE + FIELD_CPUS;
    public static final String FIELD_GROUPS = "Groups"; // NOI18N
    public static final String PROPERTY_GROUPS = PROPERTY_BASE + FIELD_GROUPS;
    public static final String FIELD_IMAGES = "Images"; // NOI18N
    public static final String PROPERTY_IMAGES = PROPERTY_BASE + FIELD_IMAGES;
    public static final String FIELD_OPERATOR_CONSOLE = "OperatorConsole"; // NOI18N
    private String name;
    private final List<ScreenData> screenDatas;
    private final List<GroupData> groupDatas;
    private final List<ImageUIData> imageDatas;
    private final List<Integer> cpuIds;
    /**
     * The same listener is attached to this object and to every screen, group and image it holds.
     */
    private final ChangedListener changedListener;
    /**
     * -1 means no operator console is set.
     */
    private int operatorConsoleId = -1;

    public LayoutData(final ChangedListener changedListener) {
        this.changedListener = changedListener;
        screenDatas = new ArrayList<>();
        groupDatas = new ArrayList<>();
        imageDatas = new ArrayList<>();
        cpuIds = new ArrayList<>();
        addChangedListener(changedListener);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        // Logs the old and new name so the rename can be rolled back.
        addToRollBack(Threshold.UI_ALL, PROPERTY_NAME, oldValue, name);
    }
    
    public void addScreenData(final ScreenData screenData) {
        screenData.addChangedListener(changedListener);
        screenDatas.add(screenData);
        // An item that already carries changes is reported at once; otherwise the listener only
        // hears its later changes.
        if (screenData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(screenData));
        }
    }

    public void removeScreenData(final ScreenData screenData) {
        screenDatas.remove(screenData);
        screenData.removeChangedListener(changedListener);
    }

    public Collection<ScreenData> getScreens() {
        // The view is unmodifiable but live, so callers see later additions and removals.
        return Collections.unmodifiableList(screenDatas);
    }

    public void addCpuId(int cpuId) {
        // Duplicates are allowed, and each add is logged with 0 as the old value and the id as the
        // new one.
        cpuIds.add(cpuId);
        addToRollBack(Threshold.UI_ALL, PROPERTY_CPUS, 0, cpuId, cpuId);
    }

    public void removeCpuId(int cpuId) {
        // The Integer cast picks remove(Object), which drops the first equal id rather than the
        // element at that index. For example, with ids [7, 2], removeCpuId(2) removes the value 2.
        cpuIds.remove((Integer)cpuId);
        addToRollBack(Threshold.UI_ALL, PROPERTY_CPUS, cpuId, 0, cpuId);
    }

    public Collection<Integer> getCpus() {
        return Collections.unmodifiableList(cpuIds);
    }

    public void addGroupData(final GroupData groupData) {
        groupData.addChangedListener(changedListener);
        groupDatas.add(groupData);
        if (groupData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(groupData));
        }
    }

    public void removeGroupData(final GroupData groupData) {
        groupDatas.remove(groupData);
        groupData.removeChangedListener(changedListener);
    }

    public Collection<GroupData> getGroups() {
        return Collections.unmodifiableList(groupDatas);
    }

    public void addImageData(final ImageUIData imageData) {
        imageData.addChangedListener(changedListener);
        imageDatas.add(imageData);
        if (imageData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(imageData));
        }
    }

    public void removeImageData(final ImageUIData imageData) {
        imageDatas.remove(imageData);
        imageData.removeChangedListener(changedListener);
    }

    public Collection<ImageUIData> getImages() {
        return Collections.unmodifiableList(imageDatas);
    }

    public int getOperatorConsoleId() {
        return operatorConsoleId;
    }

    public void setOperatorConsoleId(int operatorConsoleId) {
        // Unlike setName, this change is not logged for rollback.
        this.operatorConsoleId = operatorConsoleId;
    }
    
    /**
     * Every child is unsubscribed before the lists are emptied. The name and console id are kept,
     * and nothing is logged for rollback.
     */
    public void clear() {
        for (ScreenData screenData : screenDatas) {
            screenData.removeChangedListener(changedListener);
        }
        screenDatas.clear();
        for (GroupData groupData : groupDatas) {
            groupData.removeChangedListener(changedListener);
        }
        groupDatas.clear();
        for (ImageUIData imageData : imageDatas) {
            imageData.removeChangedListener(changedListener);
        }
        imageDatas.clear();
        cpuIds.clear();
    }
}
