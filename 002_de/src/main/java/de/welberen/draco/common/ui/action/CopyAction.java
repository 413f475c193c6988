/*
 * Copies from every CopyFeature in the window manager's lookup that can copy at that moment. On
 * each lookup change the action re-evaluates whether any feature can copy and enables itself
 * accordingly. The listener and actionPerformed are both synchronized on the action, so they never
 * run at the same time.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.CopyFeature;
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
 * The annotations register the action in the Edit menu at position 1001 with the 16x16 icon, and
 * generate Bundle.action_copy with the default text "Copy".
 */
@ActionID(id = "de.welberen.draco.common.ui.action.CopyAction", category = "Edit")
@ActionRegistration(displayName = "#action.copy", iconBase="de/welberen/draco/common/ui/resources/defaultui/16x16/copy.png")
@ActionReference(path = "Menu/Edit", position = 1001)
@NbBundle.Messages(value = "action.copy=Copy")
public final class CopyAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public static final String ID = "action.copy";
    
    private final Lookup.Result<CopyFeature> lookupResult;
    
	public CopyAction() {
	    super(Bundle.action_copy());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/copy.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/copy.png")
        );
        
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(CopyFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the initial enabled state; the listener reports only later lookup changes.
        resultChanged(null);
	}

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        // We are active if at least one element in the lookup offering the
        // CopyFeature can copy.
        boolean isEnabled = false;
        for (CopyFeature copyFeature : lookupResult.allInstances()) {
            // The || short-circuits, so once one feature can copy, the rest are not asked. For
            // features answering false, true, false, only the first two are called.
            isEnabled = isEnabled || copyFeature.canCopy();
        }
        setEnabled(isEnabled);
    }
    
	@Override
	public synchronized void actionPerformed(ActionEvent ae) {
        // Visiting the elements on the whole lookup.
		for (CopyFeature copyFeature : lookupResult.allInstances()) {
			// canCopy is checked again because this class refreshes the enabled state only on
			// lookup changes. A feature may therefore no longer be able to copy when the action is
			// clicked.
			if (copyFeature.canCopy()) {
				copyFeature.copy();
			}
		}
	}

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }
}
