/*
 * Wizard step that collects a grid name and an optional info text and writes them into the
 * applicable GridWizardData entries. readSettings takes the entries and the online flag from the
 * descriptor, enables or disables the inputs, and prefills both fields from the system data of the
 * current configuration model. storeSettings copies the inputs into the entries. isValid checks
 * the name, and each edit to the name fires a change event so the wizard runs that check again.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextArea;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.documents.RestrictedDocument;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
    private ComponentPanel<CheckBox> chkGridInfo;
    private ComponentPanel<TextArea> taGridInfo;
    /**
     * Set in readSettings and iterated in storeSettings, so settings have to be read before they
     * are stored.
     */
    private Collection<GridWizardData> accessDatas;
    private final LookupModifiable lm;
    /**
     * When true, only entries with valid authentication receive the name and info in
     * storeSettings.
     */
    private boolean isOnline;
    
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
        panel.setName(GridNameWizardPanel.class.getCanonicalName());
        
        final JLabel lblInfo = new JLabel(NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info"));
        lblInfo.setName("GridNameWizardPanel.info");
        panel.add(lblInfo);
        panel.add(new JLabel(" "));
        
        final JLabel lblTitle = new JLabel(NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.title"));
        lblTitle.setName("GridNameWizardPanel.info.title");
        panel.add(lblTitle);
        final OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.step1"));
        lblStep1.setName("GridNameWizardPanel.info.step1");
        panel.add(lblStep1);
        final OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.step2"));
        lblStep2.setName("GridNameWizardPanel.info.step2");
        panel.add(lblStep2);
        
        panel.add(tfcGridname = ComponentFactory.createTfComponent(NbBundle.getBundle(GridNameWizardPanel.class), "GridNameWizardPanel.gridname", 120, 200));
        // Caps input at 16 characters, the same limit that isValid checks.
        tfcGridname.getComponent().setDocument(new LengthLimitationDocument(16));
        tfcGridname.setInfoVisible(false);
        tfcGridname.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only modification events trigger a change event, which makes the wizard call
                // isValid again.
                if ("InputComponent.modified".equals(evt.getPropertyName()))
                    fireChangeEvent();
            }
        });
        panel.add(chkGridInfo = ComponentFactory.createCkbComponent(NbBundle.getBundle(GridNameWizardPanel.class), "GridNameWizardPanel.chk.gridinfo", 120));     
        chkGridInfo.setInfoVisible(false);
        chkGridInfo.getComponent().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The info area is usable only while the checkbox is ticked, and it starts
                // disabled below.
                taGridInfo.setEnabled(chkGridInfo.getComponent().isSelected());
            }
        });
        panel.add(taGridInfo = ComponentFactory.createTaComponent(NbBundle.getBundle(GridNameWizardPanel.class), "GridNameWizardPanel.gridinfo", 120, 100, 60));
        taGridInfo.setEnabled(false);
        taGridInfo.getComponent().setDocument(new RestrictedDocument(64, '\t', '\n'));
        
        return panel;
    }
        
    @Override
    public boolean isValid() {
        final String text = tfcGridname.getComponent().getText();
        boolean isValid = true;
        String errorText = "";
        if (isValid) {
            // A null text counts as valid, while an empty name or one longer than 16 fails. For
            // example, "" gives false and shows the error5 message.
            isValid = (text == null || !text.isEmpty() && text.length() <= 16);
            if (!isValid)
                errorText = NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.name.error5");
        }
        // An empty error text clears the message left by an earlier invalid name.
        tfcGridname.setErrorText(errorText);
        return isValid;
    }
 
    @Override
    public void readSettings(WizardDescriptor data) {
        accessDatas = (Collection<GridWizardData>)data.getProperty("WizardPanel.data.valid");
        // The online flag is unboxed here, so this property must be set or a NullPointerException
        // follows.
        isOnline = (Boolean)data.getProperty("WizardPanel.online");
        
        // Offline, the enabled states are left unchanged. Online, the inputs are disabled unless
        // some entry is neither marked for delete nor without authentication data. For example,
        // [deleted, empty authentication] disables them, while one kept entry with authentication
        // data enables them.
        if (isOnline) {
            boolean deleteAll = true;
            for (final GridWizardData accessData : accessDatas) {
                if (!accessData.isStatusDelete() && !accessData.isAuthenticationEmpty()) {
                    deleteAll = false;
                    break;
                }
            }
            tfcGridname.setEnabled(!deleteAll);
            chkGridInfo.setEnabled(!deleteAll);
            // The info area also needs the checkbox ticked, matching the checkbox listener.
            taGridInfo.setEnabled(!deleteAll && chkGridInfo.getComponent().isSelected());
        }
        
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Both fields are refilled from the model each time settings are read, replacing earlier
        // input; the data model must be present in the lookup.
        tfcGridname.getComponent().setText(model.getConfigData().getSystemConfigData().getSystemData().getName());
        taGridInfo.getComponent().setText(model.getConfigData().getSystemConfigData().getSystemData().getInfo());
    }
    
    @Override
    public void storeSettings(WizardDescriptor data) {
        for (final GridWizardData accessData : accessDatas) {
            // Online, entries without valid authentication are skipped, and offline every entry
            // gets the values. The info text is stored even when the checkbox is off, and the
            // enabled flag records that state.
            if (isOnline && !accessData.isAuthenticationStatusValid())
                continue;
            accessData.setGridname(tfcGridname.getComponent().getText());
            accessData.setInfoEnabled(chkGridInfo.getComponent().isSelected());
            accessData.setInfo(taGridInfo.getComponent().getText());
        }
    }
}
