/*
 * Reload action on F5 that reloads through every ReloadFeature in the WindowManager lookup that
 * answers canReload with true. It listens to that lookup, recomputes enablement in resultChanged,
 * and offers itself to menus as a fresh JMenuItem. No service-mode check takes part, unlike the
 * export, import and report actions.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.Presenter;

/**
 * Actionlistener, der eigenständig nach ReloadFeature sucht und diese ausführt.
 *
 */
@SuppressWarnings("serial")
public final class ReloadAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public static final String ID = "action.reload";

    private final Lookup.Result<ReloadFeature> lookupResult;

    public ReloadAction() {
        super(Bundle.action_reload());
        setActionCommand(ID);
        // A modifier mask of zero means F5 alone, with no Ctrl or Shift.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        setShortDescription(Bundle.action_reload_tooltip());
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/reload.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/reload.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/reload.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/reload.png"));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReloadFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the initial enabled state from what the lookup holds now, before any change event
        // arrives.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ReloadFeature reloadFeature : lookupResult.allInstances()) {
            // Example: answers false, false give false and the action is disabled. Answers false,
            // true give true. Once an answer is true, later features are not asked.
            isEnabled = isEnabled || reloadFeature.canReload();
        }
        setEnabled(isEnabled);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Each ready feature reloads in the order allInstances returns them. A feature whose
        // canReload now answers false is skipped.
        for (ReloadFeature reloadFeature : lookupResult.allInstances()) {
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
