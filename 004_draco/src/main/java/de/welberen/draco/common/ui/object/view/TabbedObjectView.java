package de.welberen.draco.common.ui.object.view;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.component.TabbedPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTabbedPane;

public class TabbedObjectView<T> extends MultiObjectView<T> {

  private final TabbedPane tabbedPane;
  private final List<ObjectView<T>> objectViews = new ArrayList<>();

  public TabbedObjectView(ObjectReference<T> objectReference) {
    super(objectReference);
    this.tabbedPane = new TabbedPane();
    // Wrap layout puts all tabs into several rows instead of scrolling them.
    this.tabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
  }

  /**
   * Wraps the given object view into a new tab component below a concrete title.
   *
   * @param title the given title of the new component
   * @param objectView the given object view
   * @param actions the actions that could be executed in the component (used, if the component is hidden, but not disabled)
   */
  public void addObjectView(final String title, final ObjectView<T> objectView, final Action... actions) {
    // A null view is ignored, and no tab is added.
    if (null == objectView) {
      return;
    }
    // The list follows tab order, so updates and the force flag reach the children in tab order.
    // The current force-disabled state is not applied to the new view.
    objectViews.add(objectView);
    // getComponent() is called twice, so it must return the same component both times for the
    // actions to attach to the added tab.
    tabbedPane.addTab(title, objectView.getComponent());
    tabbedPane.setComponentActions(objectView.getComponent(), actions);
  }

  /**
   * Wraps the given object view into a new tab component below a concrete title.
   *
   * @param title the given title of the new component
   * @param index the position at which the tab is inserted
   * @param objectView the given object view
   * @param actions the actions that could be executed in the component (used, if the component is hidden, but not disabled)
   */
  public void insertObjectView(final String title, int index, final ObjectView<T> objectView, final Action... actions) {
    if (null == objectView) {
      return;
    }
    // index must lie in 0..number of views. The list insert runs first, so a bad index throws
    // IndexOutOfBoundsException before any tab is inserted.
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
