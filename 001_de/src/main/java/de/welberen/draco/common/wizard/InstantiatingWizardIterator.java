/*
 * Keeps the WizardDescriptor passed to initialize so subclasses can read it through getData, and
 * clears it again in uninitialize. Subclasses hook in through initializeImpl, which runs after the
 * descriptor is stored, and uninitializeImpl, which runs while it is still set.
 */
package de.welberen.draco.common.wizard;

import org.openide.WizardDescriptor;

public abstract class InstantiatingWizardIterator
     extends BasicWizardIterator
     implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    private WizardDescriptor data = null;

    /** Creates a new instance of InstantiatingWizardIterator */
    public InstantiatingWizardIterator(WizardDescriptor.Panel<WizardDescriptor> ... panels) {
        super(panels);
    }

    public InstantiatingWizardIterator(WizardPanelNode rootPanelNode) {
        super(rootPanelNode);
    }

    public InstantiatingWizardIterator() {
    }

    @Override
    public final void initialize(WizardDescriptor data) {
        this.data = data;
        initializeImpl();
    }

    protected void initializeImpl() {
        // no implementation
    }

    @Override
    public void uninitialize(WizardDescriptor data) {
        uninitializeImpl();
        this.data = null;
    }

    protected void uninitializeImpl() {
        // Nothing to do for now!
    }

    public final WizardDescriptor getData() {
        return data;
    }

}
