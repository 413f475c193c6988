package de.welberen.draco.multiviewer.common.runnable;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;

import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

/**
 * Delivers a {@link SingleProcessRequestProcessor} for the current {@link TabPanel},
 * or the default {@link RequestProcessor} if no tab panel is available.
 *
 */
public final class MultiviewerRequestProcessor {

  private static final Logger LOG = Logger.getLogger(MultiviewerRequestProcessor.class.getName());

  private MultiviewerRequestProcessor() {
    // prevent instantiation
  }

  /**
   * Get the {@link RequestProcessor} for the tab panel found in the given lookup.
   *
   * @param lm LookupModifiable
   * @return RequestProcessor
   *
   */
  public static RequestProcessor getDefault(LookupModifiable lm) {
    TabPanel tabPanel = lm.getLookup().lookup(TabPanel.class);
    if (tabPanel != null) {
      // Work for this tab panel goes to the SingleProcessRequestProcessor bound to that panel.
      return SingleProcessRequestProcessor.getDefault(tabPanel);
    } else {
      LOG.info("No process id availabe, use RequestProcessor instead of SingleProcessRequestProcessor."); // NOI18N
    }
    // Shared default processor, used only when the lookup holds no TabPanel.
    return RequestProcessor.getDefault();
  }

  /**
   * @deprecated use {@link #getDefault(LookupModifiable)} instead.
   * @return RequestProcessor
   *
   */
  @Deprecated
  public static RequestProcessor getDefault() {
    // Uses the global window manager lookup, so the result depends on which tab panel it currently
    // holds, not on the caller.
    TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
    if (tabPanel != null) {
      return SingleProcessRequestProcessor.getDefault(tabPanel);
    } else {
      LOG.info("No process id availabe, use RequestProcessor instead of SingleProcessRequestProcessor."); // NOI18N
    }
    return RequestProcessor.getDefault();
  }

}
