/*
 * Lists the available control groups of the lookup's TeraConfigDataModel, one per row, under five
 * column headings taken from the bundle. A listener on the model maps indexed status and reload
 * events to the rows they touch and updates just those rows. Indexed events it cannot map fall
 * back to a full table refresh. Events that are not indexed are ignored.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import org.openide.util.NbBundle;

public class MultiScreenControlTableModel extends AbstractOverViewTableModel<ControlGroupData> {

    /**
     * Bundle keys resolved in getColumnName; the array length is the column count.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "MultiScreenControlTableModel.column.id.text",
        "MultiScreenControlTableModel.column.enabled.text",
        "MultiScreenControlTableModel.column.control.text",
        "MultiScreenControlTableModel.column.off.text",
        "MultiScreenControlTableModel.column.screens.text"
    };

    private final LookupModifiable lm;

    public MultiScreenControlTableModel(final LookupModifiable lm) {
        this.lm = lm;

        final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);

        // The same model is looked up again inside the listener rather than captured from this
        // line.
        tcdm.addPropertyChangeListener(Arrays.asList("ControlGroupData.Status", "ControlGroupData.ForceReload", "ConsoleData.Status", "ExtenderData.Port", "ExtenderData.Status"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only indexed events are handled; their index selects a group or a console in the
                // config data manager.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    boolean updated = false;
                    final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                    final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                    if ("ControlGroupData.Status".equals(evt.getPropertyName()) || 
                            "ControlGroupData.ForceReload".equals(evt.getPropertyName())) {
                        final ControlGroupData cgd = tcdm.getConfigDataManager().getControlGroupData(ievt.getIndex());
                        // A group that is not among the rows gives -1 and leads to a full refresh
                        // below.
                        final int index = getRows().indexOf(cgd);
                        if (index >= 0) {
                            fireTableRowsUpdated(index, index);
                            updated = true;
                        }
                    } else if ("ConsoleData.Status".equals(evt.getPropertyName())) {
                        final ConsoleData consoleData = tcdm.getConfigDataManager().getConsoleData(ievt.getIndex());
                        // index counts rows in getRows order; a row is fired once for each of its
                        // screens whose display equals the console, so it may fire more than once.
                        int index = 0;
                        for (ControlGroupData data : MultiScreenControlTableModel.this.getRows()) {
                            for (MscScreenData mscData : data.getMscScreenDatas()) {
                                if (mscData.getDisplay() != null && mscData.getDisplay().equals(consoleData)) {
                                    fireTableRowsUpdated(index, index);
                                    updated = true;
                                }
                            }
                            index++;
                        }
                    } else if ("ExtenderData.Port".equals(evt.getPropertyName())) {
                        // ignore
                    }  else if ("ExtenderData.Status".equals(evt.getPropertyName())) {
                    }
                    // Reached for the extender events, which set nothing, and for group or console
                    // events that matched no row.
                    if (updated == false) {
                        fireTableDataChanged();
                    }
                }
            }
        });
        // Initial refresh so the rows are loaded on construction.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(MultiScreenControlTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    protected Collection<ControlGroupData> getDataCollection() {
        final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Row source, queried through the lookup on each call.
        return tcdm.getConfigDataManager().getAvailableControlGroupData();
    }
}
