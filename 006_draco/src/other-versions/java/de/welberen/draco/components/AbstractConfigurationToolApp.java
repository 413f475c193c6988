/*
 * Starts the configuration tool: main() finds a ConfigurationToolAppProvider through the default
 * Lookup and launches its application class. At launch, command-line arguments become the config
 * file names, defaults.cfg is parsed into "default.*" system properties, and the main window is
 * created, shown and filled. On exit, the "FileName" values of the open tabs are written back into
 * defaults.cfg as its load.config entry, so the next start without arguments reopens them.
 * defaults.cfg is read and written relative to the working directory.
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

    /**
     * Package-visible logger; here it only records a failure to close defaults.cfg after reading.
     */
    final static Logger LOG = Logger.getLogger(AbstractConfigurationToolApp.class.getName());

    /**
     * Stays an empty list when no command-line arguments are given, so the main window can fall
     * back to the default.load.config property.
     */
    private Collection<String> configFileNames = Collections.emptyList();

    static {
        // Boolean.getBoolean reads a system property, so the dialog handler is installed only when
        // the JVM runs with -DdeveloperAccess=true, once per class load.
        if (Boolean.getBoolean("developerAccess")) {
            // The trace goes to System.err and also into a read-only 500x300 text area headed
            // "Thread: <name>", shown in a modal error dialog over the main frame.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    JTextArea jta = new JTextArea();
                    JScrollPane js = new JScrollPane(jta);
                    LogRecord logRecord = new LogRecord(Level.SEVERE, e.getMessage());
                    StringBuilder sb = new StringBuilder();
                    PrintWriter printWriter = new PrintWriter(new StringBuilderWriter(sb));
                    e.printStackTrace(System.err);
                    sb.append("Thread: ").append(t.getName()).append('\n');
                    e.printStackTrace(printWriter);
                    // Flushed before sb is read so that everything printed through printWriter has
                    // reached the builder.
                    printWriter.flush();
                    logRecord.setThrown(e);
                    jta.setText(sb.toString());
                    jta.setEditable(false);
                    js.setMaximumSize(new Dimension(500, 300));
                    js.setMinimumSize(new Dimension(500, 300));
                    js.setPreferredSize(new Dimension(500, 300));
                    js.setSize(new Dimension(500, 300));
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), js, "Exception", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    @Override
    protected void initialize(final String[] args) {
        // Arrays.asList wraps the arguments as a fixed-size list; each element is later handed to
        // loadConfig unchanged.
        if (args.length > 0) {
            configFileNames = Arrays.asList(args);
        }
        super.initialize(args);
    }

    @Override
    protected void startup() {
        try {
            // A SecurityException is swallowed so that startup still goes on where system
            // properties may not be set.
            System.setProperty("java.net.useSystemProxies", "false");
        } catch (SecurityException ignoreException) {
        }

        // Must run before createMainWindow: initComponents reads default.load.config and
        // default.fontsize, which only exist after this call.
        loadConfigDefaults();

        final AbstractMainWindow mainWindow = createMainWindow(configFileNames);
        // The window is shown first; its content, actions and configs are built afterwards by
        // initComponents.
        show(mainWindow);
        mainWindow.initComponents();
    }

    @Override
    protected void configureWindow(Window root) {
        // The size comes from the UIManager key "<concrete class name>.prefDimension"; without it
        // no size listener is added.
        final Dimension prefDimension = UIManager.getDimension(getClass().getName() + ".prefDimension");
        if (null != prefDimension) {
            getApplication().getMainFrame().addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    super.componentShown(e);
                    ensureSize(e.getComponent());
                }

                private void ensureSize(Component component) {
                    // Whenever the frame is shown it gets a 300x200 minimum and grows per axis to
                    // at least the preferred size. For example, preferred 800x600 and current
                    // 1024x400 give 1024x600.
                    component.setMinimumSize(new Dimension(300, 200));
                    Dimension componentSize = component.getSize();
                    if (Double.compare(prefDimension.getWidth(), componentSize.getWidth()) > 0
                            || Double.compare(prefDimension.getHeight(), componentSize.getHeight()) > 0) {
                        component.setSize(
                                Double.valueOf(Math.max(prefDimension.getWidth(), componentSize.getWidth())).intValue(),
                                Double.valueOf(Math.max(prefDimension.getHeight(), componentSize.getHeight())).intValue()
                        );
                    }

                    // The frame is centered on screen only when the local storage directory is
                    // known and holds no files, or cannot be listed.
                    LocalStorage localStorage = getApplication().getContext().getLocalStorage();
                    if (localStorage.getDirectory() != null) {
                        File[] files = localStorage.getDirectory().listFiles();
                        if (files == null || files.length == 0) {
                            getApplication().getMainFrame().setLocationRelativeTo(null);
                        }
                    }
                }
            });
        }
        // remember lastly loaded configuration file(s)
        getApplication().addExitListener(new org.jdesktop.application.Application.ExitListener() {

            @Override
            public boolean canExit(EventObject eo) {
                // Never vetoes the exit.
                return true;
            }

            @Override
            public void willExit(EventObject eo) {
                // Nothing is written unless defaults.cfg already exists.
                final File f = new File("defaults.cfg");
                if (!f.exists()) {
                    return;
                }
                // collect filenames:
                final List<String> fileNames = new ArrayList<String>();
                // The HashSet drops repeated feature instances that appear in several lookups.
                // Equal file names from different features are still kept twice.
                for (PropertyFeature propertyFeature : new HashSet<PropertyFeature>(getAllTabsLookup().lookupAll(PropertyFeature.class))) {
                    final String fileName = propertyFeature.getValue("FileName", String.class);
                    if (null != fileName) {
                        fileNames.add(fileName);
                    }
                }
                // read current defaults:
                BufferedReader br = null;
                final List<String> lines = new ArrayList<String>();
                boolean rewrite = false;
                try {
                    // find() matches "load.config=" anywhere in a line, so every line containing
                    // it is removed and the rest are kept in order.
                    final Pattern detectPattern = Pattern.compile("load.config=");
                    br = new BufferedReader(new FileReader(f));
                    String line = "";
                    while (null != line) {
                        line = br.readLine();
                        if (null != line) {
                            final boolean loadConfig = detectPattern.matcher(line).find();
                            // Set when an old load.config line was removed, so the file must be
                            // rewritten even when no tab has a file name.
                            rewrite = rewrite || loadConfig;
                            if (!loadConfig) {
                                lines.add(line);
                            }
                        }
                    }
                } catch (IOException ioe) {
                    Exceptions.printStackTrace(ioe);
                } finally {
                    if (null != br) {
                        try {
                            br.close();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
                // If no load.config line existed and no tab has a file, the file is left
                // untouched.
                if (!rewrite && fileNames.isEmpty()) {
                    return;
                }
                // write defaults:
                PrintWriter w = null;
                try {
                    // Opening the PrintWriter truncates defaults.cfg; the kept lines are written
                    // back before the new entry.
                    w = new PrintWriter(f);
                    for (String line : lines) {
                        w.println(line);
                    }
                    if (!fileNames.isEmpty()) {
                        final Pattern whitespacePattern = Pattern.compile("\\s");
                        w.append("load.config=");
                        for (Iterator<String> it = fileNames.iterator(); it.hasNext();) {
                            final String fileName = it.next();
                            if (whitespacePattern.matcher(fileName).find()) {
                                w.append(fileName);
                            } else {
                                w.print(fileName);
                            }
                            if (it.hasNext()) {
                                // Names are joined by the platform path separator. Two tabs
                                // holding a.cfg and b.cfg on Unix give "load.config=a.cfg:b.cfg".
                                w.print(File.pathSeparator);
                            }
                        }
                        w.println();
                    }
                    w.flush();
                } catch (IOException ioe) {
                    Exceptions.printStackTrace(ioe);
                } finally {
                    if (null != w) {
                        w.close();
                    }
                }

            }

            // Gathers the WindowManager lookup plus the lookup of every tab component that is a
            // Lookup.Provider with a non-null lookup.
            private Lookup getAllTabsLookup() {
                final Collection<Lookup> lookups = new ArrayList<Lookup>();
                lookups.add(WindowManager.getInstance().getLookup());
                for (Component component : getTabbedPane().getComponents()) {
                    if (component instanceof Lookup.Provider) {
                        final Lookup lookup = Lookup.Provider.class.cast(component).getLookup();
                        if (null != lookup) {
                            lookups.add(lookup);
                        }
                    }
                }
                // The ProxyLookup merges them, so lookupAll returns PropertyFeature instances from
                // all tabs and the window manager together.
                return new ProxyLookup(lookups.toArray(new Lookup[lookups.size()]));
            }

            private JTabbedPane getTabbedPane() {
                // Requires the main view's component to be a JTabbedPane; otherwise the cast
                // throws ClassCastException.
                return JTabbedPane.class.cast(getApplication().getMainView().getComponent());
            }
        });
    }

    /**
     * Subclasses build their concrete main window; startup passes the names taken from the command
     * line, which may be empty.
     */
    protected abstract AbstractMainWindow createMainWindow(Collection<String> configFileNames);

    /**
     * Turns each entry of defaults.cfg into a "default.<key>" system property. ".dir" values must
     * name existing directories and are canonicalised. load.config keeps only the listed paths
     * that are existing files. Empty results are not set.
     */
    private void loadConfigDefaults() {
        final File f = new File("defaults.cfg");
        if (f.exists()) {
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(f));
                final StringBuilder sb = new StringBuilder();
                boolean hasMore = true;
                while (hasMore) {
                    // The file is read one byte at a time, and each byte becomes one char.
                    final int c = in.read();
                    if (c == -1) {
                        hasMore = false;
                    } else if (c == '\\') {
                        // Each backslash is doubled before parsing because the properties format
                        // treats backslash as an escape. A Windows path like C:\cfg\a.cfg
                        // therefore keeps its backslashes, including in paths that willExit wrote
                        // unescaped.
                        sb.append("\\\\");
                    } else {
                        sb.append((char) c);
                    }
                }
                // PropertyResourceBundle applies the usual properties syntax to the prepared text;
                // a later duplicate key replaces an earlier one.
                final ResourceBundle bundle = new PropertyResourceBundle(new StringReader(sb.toString()));
                final Enumeration<String> keys = bundle.getKeys();
                while (keys.hasMoreElements()) {
                    final String key = keys.nextElement();
                    String string = bundle.getString(key);
                    // A ".dir" value that is not an existing directory becomes null and is skipped
                    // below.
                    if (key.endsWith(".dir")) {
                        final File tempFile = new File(string);
                        if (tempFile.isDirectory()) {
                            string = tempFile.getCanonicalPath();
                        } else {
                            string = null;
                        }
                    } else if (key.equals("load.config")) {
                        // a filepath or a list of configfilepaths - keep only existing files
                        final String[] configFiles = string.split(File.pathSeparator);
                        final StringBuilder sbConfig = new StringBuilder();
                        // Missing files are dropped. With "a.cfg;gone.cfg" on Windows and only
                        // a.cfg present, the result is just the canonical path of a.cfg; if none
                        // exist, the empty result sets nothing.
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
                    // Values are trimmed before being stored; keys are used exactly as read.
                    if (null != string && !string.trim().isEmpty()) {
                        System.setProperty("default." + key, string.trim());
                    }
                }
            } catch (IOException ioe) {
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
        // The application class comes from the ConfigurationToolAppProvider in the default Lookup,
        // the same provider used by main.
        return Application.getInstance(Lookup.getDefault().lookup(ConfigurationToolAppProvider.class).getApplicationClass());
    }

    public static void main(String[] args) {
        // Set before launch so networking code started by the application prefers IPv4 sockets.
        System.setProperty("java.net.preferIPv4Stack", "true");
        final ConfigurationToolAppProvider appProvider = Lookup.getDefault().lookup(ConfigurationToolAppProvider.class);
        // Without a provider, only a SEVERE log entry is written and no application starts.
        if (null == appProvider) {
            Logger.getLogger(AbstractConfigurationToolApp.class.getName()).log(Level.SEVERE, "No ConfigurationToolAppProvider found!");
        } else {
            // Sets the About-menu name used by the macOS Java runtime to the provider's
            // application name.
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", appProvider.getApplicationName());
            launch(appProvider.getApplicationClass(), args);
        }
    }
}
