/*
 * Shows a modal prompt that asks the user to type a known password again, and reports whether it
 * matched. authenticate builds the input panel and hands it to createImpl, which puts it in a
 * dialog owned by the main frame with OK and CANCEL buttons. It then replaces the OK button's
 * model, so a press is passed on only when the typed password equals the expected one. A match
 * sets a flag before the press goes through, and the flag is read once the blocking setVisible
 * returns. A mismatch shows a red error, which the panel clears as soon as the password field is
 * edited.
 */
package de.welberen.draco.common.ui.dialog;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class AuthenticationConfirmDialog extends BaseDialog {

    private static final Logger LOG = Logger.getLogger(AuthenticationConfirmDialog.class.getName());
    /**
     * Holds the panel of the latest authenticate call; the replacement OK model reads the typed
     * password and the error label through this field.
     */
    private static JPanelAuthentication panelAuthentication;

    private AuthenticationConfirmDialog(Frame owner, String title, Dialog.ModalityType modalityType, Object... options) {
        super(owner, title, modalityType, options);
    }

    /**
     * Does the same as BaseDialog.create but builds this subclass, because its constructor is
     * private; options must hold at least one element, since options[0] becomes the default
     * button.
     */
    private static AuthenticationConfirmDialog createImpl(String title, Dialog.ModalityType modalityType, JComponent jComponent, final Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        final AuthenticationConfirmDialog dlg = new AuthenticationConfirmDialog(owner, title, modalityType, options);

        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        dlg.setDefaultButton(options[0]);

        return dlg;
    }

    /**
     * Returns true only when OK was pressed with a matching password; CANCEL, Escape or closing
     * the window leave the result false. password must not be null, because equals is called on
     * it.
     */
    public static boolean authenticate(String user, String password) {
        // Used as a mutable holder that the anonymous button model can write and this method can
        // read after the dialog closes.
        final AtomicBoolean isValid = new AtomicBoolean(Boolean.FALSE);

        panelAuthentication = new JPanelAuthentication();
        panelAuthentication.setUserName(user);

        final AuthenticationConfirmDialog dlg = createImpl(Bundle.AuthenticationConfirmDialog_title(),
                                                           ModalityType.DOCUMENT_MODAL,
                                                           panelAuthentication,
                                                           Option.OK,
                                                           Option.CANCEL);
        // The buttons keep the order of the options, so index 0 is the OK button.
        final AbstractButton okayButton = dlg.getButtons()[0];
        dlg.setDefaultButton(Option.OK);
        dlg.setResizable(false);
        
        // Wrapping the existing model keeps the button's normal behaviour while the password check
        // is placed in front of every press.
        okayButton.setModel(new DelegationButtonModel(okayButton.getModel()) {
            @Override
            public void setPressed(boolean pressed) {
                class TFSeletector implements Runnable {
                    private final JTextField component;
                    TFSeletector(final JTextField component) {
                        this.component = component;
                    }
                    @Override
                    public void run() {
                        component.requestFocusInWindow();
                        component.selectAll();
                    }
                }
                if (pressed) {
                    String enteredPassword = panelAuthentication.getPassword();
                    // On a match the flag is set first, so it is already true when the forwarded
                    // press leads to OK's dispose listener and the dialog closes.
                    if (password.equals(enteredPassword)) {
                        isValid.getAndSet(Boolean.TRUE);
                        super.setPressed(pressed);
                    } else {
                        final String errorMessage = String.format("<html><font color='red'><b>%s</b></font>", Bundle.AuthenticationConfirmDialog_invalid());
                        panelAuthentication.getErrorLabel().setText(errorMessage);
                        panelAuthentication.getErrorLabel().setToolTipText(errorMessage);
                    }
                } else {
                    // Releases are always forwarded so the wrapped model's state is updated when
                    // the mouse button goes up.
                    super.setPressed(pressed);
                }
            }
        });
        
        try {
            // With DOCUMENT_MODAL, setVisible(true) blocks until the dialog is disposed by the OK
            // or CANCEL listener or by the Escape action.
            SwingUtilities.invokeAndWait(() -> dlg.setVisible(true));
        } catch (InterruptedException | InvocationTargetException ex) {
            // If showing the dialog fails, the error is logged and the method returns whatever the
            // flag holds at that point.
            LOG.log(Level.SEVERE, null, ex);
        }

        return isValid.get();
    }

    /**
     * The form has a read-only user name field, a password field and an error label below them.
     */
    private static final class JPanelAuthentication extends JPanel {

        private JLabel lblUser;
        private JLabel lblPassword;
        private JLabel lblError;
        private JTextField tfUser;
        private JPasswordField pfPassword;

        JPanelAuthentication() {
            initComponents();
            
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

                // The label starts out empty, so nothing happens until an error has been shown;
                // after that, any edit replaces the message with a single space.
                private void evaluate() {
                    if(!getErrorLabel().getText().isEmpty()){
                        getErrorLabel().setText(" ");
                    }
                }

            };
            
            pfPassword.getDocument().addDocumentListener(documentListener);
        }
        
        private void initComponents() {
            // AbsoluteConstraints take x, y, width and height, and -1 means the component's
            // preferred size.
            setLayout(new AbsoluteLayout());

            lblUser = new JLabel();
            lblError = new JLabel();
            lblError.setName("lblError");
            lblError.setPreferredSize(new Dimension(150, 30));
            add(lblError, new AbsoluteConstraints(159, 65, 160, 20));
            lblUser.setText(Bundle.AuthenticationConfirmDialog_user());
            lblUser.setName("lblUser");
            add(lblUser, new AbsoluteConstraints(10, 10, -1, -1));

            tfUser = new JTextField();
            // The user name is shown only for reference and cannot be edited.
            tfUser.setEnabled(false);
            tfUser.setName("tfUser");
            add(tfUser, new AbsoluteConstraints(159, 5, 160, -1));

            lblPassword = new JLabel();
            lblPassword.setText(Bundle.AuthenticationConfirmDialog_password());
            lblPassword.setName("lblPassword");
            add(lblPassword, new AbsoluteConstraints(10, 40, -1, -1));

            pfPassword = new JPasswordField();
            pfPassword.setName("pfRepeatPassword");
            add(pfPassword, new AbsoluteConstraints(159, 35, 160, -1));
        }

        public String getPassword() {
            // Builds a new String from the field's char array on each call, for the equals check
            // in the OK model.
            return new String(pfPassword.getPassword());
        }
        
        public void setUserName(final String name) {
            tfUser.setText(name);
        }
        
        public JLabel getErrorLabel() {
            return lblError;
        }
    }
}
