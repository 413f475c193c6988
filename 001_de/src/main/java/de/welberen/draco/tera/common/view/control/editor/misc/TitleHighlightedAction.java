/*
 * Menu action that toggles whether a group's title is highlighted and shows a check mark icon
 * while it is on. Each trigger flips the flag in the group's data, notifies the group's listeners
 * and refreshes the icon.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.action.AbstractConvenienceAction;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class TitleHighlightedAction extends AbstractConvenienceAction {

    public static final String PROPERTY_TITLE_HIGHLIGHTED = "TitleHighlightedAction.settings";

    public static final String ID = "action.titleHighlightedAction";

    private final Group group;

    public TitleHighlightedAction(Group group) {
        super(Bundle.TitleHighlightedAction_title());
        this.group = group;
        setActionCommand(ID);
        setShortDescription(Bundle.TitleHighlightedAction_title());
        // Sets the initial icon from the current flag.
        updateIcon();
    }

    private void updateIcon() {
        if (group.getData().isTitleHighlighted()) {
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_black_check.png", false));
        } else {
            setSmallIcon(null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            boolean oldValue = group.getData().isTitleHighlighted();
            group.getData().setTitleHighlighted(!oldValue);
            // Old and new values are fixed at false and true, so the event is never dropped as
            // unchanged. Listeners must re-read isTitleHighlighted to learn the actual state.
            group.getPropertyChangeSupport().firePropertyChange(PROPERTY_TITLE_HIGHLIGHTED, false, true);
            updateIcon();
        });
    }

}
