/*
 * A JList-backed view that shows, sorts and reports selections of items of a given class.
 * getComponent builds the list once through the overridable createComponent and installs a
 * renderer that passes each value through transform. setData copies the input, optionally sorts it
 * and installs a SimpleListModel. getSelectedItems reads the selection back, keeping only
 * instances of clazz. setData and getSelectedItems read the component field directly, so
 * getComponent must run before them.
 */
package de.welberen.draco.common.panel.assign;

import de.welberen.draco.common.list.model.SimpleListModel;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Implementation of {@link AssignmentPanel.View} based on a <code>JList</code>.
 * 
 */
public class AssignmentListView<T extends Serializable> implements AssignmentPanel.View<T>, ObjectTransformer {
    
    private JList component = null;
    /**
     * A null comparator makes Collections.sort use natural ordering, which then requires every
     * item to be Comparable.
     */
    private Comparator<T> comparator = null;
    /**
     * Selected values that are not instances of this class are dropped by getSelectedItems.
     */
    private final Class<? extends T> clazz;
    private boolean sortEnabled = true;
    
    /**
     * Create a new <code>AssignmentListView</code>
     * 
     * @param clazz the class of the items that should be managed by the view
     */
    public AssignmentListView(Class<? extends T> clazz) {
        assert null != clazz;
        this.clazz = clazz;
    }

    /**
     * Method to create the underlying component
     * 
     * @return the underlying component 
     */
    protected JList createComponent() {
        return new JList();
    }

    /**
     * Sets the comparator for the view
     * 
     * @param comparator comparator that is used to sort input data
     */
    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    /**
     * Final, so subclasses change the list itself through createComponent rather than by
     * overriding this method. The renderer and row count are applied only on the first call.
     */
    public final JList getComponent() {
        if (null == component) {
            ValueTransformerListCellRenderer renderer = new ValueTransformerListCellRenderer();
            renderer.setObjectTransformer(this);
            component = createComponent();
            component.setCellRenderer(renderer);
            // Raises the preferred scrollable viewport height from JList's default of 8 rows to
            // room for 10000 rows.
            component.setVisibleRowCount(10000);
        }
        return component;
    }

    /**
     * Identity transform, so the renderer shows each value unchanged. Subclasses override this to
     * display something else.
     */
    public Object transform(Object value) {
        return value;
    }
    
    public final void setData(Collection<T> dataCollection) {
        // The input is copied first, so the caller's collection is never reordered.
        List<T> sortedCollection = new ArrayList<T>(dataCollection);
        if (sortEnabled) {
            Collections.sort(sortedCollection, comparator);
        }
        component.setModel(new SimpleListModel(sortedCollection));
    }
    
    public final Collection<T> getSelectedItems() {
        Collection<T> selectedItems = new ArrayList<T>();
        
        for (Object selectedItem : component.getSelectedValues()) {
            
            if (null != selectedItem) {
                if (clazz.isInstance(selectedItem)) {
                    selectedItems.add(clazz.cast(selectedItem));
                }
            }
        }
        return selectedItems;
    }
    
    public final ListSelectionModel getSelectionModel() {
        return getComponent().getSelectionModel();        
    }
    
    public void selectRow(int row) {
        // Rows at or beyond the model size are ignored. For example, with 3 items, selectRow(3)
        // selects nothing.
        if (getComponent().getModel().getSize()>row) {
            getComponent().getSelectionModel().setSelectionInterval(row,row);
        }

    }

    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }
}
