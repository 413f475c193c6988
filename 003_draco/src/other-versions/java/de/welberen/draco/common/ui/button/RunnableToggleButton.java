/*
 * A toggle button that, on each action event, asks its RunnableProvider for a new Runnable and
 * runs it synchronously on the dispatching thread. The selected state changes as for any
 * JToggleButton; the listener does not look at it, so both selecting and deselecting run a
 * Runnable. A missing provider or a null Runnable is only logged at INFO level.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.runnable.RunnableProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToggleButton;

public class RunnableToggleButton extends JToggleButton {
    private static final Logger LOG = Logger.getLogger(RunnableToggleButton.class.getName());
    
    private RunnableProvider runnableProvider = null;
    
    public RunnableToggleButton(String text) {
        super(text);
        // The provider is looked up at click time, so it can be set after construction.
        addActionListener(new RunnableActionListener(this));
    }
    
    public final RunnableProvider getRunnableProvider() {
        return runnableProvider;
    }
    
    public final void setRunnableProvider(RunnableProvider runnableProvider) {
        this.runnableProvider = runnableProvider;
    }
    
    private static final class RunnableActionListener implements ActionListener {
        private final RunnableToggleButton runnableButton;
        RunnableActionListener(RunnableToggleButton runnableButton) {
            this.runnableButton = runnableButton;
        }
        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            final RunnableProvider rProvider = runnableButton.getRunnableProvider();
            if (null == rProvider) {
                LOG.log(Level.INFO, "no RunnableProvider to get a Runnable from to run it");
                return;
            }
            // A new Runnable is requested for every toggle.
            final Runnable runnable = rProvider.createRunnable();
            if (null == runnable) {
                LOG.log(Level.INFO, "did not get a Runnable from the RunnableProvider {0}", rProvider.getClass().getName());
                return;
            }
            runnable.run();
        }//actionPerformed
    }//RunnableActionListener
    
}//RunnableToggleButton
