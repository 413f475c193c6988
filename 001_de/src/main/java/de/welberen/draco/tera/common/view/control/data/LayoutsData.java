/*
 * Holds a versioned list of layout entries and keeps each entry hooked to this object's change
 * listener, so edits inside a layout reach the same listener as edits to the list. addLayout and
 * removeLayout record a rollback step with the entry and its list index, but setLayouts replaces
 * the whole list without recording one. The list starts as the shared immutable empty list and
 * becomes a fresh ArrayList on the first add.
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutsData extends DefaultCommitRollback {

    // Properties
    public final static String PROPERTY_BASE = "LayoutsData."; //NOI18N
    public final static String FIELD_VERSION = "Version"; //NOI18N
    public final static String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION; //NOI18N
    public final static String FIELD_LAYOUTS = "Layouts"; //NOI18N
    public final static String PROPERTY_LAYOUTS = PROPERTY_BASE + FIELD_LAYOUTS; //NOI18N

    private static final String CURRENT_VERSION = "1.1";
    private String version;
    private List<LayoutData> layouts = Collections.emptyList();

    public LayoutsData(final ChangedListener changedListener) {
        this.version = CURRENT_VERSION;
        addChangedListener(changedListener);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<LayoutData> getLayouts() {
        return layouts;
    }

    public void setLayouts(List<LayoutData> layouts) {
        this.layouts = layouts;

        // renew listener
        final ChangedListener listener = getChangedListener();
        // Removing before adding keeps an entry that already carries this listener from getting it
        // twice; null entries are skipped.
        for (CommitRollback layout : layouts) {
            if (null != layout) {
                layout.removeChangedListener(listener);
                layout.addChangedListener(listener);
            }
        }
    }

    public void addLayout(LayoutData layoutData) {
        // Identity check against the initial immutable empty list, which would reject add; any
        // other list is used as it is.
        if (layouts == Collections.EMPTY_LIST) {
            layouts = new ArrayList<>();
        }
        final ChangedListener listener = getChangedListener();
        layoutData.removeChangedListener(listener);
        layoutData.addChangedListener(listener);
        layouts.add(layoutData);
        // The index is that of the entry just appended, e.g. the third entry added to an empty
        // list is recorded at 2.
        addToRollBack(Threshold.UI_ALL, PROPERTY_LAYOUTS, null, layoutData, layouts.size() - 1);
    }

    public void removeLayout(LayoutData layoutData) {
        // The index is taken before removal so the rollback step knows where the entry stood; it
        // is -1 if the entry was not in the list.
        int index = layouts.indexOf(layoutData);
        layouts.remove(layoutData);
        layoutData.removeChangedListener(getChangedListener());
        addToRollBack(Threshold.UI_ALL, PROPERTY_LAYOUTS, layoutData, null, index);
    }

}
