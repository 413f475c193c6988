/*
 * Drives a firmware update from a single button that cycles through Update, Cancel and Done,
 * swapping its own button model and the panel's refresh-button model at each step. Pressing Update
 * shows the update card, starts a background thread running a FirmwareUpdater, and turns the
 * button into Cancel. Pressing Cancel sets the panel's cancelled flag and puts an "aborting"
 * status item into the lookup. When the thread finishes, fails or aborts, a callback queued on the
 * Swing event thread shows an error dialog where needed, sets Done and fires the Done action at
 * once. That action returns to Update, shows the overview card and clicks refresh. The original
 * models of both buttons are captured once in the constructor so that each state can wrap or
 * restore them.
 */
package de.welberen.draco.multiviewer.firmware;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.button.model.FixedEnabledModel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.FirmwareUpdater;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;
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
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "UpdateCancelOverviewButton.labelUpdate.text=Update",
    "UpdateCancelOverviewButton.labelDone.text=Done",
    "UpdateCancelOverviewButton.labelCancel.text=Cancel",
    "UpdateCancelOverviewButton.labelAbortingUpdate=Aborting Update.",
    "UpdateCancelOverviewButton.dialogUpdateAborted.message=Some firmware updates have been aborted.",
    "UpdateCancelOverviewButton.dialogUpdateAborted.title=Firmware Update on {0} aborted.",
    "UpdateCancelOverviewButton.dialogUpdateFailed.message=Some firmware updates have failed. Please refer to the Log File.",
    "UpdateCancelOverviewButton.dialogUpdateFailed.title=Firmware Update on {0} failed."
})
public class UpdateCancelOverviewButton extends JButton implements ActionListener {

    private static final Logger LOG = Logger.getLogger(UpdateCancelOverviewButton.class.getName());

    public static enum Type { Update, Cancel, Done }
    
    // Indeterminate status-bar item placed in the panel's lookup by cancelUpdate;
    // RestartOptionDisplayer and MessageDisplayer remove it when they run.
    private final StatusBar.ComponentProvider abortingComponentProvider;

    private final UpdateFirmwareInnerPanel panel;     	
    // The button's own model as JButton created it, kept so each state wraps or restores this same
    // model rather than wrapping whatever wrapper is currently installed.
    private final ButtonModel buttonModelUCD;
    // Refresh button's original model; Cancel and Done replace it with a disabled wrapper, and
    // Update puts it back.
    private final ButtonModel buttonModelRef;

    // Set only by startUpdate; cancelUpdate sets the panel's cancelled flag only once this is
    // non-null.
    private Thread thread = null;
    // Current state, read by actionPerformed to choose the action and written only through
    // setType.
    private Type type;
    // Shared with every UpdateButtonModel, which reads it on each isEnabled call, so a change here
    // is seen at the next query and fires no event itself.
    private final AtomicBoolean forceDisabled = new AtomicBoolean(false);
    
    
    public UpdateCancelOverviewButton(final UpdateFirmwareInnerPanel panel) {
        this.panel = panel;
        // Must be read before setType runs, because setType replaces the model that getModel
        // returns.
        buttonModelUCD = getModel();
        buttonModelRef = panel.getRefreshButton().getModel();
        abortingComponentProvider = StatusBar.createIndeterminate(Bundle.UpdateCancelOverviewButton_labelAbortingUpdate());
        setType(Type.Update);
        addActionListener(this);
    }
        
    // Each case sets the label, this button's model and the refresh button's model together; the
    // "ComponentUtility.Ignore" client property is TRUE only in Cancel.
    protected void setType(final Type type) {
        switch (type) {
            case Update:
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.UpdateCancelOverviewButton_labelUpdate_text());
                
                // Enabled only while some table row holds TRUE in its last column and
                // forceDisabled is false; a new wrapper is built on each entry into Update.
                setModel(new UpdateButtonModel(buttonModelUCD, panel.getTableModel(), forceDisabled));
                panel.getRefreshButton().setModel(buttonModelRef);
                break;
            case Cancel:
                putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                setText(Bundle.UpdateCancelOverviewButton_labelCancel_text());

                // Cancel stays clickable while the update runs, and refresh is locked out.
                setModel(new FixedEnabledModel(buttonModelUCD, true));
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            case Done:
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.UpdateCancelOverviewButton_labelDone_text());

                // The completion callbacks call actionPerformed right after setting Done, so Done
                // passes straight on to Update.
                setModel(buttonModelUCD);
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            default:
                throw new IllegalStateException();
        }
        
        this.type = type;
        revalidate();
    }
    
    public void setForceDisabled(final boolean disabled) {
        // Does not notify the button; the new value takes effect the next time isEnabled is
        // evaluated, for example on the next table change.
        forceDisabled.getAndSet(disabled);
    }
    
    // Builds the update thread but does not start it. The FirmwareUpdater does the work and
    // RestartOptionDisplayer is the finisher. The two MessageDisplayers are registered as the
    // failure and abort handlers, with the current.hostname system property in their titles.
    protected Thread createUpdateThread() {
        // clear the cached firmware data so it will be retrieved anew.
        final MultiviewerSwitchDataModel switchDataModel = panel.getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        switchDataModel.getFirmwareData().reset();
        final String host = System.getProperty("current.hostname");

        return new Thread(new SpecialRunnable<UpdateFirmwareInnerPanel>(panel, null) {
            @Override
            public boolean isSynchronized() {
                return false;
            }
        }.setRunnables(new FirmwareUpdater(panel, abortingComponentProvider))
                .setFinisher(new RestartOptionDisplayer(panel))
                .setFailer(new MessageDisplayer(Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_title(host), Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_message()))
                .setAborter(new MessageDisplayer(Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_title(host), Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_message())));
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // Dispatch on the current state; the completion callbacks call this with a null event,
        // which is harmless because the event is never read.
        switch (type) {
            case Update:
                startUpdate();
                break;
            case Cancel:
                cancelUpdate();
                break;
            case Done:
                updateDone();
                break;
            default:
                throw new IllegalStateException();
        }
    }
    
    private void startUpdate() {
        // The state becomes Cancel before the thread starts, so the next click on this button
        // cancels instead of starting another update.
        setType(Type.Cancel);
        CardLayout.class.cast(panel.getTablePanel().getLayout()).show(panel.getTablePanel(), "UpdateFirmwareInnerPanel.Update");

        final JTable table = panel.getUpdateview().getOutline();
        table.clearSelection();
                
        if (panel.getOverview().isExpanded()) {
            panel.expandUpdateView();
        }
        
        // scroll to top of update view.
        table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));
        // A new thread is created for every update, and the previous reference is overwritten.
        thread = createUpdateThread();
        thread.start();
    }
    
    private void cancelUpdate() {
        // The cancel flag is set only once a thread exists. The button is disabled either way, so
        // it cannot be pressed twice, and the aborting indicator stays until a completion callback
        // removes it.
        if (null != thread)
            panel.setCancelled(true);
        setModel(new FixedEnabledModel(buttonModelUCD, false));
        panel.getLookupModifiable().replaceLookupItem(abortingComponentProvider);
    }
    
    private void updateDone() {
        // Returning to Update first restores the refresh button's original model, which doClick
        // then acts on to trigger a refresh.
        setType(Type.Update);
        CardLayout.class.cast(panel.getTablePanel().getLayout()).show(panel.getTablePanel(), "UpdateFirmwareInnerPanel.Overview");

        panel.getRefreshButton().doClick();
    }

    // Enabled state derived from the table rather than stored; it registers itself as a listener
    // on the table model and recomputes on each change.
    private static class UpdateButtonModel extends DelegationButtonModel implements TableModelListener {

        private final TableModel tableModel;
        private final AtomicBoolean forceDisabled;
        
        UpdateButtonModel(final ButtonModel buttonModel, final TableModel tableModel, final AtomicBoolean forceDisabled) {
            super(buttonModel);
            this.tableModel = tableModel;
            this.forceDisabled = forceDisabled;
            this.tableModel.addTableModelListener(this);
        }
        
        @Override
        public boolean isEnabled() {
            // Scans rows top to bottom and stops at the first row whose last-column property holds
            // TRUE. With zero rows, or no such row, the result is false. Example: rows holding
            // FALSE, null and TRUE yield !forceDisabled at the third row.
            final int lastColumn = tableModel.getColumnCount()-1;
            for (int row=0; row<tableModel.getRowCount(); row++) {
                final PropertySupport.Reflection object = (PropertySupport.Reflection) tableModel.getValueAt(row, lastColumn);
                try {
                    if (object!=null && Boolean.TRUE.equals(object.getValue())) {
                        return !forceDisabled.get();
                    }
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // A property that cannot be read is logged and treated as not marked, and the
                    // scan continues with the next row.
                    LOG.log(Level.WARNING, null, ex);
                }
            }
            return false;
        }

        @Override
        public void tableChanged(final TableModelEvent e) {
            // Re-applies the freshly computed state through setEnabled after every table edit.
            setEnabled(isEnabled());
        }
    }

    // Finisher run after the update thread's work. It reads the panel's final update state, shows
    // the aborted dialog for ABORTED, the failed dialog for any other state except OK, and nothing
    // for OK.
    private final class RestartOptionDisplayer implements Runnable {

        private final UpdateFirmwareInnerPanel panel;

        RestartOptionDisplayer(final UpdateFirmwareInnerPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            // The dialogs and button changes are queued onto the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (panel.getUpdateState() == FirmwareUpdateException.UpdateState.ABORTED) {
                        final String host = System.getProperty("current.hostname");
                        OptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(),
                                Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_message(),
                                Bundle.UpdateCancelOverviewButton_dialogUpdateAborted_title(host),
                                JOptionPane.ERROR_MESSAGE);
                    } else if (panel.getUpdateState() != FirmwareUpdateException.UpdateState.OK) {
                        final String host = System.getProperty("current.hostname");
                        OptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(),
                                Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_message(),
                                Bundle.UpdateCancelOverviewButton_dialogUpdateFailed_title(host),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    
                    // Setting Done and then firing the action runs updateDone at once, which
                    // leaves the button in Update with the overview card shown.
                    setType(Type.Done);
                    actionPerformed(null);
                    // Removes the aborting indicator whether or not a cancel was requested.
                    panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                }
            });
        }
    }

    // Failure and abort handler with a fixed title and message. It first brings the panel's
    // TabPanel to the front, then shows the dialog and resets the button the same way
    // RestartOptionDisplayer does.
    private final class MessageDisplayer implements Runnable {

        private final String title;
        private final String message;
        
        MessageDisplayer(final String title, final String message) {
            this.title = title;
            this.message = message;
        }
        
        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    WindowManager.getInstance().selectComponent(panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            message,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                    setType(Type.Done);
                    panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                    actionPerformed(null);
                }
            });
        }
    }

}
