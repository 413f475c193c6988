/*
 * Builds the multiviewer tool's main window on top of AbstractMainWindow. initActions registers
 * the actions in the shared ActionManager, and the toolbar, menu and startup code fetch them by id
 * strings such as action.open, so each id used here needs a matching registered action.
 * initComponents adds startup behaviour driven by system properties: starting the syslog or SNMP
 * models and opening monitoring or the device finder. Dropped files and configuration files passed
 * to loadConfig are opened through OpenAction's runnable, and dropped ZIP files are loaded as
 * status.
 */
package de.welberen.draco.multiviewer.tool;

import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.ui.action.CloseAction;
import de.welberen.draco.common.ui.action.CommitRollbackDumpAction;
import de.welberen.draco.common.ui.action.CopyAction;
import de.welberen.draco.common.ui.action.CutAction;
import de.welberen.draco.common.action.ExitAction;
import de.welberen.draco.common.ui.action.PasteAction;
import de.welberen.draco.common.ui.action.ReloadAction;
import de.welberen.draco.common.ui.action.SaveAction;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.actions.SaveConfigFilesUnencryptedAction;
import de.welberen.draco.components.actions.SupportAction;
import de.welberen.draco.components.actions.ToolbarTextAction;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.monitoring.MonitoringAction;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;
import de.welberen.draco.multiviewer.tool.actions.AboutAction;
import de.welberen.draco.multiviewer.tool.actions.ConfigModeAction;
import de.welberen.draco.multiviewer.tool.actions.ConnectAction;
import de.welberen.draco.multiviewer.tool.actions.DeviceFinderAction;
import de.welberen.draco.multiviewer.tool.actions.DisconnectAction;
import de.welberen.draco.multiviewer.tool.actions.DownloadAction;
import de.welberen.draco.multiviewer.tool.actions.FactoryResetAction;
import de.welberen.draco.multiviewer.tool.actions.LoadStatusAction;
import de.welberen.draco.multiviewer.tool.actions.ManualAction;
import de.welberen.draco.multiviewer.tool.actions.OpenAction;
import de.welberen.draco.multiviewer.tool.actions.OptionsAction;
import de.welberen.draco.multiviewer.tool.actions.RestartAction;
import de.welberen.draco.multiviewer.tool.actions.SaveAsAction;
import de.welberen.draco.multiviewer.tool.actions.SaveOnlineChangesAction;
import de.welberen.draco.multiviewer.tool.actions.SaveStatusAction;
import de.welberen.draco.multiviewer.tool.actions.ServiceModeAction;
import de.welberen.draco.multiviewer.tool.actions.ShutdownAction;
import de.welberen.draco.multiviewer.tool.actions.UploadAction;
import de.welberen.draco.snmp.JPanelSnmp;
import de.welberen.draco.syslog.panel.JPanelSyslog;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public class MainWindow extends AbstractMainWindow {

    private static final Logger LOG = Logger.getLogger(MainWindow.class.getName());
    /**
     * Menus are created lazily and cached in these fields, so each create method builds its menu
     * once and later calls return the same instance.
     */
    private JMenu fileMenu;
    private JMenu editMenu;
    private JMenu deviceMenu;
    private JMenu extrasMenu;
    private JMenu devMenu;
    private JMenu helpMenu;

    public MainWindow(SingleFrameApplication app, Collection<String> configFileNames) {
        super(app, configFileNames);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // APPLICATION_EXCLUDE keeps the main frame usable while an application-modal dialog is
        // open.
        WindowManager.getInstance().getMainFrame().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        
        // Each auto-start and auto-open switch is a system property that must equal exactly 1. A
        // missing property or any other value, such as true, leaves the feature off.
        final String syslogAutostart = System.getProperty("default.syslog.autostart");
        if (syslogAutostart != null && syslogAutostart.equals("1")) {
            JPanelSyslog.initModel(System.getProperty("default.charset"));
        }
        final String syslogAutoopen = System.getProperty("default.syslog.autoopen");
        if (syslogAutoopen != null && syslogAutoopen.equals("1")) {
             // The monitoring action is fired directly with a null event. When both the syslog and
             // SNMP auto-open switches are 1, it is fired twice.
             final Action action = ActionManager.getInstance().getAction("action.monitoring");
             action.actionPerformed(null);
        }
        
        final String snmpAutostart = System.getProperty("default.snmp.autostart");
        if (snmpAutostart != null && snmpAutostart.equals("1")) {
            JPanelSnmp.initModel();
        }
        final String snmpAutoopen = System.getProperty("default.snmp.autoopen");
        if (snmpAutoopen != null && snmpAutoopen.equals("1")) {
             final Action action = ActionManager.getInstance().getAction("action.monitoring");
             action.actionPerformed(null);
        }
        final String deviceFinderOnStartup = System.getProperty("default.df");
        // Unlike the switches above, default.df goes through Boolean.valueOf, so it is on for true
        // in any letter case and off when unset. The device finder then opens later on the event
        // queue, after initComponents has returned.
        if (Boolean.valueOf(deviceFinderOnStartup)) {
            SwingUtilities.invokeLater(() -> {
                final Action deviceFinderAction = ActionManager.getInstance().getAction("action.devicefinder");
                deviceFinderAction.actionPerformed(null);
            });
        }
    }
    
    @Override
    protected void initActions() {
        final ActionManager actionManager = ActionManager.getInstance();
        // Each action is registered under its own id. The toolbar, menus and startup code look
        // actions up by those ids, so removing a registration here leaves those lookups without an
        // action.
        actionManager.addAction(new ExitAction());
        actionManager.addAction(new SaveAction());
        actionManager.addAction(new SaveAsAction());
        actionManager.addAction(new OpenAction());
        actionManager.addAction(new CloseAction());
        actionManager.addAction(new DownloadAction());
        actionManager.addAction(new UploadAction());
        actionManager.addAction(new ConnectAction());
        actionManager.addAction(new DisconnectAction());
        actionManager.addAction(new ConfigModeAction());
        actionManager.addAction(new SaveOnlineChangesAction());
        actionManager.addAction(new DeviceFinderAction());
        actionManager.addAction(new MonitoringAction());
        actionManager.addAction(new LoadStatusAction());
        actionManager.addAction(new SaveStatusAction());
        actionManager.addAction(new RestartAction());
        actionManager.addAction(new ShutdownAction());
        actionManager.addAction(new ServiceModeAction());
        actionManager.addAction(new FontAction(this, FontAction.FontSize.NORMAL));
        actionManager.addAction(new FontAction(this, FontAction.FontSize.LARGE));
        actionManager.addAction(new ToolbarTextAction(this));
        // ManualAction gets the same info bundle base name that getInfoBundle loads.
        actionManager.addAction(new ManualAction("de.welberen.draco.multiviewer.tool.resources.info"));
        actionManager.addAction(new SupportAction());
        actionManager.addAction(new AboutAction());
        actionManager.addAction(new CommitRollbackDumpAction());
        actionManager.addAction(new SaveConfigFilesUnencryptedAction());
        actionManager.addAction(new CutAction());
        actionManager.addAction(new CopyAction());
        actionManager.addAction(new PasteAction());
        actionManager.addAction(new ReloadAction());
        actionManager.addAction(new OptionsAction());
        actionManager.addAction(new FactoryResetAction());

        // logs actions that share the same accelerator key
        if (Boolean.getBoolean("printKeyboardShortCuts")) {
            // The TreeMap is keyed by the accelerator's string form. put returns the action that
            // held the same key before, and only that earlier action's class is logged, not the
            // one replacing it.
            final Map<String, Action> map = new TreeMap<>();
            for (Object object : actionManager.getActionIDs()) {
                final Action currentAction = actionManager.get(object);
                // Ids without an action, and actions without an AcceleratorKey value, are skipped.
                if (null == currentAction) {
                    continue;
                }
                final Object value = currentAction.getValue("AcceleratorKey");
                if (null == value) {
                    continue;
                }
                final Action oldAction = map.put(String.valueOf(value), currentAction);
                if (null != oldAction) {
                    LOG.info("conflicted Action: " + oldAction.getClass().getName());
                }
            }
        }

        try {
            // A fresh DropTarget takes a single listener, so TooManyListenersException is thrown
            // only if one were already attached.
            DropTarget dt = new DropTarget();
            dt.setComponent(getTabbedPane());
            
            DragAndDropManager dndManager = new DefaultDragAndDropManager();

            // The same manager instance is both added through addLookupItem and attached as the
            // drop listener below.
            addLookupItem(dndManager);
            
            dt.addDropTargetListener(dndManager);
        } catch (TooManyListenersException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void initToolBar(JToolBar toolBar) {
        // JToolBar.add(Action) creates buttons bound to the registered actions, so enabling or
        // disabling an action also changes its button.
        toolBar.setRollover(true);
        
        toolBar.add(ActionManager.getInstance().getAction("action.open"));
        toolBar.add(ActionManager.getInstance().getAction("action.save"));
        
        toolBar.addSeparator();
        
        toolBar.add(ActionManager.getInstance().getAction("action.reload"));
        
        toolBar.addSeparator();

        toolBar.add(ActionManager.getInstance().getAction("action.connect"));
        toolBar.add(ActionManager.getInstance().getAction("action.disconnect"));
        
        toolBar.addSeparator();
        
        toolBar.add(ActionManager.getInstance().getAction("action.configmode"));
        toolBar.add(ActionManager.getInstance().getAction("action.saveonlinechanges"));
        
        toolBar.addSeparator();
        
        toolBar.add(ActionManager.getInstance().getAction("action.download"));
        toolBar.add(ActionManager.getInstance().getAction("action.upload"));
        
        toolBar.addSeparator();
        
        toolBar.add(ActionManager.getInstance().getAction("action.monitoring"));
        
        toolBar.addSeparator();
        
        toolBar.add(ActionManager.getInstance().getAction("action.devicefinder"));
        toolBar.add(ActionManager.getInstance().getAction("action.savestatustofile"));
        
        // The horizontal glue takes up the free width and pushes the logo label to the right end
        // of the toolbar.
        toolBar.add(Box.createHorizontalGlue());        
        
        final JLabel lblLogo = new JLabel();
        lblLogo.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/multiviewer/tool/resources/toolbarlogo.png", false));
        toolBar.add(lblLogo);
    }

    @Override
    protected void initMenuBar(JMenuBar menuBar) {
        menuBar.add(createFileMenu());
        menuBar.add(createEditMenu());
        menuBar.add(createDeviceMenu());        
        menuBar.add(createExtrasMenu());
        
        // This local devMenu shadows the field. It is null unless developerAccess is set; in that
        // case the development menu goes between Extras and Help, and setMuvVisible(true) is
        // called.
        final JMenu devMenu = createDevMenu();
        if (devMenu != null) {
            menuBar.add(devMenu);
        }
        
        menuBar.add(createHelpMenu());
        
        if (devMenu != null) {
            setMuvVisible(true);
        }
    }

    private JMenu createFileMenu() {
        if (fileMenu == null) {
            fileMenu = createMenu(Bundle.Menu_File(), 'F');
            fileMenu.add(createMenuItem("action.open"));
            fileMenu.add(createMenuItem("action.close"));
            fileMenu.add(new JPopupMenu.Separator());
            fileMenu.add(createMenuItem("action.save"));
            fileMenu.add(createMenuItem("action.saveas"));
            fileMenu.add(new JPopupMenu.Separator());
            fileMenu.add(createMenuItem("action.download"));
            fileMenu.add(createMenuItem("action.upload"));
            fileMenu.add(new JPopupMenu.Separator());
            fileMenu.add(createMenuItem("action.exit"));
        }
        
        return fileMenu;
    }
    
    private JMenu createEditMenu() {
        if (editMenu == null) {
            editMenu = createMenu(Bundle.Menu_Edit(), 'E');
            editMenu.add(createMenuItem("action.cut"));
            editMenu.add(createMenuItem("action.copy"));
            editMenu.add(createMenuItem("action.paste"));
            editMenu.add(new JPopupMenu.Separator());
            editMenu.add(createMenuItem("action.reload"));
        }
        
        return editMenu;
    }
    
    private JMenu createDeviceMenu() {
        if (deviceMenu == null) {
            deviceMenu = createMenu(Bundle.Menu_Matrix(), 'M');
            deviceMenu.add(createMenuItem("action.connect"));
            deviceMenu.add(createMenuItem("action.disconnect"));
            deviceMenu.addSeparator();
            deviceMenu.add(createMenuItem("action.configmode"));
            deviceMenu.addSeparator();
            deviceMenu.add(createMenuItem("action.devicefinder"));
            deviceMenu.add(createMenuItem("action.loadstatus"));
            deviceMenu.add(createMenuItem("action.savestatustofile"));
            deviceMenu.addSeparator();
            // Monitoring is added as the Action itself rather than through createMenuItem.
            deviceMenu.add(ActionManager.getInstance().getAction("action.monitoring"));
            deviceMenu.addSeparator();
            
            // The Advanced submenu is a plain JMenu without a mnemonic, unlike the top-level menus
            // made by createMenu.
            final JMenu adminMenu = new JMenu(Bundle.Menu_Matrix_Advanced());
            deviceMenu.add(adminMenu);
            adminMenu.add(createMenuItem("action.saveonlinechanges"));
            adminMenu.add(createMenuItem("action.restart"));
            adminMenu.add(createMenuItem("action.shutdown"));
            adminMenu.add(createMenuItem("action.service"));
            adminMenu.add(createMenuItem("action.factoryreset"));
        }
        
        return deviceMenu;
    }

    private JMenu createExtrasMenu() {
        if (extrasMenu == null) {
            extrasMenu = createMenu(Bundle.Menu_Extras(), 'x');
            extrasMenu.add(createMenuItem("action.options"));
        }
        
        return extrasMenu;
    }

    private JMenu createDevMenu() {
        // The menu is built only when the developerAccess system property exists, whatever its
        // value. Otherwise null is returned and the field stays null, so the check is repeated on
        // the next call.
        if (devMenu == null && System.getProperty("developerAccess") != null) {
            // The title and mnemonic are fixed strings, not bundle texts.
            devMenu = createMenu("Development", 'D');
            devMenu.add(createCheckBoxMenuItem("action.saveConfigFilesUnencryptedAction"));
            devMenu.add(createMenuItem("action.dumpCommitRollback"));
        }
        
        return devMenu;
    }
    
    private JMenu createHelpMenu() {
        if (helpMenu == null) {
            helpMenu = createMenu(Bundle.Menu_Help(), '?');
            
            // The manual item is added only when the info bundle has a non-empty Manual entry.
            // Each getInfoBundle call here also sets the manual system property again.
            if (getInfoBundle().containsKey("Manual") && ! getInfoBundle().getString("Manual").isEmpty()) {
                helpMenu.add(createMenuItem("action.manual"));
            }
            
            helpMenu.add(createMenuItem("action.support"));
            helpMenu.add(createMenuItem("action.about"));
        }
        
        return helpMenu;
    }

    @Override
    protected ResourceBundle getInfoBundle() {
        // Besides returning the bundle, every call copies its Manual entry into the manual system
        // property, so each caller triggers that side effect.
        final ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.multiviewer.tool.resources.info");
        System.setProperty("manual", bundle.getString("Manual"));
        
        return bundle;
    }

    @Override
    public ResourceBundle getVersionBundle() {
        final ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.multiviewer.tool.resources.version");        
        // As in getInfoBundle, each call publishes the Version entry as the toolversion system
        // property.
        System.setProperty("toolversion", bundle.getString("Version"));
        
        return bundle;
    }

    @Override
    protected Image getLogo() {
        // Relies on ConfigurationToolApp.startup having stored ProductLogo_Icon in UIManager
        // before the window asks for its logo.
        return ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon"));
    }

    @Override
    protected void loadConfig(String configFileName) {
        // Runs the open runnable directly on the calling thread with the registered OpenAction,
        // the same path a dropped DMC file takes.
        new OpenAction.OpenRunnable((OpenAction)ActionManager.getInstance().getAction("action.open"), configFileName, true).run();
    }

    /**
     * Decides by file name extension how a dropped file is handled. Only the file name is
     * lower-cased before comparing, not the extension constants.
     */
    private static final class DefaultDragAndDropManager extends DragAndDropManager{
        
        @Override
        public boolean validate(String fileName) {
            final String lowerCaseFileName = fileName.toLowerCase();
            // Returns false for names ending in the DMC, DMF or ZIP extension and true for every
            // other name.
            return ! lowerCaseFileName.endsWith(MultiviewerExtension.DMC.getExtension())
                && ! lowerCaseFileName.endsWith(MultiviewerExtension.DMF.getExtension())
                && ! lowerCaseFileName.endsWith(ZipExtension.ZIP.getExtension());
        }

        @Override
        public boolean loader(String fileName) {
            final String lowerCaseFileName = fileName.toLowerCase();
            // DMC files are opened as configurations and ZIP files are loaded as status, both
            // synchronously. Any other name, DMF included, returns false.
            if (lowerCaseFileName.endsWith(MultiviewerExtension.DMC.getExtension())) {
                new OpenAction.OpenRunnable((OpenAction)ActionManager.getInstance().getAction("action.open"), fileName, true).run();
                return true;
            } else if (lowerCaseFileName.endsWith(ZipExtension.ZIP.getExtension())) {
                new LoadStatusAction.LoadStatusRunnable(fileName).run();
                return true;
            }
            return false;
        }
    }
}
