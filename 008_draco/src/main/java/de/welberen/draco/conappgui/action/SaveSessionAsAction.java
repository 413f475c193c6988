/*
 * Save-as menu item that is enabled exactly while the window manager's lookup holds at least one
 * SaveFeature. On activation it calls save(true, true) on every such instance in turn.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * The save session as menu item
 */
public class SaveSessionAsAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.saveas";

    private final Lookup.Result<SaveFeature> saveLookupResult;

    public SaveSessionAsAction() {
        super(Bundle.SaveSessionAsAction_title());
        // The result must exist before resultChanged(null) runs at the end of the constructor,
        // because that method reads it.
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveFeature.class);
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setMnemonic(java.awt.event.KeyEvent.VK_V);
        setShortDescription(Bundle.SaveSessionAsAction_tooltip());

        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (final SaveFeature saveFeature: saveLookupResult.allInstances()) {
            saveFeature.save(true, true);
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Example: with two SaveFeature instances the action is enabled and a click saves through
        // both; with none it is disabled.
        setEnabled(!saveLookupResult.allInstances().isEmpty());
    }
}
