/*
 * Table model whose rows are the active non-virtual consoles, each paired with its assigned
 * virtual console. fireTableDataChanged rebuilds the row list from the config data manager, and a
 * listener calls it when a console's name, ID, virtual assignment or status changes. Editing
 * column 3 assigns a virtual console to the row's console and commits both. destroy removes the
 * listener.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.console;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

/**
 * Tablemodel, welches alle verbundenen Konsolen beinhaltet, die keine Virtuellen Konsolen sind.
 */
final class ConsoleAssignmentTableModel extends DefaultTableModel {

    /**
     * The same collection is used for registering and removing the listener, so both calls name
     * the same properties.
     */
    private static final Collection<String> CONSOLE_PROPERTIES = Arrays.asList(
        "ConsoleData.Name", "ConsoleData.ID", "ConsoleData.ConsoleVirtual", "ConsoleData.Status");

    /**
     * The immutable empty list is replaced by an ArrayList during the constructor's initial
     * refresh, which lets destroy call clear on it.
     */
    private List<ConsoleData> rows = Collections.emptyList();
    @NbBundle.Messages({"ConsoleAssignmentTableModel.column.realconsole.id.text=RealConsole ID",
        "ConsoleAssignmentTableModel.column.realconsole.name.text=RealConsole Name",
        "ConsoleAssignmentTableModel.column.virtualconsole.id.text=VirtualConsole ID",
        "ConsoleAssignmentTableModel.column.virtualconsole.name.text=VirtualConsole Name"})
    private static final String[] COLUMN_NAMES = new String[]{
        Bundle.ConsoleAssignmentTableModel_column_realconsole_id_text(),
        Bundle.ConsoleAssignmentTableModel_column_realconsole_name_text(),
        Bundle.ConsoleAssignmentTableModel_column_virtualconsole_id_text(),
        Bundle.ConsoleAssignmentTableModel_column_virtualconsole_name_text()
    };
    private TeraConfigDataModel configDataModel;
    private PropertyChangeListener consoleListener;

    ConsoleAssignmentTableModel(final TeraConfigDataModel configDataModel) {
        // The base class is given no rows; the row count comes from the overridden getRowCount and
        // the rows list.
        super(0, COLUMN_NAMES.length);
        this.configDataModel = configDataModel;
        configDataModel.addPropertyChangeListener(CONSOLE_PROPERTIES, consoleListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });
        // initial fire
        fireTableDataChanged();
    }

    public void destroy() {
        configDataModel.removePropertyChangeListener(CONSOLE_PROPERTIES, consoleListener);
        consoleListener = null;
        rows.clear();
        configDataModel = null;
    }

    protected Collection<ConsoleData> getDataCollection() {
        // Virtual consoles are removed from the collection of active consoles; for example, active
        // R1, R2 and V1, with V1 virtual, leave R1 and R2.
        final Collection<ConsoleData> activeConsoles = configDataModel.getConfigDataManager().getActiveConsoles();
        // filter out virtual consoles
        activeConsoles.removeAll(configDataModel.getConfigDataManager().getConsoles(TeraConstants.Console.Status.VIRTUAL));
        return activeConsoles;
    }

    @Override
    public void fireTableDataChanged() {
        // The rows are copied into a list so that row indexes stay fixed until the next refresh.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return (null == rows) ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public void setValueAt(final Object value, final int rowIDX, final int columnIDX) {
        // A value that is not a ConsoleData, including null, clears the row's virtual console.
        final ConsoleData consoleData = rows.get(rowIDX);
        final ConsoleData virtualConsole = (value instanceof ConsoleData) ? ConsoleData.class.cast(value) : null;
        // assign virtual console data to real console
        consoleData.setConsoleDataVirtual(virtualConsole);
        // commit
        if (virtualConsole != null) {
            // The virtual console is committed first, then the real console, both at the model's
            // UI threshold.
            virtualConsole.commit(configDataModel.getUIThreshold());
        }
        consoleData.commit(configDataModel.getUIThreshold());
        fireTableCellUpdated(rowIDX, columnIDX);
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // Columns 0 and 1 return the real console object and columns 2 and 3 return its virtual
        // console, so the renderers pick the ID or name shown.
        switch (columnIDX) {
            case 0:
            case 1:
                return rows.get(rowIDX);
            case 2:
            case 3:
                return rows.get(rowIDX).getConsoleDataVirtual();
            default:
                return rows.get(rowIDX);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only column 3, the virtual console name, can be edited, and setValueAt handles that
        // edit.
        return (column == 3);
    }

}
