/*
 * Main window of the configuration tool. initActions registers every action with the shared
 * ActionManager and builds per-tab action lists and a file drop target. initToolBar and
 * initMenuBar then fetch those actions by string id, so the registration has to happen before
 * either of them runs. loadConfig and the drop handler open files by running the open, firmware
 * and matrix loaders directly in the calling thread. The info and version bundles supply the
 * manual entry and the tool version.
 */
package de.welberen.draco.major.configurationtool;

import de.welberen.draco.common.action.CloseAction;
import de.welberen.draco.common.action.CommitRollbackDumpAction;
import de.welberen.draco.common.action.CopyAction;
import de.welberen.draco.common.action.CutAction;
import de.welberen.draco.common.action.DeleteAction;
import de.welberen.draco.common.action.ExitAction;
import de.welberen.draco.common.action.ManualAction;
import de.welberen.draco.common.action.PasteAction;
import de.welberen.draco.common.action.ReloadAction;
import de.welberen.draco.common.action.ResetAction;
import de.welberen.draco.common.action.SaveAction;
import de.welberen.draco.common.action.UploadAction;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.actions.HelpAction;
import de.welberen.draco.components.actions.SaveConfigFilesUnencryptedAction;
import de.welberen.draco.components.actions.SupportAction;
import de.welberen.draco.components.actions.ToolbarTextAction;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.major.configurationtool.actions.ConnectAction;
import de.welberen.draco.major.configurationtool.actions.DisconnectAction;
import de.welberen.draco.major.configurationtool.actions.DownloadAction;
import de.welberen.draco.major.configurationtool.actions.InfoAction;
import de.welberen.draco.major.configurationtool.actions.LoadFirmwareStatusAction;
import de.welberen.draco.major.configurationtool.actions.LoadSwitchMatrixAction;
import de.welberen.draco.major.configurationtool.actions.NewAction;
import de.welberen.draco.major.configurationtool.actions.OpenAction;
import de.welberen.draco.major.configurationtool.actions.OpenSessionAction;
import de.welberen.draco.major.configurationtool.actions.OptionsAction;
import de.welberen.draco.major.configurationtool.actions.RestartAction;
import de.welberen.draco.major.configurationtool.actions.SaveAsAction;
import de.welberen.draco.major.configurationtool.actions.SaveSessionAction;
import de.welberen.draco.major.configurationtool.actions.SaveStatusAction;
import de.welberen.draco.major.configurationtool.actions.SaveSwitchMatrixAction;
import de.welberen.draco.major.configurationtool.actions.utils.Utils;

import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

/**
 * Concrete AbstractMainWindow that supplies the actions, toolbar, menus, bundles and logo.
 */
public class MainWindow extends AbstractMainWindow {

    /**
     * Hands app and the config file names to the base class, which decides what is done with them.
     */
    public MainWindow(SingleFrameApplication app, Collection<String> configFileNames) {
        super(app, configFileNames);
    }

    @Override
    protected void initActions() {
        // ActionManager is a process-wide singleton, and everything registered here is later found
        // by id. initToolBar, initMenuBar, loadConfig and the drop handler all depend on these
        // registrations, so any action they use must be added here.
        final ActionManager actionManager = ActionManager.getInstance();
        actionManager.addAction(new ExitAction());
        actionManager.addAction(new OpenSessionAction());
        actionManager.addAction(new SaveSessionAction());
        actionManager.addAction(new NewAction());
        actionManager.addAction(new SaveAction());
        actionManager.addAction(new SaveAsAction());
        actionManager.addAction(new OpenAction());
        actionManager.addAction(new CloseAction());
        actionManager.addAction(new DownloadAction());
        actionManager.addAction(new UploadAction());
        actionManager.addAction(new ConnectAction());
        actionManager.addAction(new DisconnectAction());
        actionManager.addAction(new LoadSwitchMatrixAction());
        actionManager.addAction(new SaveSwitchMatrixAction());
        actionManager.addAction(new LoadFirmwareStatusAction());
        actionManager.addAction(new SaveStatusAction());
        actionManager.addAction(new RestartAction());
        // Two FontAction instances tied to this window, one for each font size, registered like
        // the other actions.
        actionManager.addAction(new FontAction(this, FontAction.FontSize.NORMAL));
        actionManager.addAction(new FontAction(this, FontAction.FontSize.LARGE));
        // The options dialog shows or hides the toolbar button texts through this action.
        actionManager.addAction(new ToolbarTextAction(this));
        actionManager.addAction(new HelpAction());
        actionManager.addAction(new ManualAction("de.welberen.draco.major.configurationtool.resources.info"));
        actionManager.addAction(new SupportAction());
        actionManager.addAction(new InfoAction());
        actionManager.addAction(new CutAction());
        actionManager.addAction(new CopyAction());
        actionManager.addAction(new PasteAction());
        actionManager.addAction(new DeleteAction());
        actionManager.addAction(new ResetAction());
        actionManager.addAction(new ReloadAction());
        actionManager.addAction(new OptionsAction());
        actionManager.addAction(new CommitRollbackDumpAction());
        actionManager.addAction(new SaveConfigFilesUnencryptedAction());

        // Per-tab action lists. Null entries sit between groups, at the same places where the
        // menus use separators. "action.close" appears in both the Config and the Switch lists.
        final List<Action> tabCfgActions = new ArrayList<Action>();
        tabCfgActions.add(actionManager.getAction("action.close"));
        tabCfgActions.add(null);
        tabCfgActions.add(actionManager.getAction("action.save"));
        tabCfgActions.add(actionManager.getAction("action.saveas"));
        tabCfgActions.add(null);
        tabCfgActions.add(actionManager.getAction("action.upload"));
        final List<Action> tabSwitchActions = new ArrayList<Action>();
        tabSwitchActions.add(actionManager.getAction("action.close"));
        tabSwitchActions.add(null);
        tabSwitchActions.add(actionManager.getAction("action.connect"));
        tabSwitchActions.add(actionManager.getAction("action.disconnect"));
        tabSwitchActions.add(null);
        tabSwitchActions.add(actionManager.getAction("action.loadmatrix"));
        tabSwitchActions.add(actionManager.getAction("action.savematrix"));
        tabSwitchActions.add(null);
        tabSwitchActions.add(actionManager.getAction("action.loadfirmware"));
        final List<Action> tabEditActions = new ArrayList<Action>();
        tabEditActions.add(actionManager.getAction("action.cut"));
        tabEditActions.add(actionManager.getAction("action.copy"));
        tabEditActions.add(actionManager.getAction("action.paste"));
        tabEditActions.add(null);
        tabEditActions.add(actionManager.getAction("action.delete"));
        tabEditActions.add(actionManager.getAction("action.reset"));
        tabEditActions.add(null);
        tabEditActions.add(actionManager.getAction("action.reload"));
        // The keys "Config", "Switch" and "Edit" select the action list for a kind of tab, and the
        // tabbed pane receives the whole map at once.
        final Map<String, List<Action>> actionMap = new HashMap<String, List<Action>>();
        actionMap.put("Config", tabCfgActions);
        actionMap.put("Switch", tabSwitchActions);
        actionMap.put("Edit", tabEditActions);
        this.getTabbedPane().setActions(actionMap);
        
        try {
            // A drop target on the tabbed pane routes dropped files to DefaultDragAndDropManager.
            final DropTarget dt = new DropTarget();
            dt.setComponent(getTabbedPane());
            dt.addDropTargetListener(new DefaultDragAndDropManager());
        } catch (TooManyListenersException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void initToolBar(JToolBar toolBar) {
        // The toolbar groups file, reload, edit, connection, transfer and status actions, split by
        // separators. "action.savestatustofile" is reachable only from here and from the Switch
        // menu.
        toolBar.add(ActionManager.getInstance().getAction("action.new"));
        toolBar.add(ActionManager.getInstance().getAction("action.open"));
        toolBar.add(ActionManager.getInstance().getAction("action.save"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.reload"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.cut"));
        toolBar.add(ActionManager.getInstance().getAction("action.copy"));
        toolBar.add(ActionManager.getInstance().getAction("action.paste"));
        toolBar.add(ActionManager.getInstance().getAction("action.reset"));
        toolBar.add(ActionManager.getInstance().getAction("action.delete"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.connect"));
        toolBar.add(ActionManager.getInstance().getAction("action.disconnect"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.download"));
        toolBar.add(ActionManager.getInstance().getAction("action.upload"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.savestatustofile"));

        // With rollover set, buttons draw their border only under the mouse. The finished bar is
        // then handed to the base class.
        toolBar.setRollover(true);
        setToolBar(toolBar);
    }

    @Override
    protected void initMenuBar(JMenuBar menuBar) {
        // Builds the File, Edit, Switch, Extras, optional Development and Help menus in that
        // order. Each menu gets a mnemonic character through createMenu, and its items are created
        // by action id.
        JMenu menu;
        JMenuItem menuItem;
        // Dateimenü erzeugen
        menu = createMenu(Bundle.Menu_File(), 'F');

        menuItem = createMenuItem("action.new");
        menu.add(menuItem);

        menuItem = createMenuItem("action.open");
        menu.add(menuItem);

        menuItem = createMenuItem("action.close");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.save");
        menu.add(menuItem);

        menuItem = createMenuItem("action.saveas");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.download");
        menu.add(menuItem);

        menuItem = createMenuItem("action.upload");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.exit");
        menu.add(menuItem);

        menuBar.add(menu);

        // Bearbeitenmenü erzeugen
        menu = createMenu(Bundle.Menu_Edit(), 'E');
        menuItem = createMenuItem("action.cut");
        menu.add(menuItem);

        menuItem = createMenuItem("action.copy");
        menu.add(menuItem);

        menuItem = createMenuItem("action.paste");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.delete");
        menu.add(menuItem);

        menuItem = createMenuItem("action.reset");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.reload");
        menu.add(menuItem);

        menuBar.add(menu);

        // Switchmenu erstellen
        menu = createMenu(Bundle.Menu_Switch(), 'S');
        menuItem = createMenuItem("action.connect");
        menu.add(menuItem);

        menuItem = createMenuItem("action.disconnect");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.loadmatrix");
        menu.add(menuItem);

        menuItem = createMenuItem("action.savematrix");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.loadfirmware");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.savestatustofile");
        menu.add(menuItem);

        menu.add(new JPopupMenu.Separator());

        menuItem = createMenuItem("action.restart");
        menu.add(menuItem);

        menuBar.add(menu);

        // Extras
        menu = createMenu(Bundle.Menu_Extras(), 'x');
        menuItem = createMenuItem("action.options");
        menu.add(menuItem);

        menuBar.add(menu);

        //Development-Menü erzeugen
        if (Boolean.getBoolean("developerAccess")) {
            menu = createMenu(Bundle.Menu_Development(), 'D');

            menuItem = createMenuItem("action.dumpCommitRollback");
            menu.add(menuItem);

            // The unencrypted-save action is a check box item, so its selected state shows in the
            // menu.
            menuItem = createCheckBoxMenuItem("action.saveConfigFilesUnencryptedAction");
            menu.add(menuItem);

            menuBar.add(menu);
        }

        // Hilfemenü erzeugen
        menu = createMenu(Bundle.Menu_Help(), '?');
        menuItem = createMenuItem("action.help");
        menu.add(menuItem);

        try {
            // The manual item appears only when the info bundle has a non-empty Manual entry. A
            // missing key throws MissingResourceException, which is swallowed, so the Help menu is
            // built without that item.
            if (!getInfoBundle().getString("Manual").isEmpty()) {
                menuItem = createMenuItem("action.manual");
                menu.add(menuItem);
            }
        } catch (MissingResourceException ex) {
            // keine Behandlung erforderlich
        }
        menuItem = createMenuItem("action.support");
        menu.add(menuItem);

        menuItem = createMenuItem("action.info");
        menu.add(menuItem);

        menuBar.add(menu);

        // The menu bar is handed over only after all menus are added, and the tabbed pane then
        // becomes the window content.
        setMenuBar(menuBar);

        setComponent(getTabbedPane());
    }

    @Override
    protected ResourceBundle getInfoBundle() {
        // The same bundle name is given to ManualAction and to AppProvider. ResourceBundle caches
        // loaded bundles, so repeated calls stay cheap.
        return ResourceBundle.getBundle("de.welberen.draco.major.configurationtool.resources.info");
    }

    @Override
    public ResourceBundle getVersionBundle() {
        // Each call also publishes the Version entry as the system property toolversion,
        // overwriting any earlier value. A missing Version key throws MissingResourceException
        // before the property is set.
        final ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.major.configurationtool.resources.version");
        // Version zusätzlich als System-Property bereitstellen
        System.setProperty("toolversion", bundle.getString("Version"));
        return bundle;
    }

    @Override
    protected Image getLogo() {
        // Same image as the ProductLogo_Icon entry set in ConfigurationToolApp, loaded without
        // localized variants.
        return ImageUtilities.loadImage("de/welberen/draco/major/configurationtool/resources/logo.png", false);
    }

    /**
     * Opens one config file synchronously, so the file is loaded by the time this method returns.
     * The cast requires that the action registered as action.open is an OpenAction.
     */
    @Override
    protected void loadConfig(String configFileName) {
        // OpenRunnable direkt im aktuellen Thread ausführen
        (new OpenAction.OpenRunnable((OpenAction) ActionManager.getInstance().getAction("action.open"), configFileName, true)).run();
    }

    /**
     * Drop handler for the tabbed pane. It decides only by the file name's extension.
     */
    private static final class DefaultDragAndDropManager extends DragAndDropManager {

        @Override
        public boolean validate(String fileName) {
            // Returns false for a name ending in the SYS, DFW or DMX extension and true for any
            // other name.
            return !fileName.endsWith(Utils.MajorExtension.SYS.getExtension())
                    && !fileName.endsWith(Utils.MajorExtension.DFW.getExtension())
                    && !fileName.endsWith(Utils.MajorExtension.DMX.getExtension());
        }

        @Override
        public boolean loader(String fileName) {
            // Extensions are checked in the order SYS, DFW, DMX, and the first match wins, with
            // each loader running in the calling thread. A SYS file opens as a configuration, a
            // DFW file loads firmware status and a DMX file loads a switch matrix.
            if (fileName.endsWith(Utils.MajorExtension.SYS.getExtension())) {
                (new OpenAction.OpenRunnable((OpenAction) ActionManager.getInstance().getAction("action.open"), fileName, true)).run();
                return true;
            } else if (fileName.endsWith(Utils.MajorExtension.DFW.getExtension())) {
                (new LoadFirmwareStatusAction.FirmwareLoader(fileName)).run();
                return true;
            } else if (fileName.endsWith(Utils.MajorExtension.DMX.getExtension())) {
                (new LoadSwitchMatrixAction.MatrixLoader(fileName)).run();
                return true;
            }
            // Any other extension is not handled, which is signalled by returning false.
            return false;
        }
    }

}
