/*
 * Desktop application entry class that prepares global state before the base startup runs. It
 * registers the preferred window size and logos in UIManager, loads a logging configuration, and
 * archives the current log. It then schedules that archiving to repeat daily and hands over to the
 * superclass, which builds the window through createMainWindow. The nested AppProvider exposes the
 * class and its localized name through the provider interface.
 */
package de.welberen.draco.conappgui;

import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.AbstractMainWindow;
import de.welberen.draco.components.ConfigurationToolAppProvider;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogManager;
import java.util.stream.Collectors;

import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class DracoConApp extends AbstractConfigurationToolApp {

    private static final System.Logger LOG = System.getLogger(DracoConApp.class.getName());

    @Override
    protected void startup() {
        // bevorzugte Größe des Hauptfensters
        int width = 950;
        int height = 700;
        // The key is the runtime class name plus ".prefDimension", so a subclass would register
        // under its own name; the value here is 950 by 700 pixels.
        UIManager.put(getClass().getName() + ".prefDimension", new Dimension(width, height));
        // These icons are shared through UIManager by key; MainWindow.getLogo later reads
        // "ProductLogo_Icon" back from here.
        UIManager.put("ProductLogo_Small", ImageUtilities.loadImageIcon("de/welberen/draco/conappgui/resources/logo_200x65.png", false));
        UIManager.put("ProductLogo_Icon", ImageUtilities.loadImageIcon("de/welberen/draco/conappgui/resources/logo.png", false));
        UIManager.put("InfoLogo", ImageUtilities.loadImageIcon("de/welberen/draco/conappgui/resources/info.png", false));
        
        try {
            final InputStream fis;
            // Boolean.getBoolean is true only when the system property "app" equals "true",
            // ignoring case (for example -Dapp=true); otherwise the default logging resource is
            // used.
            if (Boolean.getBoolean("app")) {
                fis = getClass().getResourceAsStream("app_logging.properties");
            } else {
                fis = getClass().getResourceAsStream("logging.properties");
            }
            // This replaces the JVM-wide logging configuration. An IOException while reading is
            // swallowed below, so startup continues either way.
            LogManager.getLogManager().readConfiguration(fis);
            fis.close();
        } catch (IOException ex) {
            // ignore
        }
        
        // Archiving runs once now, and the scheduler then repeats it each midnight. super.startup
        // comes last, so UIManager entries and logging are in place before the base class builds
        // the window.
        backupDracoConLog();
        startBackDracoConLogScheduler();
        super.startup();
    }

    @Override
    protected AbstractMainWindow createMainWindow(Collection<String> configFileNames) {
        // Factory hook called by the base class; it passes this application and the configuration
        // file names on to MainWindow.
        return new MainWindow(this, configFileNames);
    }

    /**
     * Public no-argument class that lets provider-based lookup find the application class and its
     * display name without creating the application.
     */
    public static final class AppProvider implements ConfigurationToolAppProvider {

        public AppProvider() {
        }

        @Override
        public Class<? extends AbstractConfigurationToolApp> getApplicationClass() {
            return DracoConApp.class;
        }

        @Override
        public String getApplicationName() {
            // The name comes from key "MainTitle" in the info bundle; ResourceBundle throws
            // MissingResourceException if the bundle or the key is absent.
            return ResourceBundle.getBundle("de.welberen.draco.conappgui.resources.info").getString("MainTitle");
        }
    }
    
    /**
     * Paths are relative to the working directory. The live log is renamed to dracocon_ plus
     * today's date in yyyy-MM-dd form, but only if that file does not exist yet, so at most one
     * archive is made per day and later runs that day leave the live log in place.
     */
    private static void backupDracoConLog() {
        final Path logFilePath = Paths.get("log/", "dracocon.log");
        if (Files.exists(logFilePath)) {
            final String dateString = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            final String backupFileName = String.format("dracocon_%s.log", dateString);

            final Path latestBackupFilePath = Paths.get("log/", backupFileName);
            if (!Files.exists(latestBackupFilePath)) {
                // a failed move is only logged
                try {
                      Files.move(logFilePath, latestBackupFilePath);
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex);
                }
            }
        }
        
        final Path logFileFolder = Paths.get("log/");
        try {
            final int maxFileCount = 5;
            // This lists every entry in the folder, including the live log and any other files,
            // sorted oldest first by modification time. A missing folder raises an IOException,
            // which is logged below.
            final List<Path> files = Files.list(logFileFolder)
                    .sorted(Comparator.comparingLong(p -> p.toFile().lastModified()))
                    .collect(Collectors.toList());
            if (files.size() > maxFileCount) {
                // Deletes the oldest entries by modification time. With 7 entries and a limit
                // of 5, the 2 oldest are removed.
                final int count = files.size() - maxFileCount;
                for (int i = 0; i < count; i++) {
                    // If one delete throws, the loop stops and the remaining surplus entries stay
                    // until the next run.
                    Files.delete(files.get(i));
                }
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
    }
    
    private static void startBackDracoConLogScheduler() {
        final LocalDateTime now = LocalDateTime.now();
        // The first run is the next local midnight. For example, at 22:30 the delay is 5400
        // seconds, and every later run follows at a fixed 86400-second period.
        final LocalDateTime nextRun = LocalDate.now().atStartOfDay().plusDays(1);
        final Duration duration = Duration.between(now, nextRun);
        final long initialDelay = duration.getSeconds();
        
        final ScheduledExecutorService scheduler
                = Executors.newScheduledThreadPool(1);

        scheduler.scheduleAtFixedRate(new BackupDracoConLogFileTask(), 
                initialDelay,
                TimeUnit.DAYS.toSeconds(1),
                TimeUnit.SECONDS);
    }
    
    /**
     * Adapter that lets the scheduler call the static archiving method.
     */
    private static final class BackupDracoConLogFileTask implements Runnable {
        @Override
        public void run() {
            DracoConApp.backupDracoConLog();
        }
    }
    
}
