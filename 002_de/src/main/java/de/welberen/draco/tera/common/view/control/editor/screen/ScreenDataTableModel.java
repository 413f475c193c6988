/*
 * Supplies table rows for the screen editor: the active extenders of con type, sorted by the label
 * that joins the assigned console's name with the extender's name. Two listeners are registered on
 * the config data model, one for extender and one for console name, ID and status properties. Each
 * listener defers to the Swing event thread and chooses between a full table refresh and updates
 * of single rows. Status changes that newly set NEW, newly set ACTIVE without NEW, or clear all
 * bits always force a full refresh. The config model is held weakly, and destroy must be called to
 * detach both listeners.
 */
package de.welberen.draco.tera.common.view.control.editor.screen;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.IndexedPropertyChangeEvent;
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

    /**
     * Weak so this table model does not keep the config model reachable; every use checks get()
     * for null before going on.
     */
    private WeakReference<TeraConfigDataModel> refModel = null;
    private static final Collection<String> EXTENDER_PROPERTIES = Arrays.asList("ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Status");
    private PropertyChangeListener extenderListener;
    private static final Collection<String> CONSOLE_PROPERTIES = Arrays.asList("ConsoleData.Name", "ConsoleData.ID", "ConsoleData.Status");
    private PropertyChangeListener consoleListener;

    public ScreenDataTableModel(TeraConfigDataModel configDataModel) {
        super();
        refModel = new WeakReference<>(configDataModel);

        // The listener is kept in a field because destroy must pass the same instance to
        // removePropertyChangeListener.
        configDataModel.addPropertyChangeListener(EXTENDER_PROPERTIES, extenderListener = (evt) -> {
            // Table events are fired from here, so the whole decision runs later on the Swing
            // event thread with the captured event.
            SwingUtilities.invokeLater(() -> {
                boolean updateFromScratch = false;

                // Only status changes can force a rebuild; name and ID changes always take the
                // indexed path below. Example: old status NEW only, new status ACTIVE only fails
                // the first test because NEW is not in the new value, then passes the second
                // because ACTIVE was not in the old value, so the table is rebuilt.
                if ("ExtenderData.Status".equals(evt.getPropertyName())) {
                    if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Extender.Status.NEW)
                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Extender.Status.NEW)) {
                        updateFromScratch = true;
                    } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Extender.Status.ACTIVE)
                            && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Extender.Status.NEW)
                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Extender.Status.ACTIVE)) {
                        updateFromScratch = true;
                    } else if ((Integer) evt.getNewValue() == 0) {
                        updateFromScratch = true;
                    }
                }

                // A change that is not indexed cannot be matched to one extender, so the whole
                // table is refreshed.
                if (!updateFromScratch && (evt instanceof IndexedPropertyChangeEvent)) {
                    IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                    TeraConfigDataModel model = refModel.get();
                    // The event index is used as the extender's index in the config data manager.
                    ExtenderData extenderData = model == null ? null : model.getConfigDataManager().getExtenderData(ievt.getIndex());
                    // A deleted extender, or one that is neither new nor active, may change the
                    // row set, so a single row update is not enough.
                    if (extenderData != null && !extenderData.isStatusDelete() && (extenderData.isStatusNewData() || extenderData.isStatusActive())) {
                        int index = getRows().indexOf(extenderData);//bei nicht mehr im model befindlichen rows keine Exception
                        // An extender that is not a row fires no event at all.
                        if (index >= 0) {
                            fireTableRowsUpdated(index, index);
                        }
                    } else {
                        fireTableDataChanged();
                    }
                } else {
                    fireTableDataChanged();
                }
            });
        });

        // Same refresh decision as the extender listener, applied to the console status bits.
        configDataModel.addPropertyChangeListener(CONSOLE_PROPERTIES, consoleListener = (evt) -> {
            SwingUtilities.invokeLater(() -> {
                boolean updateFromScratch = false;

                if ("ConsoleData.Status".equals(evt.getPropertyName())) {
                    if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Console.Status.NEW)
                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Console.Status.NEW)) {
                        updateFromScratch = true;
                    } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Console.Status.ACTIVE)
                            && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Console.Status.NEW)
                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Console.Status.ACTIVE)) {
                        updateFromScratch = true;
                    } else if ((Integer) evt.getNewValue() == 0) {
                        updateFromScratch = true;
                    }
                }

                if (!updateFromScratch && (evt instanceof IndexedPropertyChangeEvent)) {
                    IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                    TeraConfigDataModel model = refModel.get();
                    ConsoleData consoleData = model == null ? null : model.getConfigDataManager().getConsoleData(ievt.getIndex());
                    if (consoleData != null && !consoleData.isStatusDelete() && (consoleData.isStatusNewData() || consoleData.isStatusActive())) {
                        // Rows hold extenders, so the rows whose extender is assigned to this
                        // console are updated.
                        for (int index = 0; index < getRows().size(); index++) {
                            final Object row = getRows().get(index);
                            // Several extenders can share one console, so each matching row gets
                            // its own update event.
                            if (row instanceof ExtenderData && consoleData.equals(((ExtenderData) row).getConsoleData())) {
                                fireTableRowsUpdated(index, index);
                            }
                        }
                    } else {
                        fireTableDataChanged();
                    }
                } else {
                    fireTableDataChanged();
                }
            });
        });
        // Initial refresh once both listeners are in place.
        fireTableDataChanged();

    }

    @Override
    protected Collection getDataCollection() {
        // With the config model gone the table is empty.
        if (refModel.get() == null) {
            return Collections.EMPTY_LIST;
        }
        // Active extenders are reduced to those of con type.
        Collection<ExtenderData> acticveExtenders = refModel.get().getConfigDataManager().getActiveExtenders();
        List<ExtenderData> conExtenders = new ArrayList();
        for (ExtenderData extenderData : acticveExtenders) {
            if (extenderData.isConType()) {
                conExtenders.add(extenderData);
            }
        }

        // Rows are ordered by the same label text that the settings panel's transformer shows,
        // using case-sensitive String.compareTo; both labels are rebuilt on every comparison.
        Collections.sort(conExtenders, new Comparator<ExtenderData>() {
            @Override
            public int compare(ExtenderData e1, ExtenderData e2) {
                String nameE1;
                if (e1.getConsoleData() != null) {
                    nameE1 = Bundle.ScreenSettingsPanel_name(e1.getConsoleData().getName(), e1.getName());
                } else {
                    nameE1 = Bundle.ScreenSettingsPanel_name_notassigned(e1.getName());
                }
                String nameE2;
                if (e2.getConsoleData() != null) {
                    nameE2 = Bundle.ScreenSettingsPanel_name(e2.getConsoleData().getName(), e2.getName());
                } else {
                    nameE2 = Bundle.ScreenSettingsPanel_name_notassigned(e2.getName());
                }
                return nameE1.compareTo(nameE2);
            }
        });

        return conExtenders;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // Every column reports the header of column 1, whatever index is asked for.
        return super.getColumnName(1);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(EXTENDER_PROPERTIES, extenderListener);
                model.removePropertyChangeListener(CONSOLE_PROPERTIES, consoleListener);
            }
            refModel.clear();
        }
    }

}
