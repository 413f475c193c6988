/*
 * Table model listing the active consoles of a Tera configuration, sorted by display name. It
 * holds the configuration model only weakly and listens for console name, ID and status changes.
 * Each event is handled on the Swing event thread and refreshes either a single known row or the
 * whole table. destroy detaches the listener and clears the weak reference.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

public class ScreenDataTableModel extends AbstractOverViewTableModel {

    private WeakReference<TeraConfigDataModel> refModel;
    /**
     * Only these console properties reach the listener; the same collection is needed again to
     * remove it in destroy.
     */
    private static final Collection<String> CONSOLE_PROPERTIES = Arrays.asList(new String[] {"ConsoleData.Name", "ConsoleData.ID", "ConsoleData.Status"});
    private PropertyChangeListener consoleListener;
    
    public ScreenDataTableModel(TeraConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(CONSOLE_PROPERTIES, consoleListener = (PropertyChangeEvent evt) -> {
        SwingUtilities.invokeLater(() -> {
            final ScreenDataTableModel screenDataTableModel = ScreenDataTableModel.this;
            final TeraConfigDataModel model = refModel.get();
            // Once the configuration model has been collected, events are dropped.
            if (model == null) {
                return;
            }

            boolean updateFromScratch = false;

            // Status changes that add consoles to or drop them from the active set force a full
            // refresh: the NEW bit newly set, the ACTIVE bit newly set while NEW is clear, or a
            // status of 0.
            if ("ConsoleData.Status".equals(evt.getPropertyName())) {
                if (Utilities.areBitsSet(((Integer) evt.getNewValue()), TeraConstants.Console.Status.NEW)
                        && !Utilities.areBitsSet(((Integer) evt.getOldValue()), TeraConstants.Console.Status.NEW)) {
                    updateFromScratch = true;
                } else if (Utilities.areBitsSet(((Integer) evt.getNewValue()), TeraConstants.Console.Status.ACTIVE) //
                        && !Utilities.areBitsSet(((Integer) evt.getNewValue()), TeraConstants.Console.Status.NEW) //
                        && !Utilities.areBitsSet(((Integer) evt.getOldValue()), TeraConstants.Console.Status.ACTIVE)) {
                    updateFromScratch = true;
                } else if (((Integer) evt.getNewValue()) == 0) {
                    updateFromScratch = true;
                }
            }

            // Other indexed events are resolved to the console at the event index; non-indexed
            // events and full-refresh cases fall through to fireTableDataChanged.
            if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;

                final ConsoleData consoleData = model.getConfigDataManager().getConsoleData(ievt.getIndex());

                // A missing or deleted console, or one that is neither new nor active, may have
                // left the row set, so the whole table is refreshed.
                if (consoleData == null || consoleData.isStatusDelete() || !(consoleData.isStatusNewData() || consoleData.isStatusActive())) {
                    // deleted or inactive data: refresh the complete table
                    fireTableDataChanged();
                } else {
                    // Row lookup relies on ConsoleData equality against the current rows; a
                    // console not found among them is not refreshed.
                    final int index = screenDataTableModel.getRows().indexOf(consoleData);

                    if (index >= 0) {
                        // the update data is contained in the list of known rows.
                        screenDataTableModel.fireTableRowsUpdated(index, index);
                    }
                }
            } else {
                fireTableDataChanged();
            }
        });
        });
        
        // Initial refresh so the table shows the current consoles right after construction.
        fireTableDataChanged();
    }
   
    @Override
    protected Collection getDataCollection() {
        // Copies the active consoles into a new list so sorting doesn't reorder the manager's
        // collection.
        Collection<ConsoleData> activeConsoles = refModel.get().getConfigDataManager().getActiveConsoles();
        List<ConsoleData> consoles = new ArrayList<>(activeConsoles);
        
        Collections.sort(consoles, new Comparator<ConsoleData>() {
            @Override
            public int compare(ConsoleData c1, ConsoleData c2) {
                // Sorting compares the localized name strings from Bundle, not the raw console
                // names, so ordering follows the displayed text.
                String nameC1 = Bundle.ScreenSettingsPanel_name(c1.getName());
                String nameC2 = Bundle.ScreenSettingsPanel_name(c2.getName());
                
                return nameC1.compareTo(nameC2);
            }
        });
         
        return consoles;
    }

    @Override
    public String getColumnName(int columnIDX) {
        // Every column reports the base class's name for column 1, whatever index is asked for.
        return super.getColumnName(1);
    }

    @Override
    public void destroy() {
        super.destroy();
        
        // Also handles an already collected model, so destroy still clears the reference.
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(CONSOLE_PROPERTIES, consoleListener);
            }
            refModel.clear();
        }
    }
    
}
