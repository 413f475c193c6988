/*
 * Runs a starter, then the hooked runnables in order, then a finisher, or an aborter if the thread
 * was interrupted. Any throwable along the way goes to the failer instead. All of this happens
 * inside the runImpl hook, so it runs on the thread and under the locking that LockingRunnable
 * sets up.
 */
package de.welberen.draco.common.ui.runnable;

import java.awt.Component;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A LockingRunnable that offer some advanced operations for running.
 * <p>
 * First, you can hook in runnables to be run after another. In addition, there
 * are other runnables for starting, finishing, aborting and failing.
 */
public class SpecialRunnable<C extends Component> extends LockingRunnable<C> {

    private static final System.Logger LOG = System.getLogger(SpecialRunnable.class.getName());

    private transient Runnable[] runnables = null;
    private transient Runnable starter = null;
    private transient Runnable finisher = null;
    private transient Runnable aborter = null;
    private transient Runnable failer = null;

    public SpecialRunnable(C blockingComponent, final DispatchMode dispatchMode) {
        super(blockingComponent, dispatchMode);
    }

    public SpecialRunnable setRunnables(Runnable... runnables) {
        // Rejects a null or empty array up front; without setRunnables only the starter and the
        // end hooks run.
        if (null == runnables || 0 == runnables.length) {
            throw new IllegalArgumentException("Need runnables to execute");
        }
        this.runnables = runnables;
        return this;
    }

    public SpecialRunnable setStarter(Runnable starter) {
        this.starter = starter;
        return this;
    }

    public SpecialRunnable setFinisher(Runnable finisher) {
        this.finisher = finisher;
        return this;
    }

    public SpecialRunnable setAborter(Runnable aborter) {
        this.aborter = aborter;
        return this;
    }

    public SpecialRunnable setFailer(Runnable failer) {
        this.failer = failer;
        return this;
    }

    @Override
    protected void runImpl() {
        try {
            runStarter();
            if (null != runnables) {
                final Iterator<Runnable> it = Arrays.asList(runnables).iterator();
                // The interrupt flag is checked before each runnable but not cleared, so the check
                // after the loop still sees it and picks the aborter.
                while (it.hasNext() && !Thread.currentThread().isInterrupted()) {
                    final Runnable runnable = it.next();
                    runnable.run();
                }
            }
            if (Thread.currentThread().isInterrupted()) {
                runAborter();
            } else {
                runFinisher();
            }
        } catch (Throwable t) {
            LOG.log(System.Logger.Level.ERROR, "", t);
            runFailer();
        }
    }

    private void runStarter() {
        if (null != starter) {
            starter.run();
        }
    }

    private void runFinisher() {
        if (null != finisher) {
            finisher.run();
        }
    }

    private void runAborter() {
        if (null != aborter) {
            aborter.run();
        }
    }

    private void runFailer() {
        // With no failer set, the finisher runs instead, so cleanup placed there also happens
        // after an error.
        if (null != failer) {
            failer.run();
        } else {
            runFinisher();
        }
    }

}
