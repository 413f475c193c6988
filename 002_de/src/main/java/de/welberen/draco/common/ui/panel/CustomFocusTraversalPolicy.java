/*
 * All five lookups go through find. find steps around the copied order list from an exclusive
 * start index and returns the first component that is showing, enabled and focusable.
 * getFirstComponent starts at -1 and getLastComponent at size, so the first step lands on index 0
 * or size - 1. The container argument is never read; only the list decides the order.
 */
package de.welberen.draco.common.ui.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Focus traversal policy that moves the focus through the components in the order of the given
 * list, wrapping around at both ends. Components that cannot take the focus at the moment (not
 * shown, disabled or not focusable) are skipped.
 */
public class CustomFocusTraversalPolicy extends FocusTraversalPolicy {

    private final List<Component> order;

    /**
     * @param order the components in Tab order; the list is copied.
     */
    public CustomFocusTraversalPolicy(final List<? extends Component> order) {
        this.order = new ArrayList<>(order);
    }

    @Override
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        // An unknown component has index -1, so the forward search starts at the first entry, as
        // getFirstComponent does.
        return find(order.indexOf(aComponent), 1);
    }

    @Override
    public Component getComponentBefore(Container aContainer, Component aComponent) {
        final int index = order.indexOf(aComponent);
        // An unknown component starts the backward search at the end of the list.
        return find(index < 0 ? order.size() : index, -1);
    }

    @Override
    public Component getFirstComponent(Container aContainer) {
        return find(-1, 1);
    }

    @Override
    public Component getLastComponent(Container aContainer) {
        return find(order.size(), -1);
    }

    @Override
    public Component getDefaultComponent(Container aContainer) {
        return getFirstComponent(aContainer);
    }

    /**
     * Returns the next component that can take the focus, searching from {@code start}
     * (exclusive) in {@code step} direction around the list, or {@code null} if there is none.
     */
    private Component find(final int start, final int step) {
        final int size = order.size();
        int index = start;
        // At most size steps are taken, so every entry, including the start itself, is tried once,
        // and a list with no acceptable component ends in null instead of looping. An empty list
        // skips the loop and never reaches the modulo by zero.
        for (int i = 0; i < size; i++) {
            // Adding size before the second modulo keeps the index non-negative. Example: from 0
            // with step -1 in a 3-element list, (-1 % 3 + 3) % 3 = 2.
            index = ((index + step) % size + size) % size;
            final Component component = order.get(index);
            if (accept(component)) {
                return component;
            }
        }
        return null;
    }

    private static boolean accept(final Component component) {
        return null != component && component.isShowing() && component.isEnabled() && component.isFocusable();
    }
}
