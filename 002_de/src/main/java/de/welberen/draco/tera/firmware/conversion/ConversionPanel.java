/*
 * Panel with a description and a button that opens the conversion wizard. The button starts
 * disabled, and updateImpl enables it only while the panel is showing and the switch model reports
 * online config mode. Removing the panel drops the model, after which updateImpl does nothing.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.Button;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.tera.common.panels.InfoPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class ConversionPanel extends JPanel {

    private static final ImageIcon INFO_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/common/ui/resources/defaultui/32x32/info.png",
            "de/welberen/draco/common/ui/resources/darkui/36x36/info.png");

    /**
     * Taken from the lookup once in the constructor and cleared in removeNotify; a null model
     * turns updateImpl off for good, even if the panel is shown again.
     */
    private TeraSwitchDataModel model;
    private final LookupModifiable lm;
    
    private Button btnWizard;

    public ConversionPanel(LookupModifiable lm) {
        super(new VerticalLayout());

        this.lm = lm;
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        initComponent();
    }

    private void initComponent() {

        final JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        infoPanel.add(InfoPanel.createInfoPanel(Bundle.ConversionPanel_description(), INFO_ICON, 2, UIManager.getColor("text")));
        infoPanel.setPreferredSize(new Dimension(100, 55));
        add(infoPanel);

        // setEnabled must come after setAction, since setAction copies the action's enabled state
        // onto the button.
        btnWizard = new Button("");
        btnWizard.setAction(new ConversionWizardAction(lm));
        btnWizard.setEnabled(false);
        // The button panel gets an empty key, and its info and tooltip parts are switched off.
        final ComponentPanel<Button> btnPanel = new ComponentPanel<>(getBundle(), "", btnWizard);
        btnPanel.setInfoEnabled(false);
        btnPanel.setInfoVisible(false);
        btnPanel.setToolTipEnabled(false);
        add(btnPanel);

    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(ConversionPanel.class));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (model != null) {
            model = null;
        }
    }

    /**
     * Returns early while the model is null or the panel is hidden, so a mode change made while
     * hidden shows only on the next call after the panel is visible.
     */
    public void updateImpl() {
        if (model == null) {
            return;
        }

        if (!isShowing()) {
            return;
        }

        final boolean isConfigModeEnabled = model.isOnlineConfigModeEnabled();

        if (btnWizard != null) {
            btnWizard.setEnabled(isConfigModeEnabled);
        }
    }

}
