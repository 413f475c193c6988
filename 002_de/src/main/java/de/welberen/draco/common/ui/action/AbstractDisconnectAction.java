/*
 * Base for disconnect actions: it sets up name, command, mnemonic and icons. It also keeps an
 * auto-close flag as an Action property, so close() runs the subclass's closeImpl only while that
 * flag is on.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

public abstract class AbstractDisconnectAction extends AbstractConvenienceAction {

    public static final String ID = "action.disconnect";
    public static final String AUTOCLOSE = "AbstractDisconnectAction.autoclose";
    
    public AbstractDisconnectAction() {
        super(Bundle.action_disconnect());
        setActionCommand(ID);
        setMnemonic('D');
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/disconnect.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/disconnect.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/disconnect.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/disconnect.png")
        );
        // Auto-close starts on; a subclass or caller turns it off with setAutoCloseEnabled(false).
        setAutoCloseEnabled(true);
    }
    
    public void setAutoCloseEnabled(boolean enable) {
        putValue(AUTOCLOSE, enable);
    }
    
    public boolean isAutoCloseEnabled() {
        Object value = getValue(AUTOCLOSE);
        // Parses the stored value's text, so Boolean.TRUE or the string "true" in any case counts
        // as on, and a missing or other value counts as off.
        return value != null && Boolean.valueOf(value.toString());
    }
    
    public void close() {
        if (isAutoCloseEnabled()) {
            closeImpl();
        }
    }
    
    protected abstract void closeImpl();
}
