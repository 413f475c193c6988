/*
 * Backs the board selection table with one row per updateable module: a device-name column, an
 * editable checkbox column, and a hidden value holding the module id for the row header. Rows stay
 * empty until fireTableDataChanged rebuilds them on the event dispatch thread from the switch data
 * model found in the lookup. Checkbox edits change the row objects in place, and
 * getSelectedModules collects the ticked modules from them.
 */
package de.welberen.draco.tera.firmware.extender.io.boardselection;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class IOModuleTableModel extends DefaultCellEnabledTableModel {

    /**
     * These are bundle keys, not display text; getColumnName resolves them, so an index outside
     * 0..1 throws.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "IOModuleTableModel.column.name.text",
        "IOModuleTableModel.column.selected.text"
    };
    private final LookupModifiable lm;
    private final Collection<ModuleData> updateableBoards;
    private final Collection<ModuleData> selectedBoards;
    /**
     * Starts empty, and each rebuild and each destroy call replaces it as a whole.
     */
    private List<IOModuleData> rows = Collections.emptyList();

    IOModuleTableModel(LookupModifiable lm, Collection<ModuleData> updateableBoards, Collection<ModuleData> selectedBoards) {
        // The row count passed here goes unused, because getRowCount is overridden to read rows.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;
        this.updateableBoards = updateableBoards;
        this.selectedBoards = selectedBoards;
    }

    @Override
    public void fireTableDataChanged() {
        // Swing reads the model on the event dispatch thread, so the rebuild and the event must
        // happen there. A call from another thread is queued instead, and rows are not yet updated
        // when it returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                fireTableDataChangedImpl();
            });
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // The new list is built before the event fires, so listeners already see the new row
        // count.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    private Collection<IOModuleData> getDataCollection() {
        List<IOModuleData> list = new ArrayList<>();

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Module ids start at 1, and each module owns a contiguous block of portsPerIO ports.
        int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        for (ModuleData moduleData : updateableBoards) {
            // A module with no status, or with an id of 0 or below, gets no row; only a line goes
            // to standard output.
            if (moduleData.isStatusAvailable() && moduleData.getId() > 0) {
                StringBuilder devices = new StringBuilder();

                // For example, id 3 with 8 ports per module reads ports 16 to 23.
                int startPort = (moduleData.getId() - 1) * portsPerIO;
                for (int i = startPort; i < startPort + portsPerIO; i++) {
                    PortData portData = model.getConfigData().getPortData(i);
                    ExtenderData extenderData = portData.getExtenderData();
                    // Ports without an extender add nothing, so a module with none shows empty
                    // device text. Names are separated by a comma and a space.
                    if (null != extenderData) {
                        if (devices.length() > 0) {
                            devices.append(", ");
                        }
                        // Console-type extenders are listed by their console's name, all others by
                        // their CPU's name.
                        if (extenderData.isConType()) {
                            devices.append(extenderData.getConsoleData().getName());
                        } else {
                            devices.append(extenderData.getCpuData().getName());
                        }
                    }
                }

                // An empty preselection ticks every row. Otherwise only modules that
                // selectedBoards contains, compared by ModuleData's equals, start ticked.
                IOModuleData ioModuleData = new IOModuleData(devices.toString(), moduleData, selectedBoards.isEmpty() ? true
                        : selectedBoards.contains(moduleData));
                list.add(ioModuleData);
            } else {
                System.out.println("should never happen");
            }
        }

        return list;
    }

    public void destroy() {
        // Drops the rows without notifying listeners.
        rows = Collections.emptyList();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(IOModuleTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public List<IOModuleData> getRows() {
        return rows;
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        final IOModuleData md = rows.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return md.getDevices();
            case 1:
                return md.isSelected();
            default:
                // Any other column index yields the module id, which the row header renderer
                // reads.
                return md.getId();
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        final IOModuleData md = rows.get(rowIDX);
        switch (columnIDX) {
            case 1:
                // Only the checkbox column is stored. The value must be a Boolean, and a null
                // fails on unboxing; edits to other columns are ignored.
                md.setSelected(Boolean.class.cast(newValue));
                fireTableCellUpdated(rowIDX, columnIDX);
                break;

            default:
                break;
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Editability follows the enabled state, so only the checkbox column can be edited.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(final int row, final int column) {
        if (column == 1) {
            return true;
        } else {
            return false;
        }
    }

    public Collection<ModuleData> getSelectedModules() {
        // Returns a new list in row order; it is empty before the first rebuild or after destroy.
        return rows.stream()
                .filter(m -> m.isSelected())
                .map(m -> m.getModuleData())
                .collect(Collectors.toList());

    }
}
