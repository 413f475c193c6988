/*
 * Builds a collapsible panel with a clickable bold title bar; hyperlinks added through add(Action)
 * stack up in an inner panel inside a JXCollapsiblePane that slides down. A click anywhere on the
 * title bar flips the collapsed flag and hands it to setCollapsed, which swaps the arrow icon and
 * collapses or expands the pane in one step. The collapsed field and iconLabel are shared by the
 * title, the click listener and setCollapsed. The title must therefore be built before any
 * collapse change.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.VerticalLayout;

public class TaskPane extends JPanel {

    /**
     * Each icon is loaded once per class from a pair of resource paths, one under defaultui and
     * one under darkui. The show image marks the collapsed state and the hide image the expanded
     * one.
     */
    private static final ImageIcon EXPAND_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/components/resources/defaultui/16x16/show.png", "de/welberen/draco/components/resources/darkui/16x16/show.png");
    private static final ImageIcon COLLAPSE_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/components/resources/defaultui/16x16/hide.png", "de/welberen/draco/components/resources/darkui/16x16/hide.png");
    /**
     * Created by createTitle; setCollapsed needs it to be non-null, which the constructor ensures
     * by building the title first.
     */
    private JLabel iconLabel;
    private final JXCollapsiblePane pane;
    private boolean collapsed = false;
    private final JPanel component;

    public TaskPane(String text) {
        super(new VerticalLayout());

        setOpaque(true);
        setForeground(UIManager.getColor("buttonPanelForeground"));
        setBackground(UIManager.getColor("TaskPane.panelBackground"));

        // Holds the links. VerticalLayout(5) leaves 5 pixels between them, and the border pads 10
        // pixels at top, left and right and none below.
        component = new JPanel(new VerticalLayout(5));
        component.setForeground(UIManager.getColor("buttonPanelForeground"));
        component.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        component.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        final JPanel title = createTitle(text);
        add(title);
        title.addMouseListener(new ExpandCollapseListener());

        pane = new JXCollapsiblePane(JXCollapsiblePane.Direction.DOWN);
        pane.setOpaque(true);
        pane.getContentPane().setBackground(UIManager.getColor("TaskPane.panelBackground"));
        pane.getContentPane().add(component, BorderLayout.CENTER);
        add(pane);
    }

    /**
     * Fügt dem Inhaltsbereich einen Hyperlink für die übergebene Action hinzu.
     * @param action Die Action des Hyperlinks
     * @return Der {@link Component}, der erzeugt wurde.
     */
    public Component add(final Action action) {
        // The override reapplies configure after every updateUI call, so a look-and-feel change
        // does not leave the link with the new UI delegate's default opacity, border and colour.
        final JXHyperlink link = new JXHyperlink(action) {
            @Override
            public void updateUI() {
                super.updateUI();
                configure(this);
            }
        };
        configure(link);
        // Links go into the inner panel rather than this one, so they collapse with the pane; each
        // new link lands below the previous one.
        component.add(link);
        return link;
    }

    private JPanel createTitle(String text) {
        final JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.setOpaque(true);

        JPanel panel = new JPanel(new GridBagLayout());
        // Column 0 takes all extra width (weight 1, horizontal fill), so the title text stretches
        // and pushes the icon in column 1, which has weight 0, to the east edge.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).weightx(1.0d).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 10, 0, 0));
        // The html prefix makes JLabel render the text as HTML in bold. The 27-pixel preferred
        // height sets the bar height, and the horizontal fill widens the label beyond 100.
        JLabel label = new JLabel("<html><b>" + text);
        label.setHorizontalTextPosition(JLabel.LEFT);
        label.setForeground(UIManager.getColor("titleForeground"));
        panel.setBackground(UIManager.getColor("titleBackground"));
        label.setPreferredSize(new Dimension(100, 27));
        panel.add(label, gbcb.build());
        iconLabel = new JLabel();
        // Since collapsed is still false during construction, this picks the hide icon.
        iconLabel.setIcon(collapsed ? EXPAND_ICON : COLLAPSE_ICON);
        gbcb = new GridBagConstraintsBuilder(1, 0).weightx(0.0d).anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 0, 10));
        panel.add(iconLabel, gbcb.build());

        outerPanel.add(panel, BorderLayout.CENTER);

        return outerPanel;
    }

    private void configure(JXHyperlink link) {
        link.setOpaque(false);
        link.setBorderPainted(false);
        link.setFocusPainted(true);
        link.setForeground(UIManager.getColor("TaskPane.titleForeground"));
    }

    private final class ExpandCollapseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Toggles from the current field value; setCollapsed then stores it again and updates
            // the icon and the pane together.
            collapsed = !collapsed;
            setCollapsed(collapsed);
        }
    }

    /**
     * Shared by the click listener and outside callers: true shows the expand icon and collapses
     * the pane, false does the reverse. Each call applies the state even when it equals the
     * current one.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (collapsed) {
            iconLabel.setIcon(EXPAND_ICON);
            pane.setCollapsed(true);
        } else {
            iconLabel.setIcon(COLLAPSE_ICON);
            pane.setCollapsed(false);
        }
    }

}
