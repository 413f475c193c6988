/*
 * Extends the NetBeans OutlineView tree table with an expand/collapse-all toggle in the
 * upper-right corner, a header popup menu with expand and collapse items, and per-column nested
 * comparators. The constructor can also strip the header's existing mouse listeners. The bound
 * "expandable" property drives propertyChange, which rebuilds the popup items and shows or hides
 * the corner button. Tree expansion events re-sync the toggle through ExpandButtonStateUpdater,
 * which reports whether any node below the root is expanded. Expansion and collapse walk the
 * explorer manager's root context recursively, and expandAll queues its work on the event dispatch
 * thread behind a wait cursor.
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
import javax.swing.JScrollPane;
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
import org.openide.util.NbBundle;

public class ExtOutlineView extends OutlineView implements PropertyChangeListener {
    
    /**
     * Bound property name; this view listens to it itself through propertyChange.
     */
    private static final String PROPERTY_EXPANDABLE = "ExtOutlineView.expandable";
    /**
     * Key that setCorner maps onto UPPER_RIGHT_CORNER. Requests made directly with
     * UPPER_RIGHT_CORNER are ignored, so only this key can fill that corner.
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
     * Maps column-model index to nested comparator; it starts empty and setCustomComparator
     * replaces it.
     */
    private Map<Integer, Comparator> customComparatorMap = Collections.emptyMap();
    
    /**
     * The order matters: the button and the popup menu must exist before setExpandable(true) fires
     * propertyChange, which uses both.
     */
    public ExtOutlineView(final String nodesColumnLabel, final boolean headerListenerEnabled) {
        super(nodesColumnLabel);
        
        initExpandButton();
        
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        // Removes only the listeners present at this point, so the popup and comparator listeners
        // added later in the constructor remain.
        if(!headerListenerEnabled) { 
            MouseListener[] listeners = getOutline().getTableHeader().getListeners(MouseListener.class); 
            for(MouseListener listener : listeners) { 
                getOutline().getTableHeader().removeMouseListener(listener); 
            }
        }
        
        // Starting from false, setExpandable(true) below changes the value, so the event fires and
        // builds the menu items and corner.
        addPropertyChangeListener(PROPERTY_EXPANDABLE, this);
        getOutline().setIntercellSpacing(new Dimension(1, 1));
        // Each expand or collapse recomputes whether the toggle shows as selected.
        getOutline().getOutlineModel().getTreePathSupport().addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                expandButtonStateUpdater.update();
            }

            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                expandButtonStateUpdater.update();
            }
        });
        setHeaderPopupMenuEnabled(true);
        setExpandable(true);
        expandButtonStateUpdater = new ExpandButtonStateUpdater(this, expandButton);
        initCustomComparator();
    }
    
    private void initCustomComparator() {
        getOutline().getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Right clicks and multi-clicks are ignored, as are points outside any column
                // (column -1); other clicks reapply the comparators.
                if(e.getButton() == MouseEvent.BUTTON3 || e.getClickCount() != 1) {
                    return;
                }

                final int column = getOutline().columnAtPoint(e.getPoint());
                if(column < 0) {
                    return;
                }

                final TableColumnModel tcm = getOutline().getColumnModel();
                if (tcm instanceof ETableColumnModel) {
                    assignCustomComparator(tcm);
                }
            }
        });
    }
    
    private void assignCustomComparator(final TableColumnModel tcm) {
        // Each key is passed to tcm.getColumn, which throws for an index out of range; only
        // ETableColumn entries receive a comparator.
        for(Map.Entry<Integer, Comparator> entry : customComparatorMap.entrySet()) {
            final TableColumn tc = tcm.getColumn(entry.getKey());

            if (tc instanceof ETableColumn) {
                final ETableColumn etc = (ETableColumn) tc;
                etc.setNestedComparator(entry.getValue());
            }
        }
    }
    
    private void initExpandButton() {
        expandButton = new JToggleButton(EXPAND_ICON);
        expandButton.setBorder(BorderFactory.createEmptyBorder());
        expandButton.setToolTipText(Bundle.ExtOutlineView_expand_text());
        // A selected toggle expands every node below the root, an unselected one collapses them;
        // nothing happens when no ExplorerManager is found.
        expandButton.addActionListener(evt ->{
            final ExplorerManager manager = ExplorerManager.find(ExtOutlineView.this);
            if (manager != null) {
                final AbstractButton abstractButton = (AbstractButton) evt.getSource();
                final boolean selected = abstractButton.getModel().isSelected();
                if (selected) {
                    expandAll(manager.getRootContext());
                }
                else {
                    collapseAll(manager.getRootContext());
                }
            }
        });

        expandButton.setFocusable(false);
    }
    
    /**
     * Applies the map at once; later header clicks reapply it.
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
    
    /**
     * JToggleButton.setSelected does not fire action events, so this changes only the button's
     * look, not the tree.
     */
    public void setExpanded(boolean expanded) {
        expandButton.setSelected(expanded);
    }
    
    public boolean isExpanded() {
        return expandButton != null ? expandButton.isSelected() : false;
    }
    
    public void setHeaderPopupMenuEnabled(boolean enable) {
        // Acts only on an actual change. Enabling creates the menu and its listener; disabling
        // removes the listener but keeps popupMenu.
        if(popupMenuEnabled != enable) {
            if(enable) {
                popupMenu = new JPopupMenu();
                getOutline().getTableHeader().addMouseListener(popupMenuListener = new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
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
            }
            else {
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
        // The first call creates the items; later calls remove them, plus a leading separator,
        // before adding them back only when expandable.
        if((expandItem != null) && (collapseItem != null)) {
            popupMenu.remove(expandItem);
            popupMenu.remove(collapseItem);
            if((popupMenu.getComponentCount() > 0) && (popupMenu.getComponent(0) instanceof JPopupMenu.Separator)) { // separator entfernen
                popupMenu.remove(0);
            }
        }
        else {
            expandItem = new JMenuItem(new ExpandAction(this));
            collapseItem = new JMenuItem(new CollapseAction(this));
        }

        if(expandable) {
            popupMenu.add(expandItem);
            popupMenu.add(collapseItem);
            setCorner(UPPER_RIGHT_CORNER_TOGGLEBUTTON, expandButton);
        }
        else {
            setCorner(UPPER_RIGHT_CORNER_TOGGLEBUTTON, null);
        }
    }
    
    @Override
    public void updateUI() {
        super.updateUI();

        // The null check skips grid setup while no outline exists; otherwise the grid uses the
        // look-and-feel colour.
        if(getOutline() != null) {
            getOutline().setGridColor(UIManager.getColor("Table.gridColor")); // NOI18N
            getOutline().setShowGrid(true);
        }
    }
    
    @Override
    public void setCorner(final String key, final Component corner) {
        String newKey = key;
        if (UPPER_RIGHT_CORNER.equals(key)) {
            return;
        }
        if (UPPER_RIGHT_CORNER_TOGGLEBUTTON.equals(key)) {
            newKey = UPPER_RIGHT_CORNER;
        }
        super.setCorner(newKey, corner);
    }
    
    /**
     * The wait cursor is set at once, and expansion runs later on the event dispatch thread,
     * resetting the cursor when done. getNodes(true) requests the complete child lists. The root
     * itself is not expanded, only its descendants, depth first.
     */
    public void expandAll(Node rootNode) {
        // Wartecursor anzeigen, bis das spaeter im EDT ausgefuehrte Aufklappen abgeschlossen ist
        WindowManager.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingUtilities.invokeLater( () -> {
            for(Node n : rootNode.getChildren().getNodes(true)) {
                expandNode(n);
                expandAllImpl(n);
            }
            WindowManager.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        });
    }

    private void expandAllImpl(final Node rootNode) {
        for(Node n : rootNode.getChildren().getNodes(true)) {
            expandNode(n);
            expandAllImpl(n);
        }
    }
    
    /**
     * Runs synchronously and collapses each parent before its descendants, with no cursor change.
     */
    public void collapseAll(Node rootNode) {
        for(Node childNode : rootNode.getChildren().getNodes(true)) {
            collapseNode(childNode);
            collapseAll(childNode);
        }
    }
    
    /**
     * These messages generate the Bundle accessors used for the actions' labels and the toggle
     * tooltip.
     */
    @NbBundle.Messages({"ExtOutlineView.expand.text=Alle Eintr\u00E4ge entfalten",
    "ExtOutlineView.collapse.text=Alle Eintr\u00E4ge einklappen"})
    private static final class ExpandAction extends AbstractAction {
        
        private final ExtOutlineView view;
        
        ExpandAction(ExtOutlineView view) {
            super(Bundle.ExtOutlineView_expand_text());
            this.view = view;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The manager is looked up at action time, so the action follows whatever root the
            // view currently shows.
            final ExplorerManager manager = ExplorerManager.find(view);
            if (manager != null) {
                view.expandAll(manager.getRootContext());
            }
        }
    }
    
    private static final class CollapseAction extends AbstractAction {
        
        private final ExtOutlineView view;
        
        CollapseAction(ExtOutlineView view) {
            super(Bundle.ExtOutlineView_collapse_text());
            this.view = view;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            final ExplorerManager manager = ExplorerManager.find(view);
            if(manager != null) {
                view.collapseAll(manager.getRootContext());
            }
        }
    }

    /**
     * Keeps the toggle selected exactly while at least one node below the root is expanded.
     */
    private static final class ExpandButtonStateUpdater {

        private final ExtOutlineView view;
        private final JToggleButton button;

        ExpandButtonStateUpdater(final ExtOutlineView view, final JToggleButton button) {
            this.view = view;
            this.button = button;
        }

        public void update() {
            final Node rootNode = ExplorerManager.find(view).getRootContext();
            button.setSelected(isExpanded(rootNode, true));
        }

        /**
         * The root's own state is ignored and the search stops at the first expanded descendant.
         * Example: root, collapsed A, expanded child A1 gives true; a leaf gives false.
         */
        private boolean isExpanded(final Node node, final boolean isRootNode) {
            boolean expandState = false;

            if(node != null) {
                if(!isRootNode && view.isExpanded(node)) {
                    return true;
                }

                for(Node childNode : node.getChildren().getNodes(true)) {
                    expandState = isExpanded(childNode, false);
                    if(expandState) {
                        break;
                    }
                }
            }

            return expandState;
        }
    }
}
