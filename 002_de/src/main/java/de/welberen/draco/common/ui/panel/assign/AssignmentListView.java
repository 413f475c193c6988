/*
 * Shows a collection of items in a Swing JList for an assignment panel and reports back which of
 * them the user selected. getComponent builds the list lazily and wires in a cell renderer that
 * passes each value through this object's transform before display. setData then fills the list
 * from a copied, optionally sorted collection. getSelectedItems reads the selection back, filtered
 * to the configured class. getComponent has to run before setData, because setData uses the
 * component field directly.
 */
package de.welberen.draco.common.ui.panel.assign;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.list.model.SimpleListModel;
import de.welberen.draco.common.ui.list.renderer.ValueTransformerListCellRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class AssignmentListView<T extends Serializable> implements AssignmentPanel.View<T>, ObjectTransformer {
   
    private JList component = null;
    private Comparator<T> comparator = null;
    /**
     * Runtime type used to filter and cast selected values, since the generic T is erased at
     * runtime.
     */
    private final Class<? extends T> clazz;
    private boolean sortEnabled = true;

    public AssignmentListView( Class<? extends T> clazz) {
        super();
        assert null != clazz;
        this.clazz = clazz;
    }

    /**
     * Hook for subclasses that need a different JList. It is called once, from the first
     * getComponent call.
     */
    protected JList createComponent() {
        return new JList();
    }
    
    public void setComparator(final Comparator<T> comparator) {
        this.comparator = comparator;
    }
    
    @Override
    public final JList getComponent() {
        if (null == component) {
            final ValueTransformerListCellRenderer renderer = new ValueTransformerListCellRenderer();
            renderer.setObjectTransformer(this);
            component = createComponent();
            component.setCellRenderer(renderer);
            // Raises the list's preferred viewport height well past JList's default of eight
            // visible rows.
            component.setVisibleRowCount(10000);
        }
        
        return component;
    }
    
    //<editor-fold defaultstate="collapsed" desc="ObjectTransformer methods">
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object transform(final Object value) {
        return value;
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="View methods">
    @Override
    @SuppressWarnings("unchecked")
    public final void setData(final Collection<T> dataCollection) {
        final List<T> sortedCollection = new ArrayList(dataCollection);
        if (sortEnabled) {
            // With a null comparator the sort uses natural ordering, so the elements must then be
            // Comparable.
            Collections.sort(sortedCollection, comparator);
        }
        component.setModel(new SimpleListModel(sortedCollection));
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public final Collection<T> getSelectedItems() {
        final Collection<T> selectedItems = new ArrayList<>();
        for (final Object selectedItem : component.getSelectedValuesList()) {
            // Nulls and values of other types are skipped, so the result may hold fewer items than
            // are selected. With no selection it is empty.
            if (null != selectedItem && clazz.isInstance(selectedItem)) {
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
    public void destroy() {
     // no cleanup.
    }

    @Override
    public void selectRow(int row) {
        // Rows at or beyond the model size are ignored, and a valid row replaces any current
        // selection. With 3 items, selectRow(2) selects the last one and selectRow(3) does
        // nothing.
        if(getComponent().getModel().getSize()>row)
            getComponent().getSelectionModel().setSelectionInterval(row, row);
    }

    @Override
    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }
    //</editor-fold>

}
