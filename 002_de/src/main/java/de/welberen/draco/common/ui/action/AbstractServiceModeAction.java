/*
 * Base for a service-mode action that holds two plain flags for its subclass to read: client
 * update mode, off by default, and verbose, on by default. It declares LookupListener without
 * implementing resultChanged, so each concrete subclass must supply that method.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import org.openide.util.LookupListener;

public abstract class AbstractServiceModeAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.service";

    /**
     * These are plain fields rather than Action properties, so changing them fires no property
     * change event.
     */
    private boolean clientUpdateMode = false;
    private boolean verbose = true;
    
    public AbstractServiceModeAction() {
        super(Bundle.action_service());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/service-mode.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/service-mode.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/service-mode.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/service-mode.png")
        );
        // Replaces the name-derived short description with the tooltip text.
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
