/*
 * Panel that splits entries of one class into three tables, full, video and no access, laid out
 * left to right for the object held by the reference. Subclasses supply each table's model and
 * transfer handler and the three move actions. This class gives each table a colored title, a
 * context menu and single-letter keys that run the two actions leading to the other tables, and
 * puts an info text below. removeNotify destroys the views and drops the references.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
import de.welberen.draco.tera.common.panels.InfoPanel;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

/**
 * T is the type of the edited object behind the reference, K the type of the entries listed in the
 * three tables.
 */
public abstract class AbstractAccessAssignmentPanel<T extends BaseObject, K extends BaseObject> extends JPanel implements ObjectView<T> {

    private ObjectReference<T> objectReference;
    private TeraConfigDataModel configDataModel;
    private AbstractKVMAssignmentTableModel<T, K> fullAccessTableModel;
    private AbstractKVMAssignmentTableModel<T, K> videoAccessTableModel;
    private AbstractKVMAssignmentTableModel<T, K> noAccessTableModel;
    private AssignmentPanelView<K> fullAccessView;
    private AssignmentPanelView<K> videoAccessView;
    private AssignmentPanelView<K> noAccessView;
    /**
     * Entry class handed to each of the three views.
     */
    private final Class<? extends K> clazz;

    public AbstractAccessAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, final Class<? extends K> clazz) {
        super(new BorderLayout());
        this.objectReference = objectReference;
        this.configDataModel = configDataModel;
        this.clazz = clazz;
        // initComponent runs inside the constructor, so a subclass's create methods are called
        // before that subclass's own fields are initialized and must not rely on them.
        initComponent();
    }

    private void initComponent() {
        // The models come first because the views below are built on them.
        fullAccessTableModel = createFullAccessTableModel();
        videoAccessTableModel = createVideoAccessTableModel();
        noAccessTableModel = createNoAccessTableModel();

        // div. properties
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // partial panel
        final JPanel innerPanel = new JPanel(new GridLayout(0, 3));
        // All three views share clazz and differ only in their model.
        fullAccessView = new AssignmentPanelView<>(clazz, fullAccessTableModel);
        videoAccessView = new AssignmentPanelView<>(clazz, videoAccessTableModel);
        noAccessView = new AssignmentPanelView<>(clazz, noAccessTableModel);

        // div. properties
        fullAccessView.getComponent().setTransferHandler(createFullAccessTransferHandler());
        // Each table gets its own handler from the subclass, so what a drop onto it does is
        // decided per access level.
        videoAccessView.getComponent().setTransferHandler(createVideoAccessTransferHandler());
        noAccessView.getComponent().setTransferHandler(createNoAccessTransferHandler());
        // LEFT table panel
        innerPanel.add(createTablePanel("fullAccess", UIManager.getColor("FullAccessColor"), fullAccessView));
        // CENTER table panel
        innerPanel.add(createTablePanel("videoAccess", UIManager.getColor("VideoAccessColor"), videoAccessView));
        // RIGHT table panel
        innerPanel.add(createTablePanel("noAccess", UIManager.getColor("NoAccessColor"), noAccessView));
        // post initialization
        add(innerPanel, BorderLayout.CENTER);
        // info panel
        add(InfoPanel.createInfoPanel(NbBundle.getMessage(AbstractAccessAssignmentPanel.class, "AbstractAccessAssignmentPanel.info.text")), BorderLayout.SOUTH);
    }

    /**
     * Called once each, during construction, before any view exists; the raw return type is
     * assigned to the typed fields unchecked.
     */
    protected abstract AbstractKVMAssignmentTableModel createFullAccessTableModel();

    protected abstract AbstractKVMAssignmentTableModel createVideoAccessTableModel();

    protected abstract AbstractKVMAssignmentTableModel createNoAccessTableModel();

    /**
     * Handlers are likewise created once each during construction and set on the view components.
     */
    protected abstract DataTransferHandler createFullAccessTransferHandler();

    protected abstract DataTransferHandler createVideoAccessTransferHandler();

    protected abstract DataTransferHandler createNoAccessTransferHandler();

    /**
     * These factories run once per table, three times in all, each time with that table's view, so
     * every table holds its own three action instances bound to it.
     */
    protected abstract FullAccessAction createFullAccessAction(final AssignmentPanel.View<K> view);

    protected abstract VideoAccessAction createVideoAccessAction(final AssignmentPanel.View<K> view);

    protected abstract NoAccessAction createNoAccessAction(final AssignmentPanel.View<K> view);
    
    @Override
    public void removeNotify() {
        // The null checks let removeNotify run more than once without destroying a view twice.
        // Afterwards getObject throws NullPointerException and getModel returns null, while the
        // table models stay in place for updateComponent.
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
     * Only two of the three registered actions go into the menu: those that move rows to the other
     * tables. For key "videoAccess" the menu holds full and no access; any key other than
     * "fullAccess" or "videoAccess" is treated like no access.
     */
    private JPanel createTablePanel(final String key, final Color color, final AssignmentPanel.View<K> view) {
        // table with title
        final ActionManager actionManager = new ActionManager();
        actionManager.addAction(createFullAccessAction(view));
        actionManager.addAction(createVideoAccessAction(view));
        actionManager.addAction(createNoAccessAction(view));
        // popup actions for moving data to the other tables
        final List<Action> menuActions = new ArrayList<>();
        if ("fullAccess".equals(key)) {
            menuActions.add(actionManager.getAction(AbstractAccessAssignmentPanel.VideoAccessAction.ID));
            menuActions.add(actionManager.getAction(AbstractAccessAssignmentPanel.NoAccessAction.ID));
        } else if ("videoAccess".equals(key)) {
            menuActions.add(actionManager.getAction(AbstractAccessAssignmentPanel.FullAccessAction.ID));
            menuActions.add(actionManager.getAction(AbstractAccessAssignmentPanel.NoAccessAction.ID));
        } else {
            menuActions.add(actionManager.getAction(AbstractAccessAssignmentPanel.FullAccessAction.ID));
            menuActions.add(actionManager.getAction(AbstractAccessAssignmentPanel.VideoAccessAction.ID));
        }

        final JPanel panel = new JPanel(new BorderLayout());
        // title
        panel.add(createTitleLabel(key, color), BorderLayout.NORTH);
        // table
        final Component comp = view.getComponent();
        // Only an ExtTable view gets a scroll pane, the menu and the keys; any other component
        // leaves the panel with just its title.
        if (comp instanceof ExtTable) {
            final ExtTable table = (ExtTable) comp;
            // One adapter listens on both the table and its scroll pane, so mouse events from
            // either reach the same menu actions.
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter(menuActions);
            table.addMouseListener(rcma);
            final ExtScrollPane pane = new ExtScrollPane(table);
            pane.addMouseListener(rcma);
            addKeyActions(pane, key, actionManager);
            panel.add(pane, BorderLayout.CENTER);
        }

        return panel;
    }

    private JLabel createTitleLabel(final String key, final Color color) {
        final JLabel label = new JLabel();
        // The bundle key is built from the table key, e.g. "fullAccess" reads
        // "AbstractAccessAssignmentPanel.fullAccess.text".
        final String text = NbBundle.getMessage(AbstractAccessAssignmentPanel.class, "AbstractAccessAssignmentPanel." + key + ".text");

        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // HTML makes the title bold; the color comes from UIManager and is null if the look and
        // feel defines no such key.
        label.setText("<html><b>" + text + "</b></html>");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setForeground(color);

        // keep the title's own color and style
        label.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        return label;
    }

    private void addKeyActions(final JScrollPane pane, final String key, final ActionManager actionManager) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while the table inside the pane
        // has focus, not only the pane itself.
        final InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Plain letters without modifiers: F moves rows to full, V to video and N to no access,
        // and each table binds only the two letters leading elsewhere, e.g. the full-access table
        // answers V and N.
        if ("fullAccess".equals(key)) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), AbstractAccessAssignmentPanel.VideoAccessAction.ID);
            // The input map links the key stroke to the ID and the action map links the ID to this
            // table's action instance; both halves are needed for the key to fire.
            pane.getActionMap().put(AbstractAccessAssignmentPanel.VideoAccessAction.ID, actionManager.getAction(AbstractAccessAssignmentPanel.VideoAccessAction.ID));
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), AbstractAccessAssignmentPanel.NoAccessAction.ID);
            pane.getActionMap().put(AbstractAccessAssignmentPanel.NoAccessAction.ID, actionManager.getAction(AbstractAccessAssignmentPanel.NoAccessAction.ID));

        } else if ("videoAccess".equals(key)) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), AbstractAccessAssignmentPanel.FullAccessAction.ID);
            pane.getActionMap().put(AbstractAccessAssignmentPanel.FullAccessAction.ID, actionManager.getAction(AbstractAccessAssignmentPanel.FullAccessAction.ID));
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), AbstractAccessAssignmentPanel.NoAccessAction.ID);
            pane.getActionMap().put(AbstractAccessAssignmentPanel.NoAccessAction.ID, actionManager.getAction(AbstractAccessAssignmentPanel.NoAccessAction.ID));

        } else {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), AbstractAccessAssignmentPanel.FullAccessAction.ID);
            pane.getActionMap().put(AbstractAccessAssignmentPanel.FullAccessAction.ID, actionManager.getAction(AbstractAccessAssignmentPanel.FullAccessAction.ID));
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), AbstractAccessAssignmentPanel.VideoAccessAction.ID);
            pane.getActionMap().put(AbstractAccessAssignmentPanel.VideoAccessAction.ID, actionManager.getAction(AbstractAccessAssignmentPanel.VideoAccessAction.ID));
        }
    }

    @Override
    public ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    @SuppressWarnings("unchecked")
    public final T getObject() {
        // Unchecked cast of whatever the reference holds.
        return (T) objectReference.getObject();
    }

    protected TeraConfigDataModel getModel() {
        return configDataModel;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void updateComponent() {
        // Asks each of the three table models to update, in left-to-right order.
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
     * Subclasses supply actionPerformed; the display name comes from the bundle under the same
     * string that serves as ID.
     */
    public abstract static class FullAccessAction extends AbstractAction {
        private final static String ID = "AbstractAccessAssignmentPanel.FullAccessAction.name";

        public FullAccessAction() {
            super(NbBundle.getMessage(FullAccessAction.class, "AbstractAccessAssignmentPanel.FullAccessAction.name"));
            // SwingX ActionManager.addAction(Action) registers an action under its
            // ACTION_COMMAND_KEY, so setting it to ID lets createTablePanel and addKeyActions
            // fetch this action by ID.
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }
    }

    /**
     * Same pattern as FullAccessAction, for the middle table; bound to V.
     */
    public abstract static class VideoAccessAction extends AbstractAction {
        private final static String ID = "AbstractAccessAssignmentPanel.VideoAccessAction.name";

        public VideoAccessAction() {
            super(NbBundle.getMessage(VideoAccessAction.class, "AbstractAccessAssignmentPanel.VideoAccessAction.name"));
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }
    }

    /**
     * Same pattern, for the right table; bound to N.
     */
    public abstract static class NoAccessAction extends AbstractAction {
        private final static String ID = "AbstractAccessAssignmentPanel.NoAccessAction.name";

        public NoAccessAction() {
            super(NbBundle.getMessage(NoAccessAction.class, "AbstractAccessAssignmentPanel.NoAccessAction.name"));
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }
    }

}
