/*
 * Supplies the rows of the multi-screen control overview: the available control groups from the
 * TeraConfigDataModel found in the lookup, under four localized column headers. The constructor
 * subscribes to group status, reload, console and extender changes and fires an initial
 * data-changed event. An indexed event updates a single row when the extender at that index is
 * found among the rows, and otherwise reloads the whole table.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import org.openide.util.NbBundle;

public class MultiScreenControlTableModel extends AbstractOverViewTableModel {

    /**
     * Bundle keys, one per column. Their count sets getColumnCount, and getColumnName resolves
     * each key from this class's bundle.
     */
    private static final String[] COLUMN_NAMES = new String[]{"MultiScreenControlTableModel.column.id.text",
        "MultiScreenControlTableModel.column.enabled.text", "MultiScreenControlTableModel.column.control.text",
        "MultiScreenControlTableModel.column.screens.text"};
    private final LookupModifiable lm;

    public MultiScreenControlTableModel(final LookupModifiable lm) {
        this.lm = lm;

        final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
        tcdm.addPropertyChangeListener(Arrays.asList("ControlGroupData.Status", "ControlGroupData.ForceReload", "ConsoleData.Status", "ExtenderData.Port", "ExtenderData.Status"), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                boolean updateFromScratch = false;

                if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                    boolean updated = false;
                    final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                    final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final ExtenderData extenderData = tcdm.getConfigDataManager().getExtenderData(ievt.getIndex());
                    // An extender that is marked deleted, or is neither new nor active, is not
                    // searched for in the rows and leads to a full refresh.
                    if (!extenderData.isStatusDelete() && (extenderData.isStatusNewData() || extenderData.isStatusActive())) {
                        final int index = getRows().indexOf(extenderData);
                        if (index >= 0) {
                            fireTableRowsUpdated(index, index);
                            updated = true;
                        }
                    }
                    if (!updated)
                        fireTableDataChanged();
                }
            }
        });

        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(MultiScreenControlTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    protected Collection getDataCollection() {
        final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The collection is fetched again from the data model in the lookup on every call.
        return tcdm.getConfigDataManager().getAvailableControlGroupData();
    }
}
