/*
 * Picks the request processor that background work should run on. When the window manager's lookup
 * holds a TabPanel, it returns the processor that SingleProcessRequestProcessor binds to that
 * panel; otherwise it returns the shared platform default.
 */
package de.welberen.draco.tera.common.runnable;

import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;

import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

public final class TeraRequestProcessor /* NO_UCD */ {

    private static final Logger LOG = Logger.getLogger(TeraRequestProcessor.class.getName());

    private TeraRequestProcessor() {
        // private constructor
    }
    
    public static RequestProcessor getDefault() {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // With no TabPanel in the lookup, work still runs, but on the general default processor.
        if (tabPanel != null) {
            return SingleProcessRequestProcessor.getDefault(tabPanel);
        } 
        LOG.info("No process id availabe, use RequestProcessor instead of SingleProcessRequestProcessor.");
        return RequestProcessor.getDefault();
    }
}
