/*
 * Toggles a group's title-highlighted flag: the action reads and flips the flag in the group's
 * data, announces the change through the group's property change support, and shows a check icon
 * only while the flag is set.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.tera.common.customview.Group;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle.Messages;

/**
 * Action which toggles the "title highlighted" state of a group.
 */
@Messages({
    "TitleHighlightedAction.title=Title is highlighted",
    "TitleHighlightedAction.Tooltip=Title is highlighted"
})
public class TitleHighlightedAction extends AbstractConvenienceAction {

    public final static String PROPERTY_TITLE_HIGHLIGHTED = "TitleHighlightedAction.settings";
    public final static String ID = "action.titleHighlightedAction";

    private final Group group;

    public TitleHighlightedAction(Group group) {
        super(Bundle.TitleHighlightedAction_title());

        this.group = group;

        setActionCommand(ID);
        setShortDescription(Bundle.TitleHighlightedAction_title());

        // Sets the icon from the flag's current value so the action shows the right state before
        // it is first used.
        updateIcon();
    }

    private void updateIcon() {
        if (group.getGroupData().isTitleHighlighted()) {
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_black_check.png", false));
        } else {
            setSmallIcon(null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                group.getGroupData().setTitleHighlighted(!group.getGroupData().isTitleHighlighted());
                // Old and new values are fixed at false and true so the event always fires,
                // whichever way the flag moved; listeners must read the flag from the group data.
                group.getPropertyChangeSupport().firePropertyChange(PROPERTY_TITLE_HIGHLIGHTED, false, true);

                updateIcon();
            }
        });
    }

}
