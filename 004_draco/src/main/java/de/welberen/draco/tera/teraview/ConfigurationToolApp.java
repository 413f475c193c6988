/*
 * Customizes application startup: it sizes the preferred window from the screen, puts product
 * logos into UIManager, loads a logging configuration, and only then hands over to the base
 * startup. It also names the defaults file, creates MainWindow as the main window, and exposes the
 * application class and title through a nested provider.
 */
package de.welberen.draco.tera.teraview;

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

    @Override
    protected void startup() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        // The preferred size starts at 1024x600; each axis is raised on its own, e.g. a 1920x1080
        // screen gives 1280x930, while 1366x768 gives 1280x600.
        int width = 1024;
        int height = 600;

        if (screenSize.width >= 1280) {
            width = 1280;
        }
        if (screenSize.height >= 1024) {
            height = 930;
        }
        UIManager.put(getClass().getName() + ".prefDimension", new Dimension(width, height));
        
        // consts for the view
        UIManager.put("ProductLogo_Small", ImageUtilities.loadImageIcon("de/welberen/draco/tera/teraview/resources/logo_200x65.png", false));
        UIManager.put("ProductLogo_Grey", ImageUtilities.loadImageIcon("de/welberen/draco/tera/teraview/resources/logo_220x70_grey.png", false));
        UIManager.put("ProductLogo_Icon", ImageUtilities.loadImageIcon("de/welberen/draco/tera/teraview/resources/logo.png", false));
        UIManager.put("InfoLogo", ImageUtilities.loadImageIcon("de/welberen/draco/tera/teraview/resources/info.png", false));

        try {
            InputStream fis = null;
            // Boolean.getBoolean is true only when the system property "app" is set to "true"
            // (ignoring case); any other value or no property selects logging.properties.
            if (Boolean.getBoolean("app")) {
                fis = getClass().getResourceAsStream("app_logging.properties");
            } else {
                fis = getClass().getResourceAsStream("logging.properties");
            }
            LogManager.getLogManager().readConfiguration(fis);
            fis.close();
        } catch (IOException e) {
        }

        // The base startup runs last, so the preferred dimension, logos and logging setup already
        // exist when it starts.
        super.startup();
    }

    @Override
    protected String getDefaultsFileName() {
        // JPanelOptions.apply writes its encrypted settings to a file of this same name in the
        // working directory.
        return "defaults.ini";
    }

    @Override
    protected AbstractMainWindow createMainWindow(Collection<String> configFileNames) {
        return new MainWindow(this, configFileNames);
    }

    /**
     * Lets a launcher get the application class and its display name, which comes from the
     * "MainTitle" key of the same info bundle that MainWindow.getInfoBundle returns.
     */
    public final static class AppProvider implements ConfigurationToolAppProvider {

        @Override
        public Class<? extends AbstractConfigurationToolApp> getApplicationClass() {
            return ConfigurationToolApp.class;
        }

        @Override
        public String getApplicationName() {
            return ResourceBundle.getBundle("de.welberen.draco.tera.teraview.resources.info").getString("MainTitle");
        }

    }
}
