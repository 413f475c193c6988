/*
 * Adds the progress-reporting instantiation contract on top of the asynchronous iterator, passing
 * each constructor form straight to it and blocking the plain instantiate().
 */
package de.welberen.draco.common.ui.wizard;

import java.io.IOException;
import java.util.Set;

import org.openide.WizardDescriptor;

public abstract class ProgressInstantiatingWizardIterator extends AsynchronousInstantiatingWizardIterator
        implements WizardDescriptor.ProgressInstantiatingIterator<WizardDescriptor> {

    @SafeVarargs
    public ProgressInstantiatingWizardIterator(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        super(panels);
    }

    public ProgressInstantiatingWizardIterator(WizardPanelNode rootPanelNode) {
        super(rootPanelNode);
    }

    public ProgressInstantiatingWizardIterator() {
    }

    /**
     * Unused, since
     * {@link #instantiate(org.netbeans.api.progress.ProgressHandle)} is invoked instead.
     *
     * @throws IllegalStateException if called
     */
    @Override
    public final Set instantiate() throws IOException {
        // Always throws, so every caller must go through the progress-handle variant that concrete
        // subclasses provide.
        throw new IllegalStateException("The Iterator is of type progress. Method is unused.");
    }
}
