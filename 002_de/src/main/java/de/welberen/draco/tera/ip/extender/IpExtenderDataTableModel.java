/*
 * Supplies the rows of a table of extenders, keeping those whose isStatusActive() and
 * isIpExtConType() both return true, and adds one port column after the inherited columns. A
 * listener on the config model's extender name, ID, port and status properties replays each event
 * on the Swing event thread. There it chooses between a full reload and a single row update. The
 * config model is held only weakly, so queued events check it first. destroy() unregisters the
 * listener and clears that reference.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

final class IpExtenderDataTableModel extends AbstractOverViewTableModel {
    private final WeakReference<TeraConfigDataModel> refModel;
    /**
     * Property names the listener subscribes to; the same collection is passed on removal so the
     * registration matches.
     */
    private static final Collection<String> EXTENDER_PROPERTIES = Arrays.asList(new String[] { "ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Port", "ExtenderData.Status" });
    /**
     * Kept so destroy() can remove exactly the listener the constructor registered.
     */
    private PropertyChangeListener extenderListener;

    IpExtenderDataTableModel(final TeraConfigDataModel configDataModel) {
        super();

        refModel = new WeakReference<>(configDataModel);

        configDataModel.addPropertyChangeListener(EXTENDER_PROPERTIES, extenderListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Table events are fired only from invokeLater, so by the time run() executes the
                // config model may already have been released, which the null check below covers.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final TeraConfigDataModel model = refModel.get();
                        if (model == null) {
                            return;
                        }
                        boolean updateFromScratch = false;

                        // A status change rebuilds the table when a bit group newly appears: old
                        // status without NEW and new status with NEW gives a rebuild, while NEW to
                        // NEW falls through to the row path; ACTIVE is checked only when the new
                        // value lacks NEW, and a new status of exactly 0 also rebuilds. Old and
                        // new values are cast to Integer, so status events must carry Integer
                        // values.
                        if ("ExtenderData.Status".equals(evt.getPropertyName())) {
                            if (Utilities.areBitsSet(((Integer) evt.getNewValue()).intValue(), TeraConstants.Extender.Status.NEW)) {
                                if (!Utilities.areBitsSet(((Integer) evt.getOldValue()).intValue(), TeraConstants.Extender.Status.NEW)) {
                                    updateFromScratch = true;
                                }
                            }
                            else if (Utilities.areBitsSet(((Integer) evt.getNewValue()).intValue(), TeraConstants.Extender.Status.ACTIVE)) {
                                if (!Utilities.areBitsSet(((Integer) evt.getOldValue()).intValue(), TeraConstants.Extender.Status.ACTIVE)) {
                                    updateFromScratch = true;
                                }
                            }
                            else if (((Integer) evt.getNewValue()).intValue() == 0) {
                                updateFromScratch = true;
                            }
                        }

                        // Only an indexed event names the extender that changed; any other event,
                        // or a status transition found above, reloads every row.
                        if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                            fireTableDataChanged();
                        }
                        else {
                            final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;

                            final ExtenderData extenderData = model.getConfigDataManager().getExtenderData(ievt.getIndex());
                            // An extender that is missing, deleted or neither new nor active may
                            // have to leave or enter the filtered rows, so the whole collection is
                            // rebuilt instead of one row.
                            if (extenderData == null || extenderData.isStatusDelete() || !(extenderData.isStatusNewData() || extenderData.isStatusActive())) {
                                fireTableDataChanged();
                            }
                            else {
                                final int index = getRows().indexOf(extenderData);
                                // A negative index means the extender is not among the shown rows,
                                // for example when isIpExtConType() is false, so no event is
                                // fired.
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            }
                        }
                    }
                });
            }
        });

        // Initial load: without this the table stays empty until the first property event.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        // One extra column for the port, placed after every inherited column.
        return super.getColumnCount() + 1;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        if (columnIDX < super.getColumnCount()) {
            return super.getColumnName(columnIDX);
        }
        else {
            return NbBundle.getMessage(IpExtenderDataTableModel.class, "IpExtenderDataTableModel.column.port.text");
        }
    }

    @Override
    protected Collection getDataCollection() {
        final Collection<ExtenderData> extenders = new ArrayList<>();

        // Rebuilt on each call from the current config data, in the order getExtenderDatas()
        // returns.
        for (final ExtenderData extenderData : refModel.get().getConfigData().getExtenderDatas()) {
            if (extenderData.isStatusActive() && extenderData.isIpExtConType()) {
                extenders.add(extenderData);
            }
        }

        return extenders;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(EXTENDER_PROPERTIES, extenderListener);
            }
            refModel.clear();
        }
    }

}
