/*
 * Starts the online matrix grid wizard only when this matrix may. When grid mode is on, the
 * device's row in the grid table must be marked master; otherwise an information dialog is shown
 * instead. The wizard iterator puts a shared property change support into the lookup and builds
 * six steps, the access step among them. On finish it reloads the local configuration under a
 * progress handle and returns an empty set.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridMergeWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridNameWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.MatrixGridTableModel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.MatrixGridWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.PreparationWizardPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MatrixGridOnlineWizardAction extends AbstractWizardAction {

    private static final System.Logger LOG = System.getLogger(MatrixGridOnlineWizardAction.class.getName());
    
    private final LookupModifiable lm;
    /**
     * Grid table, read here only to find whether this device's row is master.
     */
    private final MatrixGridTableModel tableModel;

    public MatrixGridOnlineWizardAction(LookupModifiable lm, MatrixGridTableModel tableModel) {
        super(NbBundle.getMessage(MatrixGridOnlineWizardAction.class, "WizardAction.title"));
        this.lm = lm;
        this.tableModel = tableModel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Starts as true, so the wizard opens when grid mode is off or when no table row has
            // this device's name.
            boolean isMaster = true;
            // in an active grid only the master may start the wizard
            if (model.getConfigData().getSystemConfigData().isMatrixGridEnabled()) {
                String deviceName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                // A matching master row ends the search. A matching non-master row sets false, but
                // scanning goes on, so a later matching master row still allows the start.
                for (int row = 0; row < tableModel.getRowCount(); row++) {
                    String tableDeviceName = (String) tableModel.getValueAt(row, MatrixGridTableModel.Column.DEVICE.getId());
                    if (deviceName.equals(tableDeviceName)) {
                        if ((Boolean) tableModel.getValueAt(row, MatrixGridTableModel.Column.MASTER.getId())) {
                            isMaster = true;
                            break;
                        } else {
                            isMaster = false;
                        }
                    }
                }
            }
            if (isMaster) {
                super.actionPerformed(e);
            } else {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                        NbBundle.getMessage(MatrixGridOnlineWizardAction.class, "MatrixGridOnlineWizardAction.master.message"),
                        NbBundle.getMessage(MatrixGridOnlineWizardAction.class, "MatrixGridOnlineWizardAction.master.title"), 
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new MatrixGridWizardIterator(lm);
    }

    private static final class MatrixGridWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;

        MatrixGridWizardIterator(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // The property change support is put into the shared lookup before the panels are
            // built, so it is already there for any panel that reads lm.
            CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
            lm.addLookupItem(pcs);

            // List order is step order: preparation, access, grid name, matrix grid, merge,
            // activate.
            panels.add(new PreparationWizardPanel());
            panels.add(new AccessWizardPanel(lm));
            panels.add(new GridNameWizardPanel(lm));
            panels.add(new MatrixGridWizardPanel(lm));
            panels.add(new GridMergeWizardPanel(lm));
            panels.add(new GridActivateWizardPanel(lm));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            handle.start();
            
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                try {
                    // A failed reload is ignored, and handle.finish() and the return still run.
                    model.reloadConfigData();
                } catch (ConfigException | BusyException ex) {
                }
            }
            
            handle.finish();
            // Empty set: finishing the wizard yields no created objects.
            return Collections.EMPTY_SET;
        }

    }

}
