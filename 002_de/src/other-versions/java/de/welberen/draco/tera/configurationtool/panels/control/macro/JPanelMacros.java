/*
 * Task pane that groups the console and user macro panels as two tabs of one tabbed pane. Both
 * panels are built in initComponent. Reload requests are forwarded to each, and the references are
 * dropped again in removeNotify.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.component.TabbedPane;
import de.welberen.draco.components.AbstractTaskPanePanel;

public class JPanelMacros extends AbstractTaskPanePanel {

    public static final String NAME = "MACRO_SWITCH";
    
    private JPanelConsoleMacros consoleMacroPanel;
    private JPanelUserMacros userMacroPanel;
    
    public JPanelMacros(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelMacros.Title", lookupModifiable);
    }
        
    @Override
    protected void initComponent() {
        final TabbedPane tabbedPane = new TabbedPane();

        // Tab order is fixed here: consoles first, users second, each labelled with its localized
        // title.
        consoleMacroPanel = new JPanelConsoleMacros(getLookupModifiable());
        tabbedPane.add(Bundle.JPanelConsoleMacros_Console_Title(), consoleMacroPanel);
        userMacroPanel = new JPanelUserMacros(getLookupModifiable());
        tabbedPane.add(Bundle.JPanelUserMacros_User_Title(), userMacroPanel);
        
        setContentContainer(tabbedPane);
    }
    
    @Override
    public void reload() {
        // The guards cover reload calls made before initComponent has built the panels or after
        // removeNotify has cleared them.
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
        super.removeNotify();
        
        // After this the panels are only reachable through the tabbed pane; reload and
        // reloadOnShow become no-ops until initComponent runs again.
        consoleMacroPanel = null;
        userMacroPanel = null;
    }
    
}
