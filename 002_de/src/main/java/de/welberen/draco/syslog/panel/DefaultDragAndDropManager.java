/*
 * Routes dropped files for the syslog panel. A file whose lowercased name ends with the given
 * extension is imported into the panel as CSV; any other file goes to the DragAndDropManager found
 * in the window manager's lookup, if there is one.
 */
package de.welberen.draco.syslog.panel;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropManager;

import java.io.File;

public class DefaultDragAndDropManager extends DragAndDropManager {

    private final JPanelSyslog panel;
    private final Extension extension;

    public DefaultDragAndDropManager(JPanelSyslog panel, Extension extension) {
        this.extension = extension;
        this.panel = panel;
    }

    /**
     * Accepts a name only when the global manager, if present, accepts it and the name does not
     * end with this manager's extension; with no global manager, only the extension test applies.
     */
    @Override
    public boolean validate(String fileName) {
        DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        boolean result = true;
        if (dndManager != null) {
            result = dndManager.validate(fileName);
        }
        return result && !fileName.toLowerCase().endsWith(extension.getExtension());
    }

    @Override
    public boolean loader(String fileName) {
        if (fileName.toLowerCase().endsWith(extension.getExtension())) {
            panel.importCsv(new File(fileName));
            return true;
        }
        DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        if (dndManager != null) {
            return dndManager.loader(fileName);
        }
        // Without a global manager, a file that is not of this extension is reported as not
        // loaded.
        return false;
    }
}
