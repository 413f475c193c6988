/*
 * Builds a vertical stack of a clickable title bar above a JXCollapsiblePane that holds the
 * caller's component. Clicking the title calls expand() or collapse(). Each of these updates the
 * icon, the pane's collapsed state and the expanded flag together. The flag has to be set before
 * createTitle runs, because the first icon is chosen from it. The component is taken out of the
 * pane on removeNotify and put back on addNotify, so it has a parent only while the section is
 * displayed.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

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
import org.openide.util.ImageUtilities;

/**
 * <code>SectionPanel</code> shows a component below a title panel that expands or collapses it.
 */
public class SectionPanel extends JPanel {

    /**
     * Shown while the section is collapsed, so a click will expand it. COLLAPSE_ICON is shown
     * while it is expanded.
     */
    private static final ImageIcon EXPAND_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/components/resources/icon_show.png", false);
    private static final ImageIcon COLLAPSE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/components/resources/icon_hide.png", false);
    
    /**
     * Created in createTitle. expand and collapse swap its icon, so they rely on construction
     * having built the title first.
     */
    private JLabel iconLabel;
    
    private JXCollapsiblePane pane;

    /**
     * The click listener reads this to choose a direction. Only the constructor, expand and
     * collapse change it.
     */
    private boolean expanded;

    /**
     * Kept so that addNotify can put the component back into the pane after removeNotify has taken
     * it out.
     */
    private Component component;

    public SectionPanel(Component component, String text, Font font, Color foreground, boolean expanded) {
        super(new VerticalLayout());
        this.component = component;
        // Assigned before createTitle, because createTitle reads it to pick the starting icon.
        this.expanded = expanded;

        JPanel title = createTitle(text, font, foreground);
        add(title);
        title.addMouseListener(new ExpandCollapseListener());
        pane = new JXCollapsiblePane(JXCollapsiblePane.Direction.DOWN);
        pane.getContentPane().setBackground(UIManager.getColor("TaskPane.panelBackground"));
        pane.add(component, BorderLayout.CENTER);
        add(pane);
        // Matches the pane to the flag. For example, expanded=false starts collapsed, with
        // EXPAND_ICON in the title.
        pane.setCollapsed(!expanded);
    }

    private JPanel createTitle(String text, Font font, Color foreground) {
        
        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.setOpaque(true);
        outerPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        outerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        
        // create panel for title and show/hide button
        JPanel panel = new JPanel(new GridBagLayout());

        // title label
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0,0).weightx(1).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 10, 0, 0));
        JLabel label = new JLabel("<html><b>" + text);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setFont(font);
        label.setForeground(UIManager.getColor("titleForeground"));
        panel.setBackground(UIManager.getColor("titleBackground"));

        // Fixes the preferred height at 20. The horizontal fill with weightx 1 still lets the
        // label widen beyond 200.
        label.setPreferredSize(new Dimension(200,20));
        panel.add(label, gbcb.build());
        
        // show or hide button
        iconLabel = new JLabel();
        iconLabel.setIcon(expanded?COLLAPSE_ICON:EXPAND_ICON);
        // The icon cell also has weightx 1, so spare width is shared with the label cell. The EAST
        // anchor keeps the icon at the right edge of its cell.
        gbcb = new GridBagConstraintsBuilder(1,0).weightx(1).anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 0, 10));
        panel.add(iconLabel, gbcb.build());
        
        outerPanel.add(panel, BorderLayout.CENTER);

        // return panel
        return outerPanel;
    }

    /**
     * Returns the live pane. Collapsing it directly leaves the expanded flag and the icon
     * unchanged, so the next click may go the wrong way.
     */
    public JXCollapsiblePane getPane() {
        return pane;
    }
    
    /**
     * Calling this while already expanded repeats the same state and has no further effect.
     */
    public void expand() {
        iconLabel.setIcon(COLLAPSE_ICON);
        pane.setCollapsed(false);
        expanded=true;
    }

    public void collapse() {
        iconLabel.setIcon(EXPAND_ICON);
        pane.setCollapsed(true);
        expanded=false;
    }
    
    /**
     * Puts the component back into the pane when the section is shown again after removeNotify.
     */
    @Override
    public void addNotify() {
        // The parent check stops a second add when the component is still attached, as on the
        // first addNotify after the constructor has already added it.
        if (pane!=null && component!=null && component.getParent()==null) {
            pane.add(component, BorderLayout.CENTER);
        }
        super.addNotify();
    }

    /**
     * Takes the component out of the pane while the section is not displayed; addNotify puts it
     * back.
     */
    @Override
    public void removeNotify() {
        if (pane!=null && component!=null) {
            pane.remove(component);
        }
        super.removeNotify();
    }
    
    /**
     * Attached to the title panel. Each click flips the section according to the current expanded
     * flag.
     */
    private final class ExpandCollapseListener extends MouseAdapter {

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (expanded) {
                collapse();
            }
            else {
                expand();
            }
        }
    }
}
