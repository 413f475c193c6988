/*
 * Offers a save-as command that calls save(true, true) on every SaveFeature currently in the
 * window manager's global lookup. It stays enabled only while at least one such feature is
 * present. The lookup result is kept in a field and listened to, so the enabled state follows
 * features as they appear and disappear.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public final class SaveAsAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.saveas";
    
    private final Lookup.Result<SaveFeature> saveLookupResult;

    public SaveAsAction() {
        super(NbBundle.getMessage(SaveAsAction.class, ID));

        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveFeature.class);
        saveLookupResult.addLookupListener(this);

        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_V);

        setShortDescription(getName());

        // Sets the initial enabled state, because the listener only fires on later changes.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        for (SaveFeature saveFeature : saveLookupResult.allInstances()) {
            saveFeature.save(true, true);
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(!saveLookupResult.allInstances().isEmpty());
    }

}
