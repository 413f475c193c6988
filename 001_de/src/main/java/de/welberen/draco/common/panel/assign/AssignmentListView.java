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
 * A list view for an assignment panel.
 * 
 * This class creates and handles a list component, which can be freely modified
 * in its properties by overriding the {@link #createComponent() } method.
 *
 * No scroll panes are added around the component.
 * 
 * While sorting is enabled, the data is sorted with the comparator set by
 * {@link #setComparator(java.util.Comparator) }, or by the natural ordering of
 * the elements if no comparator has been set.
 * 
 * @param <T> the type of the objects contained in the list model
 */
public class AssignmentListView<T extends Serializable> implements AssignmentPanel.View<T>, ObjectTransformer {
    
    private JList component = null;
    private Comparator<T> comparator = null;
    private final Class<? extends T> clazz;
    private boolean sortEnabled = true;
    
    public AssignmentListView(final Class<? extends T> clazz) {
        assert null != clazz;
        
        this.clazz = clazz;
    }
    
    protected JList createComponent() {
        return new JList();
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }
    
    @Override
    public final JList getComponent() {
        // Built lazily on first call and reused afterwards, so createComponent() runs only once;
        // the renderer shows each item through transform(), which subclasses may override.
        if (null == component) {
            ValueTransformerListCellRenderer renderer = new ValueTransformerListCellRenderer();
            renderer.setObjectTransformer(this);
            component = createComponent();
            component.setCellRenderer(renderer);
            // Sets the viewport's preferred height to up to 10000 rows instead of the default 8.
            component.setVisibleRowCount(10000);            
        }
        return component;
    }
    
    @Override
    public Object transform(Object value) {
        return value;
    }

    @Override
    public final void setData(final Collection<T> dataCollection) {
        // Sorts a copy, so the caller's collection is left unchanged. getComponent() must have
        // been called first, because the field is used directly.
        final List<T> sortedCollection = new ArrayList<>(dataCollection);
        if(sortEnabled) {
            // A null comparator means natural ordering, so the elements must then be Comparable.
            Collections.sort(sortedCollection, comparator); 
        }
        
        component.setModel(new SimpleListModel(sortedCollection));
    }

    @Override
    public final Collection<T> getSelectedItems() {
        final Collection<T> selectedItems = new ArrayList<>();
        
        // Null entries and values that are not instances of clazz are skipped.
        for(final Object selectedItem : component.getSelectedValues()) {
            if(null != selectedItem && clazz.isInstance(selectedItem)) {
                selectedItems.add(clazz.cast(selectedItem));
            }
        }
        
        return selectedItems;
    }
    
    @Override
    public final ListSelectionModel getSelectionModel() {
        return getComponent().getSelectionModel();
    }
    
    @Override
    public void selectRow(int row) {
        // Rows at or past the model size are ignored.
        if (getComponent().getModel().getSize() > row) {
            getComponent().getSelectionModel().setSelectionInterval(row, row);
        }
    }

    @Override
    public void setSortEnabled(boolean sorted) {
        // Takes effect on the next setData() call only.
        this.sortEnabled = sorted;        
    }

    @Override
    public void destroy() {
    }
    
}
