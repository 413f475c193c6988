package de.welberen.draco.common.ui.list.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer that adds the availability to transform values.
 */
public class ValueTransformerListCellRenderer extends DefaultListCellRenderer {

  private static final long serialVersionUID = 3846231985689432L;
  /**
   * Transient, so it is null after deserialization and values then render untransformed.
   */
  private transient ObjectTransformer objectTransformer = null;

  /**
   * Creates a default cell renderer with the value transformer by
   * {@link #setObjectTransformer(ObjectTransformer)}.
   */
  public ValueTransformerListCellRenderer() {
  }

  /**
   * Creates a cell renderer with the given transformer.
   *
   * @param objectTransformer the given transformer
   */
  public ValueTransformerListCellRenderer(final ObjectTransformer objectTransformer) {
    this.objectTransformer = objectTransformer;
  }

  /**
   * Sets the object transformer.
   *
   * @param objectTransformer the object transformer
   */
  public final void setObjectTransformer(final ObjectTransformer objectTransformer) {
    this.objectTransformer = objectTransformer;
  }

  @Override
  public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
    // A new ListRendererInformation is handed over before each transform, so a Prepared
    // transformer can base its output on the list and row.
    if (objectTransformer instanceof ObjectTransformer.Prepared) {
      ObjectTransformer.Prepared.class.cast(objectTransformer).prepare(new ListRendererInformation(list, index));
    }
    // A null transformer passes the value through unchanged. DefaultListCellRenderer shows the
    // result as an Icon or through toString().
    return super.getListCellRendererComponent(list, null == objectTransformer ? value : objectTransformer.transform(value), index, isSelected, cellHasFocus);
  }
}
