/*
 * Global cut action driven by the window manager's lookup: enabled while at least one CutFeature
 * reports it can cut, and invoking it (Ctrl+X or its menu item) calls cut on each feature that
 * can. The lookup result is kept and listened to so the enabled state is recomputed on each
 * change.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.CutFeature;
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
 * Provides a common cut-action that can be registered on the a window.
 */
public final class CutAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

  public static final String ID = "action.cut";

  private final Lookup.Result<CutFeature> lookupResult;

  public CutAction() {
    super(Bundle.action_cut());
    setActionCommand(ID);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_cut.png", false));

    lookupResult = WindowManager.getInstance().getLookup().lookupResult(CutFeature.class);
    lookupResult.addLookupListener(this);
    // Computes the starting enabled state, as the listener reports only later changes.
    resultChanged(null);
  }

  @Override
  public synchronized void resultChanged(LookupEvent le) {
    boolean isEnabled = false;
    for (CutFeature cutFeature : lookupResult.allInstances()) {
      // The short-circuit OR skips canCut on later features once one says yes; an empty result
      // leaves the action disabled.
      isEnabled = isEnabled || cutFeature.canCut();
    }
    setEnabled(isEnabled);
  }

  @Override
  public synchronized void actionPerformed(ActionEvent ae) {
    for (CutFeature cutFeature : lookupResult.allInstances()) {
      // canCut is asked again here because the state may differ from the last recompute; all
      // capable features cut, for example two of three.
      if (cutFeature.canCut()) {
        cutFeature.cut();
      }
    }
  }

  @Override
  public JMenuItem getMenuPresenter() {
    // A fresh menu item per call, wired to this action so it mirrors its text, icon and enabled
    // state.
    return new JMenuItem(this);
  }

}
