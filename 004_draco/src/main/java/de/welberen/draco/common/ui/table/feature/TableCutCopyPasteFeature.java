/*
 * Base for table actions (cut, copy, paste, delete, reset) that publish themselves in a modifiable
 * lookup while they apply. assemble ties an instance to a table's selection model and to a
 * component's show and hide events. From then on, each selection change or visibility change puts
 * the instance into the lookup or takes it out, until destroy detaches all three. Cut and Copy
 * obtain a Paste from a subclass hook and destroy the previous one. Paste holds copied elements
 * and spreads them over groups of adjacent selected rows. Delete and Reset cancel the cell editors
 * of the selected columns.
 */
package de.welberen.draco.common.ui.table.feature;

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

/**
 * Base cut, copy and paste feature for table.
 */
public abstract class TableCutCopyPasteFeature extends ComponentAdapter implements ListSelectionListener {

    /**
     * These three fields stay null until assemble runs with shouldAssemble true, which is why
     * destroy checks each for null.
     */
    private JTable table = null;
    private Component component = null;
    private LookupModifiable lookupModifiable = null;

    protected TableCutCopyPasteFeature() {
    }

    public final void assemble(JTable table, Component component, LookupModifiable lookupModifiable) {
        assemble(table, component, lookupModifiable, false);
    }

    /**
     * When add is false, the feature enters the lookup only after the next selection change or
     * componentShown event.
     */
    public final void assemble(JTable table, Component component, LookupModifiable lookupModifiable, boolean add) {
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

    /**
     * Gate for assemble; returning false leaves the feature fully unwired.
     */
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
    public final void valueChanged(ListSelectionEvent lse) {
        // The first index is the start of the changed row range, not the current selection, so any
        // real change while the component is visible replaces the lookup item.
        if (component.isVisible() && -1 != lse.getFirstIndex()) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }
    }

    @Override
    public final void componentHidden(ComponentEvent componentEvent) {
        if (null != component) {
            lookupModifiable.removeLookupItem(this);
        }
    }

    @Override
    public final void componentShown(ComponentEvent componentEvent) {
        if (null != component) {
            lookupModifiable.replaceLookupItem(this);
        }
    }

    public final Component getComponent() {
        return this.component;
    }

    public final LookupModifiable getLookupModifiable() {
        return this.lookupModifiable;
    }

    public final JTable getTable() {
        return this.table;
    }

    /**
     * Gets a map of grouped IDs regarding the selected table rows. Thereby the {@code int} key of the map is the
     * first id of a group.
     *
     * @return grouped ids.
     */
    protected final Map<Integer, Collection<Integer>> getSelectedRowGroups() {
        // Row indexes are split into runs of adjacent rows, each keyed by its first row; the
        // TreeMap keeps the runs in ascending order. Example: selected 2,3,4,7,8,10 gives
        // {2:[2,3,4], 7:[7,8], 10:[10]}. An empty selection gives an empty map.
        Map<Integer, Collection<Integer>> groups = new TreeMap<>();

        List<Integer> rows = new ArrayList<>();

        // getSelectedRow returns the lowest selected index, which equals the first entry of
        // getSelectedRows, so the first row never starts a new group.
        int last = getTable().getSelectedRow();
        for (int row : getTable().getSelectedRows()) {
            if (!rows.isEmpty() && row - last > 1) {
                groups.put(rows.get(0), rows);
                rows = new ArrayList<>();
            }
            last = row;

            rows.add(row);
        }
        if (!rows.isEmpty()) {
            groups.put(rows.get(0), rows);
        }

        return groups;
    }

    /**
     * Simple cut feature.
     *
     * Concats {@link TableCutCopyPasteFeature} and {@link CutFeature}
     */
    public static abstract class Cut extends TableCutCopyPasteFeature implements CutFeature {

        /**
         * Paste produced by the last cut; it is kept so that the next cut can destroy it.
         */
        private PasteFeature pasteFeature = null;

        /**
         * Default constructor.
         */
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
            // Destroying the old paste removes it from the lookup and detaches its listeners
            // before it is replaced.
            if (null != pasteFeature) {
                pasteFeature.destroy();
            }
            pasteFeature = cutImpl();
        }

        /**
         * The default returns null, so no paste is kept after a cut.
         */
        protected PasteFeature cutImpl() {
            return null;
        }
    }

    /**
     * Simple copy feature.
     *
     * Concats {@link TableCutCopyPasteFeature} and {@link CopyFeature}
     */
    public static abstract class Copy extends TableCutCopyPasteFeature implements CopyFeature {

        /**
         * Paste produced by the last copy; it is kept so that the next copy can destroy it.
         */
        private PasteFeature pasteFeature = null;

        /**
         * Default constructor.
         */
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
            if (null != pasteFeature) {
                pasteFeature.destroy();
            }
            // With the default copyImpl this stores null.
            pasteFeature = copyImpl();
        }

        protected PasteFeature copyImpl() {
            return null;
        }
    }

    /**
     * Simple paste feature.
     *
     * Concats {@link TableCutCopyPasteFeature} and {@link PasteFeature}
     *
     * @param <T> the type of the elements in this paste feature
     */
    public static abstract class Paste<T> extends TableCutCopyPasteFeature implements PasteFeature {

        /**
         * Elements to paste, in insertion order; the order decides which row gets which element.
         */
        private final List<T> copies = new ArrayList<>();
        /**
         * Owner of the cannot-paste error dialog.
         */
        private final Component parentComponent;

        protected Paste(Component parentComponent) {
            this.parentComponent = parentComponent;
        }

        /**
         * Default constructor.
         */
        protected Paste() {
            this(WindowManager.getInstance().getMainFrame());
        }

        public final int size() {
            return copies.size();
        }

        public final boolean add(T t) {
            return copies.add(t);
        }

        public final Collection<T> getAll() {
            return Collections.unmodifiableList(copies);
        }

        @Override
        protected boolean shouldAssemble() {
            // Elements must be added before assemble, otherwise the paste never enters the lookup
            // or listens to the table.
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
            Map<Integer, Collection<Integer>> selectedRowGroups = getSelectedRowGroups();

            // A single copied element is written into every selected row of every group.
            if (1 == size()) {
                T copy = getAll().iterator().next();
                for (Collection<Integer> rows : selectedRowGroups.values()) {
                    for (Integer row : rows) {
                        paste(row, copy);
                    }
                }
            } else {
                // Group sizes are compared; if nothing is selected, min stays MAX_VALUE and max
                // stays MIN_VALUE, so they differ and the error dialog is shown.
                int minPasteElements = Integer.MAX_VALUE;
                int maxPasteElements = Integer.MIN_VALUE;
                for (Collection<Integer> rows : selectedRowGroups.values()) {
                    minPasteElements = Math.min(minPasteElements, rows.size());
                    maxPasteElements = Math.max(maxPasteElements, rows.size());
                }
                if (minPasteElements != maxPasteElements) {
                    handleCannotPaste();
                } else if (1 == minPasteElements) {
                    for (Collection<Integer> rows : selectedRowGroups.values()) {
                        int row = rows.iterator().next();
                        for (T copy : getAll()) {
                            paste(row++, copy);
                        }
                    }
                } else if (size() == minPasteElements) {
                    for (Collection<Integer> rows : selectedRowGroups.values()) {
                        Iterator<Integer> itPaste = rows.iterator();
                        Iterator<T> itCopy = getAll().iterator();
                        while (itCopy.hasNext() && itPaste.hasNext()) {
                            paste(itPaste.next(), itCopy.next());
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
         * Writes one element into one table row; the base does nothing.
         */
        protected void paste(int row, T copy) {
        }

        private void handleCannotPaste() {
            OptionPane.showMessageDialog(
                    this.parentComponent,
                    Bundle.TableCutCopyPasteFeature_cannotPaste_text(),
                    Bundle.TableCutCopyPasteFeature_cannotPaste_title(),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Simple delete feature.
     *
     * Concats {@link TableCutCopyPasteFeature} and {@link DeleteFeature}
     */
    public static abstract class Delete extends TableCutCopyPasteFeature implements DeleteFeature {

        @Override
        protected boolean shouldAssemble() {
            return true;
        }

        @Override
        public boolean canDelete() {
            return null != getTable() && 0 != getTable().getSelectedRows().length;
        }

        @Override
        public void delete() {
            // Selected column indexes are view indexes, which is what the column model expects.
            // Only editing is cancelled, so an open edit is not written back; no model data is
            // changed here.
            for (int colIDX : getTable().getSelectedColumns()) {
                TableColumn tableColumn = getTable().getColumnModel().getColumn(colIDX);
                if (null != tableColumn && null != tableColumn.getCellEditor()) {
                    tableColumn.getCellEditor().cancelCellEditing();
                }
            }
        }
    }

    /**
     * Simple reset feature.
     *
     * Concats {@link TableCutCopyPasteFeature} and {@link ResetFeature}
     */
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
            // Same as delete: any open edit in the selected columns is cancelled, and the table
            // data itself is left untouched.
            for (int colIDX : getTable().getSelectedColumns()) {
                TableColumn tableColumn = getTable().getColumnModel().getColumn(colIDX);
                if (null != tableColumn && null != tableColumn.getCellEditor()) {
                    tableColumn.getCellEditor().cancelCellEditing();
                }
            }
        }
    }
}
