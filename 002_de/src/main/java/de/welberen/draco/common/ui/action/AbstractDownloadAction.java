package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Base for download actions with a fixed command ID, the F6 shortcut and icons. Subclasses supply
 * actionPerformed.
 */
public abstract class AbstractDownloadAction extends AbstractConvenienceAction {

    // Bundle.properties
    public static final String ID = "action.download";

    /**
     * Creates an AbstractDownloadAction with the default name as specified in <code>Bundle.properties</code> (see {@link #ID}).
     */
    public AbstractDownloadAction() {
        // The default name comes from the bundle key action.download.
        this(Bundle.action_download());
    }

    /**
     * Creates an AbstractDownloadAction with the given name.
     * 
     * @param name The name of the Action, see {@link javax.swing.Action#NAME}.
     */
    public AbstractDownloadAction(String name) {
        // The given name also becomes the short and long description.
        super(name);
        setActionCommand(ID);
        // A modifier mask of 0 means bare F6, with no Ctrl, Shift or Alt.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/download.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/download.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/download.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/download.png")
        );
    }
}
