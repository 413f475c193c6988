/*
 * Presents the user records of a SysUserData as an eight-column table (name, masked password, six
 * right flags), reading and writing each cell straight through to SysUserData by row index. A
 * property-change listener on the matching SysUserData properties refreshes one row for indexed
 * events and the whole table otherwise. The nested transfer helper handles copy and paste as
 * CSV-like columns. Its configure step asks whether to include the extra MATRIX column, and the
 * answer decides what getColumnValues and getRowValues produce. During a paste the helper sets the
 * shared paste flag around each cell import, which makes setValueAt rename duplicate names instead
 * of rejecting them and leave passwords untouched.
 */
package de.welberen.draco.major.configurationtool.panels.user;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.table.transferable.AbstractTableTransferHelper;
import de.welberen.draco.common.table.transferable.TableTransferHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SysUserData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.openide.util.NbBundle;

@NbBundle.Messages({
    "JPanelUserData.dialogCopyUser.text=Soll die Zuweisung der Matrixkarten zum User mit übertragen werden?",
    "JPanelUserData.dialogCopyUser.title=Konfigurierte User",
    "UserDataTableModel.column.admin.text=Admin",
    "UserDataTableModel.column.http.text=HTTP",
    "UserDataTableModel.column.ftp.text=FTP",
    "UserDataTableModel.column.ppp.text=PPP",
    "UserDataTableModel.column.name.text=Name",
    "UserDataTableModel.column.password.text=Password",
    "UserDataTableModel.column.power.text=Power",
    "UserDataTableModel.column.telnet.text=Telnet",
    "UserDataTableModel.dlgSameUser.text=Benutzer existiert bereits!",
    "UserDataTableModel.dlgSameUser.title=User hinzufügen"
})
final class UserDataTableModel extends DefaultCellEnabledTableModel {

    // User store every getter and setter delegates to, fetched once in the constructor from the
    // config data passed in.
    private final SysUserData sysUserData;
    private MajorConfigDataModel configDataModel;
    // True only while the transfer helper imports a non-MATRIX cell; read by setValueAt and reset
    // right after the import call.
    private boolean paste = false;

    private final TableTransferHelper transferHelper = new AbstractTableTransferHelper() {

        // Choice from the last configure call; decides whether copied rows carry the matrix value
        // and whether "MATRIX" appears in the header.
        private boolean useMatrix = false;

        @Override
        public boolean configure(final JTable table) {
            // The shared DialogQueue lock is held for the whole dialog and released in finally, so
            // the lock is freed even if showing the dialog throws.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                final int returnValue = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(UserDataTableModel.class, "JPanelUserData.dialogCopyUser.text"),
                        NbBundle.getMessage(UserDataTableModel.class, "JPanelUserData.dialogCopyUser.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                switch (returnValue) {
                    case JOptionPane.YES_OPTION:
                        useMatrix = true;
                        break;
                    case JOptionPane.NO_OPTION:
                        useMatrix = false;
                        break;
                    // Closing the dialog without Yes or No gives CLOSED_OPTION, which lands here
                    // and returns false while keeping the previous useMatrix value.
                    default:
                        return false;
                }
            } finally {
                lock.unlock();
            }
            return true;
        }

        @Override
        public boolean canGetRows(final JTable table) {
            for (final int row : table.getSelectedRows()) {
                // Column 2 is editable only when the row has a non-empty name and the model is not
                // a SwitchDataModel. So a selection that includes an empty user row, or any row of
                // a switch model, cannot be copied.
                if (!table.getModel().isCellEditable(row, 2)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected Object getImportValue(JTable table, int tableColumnIndex, String stringValue) {
            switch (tableColumnIndex) {
                case 0:
                    return stringValue;
                // Passwords are never carried through a paste; this empty value is also ignored by
                // setValueAt while paste is set.
                case 1:
                    return "";
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Boolean.valueOf yields true only for "true" in any letter case, so "1" or
                    // "yes" import as false.
                    return Boolean.valueOf(stringValue);
                default:
                    return null;
            }
        }

        @Override
        public Iterable<Object> getColumnValues(final JTable table) {
            final Collection<Object> columnValues = new ArrayList<Object>();
            for (int col = 0; col < table.getColumnCount(); col++) {
                columnValues.add(table.getColumnName(col));
            }

            // extra column carrying the matrix assignment of each user
            if (useMatrix) {
                columnValues.add("MATRIX");
            }

            return columnValues;
        }

        @Override
        public Iterable<Object> getRowValues(final JTable table, final int row) {
            final Collection<Object> rowValues = new ArrayList<Object>();
            for (int col = 0; col < table.getColumnCount(); col++) {
                rowValues.add(table.getValueAt(row, col));
            }

            if (useMatrix) {
                // The table row index is used directly as the user index, as in getValueAt.
                rowValues.add(sysUserData.getMatrix(row));
            }

            return rowValues;
        }

        @Override
        public void importCellValue(JTable table, int row, String csvColumnName, String csvValue) {
            if ("MATRIX".equals(csvColumnName)) {
                // Integer.valueOf throws NumberFormatException if the cell text is not a plain
                // integer.
                sysUserData.setMatrix(row, Integer.valueOf(csvValue));
            } else {
                paste = true;
                super.importCellValue(table, row, csvColumnName, csvValue);
                paste = false;
            }
        }
    };

    public UserDataTableModel(final MajorConfigDataModel configDataModel) {
        // columnNames is static and is initialised when the class loads, so it is ready here even
        // though it is declared below the constructor.
        super(32, columnNames.length);
        this.configDataModel = configDataModel;
        sysUserData = configDataModel.getConfigData().getSysConfigData().getSysUserData();

        configDataModel.addPropertyChangeListener(
                Arrays.asList(
                        "SysConfigData.SysUserData.NAME",
                        "SysConfigData.SysUserData.PASSWORD",
                        "SysConfigData.SysUserData.RIGHT_ADMIN",
                        "SysConfigData.SysUserData.RIGHT_FTP",
                        "SysConfigData.SysUserData.RIGHT_HTTP",
                        "SysConfigData.SysUserData.RIGHT_POWER",
                        "SysConfigData.SysUserData.RIGHT_PPP",
                        "SysConfigData.SysUserData.RIGHT_TELNET"
                ),
                new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent) {
                    // The event index is taken as the table row, matching the one-to-one row/user
                    // mapping used throughout.
                    final int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex();
                    fireTableRowsUpdated(index, index);
                } else {
                    fireTableDataChanged();
                }
            }
        }
        );
    }
    // Bundle keys, not display text; their order fixes the column indices used by getValueAt,
    // setValueAt and getImportValue.
    private static final String[] columnNames = new String[]{
        "UserDataTableModel.column.name.text",
        "UserDataTableModel.column.password.text",
        "UserDataTableModel.column.http.text",
        "UserDataTableModel.column.ftp.text",
        "UserDataTableModel.column.ppp.text",
        "UserDataTableModel.column.telnet.text",
        "UserDataTableModel.column.power.text",
        "UserDataTableModel.column.admin.text"};

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(UserDataTableModel.class, columnNames[columnIDX]);
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return sysUserData.getName(rowIDX);
            case 1:
                final String password = sysUserData.getPassword(rowIDX);
                // Any stored password shows as the same eight asterisks, so the table reveals
                // neither its content nor its length; null or empty shows as "".
                if (null != password && !password.isEmpty()) {
                    return "********";
                }
                return "";
            case 2:
                return sysUserData.hasRightHTTP(rowIDX);
            case 3:
                return sysUserData.hasRightFTP(rowIDX);
            case 4:
                return sysUserData.hasRightPPP(rowIDX);
            case 5:
                return sysUserData.hasRightTelnet(rowIDX);
            case 6:
                return sysUserData.hasRightPower(rowIDX);
            case 7:
                return sysUserData.hasRightAdmin(rowIDX);
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        switch (columnIDX) {
            case 0:
                // Trimming means "  bob " is stored as "bob" and a blank-only entry counts as
                // empty.
                final String name = String.class.cast(newValue).trim();
                if (name.isEmpty()) {
                    // Clearing the name resets the whole user record for this row, not just the
                    // name.
                    sysUserData.resetUser(rowIDX);
                } else {
                    boolean duplicate = false;
                    for (int i = 0; i < getRowCount(); i++) {
                        // Compares against the names of all other rows only, so re-entering a
                        // row's own current name is not a duplicate.
                        if (i != rowIDX && name.equals(getValueAt(i, columnIDX))) {
                            duplicate = true;
                        }
                    }
                    if (duplicate) {
                        boolean isUnique = false;
                        // Only a paste tries automatic renaming; a duplicate typed by hand always
                        // gets the error dialog and the old name stays.
                        if (paste) {
                            isUnique = uniqueName(name, rowIDX, columnIDX);
                        }

                        if (!isUnique) {
                            final Lock lock = DialogQueue.getInstance().getLock();
                            lock.lock();
                            try {
                                JOptionPane.showMessageDialog(
                                        WindowManager.getInstance().getMainFrame(),
                                        NbBundle.getMessage(UserDataTableModel.class, "UserDataTableModel.dlgSameUser.text"),
                                        NbBundle.getMessage(UserDataTableModel.class, "UserDataTableModel.dlgSameUser.title"),
                                        JOptionPane.ERROR_MESSAGE);
                            } finally {
                                lock.unlock();
                            }
                        }
                    } else {
                        sysUserData.setName(rowIDX, name);
                    }
                }
                break;
            case 1:
                // Interactive edits cannot reach here because isCellEditable rejects column 1, so
                // this branch only skips the empty value that a paste imports.
                if (!paste) {
                    sysUserData.setPassword(rowIDX, String.class.cast(newValue));
                }
                break;
            case 2:
                // Boolean.TRUE.equals turns null or any non-Boolean value into false rather than
                // throwing.
                sysUserData.setRightHTTP(rowIDX, Boolean.TRUE.equals(newValue));
                break;
            case 3:
                sysUserData.setRightFTP(rowIDX, Boolean.TRUE.equals(newValue));
                break;
            case 4:
                sysUserData.setRightPPP(rowIDX, Boolean.TRUE.equals(newValue));
                break;
            case 5:
                sysUserData.setRightTelnet(rowIDX, Boolean.TRUE.equals(newValue));
                break;
            case 6:
                sysUserData.setRightPower(rowIDX, Boolean.TRUE.equals(newValue));
                break;
            case 7:
                sysUserData.setRightAdmin(rowIDX, Boolean.TRUE.equals(newValue));
                break;
        }
    }

    /**
     * Tries to give the row a unique name by appending "_1", "_2", ... to the
     * given name while it stays shorter than 15 characters.
     */
    private boolean uniqueName(String name, int row, int column) {
        // Example: name "admin" while another row is "admin_1". The first pass finds the clash and
        // moves on to "admin_2"; the next pass finds no clash, so "admin_2" is stored and true is
        // returned. The length check runs before each pass, so a 13-character name already gives a
        // 15-character first candidate and returns false without renaming.
        boolean duplicate = true;
        int j = 1;
        String newName = name + "_" + String.valueOf(j++);
        while (duplicate && newName.length() < 15) {
            duplicate = false;
            for (int i = 0; i < getRowCount(); i++) {
                if (i != row && newName.equals(getValueAt(i, column))) {
                    duplicate = true;
                    // The new candidate is checked only against the remaining rows in this pass;
                    // duplicate stays true, so the next pass rechecks it against every row.
                    newName = name + "_" + String.valueOf(j++);
                }
            }
        }

        if (!duplicate) {
            sysUserData.setName(row, newName);
        }

        return !duplicate;
    }

    @Override
    public boolean isCellEnabled(int rowIDX, int columnIDX) {
        // A SwitchDataModel makes every cell disabled and therefore read-only.
        if (configDataModel instanceof SwitchDataModel) {
            return false;
        }

        if (0 == columnIDX) {
            return true;
        }
        // Columns other than the name are enabled only once the row has a non-empty name.
        return !String.class.cast(getValueAt(rowIDX, 0)).isEmpty();
    }

    @Override
    public boolean isCellEditable(int rowIDX, int columnIDX) {
        if (isCellEnabled(rowIDX, columnIDX)) {
            // The password column is never edited in the table even when enabled, because the
            // shown value is only a mask.
            if (1 == columnIDX) {
                return false;
            }
            
            return true;
        }
        return false;
    }

    // The same helper instance is returned each time, so its useMatrix choice carries over between
    // transfers.
    public TableTransferHelper getTransferHelper() {
        return transferHelper;
    }

}
