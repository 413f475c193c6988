package de.welberen.draco.common.ui.wizard;

import de.welberen.draco.common.feature.Nameable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.Parameters;

/**
 * Generic {@link org.openide.WizardDescriptor.Iterator Iterator} for a set of
 * {@link WizardDescriptor.Panel Wizard panels} organized as a tree of
 * {@link WizardPanelNode}s.<br>
 * The step names are taken from {@link Nameable#getName()} if the panel
 * implements {@link Nameable}, otherwise from the name of its component.<br>
 * Derived classes may provide their panels through
 * {@link #createWizardPanels(java.util.List)} or
 * {@link #createWizardPanels()}.<br>
 * This iterator does not implement the
 * {@link WizardDescriptor.InstantiatingIterator#instantiate() method}.<br>
 *
 */
public class BasicWizardIterator implements WizardDescriptor.Iterator<WizardDescriptor> {

    /**
     * The {@link WizardPanelNode} which tracks which panels are accessible from
     * the root of the Wizard.
     */
    private final BasicWizardIterator.RootPanelNode rootPanelNode;
    /**
     * The current panel node in the
     * {@link #rootPanelNode hierarchy of panels}.
     */
    private WizardPanelNode currentPanelNode;

    /**
     * Constructs an instance with a list of
     * {@link WizardDescriptor.Panel panels} that represent a logical
     * sequence.
     *
     *
     * @param panels the {@code WizardDescriptor.Panel} collection
     *
     * @throws NullPointerException if {@code panels} is {@code null} or
     * empty
     */
    @SafeVarargs
    public BasicWizardIterator(final WizardDescriptor.Panel<WizardDescriptor>... panels) {
        // A null or empty array is rejected with NullPointerException by createSequentialPanels.
        this(createSequentialPanels(panels));
    }

    /**
     * Constructs an instance with a user-provided
     * {@link WizardPanelNode root WizardPanelNode} serving as the representation
     * of prior states.
     */
    public BasicWizardIterator(final WizardPanelNode rootPanelNode) {
        // Wrapping adds the given node as the only child, which activates the root at once; the
        // root can no longer be altered afterwards.
        this.rootPanelNode = new BasicWizardIterator.RootPanelNode(rootPanelNode);
    }

    /**
     * Constructs an instance with an empty {@link RootPanelNode root}.<br>
     * The panels are created through {@link #createRootNode()} on the first
     * access, e.g. through the {@link #current()} method.
     */
    public BasicWizardIterator() {
        // The root stays inactive until the first access, which builds the panels through
        // createRootNode().
        this.rootPanelNode = new BasicWizardIterator.RootPanelNode();
    }


    /**
     * Provides the {@link WizardDescriptor.Panel graphical components} which
     * are suitable to the active state of the Wizard.
     *
     *
     * @return the graphical component which represents an active state of user
     * interaction
     */
    @Override
    public final WizardDescriptor.Panel<WizardDescriptor> current() {

        // Step names and index are written on every call so the wizard's step list follows the
        // current position; non-JComponent panels get no step data.
        if (this.getCurrentPanelNode().getPanel().getComponent() instanceof JComponent) {

            final JComponent jc = JComponent.class.cast(this.getCurrentPanelNode().getPanel().getComponent());

            /**
             * Append the step names and the current index to the respective
             * {@link JComponent}.
             */
            final String[] steps = BasicWizardIterator.getNames(this.getRootPanelNode());

            // The field can be read directly because getRootPanelNode() above has already
            // initialized it; -1 results if the current node is not on the root path.
            jc.putClientProperty("WizardPanel_contentSelectedIndex", this.getRootPanelNode().getPathNodes().indexOf(this.currentPanelNode));
            jc.putClientProperty("WizardPanel_contentData", steps);
        }

        return this.getCurrentPanelNode().getPanel();

    }

    /**
     * Retrieves an ID for the Wizard's current step. This may be organized as
     * presentable to the user or not.
     *
     *
     * @return the current {@link WizardPanelNode panel}'s identification string
     *
     * @see Nameable
     */
    @Override
    public final String name() {
        return BasicWizardIterator.getName(this.getCurrentPanelNode());
    }

    /**
     * Returns {@code true} if the Wizard has not yet reached their final step.
     *
     *
     * @return {@code true} if the current panel is not the last one
     */
    @Override
    public final boolean hasNext() {
        // Relies on a node's path list starting with the node itself, so more than one entry means
        // a following step exists.
        return this.getCurrentPanelNode().getPathNodes().size() > 1;
    }

    @Override
    public final boolean hasPrevious() {
        // A node missing from the root path gives -1 and so reports no previous step.
        return this.getRootPanelNode().getPathNodes().indexOf(this.getCurrentPanelNode()) > 0;
    }

    /**
     * Moves this {@link BasicWizardIterator instance} to the next step.
     */
    @Override
    public final void nextPanel() {
        final List<WizardPanelNode> nodes = this.getCurrentPanelNode().getPathNodes();
        // Index 1 is the successor of the current node; calling this while hasNext() is false
        // throws IndexOutOfBoundsException.
        setCurrentPanelNode(nodes.get(1));
    }

    /**
     * Moves this {@link BasicWizardIterator instance} to the previous step.
     */
    @Override
    public final void previousPanel() {
        final List<WizardPanelNode> rootPath = this.getRootPanelNode().getPathNodes();
        // At the first step the index becomes -1 and get throws, so callers must check
        // hasPrevious() first.
        this.setCurrentPanelNode(rootPath.get(rootPath.indexOf(this.getCurrentPanelNode()) - 1));
    }

    /**
     * Moves this {@link BasicWizardIterator instance} to the first step.
     */
    public final void firstPanel() {
        final List<WizardPanelNode> rootPath = this.getRootPanelNode().getPathNodes();
        this.setCurrentPanelNode(rootPath.get(0));
    }

    /**
     * No listeners are kept, so no change event ever reaches the wizard.
     */
    @Override
    public final void addChangeListener(ChangeListener cl) {
    }

    @Override
    public final void removeChangeListener(ChangeListener cl) {
    }

    /**
     * The derived class is expected to populate the given
     * {@link List collection} with the
     * {@link WizardDescriptor.Panel components} which can transmit to the user
     * the idea of a logical sequence. The order of components in the list is
     * decisive for the order of steps in the {@link BasicWizardIterator
     * Iterator}.
     *
     *
     * @param out the instance to be populated
     */
    protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> out) {

    }

    /**
     * Fallback consulted only when the list variant added nothing; null or an empty array makes
     * createRootNode throw IllegalStateException.
     */
    protected WizardDescriptor.Panel<WizardDescriptor>[] createWizardPanels() {
        return null;
    }

    protected WizardPanelNode createRootNode() {

        final List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();

        // The list variant takes precedence over the array variant.
        createWizardPanels(panels);

        if (panels.isEmpty()) {
            final WizardDescriptor.Panel<WizardDescriptor>[] wps = createWizardPanels();

            if (null == wps || 0 == wps.length) {
                throw new IllegalStateException("Cannot have a Wizard with no steps");
            }

            panels.addAll(Arrays.asList(wps));
        }

        if (panels.isEmpty()) {
            throw new IllegalStateException("Cannot have a Wizard with no steps");
        }

        return BasicWizardIterator.createSequentialPanels(panels);
    }

    private WizardPanelNode getCurrentPanelNode() {

        if (null == currentPanelNode) {

            if (this.rootPanelNode.isActive()) {
                this.setCurrentPanelNode(BasicWizardIterator.configureFirstPanel(this.rootPanelNode));
            } else {

                // Runs once: adding the child activates the root, and createRootNode may throw
                // IllegalStateException when no panels are supplied.
                final WizardPanelNode rootNode = this.createRootNode();
                this.rootPanelNode.addChildNode(rootNode);

                this.setCurrentPanelNode(BasicWizardIterator.configureFirstPanel(this.rootPanelNode));
            }
        }

        return currentPanelNode;

    }

    private void setCurrentPanelNode(WizardPanelNode currentPanelNode) {
        // Rejects null so navigation can never leave the iterator without a current node.
        Parameters.notNull("currentPanelNode", currentPanelNode);
        this.currentPanelNode = currentPanelNode;
    }

    private WizardPanelNode getRootPanelNode() {
        // Forces lazy creation of the panels before the root is read; every root access goes
        // through here.
        this.getCurrentPanelNode();
        return rootPanelNode;
    }


    /**
     * Constructs an instance using a list of
     * {@link WizardDescriptor.Panel panels} that represent a logical
     * sequence.
     *
     *
     * @param panels the non-empty {@code WizardDescriptor.Panel} collection
     *
     * @return a {@link WizardPanelNode} that represents a root node of a
     * sequential phase of user interaction
     *
     * @throws NullPointerException if {@code panels} is {@code null} or
     * empty
     */
    public static WizardPanelNode createSequentialPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        Parameters.notNull("panels", panels);
        // An empty list is mapped to null so it fails with the same NullPointerException as a null
        // list.
        Parameters.notNull("panels", panels.isEmpty() ? null : panels);
        final Iterator<WizardDescriptor.Panel<WizardDescriptor>> iterator = panels.iterator();
        // Builds a single chain: the first panel is the returned root and each later panel is the
        // child of the one before, e.g. [A, B, C] gives A -> B -> C.
        WizardPanelNode rootPanelNode = new WizardPanelNode(iterator.next());
        WizardPanelNode wpn = rootPanelNode;
        /**
         * Derive the structure of {@link WizardPanelNode panel} nodes.
         */
        while (iterator.hasNext()) {
            final WizardPanelNode wpnChild = new WizardPanelNode(iterator.next());
            wpn.addChildNode(wpnChild);
            wpn = wpnChild;
        }
        return rootPanelNode;
    }

    /**
     * Constructs an instance using an array of
     * {@link WizardDescriptor.Panel panels} that represent a logical
     * sequence.
     *
     *
     * @param panels the non-empty {@code WizardDescriptor.Panel} array
     *
     * @return a {@link WizardPanelNode} that represents a root node of a
     * sequential phase of user interaction
     *
     * @throws NullPointerException if {@code panels} is {@code null} or
     * empty
     */
    @SafeVarargs
    public static WizardPanelNode createSequentialPanels(final WizardDescriptor.Panel<WizardDescriptor>... panels) {
        Parameters.notNull("panels", panels);
        // Same empty check as for lists; the array is then handled by the list overload.
        Parameters.notNull("panels", 0 == panels.length ? null : panels);
        return BasicWizardIterator.createSequentialPanels(Arrays.asList(panels));
    }

    /**
     * Finds the first {@link WizardPanelNode path node} of the given node and
     * marks its component as Wizard-styled.
     *
     *
     * @param panelNode the node which presents the choices of progression path
     *
     * @return the first path node of the provided {@link WizardPanelNode}
     *
     * @throws IllegalArgumentException if the given node has no {@link WizardPanelNode#getPathNodes() paths}
     */
    private static WizardPanelNode configureFirstPanel(final WizardPanelNode panelNode) {

        Parameters.notNull("panelNode", panelNode);

        final List<WizardPanelNode> pathNodes = panelNode.getPathNodes();

        Parameters.notNull("pathNodes", pathNodes);

        if (pathNodes.isEmpty()) {
            throw new IllegalArgumentException("must have at least one WizardDescriptor.Panel to display");
        }

        final WizardPanelNode firstPathNode = pathNodes.get(0);

        // Wizard style and numbered content are set on the first panel only.
        if (firstPathNode.getPanel().getComponent() instanceof JComponent) {
            final JComponent jc = JComponent.class.cast(firstPathNode.getPanel().getComponent());

            /**
             * Switch on the Wizard style, the displayed and numbered content.
             */
            jc.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, Boolean.TRUE);
            jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, Boolean.TRUE);
            jc.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, Boolean.TRUE);

        }

        return firstPathNode;
    }

    private static String[] getNames(final WizardPanelNode panelNode) {
        return BasicWizardIterator.getNames(panelNode.getPathNodes());
    }

    /**
     * Names come in path order; a Nameable returning null or an unnamed component yields a null
     * entry.
     */
    private static String[] getNames(List<WizardPanelNode> wizardPanelNodes) {
        final List<String> panelNames = new ArrayList<>();
        for (WizardPanelNode wizardPanelNode : wizardPanelNodes) {
            /**
             * By considering {@link Nameable#getName() }
             */
            panelNames.add(getName(wizardPanelNode));
        }
        return panelNames.toArray(String[]::new);
    }

    private static String getName(WizardPanelNode wizardPanelNode) {
        final WizardDescriptor.Panel<WizardDescriptor> p = wizardPanelNode.getPanel();
        if (p instanceof Nameable) {
            final Nameable n = Nameable.class.cast(p);
            return n.getName();
        } else {
            // Fallback when the panel does not implement Nameable.
            return p.getComponent().getName();
        }
    }

    /**
     * This is an extremely basic {@link WizardPanelNode} which supports the
     * insertion of {@link WizardPanelNode subjacent nodes} in a
     * {@link WizardDescriptor.Iterator} and an {@link WizardDescriptor.InstantiatingIterator}.
     */
    private final static class RootPanelNode extends WizardPanelNode {

        /**
         * Provides an instance that is not visible so as to be the root for
         * other node(s).<br>
         * This constructor is best paired with {@link #addChildNode(de.welberen.draco.common.ui.wizard.WizardPanelNode)}.<br>
         *
         */
        /*package-private*/ RootPanelNode() {
            // Deactivation comes first because the overridden setVisible checks the active flag
            // and would otherwise throw.
            super.setActive(false);
            this.setVisible(false);
        }

        /**
         * Provides an active instance configured with (almost) no functionality.
         * It can be used as {@code private} inner member for Wizard Iterators to
         * separate their state.
         */
        private RootPanelNode(final WizardPanelNode rootPanelNode) {
            // Adding the child right after construction activates the node, so it is fixed from
            // then on.
            this();
            this.addChildNode(rootPanelNode);
        }

        @Override
        public void setVisible(boolean visible) {
            this.verifyAccessible();
            super.setVisible(visible);
        }

        @Override
        protected WizardDescriptor.Panel<WizardDescriptor> createPanel() {
            // Placeholder panel, since the root itself is never displayed.
            return new WizardPanelNode.EmptyPanel();
        }

        @Override
        public void addChildNode(WizardPanelNode panelNode) {
            // Check and activation share one lock, so only a single child can ever be added; any
            // later call throws IllegalStateException.
            synchronized (this) {
                this.verifyAccessible();
                super.addChildNode(panelNode);
                //  once a child has been added, the node is active and cannot be altered
                super.setActive(true);
            }
        }

        @Override
        public void setParentNode(WizardPanelNode parentNode) {
            synchronized (this) {
                this.verifyAccessible();
                super.setParentNode(parentNode);
            }
        }

        /**
         * Re-entrant with the locks taken in addChildNode and setParentNode.
         */
        private void verifyAccessible() {
            synchronized (this) {
                if (super.isActive()) {
                    throw new IllegalStateException("RootPanelNode is already active. cannot alter any more.");
                }
            }
        }

    }
}
