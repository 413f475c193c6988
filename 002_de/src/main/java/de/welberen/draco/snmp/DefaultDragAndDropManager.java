/*
 * Handles files dropped on the SNMP panel: names ending in the configured extension are imported
 * into the panel as CSV, and every other name goes to whichever DragAndDropManager the global
 * window lookup supplies. Both methods look that manager up again on each call, so it can appear
 * or change at runtime.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropManager;

import java.io.File;

public class DefaultDragAndDropManager extends DragAndDropManager {

    private final JPanelSnmp panel;
    private final Extension extension;

    public DefaultDragAndDropManager(JPanelSnmp panel, Extension extension) {
        this.extension = extension;
        this.panel = panel;
    }

    @Override
    public boolean validate(String fileName) {
        // With no global manager registered, validation starts from true and only the extension
        // check decides.
        final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
        boolean result = true;
        if (dndManager != null) {
            result = dndManager.validate(fileName);
        }

        // Only the file name is lower-cased, so the match ignores case just when getExtension
        // returns lower case; if it returns ".csv", "Traps.CSV" fails validation here though
        // loader imports it.
        return result && !fileName.toLowerCase().endsWith(extension.getExtension());
    }

    @Override
    public boolean loader(String fileName) {
        if (fileName.toLowerCase().endsWith(extension.getExtension())) {
            panel.importCsv(new File(fileName));
            return true;
        } else {
            // A false result tells the caller that nothing loaded the file.
            final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
            if (dndManager != null) {
                return dndManager.loader(fileName);
            } else {
                return false;
            }
        }
    }
}
