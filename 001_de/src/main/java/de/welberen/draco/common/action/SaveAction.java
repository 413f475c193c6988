/*
 * Action bound to Ctrl+S, with mnemonic S, that calls save on every SaveFeature in the window
 * manager's lookup. It is enabled exactly while that lookup holds at least one SaveFeature. It
 * listens to the lookup to keep that flag current.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class SaveAction extends AbstractConvenienceAction implements LookupListener {
    public static final String ID = "action.save";
    /**
     * Field initializers run before the constructor body, so the result already exists when the
     * listener is added.
     */
    private final Lookup.Result<SaveFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveFeature.class);

    public SaveAction() {
        super(Bundle.action_save());
        
        lookupResult.addLookupListener(this);
        setActionCommand(ID);
        setMnemonic('S');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/save.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/save.png", false));
        // This sets the initial flag, because the listener reports only later changes.
        resultChanged(null);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        for (SaveFeature saveFeature : lookupResult.allInstances()) {
            saveFeature.save();
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(!lookupResult.allInstances().isEmpty());
    }
}
