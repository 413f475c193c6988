/*
 * Shows a wizard step with a warning text that names the target and a checkbox the user must tick
 * before the wizard may continue. The step is valid exactly when the box is ticked. Each change of
 * the box fires a change event, so the wizard asks isValid again. readSettings clears the box each
 * time the step is entered, so the user must confirm again on every visit.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.CheckBox;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

public class ConfirmWizardPanel extends AbstractWizardPanel.Active<Component> {

    private static final ImageIcon WARNING_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/32x32/warning.png", "de/welberen/draco/common/ui/resources/darkui/36x36/warning.png");

    private final String name;

    private JCheckBox chkConfirm;

    public ConfirmWizardPanel(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return Bundle.ConfirmWizardPanel_name();
    }

    @Override
    protected Component createComponent() {

        // One column with any number of rows, 5 px horizontal and 15 px vertical gaps between the
        // label and the checkbox.
        final JPanel panel = new JPanel(new GridLayout(0, 1, 5, 15));

        final JLabel lblInfo = new JLabel();
        lblInfo.setHorizontalAlignment(JLabel.LEFT);
        lblInfo.setIcon(WARNING_ICON);
        // The html prefix lets the label wrap long text and render markup from the bundle message.
        lblInfo.setText("<html>" + Bundle.ConfirmWizardPanel_info(name));
        lblInfo.setName("ConfirmWizardPanel.info");
        panel.add(lblInfo);

        chkConfirm = new CheckBox(Bundle.ConfirmWizardPanel_confirm());
        chkConfirm.setHorizontalTextPosition(JCheckBox.LEFT);
        chkConfirm.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        panel.add(chkConfirm);

        // A GridBagLayout with default constraints centers the inner panel instead of stretching
        // it.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setName(ConfirmWizardPanel.class.getCanonicalName());
        mainPanel.add(panel);

        return mainPanel;
    }

    /**
     * Requires createComponent to have run, since chkConfirm is null before that.
     */
    @Override
    public boolean isValid() {
        return chkConfirm.isSelected();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        chkConfirm.setSelected(false);
    }
}
