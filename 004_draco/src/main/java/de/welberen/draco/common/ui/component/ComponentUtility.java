/*
 * Enables or disables a whole Swing component tree by walking it depth-first from the given
 * component. A JComponent marked with IGNORE_BY_COMPONENT_UTILITY is skipped together with
 * everything under it. Force-disable buttons are given the force flag instead of setEnabled, and a
 * component that is already force-disabled stops the walk.
 */
package de.welberen.draco.common.ui.component;

import de.welberen.draco.common.feature.ForceDisableFeature;
import de.welberen.draco.common.ui.button.ForceDisableButton;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class ComponentUtility {
    /**
     * Put Boolean.TRUE under this client property key on a JComponent to leave it and its whole
     * subtree unchanged.
     */
    public static final String IGNORE_BY_COMPONENT_UTILITY =  "ComponentUtility.Ignore";       // NOI18N
    
    
    private ComponentUtility() { }
    
    public static void enableComponentsRecursive(final Component cmp, boolean enabled) {
        if (null == cmp) {
            return;
        }
        if (cmp instanceof JComponent && Boolean.TRUE.equals(((JComponent)cmp).getClientProperty(IGNORE_BY_COMPONENT_UTILITY))) {
            return;
        }
        // A scroll pane is walked only through its viewport and a split pane only through its left
        // and right children, so their own state and their other children are not changed.
        if (cmp instanceof JScrollPane) {
            enableComponentsRecursive(((JScrollPane)cmp).getViewport(), enabled);
        } else if (cmp instanceof JSplitPane) {
            enableComponentsRecursive(((JSplitPane)cmp).getLeftComponent(), enabled);
            enableComponentsRecursive(((JSplitPane)cmp).getRightComponent(), enabled);
        } else {
            if (cmp instanceof ForceDisableButton) {
                ((ForceDisableButton) cmp).setForceDisabled(! enabled);
            } else if (cmp instanceof ForceDisableFeature) {
                // A force-disabled component halts the walk here; one that is not force-disabled
                // keeps its own state, but its children are still walked.
                if (((ForceDisableFeature) cmp).isForceDisabled()) {
                    return;
                }
            } else {
                cmp.setEnabled(enabled);
            }
            if (cmp instanceof Container) {
                for (Component subCmp : ((Container)cmp).getComponents()) {
                    enableComponentsRecursive(subCmp, enabled);
                }
            }
        }
    }    
}
