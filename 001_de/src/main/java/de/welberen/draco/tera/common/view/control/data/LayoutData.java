/*
 * Collects the elements of a layout, screens, CPUs, chassis, extenders, groups and images, in six
 * lists and wires each element to the single ChangedListener given at construction. Adding an
 * element registers the listener on it and, if the element already reports isChanged, fires one
 * ChangedEvent right away so the listener learns of edits made before it was attached. Removing
 * detaches the listener, and clear does so for all six lists before emptying them. The list
 * contents themselves are not passed to addToRollBack; only the layout's name is.
 */
package de.welberen.draco.tera.common.view.control.data;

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
    public static final String FIELD_CPU = "Cpu";
    public static final String FIELD_CHASSIS = "Chassis";
    public static final String FIELD_EXTENDERS = "Extenders";
    public static final String FIELD_CPUS = "Cpus";
    public static final String FIELD_GROUPS = "Groups";
    public static final String FIELD_IMAGES = "Images";
    public static final String FIELD_OPERATOR_CONSOLE = "OperatorConsole";

    private String name;
    private final List<ScreenData> screenDatas;
    private final List<CpuUIData> cpuUIDatas;
    private final List<ChassisUIData> chassisUIDatas;
    private final List<ExtenderUIData> extenderUIDatas;
    private final List<GroupData> groupDatas;
    private final List<ImageUIData> imageDatas;
    /**
     * One listener shared by the layout and all its elements; it is never replaced.
     */
    private final ChangedListener changedListener;

    public LayoutData(ChangedListener changedListener) {
        this.changedListener = changedListener;
        screenDatas = new ArrayList<>();
        cpuUIDatas = new ArrayList<>();
        chassisUIDatas = new ArrayList<>();
        extenderUIDatas = new ArrayList<>();
        groupDatas = new ArrayList<>();
        imageDatas = new ArrayList<>();
        // the given listener also receives the changes of the layout itself
        addChangedListener(changedListener);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        final String oldValue = this.name;
        this.name = name;
        // Uses Threshold.UI_ALL, whereas every element setter in this package uses Threshold.ALL.
        addToRollBack(Threshold.UI_ALL, PROPERTY_NAME, oldValue, name);
    }

    public void addScreenData(final ScreenData screenData) {
        // Attaching first means the listener is in place before the element becomes visible
        // through getScreens.
        screenData.addChangedListener(changedListener);
        screenDatas.add(screenData);
        // An element that already carries changes is announced once here, with the element as the
        // event's source; a clean element causes no event.
        if (screenData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(screenData));
        }
    }

    public void removeScreenData(final ScreenData screenData) {
        // The listener is detached even when the element was not in the list; if it was listed
        // more than once, only the first occurrence is removed.
        screenDatas.remove(screenData);
        screenData.removeChangedListener(changedListener);
    }

    public Collection<ScreenData> getScreens() {
        // Read-only view that follows later adds, removes and clear; iterating it while the layout
        // changes can throw ConcurrentModificationException, as with the backing ArrayList.
        return Collections.unmodifiableList(screenDatas);
    }

    public void addCpuUIData(final CpuUIData cpuUIData) {
        cpuUIData.addChangedListener(changedListener);
        cpuUIDatas.add(cpuUIData);
        if (cpuUIData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(cpuUIData));
        }
    }

    /**
     * Each remove method takes the same two steps: drop the element from its list, then detach the
     * shared listener.
     */
    public void removeCpuUIData(final CpuUIData cpuUIData) {
        cpuUIDatas.remove(cpuUIData);
        cpuUIData.removeChangedListener(changedListener);
    }

    public Collection<CpuUIData> getCpuUIs() {
        return Collections.unmodifiableList(cpuUIDatas);
    }

    public void addChassisUIData(final ChassisUIData chassisUIData) {
        chassisUIData.addChangedListener(changedListener);
        chassisUIDatas.add(chassisUIData);
        if (chassisUIData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(chassisUIData));
        }
    }

    public Collection<ChassisUIData> getChassisUIs() {
        return Collections.unmodifiableList(chassisUIDatas);
    }

    public void removeChassisUIData(final ChassisUIData chassisUIData) {
        chassisUIDatas.remove(chassisUIData);
        chassisUIData.removeChangedListener(changedListener);
    }
    
    /**
     * Extenders are kept here independently of ChassisUIData.addExtender; the two lists are not
     * kept in step with each other.
     */
    public void addExtenderUIData(final ExtenderUIData extenderUIData) {
        extenderUIData.addChangedListener(changedListener);
        extenderUIDatas.add(extenderUIData);
        if (extenderUIData.isChanged()) {
            changedListener.handleChanged(new ChangedEvent(extenderUIData));
        }
    }

    public void removeExtenderUIData(final ExtenderUIData extenderUIData) {
        extenderUIDatas.remove(extenderUIData);
        extenderUIData.removeChangedListener(changedListener);
    }

    public Collection<ExtenderUIData> getExtenderUIs() {
        return Collections.unmodifiableList(extenderUIDatas);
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
    
    /**
     * Detaches the shared listener from every element before emptying each list, so removed
     * elements no longer report to it; the name and the listener registered on the layout itself
     * are left as they are.
     */
    public void clear() {
        for (ScreenData screenData : screenDatas) {
            screenData.removeChangedListener(changedListener);
        }
        screenDatas.clear();
        for (CpuUIData cpuUIData : cpuUIDatas) {
            cpuUIData.removeChangedListener(changedListener);
        }
        cpuUIDatas.clear();
        for (ChassisUIData chassisUIData : chassisUIDatas) {
            chassisUIData.removeChangedListener(changedListener);
        }
        chassisUIDatas.clear();
        for (ExtenderUIData extenderUIData : extenderUIDatas) {
            extenderUIData.removeChangedListener(changedListener);
        }
        extenderUIDatas.clear();
        for (GroupData groupData : groupDatas) {
            groupData.removeChangedListener(changedListener);
        }
        groupDatas.clear();
        for (ImageUIData imageData : imageDatas) {
            imageData.removeChangedListener(changedListener);
        }
        imageDatas.clear();
    }
}
