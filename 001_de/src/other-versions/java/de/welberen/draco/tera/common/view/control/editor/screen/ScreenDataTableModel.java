/*
 * Table model listing the active extenders of con type, sorted by a label built from the console
 * and extender names. Two listeners on the config model keep it current. Extender and console
 * changes either refresh single rows or reload the whole table; a reload happens on certain status
 * transitions, for items that are no longer live, and for events without an index. The model is
 * held only weakly. destroy removes both listeners and clears the reference, after which the table
 * is empty.
 */
package de.welberen.draco.tera.common.view.control.editor.screen;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class ScreenDataTableModel extends AbstractOverViewTableModel {

    /**
     * Weak, so the table does not keep the config model alive. A cleared reference makes
     * getDataCollection return an empty list.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> EXTENDER_PROPERTIES = Arrays.asList("ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Status");
    /**
     * Kept so that destroy can remove exactly the instances that were registered.
     */
    private PropertyChangeListener extenderListener;
    private static final Collection<String> CONSOLE_PROPERTIES = Arrays.asList("ConsoleData.Name", "ConsoleData.ID", "ConsoleData.Status");
    private PropertyChangeListener consoleListener;

    public ScreenDataTableModel(final TeraConfigDataModel configDataModel) {
        this.refModel = new WeakReference<>(configDataModel);

        configDataModel.addPropertyChangeListener(EXTENDER_PROPERTIES, extenderListener = (final PropertyChangeEvent evt) -> {
                    // Events may arrive on any thread, so handling moves to the event dispatch
                    // thread, where table events are fired.
                    SwingUtilities.invokeLater(() -> {
                        boolean updateFromScratch = false;
                        // A status change reloads everything in three cases: the new value gains
                        // flag 1073741824, or it gains Integer.MIN_VALUE without 1073741824, or it
                        // becomes 0. For example, old 0 and new 1073741824 reloads, while old and
                        // new both holding 1073741824 does not. The checks go through
                        // Utilities.areBitsSet.
                        if ("ExtenderData.Status".equals(evt.getPropertyName())) {
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824) && !Utilities.areBitsSet((Integer) evt.getOldValue(), 1073741824)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), Integer.MIN_VALUE) && !Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824) && !Utilities.areBitsSet((Integer) evt.getOldValue(), Integer.MIN_VALUE)) {
                                updateFromScratch = true;
                            } else if ((Integer) evt.getNewValue() == 0) {
                                updateFromScratch = true;
                            }
                        }
                        // An event without an index cannot be matched to a row, so it reloads
                        // everything.
                        if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                            fireTableDataChanged();
                        } else {
                            IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            final TeraConfigDataModel model = refModel.get();
                            // The event index selects the extender in the data manager. If the
                            // model is gone, this yields null and falls through to a full reload.
                            final ExtenderData extenderData = model == null ? null : model.getConfigDataManager().getExtenderData(ievt.getIndex());
                            // A live extender refreshes only its own row. A deleted or inactive
                            // one, or one that is neither new nor active, reloads the whole table.
                            if (extenderData != null && !extenderData.isStatusDelete() && (extenderData.isStatusNewData() || extenderData.isStatusActive())) {
                                int index = getRows().indexOf(extenderData);
                                // A negative index means the extender is not listed, for example
                                // because it is not of con type, so no event is fired.
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            } else {
                                fireTableDataChanged();
                            }
                        }
                    });
                });

        configDataModel.addPropertyChangeListener(CONSOLE_PROPERTIES, consoleListener = (final PropertyChangeEvent evt) -> {
                    SwingUtilities.invokeLater(() -> {
                        boolean updateFromScratch = false;
                        if ("ConsoleData.Status".equals(evt.getPropertyName())) {
                            // Applies the same status rules as for extenders, here to console
                            // status values.
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824) && !Utilities.areBitsSet((Integer) evt.getOldValue(), 1073741824)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), Integer.MIN_VALUE) && !Utilities.areBitsSet((Integer) evt.getNewValue(), 1073741824) && !Utilities.areBitsSet((Integer) evt.getOldValue(), Integer.MIN_VALUE)) {
                                updateFromScratch = true;
                            } else if ((Integer) evt.getNewValue() == 0) {
                                updateFromScratch = true;
                            }
                        }
                        if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                            fireTableDataChanged();
                        } else {
                            IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            final TeraConfigDataModel model = refModel.get();
                            // The console is chosen by the event index. A missing model or console
                            // falls through to a full reload.
                            final ConsoleData consoleData = model == null ? null : model.getConfigDataManager().getConsoleData(ievt.getIndex());
                            if (consoleData != null && !consoleData.isStatusDelete() && (consoleData.isStatusNewData() || consoleData.isStatusActive())) {
                                // Looks up the rows whose extender is assigned to this console, so
                                // an update is fired only for those rows.
                                for (int index = 0; index < getRows().size(); index++) {
                                    final Object row = getRows().get(index);
                                    if (row instanceof ExtenderData && consoleData.equals(((ExtenderData) row).getConsoleData())) {
                                        fireTableRowsUpdated(index, index);
                                    }
                                }
                            } else {
                                fireTableDataChanged();
                            }

                        }
                    });
                });

        // Initial load, done after both listeners are registered.
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        // Keeps only con-type extenders among the active ones. After destroy() the table is empty.
        if (refModel.get() == null) {
            return Collections.EMPTY_LIST;
        }
        // The source is getActiveExtenders, read fresh on each load.
        final Collection<ExtenderData> acticveExtenders = refModel.get().getConfigDataManager().getActiveExtenders();
        final List<ExtenderData> conExtenders = new ArrayList<>();
        ExtenderData extenderData;
        for (Iterator<ExtenderData> it = acticveExtenders.iterator(); it.hasNext();) {
            extenderData = it.next();
            if (extenderData.isConType()) {
                conExtenders.add(extenderData);
            }
        }

        // Sorts by the localized labels from the ScreenSettingsPanel bundle keys, compared with
        // String.compareTo, so the order is case-sensitive and follows the message pattern.
        // Extenders without a console use the notassigned label.
        Collections.sort(conExtenders, new Comparator<ExtenderData>() {

            @Override
            public int compare(ExtenderData e1, ExtenderData e2) {
                    String nameE1;
                    if (e1.getConsoleData() != null) {
                        nameE1= Bundle.ScreenSettingsPanel_name(e1.getConsoleData().getName(), e1.getName());
                    } else {
                    nameE1= Bundle.ScreenSettingsPanel_name_notassigned(e1.getName());
                }

                    String nameE2;
                    if (e2.getConsoleData() != null) {
                        nameE2= Bundle.ScreenSettingsPanel_name(e2.getConsoleData().getName(), e2.getName());
                    } else {
                    nameE2= Bundle.ScreenSettingsPanel_name_notassigned(e2.getName());
                }
                    return nameE1.compareTo(nameE2);
            }
        });

        return conExtenders;
    }

    @Override
    public String getColumnName(int columnIDX) {

        // Every column gets the caption of column 1
        return super.getColumnName(1);
    }

    @Override
    public void destroy() {
        // Listeners are removed only while the model is still reachable. The reference is then
        // cleared, so later loads return an empty list.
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
