/*
 * Lays out a form's content vertically with 4-pixel gaps at a fixed preferred width of 450. A
 * MessageEnablePanel sits at the top. Each ComponentPanel added later is registered as an item
 * listener of that panel before the superclass adds it. removeNotify discards the panel, and
 * components added after that get no listener.
 */
package de.welberen.draco.components;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class DefaultFormPanel extends AbstractFormPanel {

    private MessageEnablePanel messageEnablePanel;

    @Override
    protected JPanel createContentPanel() {
        ContentPanel contentPanel = new ContentPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new VerticalLayout(4));
        // The field is assigned inside the add call, so addComponent only wires listeners after
        // this method has run.
        contentPanel.add(messageEnablePanel = new MessageEnablePanel());
        return contentPanel;
    }

    @Override
    public void addComponent(ComponentPanel comp) {
        if (messageEnablePanel != null) {
            messageEnablePanel.addItemListener(comp);
        }
        super.addComponent(comp);
    }

    @Override
    public void update() {
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (messageEnablePanel != null) {
            messageEnablePanel.removeAll();
            messageEnablePanel = null;
        }
    }

    public static final class ContentPanel extends JPanel {

        private static final int PREFERRED_WIDTH = 450;

        @Override
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            // Only the width is forced; the layout's computed height is kept, so a natural size of
            // 300x120 becomes 450x120.
            dim.setSize(PREFERRED_WIDTH, dim.getHeight());
            return dim;
        }

        @Override
        public void setPreferredSize(Dimension preferredSize) {
            // ignored, the width is fixed in getPreferredSize
        }
    }
}
