/*
 * Drag-and-drop handler that treats dropped names with one firmware extension as a new update
 * path. It passes every other name to the application-wide DragAndDropManager found in the window
 * manager's lookup. One constructor keeps a lookup and resolves the switch model at drop time; the
 * other keeps a FirmwareAnalyzer directly, so only one of lm and firmwareAnalyzer is set.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.File;

public class DefaultDragAndDropManager extends DragAndDropManager {
    
    private LookupModifiable lm = null;
    private TeraExtension extension;
    private FirmwareAnalyzer firmwareAnalyzer = null;

    public DefaultDragAndDropManager(final LookupModifiable lm, final TeraExtension extension) {
        this.lm = lm;
        this.extension = extension;
    }

    public DefaultDragAndDropManager(final FirmwareAnalyzer firmwareAnalyzer, final TeraExtension extension) {
        this.firmwareAnalyzer = firmwareAnalyzer;
        this.extension = extension;
    }
    
    @Override
    public boolean validate(final String fileName) {
        // Takes the global manager's verdict, or true when none is registered, and returns false
        // for any name ending in this extension.
        final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        boolean result = true;
        if (dndManager != null) {
            result = dndManager.validate(fileName);
        }
        return result && !fileName.endsWith(extension.getExtension());
    }

    @Override
    public boolean loader(final String fileName) {
        // A matching name counts as handled and returns true even when neither a model nor an
        // analyzer is available, in which case nothing is stored.
        if (fileName.endsWith(extension.getExtension())) {
            if (lm != null) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    model.getFirmwareData().setUpdatePath(new File(fileName), extension);
                }
            } else if (firmwareAnalyzer != null) {
                firmwareAnalyzer.setUpdatePath(new File(fileName), extension);
            }
            return true;
        }
        // Every other name goes to the global manager; without one, the drop is refused.
        final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        if (dndManager != null) {
            return dndManager.loader(fileName);
        }
        return false;
    }
}
