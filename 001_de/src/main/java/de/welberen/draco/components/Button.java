/*
 * A Swing button usable as an InputComponent. setValue keeps the raw object as the PROPERTY_VALUE
 * client property and shows its string form. getValue returns the displayed text, not that stored
 * object.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JButton;

/**
 * Button that can sit in a ComponentPanel. Its value is its text.
 */
public class Button extends JButton implements InputComponent {

    public Button(final String text) {
        super(text);
    }

    /**
     * Shows the value as the button text; null clears the text.
     */
    @Override
    public void setValue(final Object obj) {
        putClientProperty(PROPERTY_VALUE, obj);
        setText(obj == null ? "" : obj.toString());
    }

    @Override
    public Object getValue() {
        return getText();
    }
}
