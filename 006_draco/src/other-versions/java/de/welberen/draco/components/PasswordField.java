/*
 * Masked field whose real value lives in a char array and changes only through setValue or a modal
 * password dialog. A mouse press on an enabled field, or the space key, opens the dialog.
 * Confirming the dialog stores the entered password, redraws the mask and fires the modified and
 * changed properties. The dialog is shown while holding the dialog queue lock.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.PasswordDialog;
import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.JPasswordField;

/**
 * Password field that is never typed into directly. Its real value is held in password and set
 * through the PasswordDialog or setValue.
 */
public class PasswordField extends JPasswordField implements InputComponent {

    private char[] password;
    
    public PasswordField() {
        this(0);
    }
    
    public PasswordField(final int columns) {
        super(columns);
        new PasswordDialogOpener(this);
    }
    
    @Override
    public final void setValue(final Object obj) {
        final String value = String.valueOf(obj);
        // A null argument clears the stored password; any other object is kept as the characters
        // of its string form.
        password = obj != null ? value.toCharArray() : null;
        // The visible text never contains the password: it is eight asterisks, or empty when the
        // string form is empty.
        setText(value.isEmpty() ? "" : "********");
    }
    
    @Override
    public final Object getValue() {
        return password == null ? null : String.valueOf(password);
    }

    /**
     * Passed to each new dialog as its limit; stays 0 until setMaxLength is called.
     */
    private int maxLength;

    public void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
    
    private final class PasswordDialogOpener extends MouseAdapter implements KeyListener {

        private PasswordField passwordField;
        
        public PasswordDialogOpener(PasswordField passwordField) {
            this.passwordField = passwordField;
            passwordField.addKeyListener(this);
            passwordField.addMouseListener(this);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Only an enabled field opens the dialog on a mouse press.
            if (PasswordField.this.isEnabled()) showDialog();
        }

        private void showDialog() {
            final PasswordDialog dlg = PasswordDialog.create();
            dlg.setMaxLength(passwordField.getMaxLength());
            dlg.getOkayButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    PasswordField.this.password = dlg.getPassword();
                    // setValue rebuilds the array from the string form and sets the mask text.
                    PasswordField.this.setValue(String.valueOf(password));
                    
                    // Both events go out only when OK is pressed, after the new value is in place.
                    PasswordField.this.firePropertyChange("InputComponent.modified", false, true);
                    PasswordField.this.firePropertyChange("InputComponent.changed", false, true);
                }
            });
            // The lock is held for the whole time the dialog is visible and is released even if
            // showing it throws.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                dlg.setVisible(true);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_SPACE) showDialog();
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    }    
}
