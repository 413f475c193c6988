/*
 * Runs an IO extender firmware update from one button whose click means start, stop or acknowledge
 * depending on its Type. Each state swaps in a different wrapper around the button's own model.
 * Update and Done also swap the refresh button's model, so enabled state follows the phase.
 * Clicking Update switches the panel's card layout to the update view and starts the thread built
 * by createUpdateThread. FinishDisplayer and MessageDisplayer are registered with that runnable;
 * on the event thread they show a dialog under the DialogQueue lock, then step through Done back
 * to Update and remove the aborting status item from the lookup.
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
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.nodes.PropertySupport;

public class UpdateCancelOverviewButton extends JButton implements ActionListener {

    private static final Logger LOG = Logger.getLogger(UpdateCancelOverviewButton.class.getName());

    /**
     * Initial: {@link #Update}<br>
     * Update clicked (running): {@link #Cancel}<br>
     * Finished or aborted: {@link #Done}<br>
     * Done clicked: {@link #Update}<br>
     */
    public static enum Type {

        Update, Cancel, Done
    }

    /**
     * Indeterminate status item shown in the panel's lookup from a Cancel click until a displayer
     * removes it; FirmwareUpdater also receives it.
     */
    private final StatusBar.ComponentProvider abortingComponentProvider;

    private final UpdateIOExtenderFirmwareInnerPanel panel;

    /**
     * The button's own model, kept so each state can wrap it afresh and Done can restore it
     * unwrapped.
     */
    private final ButtonModel buttonModelUCD;

    /**
     * The refresh button's own model; Done wraps it as disabled and Update puts it back.
     */
    private final ButtonModel buttonModelRef;

    /**
     * Worker for the current run; set by an Update click and cleared by Cancel after interrupting
     * it.
     */
    private Thread thread = null;

    private Type type;

    public UpdateCancelOverviewButton(final UpdateIOExtenderFirmwareInnerPanel panel) {
        this.panel = panel;

        // keep the original button models
        this.buttonModelUCD = this.getModel();
        // Both originals are read before any setType call, because setType replaces the models and
        // these are what later states wrap or restore.
        this.buttonModelRef = this.panel.getRefreshButton().getModel();

        abortingComponentProvider = StatusBar.createIndeterminate(Bundle.UpdateCancelOverviewButton_labelAbortingUpdate());

        setType(Type.Update);

        addActionListener(this);
    }

    /**
     * Update: enabled only when a table row is checked, and refresh is restored. Cancel: enabled.
     * Done: enabled, and refresh stays disabled until Done runs.
     */
    protected void setType(final Type type) {
        switch (type) {
            case Update:
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.UpdateCancelOverviewButton_labelUpdate_text());
                // A new wrapper is built on every return to Update; it registers on the table
                // model and takes its enabled state from the rows at once.
                setModel(new UpdateButtonModel(buttonModelUCD, panel.getTableModel()));
                this.panel.getRefreshButton().setModel(buttonModelRef);
                break;
            case Cancel:
                putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                setText(UIManager.getString("OptionPane.cancelButtonText"));
                // Forced enabled so a running update can be interrupted whatever the table shows.
                setModel(new FixedEnabledModel(buttonModelUCD, true));
                break;
            case Done:
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.UpdateCancelOverviewButton_labelDone_text());
                setModel(buttonModelUCD);
                this.panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            default:
                throw new IllegalStateException();
        }
        this.type = type;
        revalidate();
    }

    protected Thread createUpdateThread() {
        // Expects a TeraSwitchDataModel in the panel's lookup and resets its firmware data before
        // each run.
        final TeraSwitchDataModel switchDataModel = this.panel.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        switchDataModel.getFirmwareData().reset();

        // FirmwareUpdater does the work; the finisher and two message displayers, one with failure
        // text and one with abort text, are attached, and the thread is returned unstarted.
        return new Thread(new SpecialRunnable<UpdateIOExtenderFirmwareInnerPanel>(panel, null) {
            @Override
            public boolean isSynchronized() {
                return false;
            }
        }.setRunnables(new FirmwareUpdater(panel, abortingComponentProvider)).setFinisher(new FinishDisplayer(panel)).setFailer(new MessageDisplayer(Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_text())).setAborter(new MessageDisplayer(Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_text())));
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        switch (type) {
            case Update:
                // The state moves to Cancel before the thread starts, so a click during the run
                // already finds Cancel.
                setType(Type.Cancel);
                ((CardLayout)CardLayout.class.cast(panel.getTablePanel().getLayout())).show(panel.getTablePanel(), "UpdateIOExtenderFirmwareInnerPanel.Update");

                JTable table = panel.getUpdateview().getOutline();
                table.clearSelection();
                // mirror the expansion state of the overview
                if (panel.getOverview().isExpanded()) {
                    // Expands the update view only when the overview is expanded, so both views
                    // open the same way.
                    panel.expandUpdateView();
                }
                // Scrolls to the cell at row 0, column 0 so the update view starts at the top.
                table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));

                thread = createUpdateThread();
                thread.start();
                break;
            case Cancel:
                if (null != thread) {
                    // The type stays Cancel with the button disabled below until a displayer sets
                    // Done.
                    thread.interrupt();
                    thread = null;
                }
                setModel(new FixedEnabledModel(buttonModelUCD, false));
                panel.getLookupModifiable().replaceLookupItem(abortingComponentProvider);
                break;
            case Done:
                // setType(Update) runs first because it gives the refresh button back its own
                // model; clicking before that would go through the disabled wrapper Done
                // installed.
                setType(Type.Update);
                ((CardLayout)CardLayout.class.cast(panel.getTablePanel().getLayout())).show(panel.getTablePanel(), "UpdateIOExtenderFirmwareInnerPanel.Overview");
                panel.getRefreshButton().doClick();
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Listens on the table model and recomputes its enabled flag on every change, delegating
     * everything else to the wrapped model.
     */
    private static class UpdateButtonModel extends DelegationButtonModel implements TableModelListener {

        private final TableModel tableModel;

        public UpdateButtonModel(final ButtonModel buttonModel, final TableModel tableModel) {
            super(buttonModel);
            this.tableModel = tableModel;
            this.tableModel.addTableModelListener(this);
            // Called with null only to set the starting state; the event is never read.
            tableChanged(null);
        }

        @Override
        public boolean isEnabled() {
            // Each last-column value must be a PropertySupport.Reflection or null. Example: with
            // values false, null and true in rows 0 to 2, the loop returns true at row 2; an empty
            // table, or one with no true value, gives false.
            int lastColumn = this.tableModel.getColumnCount() - 1;
            for (int row = 0; row < tableModel.getRowCount(); ++row) {
                PropertySupport.Reflection object = (PropertySupport.Reflection)this.tableModel.getValueAt(row, lastColumn);
                // A row whose property getter fails is logged and skipped rather than ending the
                // scan.
                try {
                    if (null != object && Boolean.TRUE.equals(object.getValue())) {
                        return true;
                    }
                }
                catch (IllegalAccessException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                catch (IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                catch (InvocationTargetException ex) {
                    LOG.log(Level.WARNING, null, ex);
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
     * Finisher for the update runnable; all of its work is posted to the event thread.
     */
    private final class FinishDisplayer implements Runnable {

        private final UpdateIOExtenderFirmwareInnerPanel panel;

        public FinishDisplayer(final UpdateIOExtenderFirmwareInnerPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Lock lock = DialogQueue.getInstance().getLock();
                    // The dialog queue lock covers the tab selection and the dialog and is
                    // released in finally before the state changes.
                    lock.lock();
                    if (panel.getLookupModifiable() instanceof TabPanel) {
                        WindowManager.getInstance().selectComponent((TabPanel)panel.getLookupModifiable());
                    }
                    try {
                        final int state;
                        // A failed run asks with an error icon, a successful one asks plainly; YES
                        // in either case requests the protocol view.
                        if (!panel.isSuccess()) {

                            state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                                                  Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_message(),
                                                                  Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_title(),
                                                                  JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                        }
                        else {
                            state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                                                  Bundle.UpdateCancelOverviewButton_dialogViewProtocol_message(),
                                                                  Bundle.UpdateCancelOverviewButton_dialogViewProtocol_title(),
                                                                  JOptionPane.YES_NO_OPTION);
                        }
                        if (JOptionPane.YES_OPTION == state) {
                            // Only the property name and a false-to-true change are sent; the
                            // panel's listeners decide what to show.
                            panel.firePropertyChange("UpdateFirmwareInnerPanel.View.Protocol", false, true);
                        }
                    }
                    finally {
                        lock.unlock();
                    }
                    // Setting Done and then calling actionPerformed runs the Done branch, so the
                    // button lands back on Update with the overview shown and refreshed; Done
                    // lasts only for this call.
                    setType(Type.Done);
                    actionPerformed(null);
                    // The aborting item is removed only after the refresh click.
                    panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                }
            });
        }

    }

    /**
     * Shows one error dialog with the given text as both message and title, then returns the panel
     * to its overview as FinishDisplayer does.
     */
    private final class MessageDisplayer implements Runnable {

        private final String message;

        public MessageDisplayer(final String message) {
            this.message = message;
        }

        @Override
        public void run() {
            final Lock lock = DialogQueue.getInstance().getLock();
            // Taken on the calling thread and held only while the task is queued, not while the
            // dialog shows.
            lock.lock();
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Selects the TabPanel found in the panel's lookup, where FinishDisplayer
                        // instead checks whether the lookup itself is one.
                        WindowManager.getInstance().selectComponent(panel.getLookupModifiable().getLookup().lookup(TabPanel.class));

                        final Lock lock = DialogQueue.getInstance().getLock();
                        // A second acquisition, on the event thread, guards the dialog itself.
                        lock.lock();
                        try {
                            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                                          message,
                                                          message,
                                                          JOptionPane.ERROR_MESSAGE);
                        }
                        finally {
                            lock.unlock();
                        }
                        // Here the aborting item is removed before the Done click runs.
                        setType(Type.Done);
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
