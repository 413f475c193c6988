/*
 * Keeps the WizardDescriptor passed to initialize, exposes it through getData, and wraps
 * initializeImpl and uninitializeImpl around it. initialize stores the data before its hook runs,
 * and uninitialize runs its hook before clearing the data, so both hooks can read getData.
 */
package de.welberen.draco.common.ui.wizard;

import de.welberen.draco.common.wizard.WizardPanelNode;

import org.openide.WizardDescriptor;

public abstract class InstantiatingWizardIterator extends BasicWizardIterator implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    /**
     * Null before initialize and after uninitialize.
     */
    private WizardDescriptor data = null;

    @SafeVarargs
    public InstantiatingWizardIterator(WizardDescriptor.Panel<WizardDescriptor>... panels) {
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
    }

    @Override
    public void uninitialize(WizardDescriptor data) {
        uninitializeImpl();
        this.data = null;
    }

    protected void uninitializeImpl() {
    }

    public final WizardDescriptor getData() {
        return data;
    }
}
