/*
 * Form panel whose content area stacks a MessageEnablePanel above the form components with 4-pixel
 * gaps, at a fixed preferred width of 450. Each ComponentPanel added while the message panel
 * exists is registered as its item listener.
 */
package de.welberen.draco.components;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class DefaultFormPanel extends AbstractFormPanel {

    private MessageEnablePanel messageEnablePanel;
    
    @Override
    public void addComponent(ComponentPanel comp) {
        if (messageEnablePanel != null) {
            messageEnablePanel.addItemListener(comp);
        }
        
        super.addComponent(comp);
    }

    @Override
    public void addComponent(ComponentPanel comp, boolean addToLayout) {
        if (messageEnablePanel != null) {
            messageEnablePanel.addItemListener(comp);
        }
        
        super.addComponent(comp, addToLayout);
    }
    
    @Override
    protected JPanel createContentPanel() {
        final ContentPanel contentPanel = new ContentPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new VerticalLayout(4));
        // Kept in a field so addComponent can register listeners on it.
        contentPanel.add(messageEnablePanel = new MessageEnablePanel());
        return contentPanel;
    }

    @Override
    public void update() {
    }
    
    public static final class ContentPanel extends JPanel {

        private static final int PREFERRED_WIDTH = 450;

        @Override
        public Dimension getPreferredSize() {
            final Dimension dim = super.getPreferredSize(); 
            // Width stays fixed while the height follows the layout.
            dim.setSize(PREFERRED_WIDTH, dim.getHeight());
            return dim;
        }

        @Override
        public void setPreferredSize(Dimension preferredSize) {
            // prevents preferred size from being overwritten
        }
        
    }

    @Override
    public void removeNotify() {
        super.removeNotify(); 
        // Clears and drops the message panel; later addComponent calls then skip listener
        // registration.
        if (messageEnablePanel != null) {
            messageEnablePanel.removeAll();
            messageEnablePanel = null;
        }
    } 
    
}
