/*
 * A titled Swing panel that lets the user choose either an extender template or a predefined
 * extender type, each through a radio button paired with a combo box. The types row is always
 * present and is selected at construction. A template row appears only when the given extenders
 * include ones with fixed port status, and it is rebuilt on every setExtenderDatas call. Both
 * buttons share a ButtonGroup. Their listeners enable only the combo box of the selected button
 * and record the matching Mode, which callers read through isMode alongside getSelectedTemplate or
 * getSelectedType.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;

public class TemplateChoicePanel extends JPanel {

    public enum Types implements Nameable {

        USB_CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.usbconext.text")),
        USB_CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.usbcpuext.text")),
        CUST_CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.custconext.text")),
        CUST_CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.custcpuext.text"));

        private String name;

        private Types(final String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

    }

    public enum Mode {

        TEMPLATE,
        TYPES;
    }

    private FilterableComboBox cmbTemplates;
    private JRadioButton rdbTemplate;
    private final JComboBox cmbTypes;
    private final JRadioButton rdbTypes;
    /**
     * This is set only by the radio button listeners. It is TYPES after construction, because
     * rdbTypes is selected once its listener is attached.
     */
    private Mode mode;
    private Collection<ExtenderData> extenderDatas = Collections.emptyList();
    private ObjectTransformer transformer;
    private ButtonGroup buttonGroup = new ButtonGroup();

    public TemplateChoicePanel(final Collection<ExtenderData> extenderDatas, final ObjectTransformer transformer) {
        super();
        this.transformer = transformer;
        setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.templates.text")));
        cmbTypes = new JComboBox<>(Types.values());
        cmbTypes.setRenderer(new ValueTransformerListCellRenderer(Nameable.TRANSFORMER_NAME));
        cmbTypes.setEnabled(false);
        
        rdbTypes = new JRadioButton(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.types.text"));
        rdbTypes.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                final boolean isSelected = ((JRadioButton)evt.getSource()).isSelected();
                if (isSelected) {
                    mode = Mode.TYPES;
                }
                cmbTypes.setEnabled(isSelected);
            }
        });
        // Selecting the button after adding the listener makes the listener fire, so mode becomes
        // TYPES and cmbTypes is enabled. Swapping these two steps would leave mode null.
        rdbTypes.setSelected(true);
        buttonGroup.add(rdbTypes);
        // cmbTemplates is still null here, so the first layout pass creates the template row only
        // if fixed-port extenders exist.
        setExtenderDatas(extenderDatas);
    }

    public void setExtenderDatas(final Collection<ExtenderData> extenderDatas) {
        this.extenderDatas = extenderDatas;
        updateLayout();
    }

    private void updateLayout() {
        final List<ExtenderData> fixedPortExtenders = new ArrayList<>();
        for (ExtenderData extenderData : extenderDatas) {
            if (extenderData.isStatusFixPort()) {
                fixedPortExtenders.add(extenderData);
            }
        }

        // The grid has two rows when fixed-port extenders exist and one otherwise. For example,
        // three fixed-port extenders give a 2x2 grid with the template row on top.
        setLayout(new GridLayout(fixedPortExtenders.size() > 0 ? 2 : 1, 2));
        // Every call clears the panel and re-adds the rows, so the template row always comes
        // before the types row.
        removeAll();

        if (fixedPortExtenders.size() > 0) {
            // The template widgets are created once and reused on later calls. They start disabled
            // because the types button is the selected one at that point.
            if (cmbTemplates == null) {
                cmbTemplates = new FilterableComboBox(transformer);
                cmbTemplates.setDataCollection(fixedPortExtenders);
                if (cmbTemplates.getItemCount() > 0) {
                    cmbTemplates.setSelectedIndex(0);
                }
                cmbTemplates.setEnabled(false);
            
                rdbTemplate = new JRadioButton(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.template.text"));
                rdbTemplate.addItemListener(new ItemListener() {
    
                    @Override
                    public void itemStateChanged(ItemEvent evt) {
                        final boolean isSelected = ((JRadioButton)evt.getSource()).isSelected();
                        if (isSelected) {
                            mode = Mode.TEMPLATE;
                        }
                        cmbTemplates.setEnabled(isSelected);
                    }
                });
            } else {
                // This keeps the user's previous template across a data refresh when it is still
                // present. Otherwise it falls back to the first entry, which exists because the
                // list is non-empty here.
                final Object lastSelectedItem = cmbTemplates.getSelectedItem();
                cmbTemplates.setDataCollection(fixedPortExtenders);
                cmbTemplates.setSelectedItem(lastSelectedItem);
                if (cmbTemplates.getSelectedIndex() == -1) {
                    cmbTemplates.setSelectedIndex(0);
                }
            }
            add(rdbTemplate);
            add(cmbTemplates);
            buttonGroup.add(rdbTemplate);
        } else if (rdbTemplate != null) {
            // When no fixed-port extenders remain, the template row is left out and its combo is
            // emptied. The types button is also selected, so mode cannot stay TEMPLATE with no
            // visible template.
            cmbTemplates.setDataCollection(fixedPortExtenders);
            rdbTypes.setSelected(true);
        }
        add(rdbTypes);
        add(cmbTypes);
    }

    public Object getSelectedTemplate() {
    	// This returns null until a template row has ever been created. After that it returns the
    	// combo's current item even when mode is TYPES, so callers should check isMode first.
    	return cmbTemplates != null ? cmbTemplates.getSelectedItem() : null;
    }

    public Object getSelectedType() {
    	return cmbTypes.getSelectedItem();
    }

	/**
	 * This returns the Mode recorded by the last selected radio button, not a boolean.
	 */
	public Mode isMode() {
		return mode;
	}

}
