/*
 * Lets the user choose how an extender is defined: copy an existing fixed-port extender as a
 * template, or pick one of the predefined extender types. Two radio buttons share a button group,
 * and each one's listener records the current Mode and enables only its own combo box. The
 * constructor starts in TYPES mode, then setExtenderDatas rebuilds the grid, adding a template row
 * only when at least one fixed-port extender is present. Callers read isMode, then
 * getSelectedTemplate or getSelectedType to match.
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
    /**
     * Extender types for the types combo box, each with a localized display name and a flag
     * deciding whether it is listed when the model is a TeraSwitchDataModel.
     */
    public enum Types implements Nameable {
        CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.conext.text"), false),
        CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.cpuext.text"), false),
        USB_CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.usbconext.text"), true),
        USB_CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.usbcpuext.text"), true),
        CUST_CON_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.custconext.text"), true),
        CUST_CPU_EXT(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.custcpuext.text"), true);

        private String name;
        private boolean onlineAvailable;

        Types(final String name, final boolean onlineAvailable) {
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
         * Walks values() in declaration order and keeps only flagged constants, so with the flags
         * above it returns the two USB and the two custom types.
         */
        public static Types[] onlineAvailableValues() {
            List<Types> types = new ArrayList<>();
            for (Types t : values()) {
                if (t.isOnlineAvailable()) {
                    types.add(t);
                }
            }
            return types.toArray(new Types[0]);
        }
    }

    public enum Mode {TEMPLATE, TYPES}
    private FilterableComboBox cmbTemplates;
    private JRadioButton rdbTemplate;
    private final JComboBox cmbTypes;

    private final JRadioButton rdbTypes;

    /**
     * Set only by the radio-button listeners, so it stays null until the first one fires.
     */
    private Mode mode;

    /**
     * removeNotify clears whatever collection is held here, and since it is the caller's own
     * reference, the caller's collection is emptied too.
     */
    private Collection<ExtenderData> extenderDatas = Collections.emptyList();

    private ObjectTransformer transformer;

    private ButtonGroup buttonGroup = new ButtonGroup();

    public TemplateChoicePanel(final ConfigDataModel model, final Collection<ExtenderData> extenderDatas, final ObjectTransformer transformer) {
        this.transformer = transformer;
        setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.templates.text")));
        if (model instanceof TeraSwitchDataModel) {
            cmbTypes = new JComboBox(Types.onlineAvailableValues());
        } else {
            cmbTypes = new JComboBox(Types.values());
        }
        cmbTypes.setRenderer(new ValueTransformerListCellRenderer(Nameable.TRANSFORMER_NAME));
        cmbTypes.setEnabled(false);
        rdbTypes = new JRadioButton(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.types.text"));
        rdbTypes.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Item listeners fire on deselection as well as selection, so a deselection only
                // disables this box and leaves mode to the newly selected button.
                final boolean isSelected = ((JRadioButton) e.getSource()).isSelected();
                if (isSelected) {
                    mode = Mode.TYPES;
                }
                cmbTypes.setEnabled(isSelected);
            }
        });
        // The listener is already attached, so this fires it: mode becomes TYPES and the types
        // combo is enabled.
        rdbTypes.setSelected(true);
        buttonGroup.add(rdbTypes);
        // Must run after rdbTypes and cmbTypes exist, because updateLayout adds both to the panel.
        setExtenderDatas(extenderDatas);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Runs when the panel leaves its container, releasing the extender list.
        extenderDatas.clear();
    }

    public void setExtenderDatas(final Collection<ExtenderData> extenderDatas) {
        this.extenderDatas = extenderDatas;
        updateLayout();
    }

    /**
     * Rebuilds the whole grid. With two fixed-port extenders it is 2x2, with the template row
     * above the types row, and with none it is 1x2 holding only the types row.
     */
    private void updateLayout() {
        final List<ExtenderData> fixedPortExtenders = new ArrayList<>();
        for (ExtenderData extenderData : extenderDatas) {
            if (extenderData.isStatusFixPort()) {
                fixedPortExtenders.add(extenderData);
            }
        }
        setLayout(new GridLayout(fixedPortExtenders.size() > 0 ? 2 : 1, 2));
        removeAll();
        if (fixedPortExtenders.size() > 0) {
            // Template controls are built once, on the first fixed-port data, and reused later so
            // their selection and listener survive rebuilds.
            if (cmbTemplates == null) {
                cmbTemplates = new FilterableComboBox(transformer);
                cmbTemplates.setDataCollection(fixedPortExtenders);
                if (cmbTemplates.getItemCount() > 0) {
                    cmbTemplates.setSelectedIndex(0);
                }
                // Starts disabled because the types button is selected at that point.
                cmbTemplates.setEnabled(false);
                rdbTemplate = new JRadioButton(NbBundle.getMessage(TemplateChoicePanel.class, "TemplateChoicePanel.template.text"));

                rdbTemplate.addItemListener(new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        final boolean isSelected = ((JRadioButton) e.getSource()).isSelected();
                        if (isSelected) {
                            mode = Mode.TEMPLATE;
                        }
                        cmbTemplates.setEnabled(isSelected);
                    }
                });
            } else {
                // Keeps the previous choice if it is still in the new data, otherwise falls back
                // to the first entry, which exists because the list is non-empty here.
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
        // The types row is always added last, so it sits below any template row.
        add(rdbTypes);
        add(cmbTypes);
    }

    /**
     * Returns null if no fixed-port extender has ever been supplied, since the template combo is
     * then never created.
     */
    public Object getSelectedTemplate() {
        return cmbTemplates != null ? cmbTemplates.getSelectedItem() : null;
    }

    public Object getSelectedType() {
        return cmbTypes.getSelectedItem();
    }

    /**
     * TEMPLATE means the answer is in getSelectedTemplate, TYPES means it is in getSelectedType.
     */
    public Mode isMode() {
        return mode;
    }

}
