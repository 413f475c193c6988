/*
 * Base for object views that holds one ObjectReference, created empty when none is given, and
 * passes object reads and writes straight to it.
 */
package de.welberen.draco.common.ui.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.util.Collection;

public abstract class AbstractObjectView<T> implements ObjectView<T> {

  private final ObjectReference<T> objectReference;

  public AbstractObjectView() {
    this(new ObjectReference<T>());
  }

  public AbstractObjectView(final ObjectReference<T> objectReference) {
    this.objectReference = objectReference;
  }

  @Override
  public final ObjectReference<T> getObjectReference() {
    return objectReference;
  }

  public final Collection<T> getObjects() {
    return objectReference.getObjects();
  }

  /**
   * Only subclasses may replace the objects; the reference itself stays the same instance.
   */
  protected final void setObjects(final Collection<T> objects) {
    objectReference.setObjects(objects);
  }
}
