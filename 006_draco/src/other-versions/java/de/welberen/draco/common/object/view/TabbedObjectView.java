/*
 * Shows each added ObjectView as a tab in a TabbedPane and keeps the same views in a list.
 * MultiObjectView uses that list to update and disable them.
 */
package de.welberen.draco.common.object.view;

import de.welberen.draco.common.component.TabbedPane;
import de.welberen.draco.common.object.ObjectReference;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JTabbedPane;

public class TabbedObjectView<T> extends MultiObjectView<T> {

    private final TabbedPane tabbedPane;
    private final Collection<ObjectView<T>> objectViews = new ArrayList<>();

    public TabbedObjectView(final ObjectReference<T> objectReference) {
        super(objectReference);

        tabbedPane = new TabbedPane();
        // Tabs wrap onto further rows when they do not fit in one row.
        tabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
    }

    public void addObjectView(final String title, final ObjectView<T> objectView, Action... actions) {
        // A null view is ignored, so no tab is created for it.
        if (null == objectView) {
            return;
        }

        // Added to the list before the tab, so the list order matches the tab order.
        objectViews.add(objectView);
        tabbedPane.addTab(title, objectView.getComponent());
        tabbedPane.setComponentActions(objectView.getComponent(), actions);
    }

    @Override
    protected Collection<ObjectView<T>> getObjectViews() {
        // Returns the live list, so views added later are included in subsequent updates.
        return objectViews;
    }

    @Override
    public TabbedPane getComponent() {
        return tabbedPane;
    }
}
