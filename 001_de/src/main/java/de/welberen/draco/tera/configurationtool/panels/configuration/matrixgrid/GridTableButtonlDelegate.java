/*
 * Connects the system button panel to the change notifications of every matrix data entry in the
 * config model and reports whether the buttons should be enabled. The constructor registers the
 * panel as listener on each entry and then triggers a first button update with no event.
 * shouldBeEnabled scans the matrix data while holding the lock on this object.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;

import java.util.ArrayList;
import java.util.List;

public final class GridTableButtonlDelegate<T extends BaseObject & CommitRollback> {

    private final LookupModifiable lm;
    private List<Integer> changedItems = new ArrayList<Integer>();

    public GridTableButtonlDelegate(final LookupModifiable lm, final SystemButtonPanel systemButtonPanel) {
        this.lm = lm;
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        for (MatrixData matrixData : model.getConfigData().getMatrixDatas()) {
            matrixData.addChangedListener(systemButtonPanel);
        }
        // init the buttons 
        systemButtonPanel.handleChanged(null);
    }

    public boolean shouldBeEnabled() {

        synchronized (this) {
            boolean changed = false;
            // A null list disables the buttons without looking at the model.
            if (changedItems == null) {
                return false;
            }
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            for (MatrixData matrixData : model.getConfigData().getMatrixDatas()) {
                // The loop stops at the first matrix data entry equal to
                // THRESHOLD_UI_LOCAL_CHANGES, and the result is false when there are no entries.
                changed = matrixData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                if (changed) {
                    break;
                }
            }
            return changed;
        }
    }
}
