/*
 * Starts the matrix grid wizard only when the current device is marked as master in the grid
 * table; otherwise it shows an information dialog instead. On launch the action reads the device
 * name from the switch model in the lookup and scans the table rows for it, and the inherited
 * actionPerformed then runs the wizard built by getWizardIterator. The nested iterator puts a
 * shared property change support into the lookup before adding the six panels in order, and on
 * finish it reloads the switch configuration data.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.wizard.AbstractWizardAction;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MatrixGridWizardAction extends AbstractWizardAction {

    /**
     * Shared lookup; it supplies the switch model here and is handed to every wizard panel that
     * needs the same model and property change support.
     */
    private LookupModifiable lm;
    /**
     * Grid overview table read only to decide mastership: column 1 is compared with the device
     * name and column 4 is cast to a Boolean master flag.
     */
    private MatrixGridTableModel tableModel;

    public MatrixGridWizardAction(LookupModifiable lm, MatrixGridTableModel tableModel) {
        super(NbBundle.getMessage(MatrixGridWizardAction.class, "WizardAction.title"));
        this.lm = lm;
        this.tableModel = tableModel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a switch model in the lookup, the action silently does nothing.
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // check grid status before starting the wizard
            boolean isMaster = true;
            // get the name of the current device
            final String deviceName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
            // loop over the table of grids and check whether the current device is marked as master
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                // isMaster starts true, so a device that appears in no row may still start the
                // wizard.
                final String tableDeviceName = (String) tableModel.getValueAt(row, 1);
                if (deviceName.equals(tableDeviceName)) {
                    // A matching master row ends the scan at once, while a non-master match keeps
                    // scanning; rows [dev1 false, dev1 true] therefore give true, and [dev1 true,
                    // dev1 false] also give true because of the break.
                    if ((Boolean) tableModel.getValueAt(row, 4)) {
                        isMaster = true;
                        break;
                    } else {
                        isMaster = false;
                    }
                }
            }
            
            if (isMaster) {
                // Runs the wizard through the base class, which obtains its panels from
                // getWizardIterator.
                super.actionPerformed(e);
            }
            else {
                // The dialog queue lock is held for the whole modal dialog and is released in
                // finally even if showing the dialog throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(MatrixGridWizardAction.class, "MatrixGridWizardAction.master.message"),
                            NbBundle.getMessage(MatrixGridWizardAction.class, "MatrixGridWizardAction.master.title"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
                finally {
                    lock.unlock();
                }
            }
        }
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A new iterator is created for each run, so each wizard run gets its own property change
        // support in the lookup.
        return new MatrixGridWizardIterator(lm);
    }

    private static final class MatrixGridWizardIterator extends ProgressInstantiatingWizardIterator {

        /**
         * Same lookup as the outer action; panels get it in createWizardPanels and instantiate
         * reads the switch model from it.
         */
        private LookupModifiable lm;

        public MatrixGridWizardIterator(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // add lookup item for the entire Wizard to enable syncing across multiple steps
            CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
            // Must be added before the panels build their components, because
            // MatrixGridWizardTableModel looks this support up in its constructor and registers
            // its listener on it directly.
            lm.addLookupItem(pcs);
            // Panel order is the wizard step order: preparation checklist, access, grid name,
            // device and port verification, merge, activation.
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
            // Runs after all panels have finished; reloading brings the local model's
            // configuration back in sync with the switch.
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                try {
                    model.reloadConfigData();
                } catch (ConfigException ex) {
                } catch (BusyException ex) {
                }
            }
            // The progress handle is finished whether or not the reload succeeded.
            handle.finish();
            // The wizard creates no new objects, so the result set is always empty.
            return Collections.EMPTY_SET;
        }

    }
}
