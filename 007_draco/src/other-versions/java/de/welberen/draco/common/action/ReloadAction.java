/*
 * Provides the F5 reload action, which watches every ReloadFeature in the main window's lookup.
 * resultChanged enables the action when at least one of them reports canReload, and
 * actionPerformed calls reload on each feature that can reload at that moment. The menu presenter
 * wraps this action, so the menu item follows its state.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.Presenter;

public final class ReloadAction 
    extends AbstractConvenienceAction 
    implements LookupListener, Presenter.Menu {

    /** This class identifier is used internally to globally identify the reload action. */
    public static final String ID = "action.reload";
    
    /**
     * Kept in a field so the lookup result stays reachable while its listener is attached.
     */
    private final Lookup.Result<ReloadFeature> lookupResult;
    
    public ReloadAction() {
        super(Bundle.action_reload());
        setActionCommand(ID);

        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        setShortDescription(Bundle.action_reload_tooltip());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_reload.png", false));
        
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReloadFeature.class);
        lookupResult.addLookupListener(this);
        
        // Computes the initial enabled state, because the listener fires only on later lookup
        // changes.
        resultChanged(null);
    }
    
    @Override
    public synchronized void resultChanged(final LookupEvent le) {
        boolean isEnabled = false;
        for (ReloadFeature reloadFeature : lookupResult.allInstances()) 
            isEnabled = isEnabled || reloadFeature.canReload();
        setEnabled(isEnabled);
    }
    
    @Override
    public void actionPerformed(final ActionEvent ae) {
        // canReload is checked again at click time, because the enabled state is recomputed only
        // when the lookup result changes.
        for (ReloadFeature reloadFeature : lookupResult.allInstances())
            if (reloadFeature.canReload())
                reloadFeature.reload();
    }
    
    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }
    
}
