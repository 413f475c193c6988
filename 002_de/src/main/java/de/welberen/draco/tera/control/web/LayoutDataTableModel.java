package de.welberen.draco.tera.control.web;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.SwingUtilities;

/**
 * Supplies overview rows for the active web-control layouts and keeps the table in step with the
 * config model. The constructor registers one listener for layout-name and layout-list properties.
 * Each event is handled on the event dispatch thread: an indexed name change refreshes one row,
 * and anything else refreshes the whole table. The model is held through a weak reference, so rows
 * become empty once it is collected, and destroy unregisters the listener.
 */
public class LayoutDataTableModel extends AbstractOverViewTableModel {

    private WeakReference<TeraConfigDataModel> refModel;
    /**
     * LayoutsData.LayoutData signals a change to the layout list, and LayoutData.Name a renamed
     * layout; both go to the single listener.
     */
    private static final Collection<String> LAYOUT_PROPERTIES = Arrays.asList(new String[]{"LayoutData.Name", "LayoutsData.LayoutData"});
    private PropertyChangeListener layoutListener;

    public LayoutDataTableModel(final TeraConfigDataModel model) {
        refModel = new WeakReference<>(model);
        model.addPropertyChangeListener(LAYOUT_PROPERTIES, layoutListener = new PropertyChangeListener(){
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        boolean updateFromScratch = false;
                        if ("LayoutsData.LayoutData".equals(evt.getPropertyName())) {
                            updateFromScratch = true;
                        }
                        // List changes and non-indexed events force a full refresh. For an indexed
                        // event, the index looks up a layout through getWebControlLayoutData, and
                        // only that row is redrawn if the layout is listed; for example, a layout
                        // found at row 1 fires rowsUpdated(1, 1). If no layout is found, the whole
                        // table refreshes.
                        if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                            fireTableDataChanged();
                        } else {
                            final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            final TeraConfigDataModel configModel = refModel.get();
                            // If the config model has been collected, the event is dropped without
                            // any table update.
                            if (configModel == null) {
                                return;
                            }
                            final LayoutData layoutData = configModel.getConfigDataManager().getWebControlLayoutData(ievt.getIndex());
                            if (layoutData != null) {
                                final int index = getRows().indexOf(layoutData);
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            } else {
                                fireTableDataChanged();
                            }
                        }
                    }
                });
            }
        });
        // Fires once so the table pulls its initial rows from getDataCollection.
        fireTableDataChanged();
    }
    
    @Override
    public void destroy() {
        super.destroy();
        // The listener is removed with the same property list it was registered with; clearing the
        // reference afterwards makes getDataCollection return an empty list.
        if (refModel != null) {
            final TeraConfigDataModel model = refModel.get();
            if (null != model) {
                model.removePropertyChangeListener(LAYOUT_PROPERTIES, layoutListener);
            }
            refModel.clear();
        }
    }
    
    @Override
    protected Collection getDataCollection() {
        final TeraConfigDataModel model = refModel.get();
        if (model == null) {
            return Collections.emptyList();
        }
        return model.getConfigDataManager().getActiveWebControlLayoutDatas();
    }

}
