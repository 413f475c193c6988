/*
 * Saves through every SaveFeature in the global lookup, calling save(true, true) on each one. The
 * action is enabled exactly when at least one SaveFeature is present, and a lookup listener keeps
 * this in sync.
 */
package de.welberen.draco.tera.configurationtool.actions;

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
    private final Lookup.Result<SaveFeature> saveLookupResult;
    
    public SaveAsAction() {
        super(NbBundle.getMessage(SaveAsAction.class, "action.saveas"));
        this.saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveFeature.class);
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_V);
        // The tooltip reuses the localized name rather than a separate bundle key.
        setShortDescription(getName());
        // Sets the initial enabled state; later lookup changes update it through the listener.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each feature is saved in the order allInstances returns them; with none present the loop
        // does nothing.
        for (SaveFeature saveFeature : saveLookupResult.allInstances()) {
            saveFeature.save(true, true);
        }
    }
    
    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(!saveLookupResult.allInstances().isEmpty());
    }
}
