/*
 * Menu action that toggles whether a group's title is highlighted, with a check icon shown while
 * it is on. The flip, the property change event and the icon refresh run later on the event
 * thread, in that order.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class TitleHighlightedAction extends AbstractConvenienceAction {

    public final static String PROPERTY_TITLE_HIGHLIGHTED = "TitleHighlightedAction.settings";

    public final static String ID = "action.titleHighlightedAction";

    private final Group group;

    public TitleHighlightedAction(final Group group) {
        super(Bundle.TitleHighlightedAction_title());
        this.group = group;
        setActionCommand(ID);
        setShortDescription(Bundle.TitleHighlightedAction_title());

        // Sets the icon from the group's state at the time the action is created.
        updateIcon();
    }

    private void updateIcon() {
        if (group.getData().isTitleHighlighted()) {
            setSmallIcon(ImageIconLoader.getImageIcon(
                    "de/welberen/draco/common/ui/resources/defaultui/16x16/check.png",
                    "de/welberen/draco/common/ui/resources/darkui/18x18/check.png"));
        } else {
            setSmallIcon(null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            group.getData().setTitleHighlighted(!group.getData().isTitleHighlighted());
            // The old and new values are always false and true, so the event fires on every
            // toggle, whichever way the flag went; listeners must read the new state from the
            // group data.
            group.getPropertyChangeSupport().firePropertyChange(PROPERTY_TITLE_HIGHLIGHTED, false, true);
            updateIcon();
        });
    }

}
