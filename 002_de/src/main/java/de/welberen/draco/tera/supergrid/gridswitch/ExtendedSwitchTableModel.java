/*
 * Table model that lists each active console of the local grid with a usable first extender, one
 * ConsoleCpuWrapper per row, and lets the user switch a console to a CPU on another grid. An edit
 * of column 2 with a CpuDataStateWrapper posts the switch to a TeraRequestProcessor worker. The
 * result is then applied on the Swing event thread, which updates the row's wrapper and refreshes
 * cells. Progress and outcomes reach PropertyChangeListeners as the PROPERTY_ names.
 * setConfigModel must run before rows are collected, and both matrix data setters must run before
 * any edit, because their grid names are read there.
 */
package de.welberen.draco.tera.supergrid.gridswitch;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.supergrid.data.GridLineData;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

public class ExtendedSwitchTableModel extends AbstractOverViewTableModel {

    /**
     * Column order matters: setValueAt treats index 2 as full access, 3 as grid name and 4 as CPU.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        Bundle.ExtendedSwitchTableModel_column_console_id(),
        Bundle.ExtendedSwitchTableModel_column_console_name(),
        Bundle.ExtendedSwitchTableModel_column_fullaccess(),
        Bundle.ExtendedSwitchTableModel_column_gridname(),
        Bundle.ExtendedSwitchTableModel_column_cpu()
    };
    /**
     * These events are fired with old value false and new value true, so PropertyChangeSupport
     * always delivers them; it skips events whose old and new values are equal.
     */
    public static final String PROPERTY_CONNECT = "ExtendedSwitchTableModel.connect";
    public static final String PROPERTY_DISCONNECT = "ExtendedSwitchTableModel.disconnect";
    public static final String PROPERTY_NO_MORE_GRIDLINES = "ExtendedSwitchTableModel.no.more.gridlines";
    public static final String PROPERTY_CONNECT_FAILD = "ExtendedSwitchTableModel.connect.failed";
    public static final String PROPERTY_CONNECT_SUCCESSFUL = "ExtendedSwitchTableModel.connect.successful";
    public static final String PROPERTY_DISCONNECT_FAILD = "ExtendedSwitchTableModel.disconnect.failed";
    public static final String PROPERTY_DISCONNECT_SUCCESSFUL = "ExtendedSwitchTableModel.disconnect.successful";
    private TeraConfigDataModel configDataModel;
    private LookupModifiable lm;
    private MatrixData matrixDataConsole;
    private MatrixData matrixDataCpu;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public ExtendedSwitchTableModel(LookupModifiable lm) {
        this.lm = lm;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Drops the config model and the lookup; the matrix data and registered listeners stay.
     */
    @Override
    public void destroy() {
        super.destroy();
        configDataModel = null;
        lm = null;
    }

    public void setMatrixDataConsole(final MatrixData matrixData) {
        this.matrixDataConsole = matrixData;
    }

    public void setMatrixDataCpu(final MatrixData matrixData) {
        this.matrixDataCpu = matrixData;
    }

    /**
     * Stores the model, then notifies the table that all of its data changed.
     */
    public void setConfigModel(final TeraConfigDataModel configDataModel) {
        this.configDataModel = configDataModel;
        fireTableDataChanged();
    }

    @Override
    protected Collection<ConsoleCpuWrapper> getDataCollection() {
        final List<ConsoleCpuWrapper> list = new ArrayList<>();
        // Requires configDataModel to be set, otherwise this line throws NullPointerException.
        final Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
        for (ConsoleData consoleData : consoles) {
            // Consoles without extenders, or whose first extender is a custom console type, get no
            // row.
            if (consoleData.getExtenderDatas().isEmpty() || consoleData.getExtenderData(0).isCustConType()) {
                continue;
            }
            // Every row takes the local system's name as its source grid.
            final String gridName = configDataModel.getConfigData().getSystemConfigData().getSystemData().getName();
            final ConsoleCpuWrapper ccw = new ConsoleCpuWrapper(consoleData, gridName);
            list.add(ccw);
            final CpuData cpuData = consoleData.getCpuData();
            if (cpuData != null) {
                final ExtenderData extenderData = cpuData.getExtenderData(0);
                // Only the first extender of the assigned CPU is checked; a custom CPU type there
                // means the route is traced through the SuperGridDataModel found in the lookup.
                if (extenderData.isCustCpuType()) {
                    final List<GridLineData> route = new ArrayList<>();
                    final SuperGridDataModel model = lm.getLookup().lookup(SuperGridDataModel.class);
                    SuperGridSwitchUtilities.traceRoute(model, route, ccw, ccw.getGridSourceName(), ccw.getConsoleData());
                }
            }
        }
        return list;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the full access column, index 2, accepts edits.
        return 2 == column;
    }

    @Override
    public void setValueAt(Object newValue, int row, int column) {
        // Other values or columns are ignored; a wrapper with a null CPU means disconnect, and any
        // other wrapper means connect.
        if (2 == column && newValue instanceof CpuDataStateWrapper) {
            final CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            final Object obj = getRows().get(row);
            if (obj instanceof ConsoleCpuWrapper) {
                final ConsoleCpuWrapper ccw = (ConsoleCpuWrapper) obj;
                // The switch runs off the event thread; the row's wrapper is captured now, so the
                // result is applied to this wrapper object.
                TeraRequestProcessor.getDefault(lm).post(() -> {

                    final boolean isConnect = cdsw.getCpuData() != null;
                    // This start event is fired on the worker thread, so its listeners run there.
                    pcs.firePropertyChange(isConnect ? PROPERTY_CONNECT : PROPERTY_DISCONNECT, false, true);
                    final SuperGridSwitchUtilities.ConnectionState connectionState
                            = SuperGridSwitchUtilities.gridSwitch(lm, matrixDataConsole.getGridName(),
                                    matrixDataCpu.getGridName(), ccw.getConsoleData(), cdsw.getCpuData());

                    // Results are applied on the event thread, where Swing expects model updates
                    // and table notifications.
                    SwingUtilities.invokeLater(() -> {
                        // A null state changes nothing and fires no event.
                        if (null != connectionState) {
                            switch (connectionState) {
                                case SUCCESS:
                                    // On success the chosen CPU, null after a disconnect, and the
                                    // CPU matrix's grid name are stored, and the three right-hand
                                    // cells are refreshed.
                                    ccw.setCpuData(cdsw.getCpuData());
                                    ccw.setGridTargetName(matrixDataCpu.getGridName());
                                    pcs.firePropertyChange(isConnect ? PROPERTY_CONNECT_SUCCESSFUL : PROPERTY_DISCONNECT_SUCCESSFUL, false, true);
                                    fireTableCellUpdated(row, column); // column 'full access'
                                    fireTableCellUpdated(row, column + 1); // column 'GridName'
                                    fireTableCellUpdated(row, column + 2); // column 'Cpu'
                                    break;
                                case NO_MORE_GRIDLINES:
                                    // With no free grid line, the wrapper loses its CPU and only
                                    // the edited cell is refreshed.
                                    ccw.setCpuData(null);
                                    pcs.firePropertyChange(PROPERTY_NO_MORE_GRIDLINES, false, true);
                                    fireTableCellUpdated(row, column); // column 'fullaccess'
                                    break;
                                case FAILED:
                                    // The failure event name follows the requested action, but the
                                    // CPU is cleared in both cases.
                                    ccw.setCpuData(null);
                                    pcs.firePropertyChange(isConnect ? PROPERTY_CONNECT_FAILD : PROPERTY_DISCONNECT_FAILD, false, true);
                                    fireTableCellUpdated(row, column); // column 'fullaccess'
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                });
            }
        }
    }

}
