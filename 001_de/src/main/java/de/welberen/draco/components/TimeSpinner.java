/*
 * Spinner for a date and time value that reports each model change to the shared change-state
 * tracking and marks itself touched when its text editor is edited.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple JSpinner subclass in Date Model/Editor mode with {@link InputComponent} support.
 */
public class TimeSpinner extends JSpinner implements InputComponent {

    public TimeSpinner(Date date) {
        // Unbounded date model; hour of day is the calendar field it steps by default.
        super(new SpinnerDateModel(date, null, null, Calendar.HOUR_OF_DAY));
        getModel().addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                InputComponentFunctionality.reevaluateChangeState(TimeSpinner.this, getValue(), true);
            }
        });
        // The cast holds because JSpinner gives a SpinnerDateModel a DateEditor.
        InputComponentFunctionality.FieldTouchedDocumentListener.add(DateEditor.class.cast(getEditor()).getTextField(), this);
    }

    @Override
    public final void setModel(SpinnerModel model) {
       // Rejecting every replacement keeps the date model and the change listener attached above
       // in place.
       throw new IllegalArgumentException("Not allowed!");
    }

    @Override
    public void setValue(Object obj) {
        putClientProperty(PROPERTY_VALUE, obj);
        // super.setValue fires the model's change event, so the listener above re-evaluates after
        // the property is stored.
        super.setValue(obj);
    }
}
