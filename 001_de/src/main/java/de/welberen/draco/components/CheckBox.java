/*
 * Check box used as an input component whose value is a Boolean. The constructor attaches the
 * shared selection-changed listener and adds 4 pixels of padding above and below.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class CheckBox extends JCheckBox implements InputComponent {

    public CheckBox() {
        this(null);
    }

    public CheckBox(final String text) {
        super(text);
        addActionListener(InputComponentFunctionality.SelectionChangedListener.getInstance());
        setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
    }

    @Override
    public void setValue(final Object obj) {
        // Anything but Boolean.TRUE, including null or the string "true", becomes false.
        final Boolean value = Boolean.TRUE.equals(obj);
        putClientProperty(PROPERTY_VALUE, value);
        setSelected(value);
        InputComponentFunctionality.reevaluateChangeState(this, value, false);
    }

    @Override
    public Object getValue() {
        return isSelected();
    }
}
