/*
 * Builds the grid configuration view: a zoomable scene of matrix and grid-line widgets in the
 * centre, a connection table below it, and a collapsible east panel with a property sheet, option,
 * legend and cleanup controls, plus a toolbar for demo models or admin users. The scene drives the
 * rest through property-change events. Its initialization event enables the table model, its
 * selection event fills the property sheet, and its zoom event keeps the zoom control in step.
 * initComponent must run before the other methods, since it creates the scene, table model and
 * panels they use. Reload requests are ignored until the scene reports initialization, and
 * removeNotify unregisters lookup items and destroys the scene.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.TableCellListener;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.HeaderLabelDescriptor;
import de.welberen.draco.components.Label;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.ZoomComponent;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.tera.common.matrix.CollapsiblePanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.supergrid.action.AddMatrixAction;
import de.welberen.draco.tera.supergrid.action.AddPortAction;
import de.welberen.draco.tera.supergrid.action.CleanupGridlinesAction;
import de.welberen.draco.tera.supergrid.action.ConnectionTimeoutChangedAction;
import de.welberen.draco.tera.supergrid.action.DisconnectAction;
import de.welberen.draco.tera.supergrid.action.EditModeAction;
import de.welberen.draco.tera.supergrid.action.ResetConfigAction;
import de.welberen.draco.tera.supergrid.scene.SuperGridViewScene;
import de.welberen.draco.tera.supergrid.widget.GridLineWidget;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public class JPanelSuperGridView extends AbstractTaskPanePanel {
    private final static System.Logger LOG = System.getLogger(JPanelSuperGridView.class.getName());

    /**
     * The annotation registers the title text under the key the constructor passes to the
     * superclass, while NAME is the panel identifier given with it.
     */
    @NbBundle.Messages("JPanelSuperGridView.title.text=Configuration")
    public static final String NAME = "STATUS_MODULE_SUPER_GRID_VIEW";
    private JPanel masterPanel;
    private ExtPropertySheet ps;
    private SuperGridViewScene superGridViewScene;
    private ZoomComponent zoomComponent;
    /**
     * Status-bar entry carrying the zoom control; it is in the lookup while the panel is shown and
     * taken out while it is hidden.
     */
    private StatusBar.ComponentProvider cp;
    private ConnectionTableModel tableModel;

    private JPanel southEastPanel;
    /**
     * Next free GridBag row in southEastPanel; each addSouthEastComponent call takes the current
     * value and advances it by one.
     */
    private int soutEastPanelRowIndex = 0;

    /**
     * Set only by the scene's initialization event; until then reload(boolean) does nothing.
     */
    private boolean sceneInitialized = false;

    /**
     * Mirrors the scene's edit mode and decides which toolbar updateEditMode puts into the east
     * panel.
     */
    private boolean editModeEnabled = false;
    private JPanel eastPanel;
    /**
     * Both toolbars are built only by createToolBar, which runs for a demo switch model or an
     * admin user; otherwise they stay null.
     */
    private JToolBar liveToolBar;
    private JToolBar configToolBar;

    /**
     * Kept so removeNotify can detach this same lambda from the scene.
     */
    private PropertyChangeListener sceneListener;
    /**
     * Registered in the lookup by createConnectionTable, then removed and cleared by removeNotify.
     */
    private ConnectionTimeoutChangedAction ctcAction;

    public JPanelSuperGridView(LookupModifiable lm) {
        super(NAME, "JPanelSuperGridView.title.text", lm);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // The scene must exist before the listener, initZoom and the scroll pane below, all of
        // which use it.
        superGridViewScene = new SuperGridViewScene(getLookupModifiable());
        // Initialized event: the table model starts listening only now and refreshes all rows.
        // Selected event: the property sheet shows a node for a selected matrix or grid line.
        superGridViewScene.addPropertyChangeListener(sceneListener = evt -> {
            if ("SuperGridViewScene.Initialized".equals(evt.getPropertyName())) {
                sceneInitialized = true;
                // The table model is created later in this method, so an initialization event
                // arriving before then only sets the flag.
                if (tableModel != null) {
                    tableModel.activateListener();
                    tableModel.fireTableDataChanged();
                }
            } else if ("SuperGridViewScene.Selected".equals(evt.getPropertyName())) {
                if (evt.getNewValue() instanceof MatrixWidget) {
                    try {
                        MatrixWidget widget = MatrixWidget.class.cast(evt.getNewValue());
                        // Building the bean node can throw IntrospectionException; on failure the
                        // error is only logged and the sheet keeps its previous nodes.
                        ps.setNodes(new Node[]{
                            new MatrixDataNode(widget.getMatrixData())});
                    } catch (IntrospectionException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                } else if (evt.getNewValue() instanceof GridLineWidget) {
                    try {
                        GridLineWidget widget = GridLineWidget.class.cast(evt.getNewValue());
                        ps.setNodes(new Node[]{
                            new GridLineDataNode(getLookupModifiable(), widget.getData())});
                    } catch (IntrospectionException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                } else {
                    // Any other selection value, including null, clears the sheet.
                    ps.setNodes(new Node[]{});
                }
            }
        });

        // The zoom control needs the scene, and cp needs the zoom control, so this call sits
        // between the two.
        initZoom();
        cp = new StatusBar.ComponentProvider(zoomComponent, null, StatusBar.Position.RIGHT);
        // Published at once, then kept in step with visibility by the listener below, so the
        // status bar carries the zoom control only while this panel is visible.
        getLookupModifiable().replaceLookupItem(cp);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                getLookupModifiable().replaceLookupItem(cp);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(cp);
            }

        });
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));

        JScrollPane pane = new JScrollPane(superGridViewScene.createView());
        // Matte insets (0, 0, 0, 1) draw a one-pixel line on the right edge only, separating the
        // scene from the east panel.
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));

        masterPanel = new JPanel(new BorderLayout());
        masterPanel.add(pane, BorderLayout.CENTER);
        // createConnectionTable also assigns tableModel and ctcAction as a side effect.
        masterPanel.add(createConnectionTable(), BorderLayout.SOUTH);

        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        // Width 280 matches the preferred width of both toolbars, so swapping them in edit mode
        // keeps the east panel's width.
        ps.setPreferredSize(new Dimension(280, 200));
        ps.setPropertyNameColumnWidth(90);
        ps.setDescriptionAreaVisible(false);

        eastPanel = new JPanel(new BorderLayout());
        //setOpaque nicht löschen
        eastPanel.setOpaque(true);
        eastPanel.setBackground(UIManager.getColor("background"));

        southEastPanel = new JPanel(new GridBagLayout());
        // Rows 0, 1 and 2 follow insertion order: options with weightx 0, then the legend and the
        // cleanup button panel with weightx 1.
        addSouthEastComponent(new JPanelOption(this, getLookupModifiable()), 0);
        addSouthEastComponent(new JPanelLegend(), 1);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(createCleanupButton());
        addSouthEastComponent(buttonPanel, 1);

        eastPanel.add(southEastPanel, BorderLayout.SOUTH);

        //SuperGrid Visual Controller die Rechte anhand der aktuellen Verbindung ermitteln.
        UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        TeraSwitchDataModel switchDataModel = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // A demo switch model gets the toolbar regardless of rights; otherwise it needs a
        // UserRightsFeature in the lookup that reports admin.
        if (switchDataModel instanceof DemoSwitchDataModel) {
            eastPanel.add(createToolBar(), BorderLayout.NORTH);
        } else if (userRightsFeature != null && userRightsFeature.isAdmin()) {
            eastPanel.add(createToolBar(), BorderLayout.NORTH);
        }

        eastPanel.add(ps, BorderLayout.CENTER);

        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);

        setContentContainer(masterPanel);
    }

    /**
     * Places the panel in column 0 at the next row, anchored to the top and stretched
     * horizontally; weightx sets its share of spare width.
     */
    private void addSouthEastComponent(JPanel panel, double weightx) {
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, soutEastPanelRowIndex++).weightx(weightx).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        southEastPanel.add(panel, gbcb.build());
    }

    private JButton createCleanupButton() {
        JButton cleanupButton = new JButton(new CleanupGridlinesAction(getLookupModifiable()));
        cleanupButton.setEnabled(true);
        return cleanupButton;
    }


    /**
     * Two-way zoom binding: the control reports an integer percentage that goes to the scene, and
     * the scene reports a scale factor that is multiplied by 100, so 1.25 becomes 125.
     */
    private void initZoom() {
        zoomComponent = new ZoomComponent();
        zoomComponent.setOpaque(false);
        zoomComponent.setPreferredSize(new Dimension(200, 20));
        zoomComponent.setZoomableComponent(superGridViewScene);
        zoomComponent.setZoomMode(ZoomComponent.ZoomMode.CTRL);
        zoomComponent.addPropertyChangeListener(evt -> {
            if ("ZoomComponent.zoom".equals(evt.getPropertyName())) {
                // The new value must be an Integer; any other type makes the cast throw
                // ClassCastException.
                superGridViewScene.setZoom(Integer.class.cast(evt.getNewValue()));
            }
        });
        superGridViewScene.addPropertyChangeListener(evt -> {
            if ("ZoomAction.Zoom".equals(evt.getPropertyName())) {
                // The int cast truncates, so a factor of 0.333 gives 33 rather than a rounded
                // value.
                zoomComponent.setZoom((int) (100 * (Double.class.cast(evt.getNewValue()))));
            }
        });
    }

    /**
     * Each button added through add(Action) gets an 11-point font, is left out of focus traversal,
     * and shows its action text, which JToolBar otherwise hides on action buttons.
     */
    private JToolBar createDefaultToolBar() {
        return new JToolBar() {
            @Override
            public JButton add(Action a) {
                JButton btn = super.add(a);
                btn.setFont(btn.getFont().deriveFont(11f));
                btn.setFocusable(false);
                btn.setHideActionText(false);
                return btn;
            }
        };
    }

    /**
     * Builds both toolbars but returns only the live one; the config toolbar waits in its field
     * until updateEditMode swaps it in. One EditModeAction instance sits in both toolbars, so edit
     * mode can be toggled from either.
     */
    private JToolBar createToolBar() {
        final EditModeAction editModeAction = new EditModeAction(getLookupModifiable());
        final AddMatrixAction addMatrixAction = new AddMatrixAction(getLookupModifiable());
        final AddPortAction addPortAction = new AddPortAction(superGridViewScene);
        final ResetConfigAction resetConfigAction = new ResetConfigAction(getLookupModifiable());

        liveToolBar = createDefaultToolBar();
        liveToolBar.setBorder(BorderFactory.createEmptyBorder());
        liveToolBar.setFloatable(false);
        //setOpaque nicht löschen
        liveToolBar.setOpaque(true);
        liveToolBar.setBackground(UIManager.getColor("background"));
        liveToolBar.setOrientation(SwingConstants.VERTICAL);

        liveToolBar.add(editModeAction);

        // Height 60 fits the single edit button; the config toolbar gets 180 for its four buttons.
        liveToolBar.setPreferredSize(new Dimension(280, 60));

        configToolBar = createDefaultToolBar();
        configToolBar.setBorder(BorderFactory.createEmptyBorder());
        configToolBar.setFloatable(false);
        //setOpaque nicht löschen
        configToolBar.setOpaque(true);
        configToolBar.setBackground(UIManager.getColor("background"));
        configToolBar.setOrientation(SwingConstants.VERTICAL);

        configToolBar.add(editModeAction);
        configToolBar.add(addMatrixAction);
        configToolBar.add(addPortAction);
        configToolBar.add(resetConfigAction);

        configToolBar.setPreferredSize(new Dimension(280, 180));

        return liveToolBar;
    }

    /**
     * Builds the connection table from a hand-made column model of ten columns, adds a grouped
     * header above the first eight and a title label, and registers the table model and the
     * timeout action in the lookup.
     */
    @NbBundle.Messages({
        "JPanelSuperGridView.table.header.console=Console",
        "JPanelSuperGridView.table.header.route=Route",
        "JPanelSuperGridView.table.header.cpu=CPU",
        "JPanelSuperGridView.table.title=Connections"
    })
    private JPanel createConnectionTable() {
        tableModel = new ConnectionTableModel(getLookupModifiable());
        // Published in the lookup for other users of the model; removeNotify takes it out again.
        getLookupModifiable().addLookupItem(tableModel);
        TableColumnModel columnModel = new DefaultTableColumnModel();
        // Preferred widths in pixels for model columns 0 to 7.
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, 130));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, 70));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2, 130));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 3, 260));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 4, 130));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 5, 70));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 6, 130));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 7, 120));

        TableColumn tc;
        // Column 8 is a spinner column created with 0, 999 and 1; equal min and max widths pin it
        // to exactly 160 pixels, and it draws white text on a fixed blue.
        columnModel.addColumn(tc = CommonTableUtility.createColumnSpinner(tableModel, 8, 0, 999, 1));
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setBackground(new Color(39, 162, 192));
        renderer.setForeground(Color.WHITE);
        tc.setCellRenderer(renderer);
        tc.setMinWidth(160);
        tc.setMaxWidth(160);
        // Columns 1 and 5 may shrink but never grow past 70 pixels.
        columnModel.getColumn(1).setMaxWidth(70);

        ((AlternatingRowTableCellRenderer) columnModel.getColumn(3).getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        columnModel.getColumn(5).setMaxWidth(70);
        TableColumn tableColumn;
        // Column 9 uses DisconnectAction for both its renderer and its editor: the renderer only
        // draws the button, while the editor makes a click run the action.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 9));

        DisconnectAction disconnectAction = new DisconnectAction(getLookupModifiable());
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(disconnectAction));


        ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(disconnectAction);
        tableColumn.setCellEditor(cellEditor);

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel, false);
        // Keeps the hand-built columns; with auto-creation on, a structure change in the model
        // would rebuild default columns and drop the custom widths, renderers and editors.
        table.setAutoCreateColumnsFromModel(false);
        table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));

        // ctcAction is both attached to the table through a TableCellListener and published in the
        // lookup.
        ctcAction = new ConnectionTimeoutChangedAction(getLookupModifiable());
        getLookupModifiable().addLookupItem(ctcAction);
        new TableCellListener(table, ctcAction);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true);
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));

        List<HeaderLabelDescriptor> headerLabelDescriptors = new ArrayList<>();

        JLabel lblConHeader = new JLabel(Bundle.JPanelSuperGridView_table_header_console(), JLabel.CENTER);
        lblConHeader.setName("JPanelSuperGridView.table.header.console");
        lblConHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")), BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        // The descriptor numbers, read as first column and span, tile columns 0 to 7: Console
        // covers 0 to 2, Route 3 and CPU 4 to 7, leaving the spinner and button columns without a
        // group label.
        headerLabelDescriptors.add(new HeaderLabelDescriptor(lblConHeader, 0, 3));

        JLabel lblRouteHeader = new JLabel(Bundle.JPanelSuperGridView_table_header_route(), JLabel.CENTER);
        lblRouteHeader.setName("JPanelSuperGridView.table.header.route");
        lblRouteHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")), BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        headerLabelDescriptors.add(new HeaderLabelDescriptor(lblRouteHeader, 3, 1));

        JLabel lblCpuHeader = new JLabel(Bundle.JPanelSuperGridView_table_header_cpu(), JLabel.CENTER);
        lblCpuHeader.setName("JPanelSuperGridView.table.header.cpu");
        lblCpuHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")), BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        headerLabelDescriptors.add(new HeaderLabelDescriptor(lblCpuHeader, 4, 4));

        // The grouped header built from the table and the descriptors replaces the pane's column
        // header view.
        pane.setColumnHeaderView(ComponentFactory.createGroupingTableHeader(table, headerLabelDescriptors));

        JPanel mainPanel = new JPanel(new BorderLayout());
        Label lblTitle = new Label(Bundle.JPanelSuperGridView_table_title());
        lblTitle.setName("JPanelSuperGridView.table.title");
        // Matte insets (1, 0, 0, 0) draw a line on top only, separating the title from the scene
        // above it.
        lblTitle.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")), BorderFactory.createEmptyBorder(2, 5, 3, 0)));
        mainPanel.add(lblTitle, BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);


        // In BorderLayout.SOUTH only the preferred height counts, so 250 fixes the table area's
        // height within masterPanel.
        mainPanel.setPreferredSize(new Dimension(800, 250));

        return mainPanel;
    }

    /**
     * Undoes the registrations from initComponent when the panel leaves its hierarchy: lookup
     * items are removed and the scene is detached and destroyed. ctcAction is set to null so a
     * repeated call skips its removal.
     */
    @Override
    public void removeNotify() {
        getLookupModifiable().removeLookupItem(tableModel);

        if (superGridViewScene != null) {
            superGridViewScene.removePropertyChangeListener(sceneListener);
            superGridViewScene.destroy();
        }

        if (ctcAction != null) {
            getLookupModifiable().removeLookupItem(ctcAction);
            ctcAction = null;
        }

        super.removeNotify();
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean enabled) {
        // The scene switches first, then the east panel, so the scene's mode matches the toolbar
        // shown.
        editModeEnabled = enabled;
        superGridViewScene.setEditModeEnabled(enabled);
        updateEditMode();
    }

    /**
     * In edit mode the property sheet and live toolbar go and the config toolbar takes the CENTER
     * slot; otherwise the sheet returns to CENTER and the live toolbar to NORTH. updateUI
     * reinstalls the panel's UI delegate, which revalidates and repaints it so the swapped
     * children are laid out.
     */
    private void updateEditMode() {
        if (isEditModeEnabled()) {
            eastPanel.remove(ps);
            eastPanel.remove(liveToolBar);
            eastPanel.add(configToolBar, BorderLayout.CENTER);
        } else {
            eastPanel.add(ps, BorderLayout.CENTER);
            eastPanel.remove(configToolBar);
            eastPanel.add(liveToolBar, BorderLayout.NORTH);
        }
        eastPanel.updateUI();
    }

    /**
     * Reloads the scene's model and then tells the table that every row may have changed.
     */
    void reloadModel() {
        superGridViewScene.reloadModel();
        tableModel.fireTableDataChanged();
    }

    /**
     * Scene updates must run on the Swing event thread; a call from another thread is queued with
     * invokeLater and returns before the update runs.
     */
    public void updatePanel() {
        if (SwingUtilities.isEventDispatchThread()) {
            superGridViewScene.updatePanel();
        } else {
            SwingUtilities.invokeLater(() -> {
                superGridViewScene.updatePanel();
            });
        }
    }

    @Override
    public boolean allowReload() {
        return true;
    }

    /**
     * Both a plain reload and a reload on show go through reload(true).
     */
    @Override
    public void reload() {
        this.reload(true);
    }

    @Override
    public void reloadOnShow() {
        this.reload(true);
    }

    public void reload(boolean verbose) {
        // Before the scene reports initialization this does nothing; afterwards it builds a
        // ModelReloader and calls its run(), which comes from LockingRunnable.
        if (sceneInitialized) {
            new ModelReloader(this).run();
        }
    }

    /**
     * Reload job: LockingRunnable receives the panel, the TeraRequestProcessor of the panel's
     * lookup and true, and runImpl holds the actual steps.
     */
    private static class ModelReloader extends LockingRunnable<AbstractTaskPanePanel> {

        private final LookupModifiable lookupModifiable;
        private final JPanelSuperGridView panel;

        ModelReloader(final JPanelSuperGridView panel) {
            super(panel, TeraRequestProcessor.getDefault(panel.getLookupModifiable()), true);
            this.lookupModifiable = panel.getLookupModifiable();
            this.panel = panel;
        }

        @Override
        protected void runImpl() {
            // A reloading entry is in the status bar and the panel is marked reloading for the
            // whole work, then the entry is swapped for a success entry. If reloadModel or
            // updatePanel throws, the steps after them do not run, so the reloading entry and flag
            // stay set.
            final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
            lookupModifiable.addLookupItem(componentProvider);
            panel.setReloading(true);

            panel.reloadModel();
            // updatePanel may only queue the scene update, so the success entry can appear before
            // the scene has redrawn.
            panel.updatePanel();

            lookupModifiable.removeLookupItem(componentProvider);
            panel.setReloading(false);
            lookupModifiable.addLookupItem(StatusBar.createReloadSuccessful(lookupModifiable));

        }
    }
}
