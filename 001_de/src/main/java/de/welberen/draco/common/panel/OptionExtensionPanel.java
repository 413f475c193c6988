/*
 * Pairs a radio button with a filterable combo box over a collection, laid out in a left-aligned
 * row. The combo starts disabled and follows the radio button's selected state through a change
 * listener, so a choice can only be made once the template option is on. Optional fixed widths
 * replace the preferred width of either widget while keeping its preferred height.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

/**
 * Accessory panel with a radio button that enables a combobox for choosing a
 * template from the given collection.
 */
public class OptionExtensionPanel<T> extends JPanel {

    private final FilterableComboBox combobox;
    private final JRadioButton rbTemplate;

    public OptionExtensionPanel(Collection<T> collection, ObjectTransformer transformer) {
        // Passing -1 for both widths gives neither widget a fixed width, since only values above 0
        // are applied.
        this(NbBundle.getMessage(OptionExtensionPanel.class, "OptionExtensionPanel.template.text"), collection, transformer, -1, -1);
    }

    public OptionExtensionPanel(String name, Collection<T> collection, ObjectTransformer transformer, final int labelWidth, final int comboboxWidth) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 5));

        combobox = new FilterableComboBox(transformer) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                // With comboboxWidth 200 and a preferred size of 120 x 22, the combo reports 200 x
                // 22.
                if (comboboxWidth > 0) {
                    return new Dimension(comboboxWidth, dim.height);
                }
                return dim;
            }

        };
        combobox.setDataCollection(collection);

        // Preselects the first entry only when the collection produced items, since
        // setSelectedIndex(0) on an empty combo would be out of range.
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
        combobox.setEnabled(false);

        rbTemplate = new JRadioButton(name) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                if (labelWidth > 0) {
                    return new Dimension(labelWidth, dim.height);
                }
                return dim;
            }
        };
        // The listener also fires on rollover and press changes, but it only copies isSelected, so
        // repeated calls leave the same state.
        rbTemplate.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                combobox.setEnabled(((JRadioButton) e.getSource()).isSelected());
            }
        });

        add(rbTemplate);
        add(combobox);
    }

    public void setCollection(final Collection<T> collection) {
        // Keeps the previous selection across reloads; if that item is absent from the new
        // collection the index becomes -1 and the first item is chosen instead, while an empty
        // collection leaves nothing selected.
        final Object lastSelectedItem = combobox.getSelectedItem();
        combobox.setDataCollection(collection);
        combobox.setSelectedItem(lastSelectedItem);
        if (combobox.getSelectedIndex() == -1 && combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
    }

    public Object getSelectedItem() {
        return combobox.getSelectedItem();
    }

    public void setSelectedItem(Object object) {
        combobox.setSelectedItem(object);
    }

    public boolean isTemplateMode() {
        return rbTemplate.isSelected();
    }

    public JRadioButton getRadioButton() {
        return rbTemplate;
    }

    /**
     * A fixed key, marked NOI18N so it is not translated.
     */
    public String getOption() {
        return "Template"; // NOI18N
    }

}
