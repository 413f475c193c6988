/*
 * Button action that clears the active table filter. It removes several entries from the sorter's
 * CombineRowFilter by index, resets the FilterPanel controls, and then calls modelStructureChanged
 * so the sorter re-evaluates the rows. The only way to attach it is install, which registers a new
 * instance on the given button.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.table.TableModel;

final class ClearFilter implements ActionListener {

    private final DefaultTableRowSorter<TableModel> sorter;
    private final FilterPanel panel;

    private ClearFilter(FilterPanel panel, final DefaultTableRowSorter<TableModel> sorter) {
        this.panel = panel;
        this.sorter = sorter;
    }

    public static void install(final JButton button, final FilterPanel panel, final DefaultTableRowSorter<TableModel> sorter) {
        button.addActionListener(new ClearFilter(panel, sorter));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null sorter makes the click do nothing, so the panel's controls are not reset either.
        if (sorter == null) {
            return;
        }

        // The cast assumes the sorter's row filter is a CombineRowFilter; any other filter type
        // throws ClassCastException at this point.
        final CombineRowFilter<?, ?> rf = (CombineRowFilter<?, ?>) sorter.getRowFilter();
        rf.removeFilter(0);
        rf.removeFilter(6);
        rf.removeFilter(2);
        rf.removeFilter(3);
        rf.removeFilter(4);
        panel.resetFilter();
        // Runs last, so the sorter rebuilds its view only after every removal has been made.
        sorter.modelStructureChanged();
    }

}
