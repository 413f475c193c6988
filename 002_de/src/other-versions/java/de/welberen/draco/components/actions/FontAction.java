/*
 * Swing action that switches the main window between its normal and large fonts. Its name and
 * action command follow the FontSize it is built with.
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.AbstractMainWindow;

import java.awt.event.ActionEvent;

public class FontAction extends AbstractConvenienceAction {

    /**
     * Both IDs equal the bundle keys used for the labels.
     */
    public static final String ID_NORMAL = "action.font.normal";
    public static final String ID_LARGE = "action.font.large";
    public enum FontSize implements Nameable {
        /**
         * Labels are looked up from the bundle once, when the enum is initialized.
         */
        NORMAL(Bundle.action_font_normal()), LARGE(Bundle.action_font_large());

        private final String name;

        private FontSize(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private final AbstractMainWindow mainWindow;
    private final FontSize fontSize;

    public FontAction(AbstractMainWindow mainWindow, FontSize fontSize) {
        // Any value other than NORMAL, null included, is treated as LARGE here and in
        // actionPerformed.
        if (FontSize.NORMAL.equals(fontSize)) {
            setName(Bundle.action_font_normal());
            setActionCommand(ID_NORMAL);
        } else {
            setName(Bundle.action_font_large());
            setActionCommand(ID_LARGE);
        }

        this.mainWindow = mainWindow;
        this.fontSize = fontSize;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (FontSize.NORMAL.equals(fontSize)) {
            mainWindow.setNormalFont();
        } else {
            mainWindow.setLargeFont();
        }
    }

}
