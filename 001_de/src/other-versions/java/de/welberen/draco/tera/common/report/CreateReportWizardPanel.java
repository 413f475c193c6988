/*
 * Presents a wizard step where the user ticks which report contents to include. createComponent
 * fills the checkBoxes map with one checkbox per ReportConstants.Content constant that applies to
 * the current model, plus a select-all box. Every change to a content checkbox fires a change
 * event, so the wizard calls isValid again, and isValid accepts the step once any box is ticked.
 * storeSettings then puts the ticked contents into the WizardDescriptor. isValid and storeSettings
 * read only the map, so before createComponent runs, no content is selectable and isValid returns
 * false.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.WizardDescriptor;

public class CreateReportWizardPanel extends AbstractWizardPanel.Active<Component> {
    
    /**
     * An EnumMap iterates in the Content declaration order, so the list that storeSettings builds
     * follows that order whatever order the boxes were ticked in.
     */
    private final Map<ReportConstants.Content, JCheckBox> checkBoxes = new EnumMap<>(ReportConstants.Content.class);
    private final LookupModifiable lm;
    
    public CreateReportWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return Bundle.CreateReportWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));

        // A single listener is shared by all content boxes; it only fires a change event so the
        // wizard rechecks isValid.
        final ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                fireChangeEvent();
            }
        };

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Without a model in the lookup, no content boxes are added; only select-all appears, and
        // isValid stays false.
        if (model != null) {
            final boolean isSnmp = model.getConfigMetaData().isSnmpVersion();

            for (ReportConstants.Content content : ReportConstants.Content.values()) {
                // In SNMP mode only SYSTEM and USER are offered; every other content is skipped.
                if (isSnmp && !(content.equals(ReportConstants.Content.SYSTEM) || content.equals(ReportConstants.Content.USER))) {
                    continue; // skip, SNMP mode
                }
                // MATRIX_VIEW is offered only when the model is a TeraSwitchDataModel.
                if (!(model instanceof TeraSwitchDataModel) && content.equals(ReportConstants.Content.MATRIX_VIEW)) {
                    continue;
                }
                final JCheckBox chkBox = new JCheckBox(content.getName());
                chkBox.addItemListener(listener);

                final JPanel itemPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                // Only whether the indent is positive matters; any positive value puts the same
                // blank label before the box, since the left-aligned FlowLayout has no indent
                // setting.
                if (content.getIndent() > 0) {
                    itemPanel.add(new JLabel("         ")); // There is no indent, we must fake it.                     
                }
                itemPanel.add(chkBox);
                selectionPanel.add(itemPanel);
                checkBoxes.put(content, chkBox);
            }
        }

        // The blank label fills one grid row as a gap before select-all.
        selectionPanel.add(new JLabel(" "));

        final JCheckBox chkSelectAll = new JCheckBox(Bundle.CreateReportWizardPanel_selectall());
        // Ticking or unticking select-all sets every content box to the same state. Each box whose
        // state changes fires the shared listener, so the wizard is notified even though
        // select-all has no listener of its own.
        chkSelectAll.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                for (final JCheckBox chk : checkBoxes.values()) {
                    chk.setSelected(e.getStateChange() == ItemEvent.SELECTED);
                }
            }
        });
        
        final JPanel itemPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        itemPanel.add(chkSelectAll);
        selectionPanel.add(itemPanel);

        // The GridBagLayout holds one child with default constraints, which keeps the selection
        // list at its preferred size, centered in the panel.
        final JPanel jp = new JPanel(new GridBagLayout());
        jp.setName(CreateReportWizardPanel.class.getCanonicalName());
        jp.add(selectionPanel);
        return jp;
    }

    @Override
    public boolean isValid() {
        // The step is valid as soon as any one content box is ticked.
        for (final JCheckBox chkbox : checkBoxes.values()) {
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

        // The selection is stored under this class's name as a List of Content. Anything that
        // reads the result must use the same key.
        data.putProperty(CreateReportWizardPanel.class.getName(), selectedContent);
    }    
}
