/*
 * A button that, on each click, asks its RunnableProvider for a new Runnable and runs it at once,
 * on the thread that delivers the action event. The provider can be set or replaced at any time
 * through the setter. If no provider is set, or the provider returns null, the click is only
 * logged at INFO level.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.runnable.RunnableProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

public class RunnableButton extends JButton {
    private static final Logger LOG = Logger.getLogger(RunnableButton.class.getName());
    
    private RunnableProvider runnableProvider = null;
    
    public RunnableButton(String text) {
        super(text);
        // The listener holds this button and reads its provider again on every click, so a
        // provider set after construction is used.
        addActionListener(new RunnableActionListener(this));
    }
    
    public final RunnableProvider getRunnableProvider() {
        return runnableProvider;
    }
    
    public final void setRunnableProvider(RunnableProvider runnableProvider) {
        this.runnableProvider = runnableProvider;
    }
    
    private static final class RunnableActionListener implements ActionListener {
        private final RunnableButton runnableButton;
        RunnableActionListener(RunnableButton runnableButton) {
            this.runnableButton = runnableButton;
        }
        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            final RunnableProvider rProvider = runnableButton.getRunnableProvider();
            if (null == rProvider) {
                LOG.log(Level.INFO, "no RunnableProvider to get a Runnable from to run it");
                return;
            }
            // A fresh Runnable is requested per click instead of being cached.
            final Runnable runnable = rProvider.createRunnable();
            if (null == runnable) {
                LOG.log(Level.INFO, "did not get a Runnable from the RunnableProvider {0}", rProvider.getClass().getName());
                return;
            }
            runnable.run();
        }//actionPerformed
    }//RunnableActionListener
    
}//RunnableButton
