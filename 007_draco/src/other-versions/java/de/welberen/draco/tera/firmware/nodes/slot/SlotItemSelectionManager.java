/*
 * Groups slot item beans by their level3 value and keeps selection, enablement and date state
 * consistent within those groups. register files each bean under its group, records the newest
 * current date for the group, and listens to the bean's selected property. propertyChange then
 * copies one bean's selection to its group peers when the switch firmware's version date lies
 * before the single-IO update date. deselectAll and setAllEnabled sweep every group. validateState
 * should run after all beans are registered, so that each bean is compared against its group's
 * final latest date.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.LocalDate;

public class SlotItemSelectionManager implements PropertyChangeListener {

    /**
     * Beans grouped by level3; the first bean in each list gives the selection that later members
     * copy on registration.
     */
    private final Map<Integer, List<SlotItemNodeData>> items = new HashMap<>();
    /**
     * Reverse index from each bean to its group key, used to find the peers of an event's source.
     */
    private final Map<SlotItemNodeData, Integer> itemKeyMapper = new HashMap<>();
    /**
     * Re-entry guard: setting the peers' selection fires further selected events back to this same
     * listener.
     */
    private boolean locked = false;
    private final Lock lock = new ReentrantLock();
    /**
     * Newest current date per level3 group, taken only from beans whose level1 is above 0.
     */
    private final Map<Integer, LocalDate> latestDateMap = new HashMap<>();
    /**
     * When true, a bean with no current date counts as OK rather than WARNING in validateState.
     */
    private boolean ignoreEmptyDate;
    private LookupModifiable lm;

    public SlotItemSelectionManager(final LookupModifiable lm) {
        this(lm, false);
    }
    
    public SlotItemSelectionManager(final LookupModifiable lm, final boolean ignoreEmptyDate) {
        this.ignoreEmptyDate = ignoreEmptyDate;
        this.lm = lm;
    }
    
    public void register(final int level3, final SlotItemNodeData slotItemData) {
        lock.lock();
        try {
            List<SlotItemNodeData> list = items.get(level3);
            if (list == null) {
                list = new ArrayList<>();
                list.add(slotItemData);
                items.put(level3, list);
            }
            else {
                list.add(slotItemData);
                if (list.size() > 1) {
                    // A joining bean copies the first member's selection, so a new member starts
                    // in step with its group.
                    slotItemData.setSelected(list.get(0).isSelected());
                }
            }
            itemKeyMapper.put(slotItemData, level3);
            final LocalDate currentDate = slotItemData.getCurrentDate();
            final LocalDate latestDate = latestDateMap.get(level3);
            // Beans with level1 0 never raise the group's latest date. For example, date A at
            // level1 2 followed by a later date B at level1 0 leaves A as the latest.
            if (currentDate != null && slotItemData.getLevel1() > 0
                    && (latestDate == null || currentDate.isAfter(latestDate))) {
                latestDateMap.put(level3, currentDate);
            }
            slotItemData.addPropertyChangeListener("selected", this);
        }
        finally {
            lock.unlock();
        }
    }
    
    public void deregister(final int level3, final SlotItemNodeData slotItemData) {
        try {
            lock.lock();
            final List<SlotItemNodeData> selectableItems = items.get(level3);
            if (selectableItems != null) {
                // The listener is detached only when the bean's group exists.
                slotItemData.removePropertyChangeListener("selected", this);
                selectableItems.remove(slotItemData);
            }
        }
        finally {
            lock.unlock();
        }
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Returns at once while peers are being updated, so their own selected events are not
        // propagated again.
        if (locked) {
            return;
        }
        locked = true;
        if (evt.getSource() instanceof SlotItemNodeData) {
            final SlotItemNodeData selectedItem = (SlotItemNodeData) evt.getSource();
            final List<SlotItemNodeData> selectableItems = items.get(itemKeyMapper.get(selectedItem));
            if (selectableItems != null) {
                // Peers follow the source's selection only when multi-select is supported;
                // otherwise each bean keeps its own selection.
                if (!isMultiSelectSupported()) {
                    // do not modify other items if multi-selection
                    // is not supported.
                }
                else {
                    for (final SlotItemNodeData slotItemData : selectableItems) {
                        if (!slotItemData.equals(selectedItem)) {
                            // Each peer gets the source's value, which fires its own event that
                            // the guard above absorbs.
                            slotItemData.setSelected(selectedItem.isSelected());
                        }
                    }
                }
            }
        }
        locked = false;
    }
    
    /**
     * Multi-select holds when module 0's version date lies before SINGLE_IO_UPDATE_DATE, so older
     * firmware updates a group together. With no model it is off.
     */
    private boolean isMultiSelectSupported() {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        
        if (model != null) {
            final String version = model.getSwitchModuleData().getModuleData(0).getVersion();
            final LocalDate currentVersionDate = ModuleData.getVersionDate(version);
            return ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE.isAfter(currentVersionDate);
        }
        
        return false;
    }
    
    /**
     * Returns true when any bean in the group is selected; an unknown group gives false.
     */
    public boolean isSelected(final int level3) {
        try {
            lock.lock();
            final List<SlotItemNodeData> selectableItems = items.get(level3);
            if (selectableItems != null) {
                for (final SlotItemNodeData slotItemData : selectableItems) {
                    if (slotItemData.isSelected()) {
                        return true;
                    }
                }
            }
            return false;
        }
        finally {
            lock.unlock();
        }
    }
    
    public void clear() {
        // Only the latest-date record is cleared; registered beans and their listeners stay.
        latestDateMap.clear();
    }
    
    public void deselectAll() {
        try {
            lock.lock();
            for (final List<SlotItemNodeData> selectableItems : items.values()) {
                if (selectableItems != null) {
                    for (final SlotItemNodeData slotItemData : selectableItems) {
                        slotItemData.setSelected(false);
                    }
                }
            }
        }
        finally {
            lock.unlock();
        }
    }
    
    public void setAllEnabled(final boolean enabled) {
        try {
            lock.lock();
            for (final List<SlotItemNodeData> selectableItems : items.values()) {
                if (selectableItems != null) {
                    for (final SlotItemNodeData slotItemData : selectableItems) {
                        // Toggling selectable also switches the selected property between writable
                        // and read-only in the nodes' sheets.
                        slotItemData.setSelectable(enabled);
                    }
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    public void validateState() {
        for (final List<SlotItemNodeData> selectableItems : items.values()) {
            if (selectableItems != null) {
                for (final SlotItemNodeData slotItemData : selectableItems) {
                    final LocalDate currentDate = slotItemData.getCurrentDate();
                    // The group date is looked up by the bean's own level3 rather than by its
                    // registration key.
                    final LocalDate latestDate = latestDateMap.get((int) slotItemData.getLevel3());
                    // Example: with dates A and a later B in one group, the bean at A gets
                    // WARNING, the bean at B gets OK, and a bean with no date gets WARNING unless
                    // ignoreEmptyDate is set.
                    if (currentDate == null) {
                        slotItemData.setState(ignoreEmptyDate ? BaseNodeData.State.OK : BaseNodeData.State.WARNING);
                    }
                    else if (latestDate != null && !currentDate.isEqual(latestDate)) {
                        slotItemData.setState(BaseNodeData.State.WARNING);
                    }
                    else {
                        slotItemData.setState(BaseNodeData.State.OK);
                    }
                }
            }
        }
    }
}
