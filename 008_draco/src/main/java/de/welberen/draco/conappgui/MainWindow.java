/*
 * Builds the main application frame on top of AbstractMainWindow. The constructor queues
 * MainRunnable on the Swing event thread to open the first tab. The overridden hooks register
 * actions in the shared ActionManager, then fill the toolbar and menus by looking those actions up
 * by id. Version text combines the base version with a suffix read from the backend executable,
 * and a few values are published as system properties for other code to read.
 */
package de.welberen.draco.conappgui;

import de.welberen.draco.common.action.ExitAction;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.miscpanels.JPanelOptions.LanguageSet;
import de.welberen.draco.components.miscpanels.JPanelOptions.ThemeSet;
import de.welberen.draco.conappgui.action.AboutAction;
import de.welberen.draco.conappgui.action.LanguageAction;
import de.welberen.draco.conappgui.action.MonitoringAction;
import de.welberen.draco.conappgui.action.NewSessionAction;
import de.welberen.draco.conappgui.action.OpenSessionAction;
import de.welberen.draco.conappgui.action.SaveSessionAction;
import de.welberen.draco.conappgui.action.SaveSessionAsAction;
import de.welberen.draco.conappgui.action.ThemeAction;
import de.welberen.draco.conappgui.datamodel.Constants;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.ImageUtilities;

public class MainWindow extends AbstractMainWindow {

    private static final System.Logger LOG = System.getLogger(MainWindow.class.getName());

    public MainWindow(SingleFrameApplication app, Collection<String> configFileNames) {
        super(app, configFileNames);

        // toolbar buttons without text
        System.setProperty("default.toolbarbuttontext", "0");
        
        final MainRunnable runnable = new MainRunnable();
        // invokeLater defers the tab creation to the event thread until after the constructor has
        // finished, so the window exists before the first tab is added.
        SwingUtilities.invokeLater(() -> {
            runnable.run();
        });
    }

    @Override
    protected void initActions() {
        // The toolbar and menu code below fetch actions by id strings such as
        // "action.language.en", so each id used there must match one registered here.
        final ActionManager actionManager = ActionManager.getInstance();

        actionManager.addAction(new NewSessionAction());
        actionManager.addAction(new OpenSessionAction());
        actionManager.addAction(new SaveSessionAction());
        actionManager.addAction(new SaveSessionAsAction());
        actionManager.addAction(new MonitoringAction());
        actionManager.addAction(new LanguageAction("action.language.en", LanguageSet.ENGLISH));
        actionManager.addAction(new LanguageAction("action.language.fr", LanguageSet.FRENCH));
        actionManager.addAction(new LanguageAction("action.language.zh", LanguageSet.SIMPLIFIED_CHINESE));
        actionManager.addAction(new LanguageAction("action.language.ja", LanguageSet.JAPANESE));
        actionManager.addAction(new ThemeAction("action.theme.default", ThemeSet.DEFAULT));
        actionManager.addAction(new ThemeAction("action.theme.gray", ThemeSet.GRAY));
        actionManager.addAction(new ThemeAction("action.theme.ultradark", ThemeSet.ULTRADARK));
        actionManager.addAction(new ExitAction());
        actionManager.addAction(new AboutAction());
    }

    @Override
    protected void initToolBar(final JToolBar toolBar) {
        toolBar.add(ActionManager.getInstance().getAction("action.new"));
        toolBar.add(ActionManager.getInstance().getAction("action.open"));
        toolBar.add(ActionManager.getInstance().getAction("action.save"));
        
        // The horizontal glue takes up the free width, pushing the logo label to the right end of
        // the toolbar.
        toolBar.add(Box.createHorizontalGlue());
        
        final JLabel lblLogo = new JLabel();
        lblLogo.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/conappgui/resources/toolbarlogo.png", false));
        toolBar.add(lblLogo);
    }

    @Override
     protected void initMenuBar(JMenuBar menuBar) {
        menuBar.add(createFileMenu());
        menuBar.add(createExtrasMenu());

        JMenu helpMenu = createMenu(Bundle.Menu_help(), '?');
        helpMenu.add(createMenuItem("action.about"));
        menuBar.add(helpMenu);
     }

    private JMenu createFileMenu() {
        JMenu fileMenu = createMenu(Bundle.Menu_file(), 'F');
        fileMenu.add(createMenuItem("action.new"));
        fileMenu.add(createMenuItem("action.open"));
        fileMenu.add(createMenuItem("action.save"));
        fileMenu.add(createMenuItem("action.saveas"));
        fileMenu.add(new JPopupMenu.Separator());
        fileMenu.add(createMenuItem("action.exit"));
        return fileMenu;
    }
    
    private JMenu createExtrasMenu() {
        JMenu extrasMenu = createMenu(Bundle.Menu_extras(), 'x');
        
        JMenu languageMenu = new JMenu(Bundle.Menu_extras_language());
        extrasMenu.add(languageMenu);
        languageMenu.add(createMenuItem("action.language.en"));
        
        JMenu themeMenu = createThemeMenuItem();
        extrasMenu.add(themeMenu);
        
        extrasMenu.add(createMenuItem("action.monitoring"));
        
        return extrasMenu;        
    }
    
    private JMenu createThemeMenuItem() {
        // The value of "default.theme" must match an enum constant name exactly (for example
        // "GRAY"). An unknown name is logged, DEFAULT stays selected, and a missing property also
        // means DEFAULT.
        final String theme = System.getProperty("default.theme");
        ThemeSet themeSet = ThemeSet.DEFAULT;
        if (theme != null) {
            try {
                themeSet = ThemeSet.valueOf(theme);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, ex);
            }
        }
        
        // One shared ButtonGroup makes the three radio items mutually exclusive, so choosing a
        // theme deselects the others.
        final ButtonGroup buttonGroup = new ButtonGroup();
        
        JMenu themeMenu = new JMenu(Bundle.Menu_extras_theme());
        themeMenu.add(createThemeMenuItem("action.theme.default", ThemeSet.DEFAULT, themeSet, buttonGroup));
        themeMenu.add(createThemeMenuItem("action.theme.gray", ThemeSet.GRAY, themeSet, buttonGroup));
        themeMenu.add(createThemeMenuItem("action.theme.ultradark", ThemeSet.ULTRADARK, themeSet, buttonGroup));
        
        return themeMenu;
    }
    
    private JRadioButtonMenuItem createThemeMenuItem(String id, ThemeSet referenceThemeSet, ThemeSet selectedThemeSet, ButtonGroup buttonGroup) {
        final JRadioButtonMenuItem menuItem = createRadioButtonMenuItem(id);
        buttonGroup.add(menuItem);
        
        // Enum constants compare by identity, so only the item whose theme equals the configured
        // one starts selected.
        if (selectedThemeSet == referenceThemeSet) {
            menuItem.setSelected(true);
        }
        
        return menuItem;
    }

    @Override
    protected ResourceBundle getInfoBundle() {
        return ResourceBundle.getBundle("de.welberen.draco.conappgui.resources.info");
    }
    
    @Override
    public ResourceBundle getVersionBundle() {
        final ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.conappgui.resources.version");
        // Each call also publishes the bundle's "Version" value as system property "toolversion".
        System.setProperty("toolversion", bundle.getString("Version"));
        return bundle;                
    }
   
    @Override
    protected String getVersion() {
       return super.getVersion() + getBackendVersion();
    }
    
    /**
     * Runs the DracoCon executable from the sys folder under the working directory with -v and
     * reads its first output line. Operating systems other than Windows and Linux start no process
     * and get "". For example, output "D5.1" becomes "5.1 (development)", is stored as
     * BACKEND_VERSION, and is returned as ".5.1 (development)". Because of toUpperCase, a leading
     * lowercase "d" counts too.
     */
    private String getBackendVersion() {
        String backendVersion = "";
        try {
            Process process = null;
            if (Constants.isWindows()) {
                final String cmd = "sys\\DracoCon.exe -v";
                process = Runtime.getRuntime().exec(cmd);
            } else if (Constants.isLinux()) {
                final String cmd = "./sys/DracoCon -v";
                process = Runtime.getRuntime().exec(cmd);
            }

            if (process != null) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    backendVersion = in.readLine();
                }
                // When the process prints nothing, an empty suffix is returned and BACKEND_VERSION
                // is not set.
                if (backendVersion == null) {
                    return "";
                }

                if (backendVersion.toUpperCase().startsWith("D")) {
                    backendVersion = backendVersion.substring(1) + " (development)";
                }
                System.setProperty("BACKEND_VERSION", backendVersion);
                backendVersion = "." + backendVersion;
            }
        } catch (IOException ex) {
            // If starting the process fails, the error is logged and the initial empty suffix is
            // returned.
            LOG.log(System.Logger.Level.ERROR, ex);
        }
        return backendVersion;
    }
    
    @Override
    protected void loadConfig(final String configFileName) {
    }

    @Override
    protected Image getLogo() {
        // This reads the icon that DracoConApp.startup registered under "ProductLogo_Icon".
        return ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon"));
    }
        
}
