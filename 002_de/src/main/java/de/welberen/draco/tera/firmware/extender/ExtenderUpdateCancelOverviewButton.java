/*
 * Drives an extender firmware update from a single button that cycles through Update, Cancel and
 * Done. A click in Update shows the update card and filters it to the selected extender nodes. It
 * then starts a background thread that runs a FirmwareUpdater, and while that thread runs the
 * button reads Cancel and the panel's refresh button is held disabled. Cancel interrupts the
 * thread and puts an "aborting" status component into the panel's lookup. The finisher, failer and
 * aborter callbacks each post to the event thread, set Done and call actionPerformed at once,
 * which goes back to Update, shows the overview card, clicks refresh and removes the status
 * component.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.ui.action.AbstractServiceModeAction;
import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.button.model.FixedEnabledModel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.firmware.FirmwareUpdater;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;

import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonModel;
import javax.swing.JButton;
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

    private static final System.Logger LOG = System.getLogger(ExtenderUpdateCancelOverviewButton.class.getName());

    public static enum Type {

        Update,
        Cancel,
        Done
    }
    /**
     * Status component created once in the constructor; cancel places it in the panel lookup and
     * done removes it again.
     */
    private final StatusBar.ComponentProvider abortingComponentProvider;
    private final UpdateExtenderFirmwareInnerPanel panel;
    /**
     * The button's own model as it was before any wrapping; every state wraps or restores this
     * instance, so the button's pressed and armed state always lives in one underlying model.
     */
    private final ButtonModel buttonModelUCD;
    /**
     * The refresh button's model as it was before any wrapping; Update puts it back directly,
     * while Cancel and Done wrap it as fixed-disabled.
     */
    private final ButtonModel buttonModelRef;
    /**
     * Null until update starts a thread and again after cancel; a run that ends normally leaves
     * the old reference in place.
     */
    private Thread thread = null;
    private Type type;
    /**
     * Shared by reference with each UpdateButtonModel, whose isEnabled reads it on every query, so
     * setForceDisabled applies without rebuilding the model.
     */
    private AtomicBoolean forceDisabled = new AtomicBoolean(false);

    public ExtenderUpdateCancelOverviewButton(UpdateExtenderFirmwareInnerPanel panel) {
        this.panel = panel;
        buttonModelUCD = getModel();
        buttonModelRef = panel.getRefreshButton().getModel();
        abortingComponentProvider = StatusBar.createIndeterminate(Bundle.ExtenderUpdateCancelOverviewButton_labelAbortingUpdate());
        setType(Type.Update);
        addActionListener(this);
    }

    /**
     * Each state installs a new model on this button and on the refresh button: Update builds a
     * fresh table-driven model, Cancel forces this button enabled and refresh disabled, and Done
     * restores the plain model but keeps refresh disabled. The client property is TRUE only while
     * Cancel is shown.
     */
    protected void setType(final Type type) {
        switch (type) {
            case Update:
                this.putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.ExtenderUpdateCancelOverviewButton_labelUpdate_text());
                setModel(new UpdateButtonModel(buttonModelUCD, panel.getTableModel(), forceDisabled));
                panel.getRefreshButton().setModel(buttonModelRef);
                break;
            case Cancel:
                this.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                setText(Bundle.ExtenderUpdateCancelOverviewButton_labelCancel_text());
                setModel(new FixedEnabledModel(buttonModelUCD, true));
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            case Done:
                this.putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                setText(Bundle.ExtenderUpdateCancelOverviewButton_labelDone_text());
                setModel(buttonModelUCD);
                panel.getRefreshButton().setModel(new FixedEnabledModel(buttonModelRef, false));
                break;
            default:
                throw new IllegalStateException();
        }
        // The type is stored only after the models are swapped, so actionPerformed always
        // dispatches on the state whose models are installed.
        this.type = type;
        revalidate();
    }

    /**
     * The previous value returned by getAndSet is discarded.
     */
    public void setForceDisabled(boolean disabled) {
        forceDisabled.getAndSet(disabled);
    }

    /**
     * Calls reset() on the switch's firmware data before the thread is built. The returned thread
     * is not started here; update starts it. The finisher, failer and aborter set on the runnable
     * bring the button back to Done.
     */
    protected Thread createUpdateThread() {
        final TeraSwitchDataModel switchDataModel = panel.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        switchDataModel.getFirmwareData().reset();
        return new Thread(new SpecialRunnable<UpdateExtenderFirmwareInnerPanel>(this.panel, null) {
            @Override
            public boolean isSynchronized() {
                return false;
            }
        }
                .setRunnables(new FirmwareUpdater(panel, abortingComponentProvider))
                .setFinisher(new FinisherMessage())
                .setFailer(new FailerMessage())
                .setAborter(new ServiceModeMessage()));
    }

    /**
     * Reapplies the current type, so every model is rebuilt for the same state.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        setType(type);
    }

    /**
     * Dispatches on the stored type and ignores the event, which is why the callbacks can pass
     * null to step from Done back to Update.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        switch (type) {
            case Update:
                update();
                break;
            case Cancel:
                cancel();
                break;
            case Done:
                done();
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Sets Cancel first so refresh is disabled before the thread exists. Column 0 is then filtered
     * to nodes whose ExtenderNodeData is selected; non-Node values and nodes without that data are
     * hidden.
     */
    private void update() {
        setType(Type.Cancel);
        CardLayout cl = CardLayout.class.cast(panel.getTablePanel().getLayout());
        cl.show(panel.getTablePanel(), "UpdateExtenderFirmwareInnerPanel.Update");
        Outline table = panel.getUpdateview().getOutline();
        table.clearSelection();
        panel.expandUpdateView();
        // Scrolls to the first cell so the filtered view starts at the top.
        table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));
        table.setQuickFilter(0, new QuickFilter() {
            @Override
            public boolean accept(Object value) {
                if (value instanceof Node) {
                    ExtenderNodeData extenderNodeData = ((Node) value).getLookup().lookup(ExtenderNodeData.class);
                    if (extenderNodeData != null) {
                        return extenderNodeData.isSelected();
                    }
                }
                return false;
            }
        });
        thread = createUpdateThread();
        thread.start();
    }

    /**
     * The type stays Cancel, but the model is pinned disabled so no second click is possible while
     * the abort is pending; a callback later moves to Done.
     */
    private void cancel() {
        if (null != thread) {
            thread.interrupt();
            thread = null;
        }
        setModel(new FixedEnabledModel(buttonModelUCD, false));
        panel.getLookupModifiable().replaceLookupItem(this.abortingComponentProvider);
    }

    /**
     * setType(Update) runs before doClick so the refresh button has its original model again,
     * rather than the fixed-disabled one from Done, when it is clicked.
     */
    private void done() {
        setType(Type.Update);
        CardLayout cl = CardLayout.class.cast(panel.getTablePanel().getLayout());
        cl.show(panel.getTablePanel(), "UpdateExtenderFirmwareInnerPanel.Overview");
        panel.getRefreshButton().doClick();
        panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
    }

    /**
     * Runs when the update completes: brings the panel's tab forward if the lookup holder is a
     * TabPanel, then goes to Done and straight on through done().
     */
    private final class FinisherMessage implements Runnable {

        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (ExtenderUpdateCancelOverviewButton.this.panel.getLookupModifiable() instanceof TabPanel) {
                        WindowManager.getInstance().selectComponent((TabPanel) ExtenderUpdateCancelOverviewButton.this.panel.getLookupModifiable());
                    }
                    ExtenderUpdateCancelOverviewButton.this.setType(Type.Done);
                    ExtenderUpdateCancelOverviewButton.this.actionPerformed(null);
                }
            });
        }
    }

    /**
     * Shows an error dialog whose title uses the "current.hostname" system property, then returns
     * to the overview the same way as the finisher.
     */
    private final class ServiceModeMessage implements Runnable {

        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    WindowManager.getInstance().selectComponent(ExtenderUpdateCancelOverviewButton.this.panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                    String host = System.getProperty("current.hostname");
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            Bundle.ServiceModeMessage_ServiceMode_Message(),
                            Bundle.ServiceModeMessage_ServiceMode_Title(host),
                            OptionPane.ERROR_MESSAGE);
                    ExtenderUpdateCancelOverviewButton.this.setType(Type.Done);
                    ExtenderUpdateCancelOverviewButton.this.actionPerformed(null);
                }
            });
        }
    }

    /**
     * Asks a yes/no question; on yes it runs the "action.service" action with verbose off. Both
     * answers then return to the overview through Done.
     */
    private final class FailerMessage implements Runnable {

        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    WindowManager.getInstance().selectComponent(ExtenderUpdateCancelOverviewButton.this.panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                    if (ExtenderUpdateCancelOverviewButton.this.panel.getLookupModifiable() instanceof TabPanel) {
                        WindowManager.getInstance().selectComponent((TabPanel) ExtenderUpdateCancelOverviewButton.this.panel.getLookupModifiable());
                    }
                    final int state = OptionPane.showConfirmDialog(
                            WindowManager.getInstance().getMainFrame(),
                            Bundle.FailerMessage_Message(),
                            Bundle.FailerMessage_Title(),
                            OptionPane.YES_NO_OPTION);
                    if (state == OptionPane.YES_OPTION) {
                        // The cast requires the action registered under "action.service" to be an
                        // AbstractServiceModeAction.
                        final AbstractServiceModeAction action = (AbstractServiceModeAction) ActionManager.getInstance().getAction("action.service");
                        action.setVerbose(false);
                        action.actionPerformed(null);
                    }
                    ExtenderUpdateCancelOverviewButton.this.setType(Type.Done);
                    ExtenderUpdateCancelOverviewButton.this.actionPerformed(null);
                }
            });
        }
    }

    /**
     * Enabled only when some row's last column holds a property whose value is Boolean.TRUE and
     * forceDisabled is false. For example, rows with values false, null, true give enabled unless
     * forced. An empty table gives disabled.
     */
    private static class UpdateButtonModel extends DelegationButtonModel implements TableModelListener {

        private final TableModel tableModel;
        private final AtomicBoolean forceDisabled;

        UpdateButtonModel(final ButtonModel buttonModel, final TableModel tableModel, AtomicBoolean forceDisabled) {
            super(buttonModel);
            this.tableModel = tableModel;
            this.forceDisabled = forceDisabled;
            // Registers with the table so each table change recomputes and pushes the enabled
            // state.
            this.tableModel.addTableModelListener(this);
            // Pushes the computed state into the model once so it starts out matching the table.
            setEnabled(isEnabled());
        }

        @Override
        public boolean isEnabled() {
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                // The cast expects the last column to hold PropertySupport.Reflection; any other
                // non-null type throws ClassCastException.
                final PropertySupport.Reflection object = (PropertySupport.Reflection) tableModel.getValueAt(row, tableModel.getColumnCount() - 1);
                try {
                    if (object != null) {
                        if (Boolean.TRUE.equals(object.getValue())) {
                            return !forceDisabled.get();
                        }
                    }
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // A row whose value cannot be read is logged and skipped, and the scan goes on
                    // to the next row.
                    LOG.log(System.Logger.Level.WARNING, "", ex);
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
