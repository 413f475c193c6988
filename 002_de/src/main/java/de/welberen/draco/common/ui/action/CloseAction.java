/*
 * Closes whatever offers CloseFeature in the window manager's lookup. The action listens to that
 * lookup, is enabled while it holds at least one CloseFeature, and on activation calls close on
 * all of them.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.CloseFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.awt.ActionID;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * The annotations register the action under the Window category and generate the
 * Bundle.action_close accessor with the default text "Close".
 */
@ActionID(category="Window",id="de.welberen.draco.common.ui.action.CloseAction")
@NbBundle.Messages(value="action.close=Close")
public final class CloseAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.close";
    
    private final Lookup.Result<CloseFeature> lookupResult;
    
    public CloseAction() {
        super(Bundle.action_close());
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(CloseFeature.class);
        lookupResult.addLookupListener(this);
        
        setActionCommand(ID);
        setMnemonic('C');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK));
        // Sets the initial enabled state; the listener reports only later changes.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each CloseFeature is closed in the order the lookup returns them.
        for (CloseFeature closeFeature : lookupResult.allInstances()) {
            closeFeature.close();
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // We are active as long as the lookup holds at least one element.
        setEnabled(!lookupResult.allInstances().isEmpty());
    }
}
