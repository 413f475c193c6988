/*
 * Splits CPUs into three tables (full access, video access and no access) for the one access
 * controlled object held in a shared object reference, and lets the user move selected CPUs
 * between them. Each table model works out its rows from the object's video access and no access
 * CPU lists, so a CPU's table follows from which lists hold it. Each table gets its own action
 * manager holding the three move actions. Its context menu and its unmodified F, V and N keys
 * offer only the moves to the other two tables. The actions change the object's lists under a UI
 * local threshold and then reselect a nearby row, while updateComponent asks all three models to
 * update together.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
import de.welberen.draco.tera.configurationtool.panels.InfoPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Panel showing the full access, video access and no access tables of an access controlled object, together with an info panel.
 *
 * @param <T> the type of the access controlled object
 */
public final class KVMAccessAssignmentPanel<T extends AccessControlObject & BaseObject> extends JPanel implements ObjectView<T> {

    // The object whose content is being viewed/modified.
    private final ObjectReference<T> objectReference;
    // The configuration model.
    private final TeraConfigDataModel configDataModel;
    /**
     * One model per table, all built on the same object reference, so the three tables describe
     * the same object.
     */
    private final FullAccessDataTableModel<T> fullAccessTableModel;
    private final VideoAccessDataTableModel<T> videoAccessTableModel;
    private final NoAccessDataTableModel<T> noAccessTableModel;

    /**
     * Creates a new instance of KVMAccessAssignmentPanel
     */
    public KVMAccessAssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<T> objectReference) {
        super(new BorderLayout());
        this.objectReference = objectReference;
        this.configDataModel = configDataModel;
        // The models must exist before the table panels below are built, because each view wraps
        // one of them.
        this.fullAccessTableModel = new FullAccessDataTableModel<>(this, objectReference);
        this.videoAccessTableModel = new VideoAccessDataTableModel<>(this, objectReference);
        this.noAccessTableModel = new NoAccessDataTableModel<>(this, objectReference);
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // Zero rows and three columns: the three table panels sit in one row of equal-width cells,
        // in the order full, video, no access.
        final JPanel innerPanel = new JPanel(new GridLayout(0, 3));
        // The key string both selects the bundle title and decides which two move actions this
        // table offers; the title colour is read from the UIManager key.
        innerPanel.add(createTablePanel("fullAccess", UIManager.getColor("FullAccessColor"), new AssignmentPanelView<>(CpuData.class, fullAccessTableModel)));
        innerPanel.add(createTablePanel("videoAccess", UIManager.getColor("VideoAccessColor"), new AssignmentPanelView<>(CpuData.class, videoAccessTableModel)));
        innerPanel.add(createTablePanel("noAccess", UIManager.getColor("NoAccessColor"), new AssignmentPanelView<>(CpuData.class, noAccessTableModel)));
        this.add(innerPanel, BorderLayout.CENTER);
        this.add(InfoPanel.createInfoPanel(
                NbBundle.getMessage(KVMAccessAssignmentPanel.class, "KVMAccessAssignmentPanel.info.text")), BorderLayout.SOUTH);
    }

    @Override
    public final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    public final T getObject() {
        return objectReference.getObject();
    }

    /**
     * Replaces whatever the reference held with a one-element list containing the given object.
     */
    protected final void setObject(T object) {
        objectReference.setObjects(Arrays.asList(object));
    }

    @Override
    public final JPanel getComponent() {
        return this;
    }

    @Override
    public final void updateComponent() {
        // All three models are updated together because a single change to the object's lists can
        // move a CPU out of one table and into another.
        fullAccessTableModel.update();
        videoAccessTableModel.update();
        noAccessTableModel.update();
    }

    public TeraConfigDataModel getModel() {
        return configDataModel;
    }

    /**
     * Creates a panel with title and table.
     *
     * @param key the key needed to retrieve the title of the panel.
     * @param color the color of the title.
     * @param view the view whose table shall be put into the scrollpane.
     * @return the newly created panel.
     */
    private JPanel createTablePanel(final String key, final Color color, final AssignmentPanel.View<CpuData> view) {
        // A fresh manager per table, so the actions looked up below act on this table's view; the
        // lookup strings are the same IDs each action stores as its ACTION_COMMAND_KEY.
        ActionManager actionManager = new ActionManager();
        actionManager.addAction(new FullAccessAction<>(this, view));
        actionManager.addAction(new VideoAccessAction<>(this, view));
        actionManager.addAction(new NoAccessAction<>(this, view));
        final List<Action> menuActions = new ArrayList<>();
        // The menu holds only the moves to the other two tables; any key other than fullAccess or
        // videoAccess is handled as the no access table.
        if ("fullAccess".equals(key)) {
            menuActions.add(actionManager.getAction("VideoAccessAction.name"));
            menuActions.add(actionManager.getAction("NoAccessAction.name"));
        } else if ("videoAccess".equals(key)) {
            menuActions.add(actionManager.getAction("FullAccessAction.name"));
            menuActions.add(actionManager.getAction("NoAccessAction.name"));
        } else {
            menuActions.add(actionManager.getAction("FullAccessAction.name"));
            menuActions.add(actionManager.getAction("VideoAccessAction.name"));
        }

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(createTitleLabel(key, color), BorderLayout.NORTH);
        Component comp = view.getComponent();
        // Only an ExtTable gets the context menu, key bindings and scroll pane; for any other
        // component the panel holds just the title label.
        if (comp instanceof ExtTable) {
            final ExtTable table = (ExtTable) comp;
            // The same adapter is added to the table and to its scroll pane, so mouse events on
            // either one reach the menu.
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter(menuActions);
            table.addMouseListener(rcma);
            final ExtScrollPane pane = new ExtScrollPane(table);
            pane.addMouseListener(rcma);

            // Key bindings go on the scroll pane rather than the table, keyed by the same table
            // key as the menu.
            addKeyActions(pane, key, actionManager);

            panel.add(pane, BorderLayout.CENTER);
        }

        return panel;
    }

    private JLabel createTitleLabel(final String key, Color color) {
        final JLabel label = new JLabel();
        // For example the key videoAccess reads the bundle entry
        // KVMAccessAssignmentPanel.videoAccess.text, which is then shown bold through HTML.
        String text = NbBundle.getMessage(KVMAccessAssignmentPanel.class, "KVMAccessAssignmentPanel." + key + ".text");
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        label.setText("<html><b>" + text + "</b></html>");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setForeground(color);
        label.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        return label;
    }

    private void addKeyActions(JScrollPane pane, String key, ActionManager actionManager) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys fire while the table inside the pane
        // has focus. Each unmodified keystroke maps to an action ID, and the action map maps that
        // ID to the action from this table's manager.
        InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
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
    public void setForceDisabled(boolean forceDisabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isForceDisabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private static final class FullAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T> {

        public FullAccessDataTableModel(KVMAccessAssignmentPanel<? extends T> panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<CpuData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.<CpuData>emptyList();
            }
            // Full access is everything active that is in neither list. For example, active CPUs
            // A, B, C and D, with video list B and no access list C and E, give rows A and D.
            final List<CpuData> fullAccessCpus = new ArrayList<>(getConfigData().getConfigDataManager().getActiveCpus());
            fullAccessCpus.removeAll(selectedObject.getVideoAccessCpuDatas());
            fullAccessCpus.removeAll(selectedObject.getNoAccessCpuDatas());
            return fullAccessCpus;
        }

    }

    private static final class VideoAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T> {

        public VideoAccessDataTableModel(KVMAccessAssignmentPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<CpuData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.<CpuData>emptyList();
            }
            // Entries also in the no access list are dropped, so with video list B and no access
            // list B and C the table shows nothing; no access takes precedence over video access.
            final List<CpuData> videoAccessCpus = new ArrayList<>(selectedObject.getVideoAccessCpuDatas());
            videoAccessCpus.removeAll(selectedObject.getNoAccessCpuDatas());
            return videoAccessCpus;
        }

    }

    private static final class NoAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T> {

        public NoAccessDataTableModel(KVMAccessAssignmentPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<CpuData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.<CpuData>emptyList();
            }
            // Only no access entries that are also active CPUs are kept. For example, with no
            // access list C and E and active CPUs A to D, the row is C alone.
            final List<CpuData> fullAccessCpus = new ArrayList<>(getConfigData().getConfigDataManager().getActiveCpus());
            final List<CpuData> noAccessData = new ArrayList<>(selectedObject.getNoAccessCpuDatas());
            noAccessData.retainAll(fullAccessCpus);
            return noAccessData;
        }

    }

    private static final class FullAccessAction<T extends AccessControlObject & BaseObject> extends AbstractAction {

        /**
         * Serves as the bundle key for the display name and as the action command key that
         * ActionManager lookups and the key bindings use.
         */
        private final static String ID = "FullAccessAction.name";

        private AssignmentPanel.View<CpuData> view;
        private KVMAccessAssignmentPanel<T> panel;

        public FullAccessAction(KVMAccessAssignmentPanel<T> panel, AssignmentPanel.View<CpuData> view) {
            super(NbBundle.getMessage(FullAccessAction.class, "FullAccessAction.name"));
            putValue(ACTION_COMMAND_KEY, ID);
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Read before the change, because the moved rows leave this table and the selection no
            // longer points at them afterwards.
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            final T data = panel.getObject();
            // The previous threshold is saved so that only the flag changes in the loop run under
            // the UI local changes threshold, and it is put back after them.
            final Threshold oldThreshold = data.getThreshold();
            data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            for (CpuData cpuData : view.getSelectedItems()) {
                // Clearing both flags leaves the CPU in neither list, which is exactly what the
                // full access model shows.
                data.setNoAccess(cpuData, false);
                data.setVideoAccess(cpuData, false);
            }
            data.setThreshold(oldThreshold);
            // Selects the row just above the first moved one. For example, if rows 3 to 5 moved,
            // row 2 is selected; if row 0 moved, row 0 stays selected.
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }

        @Override
        public boolean isEnabled() {
            // The action is offered only when the view's component is enabled and at least one row
            // is selected, so the loop always has an item to move.
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }

    }

    private static final class VideoAccessAction<T extends AccessControlObject & BaseObject> extends AbstractAction {

        /**
         * Serves as the bundle key for the display name and as the action command key used by
         * lookups and key bindings.
         */
        private final static String ID = "VideoAccessAction.name";

        private AssignmentPanel.View<CpuData> view;
        private KVMAccessAssignmentPanel<T> panel;

        public VideoAccessAction(KVMAccessAssignmentPanel<T> panel, AssignmentPanel.View<CpuData> view) {
            super(NbBundle.getMessage(VideoAccessAction.class, "VideoAccessAction.name"));
            putValue(ACTION_COMMAND_KEY, ID);
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Captured before the move, since the moved CPUs disappear from this table.
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            final T data = panel.getObject();
            final Threshold oldThreshold = data.getThreshold();
            data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            for (CpuData cpuData : view.getSelectedItems()) {
                // The no access flag is cleared first; if it stayed set, both the video and the no
                // access models would treat the CPU as no access.
                data.setNoAccess(cpuData, false);
                data.setVideoAccess(cpuData, true);
            }
            data.setThreshold(oldThreshold);
            // Moves the selection to the row above the first moved row, or to row 0 when the first
            // moved row was row 0.
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }

        @Override
        public boolean isEnabled() {
            // The same enabling rule as the other two actions: an enabled view component and a
            // non-empty selection.
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }

    }

    private static final class NoAccessAction<T extends AccessControlObject & BaseObject> extends AbstractAction {

        /**
         * Serves as the bundle key for the display name and as the action command key used by
         * lookups and key bindings.
         */
        private final static String ID = "NoAccessAction.name";

        private AssignmentPanel.View<CpuData> view;
        private KVMAccessAssignmentPanel<T> panel;

        public NoAccessAction(KVMAccessAssignmentPanel<T> panel, AssignmentPanel.View<CpuData> view) {
            super(NbBundle.getMessage(NoAccessAction.class, "NoAccessAction.name"));
            putValue(ACTION_COMMAND_KEY, ID);
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Captured before the loop, because the selected CPUs leave this table once their
            // flags change.
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            final T data = panel.getObject();
            final Threshold oldThreshold = data.getThreshold();
            data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            for (CpuData cpuData : view.getSelectedItems()) {
                // Clearing video access and then setting no access leaves the CPU only in the no
                // access list, so it drops out of the full and video tables.
                data.setVideoAccess(cpuData, false);
                data.setNoAccess(cpuData, true);
            }
            data.setThreshold(oldThreshold);
            // Reselects one row above the first moved row, but never goes below row 0.
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }

        @Override
        public boolean isEnabled() {
            // The action is disabled while the view component is disabled or nothing is selected.
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }

    }

}
