/*
 * Fluent builder that collects GridBagConstraints values in one private template instance. Each
 * setter writes one field and returns the builder for chaining, and build hands out a copy.
 * Because the template is reused, a value set for one component carries over to every later build
 * unless it is set again. For example, fill can be set once while only the other values change
 * from one component to the next.
 */
package de.welberen.draco.common.ui.layout;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Builder for {@link GridBagConstraints}. Every value not set keeps the default of
 * {@link GridBagConstraints}. Each call of {@link #build()} returns a new instance, so one builder
 * can be used for several components.
 */
public final class GridBagConstraintsBuilder {

    /**
     * Template instance that is never handed out, so callers cannot change it through a returned
     * object.
     */
    private final GridBagConstraints constraints = new GridBagConstraints();

    /**
     * Creates a builder with relative grid position.
     */
    public GridBagConstraintsBuilder() {
    }

    /**
     * Creates a builder for the cell in column {@code gridx} and row {@code gridy}.
     */
    public GridBagConstraintsBuilder(final int gridx, final int gridy) {
        // Sets an absolute cell. With the no-argument constructor, gridx and gridy stay RELATIVE,
        // which places each component after the previous one.
        constraints.gridx = gridx;
        constraints.gridy = gridy;
    }

    public GridBagConstraintsBuilder gridwidth(final int gridwidth) {
        constraints.gridwidth = gridwidth;
        return this;
    }

    public GridBagConstraintsBuilder gridheight(final int gridheight) {
        constraints.gridheight = gridheight;
        return this;
    }

    public GridBagConstraintsBuilder weightx(final double weightx) {
        constraints.weightx = weightx;
        return this;
    }

    public GridBagConstraintsBuilder weighty(final double weighty) {
        constraints.weighty = weighty;
        return this;
    }

    public GridBagConstraintsBuilder anchor(final int anchor) {
        constraints.anchor = anchor;
        return this;
    }

    public GridBagConstraintsBuilder fill(final int fill) {
        constraints.fill = fill;
        return this;
    }

    /**
     * The insets are copied, so later changes to {@code insets} do not change the builder.
     */
    public GridBagConstraintsBuilder insets(final Insets insets) {
        constraints.insets = (Insets) insets.clone();
        return this;
    }

    public GridBagConstraintsBuilder ipadx(final int ipadx) {
        constraints.ipadx = ipadx;
        return this;
    }

    public GridBagConstraintsBuilder ipady(final int ipady) {
        constraints.ipady = ipady;
        return this;
    }

    /**
     * Returns new constraints with the values set so far.
     */
    public GridBagConstraints build() {
        // Each call yields an independent object with its own Insets, so changing one built
        // constraint affects neither the builder nor the other constraints built from it.
        final GridBagConstraints result = (GridBagConstraints) constraints.clone();
        result.insets = (Insets) constraints.insets.clone();
        return result;
    }
}
