/*
 * Builds a table model with id and name columns for the IP modules that are available on the
 * switch. getDataCollection posts a task to the request processor that reloads IP IO module data
 * and copies the available module configs, and waits up to ten seconds for it.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class IpIoBoardTableModel extends AbstractOverViewTableModel {

    private static final System.Logger LOG = System.getLogger(IpModuleConfigData.class.getName());
    private static final String[] COLUMN_NAMES = new String[]{"IpIoBoardTableModel.column.id.text", // NOI18N
        "IpIoBoardTableModel.column.name.text"}; // NOI18N
    
    private final LookupModifiable lm;

    public IpIoBoardTableModel(final LookupModifiable lm) {
        this.lm = lm;
        
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(IpIoBoardTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    protected Collection getDataCollection() {
        final Collection<IpModuleConfigData> collection = new ArrayList<>();

        // The task fills the local collection from the request processor thread. A BusyException
        // is logged and leaves the collection empty.
        final RequestProcessor.Task task = TeraRequestProcessor.getDefault(lm).post(() -> {
            try {
                final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
                switchDataModel.reloadIpIoModuleData();
                collection.addAll(switchDataModel.getConfigDataManager().getAvailableIpModuleConfigDatas());
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, ex.getLocalizedMessage(), ex);
            }
        });

        try {
            // Waits at most 10000 ms. After a timeout or an interruption, whatever has been
            // collected so far is returned, which may be nothing.
            task.waitFinished(10000L);
        } catch (InterruptedException ex) {
        }

        return collection;
    }
}
