/*
 * The first wizard step. It shows a title, a numbered instruction and a filterable combo box
 * listing the active CPUs that report isRemote(). createComponent fills the combo box and
 * preselects either the referenced CPU or the first entry. Later edits to the combo box fire a
 * change event to the panel's listeners, and isValid holds only while an item is selected.
 * storeSettings writes the selection into the wizard descriptor under PROPERTY_IPCPU.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.FilterableComboBox;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class SelectIpCpuWizardPanel extends AbstractWizardPanel.Active<Component> {


    private static final System.Logger LOG = System.getLogger(SelectIpCpuWizardPanel.class.getName());
    /**
     * Descriptor property key under which storeSettings puts the selected CPU.
     */
    public static final String PROPERTY_IPCPU = "SelectIpCpuWizardPanel.remoteCpu";

    private final LookupModifiable lm;

    /**
     * Assigned in createComponent; isValid and storeSettings dereference it, so createComponent
     * must have run first.
     */
    private ComponentPanel<FilterableComboBox> cpc;
    private final ObjectReference<CpuData> objectReference;

    public SelectIpCpuWizardPanel(LookupModifiable lm, ObjectReference<CpuData> objectReference) {
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public String getName() {
        return Bundle.SelectIpCpuWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new VerticalLayout(4));
        panel.setName(SelectIpCpuWizardPanel.class.getCanonicalName());
        //intro
        final JLabel lblTitle = new JLabel(Bundle.SelectIpCpuWizardPanel_info_title());
        // Component names are fixed keys rather than localized texts.
        lblTitle.setName("SelectIpCpuWizardPanel.info.title");
        panel.add(lblTitle);

        final OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.SelectIpCpuWizardPanel_info_step1());
        lblStep1.setName("SelectIpCpuWizardPanel.info.step1");
        panel.add(lblStep1);
        //ip-cpu
        cpc = ComponentFactory.createFilterableComboBoxComponent(NbBundle.getBundle(SelectIpCpuWizardPanel.class),
                "SelectIpCpuWizardPanel.ipCpu", TRANSFORMER_NAME, 100, 150);

        // The component's info area is hidden.
        cpc.setInfoVisible(false);
        panel.add(cpc);
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Without a TeraConfigDataModel the combo box stays empty, so isValid returns false.
        if (null != model) {
            final Collection<CpuData> remoteCpus = new ArrayList<>();
            for (CpuData cpuData : model.getConfigDataManager().getActiveCpus())
                if (cpuData.isRemote()) {
                    remoteCpus.add(cpuData);
                }
            cpc.getComponent().setDataCollection(remoteCpus);

            // Preselection happens only when at least one remote CPU was found.
            if (cpc.getComponent().getItemCount() > 0) {
                // objectReference must hold a CPU here. If it is status-remote and not a session,
                // it is selected; otherwise the first entry is chosen.
                if(objectReference.getObject().isStatusRemote() && !objectReference.getObject().isSession()) {
                    cpc.getComponent().setSelectedItem(objectReference.getObject());
                } else {
                    cpc.getComponent().setSelectedIndex(0);
                }

            }
        }

        // The listener is registered after the initial selection is made.
        cpc.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("InputComponent.modified".equals(evt.getPropertyName()))
                    fireChangeEvent();
            }
        });

        return panel;

    }

    @Override
    public boolean isValid() {
        // A null selection, as with no remote CPUs, keeps the step from validating.
        final Object selectedItem = cpc.getComponent().getSelectedItem();
        return selectedItem != null;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Stores the selected item as it is, or null when nothing is selected.
        data.putProperty(PROPERTY_IPCPU, cpc.getComponent().getSelectedItem());
    }
}
