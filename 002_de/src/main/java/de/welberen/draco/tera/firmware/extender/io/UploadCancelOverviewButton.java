/*
 * A three-state button drives the firmware upload of an extender panel. As Upload it starts a
 * background update, as Cancel it interrupts that update, and as Done it returns the panel to the
 * overview and refreshes it. setType swaps this button's model and the panel's refresh-button
 * model to match each state, reusing the two original models captured at construction. The update
 * thread reports back through FinishDisplayer or MessageDisplayer. Each shows a dialog on the
 * event thread under the DialogQueue lock, then switches to Done and runs the Done step itself.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.button.model.FixedEnabledModel;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.FirmwareUpdater;

import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.nodes.PropertySupport;

public class UploadCancelOverviewButton extends JButton implements ActionListener  {
    private static final Logger LOG = Logger.getLogger(UploadCancelOverviewButton.class.getName());

    public enum Type { Upload, Cancel, Done };
    
    /**
     * Status-bar indicator put into the panel lookup when Cancel is clicked; both displayers
     * remove it again.
     */
    private final StatusBar.ComponentProvider abortingComponentProvider;

    private final UploadIOExtenderFirmwareInnerPanel panel;
    private Type type;
    
    /**
     * The button's and the refresh button's original models; setType always wraps or reinstalls
     * these rather than the current models, so wrappers never nest.
     */
    private final ButtonModel buttonModelUCD;
    private final ButtonModel buttonModelRef;
    
    /**
     * Worker started by Upload; set back to null on Cancel once it has been interrupted.
     */
    private Thread thread = null;
    
    public UploadCancelOverviewButton(final UploadIOExtenderFirmwareInnerPanel panel) {
        this.panel = panel;
        // Both originals must be captured before setType runs, because setType replaces these
        // models.
        this.buttonModelUCD = getModel();
        this.buttonModelRef = panel.getRefreshButton().getModel();
        this.abortingComponentProvider = StatusBar.createIndeterminate(Bundle.UploadCancelOverviewButton_labelAbortingUpload());
        setType(Type.Upload);
        addActionListener(this);
    }
    
    /**
     * Upload enables the button only while some row is marked for update and gives the refresh
     * button its own model back. Cancel keeps this button enabled and disables refresh. Done uses
     * the plain original model and keeps refresh disabled. The type field is assigned only after
     * the switch, so an unexpected value throws before anything is recorded.
     */
    protected void setType(final Type type) {
        switch(type) {
            case Upload: {
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.UploadCancelOverviewButton_labelUpload_text());
                // Each switch to Upload builds a new UpdateButtonModel, which registers itself
                // with the panel's table model.
                setModel(new UpdateButtonModel(buttonModelUCD, panel.getTableModel()));
                panel.getRefreshButton().setModel(buttonModelRef);
            }
            break;
            case Cancel: {
                putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                setText(Bundle.UploadCancelOverviewButton_labelCancel_text());
                setModel(new FixedEnabledModel(buttonModelUCD, true));
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
            }
            break;
            case Done: {
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.UploadCancelOverviewButton_labelDone_text());
                setModel(buttonModelUCD);
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
            }
            break;
            default: {
                throw new IllegalStateException();
            }
        }
        this.type = type;
        revalidate();
    }
        
    /**
     * Builds the worker for one update run without starting it. The switch's firmware data is
     * reset first, so each run starts from cleared data; the panel lookup must hold a
     * TeraSwitchDataModel. FirmwareUpdater is the work, FinishDisplayer the finisher, and a
     * separate MessageDisplayer handles failure and another handles abort.
     */
    protected Thread createUpdateThread() {
        final TeraSwitchDataModel switchDataModel = panel.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        switchDataModel.getFirmwareData().reset();
        return new Thread(new SpecialRunnable<UploadIOExtenderFirmwareInnerPanel>(panel, null) {
                @Override
                public boolean isSynchronized() {
                    return false;
                }
            }.setRunnables(new FirmwareUpdater(panel, abortingComponentProvider))
            .setFinisher(new FinishDisplayer(panel))
            .setFailer(new MessageDisplayer(Bundle.UploadCancelOverviewButton_dialogUploadFailed_text()))
            .setAborter(new MessageDisplayer(Bundle.UploadCancelOverviewButton_dialogUploadAborted_text()))
        );
    }
    
    @Override
    public void actionPerformed(final ActionEvent ae) {
        // The event is never read, which lets the displayers call this with null to run the Done
        // step.
        switch(type) {
            case Upload: {
                // Upload has been clicked, start update.
                setType(Type.Cancel);

                // Shows the update card of the table panel's CardLayout, clears any old selection,
                // expands the view and scrolls back to the cell at row 0, column 0.
                final CardLayout cl = CardLayout.class.cast(panel.getTablePanel().getLayout());
                cl.show(panel.getTablePanel(), "UploadIOExtenderFirmwareInnerPanel.Update");
                
                final JTable table = panel.getUpdateview().getOutline();
                table.clearSelection();
                panel.expandUpdateView();
                table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));

                thread = createUpdateThread();
                thread.start();
            }
            break;
            case Cancel: {
                // Cancel has been clicked, abort update and replace lookup item.
                if (null != thread) {
                    // The type stays Cancel and the button is disabled instead, so it cannot be
                    // clicked twice; the only switches to Done outside a click are made by the
                    // displayers.
                    thread.interrupt();
                    this.thread = null;
                }
                setModel(new FixedEnabledModel(buttonModelUCD, false));
                // Publishes the aborting indicator through the panel lookup until a displayer
                // removes it.
                panel.getLookupModifiable().replaceLookupItem(abortingComponentProvider);
            }
            break;
            case Done: {
                // Done has been clicked, return to the overview and refresh it.
                setType(Type.Upload);

                final CardLayout cl = CardLayout.class.cast(panel.getTablePanel().getLayout());
                cl.show(panel.getTablePanel(), "UploadIOExtenderFirmwareInnerPanel.Overview");
                panel.getRefreshButton().doClick();
            }
            break;
            default: {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Button model that reports enabled only while at least one table row is marked for update. It
     * listens to the table and stores the recomputed flag through setEnabled on every change.
     */
    private static class UpdateButtonModel extends DelegationButtonModel implements TableModelListener {
        private final TableModel tableModel;
        
        public UpdateButtonModel(final ButtonModel buttonModel, final TableModel tableModel) {
            super(buttonModel);
            this.tableModel = tableModel;
            this.tableModel.addTableModelListener(this);
            // Computes the initial state; the event argument is never read, so null is accepted.
            tableChanged(null);
        }
        
        @Override
        public boolean isEnabled() {
            // Scans rows in order and stops at the first whose column-6 property holds
            // Boolean.TRUE. For values false, null and true in rows 0 to 2, rows 0 and 1 are
            // skipped and row 2 returns true; an empty table returns false. A reflection failure
            // is logged, and that row counts as not selected.
            Object object;
            for (int row = 0; row < tableModel.getRowCount(); ++row) {
                // column 6 holds the update selection property
                object = tableModel.getValueAt(row, 6);
                try {
                    if ((null == object) || !Boolean.TRUE.equals(PropertySupport.Reflection.class.cast(object).getValue())) {
                        continue;
                    }
                    return true;
                }
                catch (IllegalAccessException ex) {
                    UploadCancelOverviewButton.LOG.log(Level.WARNING, null, ex);
                }
                catch (IllegalArgumentException ex) {
                    UploadCancelOverviewButton.LOG.log(Level.WARNING, null, ex);
                }
                catch (InvocationTargetException ex) {
                    UploadCancelOverviewButton.LOG.log(Level.WARNING, null, ex);
                }
            }
            return false;
        }
        
        @Override
        public void tableChanged(final TableModelEvent e) {
            setEnabled(isEnabled());
        }
    }
    
    /**
     * Finisher for the update thread. It moves onto the event thread, reports failure or offers to
     * view the update, then switches to Done.
     */
    private final class FinishDisplayer implements Runnable {
        private final UploadIOExtenderFirmwareInnerPanel panel;
        public FinishDisplayer(final UploadIOExtenderFirmwareInnerPanel panel) {
            this.panel = panel;
        }
        
        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Holding the shared DialogQueue lock while the dialog is open keeps it from
                    // overlapping other dialogs that take the same lock.
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    try {
                        if (!panel.isSuccess()) {
                            JOptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(),
                                Bundle.UploadCancelOverviewButton_dialogUploadFailed_message(),
                                Bundle.UploadCancelOverviewButton_dialogUploadFailed_text(),
                                JOptionPane.ERROR_MESSAGE
                            );
                        }
                        else {
                            final int state = JOptionPane.showConfirmDialog(
                                WindowManager.getInstance().getMainFrame(), 
                                Bundle.UploadCancelOverviewButton_dialogWantUpdate_message(),
                                Bundle.UploadCancelOverviewButton_dialogWantUpdate_title(),
                                JOptionPane.YES_NO_OPTION
                            );
                            if (JOptionPane.YES_OPTION == state) {
                                // Announces the request to view the update as a property change on
                                // the panel; what follows is up to its listeners.
                                panel.firePropertyChange("UploadIOExtenderFirmwareInnerPanel.viewupdate", false, true);
                            }
                        }
                    }
                    finally {
                        lock.unlock();
                    }
                    // After the lock is released, the Done step runs at once, returning to the
                    // overview and refreshing without waiting for a click; the aborting indicator
                    // is removed afterwards.
                    setType(Type.Done);
                    actionPerformed(null);
                    panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                }
            });
        }
    }
    
    /**
     * Failure and abort handler; the message serves as both the dialog title and its text.
     */
    private final class MessageDisplayer implements Runnable {
        private final String message;
        public MessageDisplayer(final String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // This outer lock is held only while the task is queued; the dialog itself takes the
            // lock again on the event thread.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Brings the panel's tab to the front before the error dialog opens.
                        WindowManager.getInstance().selectComponent(panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                        
                        final Lock lock = DialogQueue.getInstance().getLock();
                        lock.lock();
                        try {
                            JOptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(),
                                message,
                                message,
                                JOptionPane.ERROR_MESSAGE
                             );
                        }
                        finally {
                            lock.unlock();
                        }
                        setType(Type.Done);
                        // Unlike FinishDisplayer, this removes the aborting indicator before the
                        // Done step runs.
                        panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                        actionPerformed(null);
                    }
                });
            }
            finally {
                lock.unlock();
            }
        }
    }
}
