/*
 * Builds a wizard step where the user picks one object from a collection that a subclass supplies,
 * and saves that pick in the wizard descriptor. createComponent asks getAvailables for the objects
 * and puts them into a CopyPanel. storeSettings later reads the selection back from that panel.
 * copyPanel is set only in createComponent, so storeSettings depends on the component having been
 * built first. The pick is stored under this class's name, so later wizard code can read it with
 * the same key.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.Serializable;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public abstract class AbstractCopyFromWizardPanel<T extends DataObject & CommitRollback & Serializable> extends AbstractWizardPanel.Active<Component> {

    /**
     * Passed on to the combo box's transformer when each entry is rendered.
     */
    private final int idLength;
    private CopyPanel<T> copyPanel;
    private final Class<? extends T> clazz;

    public AbstractCopyFromWizardPanel(final int idLength, final Class<? extends T> clazz) {
        this.idLength = idLength;
        this.clazz = clazz;
    }

    @Override
    public String getName() {
        // NbBundle finds messages by package, and AbstractAssignToWizardPanel is in this same
        // package, so the key is read from the same Bundle.
        return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractCopyFromWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel jp = new JPanel(new BorderLayout());

        jp.setName(AbstractCopyFromWizardPanel.class.getCanonicalName());
        // getAvailables is called every time the component is built, and only the last CopyPanel
        // is kept for storeSettings.
        copyPanel = new CopyPanel<T>(getAvailables(), idLength, clazz);
        jp.add(copyPanel, BorderLayout.CENTER);

        return jp;
    }
    
    protected abstract Collection<T> getAvailables();
    
    @Override
    public void storeSettings(WizardDescriptor data) {
        // Stores null when nothing is selected, which happens when the available collection was
        // empty.
        data.putProperty(AbstractCopyFromWizardPanel.class.getName(), copyPanel.getSelectedObject());
    }
    
    private static class CopyPanel<T extends DataObject & CommitRollback & Serializable> extends JPanel {
        private final JLabel  lblName;
        private final FilterableComboBox combobox;
        private final Class<? extends T> dataClass;

        CopyPanel(final Collection<T> collection, final int idLength, final Class<? extends T> dataClass) {
            super(new FlowLayout(FlowLayout.LEFT, 2, 5));
            this.dataClass = dataClass;
            lblName = new JLabel(NbBundle.getMessage(CopyPanel.class, "CopyPanel.lblName.text"));
            lblName.setName("CopyPanel.lblName.text");
            add(lblName);
            // idLength and a three-space separator go to the transformer that turns each data
            // object into its displayed entry.
            combobox = new FilterableComboBox(new DataObject.IdNameObjectTransformer(idLength, "   "));
            combobox.setDataCollection(collection);
            // The first entry is preselected only if there is one, so an empty collection leaves
            // the combo box with no selection.
            if (combobox.getItemCount() > 0) {
                combobox.setSelectedIndex(0);
            }
            add(combobox);
        }
        
        public T getSelectedObject() {
            // Checked first so that a missing selection returns null; dataClass.cast would throw
            // ClassCastException for an item of another type.
            if (null == combobox.getSelectedItem()) {
                return null;
            } else {
                return dataClass.cast(combobox.getSelectedItem());
            }
        }
        
    }
}
