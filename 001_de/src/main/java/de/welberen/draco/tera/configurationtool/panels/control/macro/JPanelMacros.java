/*
 * A task pane with a tabbed pane holding two tabs, console macros and user macros, each a
 * definition panel built in initComponent. reload and reloadOnShow forward to both panels. The
 * null checks cover calls made before initComponent or after removeNotify, since removeNotify
 * drops both references.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.component.TabbedPane;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;

public class JPanelMacros extends AbstractTaskPanePanel {

    public static final String NAME = "MACRO_SWITCH";

    private JPanelConsoleMacros consoleMacroPanel;
    private JPanelUserMacros userMacroPanel;

    public JPanelMacros(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelMacros.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        final TabbedPane tabbedPane = new TabbedPane();
        consoleMacroPanel = new JPanelConsoleMacros(getLookupModifiable());
        // Tab titles use the same bundle keys the sub-panels take as their own title keys.
        tabbedPane.add(org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelConsoleMacros.Console.Title"), consoleMacroPanel);
        userMacroPanel = new JPanelUserMacros(getLookupModifiable());
        tabbedPane.add(org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelUserMacros.User.Title"), userMacroPanel);
        // The tabbed pane becomes the pane's content only after both panels are added.
        setContentContainer(tabbedPane);
    }

    @Override
    public void reload() {
        if (consoleMacroPanel != null) {
            consoleMacroPanel.reload();
        }
        if (userMacroPanel != null) {
            userMacroPanel.reload();
        }
    }

    @Override
    public void reloadOnShow() {
        if (consoleMacroPanel != null) {
            consoleMacroPanel.reloadOnShow();
        }
        if (userMacroPanel != null) {
            userMacroPanel.reloadOnShow();
        }
    }

    @Override
    public void removeNotify() {
        // Swing's removeNotify on the container also notifies the child panels, which destroy
        // their own tables, so only the references are cleared here.
        super.removeNotify();
        consoleMacroPanel = null;
        userMacroPanel = null;
    }

}
