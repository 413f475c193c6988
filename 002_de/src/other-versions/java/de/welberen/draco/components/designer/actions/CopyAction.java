/*
 * Copy command for a drawing object, bound to the platform's menu-shortcut key plus C. When
 * triggered it only fires a PROPERTY_COPY change, leaving the copying to the object's listeners.
 */
package de.welberen.draco.components.designer.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.openide.util.NbBundle.Messages;

@Messages("CopyAction.title=Copy")
public class CopyAction extends AbstractConvenienceAction
{
  public static final String PROPERTY_COPY = "CopyAction.Copy";
  public static final String ID = "action.copy";
 
  private final DrawObject drawObject;

  public CopyAction(DrawObject drawObject)
  {
    super(Bundle.CopyAction_title());
    setActionCommand(ID);
    setAccelerator(KeyStroke.getKeyStroke('C', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    this.drawObject = drawObject;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The old value false and the new value true differ, so the event is delivered on every
    // trigger.
    drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_COPY, false, true);
  }

}
