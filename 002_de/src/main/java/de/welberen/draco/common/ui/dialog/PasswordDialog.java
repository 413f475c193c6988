/*
 * Builds a modal dialog that asks for a new password twice and lets the OK button go through only
 * when both entries pass a set of checks. The no-argument create() makes the input panel, builds
 * the dialog through createImpl with OK and CANCEL, and stores the panel so the setters and
 * getPassword() can reach it. It then swaps the OK button's model for a wrapper whose setPressed
 * runs the checks. A failed check writes a red message into the panel's error label and moves
 * focus to one of the fields. Typing in either field blanks the message again. Callers set the
 * minimum length, maximum length and empty-allowed flag before the user presses OK, and read the
 * result through getPassword().
 */
package de.welberen.draco.common.ui.dialog;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Locale;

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

/**
 * Java erzeugtes Dialog - hier wird zum Eingeben des neuen Passwortes aufgerufen.
 */
public final class PasswordDialog extends BaseDialog {
    
    /**
     * Private, so instances come only from createImpl, which in turn is reached only through the
     * no-argument create().
     */
    private PasswordDialog(Frame owner, String title, Dialog.ModalityType modalityType, Object... options) {
        super(owner, title, modalityType, options);
    }

    /*
     * Nicht löschen, damit man keine andere BaseDialog erstellen kann!
     */
    public static BaseDialog create(String title, Dialog.ModalityType modalityType, JComponent jComponent, Object... options) {
        // Every call with this signature throws, so from outside a PasswordDialog can only be had
        // through the no-argument create(), which installs the checks on the OK button.
        throw new UnsupportedOperationException("this method call is not allowed in PasswordDialog");
    }
    
    /**
     * pack() runs before setLocationRelativeTo so that the centering over the main frame uses the
     * final size. options must hold at least one entry, or options[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    private static PasswordDialog createImpl(String title, Dialog.ModalityType modalityType, JComponent jComponent, Object... options) {
        JFrame owner = WindowManager.getInstance().getMainFrame();
        
        PasswordDialog dlg = new PasswordDialog(owner, title, modalityType, options);
        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        dlg.setDefaultButton(options[0]);
        
        return dlg;
    }

    /**
     * Panel of this dialog, set by create(). The setters and getPassword() act on it.
     */
    private JPanelPassword panelPassword;

    public static PasswordDialog create() {
        final JPanelPassword panelPassword = new JPanelPassword();
        
        // OK is passed before CANCEL, so the first of getButtons() is taken as the OK button, here
        // and in getOkayButton().
        final PasswordDialog dlg = PasswordDialog.createImpl(Bundle.DialogPassword_title(), Dialog.ModalityType.DOCUMENT_MODAL, panelPassword, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
        dlg.panelPassword = panelPassword;
        
        final AbstractButton okayButton = dlg.getButtons()[0];
        dlg.setDefaultButton(BaseDialog.Option.OK);
        dlg.setResizable(false);
        
        // Only setPressed is overridden. A release (pressed false) is always passed on. A press
        // reaches the wrapped model only when both entries are equal and at least getMinLength()
        // long; otherwise the wrapped model never sees the press.
        okayButton.setModel(new DelegationButtonModel(okayButton.getModel()){

            @Override
            public void setPressed(boolean pressed) {
                if (pressed) {
                    // leeres passwort ist nicht erlaubt, und beide
                    // passwort-felder sind leer
                    if (!panelPassword.isEmptyPasswordAllowed()
                            && panelPassword.getPasswordOne().getPassword().length == 0 && panelPassword.getPasswordTwo().getPassword().length == 0) {
                        // The checks run in order and the first match wins: both fields empty
                        // while empty is not allowed; equal entries containing a space; equal and
                        // long enough, which is accepted; everything else. With the flag false and
                        // minLength 0, two empty fields stop here even though 0 >= 0 would pass
                        // below. The html wrapper makes the JLabel render the text red and bold.
                        // This branch and the next end without moving focus.
                        String errorMessage = String.format("<html><font color='red'><b>%s</b></font>", Bundle.WarningEmptyPassword_text());
                        panelPassword.getErrorLabel().setText(errorMessage);
                        panelPassword.getErrorLabel().setToolTipText(errorMessage);
                    // übereinstimmende Kennwörter dürfen keine Leerzeichen enthalten
                    } else if (Arrays.equals(panelPassword.getPasswordOne().getPassword(), panelPassword.getPasswordTwo().getPassword()) && 
                            String.copyValueOf(panelPassword.getPasswordOne().getPassword()).contains(" ") &&
                            String.copyValueOf(panelPassword.getPasswordTwo().getPassword()).contains(" ")) {
                        // Only equal entries that contain a space reach this message. Unequal
                        // entries with spaces fall through to the mismatch message instead.
                        String errorMessage = String.format("<html><font color='red'><b>%s</b></font>", Bundle.WarningPasswordContainsSpaces_text());
                        panelPassword.getErrorLabel().setText(errorMessage);
                        panelPassword.getErrorLabel().setToolTipText(errorMessage);
                        
                    // ansonsten wird geprüft, ob die Passwörter übereinstimmen und sich im geforderten Mimimum-Längenrahmen befinden
                    }else if (Arrays.equals(panelPassword.getPasswordOne().getPassword(), panelPassword.getPasswordTwo().getPassword())
                            && panelPassword.getPasswordOne().getPassword().length >= panelPassword.getMinLength()) {
                        // Example: with minLength 4 and "abcd" in both fields, the entries are
                        // equal and 4 >= 4, so the press is passed on. If empty passwords are
                        // allowed and minLength is 0, two empty fields also pass here.
                        super.setPressed(pressed);
                        return;
                    } else {
                        // Example: "abc" and "abd" give the mismatch message, while "abc" twice
                        // with minLength 4 gives the length message with 4 filled in.
                        if (!Arrays.equals(panelPassword.getPasswordOne().getPassword(), panelPassword.getPasswordTwo().getPassword())) {
                            String errorMessage = String.format("<html><font color='red'><b>%s</b></font>", Bundle.WarningPasswordMismatch_text());
                            panelPassword.getErrorLabel().setText(errorMessage);
                            panelPassword.getErrorLabel().setToolTipText(errorMessage);
                        } else {
                            // The entries are equal in this branch, so the two length tests give
                            // the same result.
                            if (panelPassword.getPasswordOne().getPassword().length < panelPassword.getMinLength() || panelPassword.getPasswordTwo().getPassword().length < panelPassword.getMinLength()) {
                                String errorMessage = String.format("<html><font color='red'><b>%s</b></font>", Bundle.WarningPasswordLength_text(panelPassword.getMinLength()));
                                panelPassword.getErrorLabel().setText(errorMessage);
                                panelPassword.getErrorLabel().setToolTipText(errorMessage);
                            }
                        }
                        JTextField jtf;
                        // error, selektiere immer das feld das EMPTY ist. ansonsten das feld welches keinen focus hat, 
                        // ansonsten standard
                        if (panelPassword.getPasswordTwo().getPassword().length == 0) {
                            jtf = panelPassword.getPasswordTwo();
                        } else if (panelPassword.getPasswordOne().getPassword().length == 0) {
                            jtf = panelPassword.getPasswordOne();
                        } else if (panelPassword.getPasswordOne().hasFocus()) {
                            jtf = panelPassword.getPasswordTwo();
                        } else {
                            jtf = panelPassword.getPasswordOne();
                        }
                        // The focus request and select-all are deferred with invokeLater, so they
                        // run on the event thread after the current press has been handled.
                        final class TFSeletector implements Runnable {

                            private final JTextField component;

                            TFSeletector(JTextField component) {
                                this.component = component;
                            }

                            @Override
                            public  void run() {
                                component.requestFocusInWindow();
                                component.selectAll();
                            }
                        }
                        
                        SwingUtilities.invokeLater(new TFSeletector(jtf));
                        return;
                    }
                } else {
                    super.setPressed(pressed);
                    return;
                }
            }

        });
        return dlg;
    }

    /**
     * Relies on the first button belonging to the first option, which is OK for dialogs built by
     * create().
     */
    public AbstractButton getOkayButton(){
        return getButtons()[0];
    }
    // dieser Setter legt fest, ob wir in dem Passwort Feld ein leeres Passwort wollen oder nicht
    public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed){
        // The flag is read by the OK check on each press, so a change takes effect at the next
        // press.
        panelPassword.setEmptyPasswordAllowed(emptyPasswordAllowed);
    }

    /**
     * JPasswordField.getPassword returns a new array on each call. Only field one is read; once OK
     * has been accepted its content equals field two.
     */
    public char[] getPassword() {
        return panelPassword.getPasswordOne().getPassword();
    }
    
    /**
     * Entries shorter than this value fail the OK check. The default of 0 lets any length through
     * the length test.
     */
    public void setMinLength(int minLength) {
        panelPassword.setMinLength(minLength);
    }
    
    /**
     * Each field gets a new LengthLimitationDocument. This drops any text already typed, and it
     * drops the error-clearing listener that the panel constructor added to the old documents.
     */
    public void setMaxLength(int maxLength) {
        panelPassword.getPasswordOne().setDocument(new LengthLimitationDocument(maxLength));
        panelPassword.getPasswordTwo().setDocument(new LengthLimitationDocument(maxLength));
    }
    
    /**
     * Panel with two password fields, their labels and an error label, plus the flag and minimum
     * length that the OK check reads.
     */
    private static final class JPanelPassword extends JPanel {

        private JLabel lblError;
        private JLabel lblNewPassword;
        private JLabel lblRepeatPassword;
        private JPasswordField pfPassword;
        private JPasswordField pfRepeatPassword;
        // ist ein leeres Passwort erlaubt oder nicht?
        private boolean emptyPasswordAllowed = false;
        private int minLength = 0;

        JPanelPassword() {
            initComponents();
            
            // One listener serves both fields. Any insert, removal or attribute change replaces a
            // non-empty error text with a single space.
            DocumentListener documentListener = new DocumentListener() {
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
                    if (!getErrorLabel().getText().isEmpty()) {
                        getErrorLabel().setText(" ");
                    }
                }
            };
            
            pfPassword.getDocument().addDocumentListener(documentListener);
            pfRepeatPassword.getDocument().addDocumentListener(documentListener);
        }

        public boolean isEmptyPasswordAllowed() {
            return emptyPasswordAllowed;
        }
        
        public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed){
            this.emptyPasswordAllowed = emptyPasswordAllowed;
        }
        
        public int getMinLength() {
            return minLength;
        }
        
        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }
    
    public JPasswordField getPasswordOne() {
            return pfPassword;
        }

        public JPasswordField getPasswordTwo() {
            return pfRepeatPassword;
        }

        public JLabel getErrorLabel() {
            return lblError;
        }

    /**
     * Places every component at fixed pixel positions: labels at x 10, the fields at y 5 and 35
     * with width 160, and the error label at y 70 with width 310. A size of -1 takes the
     * component's preferred size.
     */
    private void initComponents() {
        setLayout(new AbsoluteLayout());

        lblError = new JLabel();
        lblError.setName("lblError");
        lblError.setPreferredSize(new Dimension(150, 30));
        add(lblError, new AbsoluteConstraints(10, 70, 310, 20));

        lblNewPassword = new JLabel();
        lblNewPassword.setText(Bundle.LabelNewPassword_text());
        lblNewPassword.setName("LabelNewPassword.text");
        add(lblNewPassword, new AbsoluteConstraints(10, 10, -1, -1));
        
        pfPassword = new JPasswordField();
        pfPassword.setName("pfPassword");
        // The fields start at x 200 when getLocale() returns Locale.JAPAN, and at x 159 otherwise.
        add(pfPassword, new AbsoluteConstraints(getLocale() == Locale.JAPAN ? 200 : 159, 5, 160, -1));

        lblRepeatPassword = new JLabel();
        lblRepeatPassword.setText(Bundle.LabelRepeatPassword_text());
        lblRepeatPassword.setName("LabelRepeatPassword.text");
        add(lblRepeatPassword, new AbsoluteConstraints(10, 40, -1, -1));
        
        pfRepeatPassword = new JPasswordField();
        pfRepeatPassword.setName("pfRepeatPassword");
        add(pfRepeatPassword, new AbsoluteConstraints(getLocale() == Locale.JAPAN ? 200 : 159, 35, 160, -1));

    }
    }
    
}
