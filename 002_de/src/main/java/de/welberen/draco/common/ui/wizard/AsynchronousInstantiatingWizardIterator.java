/*
 * Joins the wizard-panel navigation of the base iterators with the platform's asynchronous
 * instantiation contract. It adds no behavior of its own, only passing each constructor form
 * through, so subclasses must supply the instantiation.
 */
package de.welberen.draco.common.ui.wizard;

import de.welberen.draco.common.wizard.WizardPanelNode;

import org.openide.WizardDescriptor;

public abstract class AsynchronousInstantiatingWizardIterator extends InstantiatingWizardIterator implements WizardDescriptor.AsynchronousInstantiatingIterator<WizardDescriptor> {

    @SafeVarargs
    public AsynchronousInstantiatingWizardIterator(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        super(panels);
    }

    public AsynchronousInstantiatingWizardIterator(WizardPanelNode rootPanelNode) {
        super(rootPanelNode);
    }

    public AsynchronousInstantiatingWizardIterator() {
    }

}
