/*
 * Cut command for a drawing object, bound to the platform's menu-shortcut key plus X. When
 * triggered it only fires a PROPERTY_CUT change, leaving the cutting to the object's listeners.
 */
package de.welberen.draco.components.designer.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.openide.util.NbBundle.Messages;

@Messages("CutAction.title=Cut")
public class CutAction extends AbstractConvenienceAction
{
  public static final String PROPERTY_CUT = "CutAction.Cut";
  public static final String ID = "action.cut";
   
  private final DrawObject drawObject;
  
  public CutAction(DrawObject drawObject)
  {
    super(Bundle.CutAction_title());
    setActionCommand(ID);
    setAccelerator(KeyStroke.getKeyStroke('X', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    this.drawObject = drawObject;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The old value false and the new value true differ, so the event is delivered on every
    // trigger.
    drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_CUT, false, true);
  }

}
