package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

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
                    // given to the model, so it is given to the model's setValue, which fires a
                    // ChangeEvent, after checking it against min and max. Empty text commits 0.
                    // A value the model rejects is logged and the edit is dropped, while a
                    // ParseException propagates.
                    final SpinnerNumberModel model = getModel();
                    final String text = getTextField().getText();
                    final String newValueString = text.isEmpty() ? "0" : text;
                    final Object parsed = getTextField().getFormatter().stringToValue(newValueString);
                    final double d = ((Number) parsed).doubleValue();
                    if (d < ((Number) model.getMinimum()).doubleValue() || d > ((Number) model.getMaximum()).doubleValue()) {
                        throw new ParseException(newValueString, 0);
                    }
                    model.setValue(parsed);
                } catch (IllegalArgumentException ex) {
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
