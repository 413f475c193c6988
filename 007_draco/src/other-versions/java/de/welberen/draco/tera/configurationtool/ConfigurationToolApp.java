/*
 * Application entry class that prepares the UI before handing over to the inherited startup. It
 * picks a preferred window size from the screen size and registers logos and an info image in
 * UIManager under keys read elsewhere; AbstractWizardAction, for example, reads ProductLogo_Small
 * and ProductLogo_Icon. It also loads logging settings from a classpath resource. createMainWindow
 * supplies the concrete MainWindow, and the nested AppProvider exposes this class and its
 * localized title.
 */
package de.welberen.draco.tera.configurationtool;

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

/**
 * The main class of the application.
 */
public class ConfigurationToolApp extends AbstractConfigurationToolApp {

    @Override
    protected void startup() {
        final Toolkit tk = Toolkit.getDefaultToolkit();
        final Dimension ds = tk.getScreenSize();

        // Starts from 1024x600 and grows each axis on its own: a 1280x800 screen gives 1280x600,
        // and a 1920x1080 screen gives 1280x930.
        int width  = 1024;
        int height = 600;
        
        if (ds.width >= 1280)
            width = 1280;
        
        if (ds.height >= 1024)
            height = 930;
        
        // The key is built from the runtime class name plus .prefDimension, so a subclass would
        // publish under its own name.
        UIManager.put(getClass().getName() + ".prefDimension", new Dimension(width, height));

        UIManager.put("ProductLogo_Small", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/logo_200x65.png", false));
        UIManager.put("ProductLogo", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/logo_220x70.png", false));
        UIManager.put("ProductLogo_Grey", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/logo_220x70_grey.png", false));
        UIManager.put("ProductLogo_Icon", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/logo.png", false));
        UIManager.put("InfoLogo", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/info.png", false));

        // An IOException while reading logging.properties is swallowed, and startup continues.
        try {
            final InputStream fis = getClass().getResourceAsStream("logging.properties");
            LogManager.getLogManager().readConfiguration(fis);
            fis.close();
        } catch (final IOException ex) {
        }

        // Runs last, so the UIManager entries and the logging setup are in place before the
        // inherited startup code runs.
        super.startup();
    }

    @Override
    protected AbstractMainWindow createMainWindow(final Collection<String> configFileNames) {
        return new MainWindow(this, configFileNames);
    }
    
    public static final class AppProvider implements ConfigurationToolAppProvider {

        @Override
        public Class<? extends AbstractConfigurationToolApp> getApplicationClass() {
            return ConfigurationToolApp.class;
        }

        @Override
        public String getApplicationName() {
            // Read on each call from the MainTitle key of the info resource bundle, for the
            // default locale.
            return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info").getString("MainTitle");
        }
    }
}
