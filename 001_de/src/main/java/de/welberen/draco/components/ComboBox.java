/*
 * Combo box that offers its selection as an InputComponent value and registers the shared
 * FieldTouchedItemListener instance for item changes.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> implements InputComponent {

	public ComboBox() {
		super();
		addItemListener(InputComponentFunctionality.FieldTouchedItemListener.getInstance());
	}

  @Override
	public void setValue(Object obj) {
		// The value is kept as a client property even when setSelectedItem cannot select it.
		putClientProperty(InputComponent.PROPERTY_VALUE, obj);
		setSelectedItem(obj);
	}

  @Override
	public Object getValue() {
		return getSelectedItem();
	}

}
