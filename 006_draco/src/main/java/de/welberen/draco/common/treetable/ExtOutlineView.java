package de.welberen.draco.common.treetable;

import de.welberen.draco.common.window.WindowManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

/**
 * An OutlineView with a toggle button in the upper right corner and a header popup, both of which
 * expand or collapse the whole tree. It listens to its own expandable property to rebuild both.
 */
public class ExtOutlineView extends OutlineView implements PropertyChangeListener {

    /**
     * Constant for ExtOutlineView: whether the view offers expandable nodes and therefore also supports expand and collapse.
     * Type is Boolean. Default value is Boolean.TRUE.
     */
    private final static String PROPERTY_EXPANDABLE = "ExtOutlineView.expandable";

    /**
     * Application mode String Constant to indicate the corner component for the outline view
     */
    public static final String UPPER_RIGHT_CORNER_TOGGLEBUTTON = "ExtOutlineView.UpperRightCornerToggleButton";
    /**
     * the expand icon
     */
    private static final ImageIcon EXPAND_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_expand.png", false);
    /**
     * a custom toggle button to expand/collapse the whole tree rendered as UPPER RIGHT CORNER component of the view (vertical scrollbar
     * header)
     */
    private JToggleButton expandButton;
    /**
     * Determines whether this view offers expandable nodes and therefore also supports expand and collapse. Initialized to true.
     */
    private boolean expandable;
    /**
     * whether the header context menu is enabled.
     */
    private boolean popupMenuEnabled = false;
    /**
     * header context menu listener. It is only initialized if context menu is enabled.
     */
    private MouseListener popupMenuListener;
    /**
     * header context menu. It is only initialized if context menu is enabled.
     */
    private JPopupMenu popupMenu;
    /**
     * expand item for popup menu.
     */
    private JMenuItem expandItem;
    /**
     * collapse item for popup menu.
     */
    private JMenuItem collapseItem;
    /**
     * updater of expand button state. The button is toggled selected if any node of the tree is expanded.
     */
    private ExpandButtonStateUpdater expandButtonStateUpdater;

    /**
     * Creates a new instance with the specified nodesColumnLabel for the column that displays the nodes.
     *
     * @param nodesColumnLabel the label to use for the column displaying the nodes
     */
    public ExtOutlineView(String nodesColumnLabel) {
        super(nodesColumnLabel);
        // Must run before setExpandable, whose property change places expandButton in the corner.
        initExpandButton();

        // always show the vertical scroll bar
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // remove default table header mouse listeners
        MouseListener[] arr = getOutline().getTableHeader().getListeners(MouseListener.class);
        // Drops every header mouse listener installed so far. The popup listener is added later
        // and is kept.
        for (MouseListener l : arr) {
            getOutline().getTableHeader().removeMouseListener(l);
        }

        // initialize popup menu
        addPropertyChangeListener(PROPERTY_EXPANDABLE, this);
        getOutline().setIntercellSpacing(new Dimension(1, 1));

		// track expansion state of all expandable nodes (used by ExtOutlineView.ExpandButtonStateUpdater)
        getOutline().getOutlineModel().getTreePathSupport().addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                // expandButtonStateUpdater is assigned last in the constructor, so no expansion
                // event may reach this before then.
                expandButtonStateUpdater.update();
            }

            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                expandButtonStateUpdater.update();
            }
        });

        // Order matters: the popup menu must exist before setExpandable fires, because
        // propertyChange adds the items to it. Since expandable starts false, setExpandable(true)
        // does fire.
        setHeaderPopupMenuEnabled(true);
        setExpandable(true);

        // initialize expand button state updater
        expandButtonStateUpdater = new ExpandButtonStateUpdater(this, expandButton);
    }

    /**
     * Initializes the toggle button to expand/collapse the whole tree. This button is displayed in the upper right corner component of the
     * view.
     */
    private void initExpandButton() {
        expandButton = new JToggleButton(EXPAND_ICON);
        expandButton.setBorder(BorderFactory.createEmptyBorder());
        expandButton.setToolTipText(Bundle.ExtOutlineView_expand_text());
        expandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Without an ExplorerManager among the ancestors, the button only toggles its
                // look.
                final ExplorerManager manager = ExplorerManager.find(ExtOutlineView.this);
                if (manager != null) {
                    final AbstractButton abstractButton = (AbstractButton) evt.getSource();
                    final boolean selected = abstractButton.getModel().isSelected();
                    if (selected) {
                        expandAll(manager.getRootContext());
                    } else {
                        collapseAll(manager.getRootContext());
                    }
                }
            }
        });
        // the button never takes the focus
        expandButton.setFocusable(false);
    }

    public void setExpandable(final boolean expandable) {
        boolean oldValue = this.expandable;
        this.expandable = expandable;
        // No event is fired when the value does not change, so menu and corner are rebuilt only on
        // real changes.
        firePropertyChange(PROPERTY_EXPANDABLE, oldValue, expandable);
    }

    public void setExpanded(final boolean expanded) {
        // setSelected does not fire the action listener, so this changes the button only, not the
        // tree.
        expandButton.setSelected(expanded);
    }

    public boolean isExpanded() {
        // False while the button does not exist yet.
        return expandButton != null ? expandButton.isSelected() : false;
    }

    /**
     * Enables or disables a context menu for the header that offers expanding and collapsing the tree.
     *
     * @param enable whether the mouse listener/context menu code is enabled
     */
    public void setHeaderPopupMenuEnabled(final boolean enable) {
        // Repeated calls with the same value do nothing, so the mouse listener is never added
        // twice.
        if (popupMenuEnabled != enable) {
            // context menu enabled
            if (enable) {
				// initialize popup menu
				// note: items are added in propertyChange()
                popupMenu = new JPopupMenu();

                // add mouse listener
                getOutline().getTableHeader().addMouseListener(popupMenuListener = new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        // Popup triggers arrive on press on some platforms and on release on
                        // others, so both handlers check.
                        if (e.isPopupTrigger()) {
                            popupMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        if (e.isPopupTrigger()) {
                            popupMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                });

			} // context menu disabled
            else {
                // remove listener
                getOutline().getTableHeader().removeMouseListener(popupMenuListener);
            }

            // update flag
            popupMenuEnabled = enable;
        }
    }

    /**
     * Returns the header context menu.
     *
     * @return the header context menu or <code>null</code> if header context menu is not enabled
     */
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // initialize menu items
        if (expandItem != null && collapseItem != null) {
            // Items are removed before they may be added again, so each appears at most once. A
            // leading separator is removed too.
            popupMenu.remove(expandItem);
            popupMenu.remove(collapseItem);
            if (popupMenu.getComponentCount() > 0 && popupMenu.getComponent(0) instanceof JPopupMenu.Separator) {
                popupMenu.remove(0);
            }
        } else {
            // First call only. popupMenu must already exist here, so the popup has to be enabled
            // before expandable first changes.
            expandItem = new JMenuItem(new ExpandAction(this));
            collapseItem = new JMenuItem(new CollapseAction(this));
        }

        if (expandable) {
            popupMenu.add(expandItem);
            popupMenu.add(collapseItem);
            setCorner(UPPER_RIGHT_CORNER_TOGGLEBUTTON, expandButton);
        } else {
            setCorner(UPPER_RIGHT_CORNER_TOGGLEBUTTON, null);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // keep showGrid and gridColor settings after a look and feel change
        if (getOutline() != null) {
            // updateUI also runs from the JScrollPane constructor, before the outline exists,
            // hence the null check.
            getOutline().setGridColor(UIManager.getColor("Table.gridColor")); //NOI18N
            getOutline().setShowGrid(true);
        }
    }

    @Override
    public void setCorner(String key, Component corner) {
        String newKey = key;
        // other components must not replace the expand toggle button
        if (UPPER_RIGHT_CORNER.equals(key)) {
            // Only the toggle button key can set this corner. A null component under that key
            // clears it.
            return;
        }
        // remap the expand toggle button to the upper right corner
        if (UPPER_RIGHT_CORNER_TOGGLEBUTTON.equals(key)) {
            newKey = UPPER_RIGHT_CORNER;
        }
        super.setCorner(newKey, corner);
    }

    /**
     * Opens all nodes of the tree.
     *
     * @param rootNode root node.
     */
    public void expandAll(final Node rootNode) {
		// Already enqueue the busy cursor change so it is active for
        // long-lasting operations.
        WindowManager.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Expansion runs in a later event, so the wait cursor set above is shown during it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The root itself is never expanded, only its descendants. Each parent is expanded
                // before its children.
                for (final Node n : rootNode.getChildren().getNodes(true)) {
                    expandNode(n);
                    expandAllImpl(n);
                }

                // once the nodes are expanded, reset cursor back to default
                WindowManager.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    /**
     * Expands all child nodes recursively.
     *
     * @param rootNode
     */
    private void expandAllImpl(final Node rootNode) {
        for (final Node n : rootNode.getChildren().getNodes(true)) {
            expandNode(n);
            expandAllImpl(n);
        }
    }

    /**
     * Closes all nodes of the tree.
     *
     * @param rootNode root node.
     */
    public void collapseAll(final Node rootNode) {
        // Runs synchronously without a cursor change. Parents collapse before their children, so
        // hidden descendants are collapsed as well. Recursion depth equals tree depth.
        final Node[] childNodes = rootNode.getChildren().getNodes(true);

        for (final Node childNode : childNodes) {
            collapseNode(childNode);
            collapseAll(childNode);
        }
    }

    /**
     * Helper class to be notified if tree nodes are expanded (e.g. explicitly or by other components). Determines whether any node of
     * the tree is expanded.
     *
     */
    private final static class ExpandButtonStateUpdater {

        /**
         * ExtOutlineView to update upper right corner toggle button of.
         */
        private ExtOutlineView view;

        /**
         * Toggle button from upper right corner of ExtOutlineView.
         */
        private JToggleButton button;

        /**
         * Creates a new updater instance with the specified view and button.
         *
         * @param view ExtOutlineView to update upper right corner toggle button of
         * @param button the toggle button in the upper right corner to update
         */
        public ExpandButtonStateUpdater(final ExtOutlineView view, final JToggleButton button) {
            this.view = view;
            this.button = button;
        }

        /**
         * Updates the toggle button state according to the tree expand state.
         */
        public void update() {
            // No null check on the manager here, unlike the button and the actions. The view must
            // sit under an ExplorerManager whenever expansion events fire.
            final Node rootNode = ExplorerManager.find(this.view).getRootContext();
            // setSelected fires no action event, so updating the button never triggers expandAll
            // or collapseAll in turn.
            button.setSelected(isExpanded(rootNode, true));
        }

        /**
         * Private worker method of update(). Returns true if the node itself (unless it is the root node) or any of its descendant nodes
         * is expanded.
         *
         * @param node the parent node to test expand state.
         * @param isRootNode whether the node is the root node, whose own expand state is ignored
         * @return true if the node or any descendant node is expanded, otherwise false.
         */
        private boolean isExpanded(final Node node, final boolean isRootNode) {
            boolean expandState = false;
            
            // empty root nodes can not have an expand state
            if (node != null) {
                // The search goes below a node only when it is not expanded, and stops at the
                // first expanded node. With nothing expanded, it visits every node.
                if (!isRootNode && view.isExpanded(node)) {
                    expandState = true;
                } else {
                    for (Node childNode : node.getChildren().getNodes(true)) {
                        // The assignment inside the condition keeps the child's result for the
                        // return.
                        if (expandState = isExpanded(childNode, false)) {
                            // fast exit when expand state is true
                            break;
                        }
                    }
                }
            }
            return expandState;
        }
    }

    /**
     * Collapse tree action. Will close all tree nodes.
     *
     */
    private final static class CollapseAction extends AbstractAction {

        /**
         * view to collapse all tree nodes of.
         */
        private ExtOutlineView view;

        /**
         * Creates a new instance with the specified view.
         *
         * @param view
         */
        public CollapseAction(final ExtOutlineView view) {
            super(Bundle.ExtOutlineView_collapse_text());
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final ExplorerManager manager = ExplorerManager.find(view);
            if (manager != null) {
                // Runs on the calling thread. The button follows through the tree expansion
                // listener.
                view.collapseAll(manager.getRootContext());
            }
        }
    }

    /**
     * Expand tree action. Will open all tree nodes.
     *
     */
    private final static class ExpandAction extends AbstractAction {

        /**
         * view to expand all tree nodes of.
         */
        private ExtOutlineView view;

        /**
         * Creates a new instance with the specified view.
         *
         * @param view
         */
        public ExpandAction(final ExtOutlineView view) {
            super(Bundle.ExtOutlineView_expand_text());
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final ExplorerManager manager = ExplorerManager.find(view);
            if (manager != null) {
                view.expandAll(manager.getRootContext());
            }
        }
    }

}
