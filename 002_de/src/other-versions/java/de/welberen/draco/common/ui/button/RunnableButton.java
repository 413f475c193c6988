/*
 * A JButton that, on each click, asks its current RunnableProvider for a Runnable and runs it. The
 * provider may be set, replaced or cleared at any time.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.runnable.RunnableProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class RunnableButton extends JButton {

    private static final System.Logger LOG = System.getLogger(RunnableButton.class.getName());
    private RunnableProvider runnableProvider = null;

    public RunnableButton(String title) {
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

        private final RunnableButton runnableButton;

        RunnableActionListener(RunnableButton button) {
            this.runnableButton = button;
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // The provider is read at click time, so one set after construction takes effect; a
            // missing provider or a null Runnable is only logged at INFO.
            final RunnableProvider rProvider = runnableButton.getRunnableProvider();
            if (null == rProvider) {
                RunnableButton.LOG.log(System.Logger.Level.INFO, "no RunnableProvider to get a Runnable from to run it");
                return;
            }

            final Runnable runnable = rProvider.createRunnable();
            if (null == runnable) {
                RunnableButton.LOG.log(System.Logger.Level.INFO, "did not get a Runnable from the RunnableProvider {0}", rProvider.getClass().getName());
                return;
            }
            // Runs synchronously on the thread delivering the action event, which for user clicks
            // is the Swing event dispatch thread, so the UI waits until it returns.
            runnable.run();
        }

    }

}
