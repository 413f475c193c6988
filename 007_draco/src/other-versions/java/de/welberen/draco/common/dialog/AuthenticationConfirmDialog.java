/*
 * Asks the user to re-enter the password for a fixed user name in a modal dialog, and reports
 * whether it matched the expected password. authenticate builds a panel with a disabled user
 * field, a password field and an error label. It wraps the OK button's model so that a press only
 * goes through when the entered text equals the expected password. It then shows the dialog while
 * holding the shared DialogQueue lock, and reads the outcome from an AtomicBoolean once the dialog
 * has closed.
 */
package de.welberen.draco.common.dialog;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class AuthenticationConfirmDialog extends BaseDialog {
    
    /**
     * Replaced on each authenticate call and read by the OK button model built in that same call.
     */
    private static JPanelAuthentication panelAuthentication;

    private AuthenticationConfirmDialog(Frame owner, String title, boolean modal, Object... options) {
        super(owner, title, modal, options);
    }
    /**
     * Mirrors BaseDialog.create but builds this subclass. options[0] becomes the default button;
     * an empty options list already fails with IllegalArgumentException in the constructor.
     */
    private static AuthenticationConfirmDialog createImpl(String title, boolean modal, JComponent jComponent, Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        final AuthenticationConfirmDialog dlg = new AuthenticationConfirmDialog(owner, title, modal, options);
        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        dlg.setDefaultButton(options[0]);
        return dlg;
    }
    
    public static boolean authenticate(final String user, final String password) {
        // Flag the anonymous button model can set. It stays false on Cancel, Escape or closing the
        // window.
        final AtomicBoolean isValid = new AtomicBoolean(false);
        
        panelAuthentication = new JPanelAuthentication();
        panelAuthentication.setUserName(user);
        final AuthenticationConfirmDialog dlg = createImpl(Bundle.AuthenticationConfirmDialog_title(), true, panelAuthentication, Option.OK, Option.CANCEL);
        // Index 0 is the OK button, because buttons keep the order in which options are passed and
        // OK is passed first.
        final AbstractButton okayButton = dlg.getButtons()[0];
        dlg.setDefaultButton(Option.OK);
        dlg.setResizable(false);
        // A press is passed to the wrapped model only when the password matches; a refused press
        // never reaches it and shows the error text instead. Releases are always passed on.
        okayButton.setModel(new DelegationButtonModel(okayButton.getModel()) {
            @Override
            public void setPressed(boolean pressed) {
                final class TFSeletector implements Runnable {
                    private final JTextField component;

                    public TFSeletector(final JTextField component) {
                        this.component = component;
                    }

                    @Override
                    public void run() {
                        component.requestFocusInWindow();
                        component.selectAll();
                    }
                }
                if (pressed) {
                    final String enteredPassword = panelAuthentication.getPassword();
                    // password must be non-null, since equals is called on it. For example,
                    // expected "abc" and entered "abc " differ, so the error is shown.
                    if (password.equals(enteredPassword)) {
                        isValid.getAndSet(true);
                        super.setPressed(pressed);
                    } else {
                        // The HTML wrapper shows the localized message in bold red. The same text
                        // goes into the tooltip for when the 160-pixel label cuts it off.
                        final String errorMessage = String.format("<html><font color='red'><b>%s</b></font>", Bundle.AuthenticationConfirmDialog_invalid());
                        panelAuthentication.getErrorLabel().setText(errorMessage);
                        panelAuthentication.getErrorLabel().setToolTipText(errorMessage);
                    }
                } else {
                    super.setPressed(pressed);
                }
            }
        });
        // The lock is the same one BusyDialog takes, so other callers that take it wait. Because
        // the dialog is modal, setVisible blocks until it is hidden, and the lock is held for the
        // whole exchange.
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            dlg.setVisible(true);
        } finally {
            lock.unlock();
        }
        
        return isValid.get();
    }
    
    /**
     * Laid out with fixed coordinates: labels at x=10 and fields at x=159, rows 30 pixels apart,
     * with the error line below the password field.
     */
    private static final class JPanelAuthentication extends JPanel {

        private JLabel lblUser;
        private JLabel lblPassword;
        private JLabel lblError;
        
        private JTextField tfUser;
        private JPasswordField pfPassword;

        public JPanelAuthentication() {
            initComponents();
                        
            // Any edit to the password clears a shown error. A label already holding the single
            // space is set to that space again, since it is not empty.
            final DocumentListener documentListener = new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    evaluate();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    evaluate();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    evaluate();
                }
                
                private void evaluate() {
                    if(!getErrorLabel().getText().isEmpty()) {
                        getErrorLabel().setText(" ");
                    }
                }
            };
            
            pfPassword.getDocument().addDocumentListener(documentListener);
        }

        private void initComponents() {
            // AbsoluteConstraints take x, y, width and height; -1 keeps the preferred size on that
            // axis.
            setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

            lblUser = new JLabel();
            lblError = new JLabel();
            lblError.setName("lblError");
            lblError.setPreferredSize(new Dimension(150, 30));
            add(lblError, new org.netbeans.lib.awtextra.AbsoluteConstraints(159, 65, 160, 20));
            
            lblUser.setText(Bundle.AuthenticationConfirmDialog_user());
            lblUser.setName("lblUser");
            add(lblUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));
            
            tfUser = new JTextField();
            // Disabled, so the name from setUserName is shown but cannot be edited.
            tfUser.setEnabled(false);
            tfUser.setName("tfUser");
            add(tfUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(159, 5, 160, -1));

            lblPassword = new JLabel();
            lblPassword.setText(Bundle.AuthenticationConfirmDialog_password());
            lblPassword.setName("lblPassword");
            add(lblPassword, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, -1));
            
            pfPassword = new JPasswordField();
            pfPassword.setName("pfRepeatPassword");
            add(pfPassword, new org.netbeans.lib.awtextra.AbsoluteConstraints(159, 35, 160, -1));
        }
        
        public String getPassword() {
            return new String(this.pfPassword.getPassword());
        }
        
        public void setUserName(final String name) {
            this.tfUser.setText(name);
        }
        
        public JLabel getErrorLabel() {
            return lblError;
        }
    }
}
