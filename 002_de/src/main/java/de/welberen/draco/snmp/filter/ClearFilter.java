/*
 * Clears the trap table filters when a button is pressed. install attaches a ClearFilter to the
 * button, and each click removes the column filters from the sorter's combined row filter, resets
 * the filter panel and notifies the sorter.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.snmp.SnmpTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.table.TableModel;

final class ClearFilter implements ActionListener {
    
    private final DefaultTableRowSorter<TableModel> sorter;
    private final FilterPanel panel;

    private ClearFilter(FilterPanel panel, DefaultTableRowSorter<TableModel> sorter) {
        this.panel = panel;
        this.sorter = sorter;
    }

    public static void install(JButton button, FilterPanel panel, DefaultTableRowSorter<TableModel> sorter) {
        button.addActionListener(new ClearFilter(panel, sorter));
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (sorter == null) {
            return;
        }

        // The sorter's row filter is assumed to be a CombineRowFilter keyed by SnmpTableModel
        // column indices; the UPTIME and SNMPVERSION columns are not removed here.
        CombineRowFilter<?> rf = (CombineRowFilter<?>)sorter.getRowFilter();
        
        //remove the column filters
        rf.removeFilter(SnmpTableModel.DATE);
        rf.removeFilter(SnmpTableModel.STATUS);
        rf.removeFilter(SnmpTableModel.HOST); 
        rf.removeFilter(SnmpTableModel.TYPEOFTRAP);
        rf.removeFilter(SnmpTableModel.MESSAGE);
        panel.resetFilter();
        // The sorter is told last, once both the filters and the panel fields are reset.
        sorter.modelStructureChanged();
    }
    
}
