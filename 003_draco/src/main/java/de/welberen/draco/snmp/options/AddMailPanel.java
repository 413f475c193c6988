/*
 * Swing form for entering one mail recipient and choosing which message levels, error, warning and
 * info, apply to it. The constructor stacks a labelled text field, three labelled check boxes and
 * a warning label vertically, taking all texts from the package resource bundle. verifyInput
 * checks the entries and puts the reason for a failure into the warning label. The getters return
 * the current widget state.
 */
package de.welberen.draco.snmp.options;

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

/**
 * Panel zum Anlegen eines Mail-Empfängers. Hier können die Adresse eingegeben und die gewünschten Meldungsarten
 * ausgewählt werden.
 */
@SuppressWarnings("unchecked")
final class AddMailPanel extends JPanel {
    
    private final ComponentPanel<TextField> tfMailTo;
    private final ComponentPanel<CheckBox> ckbError;
    private final ComponentPanel<CheckBox> ckbWarning;
    private final ComponentPanel<CheckBox> ckbInfo;
    private final JLabel lblWarning;
    
    AddMailPanel() {
        setLayout(new VerticalLayout(2));
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        
        // The key names the resource text used for the row. Tooltip and info display are switched
        // off right after creation for every row.
        add(tfMailTo = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class),
                "AddMailPanel.mailto", 150, 180));
        tfMailTo.setToolTipEnabled(false);
        tfMailTo.setInfoVisible(false);
        
        add(ckbError = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class),
                "AddMailPanel.error", 150));
        ckbError.setToolTipEnabled(false);
        ckbError.setInfoVisible(false);
        
        add(ckbWarning = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class),
                "AddMailPanel.warning", 150));
        ckbWarning.setToolTipEnabled(false);
        ckbWarning.setInfoVisible(false);
        
        add(ckbInfo = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class),
                "AddMailPanel.info", 150));
        ckbInfo.setToolTipEnabled(false);
        ckbInfo.setInfoVisible(false);
        
        // A single space gives the label the height of one text line before any warning appears.
        lblWarning = new JLabel(" ");
        lblWarning.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
        add(lblWarning);
    }
    
    public boolean verifyInput() {
        // The public check always shows its warning text.
        return verifyInput(false);
    }
    
    private boolean verifyInput(boolean silent) {
        // Clears any earlier warning so only the current result is shown.
        lblWarning.setText("");
        
        // The address is checked first. When it fails, the selection is not examined, so at most
        // one warning appears at a time.
        if (!EmailValidator.getInstance().isValid(tfMailTo.getComponent().getText())) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.wrongmail") + "</b></font>");
            }
            return false;
        }
        
        // At least one of the three levels must be ticked; a valid address with no level is still
        // rejected.
        if (ckbError.getComponent().isSelected() == false
                && ckbWarning.getComponent().isSelected() == false
                && ckbInfo.getComponent().isSelected() == false) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.nothingselected") + "</b></font>");
            }
            return false;
        }
        
        return true;
    }
    
    public String getMailTo() {
        // Returns the raw field text without trimming, read fresh on each call.
        return tfMailTo.getComponent().getText();
    }
    
    public boolean isErrorSelected() {
        // Like the other level getters, this reads the live check box state rather than a value
        // stored by verifyInput.
        return ckbError.getComponent().isSelected();
    }
    
    public boolean isWarningSelected() {
        return ckbWarning.getComponent().isSelected();
    }
    
    public boolean isInfoSelected() {
        return ckbInfo.getComponent().isSelected();
    }
    
}
