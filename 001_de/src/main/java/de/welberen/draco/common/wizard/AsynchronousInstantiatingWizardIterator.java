/*
 * Adds the NetBeans asynchronous-instantiation marker to InstantiatingWizardIterator with no new
 * behaviour; its constructors pass panels, a prepared root node or nothing straight to the
 * superclass, and subclasses supply instantiate.
 */
package de.welberen.draco.common.wizard;

import org.openide.WizardDescriptor;

public abstract class AsynchronousInstantiatingWizardIterator
     extends InstantiatingWizardIterator
     implements WizardDescriptor.AsynchronousInstantiatingIterator<WizardDescriptor> {

    /** Creates a new instance of AsynchronousInstantiatingWizardIterator */
    public AsynchronousInstantiatingWizardIterator(WizardDescriptor.Panel<WizardDescriptor> ... panels) {
        super(panels);
    }

    public AsynchronousInstantiatingWizardIterator(WizardPanelNode rootPanelNode) {
        super(rootPanelNode);
    }

    public AsynchronousInstantiatingWizardIterator() {
    }


}
