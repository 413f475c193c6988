/*
 * Supplies table rows for every console whose status includes ACTIVE or NEW, plus one extra column
 * for the user. A listener on four console properties runs on the Swing thread and either
 * refreshes a single row or reloads all data. The config model is held only weakly, and destroy
 * unregisters the listener and clears that reference.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public final class ConsoleDataTableModel extends AbstractOverViewTableModel {

    /**
     * A weak reference, so the table does not keep the config model alive; each callback and data
     * fetch reads it anew.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> CONSOLE_PROPERTIES = Arrays.asList("ConsoleData.Name", "ConsoleData.ID", "ConsoleData.User", "ConsoleData.Status");
    /**
     * Kept so that destroy can unregister the same listener instance.
     */
    private PropertyChangeListener consoleListener;

    public ConsoleDataTableModel(TeraConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(CONSOLE_PROPERTIES, consoleListener = evt -> {
            // Events are handled later on the Swing thread; if the model has been collected by
            // then, the event is ignored.
            SwingUtilities.invokeLater(() -> {
                TeraConfigDataModel model = refModel.get();
                if (model == null) {
                    return;
                }
                boolean updateFromScratch = false;
                // status bits: 1073741824 and Integer.MIN_VALUE are compared between old and new value
                if ("ConsoleData.Status".equals(evt.getPropertyName())) {
                    // A full reload happens when NEW becomes set, when ACTIVE becomes set without
                    // NEW, or when the status drops to 0. Example: old 0, new ACTIVE gives a
                    // reload, because the console now has to appear as a new row.
                    if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Console.Status.NEW) && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Console.Status.NEW)) {
                        updateFromScratch = true;
                    } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Console.Status.ACTIVE) && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Console.Status.NEW) && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Console.Status.ACTIVE)) {
                        updateFromScratch = true;
                    } else if ((Integer) evt.getNewValue() == 0) {
                        updateFromScratch = true;
                    }
                }

                if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                    IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                    // The index carried by the event is used as the console index.
                    ConsoleData consoleData = model.getConfigDataManager().getConsoleData(ievt.getIndex());
                    if (consoleData != null && !consoleData.isStatusDelete() && (consoleData.isStatusNewData() || consoleData.isStatusActive())) {
                        // A console that is not among the current rows gets no update.
                        int index = getRows().indexOf(consoleData);
                        if (index >= 0) {
                            fireTableRowsUpdated(index, index);
                        }
                    } else {
                        // Deleted consoles, and consoles that are neither new nor active, cause a
                        // full reload so that their row is dropped.
                        fireTableDataChanged();
                    }
                } else {
                    fireTableDataChanged();
                }
            });
        });
        // Loads the initial rows once the listener is in place.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        // Adds one column after the base columns.
        return super.getColumnCount() + 1;
    }

    @Override
    public String getColumnName(int columnIDX) {
        if (columnIDX < super.getColumnCount()) {
            return super.getColumnName(columnIDX);
        }
        // Any index past the base columns gets the user column title.
        return NbBundle.getMessage(ConsoleDataTableModel.class, "ConsoleDataTableModel.column.user.text");
    }

    @Override
    protected Collection getDataCollection() {
        // Fetches consoles by the ACTIVE and NEW status values; this does not check whether the
        // model still exists.
        return refModel.get().getConfigDataManager().getConsoles(TeraConstants.Console.Status.ACTIVE, TeraConstants.Console.Status.NEW);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(CONSOLE_PROPERTIES, consoleListener);
            }
            // Cleared after the listener is removed, so later callbacks see null and return.
            refModel.clear();
        }
    }
}
