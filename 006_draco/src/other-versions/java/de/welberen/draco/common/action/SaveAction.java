/*
 * Save action enabled while the window manager's lookup holds any SaveFeature, whatever that
 * feature's state; invoking it (mnemonic S, Ctrl+S) calls save on every instance.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

@SuppressWarnings("ClassWithoutLogger")
public class SaveAction extends AbstractConvenienceAction implements
        LookupListener {

  public static final String ID = "action.save";

  /**
   * Initialized before the constructor body, so the listener can be attached on its first line.
   */
  private final Lookup.Result<SaveFeature> lookupResult = WindowManager.getInstance()
          .getLookup().lookupResult(SaveFeature.class);

  public SaveAction() {
    super(Bundle.action_save());
    lookupResult.addLookupListener(this);
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_S);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_save.png", false));
    // Sets the initial state, because the listener reports only later changes.
    resultChanged(null);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Unlike the copy-style actions, there is no per-feature capability check here: every instance
    // saves, and an empty result does nothing.
    for (SaveFeature saveFeature : lookupResult.allInstances()) {
      saveFeature.save();
    }
  }

  @Override
  public final void resultChanged(LookupEvent le) {
    setEnabled(!lookupResult.allInstances().isEmpty());
  }

}
