/*
 * Base for connect actions: the constructor sets the localized name, the "action.connect" command,
 * a mnemonic and a small and a large icon. Both connect overloads are empty hooks that a subclass
 * overrides to open the connection.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

public abstract class AbstractConnectAction extends AbstractConvenienceAction {

    public static final String ID = "action.connect";
    
    public AbstractConnectAction() {
        super(Bundle.action_connect());
        setActionCommand(ID);
        // The char literal widens to int, so this calls setMnemonic(int) and stores 67, the code
        // of 'C'.
        setMnemonic('C');
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/connect.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/connect.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/connect.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/connect.png")
        );
    }
    
    public void connect(String host, String user, String pwd) {
        // NOP.
    }

    /**
     * Connects with the FTP url of the device as well. Does nothing unless a subclass overrides it.
     */
    public void connect(String host, String user, String pwd, String url) {
        // NOP.
    }
    
}
