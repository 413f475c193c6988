/*
 * Menu and toolbar action bound to F5 that reloads each ReloadFeature in the window manager's
 * lookup that reports canReload. It listens to the lookup and recomputes its enabled flag whenever
 * the set of reload features changes. Unlike export or import, it ignores service mode.
 * getMenuPresenter wraps the action in a plain JMenuItem.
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

public final class ReloadAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public static final String ID = "action.reload";
    private final Lookup.Result<ReloadFeature> lookupResult;

    public ReloadAction() {
        super(Bundle.action_reload());
        setActionCommand(ID);
        // A modifier value of 0 means the key alone, with no Ctrl, Shift or Alt.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        setShortDescription(Bundle.action_reload_tooltip());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/reload.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/reload.png", false));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReloadFeature.class);
        lookupResult.addLookupListener(this);
        // This sets the initial flag, since the listener reports only later changes.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ReloadFeature reloadFeature : lookupResult.allInstances()) {
            // Example: two features answering false and true enable the action. Zero features
            // leave it disabled.
            isEnabled = isEnabled || reloadFeature.canReload();
        }
        setEnabled(isEnabled);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        for (ReloadFeature reloadFeature : lookupResult.allInstances()) {
            // Readiness is asked again when the action fires, so a feature that stopped being
            // reloadable is skipped.
            if (reloadFeature.canReload()) {
                reloadFeature.reload();
            }
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }    
    
}
