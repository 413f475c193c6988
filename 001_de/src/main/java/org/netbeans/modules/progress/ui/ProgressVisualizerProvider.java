/*
 * Supplies the status line with the progress indicator component, asking the default
 * SwingController for it on each request.
 */
package org.netbeans.modules.progress.ui;

import java.awt.Component;

import org.netbeans.modules.progress.spi.SwingController;
import org.openide.awt.StatusLineElementProvider;

public final class ProgressVisualizerProvider implements StatusLineElementProvider {
    @Override
    public Component getStatusLineElement() {
        return SwingController.getDefault().getVisualComponent();
    }
}
