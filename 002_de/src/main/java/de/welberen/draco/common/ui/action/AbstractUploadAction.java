/*
 * Base for upload actions: the one-argument constructor sets the command, the F7 accelerator and
 * both icons. The no-argument constructor passes the localized default name.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractUploadAction extends AbstractConvenienceAction {

    // Bundle.properties
    public static final String ID = "action.upload";

    public AbstractUploadAction() {
        this(Bundle.action_upload());
    }
    
    public AbstractUploadAction(String name) {
        super(name);
        setActionCommand(ID);        
        // F7 with no modifier keys; no mnemonic is set for this action.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/upload.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/upload.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/upload.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/upload.png")
        );
    }
}
