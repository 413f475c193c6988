/*
 * Base for work tied to a Swing component. run() first moves execution to the thread its
 * DispatchMode names. Then, if the component is enabled, it optionally disables it for the
 * duration and calls runImpl. By default it holds a lock shared by all instances of the same
 * subclass. With useEnabler, a run that arrives while another holds the component disabled returns
 * without working.
 */
package de.welberen.draco.common.ui.runnable;

import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.swing.SwingHelper;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

public abstract class LockingRunnable<C extends Component> implements Runnable {

    private static final Logger LOG = Logger.getLogger(LockingRunnable.class.getName());

    private final transient C blockingComponent;
    private final DispatchMode dispatchMode;
    /**
     * False only for LATER_ON_EDT, until the first run() posts itself. The flag is never reset, so
     * later run() calls on the same instance execute directly on the calling thread.
     */
    private boolean dispatched;
    private boolean sync;
    private boolean useEnabler;
    private RequestProcessor rp;

    public LockingRunnable(C blockingComponent, DispatchMode dispatchMode) {
        this(blockingComponent, dispatchMode, true);
    }

    public LockingRunnable(C blockingComponent, RequestProcessor rp, boolean useEnabler) {
        // Supplying a RequestProcessor forces OFF_EDT; the processor receives the work when run()
        // is called on the EDT.
        this(blockingComponent, DispatchMode.OFF_EDT, useEnabler);
        this.rp = rp;
    }

    public LockingRunnable(C blockingComponent, DispatchMode dispatchMode, boolean useEnabler) {
        this.blockingComponent = blockingComponent;
        // Null is treated as RUN, which executes on whichever thread calls run().
        this.dispatchMode = null == dispatchMode ? DispatchMode.RUN : dispatchMode;
        this.dispatched = !DispatchMode.LATER_ON_EDT.equals(this.dispatchMode);
        this.useEnabler = useEnabler;
        sync = true;
    }

    public final C getBlockingComponent() {
        return blockingComponent;
    }

    @Override
    public final void run() {
        // Each reposting branch posts this, so run() is entered again on the target thread and
        // then falls through to runner(). For example, ON_EDT called from a worker goes through
        // invokeLater, while LATER_ON_EDT posts once even from the EDT.
        if (DispatchMode.ON_EDT.equals(dispatchMode) && !SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
        } else if (DispatchMode.LATER_ON_EDT.equals(dispatchMode) && !dispatched) {
            dispatched = true;
            SwingUtilities.invokeLater(this);
        } else if (DispatchMode.OFF_EDT.equals(dispatchMode) && SwingUtilities.isEventDispatchThread()) {
            if (rp != null) {
                rp.post(this);
            } else {
                // Without a supplied processor, a new one named by toString() is created for each
                // dispatch.
                new RequestProcessor(toString()).post(this);
            }
        } else {
            runner();
        }
    }

    private void runner() {
        // If the component is disabled, the work is skipped; blockingComponent must be non-null
        // here.
        if (!blockingComponent.isEnabled()) {
            return;
        }
        if (useEnabler) {
            // The finally block re-enables the component even when runImpl throws.
            try {
                //disable component before we run the programm
                enableComponent(false);
                runSerialized();
            } finally {
                enableComponent(true);
            }
        } else {
            runSerialized();
        }
    }

    private void runSerialized() {
        if (isSynchronized()) {
            // Locks on the runtime class, so all instances of the same subclass run one at a
            // time. It is not held while the component is enabled or disabled on the EDT.
            synchronized (getClass()) {
                runImpl();
            }
        } else {
            runImpl();
        }
    }

    /**
     * Defaults to true; false lets instances of the same subclass run runImpl concurrently.
     */
    public void setSynchronized(boolean sync) {
        this.sync = sync;
    }

    public boolean isSynchronized() {
        return sync;
    }

    private void enableComponent(boolean enabled) {
        try {
            // An interruption or an exception from the enabler is logged and swallowed, so the
            // caller proceeds anyway.
            SwingHelper.invokeAndWait(new ComponentEnabler(blockingComponent, enabled));
        } catch (InterruptedException ex) {
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    protected abstract void runImpl();

    public static enum DispatchMode {

        RUN, ON_EDT, LATER_ON_EDT, OFF_EDT;

    }

    private static class ComponentEnabler implements Runnable {

        private final Component component;
        private final boolean enabled;

        public ComponentEnabler(Component component, boolean enabled) {
            this.component = component;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            ComponentUtility.enableComponentsRecursive(component, enabled);
        }

    }

}
