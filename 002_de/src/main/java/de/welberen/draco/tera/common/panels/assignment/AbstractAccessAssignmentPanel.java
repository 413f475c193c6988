/*
 * Shows an object's assignments in three side-by-side tables (full access, video access and no
 * access) and lets the user move entries between them by context menu, single-key shortcuts or
 * transfer handlers. Subclasses supply the three table models, three transfer handlers and three
 * move actions. The constructor calls these factories once, wraps each model in an
 * AssignmentPanelView, and builds a titled, filterable column for each view. updateComponent
 * refreshes all three models together. removeNotify destroys the views and drops the object
 * reference and data model.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;

import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractKVMAssignmentTableModel;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.panel.assign.AssignmentPanel;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.tera.common.panels.InfoPanel;
import de.welberen.draco.tera.common.transformer.NameParentTransformer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

/**
 * T is the type of the object whose assignments are shown, reached through objectReference; K is
 * the type of the rows listed in the tables, and clazz is handed to each view.
 */
public abstract class AbstractAccessAssignmentPanel<T extends BaseObject, K extends BaseObject>
        extends JPanel
        implements ObjectView<T> {

    /**
     * Only stored here and handed out by getLookupModifiable.
     */
    private final LookupModifiable lm;
    private ObjectReference<T> objectReference;
    private TeraConfigDataModel configDataModel;

    /**
     * Built by the subclass factories and kept so updateComponent can refresh all three together.
     */
    private AbstractKVMAssignmentTableModel<T, K> fullAccessTableModel;
    private AbstractKVMAssignmentTableModel<T, K> videoAccessTableModel;
    private AbstractKVMAssignmentTableModel<T, K> noAccessTableModel;
    
    /**
     * Set to null in removeNotify, which is why that method checks each one before destroying it.
     */
    private AssignmentPanelView<K> fullAccessView;
    private AssignmentPanelView<K> videoAccessView;
    private AssignmentPanelView<K> noAccessView;
    private final Class<? extends K> clazz;

    /**
     * The fields are assigned before initComponent because it reads clazz. The abstract factories
     * run inside this constructor, so a subclass's own fields are not yet assigned when they are
     * called.
     */
    public AbstractAccessAssignmentPanel(final LookupModifiable lm, final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, Class<? extends K> clazz) {
        super(new BorderLayout());
        this.lm = lm;
        this.objectReference = objectReference;
        this.configDataModel = configDataModel;
        this.clazz = clazz;
        initComponent();
    }
    
    private void initComponent() {
        fullAccessTableModel = createFullAccessTableModel();
        videoAccessTableModel = createVideoAccessTableModel();
        noAccessTableModel = createNoAccessTableModel();
        
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

        // Zero rows with three columns puts the three tables in one row of equal-width cells, in
        // the order they are added below: full, video, no.
        final JPanel innerPanel = new JPanel(new GridLayout(0, 3));
        
        fullAccessView = new AssignmentPanelView<K>(clazz, fullAccessTableModel) {
            @Override
            protected ObjectTransformer getNameTransformer() {
                return AbstractAccessAssignmentPanel.this.getNameTransformer();
            }

            @Override
            protected AlternatingRowTableCellRenderer createRowTableCellRenderer() {
                return AbstractAccessAssignmentPanel.this.createFullAccessRowTableCellRenderer();
            }
        };
        
        videoAccessView = new AssignmentPanelView<K>(clazz, videoAccessTableModel) {
            @Override
            protected ObjectTransformer getNameTransformer() {
                return AbstractAccessAssignmentPanel.this.getNameTransformer();
            }

            @Override
            protected AlternatingRowTableCellRenderer createRowTableCellRenderer() {
                return AbstractAccessAssignmentPanel.this.createVideoAccessRowTableCellRenderer();
            }

        };
        
        noAccessView = new AssignmentPanelView<>(clazz, noAccessTableModel);
        
        // Each column's component gets the transfer handler for its own category.
        fullAccessView.getComponent().setTransferHandler(createFullAccessTransferHandler());
        videoAccessView.getComponent().setTransferHandler(createVideoAccessTransferHandler());
        noAccessView.getComponent().setTransferHandler(createNoAccessTransferHandler());

        // These key strings must match the ones tested in createTablePanel and addKeyActions,
        // where any other key is treated as the no-access column. They also form the bundle key of
        // each title. UIManager.getColor returns null when the look and feel defines no such
        // color.
        innerPanel.add(createTablePanel("fullAccess", UIManager.getColor("FullAccessColor"), fullAccessView));
        innerPanel.add(createTablePanel("videoAccess", UIManager.getColor("VideoAccessColor"), videoAccessView));
        innerPanel.add(createTablePanel("noAccess", UIManager.getColor("NoAccessColor"), noAccessView));

        add(innerPanel, BorderLayout.CENTER);

        add(InfoPanel.createInfoPanel(
                NbBundle.getMessage(AbstractAccessAssignmentPanel.class,
                "AbstractAccessAssignmentPanel.info.text"), new Color(0,106,170)), BorderLayout.SOUTH);
    }
    
    public LookupModifiable getLookupModifiable() {
        return lm;
    }
    
    /**
     * These return raw types, which are assigned unchecked to the generic model fields.
     */
    protected abstract AbstractKVMAssignmentTableModel createFullAccessTableModel();
    
    protected abstract AbstractKVMAssignmentTableModel createVideoAccessTableModel();
    
    protected abstract AbstractKVMAssignmentTableModel createNoAccessTableModel();
    
    protected abstract DataTransferHandler createFullAccessTransferHandler();
    
    protected abstract DataTransferHandler createVideoAccessTransferHandler();
    
    protected abstract DataTransferHandler createNoAccessTransferHandler();
    
    /**
     * Called once per column with that column's view, so each column gets its own action
     * instances.
     */
    protected abstract FullAccessAction createFullAccessAction(final AssignmentPanel.View<K> view);
    
    protected abstract VideoAccessAction createVideoAccessAction(final AssignmentPanel.View<K> view);
    
    protected abstract NoAccessAction createNoAccessAction(final AssignmentPanel.View<K> view);
    
    protected AlternatingRowTableCellRenderer createFullAccessRowTableCellRenderer() {
        return new AlternatingRowTableCellRenderer();
    }
    
    protected AlternatingRowTableCellRenderer createVideoAccessRowTableCellRenderer() {
        return new AlternatingRowTableCellRenderer();
    }
    
    /**
     * Used by the full-access and video-access views only; subclasses may override it.
     */
    protected ObjectTransformer getNameTransformer() {
        return NameParentTransformer.INSTANCE;
    }
    
    /**
     * The superclass is notified first. The null checks mean a second removeNotify does not
     * destroy a view twice.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();

        if (fullAccessView != null) {
            fullAccessView.destroy();
            fullAccessView = null;
        }
        if (videoAccessView != null) {
            videoAccessView.destroy();
            videoAccessView = null;
        }
        if (noAccessView != null) {
            noAccessView.destroy();
            noAccessView = null;
        }

        objectReference = null;
        configDataModel = null;
    }
    
    /**
     * Builds one column: a title, a filter field and a scrolled table with a context menu and key
     * bindings. A fresh ActionManager per call ties the three actions to this column's view.
     */
    private JPanel createTablePanel(String key, Color color, AssignmentPanel.View<K> view) {
        final ActionManager am = new ActionManager();
        am.addAction(createFullAccessAction(view));
        am.addAction(createVideoAccessAction(view));
        am.addAction(createNoAccessAction(view));

        final List<Action> menuActions = new ArrayList<Action>();
        // The menu offers only the two categories the row is not already in; for example, the
        // fullAccess column lists Video access and No access.
        if ("fullAccess".equals(key)) {
            menuActions.add(am.getAction(VideoAccessAction.ID));
            menuActions.add(am.getAction(NoAccessAction.ID));
        } else if ("videoAccess".equals(key)) {
            menuActions.add(am.getAction(FullAccessAction.ID));
            menuActions.add(am.getAction(NoAccessAction.ID));
        } else {
            menuActions.add(am.getAction(FullAccessAction.ID));
            menuActions.add(am.getAction(VideoAccessAction.ID));
        }

        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel northPanel = new JPanel(new VerticalLayout());
        northPanel.add(createTitleLabel(key, color));
        panel.add(northPanel, BorderLayout.NORTH);
        final Component comp = view.getComponent();
        // If the view's component is not an ExtTable, the column holds only the title, with no
        // table, filter, menu or shortcuts.
        if (comp instanceof ExtTable) {
            final ExtTable table = (ExtTable) comp;
            // One adapter is shared by the table and its scroll pane, so mouse events on either
            // reach the same menu actions.
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter(menuActions);
            table.addMouseListener(rcma);
            final ExtScrollPane pane = new ExtScrollPane(table);
            pane.addMouseListener(rcma);
            
            addKeyActions(pane, key, am);

            final TableFilterTextField tableFilterTextField = new TableFilterTextField(table);
            northPanel.add(tableFilterTextField);

            panel.add(pane, BorderLayout.CENTER);

            //If a row has been updated reapply the current filter
            table.getModel().addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    // Only UPDATE events are handled, and only while the filter is active. Setting
                    // the sorter's current filter again makes it re-evaluate every row, so a row
                    // whose changed values no longer match the filter text drops out of view.
                    // invokeLater defers this until the model event has finished dispatching.
                    // Inserts and deletes are not handled here.
                    if ((e.getType() == TableModelEvent.UPDATE) &&
                            tableFilterTextField.isActive()) {
                        SwingUtilities.invokeLater(() -> {
                            // The cast requires the table's row sorter to be a TableRowSorter.
                            final TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                            sorter.setRowFilter(sorter.getRowFilter());
                        });
                    }
                }
            });
        }
        return panel;
    }
    
    private JLabel createTitleLabel(String key, Color color) {
        final JLabel label = new JLabel();
        // For key "fullAccess" the bundle key is AbstractAccessAssignmentPanel.fullAccess.text.
        final String text = NbBundle.getMessage(AbstractAccessAssignmentPanel.class, "AbstractAccessAssignmentPanel." + key + ".text");
        
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));        
        // The HTML wrapper renders the title in bold.
        label.setText("<html><b>" + text + "</b></html>");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setForeground(color);

        label.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        
        return label;
    }

    private void addKeyActions(JScrollPane pane, String key, ActionManager am) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while focus is anywhere inside
        // the pane, such as on the table. Plain F, V and N with no modifier move the entry to
        // full, video or no access. Each column binds only the two other letters, so pressing its
        // own letter does nothing.
        InputMap inputMap = pane.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if ("fullAccess".equals(key)) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), VideoAccessAction.ID);
            pane.getActionMap().put(VideoAccessAction.ID, am.getAction(VideoAccessAction.ID));

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), NoAccessAction.ID);
            pane.getActionMap().put(NoAccessAction.ID, am.getAction(NoAccessAction.ID));
        } else if ("videoAccess".equals(key)) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), FullAccessAction.ID);
            pane.getActionMap().put(FullAccessAction.ID, am.getAction(FullAccessAction.ID));

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), NoAccessAction.ID);
            pane.getActionMap().put(NoAccessAction.ID, am.getAction(NoAccessAction.ID));
        } else {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), FullAccessAction.ID);
            pane.getActionMap().put(FullAccessAction.ID, am.getAction(FullAccessAction.ID));

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), VideoAccessAction.ID);
            pane.getActionMap().put(VideoAccessAction.ID, am.getAction(VideoAccessAction.ID));
        }
    }
    
    @Override
    public ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    /**
     * Reads through objectReference on every call rather than caching the object.
     */
    public final T getObject() {
        return objectReference.getObject();
    }

    protected TeraConfigDataModel getModel() {
        return configDataModel;
    }
    
    @Override
    public Component getComponent() {
        return this;
    }
    
    /**
     * Refreshes the models in full, video, no order; the views show the models' contents.
     */
    @Override
    public void updateComponent() {
        fullAccessTableModel.update();
        videoAccessTableModel.update();
        noAccessTableModel.update();
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isForceDisabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    
    /**
     * ID serves as the action's ACTION_COMMAND_KEY, as the name createTablePanel and addKeyActions
     * look the action up by in the ActionManager and ActionMap, and as the bundle key of its
     * label. It is private but readable from the enclosing class.
     */
    public static abstract class FullAccessAction extends AbstractAction {

        private static final String ID = "AbstractAccessAssignmentPanel.FullAccessAction.name";

        public FullAccessAction() {
            super(NbBundle.getMessage(FullAccessAction.class, "AbstractAccessAssignmentPanel.FullAccessAction.name"));
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }

    }
    
    public static abstract class VideoAccessAction extends AbstractAction {

        private static final String ID = "AbstractAccessAssignmentPanel.VideoAccessAction.name";

        public VideoAccessAction() {
            super(NbBundle.getMessage(VideoAccessAction.class, "AbstractAccessAssignmentPanel.VideoAccessAction.name"));
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }
    }

    public static abstract class NoAccessAction extends AbstractAction {

        private static final String ID = "AbstractAccessAssignmentPanel.NoAccessAction.name";

        public NoAccessAction() {
            super(NbBundle.getMessage(NoAccessAction.class, "AbstractAccessAssignmentPanel.NoAccessAction.name"));
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }

    }
}
