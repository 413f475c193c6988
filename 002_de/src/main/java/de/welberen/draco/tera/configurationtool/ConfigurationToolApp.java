/*
 * Prepares the Swing environment before the shared application startup runs. It sizes the
 * preferred window from the screen, puts product logos into UIManager and chooses a background or
 * logo image. It then loads a logging configuration chosen by a system property, and only after
 * that calls the base startup. A nested provider gives the application class and its display name
 * from a resource bundle.
 */
package de.welberen.draco.tera.configurationtool;

import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.ConfigurationToolAppProvider;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.logging.LogManager;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class ConfigurationToolApp extends AbstractConfigurationToolApp {

    @Override
    protected void startup() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();

        // Falls die Aufloesung groesser ist und benutzt werden kann, wird sie verwendet
        int width = 1024;
        int height = 600;
        if (d.width >= 1280) {
            width = 1280;
        }
        if (d.height >= 1024) {
            height = 930;
        }

        // The key is built from the runtime class name, so a subclass stores its size under its
        // own name.
        UIManager.put(getClass().getName() + ".prefDimension", new Dimension(width, height));
        UIManager.put("ProductLogo_Small", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/logo_200x65.png", false));
        UIManager.put("ProductLogo_Icon", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/logo.png", false));
        UIManager.put("InfoLogo", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/info.png", false));

        // Both files are resolved against the working directory, so the images can be replaced
        // without rebuilding.
        final File backgroundImageFile = new File("background.png");
        final File logoImageFile = new File("logo.png");
        // A background file wins over a logo file, and only the key of the chosen branch is set.
        // If reading fails, the exception is swallowed and no image key is stored.
        if(backgroundImageFile.exists()) {
            try {
            final Image image = ImageIO.read(backgroundImageFile);
            UIManager.put("BackgroundImage", ImageUtilities.image2Icon(image));
            } catch(final IOException ex) {
            }
        } else if(logoImageFile.exists()) {
            try {
            final Image image = ImageIO.read(logoImageFile);
            UIManager.put("LogoImage", ImageUtilities.image2Icon(image));
            } catch(final IOException ex) {
            }
        } else {
        // With neither file present, the bundled background picture is stored under LogoImage, not
        // BackgroundImage.
        UIManager.put("LogoImage", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/background.png", false));
        }

        // Logging configuration depends on the "app" system property
        try {
            final InputStream fis;
            // Boolean.getBoolean is true only when the system property "app" equals "true",
            // ignoring case, as in -Dapp=true.
            if (Boolean.getBoolean("app")) {
                fis = getClass().getResourceAsStream("app_logging.properties");
            }
            else {
                fis = getClass().getResourceAsStream("logging.properties");
            }
            LogManager.getLogManager().readConfiguration(fis);
            fis.close();
        } catch (IOException ex) {
        }

        // The base startup runs last, after the UIManager entries and the logging configuration
        // are in place.
        super.startup();
    }

    @Override
    protected AbstractMainWindow createMainWindow(Collection<String> configFileNames) {
        return new MainWindow(this, configFileNames);
    }

    /**
     * Reports this class as the application to launch, and reads its name from the MainTitle key
     * of the info bundle.
     */
    public final static class AppProvider implements ConfigurationToolAppProvider {

        @Override
        public Class<? extends AbstractConfigurationToolApp> getApplicationClass() {
            return ConfigurationToolApp.class;
        }

        @Override
        public String getApplicationName() {
            return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info").getString("MainTitle");
        }
    }

}
