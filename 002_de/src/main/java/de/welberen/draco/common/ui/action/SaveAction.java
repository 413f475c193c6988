/*
 * Save action, bound to Ctrl+S with mnemonic S, that calls save on every SaveFeature in the
 * WindowManager lookup. It is enabled whenever at least one SaveFeature is present, without asking
 * the features about their state. The class is not final. One constructor takes the display name,
 * and the no-argument constructor supplies the bundle default.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Actionlistener, der eigenständig nach SaveFeature sucht und diese ausführt.
 *
 */
public class SaveAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.save";

    /**
     * Field initializers run before the constructor body, so this result already exists when the
     * listener is registered below.
     */
    private final Lookup.Result<SaveFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveFeature.class);

    public SaveAction() {
        this(Bundle.action_save());
    }

    public SaveAction(String name) {
        super(name);
        lookupResult.addLookupListener(this);

        setShortDescription(Bundle.action_save_tootip());
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/save.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/save.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/save.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/save.png"));
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No readiness check: each SaveFeature in the lookup is asked to save, in lookup order.
        for (SaveFeature saveFeature : lookupResult.allInstances()) {
            saveFeature.save();
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(!lookupResult.allInstances().isEmpty());
    }

}
