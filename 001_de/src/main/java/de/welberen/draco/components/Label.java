/*
 * A plain JLabel subclass with no behaviour of its own. Its three constructors pass straight to
 * JLabel for an empty, text or icon label.
 */
package de.welberen.draco.components;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label of the component library. Screens subclass it and set their fonts and colours in
 * updateUI, so they are applied again after a look-and-feel change.
 */
public class Label extends JLabel {

    public Label() {
        super();
    }

    public Label(final String text) {
        super(text);
    }

    public Label(final Icon icon) {
        super(icon);
    }
}
