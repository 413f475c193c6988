/*
 * Deletes with every DeleteFeature in the window manager's lookup that can delete at that moment.
 * On each lookup change the action re-evaluates whether any feature can delete and enables itself
 * accordingly. The Ctrl+D accelerator and the Edit menu entry both trigger the same
 * actionPerformed.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.DeleteFeature;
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
 * generate Bundle.action_delete with the default text "Delete".
 */
@ActionID(id="de.welberen.draco.common.ui.action.DeleteAction", category="Edit")
@ActionRegistration(displayName="#action.delete", iconBase="de/welberen/draco/common/ui/resources/defaultui/16x16/delete.png")
@ActionReference(path="Menu/Edit", position=1003)
@NbBundle.Messages(value="action.delete=Delete")
public final class DeleteAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

    public static final String ID = "action.delete";
    
    private final Lookup.Result<DeleteFeature> lookupResult;
    
    public DeleteAction() {
        super(Bundle.action_delete());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/delete.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/delete.png")
        );
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DeleteFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the initial enabled state; the listener reports only later lookup changes.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        // We are active if at least one element in the lookup offering the
        // DeleteFeature can delete.
        boolean isEnabled = false;
        for (DeleteFeature deleteFeature : lookupResult.allInstances()) {
            // The || short-circuits, so once one feature can delete, the rest are not asked. For
            // features answering false, true, false, only the first two are called.
            isEnabled = isEnabled || deleteFeature.canDelete();
        }
        setEnabled(isEnabled);
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Visiting the elements on the whole lookup.
        for (DeleteFeature deleteFeature : lookupResult.allInstances()) {
            // canDelete is checked again because this class refreshes the enabled state only on
            // lookup changes. A feature may therefore no longer be able to delete when the action
            // is clicked.
            if (deleteFeature.canDelete()) {
                deleteFeature.delete();
            }
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        // Each call returns a new menu item bound to this action, which follows its name and
        // enabled state.
        return new JMenuItem(this);
    }
}
