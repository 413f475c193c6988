/*
 * Offers a wizard step where the user picks one existing object, from a collection the subclass
 * supplies, to copy from. The step shows that collection in a filterable combo box.
 * createComponent builds the inner CopyPanel, and storeSettings reads the chosen object back from
 * it, so the component must be created before settings are stored. The selected object, or null,
 * is saved in the wizard descriptor.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;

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

    private int idLength;
    private CopyPanel<T> copyPanel; 
    private Class<? extends T> clazz;
    
    public AbstractCopyFromWizardPanel(final int idLength, final Class<? extends T> clazz) {
        this.idLength = idLength;
        this.clazz = clazz;
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(AbstractAssignToWizardPanel.class, "AbstractCopyFromWizardPanel.name");
    }
    
    @Override
    protected Component createComponent() {
        final JPanel jp = new JPanel(new BorderLayout());
        // getAvailables is called once here, each time the component is built, so objects added
        // later do not appear until the component is rebuilt.
        copyPanel = new CopyPanel<T>(getAvailables(), idLength, clazz);
        jp.add(copyPanel, BorderLayout.CENTER);
        return jp;
    }
    
    abstract protected Collection<T> getAvailables();
    
    @Override
    public void storeSettings(WizardDescriptor data) {
        // The key is this abstract class's name rather than the subclass's, so every subclass
        // writes to the same property. The value is null when nothing is selected.
        data.putProperty(AbstractCopyFromWizardPanel.class.getName(), copyPanel.getSelectedObject());
    }

    /**
     * A left-aligned label plus a combo box whose items are rendered by IdNameObjectTransformer,
     * built from idLength and a string of three spaces.
     */
    private static class CopyPanel<T extends DataObject & CommitRollback & Serializable> extends JPanel {

        private final JLabel lblName;
        private final FilterableComboBox combobox;
        private final Class<? extends T> dataClass;
        
        public CopyPanel(final Collection<T> collection, final int idLength, final Class<? extends T> dataClass) {
            super(new FlowLayout(FlowLayout.LEFT, 2, 5));
            this.dataClass = dataClass;
            
            lblName = new JLabel(NbBundle.getMessage(CopyPanel.class, "CopyPanel.lblName.text"));
            add(lblName);
            
            combobox = new FilterableComboBox(new DataObject.IdNameObjectTransformer(idLength, "   "));
            combobox.setDataCollection(collection);
            // The first item is preselected so that the step has a choice by default. With an
            // empty collection nothing is selected, and getSelectedObject returns null.
            if (combobox.getItemCount() > 0) {
                combobox.setSelectedIndex(0);
            }
            add(combobox);
        }
        
        public T getSelectedObject() {
            if (null == combobox.getSelectedItem()) {
                return null;
            }
            
            // Class.cast throws ClassCastException if the selected item is not an instance of
            // dataClass; the (T) cast only satisfies the compiler.
            return (T) dataClass.cast(combobox.getSelectedItem());
        }
        
    }
    
}
