/*
 * Swing panel with a single labeled text field where the user names the preset to save; callers
 * can focus the field, read the entered text and show an error text below it.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class SavePanel extends JPanel {

    private final ComponentPanel<TextField> tfFileName;

    public SavePanel() {

        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        setLayout(new VerticalLayout());

        tfFileName = ComponentFactory.createTfComponent(NbBundle.getBundle(SavePanel.class), "SavePanel.name", 100, 250);
        tfFileName.setInfoVisible(false);
        add(tfFileName);

        setPreferredSize(new Dimension(370, 60));
    }

    public void requestFocusOnComponent() {
        tfFileName.getComponent().requestFocus();
    }

    public String getMacroName() {
        // Returns the text as typed, without trimming.
        return tfFileName.getComponent().getText();
    }

    public void setErrorMessage(String message) {
        tfFileName.setErrorText(message);
    }
}
