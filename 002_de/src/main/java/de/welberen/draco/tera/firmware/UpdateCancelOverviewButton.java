/*
 * One button cycles through Update, Cancel and Done. Update switches the table panel to its update
 * card and starts a thread that runs FirmwareUpdater, with handlers for finishing, failing and
 * aborting. Cancel interrupts that thread, disables the button and puts an "aborting" status
 * provider into the lookup. Each handler shows its dialog on the event thread, sets Done and calls
 * actionPerformed(null), which runs doDone at once: the overview card returns and the refresh
 * button is clicked. The refresh button's model is swapped in step: it is forced off during Cancel
 * and Done and restored on Update.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.button.model.FixedEnabledModel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.FirmwareUpdater;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.nodes.PropertySupport;

public class UpdateCancelOverviewButton extends JButton implements ActionListener {
    private static final System.Logger LOG = System.getLogger(UpdateCancelOverviewButton.class.getName());
    /**
     * An indeterminate status entry. It is added to the lookup on cancel and removed by the
     * finish, fail and abort handlers.
     */
    private final StatusBar.ComponentProvider abortingComponentProvider;
    private final UpdateFirmwareInnerPanel panel;
    /**
     * The button's original model and the refresh button's original model are captured once. The
     * wrapper models delegate to them, and the Update state puts the refresh original back.
     */
    private final ButtonModel buttonModelUCD;
    private final ButtonModel buttonModelRef;

    public static enum Type {
        Update,
        Cancel,
        Done
    }

    private Thread thread = null;
    private Type type;
    /**
     * Shared with each UpdateButtonModel, which reads it on every isEnabled call. Changing it
     * fires no event.
     */
    private AtomicBoolean forceDisabled = new AtomicBoolean(false);

    @SuppressWarnings("CallToThreadStartDuringObjectConstruction")
    public UpdateCancelOverviewButton(final UpdateFirmwareInnerPanel panel) {
        this.panel = panel;
        buttonModelUCD = getModel();
        buttonModelRef = panel.getRefreshButton().getModel();
        // Vorbereitus auf "Aborting Update..."
        abortingComponentProvider = StatusBar.createIndeterminate(Bundle.UpdateCancelOverviewButton_labelAbortingUpdate()); // NOI18N
        setType(Type.Update);
        addActionListener(this);
    }

    /**
     * The client property is TRUE only in the Cancel state and FALSE otherwise.
     */
    protected void setType(final Type type) {
        switch (type) {
            case Update:
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE); // NOI18N
                setText(Bundle.UpdateCancelOverviewButton_labelUpdate_text());
                // A new UpdateButtonModel is built each time the Update state is entered. It
                // registers itself on the panel's table model.
                setModel(new UpdateButtonModel(buttonModelUCD, panel.getTableModel(), forceDisabled));
                panel.getRefreshButton().setModel(buttonModelRef);
                break;
            case Cancel:
                putClientProperty("ComponentUtility.Ignore", Boolean.TRUE); // NOI18N
                setText(Bundle.UpdateCancelOverviewButton_labelCancel_text());
                // During Cancel this button stays enabled while the refresh button is held
                // disabled.
                setModel(new FixedEnabledModel(buttonModelUCD, true));
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            case Done:
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE); // NOI18N
                setText(Bundle.UpdateCancelOverviewButton_labelDone_text());
                setModel(buttonModelUCD);
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            default:
                throw new IllegalStateException();
        }
        // The type is recorded only after the switch, so an unexpected type leaves the previous
        // state in place.
        this.type = type;
        revalidate();
    }
    
    public void setForceDisabled(boolean disabled) {
        forceDisabled.getAndSet(disabled);
    }

    protected Thread createUpdateThread() {
        TeraSwitchDataModel switchDataModel = panel.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // Firmware data is reset on the calling thread before each new update thread is built.
        // This needs a TeraSwitchDataModel in the lookup.
        switchDataModel.getFirmwareData().reset();
        // Inserted into the failure and abort dialog titles.
        String host = System.getProperty("current.hostname"); // NOI18N
        return new Thread(new SpecialRunnable<UpdateFirmwareInnerPanel>(panel, null) {
            @Override
            public boolean isSynchronized() {
                return false;
            }
        }
                        .setRunnables(new FirmwareUpdater(panel, abortingComponentProvider))
                        .setFinisher(new RestartOptionDisplayer(panel))
                        .setFailer(new MessageDisplayer(Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_title(host), Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_message()))
                        .setAborter(new MessageDisplayer(Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_title(host), Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_message())));
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        switch (type) {
            case Update:
                doUpdate();
                break;
            case Cancel:
                doCancel();
                break;
            case Done:
                doDone();
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void doUpdate() {
        // The state switches to Cancel first, so the next click cancels instead of starting a
        // second thread.
        setType(Type.Cancel);
        CardLayout.class.cast(panel.getTablePanel().getLayout()).show(panel.getTablePanel(), "UpdateFirmwareInnerPanel.Update"); // NOI18N
        // scroll to the header of the update view (in case it was scrolled)
        JTable table = panel.getUpdateview().getOutline();
        table.clearSelection();
        if (panel.getOverview().isExpanded()) {
            panel.expandUpdateView();
        }
        // The view is scrolled back to the first cell, in case the update view had been scrolled.
        table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));
        thread = createUpdateThread();
        thread.start();
    }

    private void doCancel() {
        if (null != thread) {
            // Cancellation only sends an interrupt; the running update decides how to abort.
            thread.interrupt();
            thread = null;
        }
        // The button is disabled so that it cannot be cancelled twice, and the aborting indicator
        // is published.
        setModel(new FixedEnabledModel(buttonModelUCD, false));
        panel.getLookupModifiable().replaceLookupItem(abortingComponentProvider);
    }

    private void doDone() {
        setType(Type.Update);
        CardLayout.class.cast(panel.getTablePanel().getLayout()).show(panel.getTablePanel(), "UpdateFirmwareInnerPanel.Overview"); // NOI18N
        // setType runs first, so the refresh button has its original model back before it is
        // clicked programmatically.
        panel.getRefreshButton().doClick();
    }

    /**
     * Enabled only if some row's last column holds a PropertySupport.Reflection whose value is
     * Boolean.TRUE and forceDisabled is false. For example, three rows with only row 1 TRUE give
     * enabled, unless forced off. An empty table gives false.
     */
    private static class UpdateButtonModel extends DelegationButtonModel implements TableModelListener {

        private final TableModel tableModel;
        private final AtomicBoolean forceDisabled;

        @SuppressWarnings({"CallToThreadStartDuringObjectConstruction", "LeakingThisInConstructor"})
        UpdateButtonModel(ButtonModel buttonModel, TableModel tableModel, AtomicBoolean forceDisabled) {
            super(buttonModel);
            this.tableModel = tableModel;
            this.forceDisabled = forceDisabled;
            tableModel.addTableModelListener(this);
        }

        @Override
        public boolean isEnabled() {
            int lastColumn = tableModel.getColumnCount() - 1;
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                PropertySupport.Reflection object = (PropertySupport.Reflection) tableModel.getValueAt(row, lastColumn);
                try {
                    if (object != null && Boolean.TRUE.equals(object.getValue())) {
                        return !forceDisabled.get();
                    }
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex); // NOI18N
                }
            }
            return false;
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // Pushes the recomputed state to the delegate on every table change, so the button
            // follows the checked rows.
            setEnabled(isEnabled());
        }
    }

    /**
     * Finishing handler. On the event thread it shows an error dialog for ABORTED and an
     * information dialog for SKIPPED. Any other non-OK state shows a failure dialog unless the
     * panel is PIC SNMP, and OK shows nothing. It then passes through Done back to Update.
     */
    private final class RestartOptionDisplayer implements Runnable {

        private final UpdateFirmwareInnerPanel panel;

        RestartOptionDisplayer(UpdateFirmwareInnerPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    String host = System.getProperty("current.hostname"); // NOI18N
                    if (panel.getUpdateState() == FirmwareUpdateException.UpdateState.ABORTED) {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_message(), Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_title(host), JOptionPane.ERROR_MESSAGE);
                    } else if (panel.getUpdateState() == FirmwareUpdateException.UpdateState.SKIPPED) {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.UpdateCancelOverviewButton_dialogUpdateSkipped_message(), Bundle.UpdateCancelOverviewButton_dialogUpdateSkipped_title(host), JOptionPane.INFORMATION_MESSAGE);
                    } else if (panel.getUpdateState() != FirmwareUpdateException.UpdateState.OK && !panel.isPicSnmp()) {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_message(), Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_title(host), JOptionPane.ERROR_MESSAGE);
                    }
                    setType(Type.Done);
                    // With the type now Done, this runs doDone immediately; the event argument is
                    // not used.
                    actionPerformed(null);
                    panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                }
            });
        }
    }

    /**
     * Used for both the failure and the abort handler. It selects the TabPanel from the lookup,
     * shows the given error dialog and then returns the button through Done. Unlike the finishing
     * handler, it removes the aborting indicator before doDone runs.
     */
    private final class MessageDisplayer implements Runnable {

        private final String title;
        private final String message;

        MessageDisplayer(String title, String message) {
            this.title = title;
            this.message = message;
        }

        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    WindowManager.getInstance().selectComponent(panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
                    setType(Type.Done);
                    panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                    actionPerformed(null);
                }
            });
        }
    }
}
