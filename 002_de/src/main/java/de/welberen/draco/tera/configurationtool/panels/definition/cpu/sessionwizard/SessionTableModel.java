/*
 * Builds a table of the session CPUs that belong to one chosen CPU, showing each session's id,
 * name, session config and a delete icon. The row list is rebuilt every time fireTableDataChanged
 * runs. That happens when setIpCpu is called and through the listener the constructor adds for CPU
 * id, name, port and status changes in the config model. Edits made through setValueAt go straight
 * into the CpuData objects under a temporary local-changes threshold. getDataCollection exposes
 * the current rows read-only.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class SessionTableModel extends DefaultCellEnabledTableModel {
    private static final Logger LOG = Logger.getLogger(SessionTableModel.class.getName());

    public final static ImageIcon DELETE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_delete_cross.png", false);

    private static final String[] COLUMN_NAMES = new String[]{
        "SessionTableModel.column.id.text",
        "SessionTableModel.column.name.text",
        "SessionTableModel.column.config.text",
        "SessionTableModel.column.delete.text",};

    /**
     * Rows of the table in display order, where row i is sessionList.get(i); the list is cleared
     * and refilled on every refresh.
     */
    private final List<CpuData> sessionList = new ArrayList<CpuData>();
    private final LookupModifiable lm;
    /**
     * CPU whose sessions are listed; while it is null the table has no rows.
     */
    private CpuData ipCpuData;

    public SessionTableModel(LookupModifiable lm) {
        // Starts with zero rows, and rows appear only after a refresh with a non-null ipCpuData.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Without a TeraConfigDataModel in the lookup no listener is added, so the table refreshes
        // only through setIpCpu.
        if (model != null) {
            model.addPropertyChangeListener(Arrays.asList(new String[] {"CpuData.ID",
                                                                        "CpuData.Name",
                                                                        "CpuData.SPort",
                                                                        "CpuData.Status"}),
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            fireTableDataChanged();
                        }
                    });
        }
    }

    public void setIpCpu(CpuData ipCpuData) {
        this.ipCpuData = ipCpuData;
        fireTableDataChanged();
    }

    @Override
    public void fireTableDataChanged() {
        // Clearing first means a CPU that stopped matching, for example one now marked for
        // deletion, drops out on the next refresh.
        sessionList.clear();

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

        if (ipCpuData != null) {
            for (final CpuData cpuData : model.getConfigDataManager().getActiveCpus()) {
                if (!cpuData.isStatusDelete() && cpuData.isSession()) {
                    // A CPU is kept only if it is active, not marked for deletion, is a session,
                    // and its switch CPU equals ipCpuData.
                    if (ipCpuData.equals(cpuData.getSwitchCpuData())) {
                        sessionList.add(cpuData);
                    }
                }
            }
        }

        // The row count must follow the rebuilt list before listeners are told, or the view would
        // ask getValueAt for rows that no longer exist.
        setRowCount(sessionList.size());

        super.fireTableDataChanged();
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(SessionTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return RemoteData.class;
            case 3:
                return JButton.class;
            case 4:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {

        final CpuData sessionData = sessionList.get(row);

        switch (column) {
            case 0:
                return sessionData.getId();
            case 1:
                return sessionData.getName();
            case 2:
                return sessionData.getSessionConfigData();
            case 3:
                return DELETE_ICON;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

        final CpuData sessionData = sessionList.get(row);

        // The threshold is switched to local UI changes for the setters and restored afterwards,
        // also for columns whose case changes nothing.
        final Threshold oldThreshold = sessionData.getThreshold();
        sessionData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        switch (column) {
            case 0:
                try {
                    // Text such as "12" becomes id 12, while anything that is not an integer, such
                    // as "abc", sets id 0.
                    sessionData.setId(Integer.valueOf(value.toString()));
                } catch (NumberFormatException nfe) {
                    sessionData.setId(0);
                }
                break;
            case 1:
                final String name = String.class.cast(value).trim();
                sessionData.setName(name);
                break;
            case 2:
                // Values that are not RemoteData are ignored. Choosing a config also overwrites
                // the session name with the config's name.
                if (value instanceof RemoteData) {
                    final RemoteData remoteData = RemoteData.class.cast(value);
                    sessionData.setSessionConfigData(remoteData);
                    sessionData.setName(remoteData.getName());
                }
                break;
        }


        sessionData.setThreshold(oldThreshold);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public Collection<CpuData> getDataCollection() {
        // Read-only view over the live list, so it also shows the rows of later refreshes.
        return Collections.unmodifiableList(sessionList);
    }

}
