/*
 * Menu action bound to Ctrl+E that resets each ResetFeature in the window manager's lookup that
 * reports canReset. It is a lookup listener, so each change in the set of reset features
 * recomputes the enabled flag. It has no service-mode check. getMenuPresenter returns a plain
 * JMenuItem backed by this action.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ResetFeature;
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

public final class ResetAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public static final String ID = "action.reset";
    private final Lookup.Result<ResetFeature> lookupResult;

    public ResetAction() {
        super(Bundle.action_reset());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_reset.png", false));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ResetFeature.class);
        lookupResult.addLookupListener(this);
        // This computes the starting flag, since lookup events cover only later changes.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ResetFeature resetFeature : lookupResult.allInstances()) {
            // The action is enabled if at least one feature can reset. An empty lookup leaves it
            // disabled.
            isEnabled = isEnabled || resetFeature.canReset();
        }
        setEnabled(isEnabled);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        for (ResetFeature resetFeature : lookupResult.allInstances()) {
            // canReset is checked again at action time, so only features still ready are reset.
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
