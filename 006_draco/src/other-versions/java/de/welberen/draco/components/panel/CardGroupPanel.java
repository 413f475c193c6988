/*
 * Lays out a row or column of CardPanel cards, each with an optional title component, in a
 * GridBagLayout. Every addCard overload builds a CardPanel with the group's layout and hands it
 * with the title to addCardImpl. addCardImpl counts the CardPanel children already present to get
 * the new card's index, then places the card and title using the two constraint factories. The
 * layout fixed at construction governs both the inner arrangement of each card and where the group
 * puts it.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.label.FormattedLabel;
import de.welberen.draco.components.panel.CardPanel.Layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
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
 * Groups a panel to be added as regular panel but gives the controller the
 * ability to add more panels.
 *
 */
public class CardGroupPanel extends JPanel {

    private final static int INSET = 5;
    private int inset;
    private Layout layout;
    // number of cards added in the block layout
    private int cardPanelCount = 0;

    /**
     * Creates an empty group that arranges its cards according to the given layout.
     *
     * @param layout the layout of the cards
     * @param inset the inset around the cards
     */
    public CardGroupPanel(final Layout layout,  final int inset) {
        super(new GridBagLayout());
        this.inset = inset;
        this.layout = layout;
    }

    public CardGroupPanel(final int inset) {
        this(Layout.VERTICAL, inset);
    }
    
    public CardGroupPanel(final Layout layout) {
        this(layout, INSET);
    }

    public CardGroupPanel() {
        this(Layout.VERTICAL, INSET);
    }

    public void addCard(Component panelTitle, Collection<? extends Component> attributes) {
        addCardImpl(panelTitle, new CardPanel(layout, inset, attributes));
    }


    public void addCard(Component panelTitle, Component... attributes) {
        addCardImpl(panelTitle, new CardPanel(layout, inset, attributes));
    }

    /**
     * The inset argument only reaches the card's contents; spacing between cards still comes from
     * the group's inset field.
     */
    public void addCard(Component panelTile, int inset, java.util.Collection<? extends Component> attributes) {
        addCardImpl(panelTile, new CardPanel(layout, inset, attributes));
    }

    public void addCard(Component panelTile, int inset, Image backgroundImage, Collection<? extends Component> attributes) {
        addCardImpl(panelTile, new CardPanel(layout, inset, backgroundImage, attributes));
    }

    public void addCard(Component panelTile, int inset, Component... attributes) {
        addCardImpl(panelTile, new CardPanel(layout, inset, attributes));
    }

    public void addCard(Component panelTitle, int inset, Image backgroundImage, Component... attributes) {
        addCardImpl(panelTitle, new CardPanel(layout, inset, backgroundImage, attributes));
    }

    private void addCardImpl(Component panelTitle, CardPanel contentPanel) {
        // The card index is the number of cards already added, with or without a title.
        int grid = 0;
        for (Component child : getComponents()) {
            if (child instanceof CardPanel) {
                grid++;
            }
        }
        if (Layout.BLOCK != layout) {
            contentPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }
        // Vertical: the title goes in row 0 and the card in row 1 of column grid, so cards stand
        // side by side with titles above. Titles weigh 1 and cards 0 in y, so spare height goes to
        // the title row.
        if (Layout.VERTICAL == layout) {
            if (null != panelTitle) {
                add(panelTitle, createComponentGridBagConstraint(grid));
            }
            add(contentPanel, createCardGridBagConstraint(grid));
        } else if (Layout.HORIZONTAL == layout) {
            add(contentPanel, createCardGridBagConstraint(grid));
            if (null != panelTitle) {
                add(panelTitle, createComponentGridBagConstraint(grid));
            }
        } else {
            // block layout: fixed card size, wider inset, title only before the first card
            contentPanel.setPreferredSize(new Dimension(128, 102));
            // This is set before the constraints below are built, so block spacing is 10 from the
            // first card on. Later cards made by overloads without an inset argument also get 10
            // as their inner inset.
            inset = 10;
            if (getComponentCount() == 0 && null != panelTitle) {
                // Block columns follow the component count: a title added first takes column 0 and
                // the first card column 1. Without a title, the first card takes column 0.
                add(panelTitle, createCardGridBagConstraint(getComponentCount()));
            }
            add(contentPanel, createCardGridBagConstraint(getComponentCount()));
            cardPanelCount++;
        }

    }

    private GridBagConstraints createComponentGridBagConstraint(final int grid) {
        if (Layout.VERTICAL == layout) {
            // Only column 0 gets a left inset, since each cell supplies its own right gap;
            // neighbours are therefore one inset apart, not two. With inset 5, column 0 gets
            // insets 5,5,5,5 and column 1 gets 5,0,5,5.
            return new GridBagConstraints(grid, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(inset, (0 == grid) ? inset : 0, inset, inset), 0, 0);
        } else {
            return new GridBagConstraints(1, grid, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets((0 == grid) ? inset : 0, inset, inset, inset), 0, 0);
        }
    }

    private GridBagConstraints createCardGridBagConstraint(final int grid) {
        if (Layout.VERTICAL == layout) {
            return new GridBagConstraints(grid, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(inset, (0 == grid) ? inset : 0, inset, inset), 0, 0);
        } else if(Layout.BLOCK == layout){
            // All block cells sit in row 1. The left inset applies only at column 0 and the right
            // inset only at even columns. With inset 10, columns 1 and 2 touch, a 10 gap follows
            // column 2, then columns 3 and 4 touch, and so on in pairs.
            return new GridBagConstraints(grid, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, (0 == grid) ? inset : 0, 0, ((grid + 1) % 2 != 0) ? inset : 0), 0, 0);
        } else {
            return new GridBagConstraints(0, grid, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets((0 == grid) ? inset : 0, inset, inset, inset), 0, 0);
        }
    }

    public static void main(String[] args) {
        JDialog dlg = new JDialog();
        CardGroupPanel cgp = new CardGroupPanel(Layout.HORIZONTAL);
        for (int i = 0; i < 20; i++) {
            List<Component> cmps = new ArrayList<Component>(9);
            for (int j = 0; j < 8; j++) {
                cmps.add(new JLabel(String.format("%03d", (8*i+j+1))));
            }
            cmps.add(4, null);
            // For i = 0 the title reads Port 001 - 008; for i = 19 it reads Port 153 - 160.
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
                // Slot j holds a label showing j only when bit j of i is set. For i = 5, slots 0
                // and 2 are labels and the other five are null.
                if (0 == ((1 << j) & i)) {
                    cmps.add(null);
                } else {
                    cmps.add(new JLabel(Integer.toString(j)));
                }
            }
            // Pads the binary form to seven characters with spaces, then turns the spaces into
            // zeros, so i = 5 gives 0x0000101.
            cgp2.addCard(new FormattedLabel(String.format("0x%7s", Integer.toBinaryString(i)).replaceAll(" ", "0"), 1), cmps);
        }
        dlg2.setContentPane(new JScrollPane(cgp2, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));
        dlg2.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg2.pack();
        dlg2.setVisible(true);
    }

}
