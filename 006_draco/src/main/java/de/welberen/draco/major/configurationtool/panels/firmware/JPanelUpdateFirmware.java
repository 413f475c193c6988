/*
 * Builds the firmware-update tab. It has an overview table where slots are ticked for update, a
 * second table for progress, a read-only firmware directory field with a chooser, and one button
 * that drives the update run. Both tables share one CardLayout panel, and the button switches
 * between their cards. The button cycles through Update, Cancel and Done. Pressing Update starts a
 * background thread with a FirmwareUpdater, and displayer runnables report the end of the run by
 * posting dialogs to the event thread and moving the button on. Every dialog here is opened while
 * holding the DialogQueue lock.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.action.CloseAction;
import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.button.model.FixedEnabledModel;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.renderer.ProgressBarTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

/**
 * Supplies the overview table model and columns, the bottom controls and the two-card content
 * container to its firmware-panel base. It also holds the success flag that the finish handler
 * reads to pick its dialogs.
 */
@SuppressWarnings({"EI_EXPOSE_REP"})
final class JPanelUpdateFirmware extends AbstractFirmwarePanel {

    // <editor-fold defaultstate="collapsed" desc="Text-IDs">
    private static final String OVERVIEW = "JPanelUpdateFirmware.Overview";
    // Both text IDs also serve as the card names in tablePanel's CardLayout; the button shows one
    // card or the other by these keys.
    private static final String UPDATE = "JPanelUpdateFirmware.Update";
    // </editor-fold>
    public static final String NAME_UPDATE = "UPDATE_FIRMWARE";
    // The progress model and its column model are built together by getUpdateTable, so both stay
    // null until that method first runs; createContentContainer calls it.
    private de.welberen.draco.major.configurationtool.panels.firmware.FirmwareUpdateProgressTableModel updateModel;
    private TableColumnModel updateColumnModel;
    private ExtTable updateTable;
    private JPanel tablePanel;
    // Stored by initBottomContent. UpdateCancelOverviewButton swaps this button's model during a
    // run and clicks it when leaving Done.
    private JButton refreshButton;
    // Read by the finisher after a run to choose between the two finished dialogs and the failure
    // dialog; this class only stores it.
    private boolean success = false;

    // <editor-fold defaultstate="collapsed" desc="Initialization">
    /**
     * Creates new panel JPanelUpdateFirmware
     */
    public JPanelUpdateFirmware(final LookupModifiable lookupModifiable) {
        super(NAME_UPDATE, "JPanelUpdateFirmware.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected CellEnabledTableModel createTableModel() {
        return new de.welberen.draco.major.configurationtool.panels.firmware.FirmwareUpdateTableModel(this);
    }

    @Override
    protected TableColumnModel createColumnModel() {
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // All but the last two columns get default columns. With an eight-column model this adds 0
        // to 5, and the fixed indices 6 and 7 below are then the last two.
        for (int idx = 0; idx < getTableModel().getColumnCount() - 2; ++idx) {
            columnModel.addColumn(CommonTableUtility.createColumn(getTableModel(), idx));
        }

        final AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
        renderer.setUneditableColor(Color.black);
        renderer.setForegroundColorAlternate(Color.black);
        // Column 6 gets an alternating-row renderer that keeps both uneditable and alternate-row
        // text black.
        columnModel.addColumn(CommonTableUtility.createColumn(getTableModel(), 6, renderer));
        // Column 7 is the boolean tick column; UpdateButtonModel reads this same index to decide
        // whether Update is enabled.
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(getTableModel(), 7, 35));

        return columnModel;
    }
    // </editor-fold>

    @Override
    protected void initBottomContent(final JButton refreshButton) {
        // Must be stored before UpdateCancelOverviewButton is constructed below, because that
        // constructor reads refreshButton's model.
        this.refreshButton = refreshButton;

        // <editor-fold defaultstate="collapsed" desc="View & Logic">
        final JPanel panelDirectory = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        // updateUI runs again on each look-and-feel change. It first clears the fixed preferred
        // size so getPreferredSize returns the new UI's own size, then pins the minimum and
        // preferred widths to at least 400 pixels while keeping the UI's height.
        final JTextField textFieldDirectory = new JFormattedTextField() {
            @Override
            public void updateUI() {
                super.updateUI();
                setPreferredSize(null);
                setMinimumSize(new Dimension(Math.max(getPreferredSize().width, 400), getPreferredSize().height));
                setPreferredSize(new Dimension(Math.max(getPreferredSize().width, 400), getPreferredSize().height));
            }
        };

        // Read-only and disabled: the directory only changes through the chooser button, and the
        // listener below copies the new value into the field.
        textFieldDirectory.setEditable(false);
        textFieldDirectory.setEnabled(false);
        textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        textFieldDirectory.setText(getSwitchDataModel().getFirmwareData().getDirectory().getAbsolutePath());
        // Same 400-pixel floor as in updateUI, applied once to the size measured after the current
        // text is set.
        textFieldDirectory.setMinimumSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, 400), textFieldDirectory.getPreferredSize().height));
        textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, 400), textFieldDirectory.getPreferredSize().height));

        // Keeps the field in step with the firmware directory whenever the data model fires this
        // property, including changes made through the chooser below.
        getSwitchDataModel().addPropertyChangeListener("SwitchDataModel.FirmwareData.DIRECTORY", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                textFieldDirectory.setText(getSwitchDataModel().getFirmwareData().getDirectory().getAbsolutePath());
            }
        });
        panelDirectory.add(textFieldDirectory);
        panelDirectory.add(createButtonSelectDir());

        final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        // The Update/Cancel/Done button sits left of the refresh button in the right-aligned row.
        panelButtons.add(new UpdateCancelOverviewButton(this));
        panelButtons.add(refreshButton);

        addBottomContent(panelDirectory);
        addBottomContent(panelButtons);
        // </editor-fold>
    }

    // <editor-fold defaultstate="collapsed" desc="View & Logic">
    private JButton createButtonSelectDir() {

        final JButton updateButton = new JButton(getBundle().getString("JPanelUpdateFirmware.labelSelectDirectory.text"));
        updateButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                final JFileChooser fc = new JFileChooser();
                // Files as well as directories can be picked, so the user may point at an update
                // file, but only a directory is stored afterwards.
                fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                fc.setAcceptAllFileFilterUsed(false);
                // The accept-all option is removed, so only folders and readable .upd or .flash
                // files are listed.
                fc.setFileFilter(new UpdateFileFilter());
                fc.setMultiSelectionEnabled(false);
                fc.setLocale(Locale.getDefault());
                fc.setSelectedFile(getSwitchDataModel().getFirmwareData().getDirectory());
                // The chooser opens under the DialogQueue lock, the same lock every dialog in this
                // panel takes. Unlock is in finally so that a dialog that throws does not leave
                // the lock held.
                final Lock lock = DialogQueue.getInstance().getLock();
                final int state;
                lock.lock();
                try {
                    state = fc.showDialog(WindowManager.getInstance().getMainFrame(), getBundle().getString("JPanelUpdateFirmware.labelChangeDirectory.text"));
                } finally {
                    lock.unlock();
                }
                if (JFileChooser.APPROVE_OPTION == state) {
                    // Picking a folder stores that folder. Picking a file stores the folder the
                    // chooser is showing, e.g. choosing a.upd inside /fw stores /fw. Cancelling
                    // leaves the setting unchanged.
                    if (fc.getSelectedFile().isDirectory()) {
                        getSwitchDataModel().getFirmwareData().setDirectory(fc.getSelectedFile());
                    } else {
                        getSwitchDataModel().getFirmwareData().setDirectory(fc.getCurrentDirectory());
                    }
                }
            }
        });

        return updateButton;
    }
    // </editor-fold>

    @Override
    protected Container createContentContainer(final JButton refreshButton) {
        // Two cards: the overview table under OVERVIEW and the progress table under UPDATE.
        // CardLayout shows the first card added, so the overview is visible at the start.
        tablePanel = new JPanel(new CardLayout(0, 0));
        tablePanel.setOpaque(false);
        tablePanel.add(CommonTableUtility.createTablePaneWithRowHeader(getTable(), "Slot", true, false), OVERVIEW);
        tablePanel.add(CommonTableUtility.createTablePaneWithRowHeader(getUpdateTable(), "Slot", true, false), UPDATE);

        return tablePanel;
    }

    // <editor-fold defaultstate="collapsed" desc="View & Logic">
    public ExtTable getUpdateTable() {
        // Lazy: the model, column model and table are built on the first call and reused
        // afterwards; getUpdateModel returns null until then.
        if (null == updateTable) {
            updateModel = new de.welberen.draco.major.configurationtool.panels.firmware.FirmwareUpdateProgressTableModel(this);
            updateColumnModel = new DefaultTableColumnModel();

            // Every column but the last gets a default column. With a five-column model this
            // covers 0 to 3, and index 4 is the last column, drawn with a
            // ProgressBarTableCellRenderer.
            for (int idx = 0; idx < updateModel.getColumnCount() - 1; ++idx) {
                updateColumnModel.addColumn(CommonTableUtility.createColumn(updateModel, idx));
            }
            updateColumnModel.addColumn(CommonTableUtility.createColumn(updateModel, 4, 200, new ProgressBarTableCellRenderer()));

            updateTable = CommonTableUtility.createTable(updateModel, updateColumnModel);
        }

        return updateTable;
    }

    FirmwareUpdateProgressTableModel getUpdateModel() {
        return updateModel;
    }
    // </editor-fold>

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    // <editor-fold defaultstate="collapsed" desc="Helper[-Classes]">
    private static class UpdateFileFilter extends FileFilter {

        @Override
        public boolean accept(final File file) {
            // Directories are always accepted so the user can navigate into them.
            if (file.isDirectory()) {
                return true;
            }
            // The match is case-insensitive, so FW.UPD and fw.Flash pass; unreadable files are not
            // listed.
            if (file.isFile() && file.canRead()) {
                final String fileName = file.getName().toLowerCase();
                return fileName.endsWith(".upd") || fileName.endsWith(".flash");
            }
            return false;
        }

        @Override
        public String getDescription() {
            return "*.upd / *.flash";
        }
    }

    // One button that acts as Update, Cancel or Done depending on type. Each click moves it to the
    // next state, and the background displayers move it on when a run ends.
    private static class UpdateCancelOverviewButton extends JButton implements ActionListener {

        // <editor-fold defaultstate="collapsed" desc="Models">
        private final StatusBar.ComponentProvider abortingComponentProvider;
        private final JPanelUpdateFirmware panel;
        /**
         * buttonModelUCD is this button's own original model and buttonModelRef the refresh
         * button's. setType wraps or restores these, so both are captured in the constructor
         * before the first setType replaces the model.
         */
        private final ButtonModel buttonModelUCD;
        private final ButtonModel buttonModelRef;
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Enum">
        private enum Type {
            Update, Cancel, Done
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Helper">
        private Thread thread = null;
        /**
         * Current state; actionPerformed reads it to decide what a click does.
         */
        private Type type;
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Construction">
        public UpdateCancelOverviewButton(final JPanelUpdateFirmware panel) {
            super();
            this.panel = panel;

            buttonModelUCD = getModel();
            buttonModelRef = panel.refreshButton.getModel();
            // Status bar item for the aborting phase. It is handed to FirmwareUpdater, and the
            // displayers remove it from the lookup at the end of a run.
            abortingComponentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(FirmwareUpdater.class, "JPanelUpdateFirmware.labelAbortingUpdate"));

            // Starting in Update installs UpdateButtonModel and gives the refresh button its own
            // model.
            setType(Type.Update);
            addActionListener(this);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="View & Logic">
        private void setType(final Type type) {
            // Update enables this button only while a row is ticked and restores refresh. Cancel
            // wraps this model with true and refresh with false, and sets the
            // ComponentUtility.Ignore property. Done uses the original model and keeps refresh
            // wrapped with false, so Done must be pressed before refreshing again.
            switch (type) {
                case Update:
                    putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                    setText(panel.getBundle().getString("JPanelUpdateFirmware.labelUpdate.text"));
                    setModel(new UpdateButtonModel(buttonModelUCD, panel.getTableModel()));

                    panel.refreshButton.setModel(buttonModelRef);
                    break;
                case Cancel:
                    putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                    setText(panel.getBundle().getString("JPanelUpdateFirmware.labelCancel.text"));
                    setModel(new FixedEnabledModel(buttonModelUCD, true));

                    panel.refreshButton.setModel(new FixedEnabledModel(buttonModelRef, false));
                    break;
                case Done:
                    putClientProperty("ComponentUtility.Ignore", Boolean.FALSE);
                    setText(panel.getBundle().getString("JPanelUpdateFirmware.labelDone.text"));
                    setModel(buttonModelUCD);

                    panel.refreshButton.setModel(new FixedEnabledModel(buttonModelRef, false));
                    break;
                default:
                    throw new IllegalStateException();
            }
            this.type = type;
            // Revalidate, because the new text can change the button's preferred width.
            revalidate();
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Logic">
        @Override
        public void actionPerformed(final ActionEvent ae) {
            // ae is never read, which is why the displayers can call this method with null.
            switch (type) {
                case Update:
                    // Switches to Cancel before the thread starts, so refresh is wrapped and the
                    // next click cancels this run instead of starting another.
                    setType(Type.Cancel);
                    CardLayout.class.cast(panel.tablePanel.getLayout()).show(panel.tablePanel, UPDATE);
                    panel.getUpdateModel().update();
                    // using AWT
                    final class MessageDisplayer implements Runnable {

                        /**
                         * Used as both failer and aborter, with different texts. After its dialog
                         * it sets Done and calls actionPerformed, so the panel goes straight back
                         * to the overview and refreshes without the user pressing Done.
                         */
                        private final String message;

                        public MessageDisplayer(final String message) {
                            this.message = message;
                        }

                        @Override
                        public void run() {
                            // This lock is released as soon as invokeLater returns, so it covers
                            // only the posting; the posted code takes the lock again around the
                            // dialog itself.
                            final Lock lock = DialogQueue.getInstance().getLock();
                            lock.lock();
                            try {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Brings this panel's tab to the front before the dialog
                                        // appears.
                                        WindowManager.getInstance().selectComponent(panel.getLookupModifiable().getLookup().lookup(TabPanel.class));
                                        final Lock lock = DialogQueue.getInstance().getLock();
                                        lock.lock();
                                        try {
                                            // The same message text serves as both the dialog body
                                            // and its title.
                                            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, message, JOptionPane.INFORMATION_MESSAGE);
                                        } finally {
                                            lock.unlock();
                                        }
                                        // Done followed by actionPerformed(null) runs the Done
                                        // branch: back to Update, overview card shown, refresh
                                        // clicked.
                                        setType(Type.Done);
                                        panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                                        actionPerformed(null);
                                    }
                                });
                            } finally {
                                lock.unlock();
                            }
                        }
                    }

                    // using AWT
                    final class RestartOptionDisplayer implements Runnable {

                        /**
                         * Set as the finisher; it holds the panel's bundle for the dialog texts.
                         */
                        private ResourceBundle bundle;

                        public RestartOptionDisplayer(final ResourceBundle bundle) {
                            this.bundle = bundle;
                        }

                        @Override
                        public void run() {
                            final Lock lock = DialogQueue.getInstance().getLock();
                            lock.lock();
                            try {
                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        final TabPanel tabPanel;
                                        WindowManager.getInstance().selectComponent(tabPanel = panel.getLookupModifiable().getLookup().lookup(TabPanel.class));

                                        final Lock lock = DialogQueue.getInstance().getLock();
                                        lock.lock();
                                        try {
                                            // Chooses the dialog by the success flag. Unlike
                                            // MessageDisplayer, a failed run only moves the
                                            // button to Done and waits for a click.
                                            if (panel.isSuccess()) {
                                                JOptionPane.showMessageDialog(
                                                        WindowManager.getInstance().getMainFrame(),
                                                        bundle.getString("JPanelUpdateFirmware.dialogUpdateFinished.message"),
                                                        bundle.getString("JPanelUpdateFirmware.dialogUpdateFinished.title"),
                                                        JOptionPane.INFORMATION_MESSAGE);
                                                JOptionPane.showMessageDialog(
                                                        WindowManager.getInstance().getMainFrame(),
                                                        bundle.getString("JPanelUpdateFirmware.dialogUpdateFinished.info.message"),
                                                        bundle.getString("JPanelUpdateFirmware.dialogUpdateFinished.info.title"),
                                                        JOptionPane.INFORMATION_MESSAGE);

                                                // The close action is fetched by id from the SwingX
                                                // ActionManager. If none is registered, the dialogs
                                                // are still shown but nothing is closed.
                                                final CloseAction closeAction = (CloseAction)ActionManager.getInstance().getAction("action.close");
                                                if(null != closeAction){
                                                    closeAction.actionPerformed(null);
                                                }
                                            } else {
                                                JOptionPane.showMessageDialog(
                                                        WindowManager.getInstance().getMainFrame(),
                                                        bundle.getString("JPanelUpdateFirmware.dialogUpdateFailed.text"),
                                                        bundle.getString("JPanelUpdateFirmware.dialogUpdateFailed.text"),
                                                        JOptionPane.ERROR_MESSAGE);
                                                setType(Type.Done);
                                            }
                                        } finally {
                                            lock.unlock();
                                        }

                                        // Runs after both branches and outside the dialog lock, so
                                        // the aborting status item is removed whether the run
                                        // succeeded or failed.
                                        panel.getLookupModifiable().removeLookupItem(abortingComponentProvider);
                                    }
                                });
                            } finally {
                                lock.unlock();
                            }
                        }
                    }

                    // run the update in the background
                    thread = new Thread(new SpecialRunnable(panel, null).setRunnables(new FirmwareUpdater(panel, abortingComponentProvider)).setFinisher(new RestartOptionDisplayer(panel.getBundle())).setFailer(new MessageDisplayer(panel.getBundle().getString("JPanelUpdateFirmware.dialogUpdateFailed.text"))).setAborter(new MessageDisplayer(panel.getBundle().getString("JPanelUpdateFirmware.dialogUpdateAborted.text"))));
                    thread.start();
                    break;
                case Cancel:
                    // interrupt the update thread
                    if (null != thread) {
                        // The type is not changed here; it changes only when a displayer runs.
                        // Clearing the field makes a repeated Cancel do nothing.
                        thread.interrupt();
                        thread = null;
                    }
                    // The button is then wrapped with a false flag for the rest of the run.
                    setModel(new FixedEnabledModel(buttonModelUCD, false));
                    break;
                case Done:
                    // setType(Update) runs first, so the refresh button has its own model back
                    // before doClick triggers it.
                    setType(Type.Update);
                    CardLayout.class.cast(panel.tablePanel.getLayout()).show(panel.tablePanel, OVERVIEW);
                    panel.refreshButton.doClick();
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        // </editor-fold>

    }

    // Delegating model whose enabled state comes from the table: Update is enabled only while some
    // row holds TRUE in column 7, the tick column.
    private static class UpdateButtonModel extends DelegationButtonModel implements TableModelListener {

        private final TableModel tableModel;

        public UpdateButtonModel(final ButtonModel buttonModel, final TableModel tableModel) {
            super(buttonModel);
            this.tableModel = tableModel;
            this.tableModel.addTableModelListener(this);
        }

        @Override
        public boolean isEnabled() {
            // Scans every row and returns on the first TRUE. An empty table, or one holding only
            // FALSE or null, gives false; rows false, true, false give true at row 1.
            for (int row = 0; row < tableModel.getRowCount(); ++row) {
                if (Boolean.TRUE.equals(tableModel.getValueAt(row, 7))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void tableChanged(final TableModelEvent e) {
            // On any table change the derived value is written back through setEnabled, so the
            // wrapped model's enabled setter runs with it.
            setEnabled(isEnabled());
        }

    }
    // </editor-fold>

}
