/*
 * A JToggleButton that, on each click, asks its current RunnableProvider for a Runnable and runs
 * it. The provider may be set, replaced or cleared at any time.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.runnable.RunnableProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

public class RunnableToggleButton extends JToggleButton {

    private static final System.Logger LOG = System.getLogger(RunnableToggleButton.class.getName());
    private RunnableProvider runnableProvider = null;

    public RunnableToggleButton(String title) {
        super(title);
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

        RunnableActionListener(RunnableToggleButton button) {
            this.runnableButton = button;
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // The provider is read at click time, and a new Runnable is requested on every click;
            // a missing provider or a null Runnable is only logged at INFO.
            final RunnableProvider rProvider = runnableButton.getRunnableProvider();
            if (null == rProvider) {
                RunnableToggleButton.LOG.log(System.Logger.Level.INFO, "no RunnableProvider to get a Runnable from to run it");
                return;
            }

            final Runnable runnable = rProvider.createRunnable();
            if (null == runnable) {
                RunnableToggleButton.LOG.log(System.Logger.Level.INFO, "did not get a Runnable from the RunnableProvider {0}", rProvider.getClass().getName());
                return;
            }
            // The toggle's selected state has already flipped when this runs and is not passed to
            // the Runnable; the call blocks the event dispatch thread for user clicks.
            runnable.run();
        }

    }

}
