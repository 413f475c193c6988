/*
 * Fixed list model that copies the given array or collection into its own array at construction
 * and serves elements by index; no change events are fired.
 */
package de.welberen.draco.common.ui.list.model;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractListModel;

/**
 * An immutable list model holding a copy of the given entries.
 */
public class SimpleListModel extends AbstractListModel {

  private final Object[] entries;
  
  public SimpleListModel(final Object[] entries) {
    // Null or empty input gives an empty model of size zero instead of failing.
    if (null == entries || 0 == entries.length) {
      this.entries = new Object[0];
    } else {
      this.entries = Arrays.copyOf(entries, entries.length);
    }
  }

  public SimpleListModel(final Collection<? extends Object> entries) {
    if (null == entries || entries.isEmpty()) {
      this.entries = new Object[0];
    } else {
      this.entries = entries.toArray(new Object[entries.size()]);
    }
  }
  
  @Override
  public Object getElementAt(final int idx) {
    // An index outside 0 to getSize()-1 throws ArrayIndexOutOfBoundsException.
    return entries[idx];
  }

  @Override
  public int getSize() {
    return entries.length;
  }
}
