/*
 * Shows a clickable title bar above a collapsible area that holds a given component and an
 * optional description. A click on the title toggles the area through expand and collapse, which
 * keep the icon, the JXCollapsiblePane state and the expanded flag in step. While the section is
 * out of its hierarchy, the content component is taken out of the pane. It is put back when the
 * section is added again.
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.VerticalLayout;

public class SectionPanel extends JPanel {

    /**
     * The expand icon is shown while the area is collapsed, and the collapse icon while it is
     * open.
     */
    private static final ImageIcon EXPAND_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/components/resources/defaultui/16x16/show.png",
            "de/welberen/draco/components/resources/darkui/16x16/show.png");
    private static final ImageIcon COLLAPSE_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/components/resources/defaultui/16x16/hide.png",
            "de/welberen/draco/components/resources/darkui/16x16/hide.png");
    /**
     * Created in createTitle, so it exists once the constructor has run and expand or collapse can
     * be called.
     */
    private JLabel iconLabel;
    private final JXCollapsiblePane pane;
    /**
     * The inverse of the pane's collapsed state; the click listener reads it to choose which way
     * to toggle.
     */
    private boolean expanded;
    /**
     * Held so removeNotify and addNotify can detach and reattach the same component.
     */
    private Component component;

    public SectionPanel(Component component, String text, Font font, Color foreground, boolean expanded) {
        this(component, text, null, font, foreground, expanded);
    }

    public SectionPanel(Component component, String text, String descriptionText, Font font, Color foreground, boolean expanded) {
        super(new VerticalLayout());

        this.component = component;
        // Must be set before createTitle, which reads it to choose the initial icon.
        this.expanded = expanded;

        JPanel title = createTitle(text, font);
        add(title);
        title.addMouseListener(new ExpandCollapseListener());

        pane = new JXCollapsiblePane(JXCollapsiblePane.Direction.DOWN);
        pane.getContentPane().setBackground(UIManager.getColor("TaskPane.panelBackground"));

        if (descriptionText != null) {
            JPanel description = createDescription(descriptionText, font);
            pane.add(description, BorderLayout.NORTH);
        }
        pane.add(component, BorderLayout.CENTER);
        add(pane);

        // Applied after the content is added, so the pane starts in the requested state.
        pane.setCollapsed(!expanded);
    }

    private JPanel createTitle(final String text, final Font font) {
        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.setOpaque(true);
        outerPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        outerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).
                weightx(1.0).
                anchor(GridBagConstraints.WEST).
                fill(GridBagConstraints.HORIZONTAL).
                insets(new Insets(0, 10, 0, 0));

        // The html prefix makes the label render the text as bold HTML.
        JLabel label = new JLabel("<html><b>" + text);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setFont(font);
        label.setForeground(UIManager.getColor("titleForeground"));
        panel.setBackground(UIManager.getColor("titleBackground"));

        // The fixed preferred size sets the title's width and height regardless of the text
        // length.
        label.setPreferredSize(new Dimension(200, 20));
        panel.add(label, gbcb.build());

        iconLabel = new JLabel();
        iconLabel.setIcon(expanded ? COLLAPSE_ICON : EXPAND_ICON);
        // The icon sits in column 1, anchored to the east edge beside the title in column 0.
        gbcb = new GridBagConstraintsBuilder(1, 0).
                weightx(1.0).
                anchor(GridBagConstraints.EAST).
                insets(new Insets(0, 10, 0, 10));
        panel.add(iconLabel, gbcb.build());

        outerPanel.add(panel, BorderLayout.CENTER);
        return outerPanel;
    }

    private JPanel createDescription(final String text, final Font font) {
        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.setOpaque(true);
        outerPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        outerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 2, 0));
        JLabel label = new JLabel("<html>" + text);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setForeground(UIManager.getColor("titleForeground"));
        label.setPreferredSize(new Dimension(200, 40));
        outerPanel.add(label, BorderLayout.CENTER);
        return outerPanel;
    }

    public JXCollapsiblePane getPane() {
        return pane;
    }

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
        // Puts the content back into the pane when the section is shown again after removeNotify.
        if (null != pane && null != component && null == component.getParent()) {
            pane.add(component, BorderLayout.CENTER);
        }
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        // The content is removed from the pane while the section is not displayed; addNotify
        // adds it again.
        if (null != pane && null != component) {
            pane.remove(component);
        }
        super.removeNotify();
    }

    private final class ExpandCollapseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        }
    }
}
