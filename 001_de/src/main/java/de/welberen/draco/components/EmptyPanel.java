/*
 * Blank BorderLayout panel that takes its background from the UIManager key
 * TaskPane.panelBackground and draws a one-pixel left border in the nimbusBorder colour.
 */
package de.welberen.draco.components;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

final class EmptyPanel extends JPanel {
    public EmptyPanel() {
        super(new BorderLayout());
        setBackground(UIManager.getColor("TaskPane.panelBackground"));
        setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
    }
}
