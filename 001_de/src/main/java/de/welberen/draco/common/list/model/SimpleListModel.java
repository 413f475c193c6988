/*
 * Holds a fixed snapshot of entries for a Swing list. Null or empty input gives an empty model. No
 * change events are ever fired, because the contents never change after construction.
 */
package de.welberen.draco.common.list.model;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractListModel;

/**
 * Implementation of a list model for a list without updates.
 */
public class SimpleListModel extends AbstractListModel {

  private final Object[] entries;

  /**
   * Creates a new list model with a copy of the given <tt>entries</tt>.
   *
   * @param entries           The array of entries that will be displayed
   */
  public SimpleListModel(final Object[] entries) {
    if (null == entries || 0 == entries.length) {
      this.entries = new Object[]{};
    } else {
      // Copying means later changes to the caller's array do not reach the model. The collection
      // constructor below likewise takes its own array through toArray.
      this.entries = Arrays.copyOf(entries, entries.length);
    }
  }

  /**
   * Creates a new list model with the given <tt>entries</tt>.
   *
   * @param entries           The collection of entries that will be displayed
   */
  public SimpleListModel(final Collection<? extends Object> entries) {
    if (null == entries || entries.isEmpty()) {
      this.entries = new Object[]{};
    } else {
      this.entries = entries.toArray(new Object[entries.size()]);
    }
  }

  @Override
  public Object getElementAt(int idx) {
    // An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
    return entries[idx];
  }

  @Override
  public int getSize() {
    return entries.length;
  }

}
