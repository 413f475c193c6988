package de.welberen.draco.common.ui.wizard;

import org.openide.WizardDescriptor;

/**
 * Base class for instantiating Wizard iterators.<br>
 * The {@link #initialize(org.openide.WizardDescriptor) } method is final;
 * subclasses hook in through {@link #initializeImpl()} and
 * {@link #uninitializeImpl()}. The {@link #getData() accessor} provides the
 * {@link WizardDescriptor} passed at initialization.
 *
 *
 */
public abstract class InstantiatingWizardIterator extends BasicWizardIterator implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    /**
     * Non-null only between initialize and uninitialize.
     */
    private WizardDescriptor data = null;


    /**
     * Constructs an instance with a list of
     * {@link WizardDescriptor.Panel panels} that represent a logical
     * sequence.
     *
     *
     * @param panels the {@code WizardDescriptor.Panel} collection
     */
    @SafeVarargs
    public InstantiatingWizardIterator(final WizardDescriptor.Panel<WizardDescriptor>... panels) {
        // Same rules as the superclass: a null or empty array throws NullPointerException.
        super(panels);
    }

    /**
     * Constructs an instance with a user-provided
     * {@link WizardPanelNode root WizardPanelNode} serving as the representation
     * of prior states.
     */
    public InstantiatingWizardIterator(final WizardPanelNode rootPanelNode) {
        super(rootPanelNode);
    }

    /**
     * Constructs an instance with an empty root. The panels are created on the
     * first access, e.g. through the {@link #current()} method.
     */
    public InstantiatingWizardIterator() {
    }

    @Override
    public final void initialize(WizardDescriptor data) {
        // Assigned before the hook runs so initializeImpl() can already read getData().
        this.data = data;
        this.initializeImpl();
    }

    /**
     * Since {@link #initialize(org.openide.WizardDescriptor) } is final, this method can be used to initialize this object.
     *
     * @see #uninitializeImpl()
     */
    protected void initializeImpl() {
    }

    /**
     * Calls {@link #uninitializeImpl()} and releases the
     * {@link WizardDescriptor wizard data}.
     *
     *
     * @see #uninitializeImpl()
     */
    @Override
    public void uninitialize(WizardDescriptor data) {
        // The hook runs before the data is released so it can still read getData(); the passed
        // descriptor is ignored and the stored one is cleared.
        this.uninitializeImpl();
        this.data = null;
    }

    /**
     * Called by {@link #uninitialize(org.openide.WizardDescriptor) } before the data is released; can be used to unlink/persist objects delivered by the assigned
     * {@link WizardDescriptor descriptor}.<br>
     *
     * @see #initializeImpl()
     */
    protected void uninitializeImpl() {
    }

    /**
     * Returns null before initialize and after uninitialize.
     */
    public final WizardDescriptor getData() {
        return data;
    }
}
