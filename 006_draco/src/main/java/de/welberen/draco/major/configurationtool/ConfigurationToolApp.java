/*
 * Application class of the configuration tool. Before the inherited startup runs, it picks a
 * preferred window size from the screen size and registers the logos and the info icon as
 * UIManager entries. createMainWindow then supplies the MainWindow. The nested AppProvider reports
 * this class and its title through ConfigurationToolAppProvider.
 */
package de.welberen.draco.major.configurationtool;

import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.ConfigurationToolAppProvider;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class ConfigurationToolApp extends AbstractConfigurationToolApp {

    @Override
    protected void startup() {
        // UI-Eigenschaften vor dem Aufruf von super.startup() setzen
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension screenSize = toolkit.getScreenSize();
        // The default size is 1024x600, and each dimension grows independently only when the
        // screen is large enough. A 1366x768 screen gives 1280x600, a 1920x1080 screen gives
        // 1280x900, and a 1024x768 screen stays at 1024x600.
        int width = 1024;
        int height = 600;
        if (screenSize.width >= 1280) {
            width = 1280;
        }
        if (screenSize.height >= 1024) {
            height = 900;
        }
        // The key combines the runtime class name with ".prefDimension", so a subclass stores its
        // size under its own name.
        UIManager.put(getClass().getName() + ".prefDimension", new Dimension(width, height));
        // Images are read from the class path by ImageUtilities, and the false argument asks for
        // no localized variants.
        UIManager.put("ProductLogo_Small", ImageUtilities.loadImageIcon("de/welberen/draco/major/configurationtool/resources/logo_200x65.png", false));
        UIManager.put("ProductLogo", ImageUtilities.loadImageIcon("de/welberen/draco/major/configurationtool/resources/logo_220x70.png", false));
        UIManager.put("ProductLogo_Grey", ImageUtilities.loadImageIcon("de/welberen/draco/major/configurationtool/resources/logo_220x70_grey.png", false));
        UIManager.put("ProductLogo_Icon", ImageUtilities.loadImageIcon("de/welberen/draco/major/configurationtool/resources/logo.png", false));
        UIManager.put("InfoLogo", ImageUtilities.loadImageIcon("de/welberen/draco/major/configurationtool/resources/info.png", false));
        
        super.startup();
    }

    @Override
    protected AbstractMainWindow createMainWindow(Collection<String> configFileNames) {
        // Passes the config file names on to MainWindow unchanged.
        return new MainWindow(this, configFileNames);
    }

    public static final class AppProvider implements ConfigurationToolAppProvider {

        @Override
        public Class<? extends AbstractConfigurationToolApp> getApplicationClass() {
            return ConfigurationToolApp.class;
        }

        @Override
        public String getApplicationName() {
            // The title is the MainTitle entry of the info bundle. ResourceBundle throws
            // MissingResourceException if the bundle or the key is absent.
            final ResourceBundle info = ResourceBundle.getBundle("de.welberen.draco.major.configurationtool.resources.info");
            return info.getString("MainTitle");
        }
        
    }
    
}
