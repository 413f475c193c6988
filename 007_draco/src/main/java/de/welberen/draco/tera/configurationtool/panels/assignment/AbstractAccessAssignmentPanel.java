/*
 * Shows how each item of type K relates to one object of type T in three side-by-side tables for
 * full, video and no access. Each table has a coloured title, and an info text runs along the
 * bottom. Subclasses supply the three table models, their transfer handlers and the actions that
 * move items between levels, and this class wires them together. In each table, a right-click menu
 * and single-letter keys (F, V, N) offer the two levels that table does not show. updateComponent
 * reloads all three models, and removeNotify destroys the views and drops the object and data
 * model references.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.tera.configurationtool.panels.InfoPanel;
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
import javax.swing.UIManager;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

/**
 * T is the object being edited and K the kind of item sorted into the three access tables; clazz
 * carries K's runtime class to each view.
 */
public abstract class AbstractAccessAssignmentPanel<T extends BaseObject, K extends BaseObject> extends JPanel implements ObjectView<T> {

    /**
     * Set to null by removeNotify, so getObject and getObjectReference only give a usable result
     * while the panel is displayed.
     */
    private ObjectReference<T> objectReference;
    private TeraConfigDataModel configDataModel;
    /**
     * The three models are kept in fields so that updateComponent can reload them; each view is
     * built on one of them.
     */
    private AbstractKVMAssignmentTableModel<T, K> fullAccessTableModel;
    private AbstractKVMAssignmentTableModel<T, K> videoAccessTableModel;
    private AbstractKVMAssignmentTableModel<T, K> noAccessTableModel;
    private AssignmentPanelView<K> fullAccessView;
    private AssignmentPanelView<K> videoAccessView;
    private AssignmentPanelView<K> noAccessView;
    private Class<? extends K> clazz;

    /**
     * initComponent runs inside this constructor, so every abstract factory method is called
     * before any subclass field initializer or constructor body has run. Implementations may use
     * getModel and getObjectReference, which are assigned just before, but not subclass instance
     * state.
     */
    public AbstractAccessAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, final Class<? extends K> clazz) {
        super(new BorderLayout());
        this.objectReference = objectReference;
        this.configDataModel = configDataModel;
        this.clazz = clazz;
        initComponent();
    }

    private void initComponent() {
        // Models are created before the views because each view is constructed on its model.
        fullAccessTableModel = createFullAccessTableModel();
        videoAccessTableModel = createVideoAccessTableModel();
        noAccessTableModel = createNoAccessTableModel();
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // Zero rows and three columns puts the three table panels in one row, sharing the width
        // equally.
        final JPanel innerPanel = new JPanel(new GridLayout(0, 3));
        fullAccessView = new AssignmentPanelView<K>(clazz, fullAccessTableModel);
        videoAccessView = new AssignmentPanelView<K>(clazz, videoAccessTableModel);
        noAccessView = new AssignmentPanelView<K>(clazz, noAccessTableModel);

        // Each table component gets its own handler from the subclass, so data transfer into each
        // table can be handled separately per access level.
        fullAccessView.getComponent().setTransferHandler(createFullAccessTransferHandler());
        videoAccessView.getComponent().setTransferHandler(createVideoAccessTransferHandler());
        noAccessView.getComponent().setTransferHandler(createNoAccessTransferHandler());
        // The key string selects the title resource, the menu entries and the shortcuts in
        // createTablePanel. UIManager.getColor returns null when the look and feel defines no such
        // colour.
        innerPanel.add(createTablePanel("fullAccess", UIManager.getColor("FullAccessColor"), fullAccessView));
        innerPanel.add(createTablePanel("videoAccess", UIManager.getColor("VideoAccessColor"), videoAccessView));
        innerPanel.add(createTablePanel("noAccess", UIManager.getColor("NoAccessColor"), noAccessView));
        add(innerPanel, BorderLayout.CENTER);
        add(InfoPanel.createInfoPanel(NbBundle.getMessage(AbstractAccessAssignmentPanel.class, "AbstractAccessAssignmentPanel.info.text")), BorderLayout.SOUTH);
    }

    /**
     * Each model factory is called once, from initComponent; the result is wrapped in an
     * AssignmentPanelView and later refreshed through update().
     */
    protected abstract AbstractKVMAssignmentTableModel createFullAccessTableModel();

    protected abstract AbstractKVMAssignmentTableModel createVideoAccessTableModel();

    protected abstract AbstractKVMAssignmentTableModel createNoAccessTableModel();

    protected abstract DataTransferHandler createFullAccessTransferHandler();

    protected abstract DataTransferHandler createVideoAccessTransferHandler();

    protected abstract DataTransferHandler createNoAccessTransferHandler();

    /**
     * Each action factory is called once per table panel, three times in all, so every table gets
     * its own action instances bound to that table's view.
     */
    protected abstract FullAccessAction createFullAccessAction(AssignmentPanel.View<K> view);

    protected abstract VideoAccessAction createVideoAccessAction(AssignmentPanel.View<K> view);

    protected abstract NoAccessAction createNoAccessAction(AssignmentPanel.View<K> view);

    @Override
    public void removeNotify() {
        // After super.removeNotify the views are destroyed and set to null; the null checks make a
        // repeated removeNotify skip views already destroyed.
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

    private JPanel createTablePanel(final String key, final Color color, final AssignmentPanel.View<K> view) {
        // A fresh ActionManager per table keeps the three actions bound to this view. SwingX
        // ActionManager registers each action under its ACTION_COMMAND_KEY, which the action
        // classes set to their ID, so getAction(ID) below finds them.
        final ActionManager actionManager = new ActionManager();
        actionManager.addAction(createFullAccessAction(view));
        actionManager.addAction(createVideoAccessAction(view));
        actionManager.addAction(createNoAccessAction(view));

        final List<Action> menuActions = new ArrayList<>();
        // The menu lists only the two levels other than the table's own, so the videoAccess table
        // offers Full Access and No Access. Any key other than fullAccess or videoAccess is
        // treated as the no-access table.
        if ("fullAccess".equals(key)) {
            menuActions.add(actionManager.getAction(VideoAccessAction.ID));
            menuActions.add(actionManager.getAction(NoAccessAction.ID));
        } else if ("videoAccess".equals(key)) {
            menuActions.add(actionManager.getAction(FullAccessAction.ID));
            menuActions.add(actionManager.getAction(NoAccessAction.ID));
        } else {
            menuActions.add(actionManager.getAction(FullAccessAction.ID));
            menuActions.add(actionManager.getAction(VideoAccessAction.ID));
        }

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(createTitleLabel(key, color), BorderLayout.NORTH);
        final Component comp = view.getComponent();
        // The scroll pane, context menu and key bindings are only added when the view's component
        // is an ExtTable; otherwise the panel holds just the title.
        if (comp instanceof ExtTable) {
            final ExtTable table = (ExtTable) comp;
            // One adapter is registered on both the table and its scroll pane, so the same menu
            // serves clicks on rows and on the pane area around them.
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
        // The resource key is built from the table key; for example, videoAccess looks up
        // AbstractAccessAssignmentPanel.videoAccess.text.
        final String text = NbBundle.getMessage(AbstractAccessAssignmentPanel.class, "AbstractAccessAssignmentPanel." + key + ".text");
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // HTML wrapping makes the title bold without touching the label font.
        label.setText("<html><b>" + text + "</b></html>");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setForeground(color);
        label.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        return label;
    }

    private void addKeyActions(JScrollPane pane, String key, ActionManager actionManager) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets these keys fire while the table inside the pane
        // has focus, not only the pane itself.
        final InputMap inputMap = pane.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Plain letters with no modifier are used: F for full, V for video and N for no access. As
        // in the menu, a table gets only the two keys for the other levels, and each input map
        // entry must use the same ID as its action map entry to connect.
        if ("fullAccess".equals(key)) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), VideoAccessAction.ID);
            pane.getActionMap().put(VideoAccessAction.ID, actionManager.getAction(VideoAccessAction.ID));
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), NoAccessAction.ID);
            pane.getActionMap().put(NoAccessAction.ID, actionManager.getAction(NoAccessAction.ID));
        } else if ("videoAccess".equals(key)) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), FullAccessAction.ID);
            pane.getActionMap().put(FullAccessAction.ID, actionManager.getAction(FullAccessAction.ID));
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), NoAccessAction.ID);
            pane.getActionMap().put(NoAccessAction.ID, actionManager.getAction(NoAccessAction.ID));
        } else {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), FullAccessAction.ID);
            pane.getActionMap().put(FullAccessAction.ID, actionManager.getAction(FullAccessAction.ID));
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), VideoAccessAction.ID);
            pane.getActionMap().put(VideoAccessAction.ID, actionManager.getAction(VideoAccessAction.ID));
        }
    }

    @Override
    public ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    /**
     * Only valid before removeNotify, which sets objectReference to null.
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

    @Override
    public void updateComponent() {
        // Asks each of the three table models in turn to update; the views show whatever the
        // models then hold.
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

    public static abstract class FullAccessAction extends AbstractAction {

        /**
         * The constructor also sets this value as ACTION_COMMAND_KEY, which is what ActionManager
         * registers the action under; that literal must stay equal to ID for getAction(ID) to find
         * it.
         */
        private static final String ID = "AbstractAccessAssignmentPanel.FullAccessAction.name";

        /**
         * Subclasses supply actionPerformed; the display name comes from the resource bundle under
         * the same key as ID.
         */
        public FullAccessAction() {
            super(NbBundle.getMessage(FullAccessAction.class, "AbstractAccessAssignmentPanel.FullAccessAction.name"));
            putValue(ACTION_COMMAND_KEY, "AbstractAccessAssignmentPanel.FullAccessAction.name");
        }
    }

    public static abstract class VideoAccessAction extends AbstractAction {

        /**
         * Must match the ACTION_COMMAND_KEY literal below for ActionManager lookup.
         */
        private static final String ID = "AbstractAccessAssignmentPanel.VideoAccessAction.name";

        public VideoAccessAction() {
            super(NbBundle.getMessage(VideoAccessAction.class, "AbstractAccessAssignmentPanel.VideoAccessAction.name"));
            putValue(ACTION_COMMAND_KEY, "AbstractAccessAssignmentPanel.VideoAccessAction.name");
        }
    }

    public static abstract class NoAccessAction extends AbstractAction {

        /**
         * Must match the ACTION_COMMAND_KEY literal below for ActionManager lookup.
         */
        private static final String ID = "AbstractAccessAssignmentPanel.NoAccessAction.name";

        public NoAccessAction() {
            super(NbBundle.getMessage(NoAccessAction.class, "AbstractAccessAssignmentPanel.NoAccessAction.name"));
            putValue(ACTION_COMMAND_KEY, "AbstractAccessAssignmentPanel.NoAccessAction.name");
        }
    }
}
