/*
 * Collects the grid name and optional grid info text in a wizard step and writes them into the
 * affected GridWizardData entries. createComponent builds a name field limited to 16 characters,
 * an info checkbox, and a 64-character info area that the checkbox enables. Edits to the name fire
 * a change event so isValid is evaluated again. readSettings takes the valid entries and the
 * online flag from the wizard properties, sets enablement and fills both texts from the system
 * data. storeSettings then copies the current inputs into the entries. createComponent has to run
 * before the other methods, which use its fields.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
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

/**
 * WizardPanel to read matrix grid data.
 *
 */
public class GridNameWizardPanel extends AbstractWizardPanel.Active<Component> {

    private ComponentPanel<TextField> tfcGridname;
    private ComponentPanel<CheckBox> chkGridInfo;
    private ComponentPanel<TextArea> taGridInfo;
    /**
     * The entries are taken from the wizard property WizardPanel.data.valid in readSettings and
     * changed in place by storeSettings.
     */
    private Collection<GridWizardData> accessDatas;
    private final LookupModifiable lm;
    /**
     * When this online flag is true, field enablement depends on the entries, and storeSettings
     * skips entries without a valid authentication status.
     */
    private boolean isOnline;

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    /**
     * Creates a new instance of <code>GridNameWizardPanel</code>
     *
     * @param lm
     */
    public GridNameWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }
    // </editor-fold>

    @Override
    public String getName() {
        return NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.name");
    }

    @Override
    protected Component createComponent() {       
        final JPanel panel = new JPanel(new VerticalLayout(4));
        panel.setName(GridNameWizardPanel.class.getCanonicalName());

        panel.add(new JLabel(NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info")));
        panel.add(new JLabel(" "));
        panel.add(new JLabel(NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.title")));
        panel.add(new OrderedListLabel("1", NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.step1")));
        panel.add(new OrderedListLabel("2", NbBundle.getMessage(GridNameWizardPanel.class, "GridNameWizardPanel.info.step2")));

        panel.add(tfcGridname = ComponentFactory.createTfComponent(NbBundle.getBundle(MatrixGridWizardPanel.class), "MatrixGridWizardPanel.gridname", 120, 200));
        // The name is held to 16 characters, the same limit that isValid checks.
        tfcGridname.getComponent().setDocument(new LengthLimitationDocument(16));
        tfcGridname.setInfoVisible(false);
        tfcGridname.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only the component's modified notification is forwarded, so other property
                // changes on the field do not start validation again.
                if ("InputComponent.modified".equals(evt.getPropertyName())) {
                    fireChangeEvent();
                }
            }
        });
        panel.add(chkGridInfo = ComponentFactory.createCkbComponent(NbBundle.getBundle(MatrixGridWizardPanel.class), "MatrixGridWizardPanel.chk.gridinfo", 120));
        chkGridInfo.setInfoVisible(false);
        chkGridInfo.getComponent().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The info area can be used only while the checkbox is selected.
                taGridInfo.setEnabled(chkGridInfo.getComponent().isSelected());
            }
        });
        panel.add(taGridInfo = ComponentFactory.createTaComponent(NbBundle.getBundle(MatrixGridWizardPanel.class), "MatrixGridWizardPanel.gridinfo", 120, 100, 60));
        taGridInfo.setEnabled(false);
        // The info text uses a RestrictedDocument with a limit of 64 and the characters tab and
        // newline.
        taGridInfo.getComponent().setDocument(new RestrictedDocument(64, '\t', '\n'));
        
        return panel;
    }

    @Override
    public boolean isValid() {
        final String text = tfcGridname.getComponent().getText();
        // The name is valid at 1 to 16 characters, and a name made only of spaces still counts as
        // non-empty.
        return !text.isEmpty() && text.length() <= 16;
    }

    // <editor-fold defaultstate="collapsed" desc="Events">
    @Override
    public void readSettings(final WizardDescriptor data) {
        accessDatas = (Collection<GridWizardData>) data.getProperty("WizardPanel.data.valid");
        // The cast unboxes the property, so it must hold a Boolean before this panel is entered.
        isOnline = (Boolean) data.getProperty("WizardPanel.online");

        // The fields are disabled if every entry is either marked for deletion or has empty
        // authentication; an empty collection counts the same way. Otherwise they are enabled
        // again.
        if (isOnline) {
            boolean deleteAll = true;
            for (GridWizardData accessData : accessDatas) {
                if (!accessData.isStatusDelete() && !accessData.isAuthenticationEmpty()) {
                    deleteAll = false;
                    break;
                }
            }

            tfcGridname.setEnabled(!deleteAll);
            chkGridInfo.setEnabled(!deleteAll);
            taGridInfo.setEnabled(!deleteAll && chkGridInfo.getComponent().isSelected());

        }

        // Both texts are reset from the system data on every call, so earlier edits in this step
        // are replaced.
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        tfcGridname.getComponent().setText(model.getConfigData().getSystemConfigData().getSystemData().getName());
        taGridInfo.getComponent().setText(model.getConfigData().getSystemConfigData().getSystemData().getInfo());

    }

    @Override
    public void storeSettings(WizardDescriptor data) {

        for (GridWizardData accessData : accessDatas) {
            // When online, entries whose authentication status is not valid keep their old name
            // and info; offline, every entry is updated. This test uses the authentication status,
            // while readSettings looks at empty authentication and delete status.
            if (isOnline && !accessData.isAuthenticationStatusValid()) {
                continue;
            }
            accessData.setGridname(tfcGridname.getComponent().getText());
            accessData.setInfoEnabled(chkGridInfo.getComponent().isSelected());
            accessData.setInfo(taGridInfo.getComponent().getText());
        }

    }
    // </editor-fold>
}
