/*
 * Extends an outline tree-table view with an expand/collapse-all toggle button in the upper-right
 * scroll corner, a header popup menu holding matching expand and collapse items, per-column nested
 * comparators, and a visible grid. The constructor builds the toggle button first, then adds a
 * tree-expansion listener, enables the header popup, and finally sets the expandable flag. The
 * property-change event from that flag makes propertyChange fill the popup and place the button.
 * Each expansion or collapse recomputes the button's selected state by walking the node tree from
 * the explorer manager's root context.
 */
package de.welberen.draco.common.ui.treetable;

import de.welberen.draco.common.ui.window.WindowManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

public class ExtOutlineView extends OutlineView implements PropertyChangeListener {

    /**
     * Property fired by setExpandable; the view listens to it on itself, so every change of the
     * flag rebuilds the popup items and the corner.
     */
    private static final String PROPERTY_EXPANDABLE = "ExtOutlineView.expandable";
    /**
     * Key callers pass to setCorner for the upper-right corner; setCorner maps it onto the
     * standard "UPPER_RIGHT_CORNER" key, which it otherwise ignores.
     */
    public static final String UPPER_RIGHT_CORNER_TOGGLEBUTTON = "ExtOutlineView.UpperRightCornerToggleButton";

    private static final ImageIcon EXPAND_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/expand.png", false);

    private JToggleButton expandButton;

    private boolean expandable;
    private boolean popupMenuEnabled = false;
    private MouseListener popupMenuListener;
    private JPopupMenu popupMenu;
    private JMenuItem expandItem;
    private JMenuItem collapseItem;
    private ExpandButtonStateUpdater expandButtonStateUpdater;

    /**
     * Maps a column index to its comparator; it starts as an empty immutable map, so
     * assignCustomComparator does nothing until setCustomComparator replaces it.
     */
    private Map<Integer, Comparator> customComparatorMap = Collections.emptyMap();

    public ExtOutlineView(String nodesColumnLabel, boolean headerListenerEnabled) {
        super(nodesColumnLabel);

        // Allocation of the expandButton has to take place BEFORE setExpandable() gets called
        initExpandButton();

        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);

        // Strips every header mouse listener present at this point; the popup and comparator
        // listeners are added later, so they survive.
        if(!headerListenerEnabled){
            MouseListener[] listeners = getOutline().getTableHeader().getListeners(MouseListener.class);
            for( MouseListener listener : listeners ) {
                getOutline().getTableHeader().removeMouseListener(listener);
            }
        }

        // Must be registered before setExpandable(true) below, since that call's event is what
        // creates the popup items and sets the corner.
        addPropertyChangeListener(PROPERTY_EXPANDABLE, this);
        // draw a 1 pixel wide line between the table cells
        getOutline().setIntercellSpacing(new Dimension(1, 1));

        // register expand button state updater
        getOutline().getOutlineModel().getTreePathSupport().addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                expandButtonStateUpdater.update();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                expandButtonStateUpdater.update();
            }
        });

        // The popup menu has to exist before setExpandable(true), because propertyChange adds its
        // items to popupMenu.
        setHeaderPopupMenuEnabled(true);

        // The field starts false, so setting true is a real change and firePropertyChange reaches
        // propertyChange.
        setExpandable(true);
        expandButtonStateUpdater = new ExpandButtonStateUpdater(this, expandButton);
        initCustomComparator();
    }

    private void initCustomComparator() {
        getOutline().getTableHeader().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Acts only on single clicks with a button other than BUTTON3 that land on a
                // column; it then re-sets every mapped comparator on the current column model.
                if (e.getButton() != MouseEvent.BUTTON3 && (e.getClickCount() == 1)) {
                    int column = getOutline().columnAtPoint(e.getPoint());
                    if (column < 0) {
                        // no column at this point
                        return;
                    }
                    TableColumnModel tcm = getOutline().getColumnModel();
                    if (tcm instanceof ETableColumnModel) {
                        assignCustomComparator(tcm);
                    }
                }
            }
        });
    }

    /**
     * Keys are column indexes handed to tcm.getColumn; a column that is not an ETableColumn is
     * left unchanged.
     */
    private void assignCustomComparator(TableColumnModel tcm) {
        for (Map.Entry<Integer, Comparator> entry : customComparatorMap.entrySet()) {
            TableColumn tc = tcm.getColumn(entry.getKey());
            if (tc instanceof ETableColumn) {
                ETableColumn etc = (ETableColumn) tc;
                etc.setNestedComparator(entry.getValue());
            }
        }
    }

    private void initExpandButton() {
        expandButton = new JToggleButton(EXPAND_ICON);
        expandButton.setBorder(BorderFactory.createEmptyBorder());
        expandButton.setToolTipText(Bundle.ExtOutlineView_expand_text());
        // The button's state after the click picks the direction: selected expands from the root
        // context, unselected collapses it. If no ExplorerManager is found, only the button state
        // changes.
        expandButton.addActionListener(evt -> {
            ExplorerManager manager = ExplorerManager.find(ExtOutlineView.this);
            if (manager != null) {
                AbstractButton ab = (AbstractButton)evt.getSource();
                boolean selected = ab.getModel().isSelected();
                if (selected) {
                    expandAll(manager.getRootContext());
                } else {
                    collapseAll(manager.getRootContext());
                }
            }
        });
        expandButton.setFocusable(false);
    }

    /**
     * Applies the map at once; header clicks apply it again later.
     */
    public void setCustomComparator(Map<Integer, Comparator> map) {
        customComparatorMap = map;
        assignCustomComparator(getOutline().getColumnModel());
    }

    public void setExpandable(boolean expandable) {
        final boolean oldValue = this.expandable;
        this.expandable = expandable;
        firePropertyChange(PROPERTY_EXPANDABLE, oldValue, expandable);
    }

    public void setExpanded(boolean expanded) {
        expandButton.setSelected(expanded);
    }

    public boolean isExpanded() {
        return expandButton != null ? expandButton.isSelected() : false;
    }

    /**
     * Does nothing when the state is unchanged, so repeated enabling adds no second listener.
     * Disabling removes the listener but keeps the menu object.
     */
    public void setHeaderPopupMenuEnabled(boolean enable) {
        if (popupMenuEnabled != enable) {
            if (enable){
                popupMenu = new JPopupMenu();
                getOutline().getTableHeader().addMouseListener(popupMenuListener = new MouseAdapter() {

                    @Override
                    public void mousePressed(MouseEvent e) {
                        // Swing reports the popup trigger on press or on release depending on the
                        // platform, so both handlers check it.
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
            } else {
                getOutline().getTableHeader().removeMouseListener(popupMenuListener);
            }
            popupMenuEnabled = enable;
        }
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // On later calls the existing items and a leading separator are removed first, so toggling
        // the flag adds no duplicates; the first call only creates the items.
        if (expandItem != null && collapseItem != null) {
            popupMenu.remove(expandItem);
            popupMenu.remove(collapseItem);
            if (popupMenu.getComponentCount() > 0 && popupMenu.getComponent(0) instanceof JPopupMenu.Separator) {
                popupMenu.remove(0);
            }
        } else {
            expandItem = new JMenuItem(new ExpandAction(this));
            collapseItem = new JMenuItem(new CollapseAction(this));
        }

        // When expandable is false, both the popup items and the corner button are removed.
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
        // The null check lets this run when no outline is present yet; otherwise the grid is shown
        // with the look-and-feel's table grid color.
        if (getOutline() != null) {
            getOutline().setGridColor(UIManager.getColor("Table.gridColor")); // NOI18N
            getOutline().setShowGrid(true);
        }
    }

    @Override
    public void setCorner(String key, Component corner) {
        String newKey = key;
        // For example, setCorner(UPPER_RIGHT_CORNER_TOGGLEBUTTON, b) stores b under
        // "UPPER_RIGHT_CORNER", while setCorner("UPPER_RIGHT_CORNER", x) is dropped; every other
        // key passes through unchanged.
        if ("UPPER_RIGHT_CORNER".equals(key)) { // NOI18N
            // disallowed by contract! use UPPER_RIGHT_CORNER_TOGGLEBUTTON instead!
            return;
        } else {
            if (UPPER_RIGHT_CORNER_TOGGLEBUTTON.equals(key)) {
                newKey = "UPPER_RIGHT_CORNER"; // NOI18N
            }
        }

        super.setCorner(newKey, corner);
    }

    /**
     * Popup-menu action that collapses the tree from the root context of the ExplorerManager found
     * for the view; it does nothing if none is found.
     */
    private static final class CollapseAction extends AbstractAction {

        private final ExtOutlineView view;

        CollapseAction(ExtOutlineView view) {
            super(Bundle.ExtOutlineView_collapse_text());
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ExplorerManager manager = ExplorerManager.find(view);
            if (manager != null) {
                view.collapseAll(manager.getRootContext());
            }
        }

    }

    /**
     * Popup-menu counterpart that expands the whole tree the same way.
     */
    private static final class ExpandAction extends AbstractAction {

        private final ExtOutlineView view;

        ExpandAction(ExtOutlineView view) {
            super(Bundle.ExtOutlineView_expand_text());
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ExplorerManager manager = ExplorerManager.find(view);
            if (manager != null) {
                view.expandAll(manager.getRootContext());
            }
        }

    }

    public void expandAll(final Node rootNode) {
        // The main frame shows a wait cursor, and the traversal is deferred with invokeLater, so
        // the cursor can change before the recursive expansion starts. The cursor is reset after
        // the loop.
        WindowManager.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                for (Node n : rootNode.getChildren().getNodes(true)) {
                    expandNode(n);
                    expandAllImpl(n);
                }
                WindowManager.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    /**
     * Depth-first: each node is expanded before its children, and the node passed in is never
     * expanded itself.
     */
    private void expandAllImpl(Node rootNode) {
        for (Node n : rootNode.getChildren().getNodes(true)) {
            expandNode(n);
            expandAllImpl(n);
        }
    }

    /**
     * Collapses every descendant of rootNode, each before its children, but not rootNode itself.
     * Unlike expandAll it runs at once and sets no wait cursor.
     */
    public void collapseAll(final Node rootNode){
        for( Node childNode : rootNode.getChildren().getNodes(true)){
            collapseNode(childNode);
            collapseAll(childNode);
        }
    }

    /**
     * The toggle counts as selected when any node below the root is expanded, so it mirrors the
     * tree after both user and programmatic expansion.
     */
    private static final class ExpandButtonStateUpdater {

        private final ExtOutlineView view;
        private final JToggleButton button;

        ExpandButtonStateUpdater(ExtOutlineView view, JToggleButton button) {
            this.view = view;
            this.button = button;
        }

        public void update() {
            Node rootNode = ExplorerManager.find(view).getRootContext();
            button.setSelected(isExpanded(rootNode, true));
        }

        /**
         * Returns true at the first expanded non-root node found depth-first, and false for a null
         * node. Example: the root's child A is collapsed, but A's child A1 is expanded; A fails
         * its check, then A1 is found, so the result is true.
         */
        private boolean isExpanded(Node node, boolean isRootNode) {
            boolean expandState = false;
            if(node != null){
                if(!isRootNode && view.isExpanded(node)){
                    return true;
                }
                for( Node childNode : node.getChildren().getNodes(true)){
                    if((expandState = isExpanded(childNode, false))){
                        return expandState;
                    }
                }
            }
            return expandState;
        }
    }
}
