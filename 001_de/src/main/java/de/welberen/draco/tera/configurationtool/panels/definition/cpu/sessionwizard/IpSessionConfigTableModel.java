/*
 * Shows the RemoteData entries of a TableComboBox as a read-only six-column table. The rows are a
 * snapshot of the combo box model. A list data listener, together with a property listener that
 * follows model replacement, refreshes the snapshot on every change to the list. A listener on the
 * TeraConfigDataModel refreshes it when the name, type, user, address, resolution or active status
 * of remote data changes. Every refresh goes through fireTableDataChanged, which rebuilds the
 * snapshot on the event dispatch thread, and destroy removes the data model listener.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import de.welberen.draco.common.ui.combobox.table.TableComboBox;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.openide.util.NbBundle;

public class IpSessionConfigTableModel extends DefaultCellEnabledTableModel {

    private static final String[] COLUMN_NAMES = new String[]{
        "RemoteData.Name",
        "RemoteData.Type",
        "RemoteData.User",
        "RemoteData.Address",
        "RemoteData.Port",
        "RemoteData.Resolution",
    };

    /**
     * Shown in the address column when IpUtil.getAddressString returns null for a remote's
     * address.
     */
    private static final String DEFAULT_HOST_ADDRESS = "0.0.0.0";

    /**
     * Snapshot rebuilt on each refresh; it is an empty list after construction and again after
     * destroy.
     */
    private List<RemoteData> rows;
    /**
     * Held weakly, so the table does not keep the data model alive; destroy clears it after
     * unregistering.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    private final ChangeListener changeListener;
    private PropertyChangeListener remoteDataChangeListener;
    private final TableComboBox comboBox;

    public IpSessionConfigTableModel(LookupModifiable lm, final TableComboBox comboBox) {
        super(0, COLUMN_NAMES.length);
        rows = Collections.emptyList();
        this.comboBox = comboBox;
        // The TeraConfigDataModel must be in the lookup at construction, because init dereferences
        // it right away.
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraConfigDataModel.class));
        changeListener=new ChangeListener();
        comboBox.getModel().addListDataListener(changeListener);
        comboBox.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // When the combo box gets a new model, the list listener moves from the old model
                // to the new one, so events of the replaced model no longer refresh the table. A
                // null new model leaves the table with no list listener and triggers no refresh.
                if (evt.getPropertyName().equals("model")) {
                    final ComboBoxModel oldModel=(ComboBoxModel)evt.getOldValue();
                    if (oldModel!=null) {
                        oldModel.removeListDataListener(changeListener);
                    }
                    final ComboBoxModel newModel=(ComboBoxModel)evt.getNewValue();
                    if ((newModel!=null)) {
                        newModel.addListDataListener(changeListener);
                        fireTableDataChanged();
                    }
                }
            }
        });

        init();
    }

    private void init() {
        // The listener is kept in a field so that destroy can remove it with the same list of
        // property names.
        refModel.get().addPropertyChangeListener(
                Arrays.asList(
                    "RemoteData.Status.Active",
                    "RemoteData.Name",
                    "RemoteData.Type",
                    "RemoteData.User",
                    "RemoteData.Address",
                    "RemoteData.Resolution"
                ),
                remoteDataChangeListener=new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        fireTableDataChanged();
                    }
                });
        fireTableDataChanged();
    }

    @Override
    public void fireTableDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireTableDataChangedImpl();
                }
            });
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // Rows are re-read from the combo box model before listeners are told, so a table
        // repainting in response already sees the new entries.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    public void destroy() {
        // Unregisters only while the data model is still reachable and init has set the listener;
        // rows are emptied in either case.
        if ((refModel.get() != null) && (remoteDataChangeListener != null)) {
            refModel.get().removePropertyChangeListener(
                Arrays.asList(
                    "RemoteData.Status.Active",
                    "RemoteData.Name",
                    "RemoteData.Type",
                    "RemoteData.User",
                    "RemoteData.Address",
                    "RemoteData.Resolution"
                ),
                remoteDataChangeListener);
            refModel.clear();
        }
        rows = Collections.emptyList();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(RemoteData.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        // rowIDX must be below getRowCount. The value is read from the snapshot, not directly from
        // the combo box.
        final RemoteData remoteData = rows.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return remoteData.getName();
            case 1:
                return remoteData.getType().getName();
            case 2:
                return remoteData.getFullName();
            case 3: {
                final String address = IpUtil.getAddressString(remoteData.getAddress());
                return address == null ? DEFAULT_HOST_ADDRESS : address;
            }
            case 4:
                return remoteData.getPort();
            case 5:
                return remoteData.getResolution().getName();
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        return false;
    }

    /**
     * Copies the combo box model items in index order. Each element is cast to RemoteData, so any
     * other item type throws ClassCastException.
     */
    protected Collection<RemoteData> getDataCollection() {
        final List<RemoteData> configs=new ArrayList<>();
        for (int i = 0; i < comboBox.getModel().getSize(); i++) {
            configs.add((RemoteData)comboBox.getModel().getElementAt(i));
        }
        return configs;
    }

    /**
     * Every list data event, added, removed or changed, refreshes the table.
     */
    private final class ChangeListener implements ListDataListener {

        @Override
        public void intervalAdded(ListDataEvent e) {
            fireTableDataChanged();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            fireTableDataChanged();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            fireTableDataChanged();
        }

    }
}
