/*
 * Chooses the RequestProcessor for background work. When the searched lookup holds a TabPanel, the
 * SingleProcessRequestProcessor bound to that panel is returned; otherwise an INFO message is
 * logged and the global default processor is used. The two overloads differ only in which lookup
 * they search.
 */
package de.welberen.draco.tera.common.runnable;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;

import org.openide.util.RequestProcessor;

public final class TeraRequestProcessor {

    private static final System.Logger LOG = System.getLogger(TeraRequestProcessor.class.getName());

    private TeraRequestProcessor() { }

    public static RequestProcessor getDefault(LookupModifiable modifiable) {
        TabPanel tabPanel = modifiable.getLookup().lookup(TabPanel.class);
        if (null != tabPanel) {
            return SingleProcessRequestProcessor.getDefault(tabPanel);
        }
        LOG.log(System.Logger.Level.INFO, "No process id availabe, use RequestProcessor instead of SingleProcessRequestProcessor.");
        return RequestProcessor.getDefault();
    }

    /**
     * Searches the window manager's lookup instead of a caller-supplied one.
     */
    @Deprecated
    public static RequestProcessor getDefault() {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (null != tabPanel) {
            return SingleProcessRequestProcessor.getDefault(tabPanel);
        }
        LOG.log(System.Logger.Level.INFO, "No process id availabe, use RequestProcessor instead of SingleProcessRequestProcessor.");
        return RequestProcessor.getDefault();
    }
}
