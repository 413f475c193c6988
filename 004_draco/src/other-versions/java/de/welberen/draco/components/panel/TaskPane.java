/*
 * Builds a collapsible task panel: a clickable title bar above a JXCollapsiblePane whose content
 * is an internal panel with vertical layout. Callers fill it through add(Action), which wraps each
 * Action in a styled JXHyperlink. Clicking the title flips the collapsed flag, and setCollapsed
 * applies the new state to both the icon and the pane. The panel starts expanded, because
 * collapsed defaults to false and the constructor never collapses the pane.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;

public class TaskPane extends JPanel {

    private static final ImageIcon EXPAND_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/components/resources/icon_show.png", false);
    private static final ImageIcon COLLAPSE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/components/resources/icon_hide.png", false);
    
    private JLabel iconLabel;
    
    /**
     * Carries the internal content panel in its content pane, so collapsing it hides every link
     * added so far.
     */
    private final JXCollapsiblePane pane;

    /**
     * Its initialiser runs before the constructor body, so createTitle sees false and starts with
     * COLLAPSE_ICON.
     */
    private boolean collapsed = false;

    private final JPanel component;
    
    public TaskPane(String text) {
        super(new VerticalLayout());
        setOpaque(true);
        setForeground(UIManager.getColor("buttonPanelForeground"));
        setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // Stacks links with a 5-pixel gap. The border gives 10 pixels of space at the top, left
        // and right.
        component = new JPanel(new VerticalLayout(5));
        component.setForeground(UIManager.getColor("buttonPanelForeground"));
        component.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        component.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        JPanel title = createTitle(text);
        add(title);
        title.addMouseListener(new ExpandCollapseListener());
        pane = new JXCollapsiblePane(JXCollapsiblePane.Direction.DOWN);
        pane.setOpaque(true);
        pane.getContentPane().setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // The content goes into the pane's content pane at CENTER, on the same background as the
        // panel.
        pane.getContentPane().add(component, BorderLayout.CENTER);
        add(pane);
    }

    /**
     * Overloads Container.add for Actions and returns the link so callers can adjust it further.
     * The anonymous subclass runs configure again after each updateUI, because installing a new UI
     * delegate can reset opacity, border and colour, and links would then lose their styling after
     * a look-and-feel change.
     */
    @SuppressWarnings("serial")
    public Component add(Action action) {
        JXHyperlink link = new JXHyperlink(action) {

            /**
             * {@inheritDoc }
             */
            @Override
            public void updateUI() {
                super.updateUI();
                configure(this);
            }
        };
        // Applied again after construction, so the styling holds whether or not updateUI ran while
        // the link was being built.
        configure(link);
        component.add(link);
        return link;
    }

    private JPanel createTitle(String text) {
        
        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.setOpaque(true);
        
        // create panel for title and show/hide button
        JPanel panel = new JPanel(new GridBagLayout());

        // title label
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0,0).weightx(1).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 10, 0, 0));
        JLabel label = new JLabel("<html><b>" + text);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setForeground(UIManager.getColor("titleForeground"));
        panel.setBackground(UIManager.getColor("titleBackground"));

        // A height of 27 sets the height of the title bar. The label still takes the spare width
        // through its weight and fill.
        label.setPreferredSize(new Dimension(100,27));
        panel.add(label, gbcb.build());
        
        // show or hide button
        iconLabel = new JLabel();
        iconLabel.setIcon(collapsed?EXPAND_ICON:COLLAPSE_ICON);
        // weightx 0 keeps the icon cell at its natural width, so all extra width goes to the
        // label.
        gbcb = new GridBagConstraintsBuilder(1,0).weightx(0).anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 0, 10));
        panel.add(iconLabel, gbcb.build());
        
        outerPanel.add(panel, BorderLayout.CENTER);

        // return panel
        return outerPanel;
    }

    private void configure(JXHyperlink link) {
        link.setOpaque(false);
        link.setBorderPainted(false);
        link.setFocusPainted(true);
        // The key is built from the simple class name, giving "TaskPane.titleForeground".
        link.setForeground(UIManager.getColor(TaskPane.class.getSimpleName() + ".titleForeground"));
    }

    private final class ExpandCollapseListener extends MouseAdapter {

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // The flag is flipped here. setCollapsed stores it again and is the one place that
            // keeps the icon and the pane in step.
            collapsed = !collapsed;
            setCollapsed(collapsed);
        }
    }
    
    /**
     * Can also be called from code. For example, setCollapsed(true) shows EXPAND_ICON and hides
     * the links. It relies on iconLabel, which the constructor creates.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (collapsed) {
            iconLabel.setIcon(EXPAND_ICON);
            pane.setCollapsed(true);
        }
        else {
            iconLabel.setIcon(COLLAPSE_ICON);
            pane.setCollapsed(false);
        }
    }
}
