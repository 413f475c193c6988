/*
 * Menu action bound to Ctrl+V that pastes into each PasteFeature in the window manager's lookup
 * that reports canPaste. As a lookup listener it recomputes its enabled flag whenever the set of
 * paste features changes. It has no service-mode check. getMenuPresenter supplies a plain
 * JMenuItem backed by this action.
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

public final class PasteAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public static final String ID = "action.paste";
    private final Lookup.Result<PasteFeature> lookupResult;

    public PasteAction() {
        super(Bundle.action_paste());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/paste.png", false));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(PasteFeature.class);
        lookupResult.addLookupListener(this);
        // The listener fires only on later changes, so the initial enabled state is computed here.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (PasteFeature pasteFeature : lookupResult.allInstances()) {
            // The action is enabled if any feature can paste. With no features, the flag stays
            // false.
            isEnabled = isEnabled || pasteFeature.canPaste();
        }
        setEnabled(isEnabled);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        for (PasteFeature pasteFeature : lookupResult.allInstances()) {
            // canPaste is checked again when the action fires rather than relying on the cached
            // enabled state.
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
