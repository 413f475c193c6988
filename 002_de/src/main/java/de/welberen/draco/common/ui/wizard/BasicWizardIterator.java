/*
 * Walks a wizard through a chain of WizardPanelNode steps hung under a hidden root node. The chain
 * comes from the constructor, or is built lazily from the createWizardPanels hooks the first time
 * any navigation method reaches getCurrentPanelNode. current() then tags the current panel's
 * component with the step names and the selected index, so the wizard can show a numbered step
 * list. Next and previous steps are read from the path lists of the current node and the root.
 */
package de.welberen.draco.common.ui.wizard;

import de.welberen.draco.common.wizard.WizardPanelNode;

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
     * Hidden wrapper that accepts exactly one child; adding it makes the root active and locks it
     * against further changes.
     */
    private final RootPanelNode rootPanelNode;
    /**
     * Null until first use; getCurrentPanelNode fills it lazily.
     */
    private WizardPanelNode currentPanelNode;

    @SafeVarargs
    public BasicWizardIterator(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        // The panels become a linear chain, for example A, B, C gives A→B→C.
        this(createSequentialPanels(panels));
    }

    public BasicWizardIterator(WizardPanelNode rootPanelNode) {
        this.rootPanelNode = new RootPanelNode(rootPanelNode);
    }

    public BasicWizardIterator() {
        // No chain is known yet; createRootNode supplies it on first access.
        this.rootPanelNode = new RootPanelNode();
    }

    @Override
    public final WizardDescriptor.Panel<WizardDescriptor> current() {
        // Only JComponent-based panels get the step list; the properties are set again on every
        // call so the highlighted step follows the current panel.
        if (getCurrentPanelNode().getPanel().getComponent() instanceof JComponent) {
            JComponent jc = JComponent.class.cast(getCurrentPanelNode().getPanel().getComponent());
            String[] steps = getNames(getRootPanelNode());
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
        // the getter makes sure the node is initialized
        return getCurrentPanelNode().getPathNodes().size() > 1;
    }

    @Override
    public final boolean hasPrevious() {
        // indexOf gives -1 for a node not on the root path, which also yields false.
        return getRootPanelNode().getPathNodes().indexOf(getCurrentPanelNode()) > 0;
    }

    @Override
    public final void nextPanel() {
        // Index 1 of the current node's path is taken as the following step, so callers must check
        // hasNext first; otherwise get(1) throws.
        setCurrentPanelNode(getCurrentPanelNode().getPathNodes().get(1));
    }

    @Override
    public final void previousPanel() {
        List<WizardPanelNode> rootPath = getRootPanelNode().getPathNodes();
        // Callers must check hasPrevious first; at index 0 this would ask for index -1 and throw.
        setCurrentPanelNode(rootPath.get(rootPath.indexOf(getCurrentPanelNode()) - 1));
    }

    /**
     * Not part of the iterator contract; it jumps back to the first step on the root path.
     */
    public final void firstPanel() {
        List<WizardPanelNode> rootPath = getRootPanelNode().getPathNodes();
        setCurrentPanelNode(rootPath.get(0));
    }

    /**
     * Listeners are dropped, so the wizard is never notified through them.
     */
    @Override
    public final void addChangeListener(ChangeListener cl) {
        // do nothing
    }

    @Override
    public final void removeChangeListener(ChangeListener cl) {
        // do nothing
    }

    // the array variant is only consulted when the list variant adds no panels
    protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
    }

    protected WizardDescriptor.Panel<WizardDescriptor>[] createWizardPanels() {
        return null;
    }

    /**
     * Example: a subclass that overrides only the array hook to return three panels gets a
     * three-step chain; if both hooks yield nothing, the wizard fails with IllegalStateException.
     */
    protected WizardPanelNode createRootNode() {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        createWizardPanels(panels);

        if (panels.isEmpty()) {
            WizardDescriptor.Panel<WizardDescriptor>[] wps = createWizardPanels();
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
     * Order matters: the built chain must be added to the root before configureFirstPanel reads
     * the root's path. A root that is already active must not be given a second child, because its
     * addChildNode would throw.
     */
    private WizardPanelNode getCurrentPanelNode() {
        if (null == currentPanelNode) {
            if (rootPanelNode.isActive()) {
                setCurrentPanelNode(configureFirstPanel(rootPanelNode));
            } else {
                rootPanelNode.addChildNode(createRootNode());
                setCurrentPanelNode(configureFirstPanel(rootPanelNode));
            }
        }
        return currentPanelNode;
    }

    private void setCurrentPanelNode(WizardPanelNode currentPanelNode) {
        // A null node is rejected, so currentPanelNode stays non-null once set.
        Parameters.notNull("currentPanelNode", currentPanelNode);
        this.currentPanelNode = currentPanelNode;

    }

    private WizardPanelNode getRootPanelNode() {
        // Ensures the root has its chain before callers read its path.
        getCurrentPanelNode();
        return rootPanelNode;
    }

    public static WizardPanelNode createSequentialPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        Parameters.notNull("panels", panels);
        // Passing null for an empty list makes Parameters.notNull reject it as well, so
        // iterator.next() below always has an element.
        Parameters.notNull("panels", panels.isEmpty() ? null : panels);
        Iterator<WizardDescriptor.Panel<WizardDescriptor>> iterator = panels.iterator();
        WizardPanelNode rootPanelNode = new WizardPanelNode(iterator.next());
        WizardPanelNode wpn = rootPanelNode;
        while (iterator.hasNext()) {
            WizardPanelNode wpnChild = new WizardPanelNode(iterator.next());
            wpn.addChildNode(wpnChild);
            wpn = wpnChild;
        }
        return rootPanelNode;
    }

    @SafeVarargs
    public static WizardPanelNode createSequentialPanels(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        Parameters.notNull("panels", panels);
        // Same empty-input guard as the list variant, applied before wrapping the array.
        Parameters.notNull("panels", 0 == panels.length ? null : panels);
        return createSequentialPanels(Arrays.asList(panels));
    }

    /**
     * The three style properties are set only on the first step's component. Example: for a chain
     * A→B, A's component is tagged and A is returned.
     */
    private static WizardPanelNode configureFirstPanel(WizardPanelNode panelNode) {
        Parameters.notNull("panelNode", panelNode);
        List<WizardPanelNode> pathNodes = panelNode.getPathNodes();
        Parameters.notNull("pathNodes", pathNodes);
        if (pathNodes.isEmpty()) {
            throw new IllegalArgumentException("must have at least one WizardDescriptor.Panel to display");
        }

        WizardPanelNode firstPathNode = pathNodes.get(0);

        if (firstPathNode.getPanel().getComponent() instanceof JComponent) {
            JComponent jc = JComponent.class.cast(firstPathNode.getPanel().getComponent());
            jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
            jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
            jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
        }

        return firstPathNode;
    }

    /**
     * Returns a step names array for this view.
     */
    private static String[] getNames(WizardPanelNode panelNode) {
        return getNames(panelNode.getPathNodes());
    }

    private static String[] getNames(List<WizardPanelNode> wizardPanelNodes) {
        List<String> panelNames = new ArrayList<>();

        for (WizardPanelNode wizardPanelNode : wizardPanelNodes) {
            panelNames.add(getName(wizardPanelNode));
        }

        return panelNames.toArray(String[]::new);

    }

    private static String getName(WizardPanelNode wizardPanelNode) {
        WizardDescriptor.Panel<WizardDescriptor> p = wizardPanelNode.getPanel();
        // A Nameable panel's own name wins over its component's name.
        if (p instanceof Nameable) {
            return Nameable.class.cast(p).getName();
        } else {
            return p.getComponent().getName();
        }

    }

    /**
     * Starts inactive and invisible, with an empty placeholder panel. The first addChildNode
     * activates it, after which setVisible, addChildNode and setParentNode all throw
     * IllegalStateException.
     */
    private static final class RootPanelNode extends WizardPanelNode {

        RootPanelNode() {
            // The visibility change in the next line passes verifyAccessible only because the node
            // is still inactive at this point.
            super.setActive(false);
            setVisible(false);
        }

        private RootPanelNode(WizardPanelNode rootPanelNode) {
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
            return new WizardPanelNode.EmptyPanel();
        }

        @Override
        public void addChildNode(WizardPanelNode panelNode) {
            // Checking, adding and activating under one lock means two threads cannot both add a
            // child.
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
