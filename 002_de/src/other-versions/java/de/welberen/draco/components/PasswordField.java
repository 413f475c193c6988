/*
 * Password field that, when built with showDialog, opens a PasswordDialog on a mouse press while
 * enabled or on the space key. The dialog receives this field's length limits and empty-password
 * flag. Confirming it stores the chosen characters, puts a fixed mask into the field's text and
 * fires the InputComponent modified and changed property events. getValue returns the stored
 * characters, not the text on screen.
 */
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

public class PasswordField extends JPasswordField implements InputComponent {

  /**
   * Value handed out by getValue. It is kept apart from the field's text, which holds only the
   * mask or nothing.
   */
  private char[] password;
  private int maxLength;
  private int minLength;
  private boolean emptyPasswordAllowed = false;

  public PasswordField(boolean showDialog) {
    this(0, showDialog);
  }

  public PasswordField(int columns, boolean showDialog) {
    super(columns);
    if (showDialog) {
      // The opener registers itself as key and mouse listener in its constructor, so no reference
      // to it is kept.
      new PasswordDialogOpener(this);
    }
  }

  @Override
  public final void setValue(Object obj) {
    String value = String.valueOf(obj);
    password = obj != null ? value.toCharArray() : null;
    // The mask is always eight asterisks, so the displayed text does not reveal the password's
    // length.
    setText(value.isEmpty() ? "" : "********");
  }

  @Override
  public final Object getValue() {
    // Returns the value confirmed in the dialog or set by setValue, not the displayed text. Stays
    // null until then.
    return password != null ? String.valueOf(password) : null;
  }

  public int getMinLength() {
    return minLength;
  }

  public void setMinLength(int minLength) {
    this.minLength = minLength;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public boolean isEmptyPasswordAllowed() {
    return emptyPasswordAllowed;
  }

  public void setEmptyPasswordAllowed(boolean isEmptyPasswordAllowed) {
    this.emptyPasswordAllowed = isEmptyPasswordAllowed;
  }

  private final class PasswordDialogOpener extends MouseAdapter implements KeyListener {

    private final PasswordField passwordField;

    PasswordDialogOpener(PasswordField passwordField) {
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
      PasswordDialog dlg = PasswordDialog.create();
      // The limits are read each time the dialog opens, so setter calls made later still apply.
      dlg.setEmptyPasswordAllowed(passwordField.isEmptyPasswordAllowed());
      dlg.setMinLength(passwordField.getMinLength());
      dlg.setMaxLength(passwordField.getMaxLength());
      dlg.getOkayButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // setValue on the next line assigns password again from the same characters, then
          // updates the mask.
          password = dlg.getPassword();
          setValue(new String(password));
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
      // Only space opens the dialog; other keys get no handling here.
      if (e.getKeyCode() == KeyEvent.VK_SPACE) {
        showDialog();
      }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
  }
}
