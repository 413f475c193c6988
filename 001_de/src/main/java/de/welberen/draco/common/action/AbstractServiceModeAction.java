/*
 * Base for service-mode actions: the constructor sets label, ActionMap command, icons and tooltip,
 * and two plain boolean flags, client update mode and verbosity, are held for subclasses and
 * callers to read and set. It declares LookupListener without implementing resultChanged, so
 * concrete subclasses must supply it.
 */
package de.welberen.draco.common.action;

import org.openide.util.ImageUtilities;
import org.openide.util.LookupListener;

public abstract class AbstractServiceModeAction extends AbstractConvenienceAction implements LookupListener {
    public final static String ID = "action.service";
    
    /**
     * Defaults: client update mode starts off and verbosity starts on.
     */
    private boolean clientUpdateMode = false;
    private boolean verbose = true;
    
    public AbstractServiceModeAction() {
        super(Bundle.action_service());
        
        setActionCommand(ID); // ActionMap key
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/service-mode.png", false)); //NOI18N
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/service-mode.png", false)); //NOI18N
        // The tooltip replaces the label as short description, while the long description keeps
        // the label.
        setShortDescription(Bundle.action_service_tooltip());
    }

    public void setClientUpdateMode(boolean clientUpdateMode) {
        this.clientUpdateMode = clientUpdateMode;
    }
    
    public boolean isClientUpdateMode() {
        return clientUpdateMode;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
    
    public boolean isVerbose() {
        return verbose;
    }

}
