/*
 * Button listener that clears the table's column filters and the panel's filter inputs in one
 * click, then makes the sorter refresh its view.
 */
package de.welberen.draco.syslog.panel.filter;

import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.table.TableModel;

final class ClearFilter implements ActionListener {
    private DefaultTableRowSorter<TableModel> sorter;
    private FilterPanel panel;

    /**
     * Private, so instances come only from install, which attaches each new listener to its
     * button.
     */
    private ClearFilter(final FilterPanel panel, final DefaultTableRowSorter<TableModel> sorter) {
        this.panel = panel;
        this.sorter = sorter;

    }

    public static void install(final JButton button, final FilterPanel panel,
            final DefaultTableRowSorter<TableModel> sorter) {
        button.addActionListener(new ClearFilter(panel, sorter));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // With no sorter there is nothing to filter, so the click is ignored.
        if (sorter == null) {
            return;
        }
        // The cast assumes the sorter's row filter is a CombineRowFilter; any other type would
        // throw ClassCastException.
        final CombineRowFilter<?> rf = (CombineRowFilter<?>) sorter.getRowFilter();
        // filters are keyed by column: timestamp, facility, severity, host, message
        rf.removeFilter(0);
        rf.removeFilter(1);
        rf.removeFilter(2);
        rf.removeFilter(3);
        rf.removeFilter(7);

        panel.resetFilter();

        sorter.modelStructureChanged();
    }
}
