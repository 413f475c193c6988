/*
 * A labelled, filterable combo box for choosing one item of type T from a collection, laid out in
 * one row. The row holds a fixed-width label, a 250-pixel-wide combo box and an empty label that
 * takes all spare width, so the first two stay left-aligned. The selection is read back as T
 * through the class token given at construction.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.data.DataObject;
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

public class DeviceComponent<T extends DataObject> extends JPanel {
    
    private static final String DEVICE = "DeviceComponent.Device";
    
    private final Label lblName;
    private final FilterableComboBox combobox;
    /**
     * Class token used to cast the combo box's selected item back to T in getSelectedObject.
     */
    private Class<T> clazz;
    
    public DeviceComponent(Collection<T> collection, ObjectTransformer transformer, Class<T> clazz) {
        // Uses the localized device label and a 100-pixel label width.
        this(Bundle.DeviceComponent_Device(), 100, collection, transformer, clazz);
    }
    
    public DeviceComponent(String label, final int labelWidth, Collection<T> collection, ObjectTransformer transformer, Class<T> clazz) {
        super(new GridBagLayout());
        this.clazz = clazz;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        setName(DEVICE);
        
        lblName = new Label(label) {
            @Override
            public void updateUI() {
                super.updateUI();
                // Width is pinned to labelWidth on every UI update, such as a look-and-feel
                // change, while height follows the label's own preferred height.
                final Dimension size = new Dimension(labelWidth, getPreferredSize().height);
                setMinimumSize(size);
                setMaximumSize(size);
                setPreferredSize(size);
            }
        };
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0,0).fill(GridBagConstraints.VERTICAL);
        add(lblName, gbcb.build());

        combobox = new FilterableComboBox(transformer) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                // Only the width is fixed at 250; height follows the combo box's own preference.
                return new Dimension(250, dim.height);
            }
        };
        combobox.setDataCollection(collection);
        // Preselects the first entry when the collection filled the box, so getSelectedObject has
        // a value without user action.
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
        gbcb = new GridBagConstraintsBuilder(1,0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.BOTH);
        add(combobox, gbcb.build());

        gbcb = new GridBagConstraintsBuilder(2,0).gridwidth(GridBagConstraints.REMAINDER).gridheight(GridBagConstraints.REMAINDER).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        add(new JLabel(), gbcb.build());
    }
    
    public T getSelectedObject() {
        if (null == combobox.getSelectedItem()) {
            return null;
        }
        return clazz.cast(combobox.getSelectedItem());
    }
    
    public FilterableComboBox getComponent() {
        return combobox;
    }
}
