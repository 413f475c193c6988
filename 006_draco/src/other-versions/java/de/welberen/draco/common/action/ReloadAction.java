/*
 * Global reload action over the window manager's lookup: enabled when any ReloadFeature reports it
 * can reload, and invoking it (F5 with no modifier, or its menu item) calls reload on each feature
 * that can. It listens to the lookup result and recomputes the enabled state on every change.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.Presenter;

/**
 * Provides a common reload-action that can be registered on the a window.
 */
public final class ReloadAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

  public static final String ID = "action.reload";

  private final Lookup.Result<ReloadFeature> lookupResult;

  public ReloadAction() {
    super(Bundle.action_reload());
    setActionCommand(ID);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_reload.png", false));

    lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReloadFeature.class);
    lookupResult.addLookupListener(this);
    // Gives the action its starting state, since the listener fires only on later changes.
    resultChanged(null);
  }

  @Override
  public synchronized void resultChanged(LookupEvent le) {
    boolean isEnabled = false;
    for (ReloadFeature reloadFeature : lookupResult.allInstances()) {
      // The OR short-circuits after the first feature that can reload; an empty result leaves the
      // action disabled.
      isEnabled = isEnabled || reloadFeature.canReload();
    }
    setEnabled(isEnabled);
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    for (ReloadFeature reloadFeature : lookupResult.allInstances()) {
      // Capability is checked again at run time, and all capable features reload, not only the
      // first.
      if (reloadFeature.canReload()) {
        reloadFeature.reload();
      }
    }
  }

  @Override
  public JMenuItem getMenuPresenter() {
    // A new menu item per call, built on this action so it shares its label, icon, accelerator and
    // enabled state.
    return new JMenuItem(this);
  }

}
