/*
 * Rebuilds the table's row filtering from the filter panel when the filter button fires. It takes
 * the sorter's combined row filter, removes the entries keyed by the five filterable columns, then
 * adds one entry for each criterion that is switched on and has input. Finally the sorter is told
 * to recompute its rows.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.snmp.SnmpTableModel;
import de.welberen.draco.snmp.data.SnmpData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

final class SetFilter implements ActionListener {

    private final FilterPanel panel;
    private final DefaultTableRowSorter<TableModel> sorter;

    private SetFilter(FilterPanel panel, DefaultTableRowSorter<TableModel> sorter) {
        this.panel = panel;
        this.sorter = sorter;
    }

    public static void install(JButton button, FilterPanel panel, DefaultTableRowSorter<TableModel> sorter) {
        button.addActionListener(new SetFilter(panel, sorter));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a sorter there is nothing to filter.
        if (null == sorter) {
            return;
        }
        // The sorter's row filter must be a CombineRowFilter; each entry is keyed by the column it
        // filters.
        final CombineRowFilter<?> rf = (CombineRowFilter<?>) sorter.getRowFilter();
        // remove filters
        rf.removeFilter(SnmpTableModel.DATE);
        rf.removeFilter(SnmpTableModel.HOST);
        rf.removeFilter(SnmpTableModel.TYPEOFTRAP);
        rf.removeFilter(SnmpTableModel.MESSAGE);
        rf.removeFilter(SnmpTableModel.STATUS);
        if (panel.isDateSelected()) {
            final List<RowFilter<Object, Object>> filters = new ArrayList<>(2);
            // Dates must be strictly after From and strictly before To; both comparisons are
            // joined with AND.
            filters.add(RowFilter.dateFilter(
                    RowFilter.ComparisonType.AFTER,
                    panel.getFromDate(), SnmpTableModel.DATE));
            filters.add(RowFilter.dateFilter(
                    RowFilter.ComparisonType.BEFORE,
                    panel.getToDate(), SnmpTableModel.DATE));
            RowFilter<Object, Object> andFilter = RowFilter.andFilter(filters);
            rf.addFilter(SnmpTableModel.DATE, andFilter);
        }
        // One EQUAL test per chosen status on its ordinal, joined with OR; e.g. Info and Error
        // checked keeps rows whose status is either.
        if (panel.isSeveritySelected()) {
            final List<SnmpData.Status> severities = panel.getSeverities();
            final List<RowFilter<Object, Object>> filters = new ArrayList<>();
            for (SnmpData.Status status : severities) {
                filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, status.ordinal(), SnmpTableModel.STATUS));
            }
            // With Severity on but no box checked, no status filter is added, so every status
            // stays visible.
            if (!filters.isEmpty()) {
                RowFilter<Object, Object> orFilter = RowFilter.orFilter(filters);
                rf.addFilter(SnmpTableModel.STATUS, orFilter);
            }
        }
        // The lowercased text is used as a regular expression that regexFilter looks for anywhere
        // in the cell; an empty text adds no filter.
        if (panel.isHostSelected() && !panel.getHost().isEmpty()) {
            rf.addFilter(SnmpTableModel.HOST, RowFilter.regexFilter(panel.getHost(), SnmpTableModel.HOST));
        }
        if (panel.isTypeOfTrapSelected() && !panel.getTypeOfTrap().isEmpty()) {
            rf.addFilter(SnmpTableModel.TYPEOFTRAP, RowFilter.regexFilter(panel.getTypeOfTrap(), SnmpTableModel.TYPEOFTRAP));
        }
        if (panel.isMessageSelected() && !panel.getMessage().isEmpty()) {
            rf.addFilter(SnmpTableModel.MESSAGE, RowFilter.regexFilter(panel.getMessage(), SnmpTableModel.MESSAGE));
        }
        // The combined filter was changed in place rather than set anew, so this call makes the
        // sorter rebuild its visible rows.
        sorter.modelStructureChanged();
    }

}
