/*
 * A Swing password field that, when built with showDialog true, takes its password from a separate
 * PasswordDialog instead of typed text. A mouse press while the field is enabled, or a Space key
 * press, opens the dialog. The real characters are kept in a char array, and the visible text is
 * only a fixed mask. The dialog's OK listener stores the password, refreshes the mask and fires
 * two property changes for InputComponent listeners.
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

public class PasswordField extends JPasswordField implements InputComponent {
  private char[] password;
  /**
   * Defaults to 0 and is passed to each new dialog when it opens; this field does not check it
   * itself.
   */
  private int maxLength;

  public PasswordField(boolean showDialog) {
    this(0, showDialog);
  }

  public PasswordField(int columns, boolean showDialog) {
    super(columns);
    if (showDialog) {
      new PasswordDialogOpener(this);
    }
  }

  @Override // @see de.welberen.draco.components.interfaces.InputComponent.setValue(Object).
  public final void setValue(Object obj) {
    String value = String.valueOf(obj);
    // A null argument leaves the stored password null; anything else is kept as its string
    // characters.
    password = obj != null ? value.toCharArray() : null;
    // The real characters are never displayed: an empty string clears the text, and any other
    // string form shows eight asterisks whatever its length.
    setText(value.isEmpty() ? "" : "********");
  }

  @Override // @see de.welberen.draco.components.interfaces.InputComponent.getValue().
  public final Object getValue() {
    // Null until the dialog's OK button or setValue has stored a password.
    return password != null ? String.valueOf(password) : null;
  }

  public void setMaxLength(int maxLength) {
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
      if (PasswordField.this.isEnabled()) {
        showDialog();
      }
    }

    private void showDialog() {
      // A new dialog is created for each opening, so the OK listener below is bound to this dialog
      // only.
      final PasswordDialog dlg = PasswordDialog.create();
      dlg.setMaxLength(passwordField.getMaxLength());
      dlg.getOkayButton().addActionListener(new ActionListener() {
        @Override // @see java.awt.event.ActionListener.actionPerformed(ActionEvent).
        public void actionPerformed(ActionEvent e) {
          password = dlg.getPassword();
          // setValue rebuilds the same characters from the string and also updates the mask.
          setValue(new String(password));
          // The old and new values differ, so both events fire on every OK press.
          firePropertyChange("InputComponent.modified", false, true);
          firePropertyChange("InputComponent.changed", false, true);
        }
      });
      // The shared DialogQueue lock is held while the dialog is shown, and the finally block
      // releases it even if showing throws.
      Lock lock = DialogQueue.getInstance().getLock();
      lock.lock();
      try {
        dlg.setVisible(true);
      } finally {
        lock.unlock();
      }
    }

    @Override // @see java.awt.event.KeyListener.keyTyped(KeyEvent).
    public void keyTyped(KeyEvent e) {
    }

    @Override // @see java.awt.event.KeyListener.keyPressed(KeyEvent).
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_SPACE) {
        showDialog();
      }
    }

    @Override // @see java.awt.event.KeyListener.keyReleased(KeyEvent).
    public void keyReleased(KeyEvent e) {
    }
  }
}
