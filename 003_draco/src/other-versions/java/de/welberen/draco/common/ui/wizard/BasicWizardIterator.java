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
 * This class is a simple/basic {@link WizardDescriptor.Iterator} for {@link WizardDescriptor.Panel WizardDescriptor.Panel<WizardDescriptor>}s that NEVER changes
 * {@link WizardDescriptor} properties, does NOT use {@link ChangeListener}s.
 *
 */
public class BasicWizardIterator implements WizardDescriptor.Iterator<WizardDescriptor> {

    /**
     * Hidden placeholder parent of the first step. It accepts one addChildNode call and rejects
     * any change after that.
     */
    private final RootPanelNode rootPanelNode;
    private WizardPanelNode currentPanelNode;

    /**
     * Creates a new instance of <code>BasicWizardIterator</code> with the specified
     * panels. These panels are created in a sequential manner, so that each panel-step
     * proceeds to the next step.
     * @param panels the wizard panels to display. Must not be empty.
     * @throws NullPointerException if panels is empty or null.
     */
    @SafeVarargs
    public BasicWizardIterator(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        this(createSequentialPanels(panels));
    }

    /**
     * Creates a new instance of <code>BasicWizardIterator</code> which starts with the
     * specified rootPanelNode.
     * @param rootPanelNode the root panel to use.
     */
    public BasicWizardIterator(WizardPanelNode rootPanelNode) {
        this.rootPanelNode = new RootPanelNode(rootPanelNode);
    }

    /**
     * Creates a new instance of <code>BasicWizardIterator</code> which uses the
     * panel node from {@link #createRootNode() } on first access.
     */
    public BasicWizardIterator() {
        this.rootPanelNode = new RootPanelNode();
    }

    @Override
    public final WizardDescriptor.Panel<WizardDescriptor> current() {
        // Step names and the index of the current step are refreshed on every call, so the step
        // list of the wizard follows navigation.
        if (getCurrentPanelNode().getPanel().getComponent() instanceof JComponent) {
            final JComponent jc = JComponent.class.cast(getCurrentPanelNode().getPanel().getComponent());
            final String[] steps = getNames(getRootPanelNode());
            jc.putClientProperty("WizardPanel_contentSelectedIndex", getRootPanelNode().getPathNodes().indexOf(currentPanelNode));
            jc.putClientProperty("WizardPanel_contentData", steps);
        }
        return getCurrentPanelNode().getPanel();
    }

    @Override
    public final String name() {
        return getName(getCurrentPanelNode());
    }

    /**
     * Element 0 of a node's path is the node itself, so more than one element means a next step
     * exists. nextPanel takes element 1.
     */
    @Override
    public final boolean hasNext() {
        return getCurrentPanelNode().getPathNodes().size() > 1;
    }

    @Override
    public final boolean hasPrevious() {
        return getRootPanelNode().getPathNodes().indexOf(getCurrentPanelNode()) > 0;
    }

    @Override
    public final void nextPanel() {
        setCurrentPanelNode(getCurrentPanelNode().getPathNodes().get(1));
    }

    /**
     * Callers must check hasPrevious first. On the first step, or for a node outside the root
     * path, the computed index is negative and get throws.
     */
    @Override
    public final void previousPanel() {
        final List<WizardPanelNode> rootPath = getRootPanelNode().getPathNodes();
        setCurrentPanelNode(rootPath.get(rootPath.indexOf(getCurrentPanelNode()) - 1));
    }

    /**
     * Element 0 of the root path is the step that configureFirstPanel chose on first access.
     */
    public final void firstPanel() {
        final List<WizardPanelNode> rootPath = getRootPanelNode().getPathNodes();
        setCurrentPanelNode(rootPath.get(0));
    }

    @Override
    public final void addChangeListener(ChangeListener cl) {
        // this class is NOT able to cope with ChangeEvents, therefore ignore
    }

    @Override
    public final void removeChangeListener(ChangeListener cl) {
        // this class is NOT able to cope with ChangeEvents, therefore ignore
    }

    /**
     * Create the panels for this wizard iterator sequentially (in this order). Subclasses
     * should override this method if they need to dynamically construct panels and
     * cannot simply pass them to {@link #BasicWizardIterator(WizardDescriptor.Panel[]) }.
     * <p>
     * Default implementation does nothing.</p>
     * @param panels the list to add the wizard panels to.
     */
    protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
    }

    protected WizardDescriptor.Panel<WizardDescriptor>[] createWizardPanels() {
        return null;
    }

    /**
     * Creates the root {@link WizardPanelNode} panel node to initialize with. This
     * panel node is added to the {@code rootPanelNode} property of this class on
     * first access.
     * <p>
     * For simplest use cases it should be enough to override {@link #createWizardPanels(List) } !</p>
     * <p>
     * Default implementation collects {@link WizardDescriptor.Panel}s from {@link #createWizardPanels(List) }
     * and {@link #createWizardPanels() }.</p>
     * @return the root panel node to initialize with.
     * @throws IllegalStateException if neither {@link #createWizardPanels(List) } nor {@link #createWizardPanels() }
     * are properly overridden so that any panels are actually provided.
     */
    protected WizardPanelNode createRootNode() {
        // The list variant takes precedence, and the array variant is consulted only when the list
        // stays empty. For example, an empty list and an array [A, B] give the steps A then B.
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
     * The first call to any navigation method builds the steps from createRootNode and locks the
     * root. Later calls return the stored node.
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
        Parameters.notNull("currentPanelNode", currentPanelNode);
        this.currentPanelNode = currentPanelNode;
    }

    /**
     * Forces that lazy setup, so the root path is filled before it is read.
     */
    private WizardPanelNode getRootPanelNode() {
        getCurrentPanelNode();
        return rootPanelNode;
    }

    /**
     * Create a sequential list of the provided {@code panels}, and return the top-most item of this list.
     * @param panels the list of wizard panels. Must not be a null or empty reference.
     * @return the top-most item from the list of wizard panels.
     * @throws NullPointerException if panels is null or empty.
     */
    public static WizardPanelNode createSequentialPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        // A null list and an empty list are both reported through Parameters.notNull as a
        // NullPointerException.
        Parameters.notNull("panels", panels);
        Parameters.notNull("panels", panels.isEmpty() ? null : panels);
        Iterator<WizardDescriptor.Panel<WizardDescriptor>> iterator = panels.iterator();
        // Each panel becomes the only child of the one before it. For example, [A, B, C] gives A,
        // then B, then C, and returns A.
        WizardPanelNode rootPanelNode = new WizardPanelNode(iterator.next());
        WizardPanelNode wpn = rootPanelNode;
        while (iterator.hasNext()) {
            WizardPanelNode wpnChild = new WizardPanelNode(iterator.next());
            wpn.addChildNode(wpnChild);
            wpn = wpnChild;
        }
        return rootPanelNode;
    }

    /**
     * Create a sequential list of the provided {@code panels}, and return the top-most item of this list.
     * @param panels the wizard panels. Must not be a null or empty reference.
     * @return the top-most item from the list of wizard panels.
     * @throws NullPointerException if panels is null or empty.
     */
    @SafeVarargs
    public static WizardPanelNode createSequentialPanels(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        Parameters.notNull("panels", panels);
        Parameters.notNull("panels", 0 == panels.length ? null : panels);
        return createSequentialPanels(Arrays.asList(panels));
    }

    /**
     * Only the component of the first step receives these wizard style properties.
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
            final JComponent jc = JComponent.class.cast(firstPathNode.getPanel().getComponent());
            // see WizardDescriptor javadoc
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
        List<String> panelNames = new ArrayList<>();
        for (WizardPanelNode wizardPanelNode : wizardPanelNodes) {
            panelNames.add(getName(wizardPanelNode));
        }
        return panelNames.toArray(new String[panelNames.size()]);
    }

    /**
     * A Nameable panel supplies its own name. Otherwise the name of its component is used, which
     * may be null.
     */
    private static String getName(WizardPanelNode wizardPanelNode) {
        final WizardDescriptor.Panel<WizardDescriptor> p = wizardPanelNode.getPanel();
        if (p instanceof Nameable) {
            return Nameable.class.cast(p).getName();
        }
        return p.getComponent().getName();
    }

    private static final class RootPanelNode extends WizardPanelNode {

        RootPanelNode() {
            super();
            // The inactive state must be set before setVisible, because the override of setVisible
            // throws once the node is active.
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
            // The check, the add and the activation happen under one lock, so two concurrent
            // callers cannot both add a child. After the first add, every further change throws.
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
