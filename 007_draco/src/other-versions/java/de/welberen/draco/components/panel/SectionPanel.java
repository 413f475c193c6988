/*
 * Shows a collapsible section: a grey title bar with bold text and a show/hide icon, placed above
 * a content component that is added to or removed from a vertical layout. A mouse click on the
 * title bar goes to the inner listener. The listener calls expand or collapse according to the
 * expaned flag, then flips that flag. The same flag also picks the icon shown at construction.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;

public class SectionPanel extends JPanel {

    /**
     * Loaded once and shared by every instance; EXPAND_ICON shows while the section is collapsed
     * and COLLAPSE_ICON while it is expanded.
     */
    private static final ImageIcon EXPAND_ICON
            = ImageUtilities.loadImageIcon("de/welberen/draco/components/resources/icon_show.png", false);
    private static final ImageIcon COLLAPSE_ICON
            = ImageUtilities.loadImageIcon("de/welberen/draco/components/resources/icon_hide.png", false);
    private JLabel iconLabel;
    private Component component;
    /**
     * True while component is a child of this panel; only the click listener changes it, so
     * calling expand or collapse directly leaves it as it was.
     */
    private boolean expaned;

    public SectionPanel(final Component component, final String title, final Font font, final Color foreground, final boolean expaned) {
        super(new VerticalLayout());
        this.component = component;
        this.expaned = expaned;
        // createTitle reads expaned to choose the starting icon, so the field must be assigned
        // before this call.
        final JPanel titlePanel = createTitle(title, font, foreground);
        add(titlePanel);
        titlePanel.addMouseListener(new ExpandCollapseListener());
        // The content starts out as a child only when the section starts expanded.
        if (expaned) {
            add(component);
        }
    }
    
    private JPanel createTitle(final String title, final Font font, final Color foreground) {        
        final JPanel result = new JPanel(new BorderLayout());
        result.setOpaque(true);
        result.setBackground(Color.WHITE);
        result.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .weightx(1.0)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.HORIZONTAL)
                .insets(new Insets(0, 10, 0, 0));
        // Swing renders label text starting with <html> as HTML, which makes the title bold.
        final JLabel label = new JLabel("<html><b>" + title);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setFont(font);
        label.setForeground(foreground);
        p.setBackground(new Color(210, 210, 210));
        label.setPreferredSize(new Dimension(100,20));
        p.add(label, gbcb.build());
        
        iconLabel = new JLabel();
        iconLabel.setIcon(expaned ? COLLAPSE_ICON : EXPAND_ICON );
        
        // Both cells carry weightx 1.0, so spare width is split between the title and the icon
        // cell, and the EAST anchor keeps the icon at the right edge.
        gbcb = new GridBagConstraintsBuilder(1, 0)
                .weightx(1.0)
                .anchor(GridBagConstraints.EAST)
                .insets(new Insets(0, 10, 0, 10));
        p.add(iconLabel, gbcb.build());
        
        result.add(p, BorderLayout.CENTER);
        
        return result;
    }
    
    private final class ExpandCollapseListener extends MouseAdapter {
        @Override
        public void mouseClicked(final MouseEvent e) {
            // The view changes first, based on the old flag; the flag is flipped afterwards.
            if (expaned) {
                collapse();
            } else {
                expand();
            }
            expaned = !expaned;
        }
    }
    
    /**
     * The content is appended below the title; updateUI re-applies the look and feel, which
     * revalidates and repaints the panel.
     */
    public void expand() {
        iconLabel.setIcon(COLLAPSE_ICON);
        add(component);
        updateUI();
    }
    
    /**
     * Removes the content; if it is not a child, nothing is removed.
     */
    public void collapse() {
        iconLabel.setIcon(EXPAND_ICON);
        remove(component);
        updateUI();
    }
    
}
