/*
 * Marks the iterator as progress-instantiating for the NetBeans wizard; the plain instantiate is
 * sealed to throw IllegalStateException, so subclasses put their work into the interface's
 * instantiate variant that takes a progress handle.
 */
package de.welberen.draco.common.wizard;

import java.io.IOException;
import java.util.Set;

import org.openide.WizardDescriptor;

public abstract class ProgressInstantiatingWizardIterator
     extends AsynchronousInstantiatingWizardIterator
     implements WizardDescriptor.ProgressInstantiatingIterator<WizardDescriptor> {

    public ProgressInstantiatingWizardIterator(WizardDescriptor.Panel<WizardDescriptor> ... panels) {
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
