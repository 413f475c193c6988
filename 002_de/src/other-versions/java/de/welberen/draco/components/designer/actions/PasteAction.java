/*
 * Paste command for a drawing object, bound to the platform's menu-shortcut key plus V. When
 * triggered it only fires a PROPERTY_PASTE change, leaving the pasting to the object's listeners.
 */
package de.welberen.draco.components.designer.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.openide.util.NbBundle.Messages;

@Messages("PasteAction.title=Paste")
public class PasteAction extends AbstractConvenienceAction
{
  public static final String PROPERTY_PASTE = "PasteAction.Paste";
  public static final String ID = "action.paste";
 
  private final DrawObject drawObject;

  public PasteAction(DrawObject drawObject)
  {
    super(Bundle.PasteAction_title());
    setActionCommand(ID);
    setAccelerator(KeyStroke.getKeyStroke('V', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    this.drawObject = drawObject;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The old value false and the new value true differ, so the event is delivered on every
    // trigger.
    drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_PASTE, false, true);
  }

}
