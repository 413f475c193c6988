package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.AbstractMainWindow;

import java.awt.event.ActionEvent;

/**
 * Implementation of the font actions.
 */
public class FontAction extends AbstractConvenienceAction {

    /* == Attribute == */
    /** action ID for normal font */
    public static final String ID_NORMAL = "action.font.normal"; // NOI18N

    /** action ID for large font */
    public static final String ID_LARGE = "action.font.large"; // NOI18N

    /* == Klassenvariablen == */
    private AbstractMainWindow mainWindow;
    private FontSize size;

    /**
     * Display names are resolved once, when the enum is initialised.
     */
    public static enum FontSize {
        NORMAL(Bundle.action_font_normal()),
        LARGE(Bundle.action_font_large());
        private String name;

        private FontSize(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Creates a new instance of Font
     * @param mainWindow the specific mainWindow
     */
    public FontAction(AbstractMainWindow mainWindow, FontSize size) {
        // Any size other than NORMAL, including null, is handled as the large font. The same rule
        // is applied in actionPerformed.
        if (FontSize.NORMAL.equals(size)) {
            setName(Bundle.action_font_normal());
            // The action IDs are the same strings as the bundle keys used for the names.
            setActionCommand(ID_NORMAL);
        } else {
            setName(Bundle.action_font_large());
            setActionCommand(ID_LARGE);
        }
        this.mainWindow = mainWindow;
        this.size = size;
    }

    /* == Methoden == */
    /** The event handler to process the font actions.
     * @param e Event that caused this call
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (FontSize.NORMAL.equals(size)) {
            mainWindow.setNormalFont();
        } else {
            mainWindow.setLargeFont();
        }
    }
}
