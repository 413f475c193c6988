package de.welberen.draco.common.ui.runnable;

import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.swing.SwingHelper;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

/**
 * A Runnable that (optionally) disables the blocking component and its
 * children while its <code>runImpl</code> method executes. Nothing is run if
 * the blocking component is already disabled.
 */
public abstract class LockingRunnable<C extends Component> implements Runnable {

    /**
     * Define the way the threading has to be organized on calling this
     * runnable's {@link #run} method.
     */
    public enum DispatchMode {

        /** Run in the current thread. */
        RUN,
        /** Run on the Event Dispatcher Thread; queued via invokeLater when called from another thread. */
        ON_EDT,
        /** Only the 1st invocation is queued on the EDT. Further invocations run in the calling thread. */
        LATER_ON_EDT,
        /** Enforce running in a thread different from the Event Dispatcher Thread. */
        OFF_EDT
    };
    private static final Logger LOG = Logger.getLogger(LockingRunnable.class.getName());
    private final transient C blockingComponent;
    private final LockingRunnable.DispatchMode dispatchMode;
    private boolean dispatched;
    private boolean sync;
    private boolean useEnabler;
    private RequestProcessor rp;

    public LockingRunnable(C blockingComponent, DispatchMode dispatchMode) {
        this(blockingComponent, dispatchMode, true);
    }

    public LockingRunnable(C blockingComponent, RequestProcessor rp, boolean useEnabler) {
        this(blockingComponent, DispatchMode.OFF_EDT, useEnabler);
        this.rp = rp;
    }

    public LockingRunnable(C blockingComponent, DispatchMode dispatchMode, boolean useEnabler) {
        this.blockingComponent = blockingComponent;
        this.dispatchMode = null == dispatchMode ? DispatchMode.RUN : dispatchMode;
        // Only LATER_ON_EDT starts undispatched, so only its first run() is queued on the EDT.
        // Every other mode counts as dispatched from the start.
        this.dispatched = !DispatchMode.LATER_ON_EDT.equals(this.dispatchMode);
        this.useEnabler = useEnabler;
        this.sync = true;
    }

    public final C getBlockingComponent() {
        return blockingComponent;
    }

    /**
     * Dispatch according to the dispatch mode and then execute the actual run
     * method, re-enabling the components afterwards if the enabler is used.
     */
    @Override
    public final void run() {
        // This re-posts the same instance. When run() is called again on the EDT, the check fails
        // and execution falls through to the synchronized or plain branch.
        if (DispatchMode.ON_EDT.equals(dispatchMode) && !SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
        } else if (DispatchMode.LATER_ON_EDT.equals(dispatchMode) && !dispatched) {
            // The flag is set before queuing, so the queued call and all later calls run directly
            // instead of queuing again.
            dispatched = true;
            SwingUtilities.invokeLater(this);
        } else if (DispatchMode.OFF_EDT.equals(dispatchMode) && SwingUtilities.isEventDispatchThread()) {
            if(rp != null){
                rp.post(this);
            }
            else{
                // Without a supplied processor, each dispatch from the EDT creates a new
                // RequestProcessor named after this runnable.
                new RequestProcessor(toString()).post(this);
            }
        } else {
            this.runner();
        }
    }

    private void runner(){
        // A component that is already disabled, for example by another running instance, makes the
        // call a no-op.
        if (!blockingComponent.isEnabled()) {
            return;
        }
        if(useEnabler){
            try {
                enableComponent(false);
                runSerialized();
            }
            finally {
                // Re-enabling happens in finally, so the component comes back even when runImpl
                // throws.
                enableComponent(true);
            }
        }
        else{
            runSerialized();
        }
    }

    private void runSerialized(){
        if (isSynchronized()) {
            // This locks the class object, so all synchronized LockingRunnable instances run one
            // at a time, not just calls on this instance. It is not held while the component is
            // enabled or disabled on the EDT.
            synchronized (LockingRunnable.class) {
                runImpl();
            }
        }
        else{
            runImpl();
        }
    }

    /**
     * Whether all calls to {@link #runImpl} calls need to be executed in a
     * synchronized block. This is done on the class object: <code>synchronized(LockingRunnable.class) {}</code>.
     *
     * @param sync whether to synchronize the call
     */
    public void setSynchronized(boolean sync) {
        this.sync = sync;
    }

    /**
     * Returns whether the {@link #runImpl} calls are synchronized. This is done on
     * the class object: <code>synchronized(LockingRunnable.class) {}</code>.
     *
     * @return whether the call are synchronized. Default implementation
     * returns a synchronized call.
     */
    public boolean isSynchronized() {
        return sync;
    }

    private void enableComponent(boolean enabled) {
        try {
            SwingHelper.invokeAndWait(new ComponentEnabler(blockingComponent, enabled));
        } catch (InterruptedException | InvocationTargetException ex) {
            // An interruption or failure while toggling is only logged, so runImpl still runs.
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    protected abstract void runImpl();

    private static class ComponentEnabler implements Runnable {

        private final Component component;
        private final boolean enabled;

        ComponentEnabler(Component component, boolean enabled) {
            this.component = component;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            ComponentUtility.enableComponentsRecursive(component, enabled);
        }
    }
}
