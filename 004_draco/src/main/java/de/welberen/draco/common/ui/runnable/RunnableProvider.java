package de.welberen.draco.common.ui.runnable;

/**
 * Supplies a new Runnable each time it is asked, e.g. on each click of a RunnableButton.
 */
public interface RunnableProvider {

    /**
     * Creates the Runnable to run now.
     *
     * @return the Runnable to run, or null if there is nothing to run
     */
    Runnable createRunnable();

}
