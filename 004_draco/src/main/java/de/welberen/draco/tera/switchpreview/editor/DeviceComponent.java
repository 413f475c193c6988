/*
 * A labelled drop-down for picking one DataObject of type T from a given collection, laid out with
 * GridBagLayout. The label has a fixed width, and the filterable combo box sits to its right or
 * below it. An empty filler label takes up the extra width so both stay on the left. The class
 * token given to the constructor lets getSelectedObject return the selection already cast to T.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.Label;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Diese Komponente besteht aus einem Label und einer ComboBox.
 *
 */
public class DeviceComponent<T extends DataObject> extends JPanel {

    private static final String DEVICE = "DeviceComponent.Device";

    private final Label lblName;
    private final FilterableComboBox combobox;
    private Class<T> clazz;

    public DeviceComponent(final Collection<T> collection, final ObjectTransformer transformer, Class<T> clazz) {
        // The defaults are the DeviceComponent_Device bundle text, a label width of 100 and the
        // combo box beside the label.
        this(Bundle.DeviceComponent_Device(), 100, true, collection, transformer, clazz);
    }

    public DeviceComponent(final String label, int labelWidth, boolean horizontal, final Collection<T> collection, final ObjectTransformer transformer, Class<T> clazz) {
        super(new GridBagLayout());

        this.clazz = clazz;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        setName(DEVICE);
        // Label
        lblName = new Label(label) {
            @Override
            public void updateUI() {
                super.updateUI();
                // The size is set again on every updateUI, so a look-and-feel change keeps the
                // label at labelWidth while its height follows the new preferred height.
                Dimension size = new Dimension(labelWidth, getPreferredSize().height);
                this.setMinimumSize(size);
                this.setMaximumSize(size);
                this.setPreferredSize(size);
            }
        };

        GridBagConstraintsBuilder gbcb;
        gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.VERTICAL);
        add(lblName, gbcb.build());

        // Combobox
        combobox = new FilterableComboBox(transformer) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                // The width is fixed at 200 whatever the items are, so long entries don't widen
                // the layout; the height follows the look and feel.
                return new Dimension(200, dim.height);
            }
        };
        combobox.setDataCollection(collection);
        // The first item is preselected when there is one, while an empty collection leaves the
        // selection null.
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
        // When horizontal is true the box goes in cell (1,0) beside the label; otherwise it goes
        // in (0,1) under the label.
        gbcb = new GridBagConstraintsBuilder(horizontal ? 1 : 0, horizontal ? 0 : 1)
                .anchor(GridBagConstraints.NORTH)
                .fill(GridBagConstraints.BOTH);
        add(combobox, gbcb.build());

        // The filler at column 2 takes all extra horizontal space through weightx 1.0, keeping the
        // label and box at their own widths on the left.
        gbcb = new GridBagConstraintsBuilder(2, 0)
                .gridwidth(GridBagConstraints.REMAINDER)
                .gridheight(GridBagConstraints.REMAINDER)
                .weightx(1.0)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.BOTH);
        add(new JLabel(), gbcb.build());

    }

    public T getSelectedObject() {
        if (null == combobox.getSelectedItem()) {
            return null;
        }
        // clazz.cast throws ClassCastException if the combo box holds an item that is not a T.
        return clazz.cast(combobox.getSelectedItem());
    }

    public FilterableComboBox getComponent() {
        return combobox;
    }

}
