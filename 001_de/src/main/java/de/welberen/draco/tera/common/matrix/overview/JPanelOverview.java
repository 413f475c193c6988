/*
 * Stacks the overview's two halves in a BorderLayout. The master strip sits at the top at its
 * preferred height, and the slave area fills the rest. main shows the panel alone in a frame.
 */
package de.welberen.draco.tera.common.matrix.overview;

import de.welberen.draco.common.lookup.LookupModifiable;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class JPanelOverview extends JPanel {

    public JPanelOverview(final LookupModifiable lookupModifiable) {
        super(new BorderLayout());
        add(new MasterPanel(lookupModifiable), BorderLayout.NORTH);
        add(new SlavePanel(lookupModifiable), BorderLayout.CENTER);
    }

    /**
     * Passing null works because neither panel's constructor reads the lookup. Calling pack()
     * after setSize replaces the 1000x800 size with the preferred size.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame();
        frame.getContentPane().add(new JPanelOverview(null));
        frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        frame.setSize(1000, 800);
        frame.pack();
        frame.setVisible(true);
    }
}
