/*
 * Builds the main window of the configuration tool on top of AbstractMainWindow. initActions
 * registers every action with the shared ActionManager under its own id. initToolBar, initMenuBar
 * and the create*Menu helpers then look those actions up by id, so the lookups need the actions to
 * be registered first. initComponents applies startup switches read from system properties, such
 * as opening monitoring or the device finder. Optional developer and production menus are loaded
 * by reflection from separate jars and appear only when those jars load, and files dropped on the
 * tabbed pane are routed by extension to the open or load-status logic.
 */
package de.welberen.draco.tera.configurationtool;

import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.ui.action.CloseAction;
import de.welberen.draco.common.ui.action.CopyAction;
import de.welberen.draco.common.ui.action.CutAction;
import de.welberen.draco.common.action.ExitAction;
import de.welberen.draco.common.ui.action.ExportAction;
import de.welberen.draco.common.ui.action.ImportAction;
import de.welberen.draco.common.ui.action.PasteAction;
import de.welberen.draco.common.ui.action.ReloadAction;
import de.welberen.draco.common.ui.action.ReportAction;
import de.welberen.draco.common.ui.action.SaveAction;
import de.welberen.draco.common.ui.action.UploadAction;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.actions.SupportAction;
import de.welberen.draco.components.actions.ToolbarTextAction;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.monitoring.MonitoringAction;
import de.welberen.draco.snmp.JPanelSnmp;
import de.welberen.draco.syslog.panel.JPanelSyslog;
import de.welberen.draco.tera.common.hidswitch.mscconfig.MscConfigAction;
import de.welberen.draco.tera.common.networkcheck.NetworkCheckAction;
import de.welberen.draco.tera.common.systemvalidation.SystemValidationAction;
import de.welberen.draco.tera.configurationtool.actions.AboutAction;
import de.welberen.draco.tera.configurationtool.actions.ConfigModeAction;
import de.welberen.draco.tera.configurationtool.actions.ConnectAction;
import de.welberen.draco.tera.configurationtool.actions.DeviceFinderAction;
import de.welberen.draco.tera.configurationtool.actions.DisconnectAction;
import de.welberen.draco.tera.configurationtool.actions.DisconnectPortsAction;
import de.welberen.draco.tera.configurationtool.actions.DownloadAction;
import de.welberen.draco.tera.configurationtool.actions.DsdImportAction;
import de.welberen.draco.tera.configurationtool.actions.FactoryResetAction;
import de.welberen.draco.tera.configurationtool.actions.IOBoardFactoryResetAction;
import de.welberen.draco.tera.configurationtool.actions.LoadStatusAction;
import de.welberen.draco.tera.configurationtool.actions.ManualAction;
import de.welberen.draco.tera.configurationtool.actions.NewAction;
import de.welberen.draco.tera.configurationtool.actions.OpenAction;
import de.welberen.draco.tera.configurationtool.actions.OptionsAction;
import de.welberen.draco.tera.configurationtool.actions.RestartAction;
import de.welberen.draco.tera.configurationtool.actions.SaveAsAction;
import de.welberen.draco.tera.configurationtool.actions.SaveOnlineChangesAction;
import de.welberen.draco.tera.configurationtool.actions.SaveStatusAction;
import de.welberen.draco.tera.configurationtool.actions.ServiceModeAction;
import de.welberen.draco.tera.configurationtool.actions.ShutdownAction;
import de.welberen.draco.tera.configurationtool.actions.WebCtlRestartAction;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.manual.ManualUpdateAction;
import de.welberen.draco.tera.firmware.snmp.EmergencyUpdateAction;
import de.welberen.draco.tera.ip.extender.IpExtenderFinderAction;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;

public class MainWindow extends AbstractMainWindow {

    private static final System.Logger LOG = System.getLogger(MainWindow.class.getName());
    /**
     * Lowest manifest Specification-Version of the developer jar that createDevMenu accepts; the
     * same value is shown in the dialog when the jar is older.
     */
    private static final String TERADEV_DEPENDENCY = "5.4.0.0";
    
    /**
     * Menus are built on first request and cached here; devMenu and productionMenu stay null when
     * their jar or class cannot be loaded.
     */
    private JMenu fileMenu;
    private JMenu editMenu;
    private JMenu deviceMenu;
    private JMenu extrasMenu;
    private JMenu devMenu;
    private JMenu productionMenu;
    private JMenu helpMenu;

    public MainWindow(final SingleFrameApplication app, Collection<String> configFileNames) {
        super(app, configFileNames);
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // APPLICATION_EXCLUDE keeps the main frame usable while application-modal dialogs are
        // open.
        WindowManager.getInstance().getMainFrame().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

        // Each of these startup switches is on only for the exact property value "1"; an unset
        // property gives null, which equals() treats as off.
        String syslogAutostart = System.getProperty("default.syslog.autostart");
        if ("1".equals(syslogAutostart)) {
            // Initializes the syslog model, passing the windows-1252 charset name, without going
            // through the monitoring action.
            JPanelSyslog.initModel("windows-1252");
        }

        String syslogAutoopen = System.getProperty("default.syslog.autoopen");
        if ("1".equals(syslogAutoopen)) {
            // Opens monitoring through its registered action with a null event, the same path as
            // the menu entry; this needs action.monitoring to have been registered in initActions.
            Action action = ActionManager.getInstance().getAction("action.monitoring");
            action.actionPerformed(null);
        } else {
            // SNMP is only started/opened when Syslog was not opened
            String snmpAutostart = System.getProperty("default.snmp.autostart");
            if ("1".equals(snmpAutostart)) {
                JPanelSnmp.initModel();
            }

            String snmpAutoopen = System.getProperty("default.snmp.autoopen");
            if ("1".equals(snmpAutoopen)) {
                Action action = ActionManager.getInstance().getAction("action.monitoring");
                action.actionPerformed(null);
            }
        }
        // Unlike the switches above, default.df goes through Boolean.parseBoolean, so "true" in
        // any letter case turns it on and "1" does not.
        final String deviceFinderOnStartup = System.getProperty("default.df");
        if (Boolean.parseBoolean(deviceFinderOnStartup)) {
            // Deferred with invokeLater so the device finder starts only after the current work on
            // the event-dispatch thread, including the rest of window setup, has finished.
            SwingUtilities.invokeLater(() -> {
                Action action = ActionManager.getInstance().getAction("action.devicefinder");
                action.actionPerformed(null);
            });
        }
    }

    @java.lang.SuppressWarnings("unchecked")
    @Override
    protected void initActions() {
        // Each action is registered under the id it carries, and the toolbar and menus later fetch
        // them by ids such as "action.open", so a renamed id or a dropped registration leaves that
        // lookup without an action.
        ActionManager am = ActionManager.getInstance();
        
        am.addAction(new ExitAction());
        am.addAction(new NewAction());
        am.addAction(new SaveAction());
        am.addAction(new SaveAsAction());
        am.addAction(new OpenAction());
        am.addAction(new CloseAction());
        am.addAction(new DownloadAction());
        am.addAction(new UploadAction());
        am.addAction(new ConnectAction());
        am.addAction(new DisconnectAction());
        am.addAction(new ConfigModeAction());
        am.addAction(new SaveOnlineChangesAction());
        am.addAction(new DeviceFinderAction());
        am.addAction(new DisconnectPortsAction());
        am.addAction(new ReportAction());
        am.addAction(new MonitoringAction());
        am.addAction(new LoadStatusAction());
        am.addAction(new SystemValidationAction());
        am.addAction(new SaveStatusAction());
        am.addAction(new RestartAction());
        am.addAction(new ShutdownAction());
        am.addAction(new ServiceModeAction());
        am.addAction(new NetworkCheckAction());
        am.addAction(new ManualUpdateAction());
        am.addAction(new MscConfigAction());
        am.addAction(new EmergencyUpdateAction());
        am.addAction(new IpExtenderFinderAction());
        am.addAction(new WebCtlRestartAction());

        // The two FontAction instances differ only in their size argument, and both receive this
        // window.
        am.addAction(new FontAction(this, FontAction.FontSize.NORMAL));
        am.addAction(new FontAction(this, FontAction.FontSize.LARGE));
        am.addAction(new ToolbarTextAction(this));
        // Gets the same info bundle name that getInfoBundle loads; createHelpMenu adds this action
        // only when that bundle has a non-empty Manual entry.
        am.addAction(new ManualAction("de.welberen.draco.tera.configurationtool.resources.info"));

        am.addAction(new SupportAction());
        
        am.addAction(new AboutAction());
        
        am.addAction(new CutAction());
        am.addAction(new CopyAction());
        am.addAction(new PasteAction());
        am.addAction(new ReloadAction());
        am.addAction(new ExportAction());
        am.addAction(new ImportAction());
        am.addAction(new DsdImportAction());
        am.addAction(new OptionsAction());
        am.addAction(new FactoryResetAction());
        am.addAction(new IOBoardFactoryResetAction());
        
        // Debug output: Boolean.getBoolean is true only when the system property
        // printKeyboardShortCuts equals "true", ignoring case. Actions without an accelerator are
        // skipped, and the TreeMap prints the rest sorted by the string form of their accelerator.
        if (Boolean.getBoolean("printKeyboardShortCuts")) {
            Map<String, Action> map = new TreeMap<>();
            for (Object id : am.getActionIDs()) {
                Action a = am.get(id);
                if (null == a) {
                    continue;
                }
                Object value = a.getValue(Action.ACCELERATOR_KEY);
                if (null == value) {
                    continue;
                }
                // Two actions with the same accelerator string collide here. The one met later in
                // iteration keeps the entry and the earlier one is logged as conflicted, so two
                // actions both bound to ctrl S print one line and log one INFO message.
                Action replaced = map.put(String.valueOf(value), a);
                if (null != replaced) {
                    LOG.log(System.Logger.Level.INFO, "conflicted Action: " + replaced.getClass().getName());
                }
            }
            for (Map.Entry<String, Action> entry : map.entrySet()) {
                // The key is right-aligned in 20 columns, followed by the action's class name.
                System.out.printf("%20s : %s\n", entry.getKey(), entry.getValue().getClass().getName());
            }
        }         
        
        try {
            // The drop target is bound to the tabbed pane, so only drops onto it reach the
            // manager; the manager is also added as a lookup item.
            DropTarget dt = new DropTarget();
            dt.setComponent(getTabbedPane());
            DragAndDropManager dndManager = new DefaultDragAndDropManager();
            addLookupItem(dndManager);
            dt.addDropTargetListener(dndManager);
        } catch (TooManyListenersException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }          
    }
    
    /**
     * Routes dropped files by extension. Names are lowercased before comparing, so FILE.ZIP and
     * file.zip are treated alike.
     */
    private static final class DefaultDragAndDropManager extends DragAndDropManager {
        @Override
        public boolean validate(String fileName) {
            // Returns true only for names that do not end in the DTC, DTF or ZIP extension; for
            // example config.dtc gives false and notes.txt gives true.
            fileName = fileName.toLowerCase();
            return !fileName.endsWith(TeraExtension.DTC.getExtension()) && 
                   !fileName.endsWith(TeraExtension.DTF.getExtension()) &&
                   !fileName.endsWith(ZipExtension.ZIP.getExtension()); 
        }

        @Override
        public boolean loader(String fileName) {
            // Only the comparison uses the lowercased copy, and the loaders get the name as
            // dropped. A DTF file matches no branch and returns false, as does any other
            // extension.
            String temp = fileName.toLowerCase();
            if (temp.endsWith(TeraExtension.DTC.getExtension())) {
                // run() is called directly, so opening happens synchronously on the calling
                // thread; the third argument is true, the same as in loadConfig.
                new OpenAction.OpenRunnable((OpenAction) ActionManager.getInstance().getAction("action.open"), fileName, true).run();
                return true;
            } else if (temp.endsWith(ZipExtension.ZIP.getExtension())) {
                new LoadStatusAction.LoadStatusRunnable(fileName).run();
                return true;
            }
            return false;
        }        
    }

    @Override
    protected void initToolBar(JToolBar toolBar) {
        // Each entry is looked up by id from ActionManager, so each must already have been
        // registered in initActions.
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
        toolBar.add(ActionManager.getInstance().getAction("action.manualupdateaction"));
        toolBar.add(ActionManager.getInstance().getAction("action.devicefinder"));
        toolBar.add(ActionManager.getInstance().getAction("action.validation"));
        toolBar.add(ActionManager.getInstance().getAction("action.savestatustofile"));
        
        // The glue takes the remaining width and pushes the logo to the right end of the toolbar.
        toolBar.add(Box.createHorizontalGlue());
        
        JLabel lblLogo = new JLabel();
        // The false argument tells loadImageIcon not to look for a localized variant of the image.
        lblLogo.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/toolbarlogo.png", false));
        toolBar.add(lblLogo);
    }

    @Override
    public void setMenuBar(JMenuBar jmb) {
        // Delegates unchanged to the base class.
        super.setMenuBar(jmb);
    }

    @Override
    protected void initMenuBar(JMenuBar menuBar) {
        // Menus appear on the bar in the order of these calls. The developer and production menus
        // go between Extras and Help, and only when their jars loaded.
        menuBar.add(createFileMenu());
        menuBar.add(createEditMenu());
        menuBar.add(createDeviceMenu());
        menuBar.add(createExtrasMenu());
        JMenu devMenu2 = createDevMenu();
        if (devMenu2 != null) menuBar.add(devMenu2);
        JMenu productionMenu2 = createProductionMenu();
        if (productionMenu2 != null) menuBar.add(productionMenu2);
        menuBar.add(createHelpMenu());

        // setMuvVisible(true) is called only when the developer menu could be created.
        if (devMenu2 != null) {
            // used for developer access
            setMuvVisible(true);
        }
    }

    private JMenu createFileMenu() {
        // Built only on the first call, and later calls return the cached menu, so items are never
        // added twice; the other create*Menu helpers follow the same pattern.
        if (fileMenu == null) {
            fileMenu = createMenu(Bundle.Menu_File(), 'F');
            fileMenu.add(createMenuItem("action.new"));
            fileMenu.add(createMenuItem("action.open"));
            fileMenu.add(createMenuItem("action.close"));
            fileMenu.add(new JPopupMenu.Separator());
            fileMenu.add(createMenuItem("action.save"));
            fileMenu.add(createMenuItem("action.saveas"));
            fileMenu.add(new JPopupMenu.Separator());
            fileMenu.add(createMenuItem("action.download"));
            fileMenu.add(createMenuItem("action.upload"));
            fileMenu.add(new JPopupMenu.Separator());
            fileMenu.add(createMenuItem("action.export"));
            fileMenu.add(createMenuItem("action.import"));
            // The DSD import entry appears only when isIhse is true, though the action itself is
            // always registered.
            if (isIhse()) {
                fileMenu.add(createMenuItem("action.dsdimport"));
            }
            fileMenu.add(new JPopupMenu.Separator());
            fileMenu.add(createMenuItem("action.report"));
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
            deviceMenu.add(createMenuItem("action.validation"));
            deviceMenu.add(createMenuItem("action.loadstatus"));
            deviceMenu.add(createMenuItem("action.savestatustofile"));
            deviceMenu.addSeparator();
            // The monitoring Action is added directly instead of through createMenuItem, so JMenu
            // builds the item from the action itself.
            deviceMenu.add(ActionManager.getInstance().getAction("action.monitoring"));
            deviceMenu.addSeparator();
            // The Advanced submenu holds a further submenu with the full and the I/O-board factory
            // resets.
            JMenu adminMenu = new JMenu(Bundle.Menu_Matrix_Advanced());
            deviceMenu.add(adminMenu);
            adminMenu.add(createMenuItem("action.saveonlinechanges"));
            adminMenu.add(createMenuItem("action.restart"));
            adminMenu.add(createMenuItem("action.shutdown"));
            adminMenu.add(createMenuItem("action.service"));
            adminMenu.add(createMenuItem("action.webctlrestart"));
            adminMenu.add(createMenuItem("action.disconnectports"));
            JMenu factoryResetMenu = new JMenu(Bundle.Menu_Matrix_FactoryReset());
            adminMenu.add(factoryResetMenu);
            factoryResetMenu.add(createMenuItem("action.factoryreset"));
            factoryResetMenu.add(createMenuItem("action.ioboardfactoryreset"));
        }

        return deviceMenu;
    }

    private JMenu createExtrasMenu() {
        if (extrasMenu == null) {
            extrasMenu = createMenu(Bundle.Menu_Extras(), 'x');
            extrasMenu.add(createMenuItem("action.options"));
            extrasMenu.add(createMenuItem("action.networkCheck"));
            extrasMenu.add(createMenuItem("action.manualupdateaction"));
            extrasMenu.add(createMenuItem("action.mscconfigaction"));
            extrasMenu.add(createMenuItem("action.emergencyupdate"));
            extrasMenu.add(createMenuItem("action.ipextenderfinder"));
        }

        return extrasMenu;
    }

    private JMenu createDevMenu() {
        // On failure devMenu stays null, so a later call tries the load again.
        if (devMenu == null) {
            try {
                // Create an URL to the jar file
                URL[] myJarFile = new URL[] { new URL("jar:file:tera-dev.jar!/")};
                // Load the class through a new classloader
                Class<?> classToLoad = Class.forName("de.welberen.draco.tera.dev.DevMenu", true, new URLClassLoader(myJarFile));
                // Class.forName with initialize set to true has already run the class's static
                // initializers. A missing jar or class ends up in the ClassNotFoundException
                // branch below.
                if (classToLoad != null) {
                    // Determine the tool version
                    File f = new File("tera-dev.jar");
                    String versionNumber = "";
                    try {
                        try (JarFile jar = new JarFile(f)) {
                            Manifest m = jar.getManifest();
                            versionNumber = "";
                            Attributes atPackage = m.getMainAttributes();
                            if (atPackage != null) {
                                // Keys are compared by their string form in a linear scan that
                                // stops at the first match.
                                for (Iterator it = atPackage.keySet().iterator(); it.hasNext();) {
                                    Attributes.Name key = (Attributes.Name)it.next();
                                    String keyword = key.toString();
                                    if (keyword.equals("Specification-Version")) {
                                        versionNumber = (String)atPackage.get(key);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    // Check tool version and build menu
                    int compare = Version.compareToolVersions(versionNumber, TERADEV_DEPENDENCY);
                    if (compare >= 0) {
                        System.setProperty("developerAccess", Boolean.TRUE.toString());
                        devMenu = (JMenu)classToLoad.getConstructor().newInstance(new Object[0]);
                        
                        // The update check runs on a RequestProcessor worker so it does not block
                        // menu creation; only the download is handed back to the event-dispatch
                        // thread.
                        RequestProcessor.getDefault().post(() -> {
                            ToolDownloader downloader = new ToolDownloader();
                            if (downloader.isNewVersionAvailable())
                                SwingUtilities.invokeLater(() -> {
                                    downloader.downloadLastVersion();
                                });
                        });
                    } else {
                        // An older jar only gets an information dialog naming the required
                        // version, and devMenu stays null, so no developer menu is shown.
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.MainWindow_dev_dependency_message(TERADEV_DEPENDENCY), 
                                Bundle.MainWindow_dev_dependency_title(),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            } catch (ClassNotFoundException ex) {
                // nothing to do here, maybe there is no developer tool available
            } catch (InstantiationException | IllegalAccessException | 
                     MalformedURLException | NoSuchMethodException | 
                     SecurityException | IllegalArgumentException | 
                     InvocationTargetException ex) {
                // Other reflection failures are logged, and the menu stays null.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }

        return devMenu;
    }

    private JMenu createProductionMenu() {
        // Uses the same reflective loading as createDevMenu but has no version check; on success
        // the productionAccess system property is set before the menu is constructed.
        if (productionMenu == null) {
            try {
                // Create an URL to the jar file
                URL[] myJarFile = new URL[] { new URL("jar:file:tera-production.jar!/")};
                // Load the class through a new classloader
                Class<?> classToLoad = Class.forName("de.welberen.draco.tera.production.ProductionMenu", true, new URLClassLoader(myJarFile));
                if (classToLoad != null) {
                    System.setProperty("productionAccess", Boolean.TRUE.toString());
                    productionMenu = (JMenu)classToLoad.getConstructor().newInstance(new Object[0]);
                }
            } catch (ClassNotFoundException ex) {
                // nothing to do here, maybe there is no production tool available
            } catch (InstantiationException | IllegalAccessException | 
                     MalformedURLException | NoSuchMethodException | 
                     SecurityException | IllegalArgumentException | 
                     InvocationTargetException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }

        return productionMenu;
    }
    
    private JMenu createHelpMenu() {
        if (helpMenu == null) {
            helpMenu = createMenu(Bundle.Menu_Help(), '?');
            // containsKey is checked first because getString throws MissingResourceException for
            // an absent key; the entry must also be non-empty for the manual item to appear.
            if (getInfoBundle().containsKey("Manual") && !getInfoBundle().getString("Manual").isEmpty()) { 
                helpMenu.add(createMenuItem("action.manual"));
            }
            helpMenu.add(createMenuItem("action.support"));
            helpMenu.add(createMenuItem("action.about"));
        }

        return helpMenu;
    }

    @Override
    protected ResourceBundle getInfoBundle() {
        // The same bundle name is used by ManualAction and isIhse.
        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info");
    }

    @Override
    public ResourceBundle getVersionBundle() {
        // Side effect: each call publishes the bundle's Version entry as the toolversion system
        // property.
        ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.version");
        System.setProperty("toolversion", bundle.getString("Version"));
        return bundle;
    }

    @Override
    protected Image getLogo() {
        // The logo comes from the ProductLogo_Icon entry in UIManager's defaults, converted to an
        // Image.
        return ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon"));
    }

    @Override
    protected void loadConfig(String configFileName) {
        // Loads a configuration through the same OpenRunnable used for dropped DTC files,
        // synchronously on the calling thread.
        new OpenAction.OpenRunnable((OpenAction) ActionManager.getInstance().getAction("action.open"), configFileName, true).run();
    }

    /**
     * True only when the Company entry of the info bundle starts with a fixed prefix;
     * createFileMenu uses it to decide whether File offers DSD import.
     */
    private boolean isIhse() {
        boolean isIhse = false;
        ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info");
        if (bundle != null) {
            String company = bundle.getString("Company");
            if (company.startsWith("IHSE")) {
                isIhse = true;
            }
        }
        return isIhse;
    }
}
