/*
 * A node of the wizard step tree that holds one panel, created lazily through createPanel if none
 * was passed in, a parent link that can be set only once, and child nodes. The first child added
 * is the active successor and later ones start out as inactive alternatives. getPathNodes walks
 * down through the first active child at each level to produce the displayed route, leaving out
 * invisible nodes, and validate runs validateImpl over the whole subtree.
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
     * Starts as the shared immutable empty list and is swapped for an ArrayList on the first
     * addChildNode.
     */
    private Collection<WizardPanelNode> childNodes = Collections.<WizardPanelNode>emptyList();
    private boolean visible = true;
    private boolean active = true;

    public WizardPanelNode(final WizardDescriptor.Panel<WizardDescriptor> panel) {
        Parameters.notNull("panel", panel);
        this.panel = panel;
    }

    public WizardPanelNode() {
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

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Nodes built with the no-argument constructor need an override here; the default null makes
     * getPanel fail.
     */
    protected WizardDescriptor.Panel<WizardDescriptor> createPanel() {
        return null;
    }

    /**
     * Lazily creates or returns an existing WizardDescriptor.Panel.
     * The implementation used the {@link #createPanel()} method.
     *
     * @return the WizardDescriptor.Panel for this WizardPanelNode
     */
    public final WizardDescriptor.Panel<WizardDescriptor> getPanel() {
        if (null == panel) {
            this.panel = createPanel();
            // A created panel is cached, so createPanel runs once per node; a null result fails
            // here and is tried again on the next call.
            Parameters.notNull("panel", panel);
        }
        return panel;
    }

    public final WizardPanelNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(WizardPanelNode parentNode) {
        Parameters.notNull("parentNode", parentNode);
        // The parent can be set only once; addChildNode calls this, so adding one node under two
        // parents throws IllegalStateException.
        if (null != this.parentNode) {
            throw new IllegalStateException("trying to overwrite previously set parentNode");
        }
        this.parentNode = parentNode;
    }

    public void addChildNode(final WizardPanelNode panelNode) {
        synchronized (this) {
            Parameters.notNull("panelNode", panelNode);
            // The first child keeps its active flag and becomes the default successor; later
            // children are deactivated, and switching the active flags picks which branch the path
            // follows.
            if (childNodes.isEmpty()) {
                childNodes = new ArrayList<WizardPanelNode>(3);
                childNodes.add(panelNode);
            } else {
                childNodes.add(panelNode);
                // deactivate alternative child nodes
                panelNode.setActive(false);
            }
            panelNode.setParentNode(this);
        }
    }

    public final Collection<WizardPanelNode> getChildNodes() {
        synchronized (this) {
            return Collections.unmodifiableCollection(childNodes);
        }
    }

    /**
     * Example: visible A with active child B and inactive child C, where B has child D, gives [A,
     * B, D]; if A were invisible the result is [B, D].
     */
    public final List<WizardPanelNode> getPathNodes() {
        synchronized (this) {
            if (isActive()) {
                for (final WizardPanelNode wizardPanelNode : childNodes) {
                    if (wizardPanelNode.isActive()) {
                        // traverse recursively to termination
                        final List<WizardPanelNode> childPathNodes = wizardPanelNode.getPathNodes();
                        final List<WizardPanelNode> pathNodes = new ArrayList<WizardPanelNode>(1 + childPathNodes.size());
                        if (isVisible()) {
                            // only add in this node if this nodes visibility is set to true
                            pathNodes.add(this);
                        }
                        pathNodes.addAll(childPathNodes);
                        return pathNodes;
                    }
                }
                return Collections.singletonList(this); // if there are no active child Nodes, we return this as the terminator
            }
            // An inactive node contributes nothing, so an alternative branch drops out of the
            // route.
            return Collections.emptyList();
        }
    }

    public final void validate() {
        validateImpl();

        // Recurses into every child, inactive alternatives included, always handling the parent
        // before its children.
        for (final WizardPanelNode wizardPanelNode : childNodes) {
            wizardPanelNode.validate();
        }
    }

    protected void validateImpl() {
        // do nothing
    }

    /**
     * Placeholder panel whose createComponent returns null, for a node that needs a panel but
     * shows nothing.
     */
    protected final static class EmptyPanel
        extends AbstractWizardPanel.Passive<Component> {

        public EmptyPanel() {
            super();
        }

        @Override
        protected Component createComponent() {
            return null;
        }

    }

}
