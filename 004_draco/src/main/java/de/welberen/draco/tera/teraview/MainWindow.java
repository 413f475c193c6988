/*
 * Builds the main window of the tool: it registers every action in the shared ActionManager, then
 * lays out the toolbar and menus by fetching those actions by id. After the base initialization it
 * applies the saved toolbar visibility from the "default.toolbar" property that JPanelOptions
 * writes. It also provides the info and version bundles and the logo that ConfigurationToolApp put
 * into UIManager.
 */
package de.welberen.draco.tera.teraview;

import de.welberen.draco.common.ui.action.CloseAction;
import de.welberen.draco.common.action.ExitAction;
import de.welberen.draco.common.ui.action.ReloadAction;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.actions.SupportAction;
import de.welberen.draco.components.actions.ToolbarAction;
import de.welberen.draco.tera.common.view.control.action.DeleteDefaultAction;
import de.welberen.draco.tera.common.view.control.action.LoadDefaultAction;
import de.welberen.draco.tera.common.view.control.action.OpenAction;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.switchpreview.SPUtilities;
import de.welberen.draco.tera.switchpreview.action.OpenDesignerAction;
import de.welberen.draco.tera.switchpreview.action.SaveAsDefaultAction;
import de.welberen.draco.tera.teraview.actions.AboutAction;
import de.welberen.draco.tera.teraview.actions.ConnectAction;
import de.welberen.draco.tera.teraview.actions.DeviceFinderAction;
import de.welberen.draco.tera.teraview.actions.DisconnectAction;
import de.welberen.draco.tera.teraview.actions.OptionsAction;

import java.awt.Dialog;
import java.awt.Image;
import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.ImageUtilities;

public class MainWindow extends AbstractMainWindow {

    private final static Logger LOG = Logger.getLogger(MainWindow.class.getName());

    public MainWindow(SingleFrameApplication app, Collection<String> configFileNames) {
        super(app, configFileNames);
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // APPLICATION_EXCLUDE keeps the main frame from being blocked by application-modal
        // dialogs.
        WindowManager.getInstance().getMainFrame().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

        String toolbar = System.getProperty("default." + JPanelOptions.TOOLBAR);
        // If the property is not set, the visibility chosen by the base class stays; if it is set,
        // only "1" shows the toolbar and any other value hides it.
        if (toolbar != null) {
            setToolbarVisible(toolbar.equals(JPanelOptions.DEFAULT_TOOLBAR));
        }
    }

    @Override
    protected void initActions() {
        ActionManager actionManager = ActionManager.getInstance();
        actionManager.addAction(new OpenAction(true, TeraExtension.DVL));
        actionManager.addAction(new CloseAction());
        actionManager.addAction(new ExitAction());
        actionManager.addAction(new ConnectAction());
        actionManager.addAction(new DisconnectAction());
        actionManager.addAction(new DeviceFinderAction());
        actionManager.addAction(new OpenDesignerAction());
        actionManager.addAction(new LoadDefaultAction());
        // Saving and deleting the default layout both use the same layout name.
        actionManager.addAction(new SaveAsDefaultAction(SPUtilities.DEFAULT_LAYOUT_NAME));
        actionManager.addAction(new DeleteDefaultAction(SPUtilities.DEFAULT_LAYOUT_NAME));
        actionManager.addAction(new OptionsAction());
        actionManager.addAction(new ToolbarAction(this));
        actionManager.addAction(new SupportAction());
        actionManager.addAction(new AboutAction());
        actionManager.addAction(new ReloadAction());
        // check for conflicting Actions
        if (Boolean.getBoolean("printKeyboardShortCuts")) {
            Map<String, Action> map = new TreeMap<>();
            for (Object id : actionManager.getActionIDs()) {
                final Action action = actionManager.get(id);
                if (null == action) {
                    continue;
                }
                Object value = action.getValue(Action.ACCELERATOR_KEY);
                if (null == value) {
                    continue;
                }
                // Keys are the accelerator's string form, e.g. "ctrl pressed O"; when two actions
                // share one, put returns the earlier action, which is logged, and only the later
                // one stays in the sorted map.
                Action oldAction = map.put(String.valueOf(value), action);
                if (null != oldAction) {
                    LOG.info("conflicted Action: " + oldAction.getClass().getName());
                }
            }
            for (Map.Entry<String, Action> entry : map.entrySet()) {
                // Prints the key right-aligned in 20 columns, followed by the action's class name,
                // sorted by key through the TreeMap.
                System.out.printf("%20s : %s\n", entry.getKey(), entry.getValue().getClass().getName());
            }
        }
    }

    @Override
    protected void initToolBar(JToolBar toolBar) {
        toolBar.setRollover(true);
        // Each button is fetched by id from the same ActionManager singleton that initActions
        // fills.
        toolBar.add(ActionManager.getInstance().getAction("action.open"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.reload"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.connect"));
        toolBar.add(ActionManager.getInstance().getAction("action.disconnect"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.devicefinder"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.opendesigner"));
        toolBar.addSeparator();
        toolBar.add(ActionManager.getInstance().getAction("action.loaddefault"));
        toolBar.add(ActionManager.getInstance().getAction("action.savedefault"));
        toolBar.add(ActionManager.getInstance().getAction("action.deletedefault"));
        // The glue takes up the free space, so the logo label sits at the right end of the
        // toolbar.
        toolBar.add(Box.createHorizontalGlue());
        JLabel lblLogo = new JLabel();
        lblLogo.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/teraview/resources/toolbarlogo.png", false));
        toolBar.add(lblLogo);
        addLookupItem(toolBar);
    }

    @Override
    protected void initMenuBar(JMenuBar menuBar) {
        // The character passed with each menu title is its mnemonic, e.g. 'F' for the file menu.
        JMenu fileMenu = createMenu(Bundle.Menu_File(), 'F');
        fileMenu.add(createMenuItem("action.open"));
        fileMenu.add(createMenuItem("action.close"));
        fileMenu.addSeparator();
        fileMenu.add(createMenuItem("action.exit"));
        menuBar.add(fileMenu);

        JMenu editMenu = createMenu(Bundle.Menu_Edit(), 'E');
        editMenu.add(createMenuItem("action.reload"));
        menuBar.add(editMenu);

        JMenu switchMenu = createMenu(Bundle.Menu_Matrix(), 'M');
        switchMenu.add(createMenuItem("action.connect"));
        switchMenu.add(createMenuItem("action.disconnect"));
        switchMenu.addSeparator();
        switchMenu.add(createMenuItem("action.devicefinder"));
        switchMenu.addSeparator();
        switchMenu.add(createMenuItem("action.loaddefault"));
        switchMenu.add(createMenuItem("action.savedefault"));
        switchMenu.add(createMenuItem("action.deletedefault"));
        menuBar.add(switchMenu);

        JMenu extrasMenu = createMenu(Bundle.Menu_Extras(), 'x');
        extrasMenu.add(createMenuItem("action.opendesigner"));
        extrasMenu.addSeparator();
        extrasMenu.add(createMenuItem("action.options"));
        menuBar.add(extrasMenu);

        JMenu helpMenu = createMenu(Bundle.Menu_Help(), '?');
        helpMenu.add(createMenuItem("action.support"));
        helpMenu.add(createMenuItem("action.about"));
        menuBar.add(helpMenu);

        // Checks only that the property exists, so any value, even an empty one, turns this on.
        if (System.getProperty("developerAccess") != null) {
            setMuvVisible(true);
        }
    }

    @Override
    protected ResourceBundle getInfoBundle() {
        return ResourceBundle.getBundle("de.welberen.draco.tera.teraview.resources.info");
    }

    @Override
    public ResourceBundle getVersionBundle() {
        // Each call also stores the bundle's "Version" value in the system property "toolversion".
        ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.tera.teraview.resources.version");
        System.setProperty("toolversion", bundle.getString("Version"));
        return bundle;
    }

    @Override
    protected Image getLogo() {
        // Reads the icon that ConfigurationToolApp.startup stored under "ProductLogo_Icon" and
        // turns it into an Image.
        return ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon"));
    }

    @Override
    protected void loadConfig(String configFileName) {
    }
}
