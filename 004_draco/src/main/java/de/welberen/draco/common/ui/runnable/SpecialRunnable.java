/*
 * Runs a sequence of Runnables as the body of a LockingRunnable, wrapped by optional callbacks. A
 * starter runs first. Afterwards the finisher runs on normal completion, the aborter if the thread
 * was interrupted, or the failer if anything threw. Setters return this so calls can be chained
 * before dispatch.
 */
package de.welberen.draco.common.ui.runnable;

import java.awt.Component;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpecialRunnable<C extends Component> extends LockingRunnable<C> {

    private static final Logger LOG = Logger.getLogger(SpecialRunnable.class.getName());
    private transient Runnable[] runnables = null;
    private transient Runnable starter = null;
    private transient Runnable finisher = null;
    private transient Runnable aborter = null;
    private transient Runnable failer = null;

    public SpecialRunnable(C blockingComponent, DispatchMode dispatchMode) {
        super(blockingComponent, dispatchMode);
    }

    /**
     * Null or empty input throws IllegalArgumentException. If this is never called, only the
     * starter and then the finisher or aborter run.
     */
    public SpecialRunnable setRunnables(Runnable... runnables) {
        if (null != runnables && 0 != runnables.length) {
            this.runnables = runnables;
            return this;
        }
        throw new IllegalArgumentException("Need runnables to execute");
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
        // Any Throwable is logged and routed to runFailer, including one thrown by the starter,
        // finisher or aborter.
        try {
            runStarter();
            if (null != runnables) {
                // The flag is checked before each step, so an interrupt skips the remaining
                // runnables but not the current one. isInterrupted leaves the flag set.
                for (Iterator<Runnable> it = Arrays.asList(runnables).iterator(); it.hasNext() && !Thread.currentThread().isInterrupted();) {
                    Runnable runnable = it.next();
                    runnable.run();
                }
            }
            if (Thread.currentThread().isInterrupted()) {
                runAborter();
            } else {
                runFinisher();
            }
        } catch (Throwable throwable) {
            // do some logging and post failing UI handling
            LOG.log(Level.SEVERE, null, throwable);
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

    /**
     * Without a failer, a failure still runs the finisher, so cleanup placed there is reached.
     */
    private void runFailer() {
        if (null != failer) {
            failer.run();
        } else {
            runFinisher();
        }
    }

}
