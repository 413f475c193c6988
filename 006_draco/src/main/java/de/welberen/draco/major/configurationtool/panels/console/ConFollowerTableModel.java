/*
 * Lists each console that at least one splitter entry points to, together with the names of the
 * consoles pointing at it, as a read-only two-column table. The row list is rebuilt from the
 * sixteen splitter values at construction and whenever a name, type or splitter property changes,
 * and a full data-changed event follows every rebuild. Rows hold console indices, and each cell is
 * read live from the shared SysApData.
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

public class ConFollowerTableModel extends DefaultTableModel {

    private final SysApData sysApData;
    /**
     * Zero-based console indices, one per row; starts empty so getRowCount is 0 until the first
     * rebuild fills it.
     */
    private List<Integer> rows = Collections.emptyList();
    private static final String[] columnNames = new String[]{
        "ConFollowerTableModel.column.name.text", // NOI18N
        "ConFollowerTableModel.column.follower.text", // NOI18N
    };

    public ConFollowerTableModel(MajorConfigDataModel configDataModel) {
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
     * A splitter value of 0 means "no target"; any other value is a one-based console number, so
     * it is shifted down by one. The set drops duplicates, so a console named by several splitters
     * appears once, and row order follows the set's iteration rather than a sort.
     */
    private void recalcRowCount() {
        Set<Integer> rowSet = new HashSet<>();

        // With no SysApData the previous row list is kept unchanged.
        if (null == sysApData) {
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (sysApData.getSplitter(i) != 0) {
                rowSet.add(sysApData.getSplitter(i) - 1);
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
                // Row index is mapped through rows to a console index before the name lookup.
                return sysApData.getName(rows.get(rowIDX));
            case 1:
                return getFollower(rows.get(rowIDX));
            // Any column past the two named ones yields the console index itself.
            default:
                return rows.get(rowIDX);
        }
    }

    /**
     * Joins, in ascending order, the names of all consoles whose splitter equals idx + 1; e.g.
     * with idx 0 and consoles 3 and 5 both holding splitter 1, the result is "name3, name5".
     */
    private String getFollower(int idx) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (idx + 1 == sysApData.getSplitter(i)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(sysApData.getName(i));
            }
        }
        return sb.toString();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
