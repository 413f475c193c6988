/*
 * Edit action, bound to Ctrl+V, that pastes through each PasteFeature in the WindowManager lookup
 * whose canPaste answers true. Changes in that lookup call resultChanged, which enables the action
 * when any feature can paste. getMenuPresenter wraps the action in a new JMenuItem on each call.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.PasteFeature;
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
 * Actionlistener, der eigenständig nach PasteFeature sucht und diese ausführt.
 *
 */
public final class PasteAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public final static String ID = "action.paste";

    private final Lookup.Result<PasteFeature> lookupResult;

    public PasteAction() {
        super(Bundle.action_paste());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/paste.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/paste.png"));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(PasteFeature.class);
        lookupResult.addLookupListener(this);
        // Computes the starting enabled state, since the listener is called only on later lookup
        // changes.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (PasteFeature pasteFeature : lookupResult.allInstances()) {
            // Short-circuit OR: after the first true answer, later features are not asked. An
            // empty lookup leaves the action disabled.
            isEnabled = isEnabled || pasteFeature.canPaste();
        }
        setEnabled(isEnabled);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // canPaste is asked again here, so a feature that stopped being ready between the last
        // lookup change and the click is skipped. Unlike resultChanged, this method is not
        // synchronized.
        for (PasteFeature pasteFeature : lookupResult.allInstances()) {
            if (pasteFeature.canPaste()) {
                pasteFeature.paste();
            }
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }
}
