/*
 * Builds a transparent panel that shows a bold header above an icon, and attaches a context-menu
 * mouse adapter whose first action also runs on a double click. The baseline overrides report a
 * constant baseline at the top edge. Layouts that align components by baseline therefore line
 * these widgets up by their top.
 */
package de.welberen.draco.tera.common.matrix.overview;

import de.welberen.draco.common.component.ContextMenuAdapter;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class SymbolWidget extends JPanel {

    private ContextMenuAdapter rcma;

    public SymbolWidget(String header, ImageIcon icon) {
        super(new BorderLayout());
        setOpaque(false);
        // The html prefix makes Swing render the header as HTML, in bold.
        add(new JLabel("<html><b>" + header), BorderLayout.NORTH);
        final JLabel label = new JLabel();
        label.setVerticalAlignment(JLabel.TOP);
        label.setIcon(icon);
        add(label, BorderLayout.CENTER);

        final List<Action> actions = new ArrayList<>();
        actions.add(new OpenDetailAction());

        rcma = new ExtendedContextMenuAdapter();
        addMouseListener(rcma);
    }

    @Override
    public BaselineResizeBehavior getBaselineResizeBehavior() {
        return BaselineResizeBehavior.CONSTANT_ASCENT;
    }

    /**
     * Returning 0 puts the baseline at the very top for any size, which matches the
     * CONSTANT_ASCENT behavior above.
     */
    @Override
    public int getBaseline(int width, int height) {
        return 0;
    }

    private static final class ExtendedContextMenuAdapter extends ContextMenuAdapter {

        public ExtendedContextMenuAdapter() {
            super(Arrays.asList(new Action[]{ new OpenDetailAction() }));
        }

        /**
         * Runs the first context action on a double click.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only exactly two clicks trigger this, so a triple click does not run the action
            // again. The action receives a null event, not the mouse event.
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
