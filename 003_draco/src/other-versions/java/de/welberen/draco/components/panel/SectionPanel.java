/*
 * Shows a clickable title bar above a collapsible body. A click anywhere on the title toggles
 * between expanded and collapsed, and the icon on the right follows the state. expand and
 * collapse, which the mouse listener calls, keep the expanded flag, the icon label and the
 * JXCollapsiblePane in step. The body component is detached from the pane whenever the section
 * leaves the component hierarchy, and reattached when it returns.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.theme.ImageIconLoader;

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
import javax.swing.UIManager;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.VerticalLayout;

public class SectionPanel extends JPanel {
    
    /**
     * Each icon is loaded from a default image path and a dark-theme image path.
     */
    private static final ImageIcon EXPAND_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/components/resources/defaultui/16x16/show.png",
            "de/welberen/draco/components/resources/darkui/16x16/show.png");
    private static final ImageIcon COLLAPSE_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/components/resources/defaultui/16x16/hide.png",
            "de/welberen/draco/components/resources/darkui/16x16/hide.png");
    
    /**
     * This label is assigned in createTitle, which the constructor calls, so expand and collapse
     * depend on the constructor having run.
     */
    private JLabel iconLabel;
    private final JXCollapsiblePane pane;
    private boolean expanded;
    private Component component;

    public SectionPanel(Component component, String text, Font font, Color foreground, boolean expanded) {
        super(new VerticalLayout());
        this.component = component;
        // This must be set before createTitle, because that method chooses the starting icon from
        // this flag.
        this.expanded = expanded;
        final JPanel title = createTitle(text, font, foreground);
        add(title);
        title.addMouseListener(new ExpandCollapseListener());
        pane = new JXCollapsiblePane(JXCollapsiblePane.Direction.DOWN);
        pane.getContentPane().setBackground(UIManager.getColor("TaskPane.panelBackground"));
        pane.add(component, BorderLayout.CENTER);
        add(pane);
        // The starting state is applied directly rather than by toggling, so a section built with
        // expanded false starts closed.
        pane.setCollapsed(!expanded);
    }

    private JPanel createTitle(String text, Font font, Color foreground) {
        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.setOpaque(true);
        outerPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        outerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .weightx(1.0)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.HORIZONTAL)
                .insets(new Insets(0, 10, 0, 0));
        // The opening html tag makes the label render its text as bold HTML, so any markup
        // characters in the text are interpreted as HTML.
        JLabel label = new JLabel("<html><b>" + text);
        label.setHorizontalTextPosition(JLabel.LEFT);
        label.setFont(font);
        label.setForeground(UIManager.getColor("titleForeground"));
        panel.setBackground(UIManager.getColor("titleBackground"));
        label.setPreferredSize(new Dimension(200, 20));
        panel.add(label, gbcb.build());

        iconLabel = new JLabel();
        // The collapse icon shows while the section is open and the expand icon while it is
        // closed; expand and collapse swap them the same way.
        iconLabel.setIcon(expanded ? COLLAPSE_ICON : EXPAND_ICON);
        gbcb = new GridBagConstraintsBuilder(1, 0)
                .weightx(1.0)
                .anchor(GridBagConstraints.EAST)
                .insets(new Insets(0, 10, 0, 10));
        panel.add(iconLabel, gbcb.build());
        outerPanel.add(panel, BorderLayout.CENTER);

        return outerPanel;
    }

    public JXCollapsiblePane getPane() {
        return pane;
    }

    /**
     * Sets the icon, the pane and the flag together so the next title click toggles correctly.
     * Calling it while already expanded just repeats the same values.
     */
    public void expand() {
        iconLabel.setIcon(COLLAPSE_ICON);
        pane.setCollapsed(false);
        expanded = true;
    }

    public void collapse() {
        iconLabel.setIcon(EXPAND_ICON);
        pane.setCollapsed(true);
        expanded = false;
    }

    @Override
    public void addNotify() {
        // Puts the body back into the pane when the section is shown again after removeNotify.
        if (pane != null && component != null && component.getParent() == null) {
            pane.add(component, BorderLayout.CENTER);
        }
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        // When the section leaves its hierarchy, the body is detached; addNotify adds it again.
        if (pane != null && component != null) {
            pane.remove(component);
        }
        super.removeNotify();
    }

    private final class ExpandCollapseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // The flag, not the pane, decides which way the toggle goes.
            if (SectionPanel.this.expanded) {
                SectionPanel.this.collapse();
            } else {
                SectionPanel.this.expand();
            }
        }

    }
}
