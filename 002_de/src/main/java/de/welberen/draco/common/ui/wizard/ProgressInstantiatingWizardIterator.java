/*
 * Ties the iterator chain to the platform's progress-reporting instantiation contract. The plain
 * no-argument instantiate is sealed to always throw, so instantiation goes through the
 * progress-handle variant that subclasses implement.
 */
package de.welberen.draco.common.ui.wizard;

import de.welberen.draco.common.wizard.WizardPanelNode;

import java.io.IOException;
import java.util.Set;

import org.openide.WizardDescriptor;

public abstract class ProgressInstantiatingWizardIterator extends AsynchronousInstantiatingWizardIterator implements WizardDescriptor.ProgressInstantiatingIterator<WizardDescriptor>{

    @SafeVarargs
    public ProgressInstantiatingWizardIterator(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        super(panels);
    }

    public ProgressInstantiatingWizardIterator(WizardPanelNode rootPanelNode) {
        super(rootPanelNode);
    }

    public ProgressInstantiatingWizardIterator() {
    }

    @Override
    public final Set instantiate() throws IOException {
        throw new IllegalStateException("The Iterator is of type progress. Method is unused.");
    }
        
}
