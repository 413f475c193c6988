/*
 * Triggers a save on every SaveFeature in the global lookup, passing true for both arguments. The
 * action is enabled only while at least one such feature is present.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public final class SaveAsAction extends AbstractConvenienceAction implements LookupListener {

    public final static String ID = "action.saveas";

    /**
     * Initialized before the constructor body runs, so the constructor can attach the listener and
     * compute the initial state.
     */
    private final Lookup.Result<SaveFeature> saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveFeature.class);

    public SaveAsAction() {
        super(NbBundle.getMessage(SaveAsAction.class, ID));
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_V);
        setShortDescription(getName());
        // Sets the initial enabled state; later changes arrive through the listener.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        for (SaveFeature saveFeature : saveLookupResult.allInstances()) {
            saveFeature.save(true, true);
        }

    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(!saveLookupResult.allInstances().isEmpty());
    }
}
