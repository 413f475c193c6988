/*
 * Asks the user to re-enter the password for a given user and host, and reports whether it was
 * accepted. authenticate builds the panel and the dialog and wires the OK button to check the
 * password with the given AuthenticationFeature on a SwingWorker. It then shows the modal dialog
 * and blocks until the dialog closes. A successful check sets the result flag and disposes the
 * dialog. A failed check shows an error in the panel, which the panel clears as soon as the
 * password is edited. Cancel, Escape and closing the window leave the result false.
 */
package de.welberen.draco.common.ui.dialog;

import de.welberen.draco.common.feature.AuthenticationFeature;
import de.welberen.draco.common.ui.window.WindowManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class AuthenticationConfirmDialog extends BaseDialog {

    private static final System.Logger LOG = System.getLogger(AuthenticationConfirmDialog.class.getName());
    /**
     * Set anew by each authenticate call; the OK handler and its worker reach the panel through
     * this field.
     */
    private static JPanelAuthentication panelAuthentication;

    private AuthenticationConfirmDialog(final Frame owner, final String title, final ModalityType modalityType,
            final Object... options) {
        super(owner, title, modalityType, options);
    }

    /**
     * options must contain at least one entry, because the first one becomes the default button.
     */
    private static AuthenticationConfirmDialog createImpl(final String title, final Dialog.ModalityType modalityType,
            final JComponent jComponent, final Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        final AuthenticationConfirmDialog dlg = new AuthenticationConfirmDialog(owner, title, modalityType, options);
        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        dlg.setDefaultButton(options[0]);
        return dlg;
    }

    public static boolean authenticate(final String hostname, final String user, AuthenticationFeature authenticationFeature) {
        // An AtomicBoolean, so the worker's done callback can set the result that this method
        // returns after the dialog closes.
        final AtomicBoolean isValid = new AtomicBoolean(false);

        panelAuthentication = new JPanelAuthentication();
        panelAuthentication.setUserName(user);
        // OK_NO_CLOSE keeps the dialog open after OK, so a wrong password can be retried; CANCEL
        // closes it through BaseDialog.
        final AuthenticationConfirmDialog dlg = createImpl(Bundle.AuthenticationConfirmDialog_title(hostname),
                Dialog.ModalityType.DOCUMENT_MODAL,
                panelAuthentication, Option.OK_NO_CLOSE, Option.CANCEL);
        // Buttons come back in option order: index 0 is OK and index 1 is Cancel.
        final AbstractButton okButton = dlg.getButtons()[0];
        final AbstractButton cancelButton = dlg.getButtons()[1];
        dlg.setDefaultButton(Option.OK);
        dlg.setResizable(false);

        okButton.addActionListener(e -> {
            // Both buttons stay disabled while the check runs, so the user can neither submit
            // twice nor cancel mid-check. Every outcome in done either re-enables them or closes
            // the dialog.
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
            panelAuthentication.getErrorLabel().setText("");
            final char[] password = panelAuthentication.getPassword();
            SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
                @Override
                protected Boolean doInBackground() {
                    // Runs off the event thread, so a slow check does not freeze the dialog.
                    return authenticationFeature.doAuthenticate(password);
                }

                @Override
                protected void done() {
                    // done runs on the event thread. get rethrows any failure of doAuthenticate,
                    // and the catch below handles it with a generic message.
                    try {
                        boolean success = get();
                        if (success) {
                            isValid.set(true);
                            // Disposing the modal dialog ends the blocking setVisible call in
                            // authenticate, which then returns true.
                            dlg.dispose();
                        } else {
                            final String errorMessage = String.format("<html><font color='red'><b>%s</b></font></html>", Bundle.AuthenticationConfirmDialog_invalid());
                            panelAuthentication.getErrorLabel().setText(errorMessage);
                            panelAuthentication.getErrorLabel().setToolTipText(errorMessage);
                            okButton.setEnabled(true);
                            cancelButton.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                        panelAuthentication.getErrorLabel().setText("Authentication failed.");
                        okButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                    }
                }
            };
            worker.execute();
        });

        // With DOCUMENT_MODAL, setVisible blocks until the dialog is disposed. Called from another
        // thread, invokeAndWait keeps the caller waiting until the same point.
        if (SwingUtilities.isEventDispatchThread()) {
            dlg.setVisible(true); // modal: returns when closed
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> dlg.setVisible(true));
            } catch (InterruptedException | InvocationTargetException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
                // Restores the interrupt flag after either exception. The method then returns
                // whatever the flag holds, which is false unless a check has already succeeded.
                Thread.currentThread().interrupt();
            }
        }

        return isValid.get();
    }

    /**
     * Fixed-position form with a read-only user field, a password field, and an error label
     * beneath them.
     */
    private final static class JPanelAuthentication extends JPanel {

        private JLabel lblUser;
        private JLabel lblPassword;
        private JLabel lblError;
        private JTextField tfUser;
        private JPasswordField pfPassword;

        JPanelAuthentication() {
            super();
            initComponents();
            final DocumentListener documentListener = new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent e) {
                    evaluate();
                }
                @Override
                public void removeUpdate(final DocumentEvent e) {
                    evaluate();
                }
                @Override
                public void changedUpdate(final DocumentEvent e) {
                    evaluate();
                }

                // Any edit of the password replaces a shown error with a single space, so an old
                // "invalid" message does not linger while the user retypes.
                private void evaluate() {
                    if (!getErrorLabel().getText().isEmpty()) {
                            getErrorLabel().setText(" ");
                    }
                }
            };
            pfPassword.getDocument().addDocumentListener(documentListener);
        }

        private void initComponents() {
            setLayout(new AbsoluteLayout());
            lblError = new JLabel();
            lblError.setName("lblError");
            lblError.setPreferredSize(new Dimension(150, 30));
            add(lblError, new AbsoluteConstraints(159, 65, 160, 20));
            lblUser = new JLabel(Bundle.AuthenticationConfirmDialog_user());
            lblUser.setName("AuthenticationConfirmDialog.user");
            add(lblUser, new AbsoluteConstraints(10, 10, -1, -1));
            tfUser = new JTextField();
            // The user name is shown for information only and cannot be edited.
            tfUser.setEnabled(false);
            tfUser.setName("tfUser");
            add(tfUser, new AbsoluteConstraints(159, 5, 160, -1));
            lblPassword = new JLabel(Bundle.AuthenticationConfirmDialog_password());
            lblPassword.setName("AuthenticationConfirmDialog.password");
            add(lblPassword, new AbsoluteConstraints(10, 40, -1, -1));
            pfPassword = new JPasswordField();
            pfPassword.setName("pfRepeatPassword");
            add(pfPassword, new AbsoluteConstraints(159, 35, 160, -1));
        }

        public char[] getPassword() {
            return pfPassword.getPassword();
        }

        public void setUserName(final String name) {
            tfUser.setText(name);
        }

        public JLabel getErrorLabel() {
            return lblError;
        }
    }
}
