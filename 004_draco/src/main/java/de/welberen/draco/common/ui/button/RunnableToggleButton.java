/*
 * A toggle button that runs a Runnable obtained from its RunnableProvider whenever it is actioned,
 * fetching it anew each time. A missing provider or a null runnable is logged at INFO and the
 * action is skipped. The listener never touches the selection state, which the toggle handles by
 * itself.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.ui.runnable.RunnableProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToggleButton;

public class RunnableToggleButton extends JToggleButton {
    
    private static final Logger LOG = Logger.getLogger(RunnableToggleButton.class.getName());
    
    /**
     * Null until set. The listener reads it on each action, so it can be replaced at any time.
     */
    private RunnableProvider runnableProvider = null;

    public RunnableToggleButton(String title) {
        super(title);
        addActionListener(new RunnableActionListener(this));
    }

    public final RunnableProvider getRunnableProvider() {
        return runnableProvider;
    }

    public final void setRunnableProvider(final RunnableProvider runnableProvider) {
        this.runnableProvider = runnableProvider;
    }

    private static final class RunnableActionListener implements ActionListener {
        private final RunnableToggleButton runnableButton;
        
        public RunnableActionListener(final RunnableToggleButton button) {
            this.runnableButton = button;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            RunnableProvider rProvider = runnableButton.getRunnableProvider();
            if (null == rProvider) {
                LOG.log(Level.INFO, "no RunnableProvider to get a Runnable from to run it");
                return;
            }
            Runnable runnable = rProvider.createRunnable();
            if (null == runnable) {
                LOG.log(Level.INFO, "did not get a Runnable from the RunnableProvider {0}", rProvider.getClass().getName());
                return;
            }
            // Runs synchronously within the listener call, so the caller waits for it to finish.
            runnable.run();
        }
    }
}
