/*
 * Rebuilds a table's row filter from the selections in a FilterPanel whenever the attached button
 * is pressed. The sorter's row filter must already be a CombineRowFilter. Each of its slots 0 to 7
 * is first cleared and then refilled from the panel, and each slot number is also the model column
 * its filter tests. A criterion whose checkbox is off, or whose text or set is empty, leaves its
 * slot cleared so it no longer restricts rows.
 */
package de.welberen.draco.syslog.panel.filter;

import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

final class SetFilter implements ActionListener {

  private FilterPanel panel;
  private DefaultTableRowSorter<TableModel> sorter;

  private SetFilter(final FilterPanel panel, final DefaultTableRowSorter<TableModel> sorter) {
    this.panel = panel;
    this.sorter = sorter;
  }

  /**
   * This is the only way to create the listener, since the constructor is private. The sorter is
   * captured once and may be null, in which case clicks do nothing.
   */
  public static void install(final JButton button, final FilterPanel panel, final DefaultTableRowSorter<TableModel> sorter) {
    button.addActionListener(new SetFilter(panel, sorter));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (sorter == null) {
      return;
    }

    // The filters are changed in place on the combined filter rather than replaced through
    // setRowFilter.
    final CombineRowFilter<?, ?> rf = (CombineRowFilter) sorter.getRowFilter();

    rf.removeFilter(0);
    rf.removeFilter(1);
    rf.removeFilter(2);
    rf.removeFilter(3);
    rf.removeFilter(6);
    rf.removeFilter(4);
    rf.removeFilter(5);
    rf.removeFilter(7);

    if (panel.isDateSelected()) {
      final List<RowFilter<Object, Object>> filters = new ArrayList<>(2);
      // Both bounds are strict, so a row whose column 0 equals exactly the from or to date is
      // excluded.
      filters.add(RowFilter.dateFilter(RowFilter.ComparisonType.AFTER, panel.getFromDate(), 0));
      filters.add(RowFilter.dateFilter(RowFilter.ComparisonType.BEFORE, panel.getToDate(), 0));
      final RowFilter<Object, Object> andFilter = RowFilter.andFilter(filters);
      rf.addFilter(0, andFilter);
    }

    if (panel.isFacilitySelected()) {
      final List<RowFilter<Object, Object>> filters = new ArrayList<>();
      // Several values are ORed: for example, {0, 4} keeps rows whose column 1 equals 0 or 4.
      for (Integer i : panel.getFacilities()) {
        filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, i, 1));
      }
      if (!filters.isEmpty()) {
        final RowFilter<Object, Object> orFilter = RowFilter.orFilter(filters);
        rf.addFilter(1, orFilter);
      }
    }

    if (panel.isSeveritySelected()) {
      final List<RowFilter<Object, Object>> filters = new ArrayList<>();
      for (Integer i : panel.getSeverities()) {
        filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, i, 2));
      }
      if (!filters.isEmpty()) {
        final RowFilter<Object, Object> orFilter = RowFilter.orFilter(filters);
        rf.addFilter(2, orFilter);
      }
    }

    if (panel.isHostSelected() && !panel.getHost().isEmpty()) {
      // regexFilter keeps a row if the pattern is found anywhere in the cell's string, so "web"
      // also keeps "webserver01". Invalid regex syntax throws here.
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

    // Because the filter object was changed rather than set anew, this call is what makes the
    // sorter re-run the filters over the rows.
    sorter.modelStructureChanged();
  }

}
