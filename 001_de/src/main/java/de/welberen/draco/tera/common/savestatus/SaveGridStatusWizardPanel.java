/*
 * Wizard step that asks whether to save the whole grid or only the matrix. Its two radio buttons
 * appear only when a TeraConfigDataModel is in lm's lookup, and grid is preselected. storeSettings
 * writes the choice as a Boolean keyed by this class's name. The file chooser step reads that
 * value to switch between folder and file selection, so this step has to come before it.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.WizardDescriptor;

public class SaveGridStatusWizardPanel extends AbstractWizardPanel.Active<Component> {
    
    private final LookupModifiable lm;
    private JRadioButton rbGridSave;
    private JRadioButton rbMatrixSave;
    
    public SaveGridStatusWizardPanel(final LookupModifiable lm) {
        this.lm = lm;
    }
    
    @Override
    public String getName() {
        return Bundle.SaveGridStatusWizardPanel_name();
    }

    @Override
    protected Component createComponent() {

        // One column, any number of rows, 5 pixel gaps.
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);           
        if (null != model) {
            rbGridSave = new JRadioButton(Bundle.SaveGridStatusWizardPanel_savegrid());
            rbGridSave.setSelected(true);
            rbMatrixSave = new JRadioButton(Bundle.SaveGridStatusWizardPanel_savematrix());
            final ButtonGroup bg = new ButtonGroup();
            bg.add(rbGridSave);
            bg.add(rbMatrixSave);

            selectionPanel.add(rbGridSave);
            selectionPanel.add(rbMatrixSave);
        }

        // A GridBagLayout with a single unconstrained child keeps the button column centred.
        final JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setName(SaveGridStatusWizardPanel.class.getCanonicalName());
        innerPanel.add(selectionPanel);

        return innerPanel;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        super.storeSettings(data);
        // Stores false when no model was found and the buttons were never created, so the chooser
        // step stays in file mode.
        data.putProperty(SaveGridStatusWizardPanel.class.getName(), null != rbGridSave && rbGridSave.isSelected());
    }

}
