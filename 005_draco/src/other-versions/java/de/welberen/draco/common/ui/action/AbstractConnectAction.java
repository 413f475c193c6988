/*
 * Base action for connecting: it sets the action command, mnemonic C, and paired default and dark
 * icons in a small and a large size. Both connect overloads do nothing here, so a call has effect
 * only through a subclass override.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.event.KeyEvent;

public abstract class AbstractConnectAction extends AbstractConvenienceAction {
   
    public static final String ID = "action.connect";
    
    public AbstractConnectAction() {
        super(Bundle.action_connect());
        setActionCommand(ID);
        
        setMnemonic(KeyEvent.VK_C);

        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/connect.png", 
                "de/welberen/draco/common/ui/resources/darkui/18x18/connect.png"));
        
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/connect.png", 
                "de/welberen/draco/common/ui/resources/darkui/24x24/connect.png"));
    }
    
    /**
     * Does nothing at this level; the password-based overload for subclasses to override.
     */
    public void connect(final String host, final String user, final char[] pwd) {
        // empty
    }
    
    /**
     * Does nothing at this level; the token-based counterpart of the password overload.
     */
    public void connect(final String host, final String user, final byte[] token) {
        // empty
    }
}
