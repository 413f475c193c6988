/*
 * Builds the form for one mail recipient: an address field, six syslog severity checkboxes and a
 * warning label, stacked vertically. A caller should read the entered values through the getters
 * only after verifyInput has returned true. verifyInput checks the address with EmailValidator
 * first, then requires at least one ticked severity, and writes a localized red message into the
 * label on the first failure. All labels and messages are read from the resource bundle of this
 * package through NbBundle.
 */
package de.welberen.draco.syslog.panel.options.mail;

import de.welberen.draco.common.validator.EmailValidator;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class AddMailPanel extends JPanel {

    /**
     * Each field wraps its Swing control in a ComponentPanel, and getComponent() yields the real
     * text field or checkbox that the validation and the getters read.
     */
    private final ComponentPanel<TextField> tfMailTo;
    private final ComponentPanel<CheckBox> ckbError;
    private final ComponentPanel<CheckBox> ckbWarning;
    private final ComponentPanel<CheckBox> ckbNotice;
    private final ComponentPanel<CheckBox> ckbCritical;
    private final ComponentPanel<CheckBox> ckbAlert;
    private final ComponentPanel<CheckBox> ckbEmergency;
    private final JLabel lblWarning;

    public AddMailPanel() {

        // layout
        setLayout(new VerticalLayout(2));
        // Leaves five pixels of empty space at the top and on the right, and none at the left or
        // bottom.
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));

        // add textfield for mail to address
        add(tfMailTo = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "AddMailPanel.mailto", 150, 180));
        // Tooltips and info markers are switched off for each of the seven rows, so a row shows
        // only its label and control.
        tfMailTo.setToolTipEnabled(false);
        tfMailTo.setInfoVisible(false);

        // add checkbox for severity level EMERGENCY
        add(ckbEmergency = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "AddMailPanel.emergency", 150));
        ckbEmergency.setToolTipEnabled(false);
        ckbEmergency.setInfoVisible(false);

        // add checkbox for severity level ALERT
        add(ckbAlert = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "AddMailPanel.alert", 150));
        ckbAlert.setToolTipEnabled(false);
        ckbAlert.setInfoVisible(false);

        // add checkbox for severity level CRITICAL
        add(ckbCritical = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "AddMailPanel.critical", 150));
        ckbCritical.setToolTipEnabled(false);
        ckbCritical.setInfoVisible(false);

        // add checkbox for severity level ERROR
        add(ckbError = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "AddMailPanel.error", 150));
        ckbError.setToolTipEnabled(false);
        ckbError.setInfoVisible(false);

        // add checkbox for severity level WARNING
        add(ckbWarning = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "AddMailPanel.warning", 150));
        ckbWarning.setToolTipEnabled(false);
        ckbWarning.setInfoVisible(false);

        // add checkbox for severity level NOTICE
        add(ckbNotice = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "AddMailPanel.notice", 150));
        ckbNotice.setToolTipEnabled(false);
        ckbNotice.setInfoVisible(false);

        // add label for showing warning messages
        lblWarning = new JLabel(" ");
        // The padding keeps the warning text away from the last checkbox and indents it from the
        // left edge.
        lblWarning.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
        add(lblWarning);
        
    }

    /**
     * This public entry always runs in non-silent mode, so a failure always leaves a visible
     * message in the label.
     */
    public boolean verifyInput() {
        return verifyInput(false);
    }

    /**
     * The label is cleared first so that an older message goes away once the input becomes valid.
     * The address is checked before the checkboxes, so a bad address with no box ticked shows only
     * the address message.
     */
    private boolean verifyInput(boolean silent) {
        lblWarning.setText("");

        // The field text is passed to the shared validator unchanged, without trimming.
        if (!EmailValidator.getInstance().isValid(tfMailTo.getComponent().getText())) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.wrongmail") + "</b></font>");
            }
            return false;
        }

        // The check fails only when all six boxes are clear. For example, with only Alert ticked,
        // the fifth term is false, so the whole condition is false and validation goes on to
        // return true.
        if (!ckbError.getComponent().isSelected()
                && !ckbWarning.getComponent().isSelected()
                && !ckbNotice.getComponent().isSelected()
                && !ckbCritical.getComponent().isSelected()
                && !ckbAlert.getComponent().isSelected()
                && !ckbEmergency.getComponent().isSelected()) {
            if (!silent) {
                // The text is wrapped in HTML because a JLabel renders HTML content, and that is
                // what turns the message red and bold.
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.nothingselected") + "</b></font>");
            }
            return false;
        }

        return true;
    }

    /**
     * Returns the raw field text, which is exactly the text that verifyInput validated.
     */
    public String getMailTo() {
        return tfMailTo.getComponent().getText();
    }

    public boolean isErrorSelected() {
        return ckbError.getComponent().isSelected();
    }

    public boolean isWarningSelected() {
        return ckbWarning.getComponent().isSelected();
    }

    public boolean isNoticeSelected() {
        return ckbNotice.getComponent().isSelected();
    }

    public boolean isCriticalSelected() {
        return ckbCritical.getComponent().isSelected();
    }

    public boolean isAlertSelected() {
        return ckbAlert.getComponent().isSelected();
    }

    public boolean isEmergencySelected() {
        return ckbEmergency.getComponent().isSelected();
    }

}
