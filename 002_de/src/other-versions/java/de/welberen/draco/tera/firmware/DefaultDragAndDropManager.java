/*
 * A drag-and-drop handler that treats dropped files ending in one firmware extension as a new
 * update path, and passes every other file name on to the global DragAndDropManager from the
 * WindowManager lookup. Either constructor sets one of two routes: through the LookupModifiable's
 * switch model, or straight to a given FirmwareAnalyzer. validate and loader both defer to the
 * global manager when one is registered.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.File;

public class DefaultDragAndDropManager extends DragAndDropManager {
    
    private LookupModifiable lm = null;
    
    private final TeraExtension extension;
    
    private FirmwareAnalyzer firmwareAnalyzer = null;

    public DefaultDragAndDropManager(LookupModifiable lm, TeraExtension extension) {
        this.lm = lm;
        this.extension = extension;
    }
    
    public DefaultDragAndDropManager(FirmwareAnalyzer firmwareAnalyzer, TeraExtension extension) {
        this.firmwareAnalyzer = firmwareAnalyzer;
        this.extension = extension;
    }

    @Override
    public boolean validate(String fileName) {
        // Without a global manager, validation starts as true. Names ending in this extension
        // always fail validation, even though loader handles them.
        DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        boolean result = true;
        if (dndManager != null) {
            result = dndManager.validate(fileName);
        }
        return result && !fileName.endsWith(extension.getExtension());
    }

    @Override
    public boolean loader(final String fileName) {
        // Returns true for a matching name even when neither lm nor firmwareAnalyzer is set and
        // nothing is loaded.
        if (fileName.endsWith(extension.getExtension())) {
            if (lm != null) {
                // The model route runs later on the request processor and does nothing if the
                // lookup holds no switch model at that time.
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    if (model != null) {
                        model.getFirmwareData().setUpdatePath(new File(fileName), extension);
                    }
                });
            } else if (firmwareAnalyzer != null) {
                // The analyzer route runs on the calling thread and passes true as the third
                // argument.
                firmwareAnalyzer.setUpdatePath(new File(fileName), extension, true);
            }
            return true;
        }

        DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        if (dndManager != null) {
            return dndManager.loader(fileName);
        }

        // A non-matching name with no global manager is refused.
        return false;
    }
    
}
