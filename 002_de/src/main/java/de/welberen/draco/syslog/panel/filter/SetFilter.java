/*
 * Applies the filter panel's current choices to a table's row sorter each time a button is
 * pressed. install attaches a listener. Each press clears slots 0 to 7 of the sorter's combined
 * row filter, then re-adds one filter for each selected criterion. Each slot number equals the
 * model column that its filter tests.
 */
package de.welberen.draco.syslog.panel.filter;

import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

final class SetFilter implements java.awt.event.ActionListener {

    private final FilterPanel panel;
    private final DefaultTableRowSorter<TableModel> sorter;

    private SetFilter(FilterPanel panel, DefaultTableRowSorter<TableModel> sorter) {
        this.panel = panel;
        this.sorter = sorter;
    }

    public static void install(final JButton button, final FilterPanel panel, final DefaultTableRowSorter<TableModel> sorter) {
        button.addActionListener(new SetFilter(panel, sorter));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no sorter there is nothing to filter, so the press is ignored; this check has to
        // run before the cast below.
        if (sorter == null) {
            return;
        }
        // The sorter's row filter must be a CombineRowFilter: any other type fails this cast, and
        // a null filter fails on the next call.
        CombineRowFilter rf = ((CombineRowFilter) sorter.getRowFilter());

        // deactivate all filters
        rf.removeFilter(0);
        // Every slot is cleared first so that a criterion unticked since the last press does not
        // stay active.
        rf.removeFilter(1);
        rf.removeFilter(2);
        rf.removeFilter(3);
        rf.removeFilter(6);
        rf.removeFilter(4);
        rf.removeFilter(5);
        rf.removeFilter(7);

        // reactivate date filter
        if (panel.isDateSelected()) {
            List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>(2);
            // AFTER and BEFORE are strict comparisons on column 0, so a row dated exactly at
            // either bound is dropped; both bounds are joined with AND.
            filters.add(RowFilter.dateFilter(RowFilter.ComparisonType.AFTER, panel.getFromDate(), 0));
            filters.add(RowFilter.dateFilter(RowFilter.ComparisonType.BEFORE, panel.getToDate(), 0));
            RowFilter<Object, Object> andFilter = RowFilter.andFilter(filters);
            rf.addFilter(0, andFilter);
        }

        // reactivate facility filter
        if (panel.isFacilitySelected()) {
            List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
            for (Integer i : panel.getFacilities()) {
                filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, i, 1));
            }
            // With nothing ticked, slot 1 stays empty, so every facility passes instead of none.
            if (!filters.isEmpty()) {
                RowFilter<Object, Object> orFilter = RowFilter.orFilter(filters);
                rf.addFilter(1, orFilter);
            }
        }

        // reactivate severity filter
        if (panel.isSeveritySelected()) {
            List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
            for (Integer i : panel.getSeverities()) {
                filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, i, 2));
            }
            if (!filters.isEmpty()) {
                RowFilter<Object, Object> orFilter = RowFilter.orFilter(filters);
                rf.addFilter(2, orFilter);
            }
        }
        // The text is a regular expression matched anywhere in column 3, so "web" also keeps
        // "webserver01"; invalid syntax such as "[" makes regexFilter throw
        // PatternSyntaxException.
        if (panel.isHostSelected() && !panel.getHost().isEmpty()) {
            rf.addFilter(3, RowFilter.regexFilter(panel.getHost(), 3));
        }
        if (panel.isAppNameSelected() && !panel.getAppName().isEmpty()) {
            rf.addFilter(6, RowFilter.regexFilter(panel.getAppName(), 6));
        }
        if (panel.isProcIDSelected() && !panel.getProcID().isEmpty()) {
            rf.addFilter(5, RowFilter.regexFilter(panel.getProcID(), 5));
        }
        if (panel.isMsgIDSelected() && !panel.getMsgID().isEmpty()) {
            rf.addFilter(4, RowFilter.regexFilter(panel.getMsgID(), 4));
        }
        if (panel.isMessageSelected() && !panel.getMessage().isEmpty()) {
            rf.addFilter(7, RowFilter.regexFilter(panel.getMessage(), 7));
        }

        sorter.modelStructureChanged();
    }
}
