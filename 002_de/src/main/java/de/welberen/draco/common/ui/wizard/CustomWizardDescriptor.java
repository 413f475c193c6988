package de.welberen.draco.common.ui.wizard;

import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

/*
 * This class provides a standard DRACO wizard layout.
 *
 */
public class CustomWizardDescriptor extends WizardDescriptor {

    public CustomWizardDescriptor(Iterator<WizardDescriptor> panels) {
        super(panels);
        // Background color from the look and feel
        putProperty("WizardPanel_contentBackColor", UIManager.get("metroBackgroundEnabled"));
        // Product logo as wizard image
        Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }

        putProperty("WizardPanel_helpDisplayed", Boolean.FALSE); // Hide help
        // Back and cancel are picked by position only when exactly four options exist. Other
        // option layouts are left untouched.
        if (getOptions().length == 4) {
            Object obj = getOptions()[0];
            if (obj instanceof JButton) {
                ((JButton) obj).setDefaultCapable(false); // avoid preselection of "back" button
            }
            obj = getOptions()[3];
            if (obj instanceof JButton) {
                ((JButton) obj).setDefaultCapable(false); // avoid preselection of "cancel" button
            }
        }
        // Only the second format argument appears in the title.
        setTitleFormat(new MessageFormat("{1}"));
    }

}
