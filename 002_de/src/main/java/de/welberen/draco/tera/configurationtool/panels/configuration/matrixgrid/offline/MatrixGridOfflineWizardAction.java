/*
 * Menu action that opens the offline matrix grid wizard. AbstractWizardAction gets its iterator
 * from getWizardIterator, and the iterator builds six panels that share the LookupModifiable
 * handed to the constructor. The output files are written by GridFileMergeWizardPanel during the
 * wizard, so finishing the wizard produces no objects.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.offline;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridMergeWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridNameWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.MatrixGridWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.PreparationWizardPanel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MatrixGridOfflineWizardAction extends AbstractWizardAction {
    
    /**
     * Shared lookup passed to the iterator and, through it, to the panels that take one.
     */
    private final LookupModifiable lm;
    
    public MatrixGridOfflineWizardAction(LookupModifiable lm) {
        super(NbBundle.getMessage(MatrixGridOfflineWizardAction.class, "WizardAction.title"));
        this.lm=lm;
    }
    
    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new MatrixGridWizardIterator(lm);
    }
    
    private static final class MatrixGridWizardIterator extends ProgressInstantiatingWizardIterator {
        
        private final LookupModifiable lm;
      
        MatrixGridWizardIterator(LookupModifiable lm) {
            this.lm=lm;
        }
       
        /**
         * The panel order is the step order; GridFileMergeWizardPanel comes last and reads the
         * collection stored in the descriptor under GridMergeWizardPanel's class name.
         */
        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // A new change support bound to this iterator is added to the shared lookup each time
            // the panels are created.
            CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
            lm.addLookupItem(pcs);
            panels.add(new PreparationWizardPanel());
            panels.add(new AddConfigWizardPanel(lm));
            panels.add(new GridNameWizardPanel(lm));
            panels.add(new MatrixGridWizardPanel(lm));
            panels.add(new GridMergeWizardPanel(lm));
            panels.add(new GridFileMergeWizardPanel());
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            handle.start();
            handle.finish();
            return Collections.EMPTY_SET;
        }

    }
  
}
