/*
 * Integer spinner that reports each value change to the shared input-component change tracking and
 * marks itself touched when its editor text is edited; its bounded number model is fixed at
 * construction and cannot be replaced.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NumberSpinner extends JSpinner implements InputComponent {

    public NumberSpinner(final int value, final int min, final int max, final int step) {
        super(new SpinnerNumberModel(value, min, max, step));
        getModel().addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(final ChangeEvent e) {
                InputComponentFunctionality.reevaluateChangeState(NumberSpinner.this, NumberSpinner.this.getValue(), true);
            }            
        });
        // The editor is a NumberEditor because the model is a SpinnerNumberModel; its text field
        // gets the touched listener.
        InputComponentFunctionality.FieldTouchedDocumentListener.add((((JSpinner.NumberEditor) JSpinner.NumberEditor.class.cast(getEditor())).getTextField()), this);
    }

    @Override
    public final void setModel(SpinnerModel model) {
        throw new IllegalArgumentException("Not allowed!");
    }

    @Override
    public void setValue(Object obj) {
        // Stored before super.setValue so the client property already holds the new value when the
        // model's change listener runs.
        putClientProperty(PROPERTY_VALUE, obj);
        super.setValue(obj);
    }
  
}
