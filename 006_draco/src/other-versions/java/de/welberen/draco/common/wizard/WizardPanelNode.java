/*
 * Represents one node of a wizard panel tree. Each node holds a panel, which createPanel supplies
 * lazily when none was given, along with one parent and any number of children. The first child
 * added stays active and later ones start inactive. getPathNodes follows the first active child at
 * each level and so yields one linear route. Visibility decides whether a node appears in that
 * route, while activity decides whether its branch is followed at all. validate walks every child
 * regardless of either flag.
 */
package de.welberen.draco.common.wizard;

import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.WizardDescriptor;
import org.openide.util.Parameters;

public class WizardPanelNode {

    private WizardDescriptor.Panel<WizardDescriptor> panel = null;

    private WizardPanelNode parentNode = null;

    /**
     * Shared empty list until the first child arrives, at which point it is replaced by an
     * ArrayList.
     */
    private Collection<WizardPanelNode> childNodes = Collections.emptyList();

    private boolean visible = true;

    /**
     * An inactive node contributes nothing to getPathNodes, and neither does its subtree.
     */
    private boolean active = true;

    public WizardPanelNode(final WizardDescriptor.Panel<WizardDescriptor> panel) {
        Parameters.notNull("panel", panel);
        this.panel = panel;
    }

    public WizardPanelNode() {
        /* nothing */
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * Not final, because RootPanelNode overrides it to refuse changes once it is active.
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * Fallback for nodes built without a panel. The default null makes getPanel fail.
     */
    protected WizardDescriptor.Panel<WizardDescriptor> createPanel() {
        return null;
    }

    public final WizardDescriptor.Panel<WizardDescriptor> getPanel() {
        if (null == panel) {

            this.panel = createPanel();

            // Rejects null, so a node with neither a panel nor a createPanel override fails here
            // on each call.
            Parameters.notNull("panel", panel);
        }

        return panel;
    }

    public final WizardPanelNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(final WizardPanelNode parentNode) {
        Parameters.notNull("parentNode", parentNode);
        if (null != this.parentNode) {
            throw new IllegalStateException("trying to overwrite previously set parentNode");
        }
        this.parentNode = parentNode;
    }

    /**
     * Later children start inactive. For example, after adding B and then C to A, A's path runs
     * through B.
     */
    public void addChildNode(final WizardPanelNode panelNode) {
        synchronized (this) {
            Parameters.notNull("panelNode", panelNode);

            if (childNodes.isEmpty()) {
                childNodes = new ArrayList<>(3);
                childNodes.add(panelNode);
            } else {
                childNodes.add(panelNode);
                panelNode.setActive(false);
            }
            // A node accepts only one parent, and setParentNode throws if a parent was already
            // set.
            panelNode.setParentNode(this);
        }
    }

    public final Collection<WizardPanelNode> getChildNodes() {
        synchronized (this) {
            return Collections.unmodifiableCollection(childNodes);
        }
    }

    public final List<WizardPanelNode> getPathNodes() {
        synchronized (this) {
            if (isActive()) {
                // Only the first active child is followed; any later active child is ignored.
                for (WizardPanelNode wizardPanelNode : childNodes) {
                    if (wizardPanelNode.isActive()) {

                        // retrieve all nodes to the next active leaf
                        final List<WizardPanelNode> childPathNodes = wizardPanelNode.getPathNodes();

                        final List<WizardPanelNode> pathNodes = new ArrayList<>(1 + childPathNodes.size());

                        // An invisible node passes its descendants through without appearing
                        // itself. For example, a hidden R over A -> B gives [A, B].
                        if (isVisible()) {
                            pathNodes.add(this);
                        }

                        pathNodes.addAll(childPathNodes);

                        return pathNodes;
                    }
                }
                // Leaf case, which returns this node even when it is invisible.
                return Collections.singletonList(this);
            } else {
                return Collections.emptyList();
            }
        }
    }

    public final void validate() {
        validateImpl();
        // Recurses into all children, including inactive ones.
        for (WizardPanelNode wizardPanelNode : childNodes) {
            wizardPanelNode.validate();
        }
    }

    protected void validateImpl() {
        /* nothing */
    }

    /**
     * Placeholder panel with no component, used by the root node.
     */
    protected static final class EmptyPanel extends AbstractWizardPanel.Passive<Component> {

        @Override
        protected Component createComponent() {
            return null;
        }
    }
}
