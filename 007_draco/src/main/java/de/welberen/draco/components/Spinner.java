/*
 * A numeric JSpinner that keeps the SpinnerNumberModel built in its constructor. It reports each
 * model change and each edit typed into the editor's text field to InputComponentFunctionality,
 * and records every value passed to setValue as a client property.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Spinner extends JSpinner implements InputComponent {

  public Spinner(int value, int min, int max, int step) {
    super(new SpinnerNumberModel(value, min, max, step));
    getModel().addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(final ChangeEvent e) {
        InputComponentFunctionality.reevaluateChangeState(Spinner.this, getValue(), true);
      }
    });
    InputComponentFunctionality.FieldTouchedDocumentListener.add(NumberEditor.class.cast(getEditor()).getTextField(), this);
  }

  @Override
  public final void setModel(final SpinnerModel model) {
    // Swapping models is refused, so the change listener attached in the constructor cannot be
    // lost.
    throw new IllegalArgumentException("Not allowed!");
  }

  @Override
  public void setValue(final Object obj) {
    putClientProperty(PROPERTY_VALUE, obj);
    super.setValue(obj);
  }
}
