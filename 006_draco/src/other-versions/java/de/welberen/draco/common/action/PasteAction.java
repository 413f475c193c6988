/*
 * Global paste action over the window manager's lookup: enabled when any PasteFeature reports it
 * can paste, and triggering it (Ctrl+V or its menu item) calls paste on each feature that
 * currently can. It listens to the lookup result and recomputes the enabled state whenever the set
 * of features changes.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.PasteFeature;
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
 * Provides a common paste-action that can be registered on the a window.
 * <p>
 * The action is only enabled if the window has a corresponding lookup entry.
 */
public final class PasteAction extends AbstractConvenienceAction implements LookupListener,
        Presenter.Menu {

  public static final String ID = "action.paste";

  private final Lookup.Result<PasteFeature> lookupResult;

  public PasteAction() {
    super(Bundle.action_paste());
    setActionCommand(ID);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_paste.png", false));

    lookupResult = WindowManager.getInstance().getLookup().lookupResult(PasteFeature.class);
    lookupResult.addLookupListener(this);
    // Establishes the initial enabled state, because the listener is only called on later changes.
    resultChanged(null);
  }

  @Override
  public synchronized void resultChanged(LookupEvent le) {
    boolean isEnabled = false;
    for (PasteFeature pasteFeature : lookupResult.allInstances()) {
      // Becomes true on the first feature that can paste, after which the OR no longer calls
      // canPaste; with no features the action stays disabled.
      isEnabled = isEnabled || pasteFeature.canPaste();
    }
    setEnabled(isEnabled);
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    for (PasteFeature pasteFeature : lookupResult.allInstances()) {
      // Each feature is checked again at the moment of the action, and every one that can paste
      // does so; for example, three registered features with two able to paste give two paste
      // calls.
      if (pasteFeature.canPaste()) {
        pasteFeature.paste();
      }
    }
  }

  @Override
  public JMenuItem getMenuPresenter() {
    // Each call builds a new menu item bound to the action, so it shows the action's label, icon
    // and accelerator and tracks its enabled state.
    return new JMenuItem(this);
  }

}
