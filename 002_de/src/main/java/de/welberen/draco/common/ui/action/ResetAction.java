/*
 * Edit action, bound to Ctrl+E, that resets through every ResetFeature in the WindowManager lookup
 * whose canReset answers true. Changes in that lookup call resultChanged, which enables the action
 * when any feature can reset. getMenuPresenter supplies a new JMenuItem bound to this action on
 * each call. Service mode plays no part here.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.ResetFeature;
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
 * Actionlistener, der eigenständig nach ResetFeature sucht und diese ausführt.
 *
 */
public final class ResetAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public final static String ID = "action.reset";

    private final Lookup.Result<ResetFeature> lookupResult;

    public ResetAction() {
        super(Bundle.action_reset());
        setActionCommand(ID);
        // Ctrl+E, built with the same KeyStroke pattern as the other accelerators in these
        // actions.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/reset.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/reset.png"));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ResetFeature.class);
        lookupResult.addLookupListener(this);
        // Takes the enabled state from the lookup content present at construction, since the
        // listener fires only on later changes.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ResetFeature resetFeature : lookupResult.allInstances()) {
            // Short-circuit OR: once one feature answers true, the rest are not asked. Example:
            // answers true, false give true. No features give false.
            isEnabled = isEnabled || resetFeature.canReset();
        }
        setEnabled(isEnabled);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Readiness is checked again at click time, and each ready feature resets, so several
        // ready features all reset.
        for (ResetFeature resetFeature : lookupResult.allInstances()) {
            if (resetFeature.canReset()) {
                resetFeature.reset();
            }
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }
}
