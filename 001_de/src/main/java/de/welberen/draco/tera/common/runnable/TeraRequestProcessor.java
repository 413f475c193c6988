/*
 * Picks the RequestProcessor that background work should run on: the single-process one for a
 * TabPanel when one can be found, otherwise the shared default processor, with the fallback logged
 * at INFO.
 */
package de.welberen.draco.tera.common.runnable;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;

import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

public final class TeraRequestProcessor {

    private static final Logger LOG = Logger.getLogger(TeraRequestProcessor.class.getName());

    private TeraRequestProcessor() {
    }

    /**
     * Looks up the TabPanel in lm's lookup; a null result switches to
     * RequestProcessor.getDefault() instead of the single-process variant.
     */
    public static RequestProcessor getDefault(LookupModifiable lm) {
        final TabPanel tabPanel = lm.getLookup().lookup(TabPanel.class);
        if (tabPanel != null) {
            return SingleProcessRequestProcessor.getDefault(tabPanel);
        } else {
            LOG.info("No process id availabe, use RequestProcessor instead of SingleProcessRequestProcessor.");
            return RequestProcessor.getDefault();
        }
    }

    /**
     * Makes the same choice as the overload above, but takes the TabPanel from the WindowManager's
     * global lookup.
     */
    @Deprecated
    public static RequestProcessor getDefault() {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (tabPanel != null) {
            return SingleProcessRequestProcessor.getDefault(tabPanel);
        } else {
            LOG.info("No process id availabe, use RequestProcessor instead of SingleProcessRequestProcessor.");
            return RequestProcessor.getDefault();
        }
    }

}
