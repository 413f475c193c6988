package de.welberen.draco.common.component;

import de.welberen.draco.common.button.ForceDisableButton;
import de.welberen.draco.common.feature.ForceDisableFeature;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class ComponentUtility {

    /**
     * Marks a component that should be ignored by
     * {@link ComponentUtility#enableComponentsRecursive(Component, boolean)}.
     */
    public static final String IGNORE_BY_COMPONENT_UTILITY = "ComponentUtility.Ignore";

    private ComponentUtility() {
    }

    /**
     * Enables or disables cmp and all its descendants. A JComponent whose ignore client property
     * is Boolean.TRUE is skipped together with its whole subtree.
     */
    public static void enableComponentsRecursive(Component cmp, boolean enabled) {
        // abort, if there is no component
        if (null == cmp) {
            return;
        }

        if (cmp instanceof JComponent && Boolean.TRUE.equals(JComponent.class.cast(cmp).getClientProperty(IGNORE_BY_COMPONENT_UTILITY))) {
            return;
        }

        // special handling for JScrollPane: only its viewport is handled
        if (cmp instanceof JScrollPane) {
            // Scroll bars and headers are not visited, so they keep their state.
            enableComponentsRecursive(((JScrollPane) cmp).getViewport(), enabled);
        } else if (cmp instanceof JSplitPane) {
            // Only the left and right components are visited. Other children of the split pane are
            // left unchanged.
            enableComponentsRecursive(JSplitPane.class.cast(cmp).getLeftComponent(), enabled);
            enableComponentsRecursive(JSplitPane.class.cast(cmp).getRightComponent(), enabled);
        } else {
            // special handling for components, that implement ForceDisableFeature...
            // in order to avoid enabling components, that are force disabled here...
            if (cmp instanceof ForceDisableButton) {
                // we have a button feature
                ((ForceDisableButton) cmp).setForceDisabled(!enabled);
            } else if (cmp instanceof ForceDisableFeature) {
                // we have another ForceDisableFeature here
                // stop iteration here, if component is force disabled
                if (((ForceDisableFeature) cmp).isForceDisabled()) {
                    return;
                }
            } else {
                // else, simply disable/enable the component
                cmp.setEnabled(enabled);
            }

            // iterate, if this component is a container itself
            if (cmp instanceof Container) {
                for (Component subCmp : Container.class.cast(cmp).getComponents()) {
                    enableComponentsRecursive(subCmp, enabled);
                }
            }
        }
    }

}
