/*
 * Wizard step that shows a bold warning naming the target and a confirmation checkbox. It lets the
 * wizard continue only while the box is ticked. Each checkbox change fires a change event so the
 * wizard asks isValid again, and readSettings unticks the box whenever the step is entered.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.CheckBox;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class ConfirmWizardPanel extends AbstractWizardPanel.Active<Component> {

    private static final ImageIcon WARNING_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_warning.png", false);

    private final String name;

    private JCheckBox chkConfirm;

    public ConfirmWizardPanel(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return Bundle.ConfirmWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new GridLayout(0, 1, 5, 15));

        final JLabel lblInfo = new JLabel();
        lblInfo.setHorizontalAlignment(SwingConstants.LEFT);
        lblInfo.setIcon(WARNING_ICON);
        // The html prefix makes Swing render the label as HTML, which is what makes the message
        // bold.
        lblInfo.setText("<html><b>" + Bundle.ConfirmWizardPanel_info(name));
        panel.add(lblInfo);

        chkConfirm = new CheckBox(Bundle.ConfirmWizardPanel_confirm());
        chkConfirm.setHorizontalTextPosition(SwingConstants.LEFT);
        chkConfirm.addChangeListener(
                new ChangeListener() {
                    @Override
                    public void stateChanged(final ChangeEvent e) {
                        fireChangeEvent();
                    }
                });
        panel.add(chkConfirm);

        // With default constraints GridBagLayout centers the single inner grid at its preferred
        // size.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setName(ConfirmWizardPanel.class.getCanonicalName());
        mainPanel.add(panel);

        return mainPanel;
    }

    @Override
    public boolean isValid() {
        // Relies on createComponent having created chkConfirm before the wizard asks.
        return chkConfirm.isSelected();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // Clearing on every entry forces a fresh confirmation when the user returns to this step.
        chkConfirm.setSelected(false);
    }

}
