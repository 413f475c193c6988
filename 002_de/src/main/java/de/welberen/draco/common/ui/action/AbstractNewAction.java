/*
 * Base for "new" actions: both constructors end in the one-argument form. That form sets the
 * command, mnemonic N, the Ctrl+N accelerator and both icons, and leaves actionPerformed to the
 * subclass.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractNewAction extends AbstractConvenienceAction {

    public static final String ID = "action.new";
    
    public AbstractNewAction() {
        // Without a name argument, the localized default from Bundle is used.
        this(Bundle.action_new());
    }
    
    public AbstractNewAction(String name) {
        super(name);
        setActionCommand(ID);
        setMnemonic('N');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/new-empty.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/new-empty.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/new-empty.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/new-empty.png")
        );
    }
}
