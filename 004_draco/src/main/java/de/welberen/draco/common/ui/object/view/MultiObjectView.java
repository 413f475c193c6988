/*
 * Object view built from child views that subclasses supply through getObjectViews; update and
 * force-disabled calls are forwarded to each child.
 */
package de.welberen.draco.common.ui.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.util.Collection;

import javax.swing.SwingUtilities;

public abstract class MultiObjectView<T> extends AbstractObjectView<T> {

  private boolean forceDisabled = false;

  public MultiObjectView() {
  }

  public MultiObjectView(ObjectReference<T> objectReference) {
    super(objectReference);
  }

  @Override
  public void updateComponent() {
    // Child updates touch Swing components, so off the event thread the loop is queued with
    // invokeLater and runs later, while on it the children update at once.
    if (SwingUtilities.isEventDispatchThread()) {
      for (ObjectView<T> objectView : getObjectViews()) {
        objectView.updateComponent();
      }
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          for (ObjectView<T> objectView : getObjectViews()) {
            objectView.updateComponent();
          }
        }
      });
    }
  }

  @Override
  public void setForceDisabled(boolean forceDisabled) {
    // The flag is stored before forwarding, so isForceDisabled reflects the last call even when
    // there are no children.
    this.forceDisabled = forceDisabled;
    for (ObjectView<T> objectView : getObjectViews()) {
      objectView.setForceDisabled(forceDisabled);
    }
  }

  @Override
  public boolean isForceDisabled() {
    return forceDisabled;
  }

  protected abstract Collection<ObjectView<T>> getObjectViews();
}
