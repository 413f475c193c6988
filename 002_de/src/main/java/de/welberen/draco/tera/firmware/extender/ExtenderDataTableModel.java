/*
 * Table model for the extender overview. It lists active and new extenders on a regular port, and
 * adds a port column after the columns that the base overview model defines. It reloads whenever
 * the configuration model reports a change to an extender's name, ID, port or status. It also
 * reloads once during construction, so the table starts out filled.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

final class ExtenderDataTableModel extends AbstractOverViewTableModel {

    private final ConfigData configData;

    public ExtenderDataTableModel(TeraConfigDataModel configDataModel) {
        configData = configDataModel.getConfigData();
        configDataModel.addPropertyChangeListener(Arrays.asList("ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Port", "ExtenderData.Status"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                 fireTableDataChanged();
            }
        }); 
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        // One column more than the base model; the extra column is the last index, and
        // getColumnName gives it the port label.
        return super.getColumnCount() + 1;
    }

    @Override
    public String getColumnName(int columnIDX) {
        if (columnIDX == getColumnCount() - 1) {
            return Bundle.ExtenderDataTableModel_tablecolumn_port();
        } else return super.getColumnName(columnIDX);
    }

    @Override
    protected Collection getDataCollection() {
        // Only the ACTIVE and NEW statuses are requested. The loop below then trims this same
        // collection in place; for example, an active extender on port 0 is dropped.
        Collection<ExtenderData> extenders = configData.getConfigDataManager().getExtenders(TeraConstants.Extender.Status.ACTIVE, TeraConstants.Extender.Status.NEW);
        Iterator<ExtenderData> iter = extenders.iterator();
        // Removing through the iterator, rather than from inside a for-each, avoids a
        // ConcurrentModificationException.
        while (iter.hasNext()) {
            ExtenderData extenderData = iter.next();
            // keep only extenders on a regular (non-fixed) port
            if (extenderData.getPort() == 0 || extenderData.isStatusFixPort()) {
                iter.remove();
            }
        }
        return extenders;
    }

}
