/*
 * Lists each console that has a non-zero splitter value, paired with the name of the console that
 * value points to, as a read-only two-column table. The rows are rebuilt from the sixteen splitter
 * entries at construction and on every name, type or splitter change, each time followed by a full
 * data-changed event. Cells are read live from the shared SysApData.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SysApData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

final class ConMasterTableModel extends DefaultTableModel {

    private final SysApData sysApData;
    /**
     * Zero-based indices of consoles whose splitter is set; empty until the first rebuild.
     */
    private List<Integer> rows = Collections.emptyList();
    private static final String[] columnNames = new String[]{
        "ConMasterTableModel.column.name.text", // NOI18N
        "ConMasterTableModel.column.master.text", // NOI18N
    };

    public ConMasterTableModel(MajorConfigDataModel configDataModel) {
        super(0, columnNames.length);
        this.sysApData = configDataModel.getConfigData().getSysConfigData().getSysApData();
        configDataModel.addPropertyChangeListener(
                Arrays.asList(
                "SysConfigData.SysApData.NAME",
                "SysConfigData.SysApData.TYPE",
                "SysConfigData.SysApData.SPLITTER"),
                new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                recalcRowCount();
                fireTableDataChanged();
            }
        });

        recalcRowCount();
        fireTableDataChanged();
    }

    /**
     * Unlike the follower table, the console's own index is stored, so each console appears at
     * most once and the HashSet only fixes iteration order, not a sort.
     */
    private void recalcRowCount() {
        Set<Integer> rowSet = new HashSet<>();

        // A missing SysApData leaves the previous row list in place.
        if (null == sysApData) {
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (sysApData.getSplitter(i) != 0) {
                rowSet.add(i);
            }
        }
        rows = new ArrayList<>(rowSet);
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(ConFollowerTableModel.class, columnNames[columnIDX]);
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        switch (columnIDX) {
            case 0:
                return sysApData.getName(rows.get(rowIDX));
            case 1:
                // Splitter values are one-based console numbers, so subtracting one gives the
                // index whose name is shown; e.g. splitter 3 shows the name of console 2.
                return sysApData.getName(sysApData.getSplitter(rows.get(rowIDX))-1);
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

}
