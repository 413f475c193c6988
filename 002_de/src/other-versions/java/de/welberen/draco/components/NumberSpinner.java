package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.lang.reflect.Field;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Spinner over a SpinnerNumberModel. Since setModel always throws, the model cannot be replaced
 * after construction.
 */
public class NumberSpinner extends JSpinner implements InputComponent {

    private static final System.Logger LOG = System.getLogger(NumberSpinner.class.getName());

    public NumberSpinner(int value, int min, int max, int step) {

        // SpinnerNumberModel throws IllegalArgumentException if value lies outside min..max.
        super(new SpinnerNumberModel(value, min, max, step));

        getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                InputComponentFunctionality.reevaluateChangeState(NumberSpinner.this, getValue(), true);
            }
        });
    
        setEditor(new JSpinner.NumberEditor(this) {

            @Override
            public void commitEdit() throws ParseException {
                try {
                    // The value of the formatted text field may not yet have been
                    // given to the model, so it is written directly into the model.
                    final Class<?> c = getModel().getClass();
                    // Setting the private field bypasses setValue, so no ChangeEvent fires and min
                    // and max are not checked. getDeclaredField looks only at the model's own
                    // class. Empty text commits 0. Reflection failures are logged and the edit is
                    // dropped, while a ParseException propagates.
                    final Field f = c.getDeclaredField("value");
                    f.setAccessible(true);
                    final String text = getTextField().getText();
                    final String newValueString = text.isEmpty() ? "0" : text;
                    f.set(getModel(), getTextField().getFormatter().stringToValue(newValueString));
                } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException ex) {
                    LOG.log(System.Logger.Level.INFO, "", ex);
                }
            }

        });

        // This must follow setEditor, since it attaches to the new editor's text field.
        InputComponentFunctionality.FieldTouchedDocumentListener.add(((JSpinner.NumberEditor) getEditor()).getTextField(), this);
    }

    /**
     * setModel is not supported by this spinner
     * <p/>
     * @param model
     */
    @Override
    public final void setModel(SpinnerModel model) {
        throw new IllegalArgumentException("Not allowed!");
    }

    @Override
    public void setValue(final Object obj) {

        // If the value changes, the change listener runs inside this call, before PROPERTY_VALUE
        // is updated.
        super.setValue(obj);
        putClientProperty(PROPERTY_VALUE, obj);
    }
    
}
