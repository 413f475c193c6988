/*
 * Wizard step where the user picks a ConversionMode from a combo box and passes the choice to
 * later steps through the wizard descriptor. createComponent builds the panel on demand, and
 * storeSettings reads the combo box that it creates.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class ChooseModeWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Assigned only in createComponent, so storeSettings needs that call to have run first.
     */
    private ComponentPanel<ComboBox<ConversionMode>> cmb;

    @Override
    public String getName() {
        return Bundle.ChooseModeWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        JPanel mainPanel = new JPanel(new VerticalLayout());
        mainPanel.setName(ChooseModeWizardPanel.class.getCanonicalName());

        JPanel infoPanel = new JPanel(new VerticalLayout(4));
        JLabel lblInfo = new JLabel(Bundle.ChooseModeWizardPanel_info_title());
        // Component names repeat the bundle key of the text each one shows.
        infoPanel.setName("ChooseModeWizardPanel." + "info.title");
        infoPanel.add(lblInfo);
        OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.ChooseModeWizardPanel_info_step1());
        lblStep1.setName("ChooseModeWizardPanel." + "info.step1");
        infoPanel.add(lblStep1);
        mainPanel.add(infoPanel);

        // Offers every ConversionMode constant in declaration order; this package's bundle and the
        // ChooseModeWizardPanel.convert key prefix are handed to the factory.
        cmb = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(ChooseModeWizardPanel.class), "ChooseModeWizardPanel.convert", ConversionMode.values(), 150, 200);
        cmb.setInfoVisible(false);
        cmb.setToolTipEnabled(true);
        cmb.setBorder(BorderFactory.createEmptyBorder(10, 20, 3, 0));
        mainPanel.add(cmb);
        mainPanel.setPreferredSize(new Dimension(720, 400));
        return mainPanel;
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Stores the selected mode under Properties.conversion.mode, and later steps must read
        // that same property name.
        data.putProperty("Properties.conversion.mode", cmb.getComponent().getSelectedItem());
    }
}
