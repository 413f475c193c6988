/*
 * Tracks the firmware node entries shown for a switch, keeps their "selected" flags in step and
 * grades each entry's date against the newest one seen. register and deregister maintain the
 * shared list and the CPU entry under the lock, and register also tracks the latest date. Each
 * registered entry gets this manager as a listener, so propertyChange can copy one entry's
 * selection to every other entry of the same type that has a non-empty update version.
 * isMultiSelectSupported decides whether that copying follows any entry or only entries with
 * level1 of 0. validateState compares against the latestDate gathered by register, so it belongs
 * after registration.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SlotSelectionManager implements PropertyChangeListener {

    /**
     * Copy-on-write list, so each loop here walks a snapshot and an add or remove during a loop
     * does not disturb it.
     */
    private final List<BaseNodeData> selectableItems = new CopyOnWriteArrayList<>();
    /**
     * While true, "selected" events raised by this manager's own setSelected calls on other
     * entries are not propagated a second time.
     */
    private boolean locked = false;
    private final Lock lock = new ReentrantLock();
    /**
     * Set to true once any entry is registered already selected, so entries registered later are
     * selected to match; only deselectAll clears it.
     */
    private boolean isSelected = false;
    private LocalDate latestDate;
    private boolean ignoreEmptyDate;
    private final LookupModifiable lm;
    /**
     * Entry with level1 and level2 both 0; while it is selected, isMultiSelectSupported answers
     * true unless an earlier check has already returned.
     */
    private BaseNodeData cpuBaseNodeData = null;

    public SlotSelectionManager(LookupModifiable lm) {
        this.lm = lm;
    }

    public void register(BaseNodeData selectedItem) {
        lock.lock();
        try {
            selectableItems.add(selectedItem);
            // A selected newcomer pushes its selection to each other entry of its type that has an
            // update version, with locked held so the events this raises are not spread again.
            if (selectedItem.isSelected()) {
                isSelected = selectedItem.isSelected();
                locked = true;
                try {
                    for (BaseNodeData baseData : selectableItems) {
                        if (!baseData.equals(selectedItem) && baseData.getType().equals(selectedItem.getType())
                                && baseData.getUpdateVersion() != null && !baseData.getUpdateVersion().isEmpty()) {
                            baseData.setSelected(selectedItem.isSelected());
                        }
                    }
                } finally {
                    locked = false;
                }
            } else if (isSelected) {
                selectedItem.setSelected(isSelected);
            }
            if (selectedItem.getLevel1() == 0 && selectedItem.getLevel2() == 0) {
                cpuBaseNodeData = selectedItem;
            }

            LocalDate currentDate = selectedItem.getCurrentDate();
            // Keeps the maximum: a later date replaces latestDate, while an earlier or missing
            // date leaves it.
            if (currentDate != null && (latestDate == null || currentDate.isAfter(latestDate))) {
                latestDate = currentDate;
            }
            selectedItem.addPropertyChangeListener(this);
        } finally {
            lock.unlock();
        }
    }

    /**
     * latestDate is not recomputed here, so it can still come from the removed entry.
     */
    public void deregister(BaseNodeData baseNodeData) {
        lock.lock();
        try {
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
     * Deselects every entry with locked held, so no deselection is propagated, and forgets
     * latestDate; isSelected keeps its value.
     */
    public void reset() {
        lock.lock();
        try {
            locked = true;
            try {
                for (BaseNodeData baseData : selectableItems) {
                    baseData.setSelected(false);
                }
                latestDate = null;
            } finally {
                locked = false;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
        public void propertyChange(PropertyChangeEvent evt) {
        if ("selected".equals(evt.getPropertyName()) && evt.getSource() instanceof BaseNodeData) {
            BaseNodeData selectedItem = (BaseNodeData) evt.getSource();
            if (isMultiSelectSupported()) {
                if (!locked) {
                    locked = true;
                    for (BaseNodeData baseData : selectableItems) {
                        if (!baseData.equals(selectedItem) && baseData.getType().equals(selectedItem.getType())
                                && baseData.getUpdateVersion() != null && !baseData.getUpdateVersion().isEmpty()) {
                            baseData.setSelected(selectedItem.isSelected());
                        }
                    }
                }
                locked = false;
            } else if (selectedItem.getLevel1() == 0 && !locked) {
                locked = true;
                for (BaseNodeData baseData : selectableItems) {
                    if (!baseData.equals(selectedItem) && baseData.getType().equals(selectedItem.getType())
                            && baseData.getUpdateVersion() != null && !baseData.getUpdateVersion().isEmpty()) {
                        baseData.setSelected(selectedItem.isSelected());
                    }
                }
                locked = false;
            }
        }
    }

    /**
     * Example: with a model whose module 0 firmware name does not end in "c" and an unselected CPU
     * entry, the answer is true only when the firmware date is known and earlier than
     * SINGLE_IO_UPDATE_DATE; a null date gives false.
     */
    private boolean isMultiSelectSupported() {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            ModuleData moduleData = model.getSwitchModuleData().getModuleData(0);
            String firmwareName = moduleData.getFirmwareName();
            if (firmwareName != null) {
                String enableSequentialUpdateOnCompactProperty = System.getProperty("default.seqonc");
                boolean enableSequentialUpdateOnCompact = false;
                if (enableSequentialUpdateOnCompactProperty != null) {
                    // Boolean.parseBoolean yields true only for "true" in any case; any other text
                    // keeps the property off.
                    enableSequentialUpdateOnCompact = Boolean.parseBoolean(enableSequentialUpdateOnCompactProperty);
                }
                if (firmwareName.toLowerCase().endsWith("c") && !enableSequentialUpdateOnCompact) {
                    return true;
                }
                if (cpuBaseNodeData != null && cpuBaseNodeData.isSelected()) {
                    return true;
                } else {
                    LocalDate currentDate = moduleData.getFirmwareDate();
                    return currentDate != null && ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE.isAfter(currentDate);
                }
            }

        }
        return true;
    }

    /**
     * The setSelected calls run without locked, so any "selected" events they raise go through the
     * normal propagation in propertyChange.
     */
    public void deselectAll() {
        lock.lock();
        try {
            isSelected = false;
            for (BaseNodeData data : selectableItems) {
                data.setSelected(false);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Example: with two dated entries one day apart, latestDate is the later day, so the older
     * entry gets WARNING and the newer gets OK; an undated entry gets OK only when ignoreEmptyDate
     * is true.
     */
    public void validateState() {
        for (BaseNodeData slotItemData : selectableItems) {
            LocalDate currentDate = slotItemData.getCurrentDate();
            if (currentDate == null) {
                slotItemData.setState(ignoreEmptyDate ? BaseNodeData.State.OK : BaseNodeData.State.WARNING);
                continue;
            }
            if (latestDate != null && !currentDate.isEqual(latestDate)) {
                slotItemData.setState(BaseNodeData.State.WARNING);
            } else {
                slotItemData.setState(BaseNodeData.State.OK);
            }
        }
    }

}
