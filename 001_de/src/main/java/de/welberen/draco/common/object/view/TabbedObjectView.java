/*
 * Shows each child object view as one tab of a TabbedPane with wrapping tab rows, and keeps the
 * child views in a list that MultiObjectView uses to forward updates and the disabled flag. Adding
 * and inserting change the list and the pane together, so a view's list position equals its tab
 * index as long as tabs are added only through these methods.
 */
package de.welberen.draco.common.object.view;

import de.welberen.draco.common.component.TabbedPane;
import de.welberen.draco.common.object.ObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTabbedPane;

public class TabbedObjectView<T> extends MultiObjectView<T> {

    private final TabbedPane tabbedPane;

    /** Übersetzungen von Tabindex zur eingebetteten ObjectView. */
    private final List<ObjectView<T>> objectViews = new ArrayList<>();

    public TabbedObjectView(final ObjectReference<T> objectReference) {
        super(objectReference);

        tabbedPane = new TabbedPane();
        tabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);

    }

    public void addObjectView(final String title, final ObjectView<T> objectView, Action ... actions) {
        if (null == objectView) {
            return;
        }

        objectViews.add(objectView);
        tabbedPane.addTab(title, objectView.getComponent());
        tabbedPane.setComponentActions(objectView.getComponent(), actions);
    }

    public void insertObjectView(final String title, final int index, final ObjectView<T> objectView, Action ... actions) {
        if (null == objectView) {
            return;
        }

        // An index outside 0 to size makes the list throw before the pane is changed.
        objectViews.add(index, objectView);
        tabbedPane.insertTab(title, null, objectView.getComponent(), null, index);
        tabbedPane.setComponentActions(objectView.getComponent(), actions);
    }

    @Override
    protected Collection<ObjectView<T>> getObjectViews() {
        return objectViews;
    }

    @Override
    public TabbedPane getComponent() {
        return tabbedPane;
    }
}
