/*
 * First wizard step: lets the user pick one active remote CPU from a filterable combo box.
 * createComponent fills the box from the TeraConfigDataModel in the lookup and preselects the CPU
 * held by the object reference when its status is remote, otherwise the first entry. Each edit of
 * the box fires a change event so the wizard rechecks isValid, which requires a selection.
 * storeSettings puts the chosen CPU into the wizard descriptor under PROPERTY_IPCPU for the
 * following step.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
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
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class SelectIpCpuWizardPanel extends AbstractWizardPanel.Active<Component> {

    private final static Logger LOG = Logger.getLogger(SelectIpCpuWizardPanel.class.getName());

    /**
     * Key under which the selected CPU is stored in the wizard descriptor.
     */
    public static final String PROPERTY_IPCPU = "SelectIpCpuWizardPanel.remoteCpu";


    
    private final LookupModifiable lm;

    /**
     * Set by createComponent. isValid and storeSettings dereference it, so they must only run
     * after the component has been created.
     */
    private ComponentPanel<FilterableComboBox> cpc;
    
    private final ObjectReference<CpuData> objectReference;

    public SelectIpCpuWizardPanel(LookupModifiable lm, final ObjectReference<CpuData> objectReference) {
        this.lm = lm;
        this.objectReference=objectReference;
    }

    @Override
    public String getName() {
        return Bundle.SelectIpCpuWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new VerticalLayout(4));

        panel.setName(SelectIpCpuWizardPanel.class.getCanonicalName());
        panel.add(new JLabel(Bundle.SelectIpCpuWizardPanel_info_title()));
        panel.add(new OrderedListLabel("1", Bundle.SelectIpCpuWizardPanel_info_step1()));
        cpc = ComponentFactory.createFilterableComboBoxComponent(NbBundle.getBundle(SelectIpCpuWizardPanel.class), "SelectIpCpuWizardPanel.ipCpu", TRANSFORMER_NAME, 100, 150);
        cpc.setInfoVisible(false);
        panel.add(cpc);

        final TeraConfigDataModel model=lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model!=null) {
            // Same filter as the wizard action: only active CPUs whose isRemote is true are
            // offered.
            final Collection<CpuData> remoteCpus = new ArrayList<>();
            for (CpuData cpuData : model.getConfigDataManager().getActiveCpus()) {
                if (cpuData.isRemote()) {
                    remoteCpus.add(cpuData);
                }
            }
            cpc.getComponent().setDataCollection(remoteCpus);            
            // With an empty list nothing is selected, so isValid stays false and the wizard keeps
            // this step invalid.
            if (cpc.getComponent().getItemCount()>0) {
                // The referenced object must be non-null here; its isStatusRemote decides between
                // preselecting it and taking index 0.
                if (objectReference.getObject().isStatusRemote()) {
                    cpc.getComponent().setSelectedItem(objectReference.getObject());
                } else {
                    cpc.getComponent().setSelectedIndex(0);
                }
            }
        }
        cpc.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the InputComponent.modified property triggers fireChangeEvent; the combo
                // box's other property changes are ignored.
                if ("InputComponent.modified".equals(evt.getPropertyName())) {
                    fireChangeEvent();
                }
            }
        });

        return panel;
    }

    @Override
    public boolean isValid() {
        final Object selectedItem=cpc.getComponent().getSelectedItem();
        
        return selectedItem!=null;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty(PROPERTY_IPCPU, cpc.getComponent().getSelectedItem());
    }
    
   
}
