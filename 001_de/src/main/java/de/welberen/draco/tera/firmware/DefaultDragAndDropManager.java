/*
 * Drag-and-drop handling for one firmware extension. A dropped file with that extension becomes
 * the update path, stored through the switch model's firmware data when built with a lookup, or
 * directly on the analyzer otherwise. Any other file goes to the global DragAndDropManager in the
 * window manager's lookup, if one is registered.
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

    /**
     * Exactly one of lm and firmwareAnalyzer is set by each constructor; loader checks lm first.
     */
    private LookupModifiable lm = null;
    private TeraExtension extension;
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

        DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        boolean result = true;

        if (dndManager != null) {
            result = dndManager.validate(fileName);
        }

        // Names ending with this extension always validate as false; others take the global
        // manager's verdict, and true when none is registered.
        return result && !fileName.endsWith(extension.getExtension());
    }

    @Override
    public boolean loader(String fileName) {

        // The comparison is case-sensitive: unlike the chooser filter, the name is not
        // lower-cased.
        if (fileName.endsWith(extension.getExtension())) {
            if(lm != null) {
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    model.getFirmwareData().setUpdatePath(new File(fileName), extension);
                }
            }
            else if(firmwareAnalyzer != null) {
                // Stores the path with the flag true, which the lookup branch above does not pass.
                firmwareAnalyzer.setUpdatePath(new File(fileName), extension, true);
            }
            // Reports the drop as handled even when no model was found to store it.
            return true;
        } else {
            DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);

            if (dndManager != null) {
                return dndManager.loader(fileName);
            }
        }
        // Reached only for a file of another type when no global manager is registered.
        return false;
    }
}
