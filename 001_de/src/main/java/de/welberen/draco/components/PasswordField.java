package de.welberen.draco.components;

import de.welberen.draco.common.ui.dialog.PasswordDialog;
import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPasswordField;

/**
 * Password field that shows a fixed set of asterisks instead of the visual representation of the native
 * {@link JPasswordField}. The method {@link #setValue(Object)} sets the text to a fixed set of 8 asterisks if and
 * only if the argument has a length of greater than 0. The actual password is returned by {@link #getValue()}.
 */
public class PasswordField extends JPasswordField implements InputComponent {

    /**
     * The text confirmed in the dialog or set through setValue. It is null until then, so getValue
     * returns null before then.
     */
    private char[] password;
    private int maxLength;
    private int minLength;
    private boolean emptyPasswordAllowed = false;

    public PasswordField(final boolean showDialog) {
        this(0, showDialog);
    }
    
    public PasswordField(final int columns, final boolean showDialog) {
        super(columns);
        if (showDialog) {
            // The opener registers itself as key and mouse listener. Without it, typed text goes
            // into the field and password is never set.
            new PasswordDialogOpener(this);
        }
    }
    
    @Override
    public final void setValue(final Object obj) {
        // String.valueOf turns null into "null", so only an empty string clears the field. Any
        // other value shows eight asterisks.
        final String value = String.valueOf(obj);
        password = obj != null ? value.toCharArray() : null;
        setText(value.isEmpty() ? "" : "********");
    }

    @Override
    public final Object getValue() {
        // Reads the stored password, not the field text, which only ever holds the asterisk mask.
        return password != null ? String.valueOf(password) : null;
    }

    public void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMinLength(final int minLength) {
        this.minLength = minLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setEmptyPasswordAllowed(final boolean emptyPasswordAllowed) {
        this.emptyPasswordAllowed = emptyPasswordAllowed;
    }

    public boolean isEmptyPasswordAllowed() {
        return emptyPasswordAllowed;
    }

    private final class PasswordDialogOpener extends MouseAdapter implements KeyListener {

        private final PasswordField passwordField;

        public PasswordDialogOpener(final PasswordField passwordField) {
            this.passwordField = passwordField;
            passwordField.addKeyListener(this);
            passwordField.addMouseListener(this);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Resolves to the enclosing field's isEnabled, so clicks on a disabled field open no
            // dialog.
            if(isEnabled()) {
                showDialog();
            }
        }

        private void showDialog() {
            final PasswordDialog dlg = PasswordDialog.create();
            dlg.setEmptyPasswordAllowed(passwordField.isEmptyPasswordAllowed());
            dlg.setMinLength(passwordField.getMinLength());
            dlg.setMaxLength(passwordField.getMaxLength());
            dlg.getOkayButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Stored before the two events, which then report the new value as modified
                    // and changed.
                    setValue(new String(dlg.getPassword()));
                    firePropertyChange("InputComponent.modified", false, true);
                    firePropertyChange("InputComponent.changed", false, true);
                }
            });
            dlg.setVisible(true);
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Space is the keyboard way to open the dialog.
            if(e.getKeyCode() == KeyEvent.VK_SPACE) {
                showDialog();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

    }
}
