/*
 * Works like the plain runnable button, but as a toggle: each click flips the selected state and
 * then asks the current RunnableProvider for a new Runnable and runs it. A missing provider or a
 * null Runnable is logged at INFO and skipped, and the selection change stays in place.
 */
package de.welberen.draco.common.button;

import de.welberen.draco.common.ui.runnable.RunnableProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToggleButton;

public class RunnableToggleButton extends JToggleButton {
    
    private static final Logger LOG = Logger.getLogger(RunnableToggleButton.class.getName());
    
    private RunnableProvider runnableProvider = null;
    
    public RunnableToggleButton(final String title) {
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
            runnableButton = button;
        }
        
        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // The provider is read at click time, after the toggle has already flipped its
            // selected state.
            RunnableProvider rProvider = runnableButton.getRunnableProvider();
            if (null == rProvider) {
                LOG.log(Level.INFO, "no RunnableProvider to get a Runnable from to run it");
                return;
            }
            Runnable runnable = rProvider.createRunnable();
            if (null == runnable) {
                // The provider's class name is logged to identify which provider returned nothing.
                LOG.log(Level.INFO, "did not get a Runnable from the RunnableProvider {0}", rProvider.getClass().getName());
                return;
            }
            runnable.run();
        }
        
    }
    
}
