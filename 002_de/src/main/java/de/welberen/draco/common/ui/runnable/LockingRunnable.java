package de.welberen.draco.common.ui.runnable;

import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.swing.SwingHelper;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

/**
 * This implementation disable the fed component entirely (all children and
 * such are also disabled) as long as the runner is running. For some swing-gui
 * components, this can be a annoyment. You should make sure beforehand, that
 * the feed component is allowed to be disabled for the duration of the runner.
 * The only way to side-step this problem is to disable the subcomponents
 * manually in the subclass, using a convenience method that can find and modify
 * the components.
 */
public abstract class LockingRunnable<C extends Component> implements Runnable {

    private static final System.Logger LOG = System.getLogger(LockingRunnable.class.getName());

    public enum DispatchMode {
        RUN,
        ON_EDT,
        LATER_ON_EDT,
        OFF_EDT;
    }

    private final transient C blockingComponent;

    private final DispatchMode dispatchMode;

    private boolean dispatched;

    private boolean sync;

    private boolean useEnabler;

    private RequestProcessor rp;

    public LockingRunnable(final C blockingComponent, final DispatchMode dispatchMode) {
        this(blockingComponent, dispatchMode, true);
    }

    public LockingRunnable(final C blockingComponent, final RequestProcessor rp, boolean useEnabler) {
        this(blockingComponent, DispatchMode.OFF_EDT, useEnabler);
        this.rp = rp;
    }

    public LockingRunnable(final C blockingComponent, final DispatchMode aDispatchMode, boolean useEnabler) {
        this.blockingComponent = blockingComponent;
        // A null mode means RUN, which executes on the calling thread.
        this.dispatchMode = null == aDispatchMode ? DispatchMode.RUN : aDispatchMode;
        // Only LATER_ON_EDT starts undispatched, so its first run() reposts once to the EDT.
        this.dispatched = !DispatchMode.LATER_ON_EDT.equals(this.dispatchMode);
        this.useEnabler = useEnabler;
        this.sync = true;
    }

    public final C getBlockingComponent() {
        return blockingComponent;
    }

    @Override
    public final void run() {
        // run() may re-post itself; the branches decide which thread finally calls runner().
        if (DispatchMode.ON_EDT.equals(dispatchMode) && !SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
        } else if (DispatchMode.LATER_ON_EDT.equals(dispatchMode) && !dispatched) {
            // The flag is set before reposting so the reposted call executes instead of posting
            // again. Every later run() with LATER_ON_EDT executes directly.
            dispatched = true;
            SwingUtilities.invokeLater(this);
        } else if (DispatchMode.OFF_EDT.equals(dispatchMode) && SwingUtilities.isEventDispatchThread()) {
            if (rp != null) {
                rp.post(this);
            } else {
                new RequestProcessor(toString()).post(this);
            }
        } else {
            runner();
        }
    }

    public void postEnable() {
    }

    private void runner() {
        // Skips silently if the component is already disabled. This also keeps a second run from
        // starting while one holds it disabled.
        if (!blockingComponent.isEnabled()) {
            return;
        }

        if (useEnabler) {
            try {
                // The finally block re-enables the component even if runImpl throws. postEnable
                // runs only after normal completion.
                enableComponent(false);
                runSerialized();
            } finally {
                enableComponent(true);
            }
            postEnable();
        } else {
            runSerialized();
        }
    }

    private void runSerialized() {
        if (isSynchronized()) {
            // The class lock serializes synchronized runs across all LockingRunnable
            // instances, not just this one. It is not held while the component is
            // enabled or disabled on the EDT.
            synchronized (LockingRunnable.class) {
                runImpl();
            }
        } else {
            runImpl();
        }
    }

    public void setSynchronized(boolean sync) {
        this.sync = sync;
    }

    public boolean isSynchronized() {
        return sync;
    }

    private void enableComponent(boolean enabled) {
        try {
            // Failures are logged only; the run continues with the component state unchanged.
            SwingHelper.invokeAndWait(new ComponentEnabler(blockingComponent, enabled));
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
        }
    }

    protected abstract void runImpl();

    private static class ComponentEnabler implements Runnable {

        private final Component component;
        private final boolean enabled;

        ComponentEnabler(final Component component, final boolean enabled) {
            this.component = component;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            ComponentUtility.enableComponentsRecursive(component, enabled);
        }
    }
}
