/*
 * Extends the NetBeans OutlineView tree table with an expand/collapse-all toggle in the upper
 * right scroll corner. It adds matching items to a header popup menu and keeps per-column nested
 * comparators. The view listens to its own expandable property to add or remove the popup items
 * and the corner button. A tree expansion listener recomputes the toggle so that it shows whether
 * any node below the root is expanded. Expanding and collapsing act on the root context of the
 * ExplorerManager found from this view.
 */
package de.welberen.draco.common.ui.treetable;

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
import javax.swing.ScrollPaneConstants;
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
     * Name of the property handled by propertyChange; the view is both the source and the
     * listener.
     */
    private final static String PROPERTY_EXPANDABLE = "ExtOutlineView.expandable"; // NOI18N
    /**
     * Alias key that setCorner turns into UPPER_RIGHT_CORNER; the plain key is refused there.
     */
    public final static String UPPER_RIGHT_CORNER_TOGGLEBUTTON = "ExtOutlineView.UpperRightCornerToggleButton"; // NOI18N
    private final static ImageIcon EXPAND_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_expand.png", false); // NOI18N
    private JToggleButton expandButton;
    private boolean expandable;
    /**
     * Tracks whether popupMenuListener is installed, so that enabling or disabling twice does
     * nothing.
     */
    private boolean popupMenuEnabled = false;
    private MouseListener popupMenuListener;
    private JPopupMenu popupMenu;
    private JMenuItem expandItem;
    private JMenuItem collapseItem;
    private ExpandButtonStateUpdater expandButtonStateUpdater;
    /**
     * Maps view column indexes to nested comparators; it is empty by default and reapplied on
     * every header click.
     */
    private Map<Integer, Comparator> customComparatorMap = Collections.emptyMap();

    public ExtOutlineView(final String nodesColumnLabel, boolean headerListenerEnabled) {
        super(nodesColumnLabel);
        // The button must exist before setExpandable below, because propertyChange puts it into
        // the corner.
        initExpandButton();
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        if (!headerListenerEnabled) {
            // Removes every header mouse listener present at this point; the popup and comparator
            // listeners are added afterwards and stay.
            MouseListener[] listener = getOutline().getTableHeader().getListeners(MouseListener.class);
            for (MouseListener mouseListener : listener) {
                getOutline().getTableHeader().removeMouseListener(mouseListener);
            }
        }
        // Registered before setExpandable(true), so that call, which changes false to true,
        // reaches propertyChange.
        addPropertyChangeListener(PROPERTY_EXPANDABLE, this);
        getOutline().setIntercellSpacing(new Dimension(1, 1));
        // keep the expand button state in sync with the tree's expansion state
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
        // Must come before setExpandable, since propertyChange adds items to the popup menu
        // created here.
        setHeaderPopupMenuEnabled(true);
        this.setExpandable(true);
        expandButtonStateUpdater = new ExpandButtonStateUpdater(this, expandButton);
        initCustomComparator();
    }
    
    private void initCustomComparator() {
        // On a left or middle single click on a column, comparators are assigned again. Right
        // clicks, double clicks and clicks outside any column are ignored.
        this.getOutline().getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3 || e.getClickCount() != 1) {
                    return;
                }
                
                int column = getOutline().columnAtPoint(e.getPoint());
                if (column < 0) {
                    return;
                }
                
                TableColumnModel tcm = getOutline().getColumnModel();
                // Only an ETableColumnModel holds ETableColumns, which accept nested comparators.
                if (tcm instanceof ETableColumnModel) {
                    assignCustomComparator(tcm);
                }
            }
        });
    }
    
    private void assignCustomComparator(final TableColumnModel tcm) {
        // Keys are passed straight to getColumn as view indexes; entries whose column is not an
        // ETableColumn are skipped.
        for (Map.Entry<Integer,Comparator> entry : customComparatorMap.entrySet()) {
            final TableColumn tc = tcm.getColumn(entry.getKey());
            if (!(tc instanceof ETableColumn)) {
                continue;
            }
            final ETableColumn etc = (ETableColumn)tc;
            etc.setNestedComparator(entry.getValue());
        }
    }

    private void initExpandButton() {
        expandButton = new JToggleButton(EXPAND_ICON);
        expandButton.setBorder(BorderFactory.createEmptyBorder());
        expandButton.setToolTipText(Bundle.ExtOutlineView_expand_text());
        expandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Nothing happens without an ExplorerManager. The button's new selection state
                // chooses between expanding and collapsing the whole tree.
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
        // Clicking the button cannot take keyboard focus.
        expandButton.setFocusable(false);
    }

    public void setCustomComparator(final Map<Integer,Comparator> map) {
        // Kept as given, not copied, and applied at once; later header clicks apply it again.
        this.customComparatorMap = map;
        assignCustomComparator(this.getOutline().getColumnModel());
    }

    public void setExpandable(final boolean expandable) {
        final boolean oldValue = this.expandable;
        this.expandable = expandable;
        // Fires only when the value changes, so calling with the current value leaves the popup
        // items and the corner as they are.
        firePropertyChange(PROPERTY_EXPANDABLE, oldValue, expandable);
    }

    public void setExpanded(final boolean expanded) {
        // Changes only the toggle's state; setSelected sends no action event, so no nodes are
        // expanded or collapsed.
        this.expandButton.setSelected(expanded);
    }

    public boolean isExpanded() {
        // Returns false until the button exists.
        return expandButton != null ? expandButton.isSelected() : false;
    }
    
    public void setHeaderPopupMenuEnabled(final boolean enable) {
        if (popupMenuEnabled != enable) {
            if (enable) {
                // A fresh menu replaces any earlier one, dropping items added to it; disabling
                // keeps the menu but removes the listener.
                this.popupMenu = new JPopupMenu();
                this.getOutline().getTableHeader().addMouseListener(popupMenuListener = new MouseAdapter() {
                    @Override
                    public void mousePressed(final MouseEvent e) {
                        // Both press and release are checked, because the popup trigger comes on
                        // different events on different platforms.
                        if (e.isPopupTrigger()) {
                            popupMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                    
                    @Override
                    public void mouseReleased(final MouseEvent e) {
                        if (e.isPopupTrigger()) {
                            popupMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                });
            } else {
                this.getOutline().getTableHeader().removeMouseListener(popupMenuListener);
            }
            this.popupMenuEnabled = enable;
        }
    }
    
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (expandItem != null && collapseItem != null) {
            this.popupMenu.remove(expandItem);
            this.popupMenu.remove(collapseItem);
            if (popupMenu.getComponentCount() > 0 && popupMenu.getComponent(0) instanceof JPopupMenu.Separator) {
                this.popupMenu.remove(0);
            }
        } else {
            this.expandItem = new JMenuItem(new ExpandAction(this));
            this.collapseItem = new JMenuItem(new CollapseAction(this));
        }
        if (this.expandable) {
            this.popupMenu.add(expandItem);
            this.popupMenu.add(collapseItem);
            this.setCorner(UPPER_RIGHT_CORNER_TOGGLEBUTTON, this.expandButton);
        } else {
            this.setCorner(UPPER_RIGHT_CORNER_TOGGLEBUTTON, null);
        }
    }

    @Override
    public void updateUI() {
        // updateUI can run from the scroll pane's constructor before the outline exists, hence the
        // null check. The grid settings are applied again after each look-and-feel change.
        super.updateUI();
        if (getOutline() != null) {
            getOutline().setGridColor(UIManager.getColor("Table.gridColor")); // NOI18N
            getOutline().setShowGrid(true);
        }
    }
    
    @Override
    public void setCorner(final String key, final Component corner) {
        String newKey = key;
        // Requests for the plain upper right key are ignored, so only the alias can fill that
        // corner. Example: the alias with the button becomes super.setCorner(UPPER_RIGHT_CORNER,
        // button).
        if (UPPER_RIGHT_CORNER.equals(key)) {
            return;
        }
        if (UPPER_RIGHT_CORNER_TOGGLEBUTTON.equals(key)) {
            newKey = UPPER_RIGHT_CORNER;
        }
        super.setCorner(newKey, corner);
    }

    public void expandAll(final Node rootNode) {
        // The wait cursor is set now and the tree walk is deferred with invokeLater, so the cursor
        // can change before the work runs; it is reset after the loop. The root node itself is not
        // expanded, only its descendants.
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

    private void expandAllImpl(final Node rootNode) {
        // getNodes(true) asks for the complete child list rather than a partial one; recursion
        // depth equals tree depth.
        for (Node n : rootNode.getChildren().getNodes(true)) {
            expandNode(n);
            expandAllImpl(n);
        } 
    }

    public void collapseAll(final Node rootNode) {
        // Runs synchronously with no cursor change; each parent is collapsed before its children.
        for (Node childNode : rootNode.getChildren().getNodes(true)) {
            collapseNode(childNode);
            collapseAll(childNode);
        }
    }
    
    private final static class ExpandButtonStateUpdater {
        
        private final ExtOutlineView view;
        private final JToggleButton button;
        
        public ExpandButtonStateUpdater(final ExtOutlineView view, final JToggleButton button) {
            this.view = view;
            this.button = button;
        }
        
        public void update() {
            // Selects the toggle when any node below the root is expanded.
            final Node rootNode = ExplorerManager.find(view).getRootContext();
            button.setSelected(isExpanded(rootNode, true));
        }
        
        private boolean isExpanded(final Node node, boolean isRootNode) {
            boolean expandState = false;
            if (node == null) {
                return expandState;
            }
            // The root is skipped. The search returns true at the first expanded descendant and
            // also looks below collapsed nodes. Example: root, then A collapsed, then B expanded,
            // gives true.
            if (!isRootNode && view.isExpanded(node)) {
                return true;
            }
            for (Node childNode : node.getChildren().getNodes(true)) {
                if (expandState = isExpanded(childNode, false)) {
                    return expandState;
                }
            }
            return expandState;
        }
        
    }
    
    private final static class CollapseAction extends AbstractAction {
        
        private final ExtOutlineView view;
        
        public CollapseAction(final ExtOutlineView view) {
            super(Bundle.ExtOutlineView_collapse_text());
            this.view = view;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ExplorerManager manager = ExplorerManager.find(view);
            if (manager != null) {
                view.collapseAll(manager.getRootContext());
            }
        }
        
    }
    
    private final static class ExpandAction extends AbstractAction {
        
        private final ExtOutlineView view;
        
        public ExpandAction(final ExtOutlineView view) {
            super(Bundle.ExtOutlineView_expand_text());
            this.view = view;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ExplorerManager manager = ExplorerManager.find(view);
            if (manager != null) {
                view.expandAll(manager.getRootContext());
            }
        }
        
    }
    
}
