/*
 * Keeps the "selected" flag of registered slot items with level1 above 0 in step, so selecting or
 * deselecting one sets all the others the same way. The level1 0 item is stored apart as the CPU
 * entry. The mirroring in propertyChange only runs when isMultiSelectSupported allows it. The
 * locked flag marks changes made by this class, so the events they fire are not mirrored again.
 * Separately, the newest current date among level1 above 0 items is tracked, and validateState
 * marks items whose date differs from it.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SlotSelectionManager implements PropertyChangeListener {

    private final List<BaseNodeData> selectableItems = new ArrayList<>();
    /**
     * Set while this class itself calls setSelected, so that propertyChange ignores the events
     * those calls fire.
     */
    private boolean locked = false;
    private final Lock lock = new ReentrantLock();
    /**
     * The last selected state seen in register, handed to items that register later.
     */
    private boolean isSelected = false;
    private LocalDate latestDate;
    private boolean ignoreEmptyDate;
    private LookupModifiable lm;
    private BaseNodeData cpuBaseNodeData = null;

    public SlotSelectionManager(LookupModifiable lm) {
        this.lm = lm;
    }

    /**
     * If a new item arrives selected, that state is pushed to all other items. If it arrives
     * unselected after an earlier selected one, it is selected too. The listener is added last, so
     * the setSelected call on the new item fires no event back here.
     */
    public void register(final BaseNodeData selectedItem) {
        lock.lock();
        try {
            if (selectedItem.getLevel1() > 0) {
                selectableItems.add(selectedItem);
                if (selectedItem.isSelected()) {
                    isSelected = selectedItem.isSelected();
                    locked = true;
                    for (BaseNodeData baseData : selectableItems) {
                        if (!baseData.equals(selectedItem)) {
                            baseData.setSelected(selectedItem.isSelected());
                        }
                    }
                    locked = false;
                } else if (isSelected) {
                    selectedItem.setSelected(isSelected);
                }
            } else {
                // A later level1 0 item replaces the earlier CPU entry.
                cpuBaseNodeData = selectedItem;
            }
            final LocalDate currentDate = selectedItem.getCurrentDate();
            if (currentDate != null && selectedItem.getLevel1() > 0) {
                if (latestDate == null || currentDate.isAfter(latestDate)) {
                    latestDate = currentDate;
                }
            }
            selectedItem.addPropertyChangeListener(this);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Neither latestDate nor isSelected is recomputed when an item leaves.
     */
    public void deregister(final BaseNodeData baseNodeData) {
        try {
            lock.lock();
            selectableItems.remove(baseNodeData);
            baseNodeData.removePropertyChangeListener(this);
            if (baseNodeData.equals(cpuBaseNodeData)) {
                cpuBaseNodeData = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears every item's selection with mirroring suppressed, and forgets latestDate. isSelected
     * is left as it is; only deselectAll clears it.
     */
    public void reset() {
        lock.lock();
        try {
            locked = true;
            for (BaseNodeData baseData : selectableItems) {
                baseData.setSelected(false);
            }
            latestDate = null;
            locked = false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (isMultiSelectSupported() && "selected".equals(evt.getPropertyName())) {
            if (!locked) {
                locked = true;
                if (evt.getSource() instanceof BaseNodeData) {
                    final BaseNodeData selectedItem = (BaseNodeData) evt.getSource();
                    for (BaseNodeData baseData : selectableItems) {
                        // A source with level1 0 changes nothing. For example, selecting an item
                        // with level1 2 sets every other registered item to selected.
                        if (!baseData.equals(selectedItem) && selectedItem.getLevel1() > 0) {
                            baseData.setSelected(selectedItem.isSelected());
                        }
                    }
                }
                locked = false;
            }
        }
    }

    /**
     * Returns true when there is no model or version. It also returns true for a version name
     * ending in "c" unless the system property default.seqonc parses as true. Otherwise, when no
     * CPU item is selected, it returns true only if SINGLE_IO_UPDATE_DATE is after the version
     * date. A selected CPU item falls through to true.
     */
    private boolean isMultiSelectSupported() {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            String version = model.getSwitchModuleData().getModuleData(0).getVersion();
            if (version != null) {
                final String versionName = ModuleData.getVersionName(version);
                final String enableSequentialUpdateOnCompactProperty = System.getProperty("default.seqonc");
                boolean enableSequentialUpdateOnCompact = false;
                if (enableSequentialUpdateOnCompactProperty != null) {
                    enableSequentialUpdateOnCompact = Boolean.valueOf(enableSequentialUpdateOnCompactProperty);
                }
                if (versionName.toLowerCase().endsWith("c") && enableSequentialUpdateOnCompact == false) {
                    return true;
                }
                if (cpuBaseNodeData == null || !cpuBaseNodeData.isSelected()) {
                    final LocalDate currentVersionDate = ModuleData.getVersionDate(version);
                    return ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE.isAfter(currentVersionDate);
                }
            }
        }
        return true;
    }

    /**
     * Unlike reset, this clears isSelected and leaves locked false, so each setSelected(false)
     * passes through propertyChange.
     */
    public void deselectAll() {
        lock.lock();
        try {
            isSelected = false;
            for (final BaseNodeData data : selectableItems) {
                data.setSelected(false);
            }
        } finally {
            lock.unlock();
        }
    }

    public void validateState() {
        // An item with no date is OK when ignoreEmptyDate is set and WARNING otherwise. A dated
        // item is WARNING only when latestDate exists and differs from its date, so with no dates
        // recorded every dated item is OK.
        for (final BaseNodeData slotItemData : selectableItems) {
            final LocalDate currentDate = slotItemData.getCurrentDate();
            if (currentDate == null) {
                slotItemData.setState(ignoreEmptyDate ? BaseNodeData.State.OK : BaseNodeData.State.WARNING);
            } else {
                if (latestDate != null && !currentDate.isEqual(latestDate)) {
                    slotItemData.setState(BaseNodeData.State.WARNING);
                } else {
                    slotItemData.setState(BaseNodeData.State.OK);
                }
            }

        }
    }
}
