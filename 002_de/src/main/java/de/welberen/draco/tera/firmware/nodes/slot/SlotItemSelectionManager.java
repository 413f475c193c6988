/*
 * Groups slot items by a "level2_level3" key and keeps their "selected" flags in step within each
 * group, if the multi-select rules allow it. When one item changes, its selection is copied to
 * siblings of the same kind: CPU entries with level1 0, or IO entries with level1 above 0.
 * register adds an item to its group, copies an existing sibling's selection onto it, tracks the
 * newest IO firmware date per group and subscribes to the item's "selected" changes; deregister
 * reverses the membership and the subscription. validateState later compares each item's date with
 * its group's newest date to mark it OK or WARNING. One reentrant lock guards the maps, and
 * registerCpu supplies the CPU slot that the multi-select check consults.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SlotItemSelectionManager implements PropertyChangeListener {

    /**
     * Maps a "level2_level3" key to the items registered under it, in registration order.
     */
    private final Map<String, List<SlotItemNodeData>> items = new HashMap<>();
    /**
     * Reverse lookup from an item to its group key, so propertyChange can find the group from the
     * event source.
     */
    private final Map<SlotItemNodeData, String> itemKeyMapper = new HashMap<>();
    /**
     * Reentrant, so a setSelected made while the lock is held can re-enter propertyChange on the
     * same thread without blocking.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Newest currentDate per group key, counting only items with level1 above 0; register fills
     * it, clear empties it and validateState reads it.
     */
    private final Map<String, LocalDate> latestDateMap = new HashMap<>();
    /**
     * When true, validateState marks an item with no date as OK instead of WARNING.
     */
    private boolean ignoreEmptyDate;
    private LookupModifiable lm;
    /**
     * Read by isMultiSelectSupported: while this is null or unselected, IO multi-select depends on
     * the switch firmware date.
     */
    private SlotNodeData cpuSlotNodeData = null;

    public SlotItemSelectionManager(LookupModifiable lm) {
        this(lm, false);
    }

    public SlotItemSelectionManager(LookupModifiable lm, boolean ignoreEmptyDate) {
        this.ignoreEmptyDate = ignoreEmptyDate;
        this.lm = lm;
    }

    public void registerCpu(SlotNodeData slotNodeData) {
        cpuSlotNodeData = slotNodeData;
    }

    public void register(int level2, int level3, SlotItemNodeData slotItemData) {
        lock.lock();
        try {
            // Example: level2 3 and level3 1 give the key "3_1".
            String key = level2+"_"+level3;
            List<SlotItemNodeData> list = items.get(key);

            if (list == null) {
                list = new ArrayList<>();
                list.add(slotItemData);
                items.put(key, list);
            } else {
                list.add(slotItemData);
                // An existing list can be empty once deregister has removed every item, so the
                // size check tells whether a sibling is really present.
                if (list.size() > 1) {
                    // we have other items -> take over their selection
                    if (isOsCpuMultiSelectSupported(slotItemData) || isMultiSelectSupported(list, slotItemData)) {
                        for (SlotItemNodeData referenceSlotItemNodeData : list) {
                            // Only siblings of the same kind as the new item are used (both CPU or
                            // both IO); with several such siblings, the last one in the list
                            // decides.
                            if ((!referenceSlotItemNodeData.equals(slotItemData) && referenceSlotItemNodeData.getLevel1() == 0 && slotItemData.getLevel1() == 0) ||
                                (!referenceSlotItemNodeData.equals(slotItemData) && referenceSlotItemNodeData.getLevel1() > 0 && slotItemData.getLevel1() > 0)) {
                                    slotItemData.setSelected(referenceSlotItemNodeData.isSelected());
                            }
                        }
                    }
                }
            }

            itemKeyMapper.put(slotItemData, key);

            LocalDate currentDate = slotItemData.getCurrentDate();
            LocalDate latestDate = latestDateMap.get(key);
            // Only dated IO items advance the group's newest date, so CPU dates never become the
            // reference that validateState compares against.
            if (currentDate != null && slotItemData.getLevel1() > 0 && (latestDate == null || currentDate.isAfter(latestDate))) {
                latestDateMap.put(key, currentDate);
            }

            // Subscribed after the selection has been copied, so that copy does not trigger
            // propertyChange for this item.
            slotItemData.addPropertyChangeListener("selected", this);
        } finally {
            lock.unlock();
        }
    }

    public void deregisterCpu() {
        cpuSlotNodeData = null;
    }

    public void deregister(int level2, int level3, SlotItemNodeData slotItemData) {
        lock.lock();
        try {
            String key = level2+"_"+level3;
            List<SlotItemNodeData> selectableItems = items.get(key);
            // For an unknown key nothing happens, including the listener removal; an emptied list
            // stays in the map under its key.
            if (selectableItems != null) {
                slotItemData.removePropertyChangeListener("selected", this);
                selectableItems.remove(slotItemData);
                itemKeyMapper.remove(slotItemData);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        lock.lock();
        try {
            if (evt.getSource() instanceof SlotItemNodeData) {
                SlotItemNodeData selectedItem = (SlotItemNodeData)evt.getSource();

                // An unregistered source gives a null key and so no list, and the event is
                // ignored.
                List<SlotItemNodeData> selectableItems = items.get(itemKeyMapper.get(selectedItem));
                if (selectableItems != null) {
                    // IOs -> synchronize all IO's
                    if (selectedItem.getLevel1() > 0 && isMultiSelectSupported(selectableItems, selectedItem)) {
                        for (SlotItemNodeData slotItemData : selectableItems) {
                            if (!slotItemData.equals(selectedItem) && slotItemData.getLevel1() > 0) {
                                slotItemData.setSelected(selectedItem.isSelected());
                            }
                        }
                    } else if (isOsCpuMultiSelectSupported(selectedItem)) {
                        // synchronize CPU boards
                        for (SlotItemNodeData slotItemData : selectableItems) {
                            // Only a CPU source (level1 0) updates other CPU items; IO items in
                            // the group are left alone.
                            if (!slotItemData.equals(selectedItem) && selectedItem.getLevel1() == 0 && slotItemData.getLevel1() == 0) {
                                slotItemData.setSelected(selectedItem.isSelected());
                            }
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private boolean isOsCpuMultiSelectSupported(SlotItemNodeData slotItemNodeData) {
        // True only for a CPU entry whose name equals the MATLOSCPU display name.
        return slotItemNodeData.getLevel1() == 0 && slotItemNodeData.getName().equals(UpdType.MATLOSCPU.getDisplayName());
    }

    private boolean isMultiSelectSupported(List<SlotItemNodeData> selectableItems, SlotItemNodeData slotItemNodeData) {
        // Checked in this order: a PXP name gives true; no model or no firmware name gives true; a
        // compact firmware name gives true; level2 10 follows the CPU item; with no selected CPU
        // slot the firmware date decides; otherwise the result is true.
        if (slotItemNodeData.getName().equals(UpdType.MATLPXP.getDisplayName())) {
            // PXP allow always multi select
            return true;
        } else {
        // allow multi select in any case if no date of switch model is available
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Module 0 is the source of the switch's firmware name and date.
            ModuleData moduleData = model.getSwitchModuleData().getModuleData(0);
            String firmwareName = moduleData.getFirmwareName();
            if (firmwareName != null) {
                String propertyAllowSeqOnc = System.getProperty("default.seqonc");
                boolean allowSeqOnc = false;
                if (propertyAllowSeqOnc != null) {
                    // Any value other than "true" (ignoring case) leaves allowSeqOnc false.
                    allowSeqOnc = Boolean.parseBoolean(propertyAllowSeqOnc);
                }

                // always allow multi update for compact devices unless system property "default.seqonc=true" is set
                if (firmwareName.toLowerCase().endsWith("c") && !allowSeqOnc) {
                    return true;
                }
                // check if order matters eg. in case of other IOs
                else if (slotItemNodeData.getLevel2() == 10) {
                    // cpu must be selected to allow update of IO on Tera 2200
                    for (SlotItemNodeData sind : selectableItems) {
                        if (sind.getLevel1() == 0 && sind.getLevel2() == 10) {
                            // The first CPU item with level2 10 decides; if there is none, the
                            // result is false.
                            return sind.isSelected();
                        }
                    }
                    return false;
                } else if (cpuSlotNodeData == null || !cpuSlotNodeData.isSelected()) {
                    // order does not matter in this case
                    LocalDate currentDate = moduleData.getFirmwareDate();
                    // A missing firmware date gives false; otherwise the result is true only when
                    // the firmware date is before SINGLE_IO_UPDATE_DATE.
                    return (currentDate != null && ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE.isAfter(currentDate));
                }
            }
        }
        // Also reached when the CPU slot is selected and level2 is not 10.
        return true;
        }
    }

    public void clear() {
        // Only the newest dates are reset; group membership and listeners stay, so validateState
        // then marks every dated item OK.
        latestDateMap.clear();
    }

    public void deselectAll() {
        lock.lock();
        try {
            for (List<SlotItemNodeData> selectableItems : items.values()) {
                if (selectableItems != null) {
                    for (SlotItemNodeData slotItemData : selectableItems) {
                        // Each change can run propertyChange for that item's group, which the
                        // reentrant lock allows.
                        slotItemData.setSelected(false);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void setAllEnabled(boolean enabled) {
        lock.lock();
        try {
            for (List<SlotItemNodeData> selectableItems : items.values()) {
                if (selectableItems != null) {
                    for (SlotItemNodeData slotItemData : selectableItems) {
                        // Turns editing of "selected" on or off for every item; SlotNode's
                        // selected property checks this flag in canWrite.
                        slotItemData.setSelectable(enabled);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void validateState() {
        lock.lock();
        try {
            for (Map.Entry<String, List<SlotItemNodeData>> entry : items.entrySet()) {
                List<SlotItemNodeData> selectableItems = entry.getValue();
                if (selectableItems != null) {
                    for (SlotItemNodeData slotItemData : selectableItems) {
                        LocalDate currentDate = slotItemData.getCurrentDate();
                        LocalDate latestDate = latestDateMap.get(entry.getKey());
                        // An item with no date is WARNING unless ignoreEmptyDate is set, whatever
                        // the group's newest date is.
                        if (currentDate == null) {
                            slotItemData.setState(ignoreEmptyDate ? BaseNodeData.State.OK : BaseNodeData.State.WARNING);
                        } else if (latestDate != null && !currentDate.isEqual(latestDate)) {
                            slotItemData.setState(BaseNodeData.State.WARNING);
                        } else {
                            slotItemData.setState(BaseNodeData.State.OK);
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
