/*
 * Asks the user to re-enter a known password in a modal dialog and reports whether it matched.
 * authenticate builds a panel showing the fixed user name and a password field, wraps it in a
 * dialog with OK and Cancel, and replaces the OK button's model so that a press only goes through
 * when the entered text equals the expected password. The dialog is shown on the event thread and
 * blocks until closed, after which the flag set by an accepted OK press is returned. The panel
 * sits in a static field that the OK model reads for the password and the error display.
 */
package de.welberen.draco.common.dialog;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.window.WindowManager;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.openide.util.Exceptions;

public final class AuthenticationConfirmDialog extends BaseDialog {

    /**
     * Replaced on every authenticate call; the OK model reads the password and the error label
     * through this field rather than through a local variable.
     */
    private static JPanelAuthentication panelAuthentication;

    private AuthenticationConfirmDialog(final Frame owner, final String title, final ModalityType modalityType, final Object... options) {
        super(owner, title, modalityType, options);
    }

    private static AuthenticationConfirmDialog createImpl(final String title, final ModalityType modalityType, final JComponent jComponent, final Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        final AuthenticationConfirmDialog dlg = new AuthenticationConfirmDialog(owner, title, modalityType, options);
        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        // Makes the first option the default button so Enter triggers it; at least one option must
        // be passed or options[0] fails.
        dlg.setDefaultButton(options[0]);
        return dlg;
    }

    public static boolean authenticate(final String user, final String password) {
        final AtomicBoolean isValid = new AtomicBoolean(false);
        panelAuthentication = new JPanelAuthentication();
        panelAuthentication.setUserName(user);

        final AuthenticationConfirmDialog dlg = createImpl(
                Bundle.AuthenticationConfirmDialog_title(),
                ModalityType.DOCUMENT_MODAL,
                panelAuthentication,
                Option.OK,
                Option.CANCEL
        );

        // The first button belongs to Option.OK because createButtons keeps the order in which the
        // options were passed above.
        final AbstractButton okayButton = dlg.getButtons()[0];

        dlg.setDefaultButton(BaseDialog.Option.OK);
        dlg.setResizable(false);
        // A press on OK with a wrong password is never passed to the wrapped model; the error
        // label is filled instead, while releases are always forwarded.
        okayButton.setModel(new DelegationButtonModel(okayButton.getModel()) {
            @Override
            public void setPressed(final boolean pressed) {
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
                    if (password.equals(enteredPassword)) {
                        // Set before the press is forwarded, so the flag is already true by the
                        // time the wrapped model handles the click.
                        isValid.getAndSet(true);
                        super.setPressed(pressed);
                    } else {
                        // The message is wrapped in HTML so the label renders it in bold red; the
                        // same text is also used as the tooltip.
                        final String errorMessage = String.format("<html><font color='red'><b>%s</b></font>", Bundle.AuthenticationConfirmDialog_invalid());
                        panelAuthentication.getErrorLabel().setText(errorMessage);
                        panelAuthentication.getErrorLabel().setToolTipText(errorMessage);
                    }
                } else {
                    super.setPressed(pressed);
                }
            }
        });

        try {
            // Runs setVisible on the event thread and waits; because the dialog is document-modal,
            // setVisible returns only after it is hidden, so isValid is read once the user has
            // finished.
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    dlg.setVisible(true);
                }

            });
        } catch (final InterruptedException | InvocationTargetException ex) {
            Exceptions.printStackTrace(ex);
        }
        return isValid.get();
    }

    private static final class JPanelAuthentication extends JPanel {

        private JLabel lblUser;
        private JLabel lblPassword;
        private JLabel lblError;
        private JTextField tfUser;
        private JPasswordField pfPassword;

        public JPanelAuthentication() {
            super();
            initComponents();
            // Any edit of the password field replaces an error message that is being shown with a
            // single space.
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

                private void evaluate() {
                    if (!getErrorLabel().getText().isEmpty()) {
                        getErrorLabel().setText(" ");
                    }
                }

            };
            pfPassword.getDocument().addDocumentListener(documentListener);
        }

        private void initComponents() {
            // AbsoluteLayout places each component at the fixed pixel x, y, width and height given
            // in its constraints, where -1 keeps the preferred size.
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
            // The user name is shown but cannot be edited; it only comes from setUserName.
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
            // Copies the field's char array into a String for comparison with the expected
            // password.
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
