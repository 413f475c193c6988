/*
 * A read-only table model that shows the items of a TableComboBox as RemoteData rows across six
 * columns. fireTableDataChanged rebuilds the rows from the combo box model on the event dispatch
 * thread. A rebuild follows a contentsChanged event on the combo model, a "model" property change
 * on the combo box, or a change to any listed RemoteData property on the TeraConfigDataModel. The
 * data model is held only through a weak reference. destroy detaches only the data model listener
 * and empties the rows.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.combobox.table.TableComboBox;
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

    /**
     * The order here fixes the column indexes used by getValueAt; the strings are keys that
     * getColumnName resolves against RemoteData's bundle.
     */
    private final static String[] COLUMN_NAMES = new String[] {
            "RemoteData.Name", "RemoteData.Type", "RemoteData.FullName", "RemoteData.Address", "RemoteData.Port", "RemoteData.Resolution"
    };

    /**
     * Property names the data model listener subscribes to. RemoteData.Port is not among them, so
     * a port change alone does not refresh the table through this listener.
     */
    private static final Collection<String> REMOTE_DATA_LISTENER_PROPERTIES = Arrays.asList(new String[]{
            "RemoteData.Status.Active",
            "RemoteData.Name",
            "RemoteData.Type",
            "RemoteData.FullName",
            "RemoteData.Address",
            "RemoteData.Resolution"
    });

    /**
     * Shown in the address column whenever IpUtil.getAddressString returns null.
     */
    private static final String DEFAULT_HOST_ADDRESS = "0.0.0.0";  /* NON-NLS */

    /**
     * Starts as an empty list so that getRowCount is 0 before the first rebuild; each rebuild
     * replaces the list instead of changing it.
     */
    private List<RemoteData> rows = Collections.emptyList();

    /**
     * init dereferences this without a null check, so a TeraConfigDataModel must be in the lookup
     * when the model is constructed, or construction throws NullPointerException.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    private PropertyChangeListener remoteDataChangeListener;
    /**
     * Kept in a field so the same listener can be removed from an old combo model and added to its
     * replacement.
     */
    private final ChangeListener changeListener;

    private final TableComboBox comboBox;

    public IpSessionConfigTableModel(LookupModifiable lm, TableComboBox comboBox) {
        super(0, COLUMN_NAMES.length);
        this.comboBox = comboBox;
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraConfigDataModel.class));
        changeListener = new IpSessionConfigTableModel.ChangeListener();
        comboBox.getModel().addListDataListener(changeListener);
        // When the combo box swaps its model, the listener moves to the new model; a refresh
        // follows only if the new model is non-null.
        comboBox.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("model".equals(evt.getPropertyName())) {
                    ComboBoxModel oldModel = (ComboBoxModel) evt.getOldValue();
                    if(oldModel != null) {
                        oldModel.removeListDataListener(changeListener);
                    }
                    ComboBoxModel newModel = (ComboBoxModel) evt.getNewValue();
                    if(newModel != null) {
                        newModel.addListDataListener(changeListener);
                        fireTableDataChanged();
                    }
                }
            }
        });
        // Runs after the combo box listeners are in place, so the first rebuild sees the current
        // combo model.
        init();
    }

    private void init() {
        // The listener is stored so that destroy can remove it with the same property list.
        refModel.get().addPropertyChangeListener(REMOTE_DATA_LISTENER_PROPERTIES, remoteDataChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });
        fireTableDataChanged();
    }

    @Override
    public void fireTableDataChanged() {
        // Off the event dispatch thread the rebuild is queued with invokeLater, so rows is
        // replaced only on that thread; a caller on another thread still sees the old rows until
        // the queued task runs.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> fireTableDataChangedImpl());
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // The new row list is complete before the listeners are told; for example, a combo box
        // holding three items gives three rows.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    public void destroy() {
        // Removal happens only while the data model is still reachable and a listener is
        // registered, so a second call skips it, but the rows are still reset.
        if (refModel.get() != null && remoteDataChangeListener != null) {
            refModel.get().removePropertyChangeListener(REMOTE_DATA_LISTENER_PROPERTIES, remoteDataChangeListener);
            remoteDataChangeListener = null;
            refModel.clear();
        }
        rows = Collections.emptyList();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(RemoteData.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // rowIDX must be below the current row count, or rows.get throws
        // IndexOutOfBoundsException.
        final RemoteData remoteData = rows.get(rowIDX);

        switch (columnIDX) {
            case 0 :
                return remoteData.getName();
            case 1 :
                return remoteData.getType().getName();
            case 2 :
                return remoteData.getFullName();
            case 3:
                final String address = IpUtil.getAddressString(remoteData.getAddress());
                return address == null ? DEFAULT_HOST_ADDRESS : address;
            case 4:
                return remoteData.getPort();
            case 5:
                return remoteData.getResolution().getName();
            default :
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        // Every defined column reports String; an index outside 0 to 5 reports Object.
        switch (columnIDX) {
            case 0 :
                return String.class;
            case 1 :
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            default :
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Because isCellEnabled is always false, no cell can be edited.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        return false;
    }

    protected Collection<RemoteData> getDataCollection() {
        List<RemoteData> configs = new ArrayList<>();
        // Every combo item is cast to RemoteData, so a combo model holding another type makes the
        // rebuild throw ClassCastException.
        for(int i = 0; i<comboBox.getModel().getSize(); i++) {
            configs.add((RemoteData) comboBox.getModel().getElementAt(i));
        }
        return configs;
    }

    /**
     * Only contentsChanged triggers a rebuild; added and removed intervals are ignored.
     */
    private final class ChangeListener implements ListDataListener {

        @Override
        public void intervalAdded(ListDataEvent e) {
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            fireTableDataChanged();
        }

    }
}
