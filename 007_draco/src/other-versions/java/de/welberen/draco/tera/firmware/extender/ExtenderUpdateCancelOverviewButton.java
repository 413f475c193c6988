/*
 * Drives an extender firmware update through one button whose state cycles Update, Cancel, Done.
 * In Update, the button is enabled only while some table row is checked. A click switches to
 * Cancel, shows the update card filtered to the selected extender nodes, and starts a background
 * thread running FirmwareUpdater. Cancel interrupts that thread and publishes the shared aborting
 * status provider into the panel's lookup. The finisher, failer and aborter callbacks each show a
 * dialog on the event thread under the DialogQueue lock, then set Done and call
 * actionPerformed(null), which goes straight back to Update, shows the overview card, clicks
 * refresh and removes the aborting provider.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.action.AbstractServiceModeAction;
import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.button.model.FixedEnabledModel;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.runnable.SpecialRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.FirmwareUpdater;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;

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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.action.ActionManager;
import org.netbeans.swing.etable.QuickFilter;
import org.netbeans.swing.outline.Outline;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;

public class ExtenderUpdateCancelOverviewButton extends JButton implements ActionListener, ChangeListener {

    private static final Logger LOG = Logger.getLogger(ExtenderUpdateCancelOverviewButton.class.getName());

    public static enum Type {
        Update,
        Cancel,
        Done
    };

    private final StatusBar.ComponentProvider abortingComponentProvider;
    private final UpdateExtenderFirmwareInnerPanel panel;
    /**
     * The button's own original model, kept so setType can wrap it anew rather than wrap an
     * earlier wrapper.
     */
    private final ButtonModel buttonModelUCD;
    /**
     * The refresh button's original model, restored in Update and wrapped as forced disabled in
     * Cancel and Done.
     */
    private final ButtonModel buttonModelRef;
    /**
     * Worker thread created and started by an Update click; Cancel interrupts it and sets it back
     * to null.
     */
    private Thread thread = null;
    /**
     * Current state; actionPerformed branches on it and stateChanged reapplies it.
     */
    private Type type;

    public ExtenderUpdateCancelOverviewButton(final UpdateExtenderFirmwareInnerPanel panel) {
        super();
        this.panel = panel;
        // Must be read before setType(Update) below replaces the model, or buttonModelUCD would
        // hold the UpdateButtonModel wrapper instead of the base model.
        this.buttonModelUCD = getModel();
        this.buttonModelRef = panel.getRefreshButton().getModel();
        // One provider instance is shared: it is handed to FirmwareUpdater, published on Cancel
        // and removed again on Done.
        this.abortingComponentProvider = StatusBar.createIndeterminate(Bundle.ExtenderUpdateCancelOverviewButton_labelAbortingUpdate());
        setType(Type.Update);
        addActionListener(this);
    }

    /**
     * Each case builds its model from the saved originals, so repeated calls do not stack
     * wrappers. The client property is TRUE only in Cancel. The enum has no constant that reaches
     * the default branch.
     */
    protected void setType(final Type type) {
        switch (type) {
            case Update: {
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.ExtenderUpdateCancelOverviewButton_labelUpdate_text());
                setModel(new UpdateButtonModel(buttonModelUCD, panel.getTableModel()));
                panel.getRefreshButton().setModel(buttonModelRef);
                break;
            }
            case Cancel: {
                putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                setText(Bundle.ExtenderUpdateCancelOverviewButton_labelCancel_text());
                setModel(new FixedEnabledModel(buttonModelUCD, true));
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            }
            case Done: {
                putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.ExtenderUpdateCancelOverviewButton_labelDone_text());
                setModel(buttonModelUCD);
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }
        this.type = type;
        revalidate();
    }

    /**
     * Resets the firmware data of the TeraSwitchDataModel found in the panel's lookup, then builds
     * the thread without starting it; if the lookup yields no such model, the reset call throws
     * NullPointerException.
     */
    protected Thread createUpdateThread() {
        final TeraSwitchDataModel switchDataModel = panel.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        switchDataModel.getFirmwareData().reset();
        final Thread thread = new Thread(new SpecialRunnable<UpdateExtenderFirmwareInnerPanel>(panel, null) {
            @Override
            public boolean isSynchronized() {
                // Returning false marks the runnable as not synchronized; FirmwareUpdater does the
                // work, and exactly one of the finisher, failer or aborter messages ends the run.
                return false;
            }
        }
                .setRunnables(new FirmwareUpdater(panel, abortingComponentProvider))
                .setFinisher(new FinisherMessage())
                .setFailer(new FailerMessage())
                .setAborter(new ServiceModeMessage()));
        return thread;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        // Reapplies the current state, which rebuilds the button models for that state.
        setType(type);
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        switch (type) {
            case Update: {
                setType(Type.Cancel);
                ((CardLayout) CardLayout.class.cast(panel.getTablePanel().getLayout())).show(panel.getTablePanel(), "UpdateFirmwareInnerPanel.Update");
                final Outline table = panel.getUpdateview().getOutline();
                table.clearSelection();
                panel.expandUpdateView();
                // Scrolls back to the first cell, because the view was just expanded and the
                // selection cleared.
                table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));
                // The filter on column 0 shows only nodes whose lookup holds ExtenderNodeData with
                // isSelected true; other nodes and non-Node values are hidden.
                table.setQuickFilter(0, new QuickFilter() {
                    @Override
                    public boolean accept(Object o) {
                        if (o instanceof Node) {
                            final ExtenderNodeData extenderNodeData = ((Node) o).getLookup().lookup(ExtenderNodeData.class);
                            if (extenderNodeData != null) {
                                return extenderNodeData.isSelected();
                            }
                        }
                        return false;
                    }
                });
                // Started only after the state is Cancel, so the button already offers Cancel
                // while the update runs.
                thread = createUpdateThread();
                thread.start();
                break;
            }
            case Cancel: {
                if (null != thread) {
                    thread.interrupt();
                    thread = null;
                }
                // Sets a disabled model directly instead of calling setType, so the type stays
                // Cancel while further clicks are blocked until a callback ends the run.
                setModel(new FixedEnabledModel(buttonModelUCD, false));
                panel.getLookupModifiable().replaceLookupItem(abortingComponentProvider);
                break;
            }
            case Done: {
                // setType(Update) restores the refresh button's original model first, so the
                // doClick below is not blocked by the forced-disabled wrapper.
                setType(Type.Update);
                ((CardLayout) CardLayout.class.cast(panel.getTablePanel().getLayout())).show(panel.getTablePanel(), "UpdateFirmwareInnerPanel.Overview");
                panel.getRefreshButton().doClick();
                panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Success-or-failure callback: it defers all UI work to the event thread and keeps the
     * DialogQueue lock held while the dialog is open, so that dialog is not shown over another
     * queued one.
     */
    private final class FinisherMessage implements Runnable {
        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    SwingUtilities.isEventDispatchThread();
                    
                    // The tab is brought forward only when the lookup holder is itself a TabPanel.
                    if (panel.getLookupModifiable() instanceof TabPanel) {
                        WindowManager.getInstance().selectComponent((TabPanel) panel.getLookupModifiable());
                    }
                    int state;
                    try {
                        // The host name from this system property goes into the dialog title.
                        final String host = System.getProperty("current.hostname");
                        // A failed update gets an error-styled yes/no dialog; a successful one
                        // gets a plain yes/no question. In both cases, answering yes fires the
                        // protocol property change below.
                        if (!panel.isSuccess()) {
                            state = JOptionPane.showConfirmDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    Bundle.FinisherMessage_dialogUpdateFailed_message(),
                                    Bundle.FinisherMessage_dialogUpdateFailed_title(host),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            state = JOptionPane.showConfirmDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    Bundle.FinisherMessage_dialogViewProtocol_message(),
                                    Bundle.FinisherMessage_dialogViewProtocol_title(host),
                                    JOptionPane.YES_NO_OPTION);
                        }
                        if (JOptionPane.YES_OPTION == state) {
                            panel.firePropertyChange("UpdateFirmwareInnerPanel.View.Protocol", false, true);
                        }
                    } finally {
                        lock.unlock();
                    }
                    // Done followed at once by actionPerformed(null) runs the Done branch, which
                    // sets Update again, so Done lasts only for this call.
                    setType(Type.Done);
                    actionPerformed(null);
                }
            });
        }
    }

    /**
     * Aborter callback: it shows an error message, then ends the run the same way the finisher
     * does.
     */
    private final class ServiceModeMessage implements Runnable {

        @Override
        public void run() {
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        String host;
                        // Here the tab is taken from the lookup's TabPanel entry rather than by
                        // casting the lookup holder.
                        WindowManager.getInstance().selectComponent(panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                        final Lock lock = DialogQueue.getInstance().getLock();
                        lock.lock();
                        try {
                            host = System.getProperty("current.hostname");
                            JOptionPane.showMessageDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    Bundle.ServiceModeMessage_ServiceMode_Message(),
                                    Bundle.ServiceModeMessage_ServiceMode_Title(host),
                                    JOptionPane.ERROR_MESSAGE);
                        } finally {
                            lock.unlock();
                        }
                        setType(Type.Done);
                        actionPerformed(null);
                    }
                });
            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * Failer callback: it offers to switch to service mode, then resets the button through Done.
     */
    private final class FailerMessage implements Runnable {
        @Override
        public void run() {
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.getInstance().selectComponent(panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                        final Lock lock = DialogQueue.getInstance().getLock();
                        lock.lock();
                        
                        if (panel.getLookupModifiable() instanceof TabPanel) {
                            WindowManager.getInstance().selectComponent((TabPanel) panel.getLookupModifiable());
                        }
                        int state;
                        try {
                            state = JOptionPane.showConfirmDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    Bundle.FailerMessage_Message(),
                                    Bundle.FailerMessage_Title(),
                                    JOptionPane.YES_NO_OPTION);
                            if (state == JOptionPane.YES_OPTION) {
                                // A yes answer runs the action registered as "action.service" with
                                // verbose output turned off; the action must be an
                                // AbstractServiceModeAction for the cast to succeed.
                                final AbstractServiceModeAction aGoServiceMode = (AbstractServiceModeAction) ActionManager.getInstance().getAction("action.service");
                                aGoServiceMode.setVerbose(false);
                                aGoServiceMode.actionPerformed(null);
                            }
                        } finally {
                            lock.unlock();
                        }
                        setType(Type.Done);
                        actionPerformed(null);
    
                    }
                });
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Button model that wraps the base model and enables Update only while at least one row is
     * checked.
     */
    private static class UpdateButtonModel extends DelegationButtonModel implements TableModelListener {

        private final TableModel tableModel;

        public UpdateButtonModel(ButtonModel buttonModel, TableModel tableModel) {
            super(buttonModel);
            this.tableModel = tableModel;
            this.tableModel.addTableModelListener(this);
            // Pushes the computed state once at creation; tableChanged repeats this on every table
            // change.
            setEnabled(isEnabled());
        }

        /**
         * Scans rows top to bottom and returns true at the first row whose last-column Reflection
         * property reads Boolean.TRUE. An empty table yields false. Values in that column must be
         * PropertySupport.Reflection or null, or the cast fails.
         */
        @Override
        public boolean isEnabled() {
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                final PropertySupport.Reflection object = (PropertySupport.Reflection) tableModel.getValueAt(row, tableModel.getColumnCount() - 1);
                try {
                    if ((object != null) && (Boolean.TRUE.equals(object.getValue()))) {
                        return true;
                    }
                } catch (IllegalAccessException ex) {
                    // A row whose property cannot be read is logged and treated as unchecked, and
                    // the scan continues with the next row.
                    LOG.log(Level.WARNING, null, ex);
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (InvocationTargetException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
            return false;
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            setEnabled(isEnabled());
        }

    }
}
