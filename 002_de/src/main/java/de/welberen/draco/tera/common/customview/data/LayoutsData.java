package de.welberen.draco.tera.common.customview.data;

import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root of the custom view layouts: the list of layouts of one file. Adding or removing a layout records a
 * rollback entry, and the listener given to the constructor is attached to every layout added.
 */
public class LayoutsData extends DefaultCommitRollback {

    public static final String PROPERTY_BASE = "LayoutsData.";
    public static final String FIELD_LAYOUTS = "Layouts";
    public static final String PROPERTY_LAYOUTS = PROPERTY_BASE + FIELD_LAYOUTS;

    private final List<LayoutData> layouts = new ArrayList<>();

    public LayoutsData(ChangedListener changedListener) {
        addChangedListener(changedListener);
    }

    /**
     * Returns a read-only view of the layouts.
     */
    public List<LayoutData> getLayouts() {
        return Collections.unmodifiableList(layouts);
    }

    public void addLayout(LayoutData layoutData) {
        final ChangedListener listener = getChangedListener();
        // Removing first leaves at most one registration of the listener.
        layoutData.removeChangedListener(listener);
        layoutData.addChangedListener(listener);
        layouts.add(layoutData);
        addToRollBack(Threshold.UI_ALL, PROPERTY_LAYOUTS, null, layoutData, layouts.size() - 1);
    }

    /**
     * A layout that is not in the list is recorded with index -1.
     */
    public void removeLayout(LayoutData layoutData) {
        final int index = layouts.indexOf(layoutData);
        layouts.remove(layoutData);
        layoutData.removeChangedListener(getChangedListener());
        addToRollBack(Threshold.UI_ALL, PROPERTY_LAYOUTS, layoutData, null, index);
    }
}
