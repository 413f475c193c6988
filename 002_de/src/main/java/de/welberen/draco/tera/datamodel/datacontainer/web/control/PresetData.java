/*
 * Holds one named preset of a layout together with its ordered list of preset items, each made by
 * createPresetItemData and then attached with addPresetItemData. Changes to the name, the item
 * list and the internal-change flag are reported through firePropertyChange. The preset's changed
 * listener is registered on each attached item, so changes inside items reach it too. Items also
 * take part in commit and rollback as dependents, while rollbackImplImpl here restores only the
 * name and the flag.
 */
package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Representation of a preset of a layout.
 *
 */
public class PresetData extends AbstractData implements IDable {

    /**
     * base for the preset name property
     */
    public final static String PROPERTY_BASE = "PresetData.";

    /**
     * name of the field (name)
     */
    public final static String FIELD_NAME = "Name";

    /**
     * field of preset name nested information
     */
    public final static String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    /**
     * name of the field (presetItem)
     */
    public final static String FIELD_PRESET_ITEM = "PresetItem";

    /**
     * field of preset item nested information
     */
    public final static String PROPERTY_PRESET_ITEM = PROPERTY_BASE + FIELD_PRESET_ITEM;

    /**
     * name of the field (internalChange)
     */
    public final static String FIELD_INTERNALCHANGE = "InternalChange";

    /**
     * field of preset internalChange nested information
     */
    public final static String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    private String name;

    /**
     * Starts as the shared immutable empty list. addPresetItemData swaps in an ArrayList on the
     * first add, which it detects by an identity check.
     */
    private List<PresetItemData> presetItemDatas = Collections.<PresetItemData>emptyList();

    private boolean internalChange = false;

    public PresetData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    /**
     * Detaches the changed listener from each item before clearing the list, so dropped items no
     * longer notify this preset. No property change is fired.
     */
    public void reset() {
        for (final PresetItemData presetItemData : presetItemDatas) {
            presetItemData.removeChangedListener(getChangedListener());
        }
        presetItemDatas.clear();
    }
    
    /**
     * resets the internals change flag
     */
    public void resetInternalChangesFlag() {
        // Clears the flag on the preset and then on each of its items.
        setInternalChange(false);
        for (final PresetItemData presetItemData : presetItemDatas) {
            presetItemData.setInternalChange(false);
        }
    }

    @Override
    public int getId() {
        // Ids are one-based while oids are zero-based: oid 0 gives id 1.
        return getOId() + 1;
    }

    /**
     * Getter for preset name.
     *
     * @return Name of the preset.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for the name of the preset.
     *
     * @param name Name of the preset.
     */
    public void setName(String name) {
        final Object oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    public void addPresetItemData(PresetItemData presetItemData) {
        if (presetItemDatas == Collections.<PresetItemData>emptyList()) {
            // PresetItem list is empty -> create PresetItem List
            presetItemDatas = new ArrayList<PresetItemData>();
        }
        presetItemDatas.add(presetItemData);
        final ChangedListener cl = getChangedListener();
        // Removing before adding keeps the listener registered only once, even when the same item
        // is added again.
        presetItemData.removeChangedListener(cl);
        presetItemData.addChangedListener(cl);
        // The event carries the index of the new item, which is always the last position.
        firePropertyChange(PROPERTY_PRESET_ITEM, null, presetItemData, presetItemDatas.size() - 1);
    }

    public void removePresetItemData(PresetItemData presetItemData) {
        // The index is taken before removal, so the event reports where the item was. It is -1 if
        // the item was not in the list.
        final int index = presetItemDatas.indexOf(presetItemData);
        presetItemDatas.remove(presetItemData);
        presetItemData.removeChangedListener(getChangedListener());
        firePropertyChange(PROPERTY_PRESET_ITEM, presetItemData, null, index);
    }

    public Collection<PresetItemData> getPresetItemDatas() {
        return Collections.unmodifiableList(presetItemDatas);
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    public void setInternalChange(boolean internalChange) {
        final boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }
    
    /**
     * creates a new preset item data with a new Oid
     * 
     * @return new preset item data
     */
    public PresetItemData createPresetItemData() {
        // Finds the lowest unused oid, provided the items are in ascending oid order. Items with
        // oids 0, 1, 3 give 2, and items 0, 1, 2 give 3. The new item is not added to this preset.
        int freeOid = 0;
        for (final PresetItemData presetItemData : getPresetItemDatas()) {
            if (freeOid < presetItemData.getOId()) {
                break;
            }
            freeOid++;
        }
        return new PresetItemData(getPropertyChangeSupport(), getConfigDataManager(), freeOid, "." + PresetItemData.NAME + "[" + freeOid + "]");
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Exposes the items so that commit and rollback also reach each preset item.
        return Collections.unmodifiableCollection(presetItemDatas);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Only the name and the internal-change flag are restored here. Item-list changes are not
        // handled by this method.
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        }
    }
}
