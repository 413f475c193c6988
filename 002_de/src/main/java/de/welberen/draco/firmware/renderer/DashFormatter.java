/*
 * Supplies progress bar text: none below 1 percent, then a fixed dash.
 */
package de.welberen.draco.firmware.renderer;

import de.welberen.draco.common.ui.progress.ProgressBar;

public final class DashFormatter implements ProgressBar.Formatter {
    
    @Override
    public String getString(final ProgressBar progressBar) {
        // Truncates toward zero, so 0.009 complete gives 0.9, which becomes 0.
        final int percent = Double.valueOf(100.0 * progressBar.getPercentComplete()).intValue();
        
        if (0 == percent) {
            return null;
        }
        
        return " - ";
    }
}
