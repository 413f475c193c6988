/*
 * Adds a new group, built with default settings, to whichever editor tab is selected in the editor
 * frame found through the shared lookup. The constructor sets the action command, label and icon.
 * actionPerformed does nothing when no tab is selected.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.customview.Group;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;
import de.welberen.draco.tera.common.customview.editor.EditorTabPanel;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;

public class AddGroupAction extends AbstractConvenienceAction {

    public static final String ID = "action.addgroup";
    private final LookupModifiable lm;

    public AddGroupAction(final LookupModifiable lm) {
        super(Bundle.AddGroupAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/group_16x16.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The frame is resolved from the lookup on each invocation, not kept in a field, so the
        // action acts on whatever frame the lookup holds at that moment.
        final EditorMainFrame editorMainPanel = lm.getLookup().lookup(EditorMainFrame.class);
        final EditorTabPanel editorTabPanel = editorMainPanel.getSelectedComponent();
        if (editorTabPanel != null) {
            final Group group = new Group.GroupBilder(lm).build();
            editorTabPanel.addGroup(group);
        }
    }
}
