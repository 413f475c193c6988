/*
 * Shows two object views side by side in a horizontal JSplitPane, the overview on the left and the
 * detail on the right, and reports both as the children of a MultiObjectView. Bottom contents are
 * gathered from whichever child views provide them. destroy() empties the pane and drops all three
 * references, after which getComponent() returns null.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.MultiObjectView;
import de.welberen.draco.common.ui.object.view.ObjectView;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JSplitPane;

public class SplitObjectView<T> extends MultiObjectView<T> implements AbstractTaskPanePanel.BottomContentProvider, Destroyable {

    private JSplitPane splitPane;
    private ObjectView<T> overview;
    private ObjectView<T> detail;

    public SplitObjectView(final ObjectReference<T> objectReference, final ObjectView<T> overview, final ObjectView<T> detail) {
        super(objectReference);

        this.overview = overview;
        this.detail = detail;

        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        // A null view leaves its side of the pane empty instead of failing.
        if (null != overview) {
            splitPane.setLeftComponent(overview.getComponent());
        }

        if (null != detail) {
            splitPane.setRightComponent(detail.getComponent());
        }

        splitPane.setOneTouchExpandable(true);
        // Gives 20% of any extra width to the left side on resize, so the detail side grows most.
        splitPane.setResizeWeight(0.2);
    }

    @Override
    public final JSplitPane getComponent() {
        return splitPane;
    }

    @Override
    public final Collection<ObjectView<T>> getObjectViews() {
        // A fresh list on each call that can hold null entries; getBottomContents skips them
        // because instanceof is false for null.
        final Collection<ObjectView<T>> objectViews = new ArrayList<>();
        objectViews.add(overview);
        objectViews.add(detail);

        return objectViews;
    }

    @Override
    public Collection<AbstractTaskPanePanel.BottomContent> getBottomContents() {
        Collection<AbstractTaskPanePanel.BottomContent> bottomContents = new ArrayList<>();
        for (ObjectView<T> ov : getObjectViews()) {
            if (ov instanceof AbstractTaskPanePanel.BottomContentProvider) {
                bottomContents.addAll(AbstractTaskPanePanel.BottomContentProvider.class.cast(ov).getBottomContents());
            }
        }
        return bottomContents;
    }

    @Override
    public void destroy() {
        splitPane.removeAll();
        splitPane.removeNotify();
        splitPane = null;
        overview = null;
        detail = null;
    }
}
