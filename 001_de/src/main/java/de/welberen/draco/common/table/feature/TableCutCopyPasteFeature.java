/*
 * Ties table cut, copy, paste, delete and reset actions to a JTable's selection and a component's
 * visibility: the action object is put into a modifiable lookup while the component is shown and a
 * selection event names a row, and removed otherwise. assemble registers the listeners and destroy
 * removes them again. Cut and Copy each keep the Paste object their hook returns and destroy the
 * previous one. Paste holds copied items and maps them onto the selected rows, grouped into runs
 * of consecutive rows, showing an error dialog when the shapes do not fit.
 */
package de.welberen.draco.common.table.feature;

import de.welberen.draco.common.feature.CopyFeature;
import de.welberen.draco.common.feature.CutFeature;
import de.welberen.draco.common.feature.DeleteFeature;
import de.welberen.draco.common.feature.PasteFeature;
import de.welberen.draco.common.feature.ResetFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.openide.util.NbBundle;

public abstract class TableCutCopyPasteFeature extends ComponentAdapter implements ListSelectionListener {

    private JTable table = null;
    private Component component = null;
    private LookupModifiable lookupModifiable = null;

    protected TableCutCopyPasteFeature() {
    }

    public final void assemble(final JTable table, final Component component, final LookupModifiable lookupModifiable) {
        assemble(table, component, lookupModifiable, false);
    }

    /**
     * Does nothing when shouldAssemble returns false, leaving all three fields null, which
     * destroy's null checks then skip. With add set, the object enters the lookup at once instead
     * of waiting for the first selection change.
     */
    public final void assemble(final JTable table, final Component component, final LookupModifiable lookupModifiable, final boolean add) {
        if (shouldAssemble()) {
            this.table = table;
            this.table.getSelectionModel().addListSelectionListener(this);

            this.component = component;
            this.component.addComponentListener(this);

            this.lookupModifiable = lookupModifiable;
            if (add) {
                this.lookupModifiable.addLookupItem(this);
            }
        }
    }

    protected abstract boolean shouldAssemble();

    public final void destroy() {
        if (null != table) {
            table.getSelectionModel().removeListSelectionListener(this);
        }
        if (null != component) {
            component.removeComponentListener(this);
        }
        if (null != lookupModifiable) {
            lookupModifiable.removeLookupItem(this);
        }
    }

    @Override
    public final void valueChanged(final ListSelectionEvent lse) {
        // The object stays in the lookup only while the component is visible and the event carries
        // a first index other than -1.
        if (component.isVisible() && (-1 != lse.getFirstIndex())) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }
    }

    /**
     * Hiding and showing the component take the object out of and back into the lookup without
     * looking at the current selection.
     */
    @Override
    public final void componentHidden(final ComponentEvent componentEvent) {
        if (null != component) {
            lookupModifiable.removeLookupItem(this);
        }
    }

    @Override
    public final void componentShown(final ComponentEvent componentEvent) {
        if (null != component) {
            lookupModifiable.replaceLookupItem(this);
        }
    }

    public final Component getComponent() {
        return component;
    }

    public final LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    public final JTable getTable() {
        return table;
    }

    /**
     * Groups the selected rows into blocks of consecutive rows, keyed by the first row of each block.
     */
    protected final Map<Integer, Collection<Integer>> getSelectedRowGroups() {
        final Map<Integer, Collection<Integer>> groups = new TreeMap<Integer, Collection<Integer>>();
        List<Integer> rows = new ArrayList<Integer>();
        // getSelectedRow returns the first selected row, so the first row never opens a new run;
        // with no selection the loop does not run and the map stays empty.
        int last = getTable().getSelectedRow();
        for (int row : getTable().getSelectedRows()) {
            // A gap of more than one row closes the current run. Example: selected rows 2,3,4,7,8
            // give a gap of 3 between 4 and 7, so the result is {2=[2,3,4], 7=[7,8]}, with TreeMap
            // keeping keys ascending.
            if (!rows.isEmpty() && 1 < (row - last)) {
                groups.put(rows.get(0), rows);
                rows = new ArrayList<Integer>();
            }
            last = row;
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            groups.put(rows.get(0), rows);
        }
        return groups;
    }
    
    public static abstract class Cut extends TableCutCopyPasteFeature implements CutFeature {
        
        private PasteFeature pasteFeature = null;

        protected Cut() {
        }
        
        @Override
        protected boolean shouldAssemble() {
            return true;
        }

        @Override
        public boolean canCut() {
            return null != getTable() && -1 != getTable().getSelectedRow();
        }

        @Override
        public void cut() {
            // The Paste from the previous cut is destroyed before being replaced so its listeners
            // and lookup entry go away; cutImpl returns null by default, so nothing is kept.
            if (null != pasteFeature) {
                pasteFeature.destroy();
            }
            pasteFeature = cutImpl();
        }
        
        protected PasteFeature cutImpl() {
            return null;
        }

    }
    
    public static abstract class Copy extends TableCutCopyPasteFeature implements CopyFeature {
        
        private PasteFeature pasteFeature = null;

        protected Copy() {
        }
        
        @Override
        protected boolean shouldAssemble() {
            return true;
        }

        @Override
        public boolean canCopy() {
            return null != getTable() && -1 != getTable().getSelectedRow();
        }

        @Override
        public void copy() {
            // Same replacement rule as Cut.cut, using copyImpl.
            if (null != pasteFeature) {
                pasteFeature.destroy();
            }
            pasteFeature = copyImpl();
        }
        
        protected PasteFeature copyImpl() {
            return null;
        }

    }
    
    public static abstract class Paste<T> extends TableCutCopyPasteFeature implements PasteFeature {

        /**
         * Items to paste; they must be added before assemble, because shouldAssemble refuses to
         * wire an empty Paste.
         */
        private final List<T> copies = new ArrayList<T>();
        private final Component parentComponent;

        protected Paste(final Component parentComponent) {
            this.parentComponent = parentComponent;
        }
        
        protected Paste() {
            this(WindowManager.getInstance().getMainFrame());
        }

        public final int size() {
            return copies.size();
        }
        
        public final boolean add(final T t) {
            return copies.add(t);
        }
        
        public final Collection<T> getAll() {
            return Collections.unmodifiableList(copies);
        }

        @Override
        protected boolean shouldAssemble() {
            return !copies.isEmpty();
        }

        @Override
        public boolean canPaste() {
            return null != getTable() && -1 != getTable().getSelectedRow() && canPasteImpl();
        }
        
        protected boolean canPasteImpl() {
            return !copies.isEmpty();
        }

        @Override
        public void paste() {
            final Map<Integer, Collection<Integer>> selectedRowGroups = getSelectedRowGroups();
            // A single item goes into every selected row regardless of grouping: with rows 2, 3
            // and 7 selected it is written to all three.
            if (1 == size()) {
                final T copy = getAll().iterator().next();
                for (Collection<Integer> rows : selectedRowGroups.values()) {
                    for (Integer row : rows) {
                        paste(row, copy);
                    }
                }
            } else {
                // The shortest and longest run decide the mode; with no selected rows they stay at
                // MAX_VALUE and MIN_VALUE, differ, and lead to the error dialog.
                int minPasteElements = Integer.MAX_VALUE;
                int maxPasteElements = Integer.MIN_VALUE;
                for (final Collection<Integer> rows : selectedRowGroups.values()) {
                    minPasteElements = Math.min(minPasteElements, rows.size());
                    maxPasteElements = Math.max(maxPasteElements, rows.size());
                }
                if (minPasteElements != maxPasteElements) {
                    handleCannotPaste();
                } else if (1 == minPasteElements) {
                    for (final Collection<Integer> rows : selectedRowGroups.values()) {
                        int row = rows.iterator().next();
                        for (T copy : getAll()) {
                            paste(row++, copy);
                        }
                    }
                } else if (size() == minPasteElements) {
                    for (final Collection<Integer> rows : selectedRowGroups.values()) {
                        final Iterator<Integer> itPaste = rows.iterator();
                        final Iterator<T> itCopy = getAll().iterator();
                        while (itCopy.hasNext() && itPaste.hasNext()) {
                            final int row = itPaste.next();
                            final T copy = itCopy.next();
                            paste(row, copy);
                        }
                        if (itCopy.hasNext() || itPaste.hasNext()) {
                            handleCannotPaste();
                        }
                    }
                } else {
                    handleCannotPaste();
                }
            }
        }
        
        /**
         * Hook that writes one item into one row; it receives view row indices as returned by the
         * table's selection and does nothing by default.
         */
        protected void paste(final int row, final T copy) {
        }

        /**
         * Shows an error dialog over the parent component, with text and title looked up in this
         * class's NetBeans resource bundle.
         */
        private void handleCannotPaste() {
            OptionPane.showMessageDialog(parentComponent, NbBundle.getMessage(TableCutCopyPasteFeature.class, "TableFeature.cannotPaste.text"), NbBundle.getMessage(TableCutCopyPasteFeature.class, "TableFeature.cannotPaste.title"), JOptionPane.ERROR_MESSAGE);
        }

    }
    
    public static abstract class Delete extends TableCutCopyPasteFeature implements DeleteFeature {

        @Override
        protected boolean shouldAssemble() {
            return true;
        }

        @Override
        public boolean canDelete() {
            // Delete and Reset test the length of the selected row array rather than
            // getSelectedRow; both are false with no selection.
            return null != getTable() && 0 != getTable().getSelectedRows().length;
        }

        @Override
        public void delete() {
            // Cancels any cell editor set on each selected column and changes no data;
            // getSelectedColumns yields view indices, which the column model also uses.
            for (int colIDX : getTable().getSelectedColumns()) {
                final TableColumn tableColumn = getTable().getColumnModel().getColumn(colIDX);
                if ((null != tableColumn) && (null != tableColumn.getCellEditor())) {
                    tableColumn.getCellEditor().cancelCellEditing();
                }
            }
        }

    }
    
    public static abstract class Reset extends TableCutCopyPasteFeature implements ResetFeature {

        @Override
        protected boolean shouldAssemble() {
            return true;
        }

        @Override
        public boolean canReset() {
            return null != getTable() && 0 != getTable().getSelectedRows().length;
        }

        @Override
        public void reset() {
            for (int colIDX : getTable().getSelectedColumns()) {
                final TableColumn tableColumn = getTable().getColumnModel().getColumn(colIDX);
                if ((null != tableColumn) && (null != tableColumn.getCellEditor())) {
                    tableColumn.getCellEditor().cancelCellEditing();
                }
            }
        }

    }

}
