/*
 * Lays out cards, each optionally paired with a component, in a GridBagLayout, in one of three
 * arrangements picked by the layout field: VERTICAL, HORIZONTAL or BLOCK. Each add counts the
 * CardPanel children already present to get the next index, and both constraint factories turn
 * that index into a grid position and insets. Vertical mode uses builder positions (grid, 0) for
 * the component and (grid, 1) for the card. Horizontal mode uses (0, grid) for the card and (1,
 * grid) for the component. The inset field feeds every constraint built after it is set, and BLOCK
 * mode raises it to 10.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;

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
     * Default inset for the constructors that take no inset argument.
     */
    private static final int INSET = 5;
    private int inset;
    /**
     * Fixed at construction; it picks the branch in addCardImpl and in both constraint factories.
     */
    private CardPanel.Layout layout;
    
    public CardGroupPanel(CardPanel.Layout layout, int inset) {
        super(new GridBagLayout());
        this.inset = inset;
        this.layout = layout;
    }

    public CardGroupPanel(int inset) {
        this(CardPanel.Layout.VERTICAL,inset);
    }
    
    public CardGroupPanel(CardPanel.Layout layout) {
        this(layout,INSET);
    }

    public CardGroupPanel() {
        this(CardPanel.Layout.VERTICAL, INSET);
    }

    @Override
    public void removeNotify() {
        // Every child is removed when the panel leaves its displayable parent, so if it is shown
        // again it starts empty and the card index restarts at 0.
        removeAll();
        super.removeNotify();
    }
    
    /**
     * component may be null, and then only the card is added; in BLOCK mode a component is only
     * placed while the panel is still empty.
     */
    public void addCard(final Component component, final CardPanel cardPanel) {
        addCardImpl(component, cardPanel);
    }
    
    private void addCardImpl(final Component component, final CardPanel cardPanel) {

        // The index is the number of cards already added, with or without a component.
        int grid = 0;
        // Only CardPanel children count, so paired components don't shift the index: after two
        // (component, card) pairs, the third card gets grid 2.
        for (Component child : getComponents()) {
            if (child instanceof CardPanel) {
                grid++;
            }
        }
        
        // The gray line border is only set when the card asks for it; otherwise the card keeps
        // whatever border it already has.
        if (cardPanel.isBorderVisible()) {
            cardPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }
        
        // VERTICAL adds the component before its card and HORIZONTAL adds the card first; this
        // sets child order only, since the grid position comes from the constraints.
        if (CardPanel.Layout.VERTICAL == layout) {
            if (null != component) {
                add(component, createComponentGridBagConstraint(grid));
            }
            add(cardPanel, createCardGridBagConstraint(grid));
        } else if (CardPanel.Layout.HORIZONTAL == layout) {
            add(cardPanel, createCardGridBagConstraint(grid));
            if (null != component) {
                add(component, createComponentGridBagConstraint(grid));
            }
        } else {
                // BLOCK mode fixes each card at 128x102 and sets the shared inset to 10 for this
                // and every later constraint. Its index is the total child count rather than the
                // card count, so a leading component takes index 0 and the first card gets index
                // 1.
                cardPanel.setPreferredSize(new Dimension(128, 102));		 
                inset=10;
                if(this.getComponentCount()==0 && null != component)
                   add(component, createCardGridBagConstraint(this.getComponentCount()));
                add(cardPanel, createCardGridBagConstraint(this.getComponentCount()));
        }
    }
    
    /**
     * Cards get only a horizontal weight in VERTICAL and BLOCK and only a vertical weight
     * otherwise, while components get both, so extra space goes mostly to components. Vertical
     * mode gives a left inset only at index 0 so that neighbours don't double the gap: inset 5
     * yields (5,5,5,5) for grid 0 and (5,0,5,5) for grid 1. Other layouts trim the top inset
     * instead.
     */
    private GridBagConstraints createComponentGridBagConstraint(final int grid) {
        if (CardPanel.Layout.VERTICAL == layout) {
            return new GridBagConstraintsBuilder(grid, 0)
                    .weightx(1.0)
                    .weighty(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(inset, 0 == grid ? inset : 0 , inset, inset))
                    .build();
        } else {
            return new GridBagConstraintsBuilder(1, grid)
                    .weightx(1.0)
                    .weighty(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(0 == grid ? inset : 0, inset, inset, inset))
                    .build();
        }
    }
    
    /**
     * BLOCK uses no top or bottom inset, a left inset only at index 0, and a right inset only at
     * even indices; with inset 10, index 0 gives (0,10,0,10), 1 gives (0,0,0,0) and 2 gives
     * (0,0,0,10).
     */
    private GridBagConstraints createCardGridBagConstraint(final int grid) {
        if (CardPanel.Layout.VERTICAL == layout) {
            return new GridBagConstraintsBuilder(grid, 1)
                    .weightx(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(inset, 0 == grid ? inset : 0 , inset, inset))
                    .build();
        } else if (CardPanel.Layout.BLOCK == layout) {
            return new GridBagConstraintsBuilder(grid, 1)
                    .weightx(1.0)                    
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(0, 0 == grid ? inset : 0, 0, (grid + 1) % 2 != 0 ? inset : 0))
                    .build();
        } else {
            return new GridBagConstraintsBuilder(0, grid)
                    .weighty(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(0 == grid ? inset : 0, inset, inset, inset))
                    .build();
        }
    }
    
}
