/*
 * Integer spinner that reports every model change to
 * InputComponentFunctionality.reevaluateChangeState. Typed text is committed through a custom
 * NumberEditor that range-checks it before storing it. setValue also mirrors the value into the
 * PROPERTY_VALUE client property. setModel is blocked, so the model stays the SpinnerNumberModel
 * built in the constructor, which the editor's getModel relies on.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NumberSpinner extends JSpinner implements InputComponent {

    private static final Logger LOG = Logger.getLogger(NumberSpinner.class.getName());

    public NumberSpinner(int value, int min, int max, int step) {
        super(new SpinnerNumberModel(value, min, max, step));
        // Fires for each accepted model value, whether it comes from the arrows, a commitEdit or
        // setValue, so change state is reevaluated on each.
        getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                InputComponentFunctionality.reevaluateChangeState(NumberSpinner.this, NumberSpinner.this.getValue(), true);
            }
        });
        setEditor(new NumberEditor(NumberSpinner.this) {
            @Override
            public void commitEdit() throws ParseException {
                try {
                    // Stores the parsed text through the model's setValue, so a ChangeEvent fires,
                    // after checking it against min/max.
                    SpinnerNumberModel model = getModel();
                    String text = getTextField().getText();
                    // An empty field is treated as zero; with a minimum of 1, for example, that 0
                    // then fails the range check below.
                    if (text.isEmpty()) {
                        text = "0";
                    }
                    Object parsed = getTextField().getFormatter().stringToValue(text);
                    double d = ((Number) parsed).doubleValue();
                    // Out-of-range text throws ParseException, which the catch below does not
                    // intercept, so it reaches the commitEdit caller and the model is left
                    // untouched; for example "15" with a maximum of 10.
                    if (d < ((Number) model.getMinimum()).doubleValue() || d > ((Number) model.getMaximum()).doubleValue()) {
                        throw new ParseException(text, 0);
                    }
                    model.setValue(parsed);
                } catch (IllegalArgumentException ex) {
                    // If the model rejects the value, the edit is logged and dropped, and the model
                    // keeps its previous value.
                    LOG.log(Level.INFO, null, ex);
                }
            }
        });
        // The cast holds because the editor installed just above is a NumberEditor subclass.
        InputComponentFunctionality.FieldTouchedDocumentListener.add(NumberEditor.class.cast(getEditor()).getTextField(), this);
    }

    @Override
    public final void setModel(SpinnerModel model) {
        throw new IllegalArgumentException("Not allowed!");
    }

    @Override
    public void setValue(Object obj) {
        // super.setValue can notify the change listener before the client property is updated, so
        // during that reevaluation PROPERTY_VALUE still holds the previous value.
        super.setValue(obj);
        putClientProperty(PROPERTY_VALUE, obj);
    }
}
