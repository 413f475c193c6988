/*
 * Transparent tile showing a bold caption above an icon. A double click runs the detail action
 * through its context-menu adapter.
 */
package de.welberen.draco.tera.common.matrix.overview;

import de.welberen.draco.common.ui.component.ContextMenuAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

final class SymbolWidget extends JPanel {

    private final ContextMenuAdapter rcma;

    SymbolWidget(String text, ImageIcon icon) {
        super(new BorderLayout());
        setOpaque(false);
        add(new JLabel("<html><b>" + text), BorderLayout.NORTH);
        JLabel label = new JLabel();
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setIcon(icon);
        add(label, BorderLayout.CENTER);

        rcma = new ExtendedContextMenuAdapter();
        addMouseListener(rcma);
    }

    @Override
    public BaselineResizeBehavior getBaselineResizeBehavior() {
        return Component.BaselineResizeBehavior.CONSTANT_ASCENT;
    }

    @Override
    public int getBaseline(int width, int height) {
        return 0;
    }

    // Runs the first action on a double click.
    private static final class ExtendedContextMenuAdapter extends ContextMenuAdapter {

        ExtendedContextMenuAdapter() {
            // The single OpenDetailAction is the whole list the adapter offers, so it is also what
            // a double click runs.
            super(Arrays.asList(new Action[]{new OpenDetailAction()}));
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only exactly two clicks trigger the action; a triple click reports a count of 3 and
            // does nothing. The action receives a null event.
            if (e.getClickCount() == 2) {
                Collection<Action> collection = getActions();
                Iterator<Action> iter = collection.iterator();
                if (iter.hasNext()) {
                    iter.next().actionPerformed(null);
                }
            }
        }
    }
}
