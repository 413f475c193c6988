/*
 * Abstract table panel that shows a switch matrix as one name column followed by narrow status
 * columns, and wires loading, resetting and editing of that matrix. init builds the table, the
 * legend and a self-removing listener that adds the bottom buttons once the data model reports it
 * is IO-capable. The refresh button runs a new ConCpuStatusLoader per click, the reset button a
 * new ConCpuMatrixReseter, and reload clicks refresh only while the OnOfflineStatusHelper from the
 * lookup is online. Hover changes arrive in updateSelection, which swaps a status-bar item in the
 * lookup. Right-clicks on row or column headers open a menu whose actions read and write
 * SwitchMatrixData under the data model's lock.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.panel.ProgressPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.MouseTableInteractor;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.components.AbstractTableTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.components.feature.impl.ButtonBasedResetFeature;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.SwitchMatrixData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXStatusBar;
import org.openide.util.NbBundle;

abstract class AbstractPortStatusPanel extends AbstractTableTaskPanePanel<MajorSwitchDataModel> implements MouseTableInteractor.SelectionUpdater {

    protected final static Color COLOR_NUM = Color.GRAY;
    /**
     * These three colours are read from the UIManager defaults once, when the class is
     * initialised, so later changes to those defaults do not reach them; the legend and the popup
     * label use them.
     */
    protected final static Color COLOR_MON = UIManager.getColor("VideoAccessColor");
    protected final static Color COLOR_KM = UIManager.getColor("NoAccessColor");
    protected final static Color COLOR_MON_KM = UIManager.getColor("FullAccessColor");
    protected final static Color COLOR_SPACE = Color.GRAY;

    protected final static Color COLOR_EMPTY = new Color(230, 230, 230);

    /**
     * Taken from the lookup in init; the refresh, set and on/offline controls and reload all
     * dereference it, so the lookup must hold a helper before init runs.
     */
    private OnOfflineStatusHelper onOfflineStatusHelper;

    protected AbstractPortStatusPanel(final String name, final String title, final LookupModifiable lookupModifiable) {
        super(name, title, lookupModifiable);
    }

    @Override
    protected final void init() {
        // Fetched first because the button builders reached through the listener below already use
        // it.
        onOfflineStatusHelper = getLookupModifiable().getLookup().lookup(OnOfflineStatusHelper.class);

        // create table for external scrollpane
        final ExtTable table = CommonTableUtility.createTable(getTableModel(),createColumnModel());
        // Cell selection lets a single matrix cell be highlighted instead of a whole row.
        table.setCellSelectionEnabled(true);

        // create scrollpane with table from children
        final JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        tablePanel.setOpaque(false);
        // The row header column is titled "#" and gets the subclass's mouse adapter from
        // createMouseAdapter, which the base class leaves empty.
        tablePanel.add(CommonTableUtility.createTablePaneWithRowHeader(table,
                "#",
                createMouseAdapter(), true, false));
        setContentContainer(tablePanel);

        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.add(new ConCpuLegendPanel());
        addBottomContent(panel);

        // The listener ignores its event and rechecks isIOCapable itself, so it also works when
        // invoked directly with a null event below.
        PropertyChangeListener pcl = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if( getSwitchDataModel().isIOCapable() ) {
                    btnRefresh = createRefreshButton();
                    initBottomContent(btnRefresh);

                    // Hiding the panel clears the table selection so no stale cell stays selected
                    // when it is shown again.
                    addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent e) {
                            table.clearSelection();
                        }
                    });
                    // Deregistering after the first successful run keeps the buttons and the hide
                    // listener from being added twice if the property fires again.
                    getSwitchDataModel().removePropertyChangeListener("BasicController.ioCapable", this);
                }
            }
        };
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", pcl);
        // If the model is already IO-capable no change event will come, so the listener is run
        // once by hand.
        if( getSwitchDataModel().isIOCapable() ) {
            pcl.propertyChange(null);
        }

        // Hover and selection changes on the table are routed to updateSelection.
        MouseTableInteractor.create(table, this);
        // Runs last so that btnRefresh may already exist; before the model is IO-capable this does
        // nothing.
        reload();
    }

    /**
     * With a resettable panel the set, reset and refresh buttons sit together on the right and the
     * on/offline checkbox on the left; otherwise only the refresh button is shown, right-aligned.
     */
    protected void initBottomContent(final JButton refreshButton) {
        if (isResetable()) {
            DistributedPanel buttonPanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            buttonPanel.add(createSetButton());
            buttonPanel.add(createResetButton());
            buttonPanel.add(refreshButton);
            addBottomContentLeft(createOnOfflineCheckBox());
            addBottomContentRight(buttonPanel);
            addBottomContentNext();
        } else {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            panel.add(refreshButton);
            addBottomContent(panel);
        }
    }

    /**
     * Subclasses return true to get the set/reset buttons and the on/offline checkbox.
     */
    protected boolean isResetable() {
        return false;
    }

    /**
     * Column 0 is the name column, 120 wide, and every further model column gets width 28 with the
     * shared status renderer and editor; for example a model with 17 columns yields one name
     * column and 16 status columns.
     */
    protected final TableColumnModel createColumnModelImpl(
            final NameStatusRenderer nameStatusRenderer,
            final CpuConStatusRenderer statusRenderer,
            final CpuConStatusEditor statusEditor) {
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // create column for DisplayName
        columnModel.addColumn(CommonTableUtility.createColumn(getTableModel(),
                0, 120, nameStatusRenderer));


        // create columns depending on model
        for (int idx = 1; idx < getTableModel().getColumnCount(); idx++) {
            columnModel.addColumn(CommonTableUtility.createColumn(
                    getTableModel(),
                    idx,
                    28,
                    statusRenderer,  statusEditor));
        }
        return columnModel;
    }

    protected TableColumnModel createColumnModel() {
        return null;
    }

    /**
     * The enabled state follows isIOCapable and is re-read on two triggers, a change of the
     * model's ioCapable property and a change of the helper's online property; these listeners
     * stay registered, unlike the one in init.
     */
    private JButton createRefreshButton() {
        final RunnableButton refreshButton = new RunnableButton(NbBundle.getMessage(AbstractPortStatusPanel.class, "AbstractPortStatusPanel.buttonReload.text"));
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                refreshButton.setEnabled(getSwitchDataModel().isIOCapable());
            }
        });
        refreshButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        refreshButton.setEnabled(getSwitchDataModel().isIOCapable());
        // A fresh loader is created for every run, so no loader state carries over between clicks.
        refreshButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                return new ConCpuStatusLoader(AbstractPortStatusPanel.this);
            }
        });

        onOfflineStatusHelper.addPropertyChangeListener("OnOfflineStatusHelper.online", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                refreshButton.setEnabled(getSwitchDataModel().isIOCapable());
            }
        });

        // The reload feature is attached as a component listener and is given the refresh button
        // to drive.
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), refreshButton).init(this));

        return refreshButton;
    }

    private JButton createResetButton() {
        // Each run creates a new ConCpuMatrixReseter, which asks for confirmation before anything
        // is reset.
        final RunnableButton resetButton = new RunnableButton(NbBundle.getMessage(AbstractPortStatusPanel.class, "AbstractPortStatusPanel.buttonReset.text"));
        resetButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                return new ConCpuMatrixReseter(AbstractPortStatusPanel.this);
            }
        });

        addComponentListener(new ButtonBasedResetFeature(getLookupModifiable(), resetButton).init(this));

        return resetButton;
    }

    private JButton createSetButton() {
        // Pressing it hands the work to the helper's setMatrix, which pushes the matrix.
        final JButton setButton = new JButton(NbBundle.getMessage(AbstractPortStatusPanel.class, "AbstractPortStatusPanel.buttonSet.text"));
        setButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                onOfflineStatusHelper.setMatrix();
            }
        });
        setButton.setEnabled(true);

        onOfflineStatusHelper.addPropertyChangeListener("OnOfflineStatusHelper.changed", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
            }
        });

        return setButton;
    }

    /**
     * Kept in sync both ways: a user toggle writes the helper's online flag, and helper changes
     * update the box.
     */
    private JCheckBox createOnOfflineCheckBox() {
        final JCheckBox onOfflineBox = new JCheckBox(NbBundle.getMessage(AbstractPortStatusPanel.class, "AbstractPortStatusPanel.buttonOnOffline.text"));
        // The wide right margin separates the checkbox from the button panel beside it.
        onOfflineBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));

        onOfflineBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                onOfflineStatusHelper.setOnline(onOfflineBox.isSelected());
            }
        });

        onOfflineBox.setSelected(onOfflineStatusHelper.isOnline());

        onOfflineStatusHelper.addPropertyChangeListener("OnOfflineStatusHelper.online", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // The box is updated through invokeLater so the Swing change runs on the event
                // dispatch thread, whatever thread fires the helper's property change.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        onOfflineBox.setSelected(onOfflineStatusHelper.isOnline());
                    }
                });
            }
        });

        return onOfflineBox;
    }

    protected MouseAdapter createMouseAdapter() {
        return null;
    }

    /**
     * Cell last passed to updateSelection; -1 means none yet.
     */
    private int currentColumn = -1;
    private int currentRow = -1;

    /**
     * Subclasses supply getCPU, which maps a header position to a CPU index or a negative value
     * when the position is not a CPU.
     */
    protected abstract static class PortStatusMouseListener extends MouseAdapter {

        private AbstractPortStatusPanel tableTaskPanePanel;

        public PortStatusMouseListener(AbstractPortStatusPanel tableTaskPanePanel) {
            this.tableTaskPanePanel = tableTaskPanePanel;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Hovering over the row header selects the row under the pointer, giving row-wise
            // feedback.
            if (e.getComponent() instanceof DefaultRowHeader) {
                final DefaultRowHeader table = DefaultRowHeader.class.cast(e.getComponent());
                int row = table.rowAtPoint(e.getPoint());
                table.getSelectionModel().clearSelection();
                table.getSelectionModel().addSelectionInterval(row, row);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // handle right-click only if already a single click was recognized
            if (1 == e.getClickCount() && MouseEvent.BUTTON3 == e.getButton()) {
                if (e.getComponent() instanceof JTable) {
                    final JTable table = JTable.class.cast(e.getComponent());
                    // Row-header clicks pass column -1 and table-header clicks pass row -1, which
                    // is how showContextMenu tells headers from body cells.
                    if (table instanceof DefaultRowHeader) {
                        showContextMenu(e, table.rowAtPoint(e.getPoint()), -1);
                    } else {
                        showContextMenu(e, table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
                    }
                } else if (e.getComponent() instanceof JTableHeader) {
                    final JTableHeader tableHeader = JTableHeader.class.cast(e.getComponent());
                    showContextMenu(e, -1, tableHeader.columnAtPoint(e.getPoint()));
                }
            }
        }

        private void showContextMenu(final MouseEvent me, final int row, final int column) {
            // CPU row?
            if (0 == column || (column > 0 && row >= 0)) {
                return;
            }

            int cpu = getCPU(row, column);
            // only handle CPU cycles in here
            if (cpu < 0) {
                return;
            }

            final JPopupMenu menu = new JPopupMenu("Hallo");
            final JLabel labelV = new JLabel("<html><b>&nbsp;&nbsp;" + NbBundle.getMessage(ConCpuLegendPanel.class, "ConCpuLegendPanel.labelVideoOnly.text") + "</b>");
            labelV.setForeground(COLOR_MON);

            menu.add(labelV);
            // Swing reads the enabled state of each menu item from the action's isEnabled
            // override, which scans the matrix under the lock.
            menu.add(new SetAllVideoAction(tableTaskPanePanel, cpu));
            menu.add(new ClearCpuAction(tableTaskPanePanel, cpu));
            menu.show(me.getComponent(), me.getX(), me.getY());
        }

        protected abstract int getCPU(final int row, final int column);
    }

    /**
     * Runs SendCpuRunnable synchronously on the calling thread for the chosen CPU; it is enabled
     * while at least one console is found free.
     */
    protected static final class SetAllVideoAction extends AbstractAction {
        private final AbstractPortStatusPanel tableTaskPanePanel;
        private final int cpu;

        public SetAllVideoAction(final AbstractPortStatusPanel tableTaskPanePanel, final int cpu) {
            super("Set all available Video Channels");
            this.tableTaskPanePanel = tableTaskPanePanel;
            this.cpu = cpu;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            new SendCpuRunnable(tableTaskPanePanel, cpu).run();
        }

        @Override
        public boolean isEnabled() {
            return !getAvailableCONs().isEmpty();
        }

        /**
         * A console counts as free only if all 32 CPU entries for it are 0; the inner loop stops
         * at the first non-zero entry. The lock is held for the whole scan so the matrix cannot
         * change in between.
         */
        private List<Integer> getAvailableCONs() {
            final Lock lock = tableTaskPanePanel.getSwitchDataModel().getLock();
            try {
                lock.lock();

                final SwitchMatrixData switchMatrixData = tableTaskPanePanel.getSwitchDataModel().getSwitchMatrixData();
                final List<Integer> cons = new ArrayList<>();

                for (int idxCON = 0; idxCON < 16; ++idxCON) {
                    boolean conPossible = true;

                    for (int idxCPU = 0; conPossible && idxCPU < 32; ++idxCPU) {
                        if (0 != switchMatrixData.getCPU(idxCPU, idxCON)) {
                            conPossible = false;
                        }
                    }

                    if (conPossible) {
                        cons.add(idxCON);
                    }
                }

                return cons;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Sets every non-zero entry of this CPU to 0; in offline mode only the local matrix changes,
     * and in online mode each entry is sent to the switch and the matrix is then downloaded again.
     */
    protected final static class ClearCpuAction extends AbstractAction {
        private final AbstractPortStatusPanel tableTaskPanePanel;
        private final int cpu;

        public ClearCpuAction(final AbstractPortStatusPanel tableTaskPanePanel, final int cpu) {
            super("Clear all CPU Channels");
            this.tableTaskPanePanel = tableTaskPanePanel;
            this.cpu = cpu;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // runImpl holds the data model lock across the whole clear and download, so readers of
            // the matrix see it either before or after the change.
            new LockingRunnable<AbstractPortStatusPanel>(tableTaskPanePanel, LockingRunnable.DispatchMode.OFF_EDT) {

                @Override
                protected void runImpl() {
                    final Lock lock = getBlockingComponent().getSwitchDataModel().getLock();
                    try {
                        lock.lock();

                        final SwitchMatrixData switchMatrixData = getBlockingComponent()
                                .getSwitchDataModel().getSwitchMatrixData();
                        final OnOfflineStatusHelper onOfflineStatusHelper = getBlockingComponent().getLookupModifiable()
                                .getLookup().lookup(OnOfflineStatusHelper.class);

                        final String nameCPU = getBlockingComponent().getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getName(ClearCpuAction.this.cpu);
                        final String message = NbBundle.getMessage(SendCpuRunnable.class, "SendCpuRunnable.statusSendMatrixCPU.text", nameCPU);
                        final ProgressPanel.TimingProgress progressComponentPanel = new ProgressPanel.TimingProgress(message);
                        final StatusBar.ComponentProvider componentProvider = StatusBar.createFilled(progressComponentPanel);
                        // 0 is the value written for every cleared entry.
                        final byte value = Integer.valueOf(0).byteValue();
                        // The consoles are collected under the same lock that guards the writes,
                        // so the list matches the matrix being changed.
                        final List<Integer> cons = getAvailableCONs();

                        // initialize progressbar
                        progressComponentPanel.setMinimum(0);
                        // The progress bar counts one step per console plus further steps around
                        // the download.
                        progressComponentPanel.setMaximum(cons.size() + 1);

                        getBlockingComponent().getLookupModifiable().addLookupItem(componentProvider);

                        try {
                            for (Integer idCON : cons) {
                                final String nameCON = getBlockingComponent().getSwitchDataModel()
                                        .getConfigData().getSysConfigData().getSysApData().getName(idCON);
                                progressComponentPanel.incrementValue(1);
                                progressComponentPanel.setText(NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuConRunnable.statusSendMatrixField.text", new Object[] {nameCPU, nameCON}));
                                // With no helper the action behaves as online and sends each
                                // element to the switch.
                                if( (null != onOfflineStatusHelper) && !onOfflineStatusHelper.isOnline() ) {
                                    switchMatrixData.setCPU(cpu, idCON, value);
                                } else {
                                    switchMatrixData.sendElement(Integer.valueOf(cpu).byteValue(), idCON.byteValue(), value, true);
                                }
                            }

                            progressComponentPanel.incrementValue(1);
                            progressComponentPanel.setText(NbBundle.getMessage(ConCpuStatusLoader.class, "ConCpuStatusLoader.labelLoadingMatrix.text"));
                            // The matrix is downloaded again only when online, so the table shows
                            // the switch's own state after the sends.
                            if (null == onOfflineStatusHelper || onOfflineStatusHelper.isOnline()) {
                                getBlockingComponent().getSwitchDataModel().getSwitchMatrixData().downloadMatrix();
                            }
                            progressComponentPanel.incrementValue(1);
                        } catch (ConfigException ce) {
                            CfgError.showError(NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuRunnable.NoServerConnection"), ce);
                        } finally {
                            getBlockingComponent().getTableModel().fireTableDataChanged();
                            getBlockingComponent().getLookupModifiable().removeLookupItem(componentProvider);
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }.run();
        }

        @Override
        public boolean isEnabled() {
            return !getAvailableCONs().isEmpty();
        }

        /**
         * Lists the consoles, among indices 0 to 15, whose entry for this CPU is non-zero; for
         * example a CPU with entries set at consoles 3 and 7 yields [3, 7].
         */
        private List<Integer> getAvailableCONs() {
            final Lock lock = tableTaskPanePanel.getSwitchDataModel().getLock();
            try {
                lock.lock();

                final SwitchMatrixData switchMatrixData = tableTaskPanePanel.getSwitchDataModel().getSwitchMatrixData();
                final List<Integer> cons = new ArrayList<>();

                for (int idxCON = 0; idxCON < 16; ++idxCON) {
                    if (0 != switchMatrixData.getCPU(cpu, idxCON)) {
                        cons.add(idxCON);
                    }
                }

                return cons;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Row and column names are supplied by subclasses and appear in the status-bar text built by
     * updateSelection.
     */
    protected abstract String getRowName(final int row);

    protected abstract String getColumnName(final int column);

    /**
     * Status-bar item that updateSelection last put into the lookup, or null when there is none.
     */
    private StatusBar.ComponentProvider currentStatusDisplay = null;

    @Override
    public final void updateSelection(final JTable table, final int row, final int column, final boolean entered) {
        // no change in selection made (only mouse over sideeffect of right-click popup menu) => ignore
        if (row == currentRow && column == currentColumn && entered) {
            return;
        }

        currentRow = row;
        currentColumn = column;

        getLookupModifiable().removeLookupItem(currentStatusDisplay);

        // only create new entry on table cell selections
        if (!entered) {
            return;
        }

        // Only body cells produce text; column 0 is the name column, so the matrix is read at
        // column minus one.
        if (currentRow >= 0 && currentColumn >= 1) {
            String format = null;

            // The matrix value picks the arrow format; for example, at row 4 and column 3
            // getCPU(4, 2) is read, and a value of 1 gives "rowname --> colname". Values outside 0
            // to 3 leave the format null, and no text is shown.
            switch (getSwitchDataModel().getSwitchMatrixData().getCPU(currentRow, currentColumn - 1)) {
                case 0:
                    format = "%s --- %s";
                    break;
                case 1:
                    format = "%s --> %s";
                    break;
                case 2:
                    format = "%s <-- %s";
                    break;
                case 3:
                    format = "%s <-> %s";
                    break;
            }

            if (null == format) {
                currentStatusDisplay = null;
            } else {
                final String message = String.format(format, getRowName(currentRow), getColumnName(currentColumn));
                currentStatusDisplay = new StatusBar.ComponentProvider(new JLabel(message), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
            }
        } else {
            currentStatusDisplay = null;
        }

        getLookupModifiable().addLookupItem(currentStatusDisplay);
    }

    /**
     * Stays null until the model first reports IO-capable, so reload does nothing before then.
     */
    private JButton btnRefresh = null;

    @Override
    public void reload() {
        // trigger action on load
        if( (null != btnRefresh) && onOfflineStatusHelper.isOnline() ) {
            btnRefresh.doClick();
        }
    }

    /**
     * Showing the panel reloads it.
     */
    @Override
    public void reloadOnShow() {
        reload();
    }
}
