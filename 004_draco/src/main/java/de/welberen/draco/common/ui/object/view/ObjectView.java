package de.welberen.draco.common.ui.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.awt.Component;

/**
 * A Swing component bound to the objects of an ObjectReference, with an update step and a
 * force-disabled flag.
 */
public interface ObjectView<T> {

  /**
   * The holder of the objects this view shows.
   */
  ObjectReference<T> getObjectReference();

  /**
   * Retrieves, and possibly creates, the component for this object view.
   *
   * @return the component for this view
   */
  Component getComponent();

  /**
   * Updates the component content according to the current state of the objects.
   */
  void updateComponent();

  /**
   * Switches the state of the component to the given state.
   * This method even will override, if there should be some other action to
   * enable / disable some specific component parts, that overrides the normal
   * update mechanism.
   *
   * @param force flag to set the force flag
   */
  void setForceDisabled(boolean force);

  /**
   * Readouts the current forced state of the view.
   *
   * @return the current forced state or {@code false} otherwise
   */
  boolean isForceDisabled();
}
