/*
 * Starts the multiviewer configuration tool. Before handing over to the inherited startup, it
 * picks a preferred window size from the screen size, registers logos in UIManager and loads a
 * logging configuration. The UIManager entries are read later by name; MainWindow, for example,
 * turns ProductLogo_Icon into its frame image. createMainWindow supplies MainWindow as the
 * concrete window. The nested provider exposes this class and its title through the
 * ConfigurationToolAppProvider interface.
 */
package de.welberen.draco.multiviewer.tool;

import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.ConfigurationToolAppProvider;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.logging.LogManager;

import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class ConfigurationToolApp extends AbstractConfigurationToolApp {

    public ConfigurationToolApp() {
    }

    @Override
    protected void startup() {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension screenSize = toolkit.getScreenSize();
        int width = 1024;
        int height = 600;

        // Width and height are chosen independently. A 1366x768 screen gives 1280x600, a 1920x1080
        // screen gives 1280x930, and any screen narrower than 1280 keeps a width of 1024.
        if (screenSize.width >= 1280) {
            width = 1280;
        }

        if (screenSize.height >= 1024) {
            height = 930;
        }

        // The key is the runtime class name plus .prefDimension, so a subclass would store it
        // under its own name.
        UIManager.put(getClass().getName() + ".prefDimension", new Dimension(width, height));
        UIManager.put("ProductLogo_Small", ImageUtilities.loadImageIcon("de/welberen/draco/multiviewer/tool/resources/logo_200x65.png", false));
        UIManager.put("ProductLogo_Icon", ImageUtilities.loadImageIcon("de/welberen/draco/multiviewer/tool/resources/logo.png", false));
        UIManager.put("InfoLogo", ImageUtilities.loadImageIcon("de/welberen/draco/multiviewer/tool/resources/info.png", false));

        try {
            final InputStream fis;
            // Boolean.getBoolean is true only when the system property app equals true, ignoring
            // case, and then the app_logging.properties variant is read. An IOException while
            // reading or closing is swallowed, so startup still continues.
            if (Boolean.getBoolean("app")) {
                fis = getClass().getResourceAsStream("app_logging.properties");
            } else {
                fis = getClass().getResourceAsStream("logging.properties");
            }
            LogManager.getLogManager().readConfiguration(fis);
            fis.close();
        } catch (IOException e) {
        }
        // Runs after the UIManager entries and logging are set up, so the inherited startup and
        // the window it creates can already use them.
        super.startup();
    }

    @Override
    protected AbstractMainWindow createMainWindow(Collection<String> configFileNames) {
        return new MainWindow(this, configFileNames);
    }

    public static final class AppProvider implements ConfigurationToolAppProvider {

        @Override
        public Class<? extends AbstractConfigurationToolApp> getApplicationClass() {
            return ConfigurationToolApp.class;
        }

        @Override
        public String getApplicationName() {
            return ResourceBundle.getBundle("de.welberen.draco.multiviewer.tool.resources.info").getString("MainTitle");
        }
    }
}
