/*
 * Shows a fixed page telling the user that the new MSC configuration becomes active only after the
 * RJ45 jack is removed from the firmware port. The page has no input or validation.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "RestartInfoWizardPanel.name=Restart",
    "RestartInfoWizardPanel.info=The MSC configuration has changed.\nTo activate the new MSC configuration, please remove the RJ45 jack from the firmware port."
})
public class RestartInfoWizardPanel extends AbstractWizardPanel.Active<Component> {

    @Override public String getName() {
        return Bundle.RestartInfoWizardPanel_name();
    }

    @Override protected Component createComponent() {
        final JPanel panel = new JPanel(new VerticalLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
        panel.setName(RestartInfoWizardPanel.class.getCanonicalName());
        
        // The label uses the look-and-feel's standard information icon, with the text to the left
        // of the icon's trailing side.
        final JLabel lblInfo = new JLabel(Bundle.RestartInfoWizardPanel_info(), UIManager.getLookAndFeelDefaults().getIcon("OptionPane.informationIcon"), SwingConstants.LEFT);
        lblInfo.setName("RestartInfoWizardPanel.info");
        
        panel.add(lblInfo);
        
        return panel;
    }
}
