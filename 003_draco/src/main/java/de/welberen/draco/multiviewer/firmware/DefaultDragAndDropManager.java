/*
 * Handles files dropped onto a firmware panel. Names ending with the panel's extension set the
 * firmware update path, and all other names go to the DragAndDropManager found in the window
 * manager's lookup. The lookup constructor writes the path through the switch data model's
 * firmware data, while the analyzer constructor writes it straight to that analyzer. Only one of
 * lm and firmwareAnalyzer is set per instance.
 */
package de.welberen.draco.multiviewer.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.io.File;

public class DefaultDragAndDropManager extends DragAndDropManager {
    
    private LookupModifiable lm = null;
    private final MultiviewerExtension extension;
    private FirmwareAnalyzer firmwareAnalyzer = null;
    
    public DefaultDragAndDropManager(final LookupModifiable lm, final MultiviewerExtension extension) {
        this.lm = lm;
        this.extension = extension;
    }
    
    public DefaultDragAndDropManager(final FirmwareAnalyzer firmwareAnalyzer, final MultiviewerExtension extension) {
        this.firmwareAnalyzer  = firmwareAnalyzer;
        this.extension = extension;
    }

    @Override
    public boolean validate(final String fileName) {
        final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        final boolean result;
        if (dndManager != null) {
            result = dndManager.validate(fileName) && !fileName.endsWith(extension.getExtension());
        } else {
            result = !fileName.endsWith(extension.getExtension());
        }
        return result;
    }

    @Override
    public boolean loader(final String fileName) {
        // Matching files return true even when no model or analyzer was found and nothing was
        // stored.
        if (fileName.endsWith(extension.getExtension())) {
            if (lm != null) {
                final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
                if (model != null) {
                    model.getFirmwareData().setUpdatePath(new File(fileName), extension);
                }
            } else if (firmwareAnalyzer != null) {
                firmwareAnalyzer.setUpdatePath(new File(fileName), extension, true);
            }
            return true;
        } else {
            // Other names are delegated; with no global manager the drop returns false.
            final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
            if (dndManager != null) {
                return dndManager.loader(fileName);
            }
        }
        return false;
    }
}
