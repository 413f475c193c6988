/*
 * Keeps the ordered list of layouts and a format version string, and creates new layouts with the
 * first free oid. Adding a layout hooks it to this object's changed listener and fires an event
 * with its list position; rolling back that event removes the layout at that position again.
 * Changing the version fires no event.
 */
package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LayoutsData extends AbstractData {

    public static final String PROPERTY_BASE = "LayoutsData.";
    public static final String FIELD_VERSION = "Version";
    public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;
    public static final String FIELD_LAYOUT = "LayoutData";
    public static final String PROPERTY_LAYOUT = PROPERTY_BASE + FIELD_LAYOUT;

    private static final String CURRENT_VERSION = "1.0";

    private String version;

    /**
     * Starts as the shared immutable empty list and is replaced by an ArrayList on the first add.
     */
    private List<LayoutData> layoutDatas = Collections.emptyList();

    public LayoutsData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn) {
        super(pcs, configDataManager, 0, fqn);
        this.version = CURRENT_VERSION;
    }

    public void resetInternalChangesFlag() {
        for (LayoutData layoutData : layoutDatas) {
            layoutData.resetInternalChangesFlag();
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<LayoutData> getLayoutDatas() {
        return layoutDatas;
    }

    public void addLayoutData(LayoutData layoutData) {
        if (layoutDatas == Collections.EMPTY_LIST) {
            layoutDatas = new ArrayList<LayoutData>();
        }

        ChangedListener cl = getChangedListener();
        layoutData.removeChangedListener(cl);
        layoutData.addChangedListener(cl);

        layoutDatas.add(layoutData);
        // The index is the position just appended, for example 0 for the first layout.
        firePropertyChange(PROPERTY_LAYOUT, null, layoutData, layoutDatas.size() - 1);
    }

    public void removeLayoutData(LayoutData layoutData) {
        // The position is read before removal so that the event carries where the layout was; a
        // layout that is not in the list gives -1.
        int index = layoutDatas.indexOf(layoutData);
        layoutDatas.remove(layoutData);
        layoutData.removeChangedListener(getChangedListener());
        firePropertyChange(PROPERTY_LAYOUT, layoutData, null, index);
    }

    /**
     * Walks the list in order and stops at the first oid above the counter: oids 0, 1, 3 give 2,
     * and with no gap the result is the list size.
     */
    public LayoutData createLayoutData() {
        // get first free oid or a new one
        int freeOid = 0;
        for (LayoutData layoutData : getLayoutDatas()) {
            if (freeOid < layoutData.getOId()) {
                break;
            }
            freeOid++;
        }
        return new LayoutData(getPropertyChangeSupport(), getConfigDataManager(), freeOid, ".LayoutData[" + freeOid + "]");
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // A read-only view of the live list, not a copy.
        return Collections.unmodifiableCollection(layoutDatas);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Only layout events are handled, and each one is undone by removing the layout at the
        // recorded position, whatever the value is.
        if (PROPERTY_LAYOUT.equals(propertyName)) {
            LayoutData layoutData = layoutDatas.get(indizes[0]);
            removeLayoutData(layoutData);
        }
    }
}
