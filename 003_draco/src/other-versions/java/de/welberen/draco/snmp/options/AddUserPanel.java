/*
 * Swing form for one user's entries: user name, authentication protocol and password, and privacy
 * protocol and password. The constructor builds the rows in that order from the package resource
 * bundle, and each combo box offers a single fixed choice. verifyInput checks the name and the
 * password lengths and writes the reason for a failure into the warning label. The getters read
 * the widgets' current values.
 */
package de.welberen.draco.snmp.options;

import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextField;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Panel zum Anlegen eines Benutzers. Hier können die Benutzerdaten eingegeben und die Protokolle ausgewählt werden.
 */
@SuppressWarnings("unchecked")
final class AddUserPanel extends JPanel {
    
    private final ComponentPanel<TextField> tfUsername;
    private final ComponentPanel<ComboBox<String>> cmbAuthProtocol;
    private final ComponentPanel<PasswordField> pfAuthPassword;
    private final ComponentPanel<ComboBox<String>> cmbPrivProtocol;
    private final ComponentPanel<PasswordField> pfPrivPassword;
    private final JLabel lblWarning;
    
    AddUserPanel() {
        setLayout(new VerticalLayout(2));
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        
        add(tfUsername = ComponentFactory.createTfComponent(NbBundle.getBundle(AddUserPanel.class),
                "AddUserPanel.username", 150, 180));
        tfUsername.setToolTipEnabled(false);
        tfUsername.setInfoVisible(false);
        
        // The only authentication entry. DefaultComboBoxModel preselects the first element of the
        // array, so SHA is selected from the start.
        String[] authProtocols = {"SHA"};
        add(cmbAuthProtocol = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(AddUserPanel.class),
                "AddUserPanel.authprotocol", 150, 180));
        cmbAuthProtocol.setToolTipEnabled(false);
        cmbAuthProtocol.setInfoVisible(false);
        cmbAuthProtocol.getComponent().setModel(new DefaultComboBoxModel<>(authProtocols));
        
        add(pfAuthPassword = ComponentFactory.createPfComponent(NbBundle.getBundle(AddUserPanel.class),
                "AddUserPanel.authpassword", false, 150, 180));
        pfAuthPassword.setToolTipEnabled(false);
        pfAuthPassword.setInfoVisible(false);
        pfAuthPassword.disableCutCopyPaste();
        
        // Likewise, the one-entry model makes DES the preselected privacy protocol.
        String[] privProtocols = {"DES"};
        add(cmbPrivProtocol = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(AddUserPanel.class),
                "AddUserPanel.privprotocol", 150, 180));
        cmbPrivProtocol.setToolTipEnabled(false);
        cmbPrivProtocol.setInfoVisible(false);
        cmbPrivProtocol.getComponent().setModel(new DefaultComboBoxModel<>(privProtocols));
        
        add(pfPrivPassword = ComponentFactory.createPfComponent(NbBundle.getBundle(AddUserPanel.class),
                "AddUserPanel.privpassword", false, 150, 180));
        pfPrivPassword.setToolTipEnabled(false);
        pfPrivPassword.setInfoVisible(false);
        pfPrivPassword.disableCutCopyPaste();
        
        // A single space reserves one text line of height before any warning is shown.
        lblWarning = new JLabel(" ");
        lblWarning.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
        add(lblWarning);
    }
   
    public boolean verifyInput() {
        // The public check always writes its warning text.
        return verifyInput(false);
    }
    
    private boolean verifyInput(boolean silent) {
        lblWarning.setText("");

        // getPassword returns a char array, and String.valueOf copies it into a String so its
        // length can be tested.
        String authPassword = String.valueOf(pfAuthPassword.getComponent().getPassword());
        String privPassword = String.valueOf(pfPrivPassword.getComponent().getPassword());

        // Only emptiness is tested, so a name made of blanks passes. This check runs before the
        // password check, so at most one warning appears at a time.
        if (tfUsername.getComponent().getText().isEmpty()) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>"
                        + NbBundle.getMessage(AddUserPanel.class, "AddUserPanel.usernamewarning") + "</b></font>");
            }
            return false;
        }
        
        // Both passwords need at least 8 characters. For example, a 7-character privacy password
        // fails even when the authentication password has 12. One shared warning covers both
        // fields.
        if (authPassword.length() < 8 || privPassword.length() < 8) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>"
                        + NbBundle.getMessage(AddUserPanel.class, "AddUserPanel.passwordwarning") + "</b></font>");
            }
            return false;
        }
        
        return true;
    }
    
    public String getUsername() {
        return tfUsername.getComponent().getText();
    }

    public String getAuthProtocol() {
        // getSelectedItem returns the chosen model entry, and toString turns it into the protocol
        // name.
        return cmbAuthProtocol.getComponent().getSelectedItem().toString();
    }
    
    public String getAuthPassword() {
        // Builds a new String from the field's characters on every call, in the same way
        // verifyInput reads them.
        return String.valueOf(pfAuthPassword.getComponent().getPassword());
    }
    
    public String getPrivProtocol() {
        return cmbPrivProtocol.getComponent().getSelectedItem().toString();
    }
    
    public String getPrivPassword() {
        return String.valueOf(pfPrivPassword.getComponent().getPassword());
    }
    
}
