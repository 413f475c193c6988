/*
 * Base for open actions: the one-argument constructor sets the command, mnemonic O, the Ctrl+O
 * accelerator and both icons, and leaves actionPerformed to the subclass.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.NbBundle;

public abstract class AbstractOpenAction extends AbstractConvenienceAction {

    public static final String ID = "action.open";
    
    public AbstractOpenAction() {
        // Reads the default name with NbBundle from this class's package bundle under the key
        // "action.open", which matches ID. NbBundle throws MissingResourceException if the key is
        // absent.
        this(NbBundle.getMessage(AbstractOpenAction.class, "action.open"));
    }
    
    public AbstractOpenAction(String name) {
        super(name);
        setActionCommand(ID);
        setMnemonic('O');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/open.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/open.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/open.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/open.png")
        );
    }
}
