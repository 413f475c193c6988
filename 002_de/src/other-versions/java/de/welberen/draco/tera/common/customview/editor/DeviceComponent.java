/*
 * Builds a one-row panel: a label of fixed width, a filterable combo box over a collection of data
 * objects, and an empty filler that takes any spare width. The caller supplies the items, the
 * transformer handed to the combo box and the class used to cast the selected item back to T. The
 * first item is preselected when the collection yields any items.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.Label;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeviceComponent<T extends DataObject> extends JPanel {

    /**
     * Set as the component name of every instance.
     */
    private static final String DEVICE = "DeviceComponent.Device";

    private final Label lblName;
    private final FilterableComboBox combobox;

    /**
     * Used only by getSelectedObject to turn the untyped combo box selection into a T.
     */
    private Class<T> clazz;

    public DeviceComponent(final String label, final int labelWidth, final Collection<T> collection,
            final ObjectTransformer transformer, final Class<T> clazz) {
        super(new GridBagLayout());
        // --- LAYOUT ----------------------------------------------------------
        this.clazz = clazz;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        setName(DEVICE);

        lblName = new Label(label) {
            @Override
            public void updateUI() {
                // Runs on every UI reset, such as a look-and-feel change. Setting minimum, maximum
                // and preferred size afterwards keeps the width at labelWidth, while the height
                // follows the new preferred height.
                super.updateUI();
                Dimension size = new Dimension(labelWidth, getPreferredSize().height);
                this.setMinimumSize(size);
                this.setMaximumSize(size);
                this.setPreferredSize(size);
            }
        };

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.VERTICAL);
        this.add(lblName, gbcb.build());

        // --- COMBOBOXEN ------------------------------------------------------
        combobox = new FilterableComboBox(transformer) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                // The width stays at 250 whatever the items' text, while the height comes from the
                // normal computation.
                return new Dimension(250, dim.height);
            }
        };

        combobox.setDataCollection(collection);
        // Guards against selecting index 0 when the collection produced no entries.
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }

        gbcb = new GridBagConstraintsBuilder(1, 0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.BOTH);
        this.add(combobox, gbcb.build());

        gbcb = new GridBagConstraintsBuilder(2, 0).gridwidth(GridBagConstraints.REMAINDER).gridheight(GridBagConstraints.REMAINDER).weightx(1d).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        // The filler takes all extra horizontal space (weightx 1), which keeps the label and combo
        // box packed at the left edge.
        this.add(new JLabel(), gbcb.build());
    }

    public T getSelectedObject() {
        if (null == combobox.getSelectedItem()) {
            return null;
        } else {
            // Fails with ClassCastException if the selected item is not an instance of clazz.
            return clazz.cast(combobox.getSelectedItem());
        }
    }

    public FilterableComboBox getComponent() {
        return combobox;
    }
}
