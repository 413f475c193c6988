/*
 * Arranges CardPanel cards, each with an optional title component, in a GridBagLayout, and works
 * out each card's cell from how many CardPanel children are already present. addCard hands off to
 * addCardImpl, which borders the card if the card asks for one and then adds the title and the
 * card. It places them with two constraint factories that both branch on the layout field and read
 * the inset field. VERTICAL puts titles in cells (grid, 0) above cards in (grid, 1); HORIZONTAL
 * puts cards in (0, grid) with titles in (1, grid). BLOCK and GRID take a third path that sets
 * inset to 10 for each card before building constraints.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.panel.CardPanel.Layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CardGroupPanel extends JPanel {

    /**
     * Default inset used by the constructors that take no inset argument.
     */
    private static final int INSET              = 5;

    private int inset;
    /**
     * Picks the branch in addCardImpl and in both constraint factories; assigned only in the
     * constructor.
     */
    private Layout layout;

    public CardGroupPanel(Layout layout, final int inset) {
        super(new GridBagLayout());
        this.inset = inset;
        this.layout = layout;
    }

    /**
     * Layout defaults to VERTICAL.
     */
    public CardGroupPanel(final int inset) {
        this(Layout.VERTICAL, inset);
    }

    public CardGroupPanel(Layout layout) {
        this(layout, INSET);
    }

    public CardGroupPanel() {
        this(Layout.VERTICAL, INSET);
    }

    public void addCard(Component component, CardPanel cardPanel) {
        addCardImpl(component, cardPanel);
    }

    /**
     * Adds a card and something like a separator or title.
     *
     * @param component
     *            leftside title component, could also be null, if not needed.
     * @param cardPanel
     *            rightside - add the target component here
     */
    private void addCardImpl(Component component, CardPanel cardPanel) {
        // The card index is the number of cards already added, with or without a title.
        int grid = 0;
        for (Component child : getComponents()) {
            if (child instanceof CardPanel) {
                grid++;
            }
        }
        // Whether a card gets a border is decided by the card itself; one built with border(false)
        // is added without one.
        if (cardPanel.isBorderVisible()) {
            cardPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }
        // VERTICAL adds the title before its card. With inset 5, the first pair gets left insets
        // of 5 and later pairs 0, so neighbouring columns are 5 pixels apart rather than 10.
        if (Layout.VERTICAL == layout) {
            // add component on top
            if (null != component) {
                add(component, createComponentGridBagConstraint(grid));
            }
            add(cardPanel, createCardGridBagConstraint(grid));
        } else if (Layout.HORIZONTAL == layout) {
            add(cardPanel, createCardGridBagConstraint(grid));
            if (null != component) {
                add(component, createComponentGridBagConstraint(grid));
            }
        } else {
            // This fixed 128x102 preferred size replaces the size CardPanel derived from its
            // background image.
            cardPanel.setPreferredSize(new Dimension(128, 102));
            inset = 10;
            // set port matrix onto top
            if (0 == getComponentCount() && null != component) {
                add(component, createCardGridBagConstraint(getComponentCount()));
            }
            add(cardPanel, createCardGridBagConstraint(getComponentCount()));
        }
    }

    /**
     * Titles get weight 1 in both directions, so they share spare space. Example with inset 5:
     * grid 0 in VERTICAL gives insets (5,5,5,5), and grid 2 gives (5,0,5,5).
     */
    private GridBagConstraints createComponentGridBagConstraint(final int grid) {
        if (Layout.VERTICAL == layout) {
            return new GridBagConstraintsBuilder(grid, 0)
                    .weightx(1.0d)
                    .weighty(1.0d)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(inset, (0 == grid) ? inset : 0, inset, inset))
                    .build();
        } else {
            return new GridBagConstraintsBuilder(1, grid)
                    .weightx(1.0d)
                    .weighty(1.0d)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets((0 == grid) ? inset : 0, inset, inset, inset))
                    .build();
        }
    }

    /**
     * Cards get horizontal weight only in VERTICAL and BLOCK, and vertical weight only in the
     * remaining layouts. For those layouts the first card alone keeps a top inset.
     */
    private GridBagConstraints createCardGridBagConstraint(final int grid) {
        if (Layout.VERTICAL == layout) {
            return new GridBagConstraintsBuilder(grid, 1)
                    .weightx(1.0d)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(inset, (0 == grid) ? inset : 0, inset, inset))
                    .build();
        } else if (Layout.BLOCK == layout) {
            // There is no top or bottom inset. The right inset goes to even indexes only: grid 0
            // gives (0,5,0,5), grid 1 gives (0,0,0,0), grid 2 gives (0,0,0,5).
            return new GridBagConstraintsBuilder(grid, 1)
                    .weightx(1.0d)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(0, (0 == grid) ? inset : 0, 0, ((grid + 1) % 2 != 0) ? inset : 0))
                    .build();
        } else {
            return new GridBagConstraintsBuilder(0, grid)
                    .weighty(1.0d)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets((0 == grid) ? inset : 0, inset, inset, inset))
                    .build();
        }
    }
}
