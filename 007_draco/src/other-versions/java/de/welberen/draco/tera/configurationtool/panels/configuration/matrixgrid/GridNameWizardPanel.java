/*
 * Wizard step that asks for a grid name, prefilled from the current system name, and writes that
 * name into each entry whose authentication is valid. readSettings reads the entries stored under
 * "AccessWizardPanel.data.valid" and disables the field when no entry needs a grid. storeSettings
 * updates those same entry objects in place instead of putting a new property into the descriptor.
 * Each text edit fires a change event, so isValid is checked again.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class GridNameWizardPanel extends AbstractWizardPanel.Active<Component> {

    private ComponentPanel<TextField> tfcGridname;
    /**
     * Set by readSettings; storeSettings relies on it being non-null.
     */
    private Collection<GridWizardData> accessDatas;
    private LookupModifiable lm;

    public GridNameWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new VerticalLayout(4));
        panel.add(new JLabel(NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info")));
        panel.add(new JLabel(" "));
        panel.add(new JLabel(NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.title")));
        panel.add(new OrderedListLabel("1", NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.step1")));
        panel.add(tfcGridname = ComponentFactory.createTfComponent(NbBundle.getBundle(MatrixGridWizardPanel.class),
                "MatrixGridWizardPanel.gridname",
                100, 200));
        tfcGridname.setInfoVisible(false);


        tfcGridname.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the input component's modified notification triggers a re-check; the text
                // field's other property changes are ignored.
                if ("InputComponent.modified".equals(evt.getPropertyName())) {
                    fireChangeEvent();
                }
            }
        });
        return panel;
    }

    @Override
    public boolean isValid() {
        // Checks the text even when readSettings has disabled the field, so the step needs a
        // non-empty name in both cases.
        return !tfcGridname.getComponent().getText().isEmpty();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        accessDatas = (Collection<GridWizardData>) data.getProperty("AccessWizardPanel.data.valid");

        // check if all data should be deleted
        // if so, input for grid is not necessary
        boolean deleteAll = true;
        // deleteAll stays true when every entry is marked for deletion or has empty
        // authentication, and also when the collection is empty. A single entry that is neither is
        // enough to enable the field.
        for (GridWizardData accessData : accessDatas) {
            if (!accessData.isStatusDelete() && !accessData.isAuthenticationEmpty()) {
                deleteAll = false;
                break;
            }
        }
        tfcGridname.setEnabled(!deleteAll);

        // init with current Gridname
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Runs on every readSettings, including a return via Previous, so any text typed earlier
        // is replaced by the stored system name.
        tfcGridname.getComponent().setText(model.getConfigData().getSystemConfigData().getSystemData().getName());
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        for (GridWizardData accessData : accessDatas) {
            // Entries without valid authentication keep their earlier grid name.
            if (accessData.isAuthenticationStatusValid()) {
                accessData.setGridname(tfcGridname.getComponent().getText());
            }
        }
    }
}
