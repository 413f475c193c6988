/*
 * Drives a wizard through a tree of WizardPanelNode objects placed under a hidden RootPanelNode.
 * Panels come either from the constructors or, with the no-argument constructor, lazily from the
 * createWizardPanels hooks on first access. getCurrentPanelNode performs that setup and prepares
 * the first panel. Forward moves follow the current node's active path, while backward moves use
 * the node's position in the root's active path. current() publishes the step names and the
 * selected index as client properties on the panel component. The root accepts exactly one child
 * and rejects later changes.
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
     * Hidden container that stays inactive until its single child is added. Because it is
     * invisible, its path never includes itself, so index 0 of that path is the first real panel.
     */
    private final RootPanelNode rootPanelNode;

    /**
     * Null until getCurrentPanelNode performs lazy setup. After that it is never null, because
     * setCurrentPanelNode rejects null.
     */
    private WizardPanelNode currentPanelNode;

    /**
     * Links the given panels into a linear chain. A null or empty array is rejected by
     * createSequentialPanels.
     */
    public BasicWizardIterator(final WizardDescriptor.Panel<WizardDescriptor>... descriptors) {
        this(createSequentialPanels(descriptors));
    }

    public BasicWizardIterator(final WizardPanelNode rootPanelNode) {
        this.rootPanelNode = new RootPanelNode(rootPanelNode);
    }

    /**
     * Leaves the root empty and inactive, and the panels are obtained from createRootNode on the
     * first navigation call.
     */
    public BasicWizardIterator() {
        this.rootPanelNode = new RootPanelNode();
    }

    @Override
    public final WizardDescriptor.Panel<WizardDescriptor> current() {
        // Only a JComponent can carry the client properties the wizard reads for its step list.
        if (getCurrentPanelNode().getPanel().getComponent() instanceof JComponent) {
            final JComponent jc = JComponent.class.cast(getCurrentPanelNode().getPanel().getComponent());
            final String[] steps = getNames(getRootPanelNode());
            // The selected index is the current node's position in the root path, for example 1
            // for B in steps [A, B, C].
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
        // The current node's path starts with the node itself when it is visible, so a size above
        // 1 means at least one active descendant follows.
        return getCurrentPanelNode().getPathNodes().size() > 1;
    }

    @Override
    public final boolean hasPrevious() {
        // Index 0 is the first step and has no predecessor. A node missing from the root path
        // gives -1, which also returns false.
        return getRootPanelNode().getPathNodes().indexOf(getCurrentPanelNode()) > 0;
    }

    @Override
    public final void nextPanel() {
        // Element 1 of the current path is the next active node below it, so invisible
        // intermediate nodes are skipped.
        setCurrentPanelNode(getCurrentPanelNode().getPathNodes().get(1));
    }

    @Override
    public final void previousPanel() {
        final List<WizardPanelNode> rootPath = getRootPanelNode().getPathNodes();
        // Steps back along the root's path rather than through the parent, so invisible nodes are
        // skipped the same way as when moving forward.
        setCurrentPanelNode(rootPath.get(rootPath.indexOf(getCurrentPanelNode()) - 1));
    }

    @Override
    public final void addChangeListener(final ChangeListener cl) {
        /* nothing */
    }

    @Override
    public final void removeChangeListener(final ChangeListener cl) {
        /* nothing */
    }

    /**
     * Hook for subclasses using the no-argument constructor, which should add panels to the list.
     * If the list stays empty, the array variant is consulted next.
     */
    protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        /* nothing */
    }

    /**
     * Consulted only when the list hook added nothing. A null or empty array here means the wizard
     * has no steps.
     */
    protected WizardDescriptor.Panel<WizardDescriptor>[] createWizardPanels() {
        return null;
    }

    /**
     * Called at most once, from getCurrentPanelNode while the root is still inactive. It throws
     * IllegalStateException when neither hook supplies a panel.
     */
    protected WizardPanelNode createRootNode() {

        final List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        createWizardPanels(panels);

        if (panels.isEmpty()) {

            final WizardDescriptor.Panel<WizardDescriptor>[] wps = createWizardPanels();

            if (null != wps && 0 != wps.length) {
                panels.addAll(Arrays.asList(wps));
            } else {
                throw new IllegalStateException("Cannot have a Wizard with no steps");
            }
        }
        if (panels.isEmpty()) {
            throw new IllegalStateException("Cannot have a Wizard with no steps");
        }
        return createSequentialPanels(panels);
    }

    private WizardPanelNode getCurrentPanelNode() {
        if (null == currentPanelNode) {
            // An inactive root has no child yet. Adding one activates it, so this branch runs at
            // most once.
            if (!rootPanelNode.isActive()) {
                // lazy instantiation of rootNode wizard panels
                rootPanelNode.addChildNode(createRootNode());
            }
            // The root is invisible, so the first node of its path is the first real panel.
            setCurrentPanelNode(configureFirstPanel(rootPanelNode));
        }
        return currentPanelNode;
    }

    private void setCurrentPanelNode(final WizardPanelNode currentPanelNode) {
        Parameters.notNull("currentPanelNode", currentPanelNode);
        this.currentPanelNode = currentPanelNode;
    }

    private WizardPanelNode getRootPanelNode() {
        // Forces lazy setup so that callers see a populated root.
        getCurrentPanelNode();
        return rootPanelNode;
    }

    /**
     * Convenience method in order to connect until then independent
     * panels as a list of WizardPanelNodes. <br>
     * This permits to treat and manage them all the same way.
     *
     * @param panels A list of panels to be "linked".
     * @return the newly linked WizardPanelNode. All needed references are
     * preserved by the returned object to aggregate all other WizardPanelNode
     * objects.
     */
    public static WizardPanelNode createSequentialPanels(
            final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        Parameters.notNull("panels", panels);
        // Passes null for an empty list so that Parameters.notNull rejects that case as well.
        Parameters.notNull("panels", panels.isEmpty() ? null : panels);

        final Iterator<WizardDescriptor.Panel<WizardDescriptor>> iterator = panels.iterator();
        // For [p1, p2, p3] this builds p1 -> p2 -> p3. Each node gets a single child, so all stay
        // active and p1's path covers the whole chain.
        final WizardPanelNode rootPanelNode = new WizardPanelNode(iterator.next());

        WizardPanelNode wpn = rootPanelNode;
        while (iterator.hasNext()) {
            final WizardPanelNode wpnChild = new WizardPanelNode(iterator.next());
            wpn.addChildNode(wpnChild);
            wpn = wpnChild;
        }

        return rootPanelNode;
    }

    /**
     * Convenience method in order to connect until then independent
     * panels as a list of WizardPanelNodes. <br>
     * This permits to treat and manage them all the same way.
     *
     * @param panels The panels to be "linked".
     * @return the newly linked WizardPanelNode. All needed references are
     * preserved by the returned object to aggregate all other WizardPanelNode
     * objects.
     */
    @SuppressWarnings("unchecked")
    public static WizardPanelNode createSequentialPanels(final WizardDescriptor.Panel<WizardDescriptor>... panels) {
        Parameters.notNull("panels", panels);
        // Maps an empty array to null so that it is rejected like a null array.
        Parameters.notNull("panels", 0 == panels.length ? null : panels);

        return createSequentialPanels(Arrays.asList(panels));
    }

    /**
     * Configure the first panel for the wizard appropriately. This only needs
     * to be called once, at the time when the first panel is about to be
     * displayed.
     *
     * @param panelNode the wizard's panel tree
     * @return the first WizardDescriptor.Panel to be displayed
     */
    private static WizardPanelNode configureFirstPanel(final WizardPanelNode panelNode) {

        Parameters.notNull("panelNode", panelNode);

        final List<WizardPanelNode> pathNodes = panelNode.getPathNodes();
        Parameters.notNull("pathNodes", pathNodes);

        if (pathNodes.isEmpty()) {
            throw new IllegalArgumentException("must have at least one WizardDescriptor.Panel to display");
        }

        final WizardPanelNode firstPathNode = pathNodes.get(0);
        if (firstPathNode.getPanel().getComponent() instanceof javax.swing.JComponent) {
            javax.swing.JComponent jc = JComponent.class.cast(firstPathNode.getPanel().getComponent());
            // These flags turn on the wizard's numbered step list. They are set on the first panel
            // only, during lazy setup.
            jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
            jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
            jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
        }

        return firstPathNode;
    }

    private static String[] getNames(final WizardPanelNode panelNode) {
        return getNames(panelNode.getPathNodes());
    }

    private static String[] getNames(final List<WizardPanelNode> wizardPanelNodes) {
        final List<String> panelNames = new ArrayList<>();
        for (WizardPanelNode wizardPanelNode : wizardPanelNodes) {
            panelNames.add(getName(wizardPanelNode));
        }
        return panelNames.toArray(new String[panelNames.size()]);
    }

    private static String getName(final WizardPanelNode wizardPanelNode) {
        final WizardDescriptor.Panel<WizardDescriptor> p = wizardPanelNode.getPanel();
        // A Nameable panel supplies its own step name; otherwise the component's Swing name is
        // used.
        return (p instanceof Nameable) ? ((Nameable) Nameable.class.cast(p)).getName() : p.getComponent().getName();
    }

    /**
     * Top of the tree. It is invisible, so it never appears in the step list. Once its child is
     * added it becomes active, and from then on setVisible, addChildNode and setParentNode all
     * throw.
     */
    private static final class RootPanelNode extends WizardPanelNode {

        public RootPanelNode() {
            // Starts inactive so that verifyAccessible lets setVisible and the first addChildNode
            // through. setActive is final, so the super prefix changes nothing.
            super.setActive(false);
            setVisible(false);
        }

        @Override
        public void setVisible(boolean visible) {
            verifyAccessible();
            super.setVisible(visible);
        }

        private RootPanelNode(final WizardPanelNode rootPanelNode) {
            this();
            addChildNode(rootPanelNode);
        }

        @Override
        protected WizardDescriptor.Panel<WizardDescriptor> createPanel() {
            return new WizardPanelNode.EmptyPanel();
        }

        @Override
        public void addChildNode(WizardPanelNode panelNode) {
            // Checking, adding and activating under one lock means only one child can ever be
            // added.
            synchronized (this) {
                verifyAccessible();
                super.addChildNode(panelNode);
                this.setActive(true);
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
