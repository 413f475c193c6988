/*
 * Arranges cards in a GridBagLayout, each with an optional header component. The layout chosen at
 * construction decides where a card and its header go. Both addCard methods end in addCardImpl:
 * one takes a ready CardPanel, the other builds one from the given components, using this panel's
 * layout and inset. addCardImpl numbers the new card by how many cards the panel already holds and
 * asks the two constraint helpers for positions. Those helpers read the shared layout and inset
 * fields, so a change to inset affects every card added after it.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.label.FormattedLabel;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.panel.CardPanel.Layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This panel displays cards of a specific layout.
 */
public class CardGroupPanel extends JPanel {

    /**
     * Default gap for the constructors that take none; zero lets cards touch.
     */
    private final static int INSET = 0;
    /**
     * Gap used in the card insets and handed to built cards; the layout branch that is neither
     * vertical nor horizontal overwrites it with 10 on its first card, for all later cards too.
     */
    private int inset;
    private CardPanel.Layout layout;

    /**
     * Constructs a <code>GridBagLayout</code> panel.
     *
     * @param layout layout of the cards
     * @param inset inset between cards
     */
    public CardGroupPanel(final CardPanel.Layout layout, final int inset) {
        super(new GridBagLayout());
        this.inset = inset;
        this.layout = layout;
        // The panel paints no background of its own, so whatever lies behind it shows between the
        // cards.
        setOpaque(false);
    }

    /**
     * Constructs a <code>GridBagLayout</code> panel with vertical layout.
     *
     * @param inset inset between cards
     */
    public CardGroupPanel(final int inset) {
        this(Layout.VERTICAL,inset);
    }

    /**
     * Constructs a <code>GridBagLayout</code> panel.
     *
     * @param layout layout of the cards
     */
    public CardGroupPanel(final CardPanel.Layout layout) {
        this(layout,INSET);
    }

    /**
     * Constructs a <code>GridBagLayout</code> panel with vertical layout.
     */
    public CardGroupPanel() {
        this(Layout.VERTICAL,INSET);
    }

    @Override
    public void removeNotify() {
        // Empties the panel before it leaves the displayable hierarchy, so a group removed and
        // added again comes back with no cards.
        removeAll();
        super.removeNotify();
    }

    /**
     * Add a card panel to this group panel.
     *
     * @param component the component
     * @param cardPanel the card panel
     */
    public void addCard(final Component component, final CardPanel cardPanel) {
        addCardImpl(component, cardPanel);
    }

    public void addCard(Component panelTitle, Collection<? extends Component> attributes) {
        // The built card gets the same layout and inset as this group, so cards and group stay
        // consistent.
        addCardImpl(panelTitle, new CardPanel.Builder(layout).inset(inset).components(attributes).build());
    }

    private void addCardImpl(final Component component, CardPanel cardPanel) {
        // The grid index is the number of cards already added, whether or not they came with a
        // component. Three cards without components give grids 0, 1, 2.
        int grid = 0;
        for (Component child : getComponents()) {
            if (child instanceof CardPanel) {
                grid++;
            }
        }

        // The card decides whether it gets a border; the group only picks the gray line.
        if (cardPanel.isBorderVisible()) {
            cardPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }

        // Vertical places the header at the builder's coordinates (grid, 0) and the card at (grid,
        // 1), header first.
        if (Layout.VERTICAL == layout) {
            if (null != component) {
                add(component, createComponentGridBagConstraint(grid));
            }
            add(cardPanel, createCardGridBagConstraint(grid));
        } else if (Layout.HORIZONTAL == layout) {
            // Horizontal puts the card at (0, grid) and its header at (1, grid), card first in the
            // child order.
            add(cardPanel, createCardGridBagConstraint(grid));
            if (null != component) {
                add(component, createComponentGridBagConstraint(grid));
            }
        } else {
            // Any other layout gives every card a fixed preferred size of 128 by 112.
            cardPanel.setPreferredSize(new Dimension(128, 112));
            inset = 10;
            // Only a header passed with the very first card is added, and it takes a card slot of
            // its own.
            if (getComponentCount() == 0 && null != component) {
                add(component, createCardGridBagConstraint(getComponentCount()));
            }
            // The position here is the child count, not the card count: a first call with a header
            // puts the header at 0 and the card at 1, the next card at 2.
            add(cardPanel, createCardGridBagConstraint(getComponentCount()));
        }
    }

    private GridBagConstraints createComponentGridBagConstraint(int grid) {
        if (Layout.VERTICAL == layout) {
            return new GridBagConstraintsBuilder(grid, 0)
                    .weightx(1.0)
                    .weighty(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .build();
        } else {
            return new GridBagConstraintsBuilder(1, grid)
                    .weightx(1.0)
                    .weighty(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .build();
        }
    }

    private GridBagConstraints createCardGridBagConstraint(final int grid) {
        if (Layout.VERTICAL == layout) {
            // Insets run top, left, bottom, right; with inset 5, grid 0 gets (5,0,0,0) and grid 2
            // gets (5,5,0,0).
            return new GridBagConstraintsBuilder(grid, 1)
                    .weightx(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(inset, 0 == grid ? 0 : inset, 0, 0))
                    .build();
        } else if (Layout.BLOCK16 == layout) {
            // With inset 10: grid 0 gets (0,10,0,10), grid 1 gets none, grid 2 gets (0,0,0,10);
            // even positions carry the right gap.
            return new GridBagConstraintsBuilder(grid, 1)
                    .weightx(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(0, 0 == grid ? inset : 0, 0, ((grid + 1) % 2 != 0) ? inset : 0))
                    .build();
        } else if (Layout.HORIZONTAL == layout) {
            // No top gap on the first card; every card keeps the right gap.
            return new GridBagConstraintsBuilder(0, grid)
                    .weighty(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(0 == grid ? 0 : inset, 0, 0, inset))
                    .build();
        } else {
            // Like horizontal spacing, but with a fixed bottom gap of 5.
            return new GridBagConstraintsBuilder(grid, 1)
                    .weightx(1.0)
                    .anchor(GridBagConstraints.SOUTH)
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(0 == grid ? 0 : inset, 0, 5, inset))
                    .build();
        }
    }

    /**
     * Opens two demo dialogs: a horizontal group of 20 cards, then a vertical group of 128 cards
     * in a scroll pane.
     */
    public static void main(String[] args) {
        JDialog dlg = new JDialog();
        CardGroupPanel cgp = new CardGroupPanel(Layout.HORIZONTAL);
        for (int i = 0; i < 20; i++) {
            List<Component> cmps = new ArrayList<Component>(9);
            for (int j = 0; j < 8; j++) {
                cmps.add(new JLabel(String.format("%03d", (8*i+j+1))));
            }
            // Each card's list ends up with 9 entries, with null in the middle slot and labels 1
            // to 8 around it.
            cmps.add(4, null);
            cgp.addCard(new FormattedLabel(String.format("Port %03d - %03d",(1+8*i),8*(i+1)), 1), cmps);
        }
        dlg.setContentPane(cgp);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.pack();
        dlg.setVisible(true);
        
        JDialog dlg2 = new JDialog();
        CardGroupPanel cgp2 = new CardGroupPanel();
        int nbrOfCards = 1 << 7;
        for (int i = 0; i < nbrOfCards; i++) {
            List<Component> cmps = new ArrayList<Component>(9);
            int k=7;
            for (int j = 0; j < k; j++) {
                // Slot j holds a label only when bit j of i is set, so the 128 cards cover every
                // pattern of 7 slots.
                if (0 == ((1 << j) & i)) {
                    cmps.add(null);
                } else {
                    cmps.add(new JLabel(Integer.toString(j)));
                }
            }
            // %7s left-pads the binary string with spaces, which become zeros: i = 5 gives
            // "0x0000101".
            cgp2.addCard(new FormattedLabel(String.format("0x%7s", Integer.toBinaryString(i)).replaceAll(" ", "0"), 1), cmps);
        }
        dlg2.setContentPane(new JScrollPane(cgp2, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));
        dlg2.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg2.pack();
        dlg2.setVisible(true);
    }
}
