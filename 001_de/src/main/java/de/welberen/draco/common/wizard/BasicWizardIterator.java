/*
 * Drives a NetBeans wizard over a tree of WizardPanelNode objects hung under an invisible root
 * node, where the route shown is the chain of first active children below that root. The tree is
 * built lazily on first use of current, name, hasNext or navigation, from constructor panels or,
 * for the no-argument constructor, from the createWizardPanels hooks, after which the root is
 * frozen. Navigation moves currentPanelNode along that route, and current publishes step names and
 * the selected index as client properties.
 */
package de.welberen.draco.common.wizard;

import de.welberen.draco.common.feature.Nameable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.Parameters;

public class BasicWizardIterator implements WizardDescriptor.Iterator<WizardDescriptor> {

    /**
     * Invisible holder of the real first node; it turns active, and thus unchangeable, as soon as
     * a child is attached.
     */
    private final RootPanelNode rootPanelNode;

    private WizardPanelNode currentPanelNode;

    public BasicWizardIterator(WizardDescriptor.Panel<WizardDescriptor> ... panels) {
        // A null or empty panel array fails in createSequentialPanels here, so this constructor
        // never yields a wizard without steps.
        this(createSequentialPanels(panels));
    }

    public BasicWizardIterator(WizardPanelNode rootPanelNode) {
        this.rootPanelNode = new RootPanelNode(rootPanelNode);
    }

    public BasicWizardIterator() {
        this.rootPanelNode = new RootPanelNode();
    }

    @Override
    public final WizardDescriptor.Panel<WizardDescriptor> current() {
        if (getCurrentPanelNode().getPanel().getComponent() instanceof JComponent) {
            final JComponent jc = JComponent.class.cast(getCurrentPanelNode().getPanel().getComponent());
            // Sets step number of a component
            final String[] steps = getNames(getRootPanelNode());
            // The index is taken in the root path, which leaves out the invisible root, so the
            // first real panel is step 0; the names come from the same path, so index and labels
            // line up.
            jc.putClientProperty("WizardPanel_contentSelectedIndex", getRootPanelNode().getPathNodes().indexOf(currentPanelNode));
            jc.putClientProperty("WizardPanel_contentData", steps);
        }
        return getCurrentPanelNode().getPanel();
    }

    @Override
    public final String name() {
        return getName(getCurrentPanelNode());
    }

    @Override
    public final boolean hasNext() {
        // A visible current node is the first entry of its own path, so a size above 1 means an
        // active child follows it.
        return getCurrentPanelNode().getPathNodes().size() > 1;
    }

    @Override
    public final boolean hasPrevious() {
        // The first panel sits at index 0 of the root path; a node missing from that path gives
        // -1, which also reads as no previous step.
        return getRootPanelNode().getPathNodes().indexOf(getCurrentPanelNode()) > 0;
    }

    @Override
    public final void nextPanel() {
        // Index 1 is the first active child of the current node; with no active child the path has
        // one entry and get(1) throws IndexOutOfBoundsException.
        setCurrentPanelNode(getCurrentPanelNode().getPathNodes().get(1));
    }

    @Override
    public final void previousPanel() {
        final List<WizardPanelNode> rootPath = getRootPanelNode().getPathNodes();
        // Steps back along the root path rather than the parent link, so the invisible root is
        // never selected.
        setCurrentPanelNode(rootPath.get(rootPath.indexOf(getCurrentPanelNode()) - 1));
    }
    public final void firstPanel() {
        final List<WizardPanelNode> rootPath = getRootPanelNode().getPathNodes();
        setCurrentPanelNode(rootPath.get(0));
    }

    @Override
    public final void addChangeListener(ChangeListener cl) {
    }

    @Override
    public final void removeChangeListener(ChangeListener cl) {
    }

    /**
     * Hook for the no-argument constructor that fills the list with the steps in order; it is only
     * consulted while the root has no child yet.
     */
    protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        // nothing to do at the moment
    }

    /**
     * Fallback hook used only when the list hook added nothing; null or an empty array ends in
     * IllegalStateException.
     */
    protected WizardDescriptor.Panel<WizardDescriptor> [] createWizardPanels() {
        // nothing to do at the moment
        return null;
    }

    protected WizardPanelNode createRootNode() {
        final List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        createWizardPanels(panels);
        if (panels.isEmpty()) {
            final WizardDescriptor.Panel<WizardDescriptor> [] wps = createWizardPanels();
            if (null == wps || 0 == wps.length) {
                throw new IllegalStateException("Cannot have a Wizard with no steps");
            }
            panels.addAll(Arrays.asList(wps));
        }
        if (panels.isEmpty()) {
            throw new IllegalStateException("Cannot have a Wizard with no steps");
        }
        return createSequentialPanels(panels);
    }

    /**
     * Builds the panel tree on first access if the root node is not yet active.
     *
     * @return the current WizardPanelNode
     */
    private WizardPanelNode getCurrentPanelNode() {
        // An inactive root means no constructor supplied steps, so the hooks build them now, and
        // attaching them freezes the root.
        if (null == currentPanelNode) {
            if (!rootPanelNode.isActive()) {
                rootPanelNode.addChildNode(createRootNode());
            }
            // The root path starts below the invisible root, so the current node begins at the
            // first real panel.
            setCurrentPanelNode(configureFirstPanel(rootPanelNode));
        }
        return currentPanelNode;
    }

    private void setCurrentPanelNode(WizardPanelNode currentPanelNode) {
        Parameters.notNull("currentPanelNode", currentPanelNode);
        this.currentPanelNode = currentPanelNode;
    }

    private WizardPanelNode getRootPanelNode() {
        getCurrentPanelNode(); // to cause initialization if not already initialized
        return rootPanelNode;
    }

    public static WizardPanelNode createSequentialPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        Parameters.notNull("panels", panels);
        // Reuses the null check to reject an empty list, so empty input fails the same way as null
        // input.
        Parameters.notNull("panels", panels.isEmpty() ? null : panels);
        final Iterator<WizardDescriptor.Panel<WizardDescriptor>> iterator = panels.iterator();
        // Links the panels into one chain, each the single and thus active child of the one
        // before; panels A, B, C give A then B then C, and A is returned.
        final WizardPanelNode rootPanelNode = new WizardPanelNode(iterator.next());
        WizardPanelNode wpn = rootPanelNode;
        while (iterator.hasNext()) {
            final WizardPanelNode wpnChild = new WizardPanelNode(iterator.next());
            wpn.addChildNode(wpnChild);
            wpn = wpnChild;
        }
        return rootPanelNode;
    }

    public static WizardPanelNode createSequentialPanels(final WizardDescriptor.Panel<WizardDescriptor> ... panels) {
        Parameters.notNull("panels", panels);
        Parameters.notNull("panels", 0 == panels.length ? null : panels);
        return createSequentialPanels(Arrays.asList(panels));
    }

    private static WizardPanelNode configureFirstPanel(WizardPanelNode panelNode) {
        Parameters.notNull("panelNode", panelNode);
        // Get the first panel and set it up:
        final List<WizardPanelNode> pathNodes = panelNode.getPathNodes();
        Parameters.notNull("pathNodes", pathNodes);
        if (pathNodes.isEmpty()) {
            throw new IllegalArgumentException("must have at least one WizardDescriptor.Panel to display");
        }
        final WizardPanelNode firstPathNode = pathNodes.get(0);
        if (firstPathNode.getPanel().getComponent() instanceof JComponent) {
            final JComponent jc = JComponent.class.cast(firstPathNode.getPanel().getComponent());
            // Automatically supply the arrows in the panel and set the "past panels" accordingly:
            jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
            jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
            jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
        }
        return firstPathNode;
    }

    private static String[] getNames(WizardPanelNode panelNode) {
        return getNames(panelNode.getPathNodes());
    }

    private static String[] getNames(List<WizardPanelNode> wizardPanelNodes) {
        final List<String> panelNames = new ArrayList<String>();
        for (final WizardPanelNode wizardPanelNode : wizardPanelNodes) {
            panelNames.add(getName(wizardPanelNode));
        }
        return panelNames.toArray(new String[panelNames.size()]);
    }

    private static String getName(final WizardPanelNode wizardPanelNode) {
        final WizardDescriptor.Panel<WizardDescriptor> p = wizardPanelNode.getPanel();
        // Prefer the name of a Nameable panel, otherwise use the component's name:
        if (p instanceof Nameable) {
            return Nameable.class.cast(p).getName();
        }
        return p.getComponent().getName();

    }

    /**
     * Invisible root node with an empty panel; it can no longer be altered once it is active.
     */
    private static final class RootPanelNode extends WizardPanelNode {

        public RootPanelNode() {
            super();
            // The flag must drop to false before setVisible, because nodes start out active and
            // the overriding setVisible refuses any change once the node is active.
            super.setActive(false);
            setVisible(false);
        }

        /**
         * Attaching the child through the overriding addChildNode activates the root, so a root
         * built this way can no longer be changed.
         */
        private RootPanelNode(final WizardPanelNode rootPanelNode) {
            this();
            addChildNode(rootPanelNode);
        }

        @Override
        public void setVisible(boolean visible) {
            verifyAccessible();
            super.setVisible(visible);
        }

        @Override
        protected WizardDescriptor.Panel<WizardDescriptor> createPanel() {
            // The invisible root never appears in a path; it only needs some non-null panel to
            // satisfy getPanel.
            return new EmptyPanel();
        }

        @Override
        public void addChildNode(WizardPanelNode panelNode) {
            // Only one child can ever be added: the first call activates the root, and
            // verifyAccessible rejects every later call.
            synchronized (this) {
                verifyAccessible();
                super.addChildNode(panelNode);
                setActive(true);
            }
        }

        @Override
        public void setParentNode(WizardPanelNode parentNode) {
            synchronized (this) {
                verifyAccessible();
                super.setParentNode(parentNode);
            }
        }

        private void verifyAccessible() {
            synchronized (this) {
                if (isActive()) {
                    throw new IllegalStateException("RootPanelNode is already active. cannot alter any more.");
                }
            }
        }

    }

}
