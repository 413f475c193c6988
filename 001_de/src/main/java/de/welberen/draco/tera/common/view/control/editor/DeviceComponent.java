/*
 * Builds one row made of a fixed-width label, a filterable combo box with a fixed preferred width
 * of 250 and an empty label that soaks up spare width. The combo box is filled from the given
 * collection and shows each item through the given transformer. getSelectedObject casts the chosen
 * item to the class passed in, so callers get typed results, and getComponent exposes the combo
 * box for listeners.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.Label;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DeviceComponent<T> extends JPanel {

    private static final String DEVICE = "DeviceComponent.Device";

    private final Label lblName;

    private final FilterableComboBox combobox;

    /**
     * Used only to cast the selected item; it must match the element type of the collection.
     */
    private Class<T> clazz;

    public DeviceComponent(final String label, final int labelWidth, final Collection<T> collection, final ObjectTransformer transformer, final Class<T> clazz) {
        super(new GridBagLayout());

        this.clazz = clazz;

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        setName(DEVICE);

        lblName = new Label(label) {

            @Override
            public void updateUI() {
                super.updateUI();
                final Dimension size = new Dimension(labelWidth, getPreferredSize().height);
                setMinimumSize(size);
                setMaximumSize(size);
                setPreferredSize(size);
            }

        };

        GridBagConstraintsBuilder gbcb = (new GridBagConstraintsBuilder(0, 0)).fill(GridBagConstraints.BOTH);
        add(lblName, gbcb.build());

        combobox = new FilterableComboBox(transformer) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                // Only the width is pinned; the height still follows the look and feel.
                return new Dimension(250, dim.height);
            }
        };
        combobox.setDataCollection(collection);
        // Preselects the first item when there is one; an empty collection leaves nothing selected
        // and getSelectedObject returns null.
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }

        gbcb = (new GridBagConstraintsBuilder(1, 0)).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        add(combobox, gbcb.build());
        // The trailing empty label takes all extra width through weightx 1.0, so label and combo
        // box stay at the left at their own sizes.
        gbcb = (new GridBagConstraintsBuilder(2, 0)).gridwidth(GridBagConstraints.REMAINDER).gridheight(GridBagConstraints.REMAINDER).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL);
        add(new JLabel(), gbcb.build());
    }

    public T getSelectedObject() {
        if (null == combobox.getSelectedItem()) {
            return null;
        } else {
            // Throws ClassCastException if the combo box holds an item that is not of the given
            // class.
            return clazz.cast(combobox.getSelectedItem());
        }
    }

    public FilterableComboBox getComponent() {
        return combobox;
    }

}
