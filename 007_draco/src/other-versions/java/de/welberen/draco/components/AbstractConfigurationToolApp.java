/*
 * Base class for single-frame configuration tools. main finds a ConfigurationToolAppProvider
 * through Lookup and launches its application class; initialize keeps the command-line arguments
 * as configuration file names. startup copies a defaults file into "default."-prefixed system
 * properties, then builds the subclass's main window from those names and shows it.
 * configureWindow grows the frame to a preferred size and installs an exit listener that rewrites
 * the load.config entry of the same defaults file from the "FileName" values of PropertyFeatures
 * found in the window and its tabs. When the developerAccess system property is true, uncaught
 * exceptions are also shown in a dialog.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.io.StringBuilderWriter;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;
import org.jdesktop.application.SingleFrameApplication;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

public abstract class AbstractConfigurationToolApp extends SingleFrameApplication {

  static final Logger LOG = Logger.getLogger(AbstractConfigurationToolApp.class.getName());

  static {
    // Runs once at class load; Boolean.getBoolean reads the system property and is true only for
    // the text "true", ignoring case.
    if (Boolean.getBoolean("developerAccess")) {
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
          final JTextArea jta = new JTextArea();
          final JScrollPane js = new JScrollPane(jta);
          final LogRecord logRecord = new LogRecord(Level.SEVERE, e.getMessage());

          final StringBuilder sb = new StringBuilder();
          final PrintWriter printWriter = new PrintWriter(new StringBuilderWriter(sb));
          // The trace goes to standard error unchanged, while the dialog text gets the thread name
          // before it.
          e.printStackTrace(System.err);
          sb.append("Thread: ").append(t.getName()).append('\n');
          e.printStackTrace(printWriter);
          printWriter.flush();
          logRecord.setThrown(e);
          jta.setText(sb.toString());

          jta.setEditable(false);
          js.setMaximumSize(new Dimension(500, 300));
          js.setMinimumSize(new Dimension(500, 300));
          js.setPreferredSize(new Dimension(500, 300));
          js.setSize(new Dimension(500, 300));

          // The dialog is parented on the main frame known to WindowManager.
          JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                  js, "Exception", JOptionPane.ERROR_MESSAGE);
        }
      });
    }
  }

  /**
   * Stays empty when no arguments are given; initialize replaces it with the arguments in
   * command-line order.
   */
  private Collection<String> configFileNames = Collections.emptyList();

  @Override
  protected void initialize(final String[] args) {
    if (args.length > 0) {
      configFileNames = Arrays.asList(args);
    }
    // The arguments are captured before the superclass initialization runs.
    super.initialize(args);
  }

  @Override
  protected void startup() {
    try {
      // A SecurityException here only skips this setting; startup continues.
      System.setProperty("java.net.useSystemProxies", "false");
    }
    catch (SecurityException ignoreException) {
      // ignored if the property may not be changed
    }

    // Defaults are loaded before the window is created, so createMainWindow and initComponents can
    // read the default.* properties.
    loadConfigDefaults();
    final AbstractMainWindow mainWindow = createMainWindow(configFileNames);
    show(mainWindow);
    mainWindow.initComponents();
  }

  @Override
  protected void configureWindow(final Window root) {
    // The key uses the runtime subclass name, so each tool can define its own ".prefDimension" in
    // UIManager defaults; without it no size listener is added.
    final Dimension prefDimension = UIManager.getDimension(getClass().getName() + ".prefDimension");
    if (null != prefDimension) {
      getApplication().getMainFrame().addComponentListener(new ComponentAdapter() {
        @Override
        public void componentShown(ComponentEvent e) {
          super.componentShown(e);
          ensureSize(e.getComponent());
        }

        private void ensureSize(Component component) {
          // The 300x200 minimum applies on every show, independent of the preferred dimension.
          component.setMinimumSize(new Dimension(300, 200));
          final Dimension componentSize = component.getSize();
          // Only grows the frame, each axis separately: preferred 800x600 and current 640x700 give
          // 800x700.
          if (Double.compare(prefDimension.getWidth(), componentSize.getWidth()) > 0
                  || Double.compare(prefDimension.getHeight(), componentSize.getHeight()) > 0) {

            component.setSize(Double.valueOf(Math.max(prefDimension.getWidth(), componentSize.getWidth())).intValue(),
                    Double.valueOf(Math.max(prefDimension.getHeight(), componentSize.getHeight())).intValue());
          }
          // The frame is centred only when the local storage directory exists and is empty or
          // can't be listed.
          final LocalStorage localStorage = getApplication().getContext().getLocalStorage();
          if (localStorage.getDirectory() != null) {
            final File[] files = localStorage.getDirectory().listFiles();
            if (files == null || files.length == 0) {
              getApplication().getMainFrame().setLocationRelativeTo(null);
            }
          }
        }
      });
    }

    getApplication().addExitListener(new Application.ExitListener() {
      @Override
      public boolean canExit(EventObject eo) {
        // Never vetoes exiting; all work happens in willExit.
        return true;
      }

      @Override
      public void willExit(EventObject eo) {
        final File f = new File(getDefaultsFileName());
        // Nothing is written back unless the defaults file exists in the working directory.
        if(!f.exists()) return;

        final List<String> fileNames = new ArrayList<>();
        // The HashSet drops PropertyFeature instances reachable through several lookups, but it
        // also makes the order of the written names unspecified.
        for(PropertyFeature propertyFeature : new HashSet<>(getAllTabsLookup().lookupAll(PropertyFeature.class))) {
          final String fileName = propertyFeature.getValue("FileName", String.class);
          if(null != fileName) {
            fileNames.add(fileName);
          }
        }

        BufferedReader br = null;
        final List<String> lines = new ArrayList<>();

        boolean rewrite = false;
        try {
          // Any line containing "load.config=" anywhere is dropped and marks the file for
          // rewriting; all other lines are kept in order.
          final Pattern detectPattern = Pattern.compile("load.config=");
          br = new BufferedReader(new FileReader(f));
          String line = "";
          while(null != line) {
            line = br.readLine();
            if(null != line) {
              final boolean loadConfig = detectPattern.matcher(line).find();
              rewrite = rewrite || loadConfig;
              if(!loadConfig) {
                lines.add(line);
              }
            }
          }
        } catch(IOException ioe) {
          Exceptions.printStackTrace(ioe);
        } finally {
          if(null != br) {
            try {
              br.close();
            } catch(IOException ex) {
              Exceptions.printStackTrace(ex);
            }
          }
        }
        // The file is left untouched when it had no load.config line and there is nothing new to
        // write.
        if(!rewrite && fileNames.isEmpty()) return;

        PrintWriter w = null;
        try {
          // Opening a PrintWriter on the file truncates it, so the kept lines are written back
          // first.
          w = new PrintWriter(f);
          for(String line : lines) {
            w.println(line);
          }
          if(!fileNames.isEmpty()) {
            final Pattern whitespacePattern = Pattern.compile("\\s");
            // Writes one line with the names joined by File.pathSeparator, e.g.
            // "load.config=a.cfg;b.cfg" on Windows, matching the split in loadConfigDefaults.
            w.append("load.config=");
            for(Iterator<String> it = fileNames.iterator(); it.hasNext(); ) {
              final String fileName = it.next();
              if(whitespacePattern.matcher(fileName).find()) {
                w.append(fileName);
              } else {
                w.print(fileName);
              }
              if(it.hasNext()) {
                w.print(File.pathSeparator);
              }
            }
            w.println();
          }
          w.flush();
        } catch(IOException ioe) {
          Exceptions.printStackTrace(ioe);
        } finally {
          if(null != w) {
            w.close();
          }
        }
      }

      // Combines the WindowManager lookup with the non-null lookup of every tab that is a
      // Lookup.Provider, so features from all tabs are queried at once.
      private Lookup getAllTabsLookup() {
        final Collection<Lookup> lookups = new ArrayList<>();
        lookups.add(WindowManager.getInstance().getLookup());
        for(Component component : getTabbedPane().getComponents()) {
          if(component instanceof Lookup.Provider) {
            final Lookup lookup = Lookup.Provider.class.cast(component).getLookup();
            if(null != lookup) {
              lookups.add(lookup);
            }
          }
        }
        return new ProxyLookup(lookups.toArray(new Lookup[lookups.size()]));
      }

      private JTabbedPane getTabbedPane() {
        // Requires the main view component to be a JTabbedPane; otherwise the cast throws
        // ClassCastException during exit.
        return JTabbedPane.class.cast(getApplication().getMainView().getComponent());
      }
    });
  }

  protected abstract AbstractMainWindow createMainWindow(Collection<String> configFiles);

  /**
   * A relative name, so it resolves against the working directory; subclasses may override it.
   */
  protected String getDefaultsFileName() {
    return "defaults.cfg";
  }

  private void loadConfigDefaults() {
    final File f = new File(getDefaultsFileName());
    // Set even when no defaults file exists.
    System.setProperty("default.charset", "windows-1252");

    if (f.exists()) {
      InputStream in = null;
      try {
        in = new BufferedInputStream(new FileInputStream(f));

        // backslashes are doubled so that Windows paths survive
        // the property parsing of the bundle
        StringBuilder sb = new StringBuilder();
        boolean hasMore = true;
        while (hasMore) {
          // Each byte becomes one char, so the file is read as single-byte text. Doubling the
          // backslashes also makes any escape written in the file come out literally, e.g. C:\data
          // stays C:\data.
          int c = in.read();
          if (c == -1) {
            hasMore = false;
          } else {
            if (c == '\\') {
              sb.append("\\\\");
            } else {
              sb.append((char) c);
            }
          }
        }

        final ResourceBundle bundle = new PropertyResourceBundle(new StringReader(sb.toString()));
        final Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
          final String key = keys.nextElement();
          String string = bundle.getString(key);
          // Keys ending in ".dir" keep only an existing directory, stored as its canonical path;
          // any other value is dropped.
          if (key.endsWith(".dir")) {
            File tempFile = new File(string);
            if (tempFile.isDirectory()) {
              string = tempFile.getCanonicalPath();
            } else {
              string = null;
            }
          } else if (key.equals("load.config")) {
            // Entries that are not existing regular files are skipped; if none remain the value is
            // empty and no property is set.
            final String[] configFiles = string.split(File.pathSeparator);
            final StringBuilder sbConfig = new StringBuilder();
            for (String configFile : configFiles) {
              final File tempFile = new File(configFile);
              if (tempFile.isFile()) {
                if (sbConfig.length() > 0) {
                  sbConfig.append(File.pathSeparator);
                }
                sbConfig.append(tempFile.getCanonicalPath());
              }
            }
            string = sbConfig.toString();
          }
          // Blank values are skipped; e.g. key "work.dir" becomes system property
          // "default.work.dir" with its trimmed value.
          if (null != string && !string.trim().isEmpty()) {
            System.setProperty("default." + key, string.trim());
          }
        }
      } catch (IOException ioe) {
        // An IOException partway through keeps the properties already set from earlier keys.
        Exceptions.printStackTrace(ioe);
      } finally {
        if (null != in) {
          try {
            in.close();
          } catch (IOException ioe) {
            LOG.log(Level.WARNING, null, ioe);
          }
        }
      }
    }
  }

  public static SingleFrameApplication getApplication() {
    @SuppressWarnings("unchecked")
    final Class<? extends SingleFrameApplication> applicationClass = Lookup.getDefault().lookup(ConfigurationToolAppProvider.class).getApplicationClass();
    return (SingleFrameApplication) Application.getInstance(applicationClass);
  }

  /**
   * Main method launching the {@code Application}.
   */
  public static void main(String[] args) {
    // Set before launch so networking code created during startup prefers IPv4.
    System.setProperty("java.net.preferIPv4Stack", "true");

    final ConfigurationToolAppProvider appProvider = Lookup.getDefault().lookup(ConfigurationToolAppProvider.class);
    if (null == appProvider) {
      // Without a provider nothing is launched and main returns after logging.
      Logger.getLogger(AbstractConfigurationToolApp.class.getName()).log(Level.SEVERE, "No ConfigurationToolAppProvider found!");
    } else {
      // The about-menu name property is set to the provider's application name before the
      // application class starts.
      System.setProperty("com.apple.mrj.application.apple.menu.about.name", appProvider.getApplicationName());
      launch(appProvider.getApplicationClass(), args);
    }
  }
}
