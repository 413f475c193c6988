package de.welberen.draco.common.ui.list.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import javax.swing.JList;

/**
 * Information of a list cell renderer.
 */
public class ListRendererInformation implements ObjectTransformer.Information {

  /**
   * The currently rendered list.
   */
  private final JList list;
  /**
   * The index of the current element.
   */
  private final int index;

  /**
   * Built fresh for each rendered cell. The index is -1 when a combo box renders its selected
   * value outside the popup list.
   */
  public ListRendererInformation(final JList list, final int index) {
    this.list = list;
    this.index = index;
  }

  /**
   * The index of the current element.
   *
   * @return the index of the element
   */
  public final int getIndex() {
    return index;
  }

  /**
   * The current list.
   *
   * @return the current list
   */
  public final JList getList() {
    return list;
  }
}
