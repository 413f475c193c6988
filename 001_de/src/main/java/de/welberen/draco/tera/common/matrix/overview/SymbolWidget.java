/*
 * Shows one labelled icon: a bold HTML title above the image, on a transparent panel so the
 * parent's painting shows through. A mouse listener built on ContextMenuAdapter supplies an
 * OpenDetailAction, and a double click runs the first action in that list directly. The baseline
 * overrides let a baseline-aligning layout treat every widget the same way.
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

    public SymbolWidget(final String text, final ImageIcon icon) {
        super(new BorderLayout());
        setOpaque(false);
        // The opening <html><b> makes Swing render the title bold; no closing tags are needed.
        add(new JLabel("<html><b>" + text), BorderLayout.NORTH);
        final JLabel label = new JLabel();
        // Top alignment keeps the icon flush under the title when the widget is taller than the
        // image.
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setIcon(icon);

        add(label, BorderLayout.CENTER);

        rcma = new ExtendedContextMenuAdapter();
        addMouseListener(rcma);
    }

    /**
     * CONSTANT_ASCENT tells layouts that the baseline stays at a fixed distance from the top when
     * the widget resizes, which matches the fixed 0 from getBaseline.
     */
    @Override
    public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
        return Component.BaselineResizeBehavior.CONSTANT_ASCENT;
    }

    // aligns all widgets at their top edge when the layout aligns on baseline
    @Override
    public int getBaseline(int width, int height) {
        return 0;
    }

    private static final class ExtendedContextMenuAdapter extends ContextMenuAdapter {

        public ExtendedContextMenuAdapter() {
            super(Arrays.<Action>asList(new OpenDetailAction()));
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a click count of exactly 2 triggers the action; a triple click reports 3 and is
            // ignored.
            if (e.getClickCount() == 2) {
                final Collection<Action> collection = getActions();
                final Iterator<Action> iter = collection.iterator();
                if (iter.hasNext()) {
                    // The action receives a null event; OpenDetailAction's handler does not read
                    // it.
                    iter.next().actionPerformed(null);
                }
            }
        }
    }
}
