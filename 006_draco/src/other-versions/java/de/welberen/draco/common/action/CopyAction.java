/*
 * Global copy action tied to the window manager's lookup: it is enabled when any registered
 * CopyFeature reports that it can copy, and running it (Ctrl+C or its menu item) asks each such
 * feature to copy. It listens to the lookup result so the enabled state is recomputed on each
 * change.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.CopyFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.Presenter;

/**
 * Provides a common copy-action that can be registered on the a window.
 */
public final class CopyAction extends AbstractConvenienceAction implements LookupListener,
        Presenter.Menu {

  public static final String ID = "action.copy";

  private final Lookup.Result<CopyFeature> lookupResult;

  public CopyAction() {
    super(Bundle.action_copy());
    setActionCommand(ID);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_copy.png", false));

    lookupResult = WindowManager.getInstance().getLookup().lookupResult(CopyFeature.class);
    lookupResult.addLookupListener(this);
    // Sets the initial state; the listener only fires on later changes.
    resultChanged(null);
  }

  @Override
  public synchronized void resultChanged(LookupEvent le) {
    boolean isEnabled = false;
    for (CopyFeature copyFeature : lookupResult.allInstances()) {
      // Once the value is true the OR short-circuits, so later features are not asked; with no
      // features it stays false and the action is disabled.
      isEnabled = isEnabled || copyFeature.canCopy();
    }
    setEnabled(isEnabled);
  }

  @Override
  public synchronized void actionPerformed(ActionEvent ae) {
    for (CopyFeature copyFeature : lookupResult.allInstances()) {
      // Every capable feature copies, not just the first; for example, two features of which one
      // can copy give exactly one copy call.
      if (copyFeature.canCopy()) {
        copyFeature.copy();
      }
    }
  }

  @Override
  public JMenuItem getMenuPresenter() {
    // Returns a new menu item on each call; built from the action, it shows its label, icon and
    // accelerator and follows its enabled state.
    return new JMenuItem(this);
  }

}
