/*
 * Cuts with every CutFeature in the window manager's lookup that can cut at that moment. On each
 * lookup change the action re-evaluates whether any feature can cut and enables itself
 * accordingly. The listener and actionPerformed are both synchronized on the action, so they never
 * run at the same time.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.CutFeature;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

/**
 * The annotations register the action in the Edit menu at position 1003 with the 16x16 icon, and
 * generate Bundle.action_cut with the default text "Cut".
 */
@ActionID(id="de.welberen.draco.common.ui.action.CutAction", category="Edit")
@ActionRegistration(displayName="#action.cut", iconBase="de/welberen/draco/common/ui/resources/defaultui/16x16/cut.png")
@ActionReference(path="Menu/Edit", position=1003)
@NbBundle.Messages(value="action.cut=Cut")
public final class CutAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public static final String ID = "action.cut";
    
    private final Lookup.Result<CutFeature> lookupResult;
    
    public CutAction() {
        super(Bundle.action_cut());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/cut.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/cut.png")
        );
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(CutFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the initial enabled state; the listener reports only later lookup changes.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        // We are active if at least one element in the lookup offering the
        // CutFeature can cut.
        boolean isEnabled = false;
        for (CutFeature cutFeature : lookupResult.allInstances()) {
            // The || short-circuits, so once one feature can cut, the rest are not asked. For
            // features answering false, true, false, only the first two are called.
            isEnabled = isEnabled || cutFeature.canCut();
        }
        setEnabled(isEnabled);
    }
    
    @Override
    public synchronized void actionPerformed(ActionEvent ae) {
        // Visiting the elements on the whole lookup.
        for (CutFeature cutFeature : lookupResult.allInstances()) {
            // canCut is checked again because this class refreshes the enabled state only on
            // lookup changes. A feature may therefore no longer be able to cut when the action is
            // clicked.
            if (cutFeature.canCut()) {
                cutFeature.cut();
            }
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }
}
