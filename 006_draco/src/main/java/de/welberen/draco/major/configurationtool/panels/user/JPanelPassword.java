/*
 * Builds a small form with two password fields, their labels, and an error label, placed at fixed
 * pixel positions. All texts, including the initial field contents, come from this class's bundle.
 * The getters hand out the live components so that a caller can read both entries and write a
 * message into the error label. The panel itself does not compare the two entries.
 */
package de.welberen.draco.major.configurationtool.panels.user;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.openide.util.NbBundle;

/**
 * The fields are filled only by initComponents, which the constructor calls. Until then the
 * getters would return null.
 */
final class JPanelPassword extends JPanel {

    private JLabel errorLabel;
    private JLabel labelNewPassword;
    private JLabel labelRepeatPassword;
    private JPasswordField passwordOne;
    private JPasswordField passwordTwo;

    /**
     * Creates new form JPanelPassword
     */
    public JPanelPassword() {
        initComponents();
    }
    
    public JPasswordField getPasswordOne() {
        return passwordOne;
    }
    
    public JPasswordField getPasswordTwo() {
        return passwordTwo;
    }
    
    public JLabel getErrorLabel() {
        return errorLabel;
    }

    /**
     * AbsoluteConstraints take x, y, width and height in pixels. A width or height of -1 means the
     * component's preferred size is used. The two labels sit in rows at y 10 and 40, the fields at
     * x 159, and the error label below them at y 70.
     */
    private void initComponents() {

        errorLabel = new JLabel();
        labelNewPassword = new JLabel();
        passwordOne = new JPasswordField();
        labelRepeatPassword = new JLabel();
        passwordTwo = new JPasswordField();

        setName("Form");
        setLayout(new AbsoluteLayout());

        errorLabel.setText(NbBundle.getMessage(JPanelPassword.class, "JPanelPassword.errorLabel.text"));
        errorLabel.setName("errorLabel");
        // The constraint below sets an explicit 310 by 20 size, so this preferred size does not
        // decide the label's bounds in this layout.
        errorLabel.setPreferredSize(new Dimension(150, 30));
        add(errorLabel, new AbsoluteConstraints(10, 70, 310, 20));

        labelNewPassword.setText(NbBundle.getMessage(JPanelPassword.class, "JPanelPassword.labelNewPassword.text"));
        labelNewPassword.setName("labelNewPassword");
        add(labelNewPassword, new AbsoluteConstraints(10, 10, -1, -1));

        // The password fields start with whatever text the bundle holds for these keys, not
        // necessarily empty.
        passwordOne.setText(NbBundle.getMessage(JPanelPassword.class, "JPanelPassword.passwordOne.text"));
        passwordOne.setName("passwordOne");
        add(passwordOne, new AbsoluteConstraints(159, 5, 160, -1));

        labelRepeatPassword.setText(NbBundle.getMessage(JPanelPassword.class, "JPanelPassword.labelRepeatPassword.text"));
        labelRepeatPassword.setName("labelRepeatPassword");
        add(labelRepeatPassword, new AbsoluteConstraints(10, 40, -1, -1));

        passwordTwo.setText(NbBundle.getMessage(JPanelPassword.class, "JPanelPassword.passwordTwo.text"));
        passwordTwo.setName("passwordTwo");
        add(passwordTwo, new AbsoluteConstraints(159, 35, 160, -1));
    }

}
