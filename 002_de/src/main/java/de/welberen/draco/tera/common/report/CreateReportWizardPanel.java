/*
 * Wizard step that lets the user choose which report contents to include, with one checkbox per
 * content kind. Each toggle fires a change event so the wizard rechecks validity, which needs at
 * least one ticked box. storeSettings then writes the ticked kinds into the wizard descriptor.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.SwitchDataModel;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.WizardDescriptor;

public class CreateReportWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * EnumMap iterates in enum declaration order, so the stored list follows that order rather
     * than click order.
     */
    private final Map<ReportConstants.Content, JCheckBox> checkBoxes = new EnumMap<>(ReportConstants.Content.class);
    private LookupModifiable lm;

    public CreateReportWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return Bundle.CreateReportWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        // Zero rows with one column stacks the checkboxes vertically; the outer GridBagLayout
        // centres that column.
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        ItemListener listener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                fireChangeEvent();
            }
        };
        // When no SwitchDataModel is found, MATRIX_VIEW gets no checkbox and so can never be
        // selected or stored.
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        for (ReportConstants.Content content : ReportConstants.Content.values()) {
            if(model != null || !content.equals(ReportConstants.Content.MATRIX_VIEW)) {
                JCheckBox chkBox = new JCheckBox(content.getName());
                chkBox.addItemListener(listener);
                selectionPanel.add(chkBox);
                checkBoxes.put(content, chkBox);
            }
        }
        JPanel jp = new JPanel(new GridBagLayout());
        jp.add(selectionPanel);
        return jp;
    }

    @Override
    public boolean isValid() {
        // Until createComponent has run, the map is empty and this returns false.
        for (JCheckBox chkbox : checkBoxes.values()) {
            if (chkbox.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        final List<ReportConstants.Content> selectedContent = new ArrayList<>();
        for (Map.Entry<ReportConstants.Content, JCheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                selectedContent.add(entry.getKey());
            }
        }
        // The list is stored even when empty, keyed by this class's fully qualified name, which
        // the reader must use.
        data.putProperty(CreateReportWizardPanel.class.getName(), selectedContent);
    }
}
