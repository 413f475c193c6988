/*
 * Lets the user pick either an existing fixed-port extender as a template or an extender type from
 * a fixed list. Two radio buttons in one ButtonGroup each enable their own combo box and record
 * the choice in mode. Callers read that choice with isMode, together with getSelectedTemplate or
 * getSelectedType. setExtenderDatas rebuilds the grid and adds the template row only while at
 * least one fixed-port extender is present. When the data model is a TeraSwitchDataModel, the type
 * list shrinks to the online-available types.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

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
    public static enum Mode {
        TEMPLATE, TYPES;
    }

    /**
     * Extender types with a localized display name; the flag marks the types still offered when
     * the model is a switch model.
     */
    public static enum Types implements Nameable {

        CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.conext.text"), false),
        CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.cpuext.text"), false),
        USB_CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.usbconext.text"), true),
        USB_CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.usbcpuext.text"), true),
        CUST_CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.custconext.text"), true),
        CUST_CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.custcpuext.text"), true);

        private String name;
        private boolean onlineAvailable;

        private Types(String name, boolean onlineAvailable) {
            this.name = name;
            this.onlineAvailable = onlineAvailable;
        }

        @Override
        public String getName() {
            return name;
        }

        public boolean isOnlineAvailable() {
            return onlineAvailable;
        }

         /**
          * Filters values() in declaration order; with the flags above it yields USB_CON_EXT,
          * USB_CPU_EXT, CUST_CON_EXT and CUST_CPU_EXT.
          */
         public static Types[] onlineAvailableValues() {
            List<Types> types = new ArrayList<>();

            for (Types t : Types.values()) {
                if (t.isOnlineAvailable()) {
                    types.add(t);
                }
            }

            return types.toArray(new Types[0]);
        }
    };


    private FilterableComboBox cmbTemplates;
    private JRadioButton rdbTemplate;
    private final JComboBox<Types> cmbTypes;
    private final JRadioButton rdbTypes;
    /**
     * Set only by the radio listeners; because rdbTypes is selected in the constructor, mode is
     * already TYPES right after construction.
     */
    private Mode mode;

    private Collection<ExtenderData> extenderDatas = Collections.emptyList();
    private ObjectTransformer transformer;

    private ButtonGroup buttonGroup = new ButtonGroup();

    public TemplateChoicePanel(ConfigDataModel model, Collection<ExtenderData> extenderDatas, ObjectTransformer transformer) {
        this.transformer = transformer;
        setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.templates.text")));

        if (model instanceof TeraSwitchDataModel) {
            cmbTypes = new JComboBox<>(Types.onlineAvailableValues());
        } else {
            cmbTypes = new JComboBox<>(Types.values());
        }

        cmbTypes.setRenderer(new ValueTransformerListCellRenderer(Nameable.TRANSFORMER_NAME));
        cmbTypes.setEnabled(false);

        rdbTypes = new JRadioButton(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.types.text"));
        // Fires on both selection and deselection; only selection writes mode, while the combo's
        // enabled state follows the button either way.
        rdbTypes.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = ((JRadioButton) e.getSource()).isSelected();
                if (isSelected) {
                    mode = Mode.TYPES;
                }
                cmbTypes.setEnabled(isSelected);
            }
        });
        // Selecting here fires the listener above, which sets mode to TYPES and enables cmbTypes
        // before any template button exists.
        rdbTypes.setSelected(true);

        buttonGroup.add(rdbTypes);

        setExtenderDatas(extenderDatas);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Empties the same collection object last passed to setExtenderDatas, not a copy of it.
        extenderDatas.clear();
    }

    public void setExtenderDatas(Collection<ExtenderData> extenderDatas) {
        this.extenderDatas = extenderDatas;
        updateLayout();
    }

    private void updateLayout() {
        List<ExtenderData> fixedPortExtenders = new ArrayList<>();

        for (ExtenderData extenderData : extenderDatas) {
            if (extenderData.isStatusFixPort()) {
                fixedPortExtenders.add(extenderData);
            }
        }

        // The grid has two rows, template then type, when any fixed-port extender exists, and one
        // row otherwise; for example, three extenders with one fixed port give 2 x 2, and none
        // give 1 x 2.
        setLayout(new GridLayout(fixedPortExtenders.size() > 0 ? 2 : 1, 2));

        // All children are removed and added again on every call, so the template row always comes
        // before the type row.
        removeAll();
        if (fixedPortExtenders.size() > 0) {
            // Template controls are built lazily on the first call that finds a fixed-port
            // extender and are reused afterwards.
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
                    public void itemStateChanged(ItemEvent e) {
                        boolean isSelected = ((JRadioButton) e.getSource()).isSelected();
                        if (isSelected) {
                            mode = Mode.TEMPLATE;
                        }
                        cmbTemplates.setEnabled(isSelected);
                    }
                });
            } else {
                // Keeps the previous choice when it is still in the new data; otherwise falls back
                // to the first entry.
                Object lastSelectedItem = cmbTemplates.getSelectedItem();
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
            cmbTemplates.setDataCollection(fixedPortExtenders);
            rdbTypes.setSelected(true);
        }
        add(rdbTypes);
        add(cmbTypes);
    }

    public Object getSelectedTemplate() {
        // Null until the template controls have been built.
        return cmbTemplates != null ? cmbTemplates.getSelectedItem() : null;
    }

    public Object getSelectedType() {
        return cmbTypes.getSelectedItem();
    }

    public Mode isMode() {
        return mode;
    }
}
