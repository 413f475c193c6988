/*
 * Holds one screen layout: a name, a width and height, and three integer-keyed maps of screens,
 * users and presets. Each setter and each add or remove fires an event through firePropertyChange
 * with the property keys below, and rollbackImplImpl undoes such events through the same setters
 * and add and remove methods. Screens and presets get this object's changed listener when added
 * and lose it when removed; users get none. Map keys come from per-map counters that only grow
 * until reset or delete sets them back to zero, so keys of removed entries are not reused.
 */
package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class LayoutData extends AbstractData implements DataObject {

    public static final String PROPERTY_BASE = "LayoutData.";
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_WIDTH = "Width";
    public static final String PROPERTY_WIDTH = PROPERTY_BASE + FIELD_WIDTH;
    public static final String FIELD_HEIGHT = "Height";
    public static final String PROPERTY_HEIGHT = PROPERTY_BASE + FIELD_HEIGHT;
    public static final String FIELD_SCREEN = "Screen";
    public static final String PROPERTY_SCREEN = PROPERTY_BASE + FIELD_SCREEN;
    public static final String FIELD_USER = "User";
    public static final String PROPERTY_USER = PROPERTY_BASE + FIELD_USER;
    public static final String FIELD_PRESET = "Preset";
    public static final String PROPERTY_PRESET = PROPERTY_BASE + FIELD_PRESET;
    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    private String name = "";
    private int width;
    private int height;
    /**
     * Keys are slots handed out by screenDatasIndex, not oids, so removals leave gaps in the key
     * range.
     */
    private final Map<Integer, ScreenData> screenDatas;
    /**
     * Starts as the shared immutable empty map and is replaced by a HashMap on the first add; the
     * add methods detect this by reference comparison with Collections.EMPTY_MAP.
     */
    private Map<Integer, UserData> userDatas = Collections.emptyMap();
    private Map<Integer, PresetData> presetDatas = Collections.emptyMap();
    private boolean internalChange = false;

    /**
     * Next key to hand out for each map; incremented once per public add, and set back to zero by
     * reset and delete.
     */
    private int screenDatasIndex = 0;
    private int presetDatasIndex = 0;
    private int userDatasIndex = 0;

    public LayoutData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        this.screenDatas = new HashMap<>();
    }

    /**
     * Clears the content without firing events for the maps and leaves width, height and the
     * internal change flag untouched; screens and presets are unhooked from the changed listener,
     * and each preset is reset before its map is cleared.
     */
    public void reset() {
        name = "";
        for (ScreenData screenData : screenDatas.values()) {
            screenData.removeChangedListener(getChangedListener());
        }
        screenDatas.clear();
        screenDatasIndex = 0;
        userDatas.clear();
        userDatasIndex = 0;
        for (PresetData presetData : presetDatas.values()) {
            presetData.removeChangedListener(getChangedListener());
            presetData.reset();
        }
        presetDatas.clear();
        presetDatasIndex = 0;
    }

    /**
     * Clears the flag on this layout and on its screens and users, and delegates to each preset so
     * it can clear its own nested flags.
     */
    public void resetInternalChangesFlag() {
        setInternalChange(false);
        for (ScreenData screenData : screenDatas.values()) {
            screenData.setInternalChange(false);
        }
        for (UserData userData : userDatas.values()) {
            userData.setInternalChange(false);
        }

        for (PresetData presetData : presetDatas.values()) {
            presetData.resetInternalChangesFlag();
        }
    }

    @Override
    public int getId() {
        // Ids are one-based while oids are zero-based, so oid 0 gives id 1.
        return getOId() + 1;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        int oldValue = this.width;
        this.width = width;
        firePropertyChange(PROPERTY_WIDTH, oldValue, width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        int oldValue = this.height;
        this.height = height;
        firePropertyChange(PROPERTY_HEIGHT, oldValue, height);
    }

    public Collection<ScreenData> getScreenDatas() {
        return Collections.unmodifiableCollection(screenDatas.values());
    }

    public void addScreenData(ScreenData screenData) {
        // Takes the counter value as the key: if screens were added at keys 0 and 1 and key 0 was
        // later removed, the next screen still gets key 2.
        int index = screenDatasIndex;
        screenDatasIndex++;
        addScreenData(index, screenData);
    }

    private void addScreenData(int index, ScreenData screenData) {
        // Removing the listener before adding it keeps it registered only once, even if the screen
        // was already attached.
        ChangedListener cl = getChangedListener();
        screenData.removeChangedListener(cl);
        screenData.addChangedListener(cl);
        screenDatas.put(index, screenData);
        // The key travels with the event so that a rollback can remove the screen from, or restore
        // it to, the same slot.
        firePropertyChange(PROPERTY_SCREEN, null, screenData, index);
    }

    public void removeScreenData(ScreenData screenData) {
        // The key is found with equals, so the first matching entry in map iteration order is
        // removed; when nothing matches, nothing changes and no event fires.
        Optional<Map.Entry<Integer, ScreenData>> optionalEntry = screenDatas.entrySet().stream()
                .filter(e -> screenData.equals(e.getValue())).findFirst();
        if (!optionalEntry.isEmpty()) {
            int index = optionalEntry.get().getKey();
            screenDatas.remove(index);
            screenData.removeChangedListener(getChangedListener());
            firePropertyChange(PROPERTY_SCREEN, screenData, null, index);
        }
    }

    public Collection<UserData> getUserDatas() {
        return userDatas.values();
    }

    public void addUserData(UserData userData) {
        int index = userDatasIndex;
        userDatasIndex++;
        addUserData(index, userData);
    }

    /**
     * Unlike the screen and preset variants this one is public; an index that is already in use
     * overwrites the user stored there.
     */
    public void addUserData(int index, UserData userData) {
        if (userDatas == Collections.EMPTY_MAP) {
            userDatas = new HashMap<>();
        }
        userDatas.put(index, userData);
        firePropertyChange(PROPERTY_USER, null, userData, index);
    }

    public void removeUserData(UserData userData) {
        Optional<Map.Entry<Integer, UserData>> optionalEntry = userDatas.entrySet().stream()
                .filter(e -> userData.equals(e.getValue())).findFirst();
        if (!optionalEntry.isEmpty()) {
            int index = optionalEntry.get().getKey();
            userDatas.remove(index);
            firePropertyChange(PROPERTY_USER, userData, null, index);
        }
    }

    public Collection<PresetData> getPresetDatas() {
        return presetDatas.values();
    }

    public void addPresetData(PresetData presetData) {
        int currentIndex = presetDatasIndex;
        presetDatasIndex++;
        addPresetData(currentIndex, presetData);
    }

    private void addPresetData(int index, PresetData presetData) {
        // The empty map is swapped for a mutable one on first use, as for users; presets also get
        // the changed listener, registered only once.
        if (presetDatas == Collections.EMPTY_MAP) {
            presetDatas = new HashMap<>();
        }

        ChangedListener cl = getChangedListener();
        presetData.removeChangedListener(cl);
        presetData.addChangedListener(cl);

        presetDatas.put(index, presetData);
        firePropertyChange(PROPERTY_PRESET, null, presetData, index);
    }

    public void removePresetData(PresetData presetData) {
        Optional<Map.Entry<Integer, PresetData>> optionalEntry = presetDatas.entrySet().stream()
                .filter(e -> presetData.equals(e.getValue())).findFirst();
        if (!optionalEntry.isEmpty()) {
            int index = optionalEntry.get().getKey();
            presetDatas.remove(index);
            presetData.removeChangedListener(getChangedListener());
            firePropertyChange(PROPERTY_PRESET, presetData, null, index);
        }
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    public void setInternalChange(boolean internalChange) {
        boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }

    /**
     * Counts up while each visited oid is not above the counter and stops at the first one that
     * is: oids 0, 1, 3 give 0, then 1, then a break at 3, returning 2. With no gap it returns the
     * number of screens. It finds the gap only when screens are visited in ascending oid order.
     */
    public ScreenData createScreenData() {
        // get first free oid or a new one
        int freeOid = 0;
        for (ScreenData screenData : getScreenDatas()) {
            if (freeOid < screenData.getOId()) {
                break;
            }
            freeOid++;
        }
        return new ScreenData(getPropertyChangeSupport(), getConfigDataManager(), freeOid, ".ScreenData[" + freeOid + "]");
    }

    public PresetData createPresetData() {
        // get first free oid or a new one
        int freeOid = 0;
        for (PresetData presetData : getPresetDatas()) {
            if (freeOid < presetData.getOId()) {
                break;
            }
            freeOid++;
        }
        return new PresetData(getPropertyChangeSupport(), getConfigDataManager(), freeOid, ".PresetData[" + freeOid + "]");
    }

    // DATA OBJECT
    @Override
    public void delete() {
        delete(true);
    }

    @Override
    public void delete(boolean delete) {
        // Users
        userDatas.clear();
        userDatasIndex = 0;

        // Screens
        Collection<ScreenData> tempScreenDatas = new ArrayList<>(screenDatas.values());
        for (ScreenData screenData : tempScreenDatas) {
            removeScreenData(screenData);
        }
        screenDatas.clear();
        screenDatasIndex = 0;

        // Presets
        Collection<PresetData> tempPresetDatas = new ArrayList<>(presetDatas.values());
        for (PresetData presetData : tempPresetDatas) {
            // Items are copied before removal as well; then the preset is reset and removed with
            // its own event.
            List<PresetItemData> tempPresetItemDatas = presetData.getPresetItemDatas().stream().collect(Collectors.toList());
            for (PresetItemData presetItemData : tempPresetItemDatas) {
                presetData.removePresetItemData(presetItemData);
            }
            presetData.reset();
            removePresetData(presetData);
        }
        presetDatas.clear();
        presetDatasIndex = 0;
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        Collection<CommitRollback> commitRollbacks = new ArrayList<>();
        commitRollbacks.addAll(screenDatas.values());
        commitRollbacks.addAll(presetDatas.values());
        return commitRollbacks;
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Each branch reapplies a recorded value through the normal setter or add and remove path,
        // so the undo fires events too. A null value removes the element found at key indizes[0];
        // any other value is put back at that key.
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        } else if (PROPERTY_SCREEN.equals(propertyName)) {
            if (value == null) {
                removeScreenData(screenDatas.get(indizes[0]));
            } else {
                addScreenData(indizes[0], ScreenData.class.cast(value));
            }
        } else if (PROPERTY_PRESET.equals(propertyName)) {
            if (value == null) {
                removePresetData(presetDatas.get(indizes[0]));
            } else {
                addPresetData(indizes[0], PresetData.class.cast(value));
            }
        } else if (PROPERTY_USER.equals(propertyName)) {
            if (value == null) {
                removeUserData(userDatas.get(indizes[0]));
            } else {
                addUserData(indizes[0], UserData.class.cast(value));
            }
        }
    }

    /**
     * Compares this Object with another LayoutData on basis of the super
     * comparison, the name and the numbers of screens, presets and users.
     *
     * @param obj Compared Object.
     * @return True, if everything is equals. False, if not.
     */
    @Override
    public boolean equals(Object obj) {
        // Only the counts are compared, not the elements, so two layouts that have the same name
        // and counts but different screens are equal when super.equals also holds.
        if (super.equals(obj)
                && null != obj
                && getClass().equals(obj.getClass())) {
            final LayoutData other = LayoutData.class.cast(obj);
            return this.getName().equals(other.getName())
                    && this.getScreenDatas().size() == other.getScreenDatas().size()
                    && this.getPresetDatas().size() == other.getPresetDatas().size()
                    && this.getUserDatas().size() == other.getUserDatas().size();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Using only the super hash stays consistent with equals, because equal layouts must first
        // satisfy super.equals.
        return super.hashCode();
    }
}
