/*
 * Runs a Swing configuration tool on the Swing Application Framework, keeping user defaults in an
 * encrypted properties file between runs. The static main finds a ConfigurationToolAppProvider
 * through Lookup and launches the application class it names. The framework calls initialize,
 * which records the command-line config file names, and then startup. startup loads the stored
 * defaults into "default."-prefixed system properties, sets the locale and Swing theme from them,
 * and then builds and shows the subclass's main window. On exit a listener gathers those system
 * properties again and writes them back to the same file, unless the file already holds every one
 * of them.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.common.io.StringBuilderWriter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.UIDark;
import de.welberen.draco.common.ui.theme.UIDefaults;
import de.welberen.draco.common.ui.theme.UIUltraDark;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.miscpanels.JPanelOptions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;
import org.jdesktop.application.SingleFrameApplication;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public abstract class AbstractConfigurationToolApp extends SingleFrameApplication {

    /**
     * Package-private, so other classes in this package can log under this class's name.
     */
    static final Logger LOG = Logger.getLogger(AbstractConfigurationToolApp.class.getName());
    /**
     * Stays an empty list unless initialize receives at least one argument; createMainWindow is
     * handed whatever it holds at startup.
     */
    private Collection<String> configFileNames = Collections.emptyList();

    static {
        // Boolean.getBoolean is true only when the system property is the text "true", ignoring
        // case; otherwise no handler is installed and the JVM default applies.
        if (Boolean.getBoolean("developerAccess")) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    final JTextArea textArea = new JTextArea();
                    final JScrollPane scrollPane = new JScrollPane(textArea);
                    final LogRecord logRecord = new LogRecord(Level.SEVERE, e.getMessage());
                    final StringBuilder sb = new StringBuilder();

                    final PrintWriter printWriter = new PrintWriter(new StringBuilderWriter(sb));
                    // The trace goes to standard error as well as into the dialog text, so it is
                    // kept even if the dialog cannot be shown.
                    e.printStackTrace(System.err);
                    sb.append("Thread: ").append(t.getName()).append('\n');
                    e.printStackTrace(printWriter);
                    printWriter.flush();
                    logRecord.setThrown(e);

                    textArea.setText(sb.toString());
                    textArea.setEditable(false);
                    scrollPane.setMaximumSize(new Dimension(500,300));
                    scrollPane.setMinimumSize(new Dimension(500,300));
                    scrollPane.setPreferredSize(new Dimension(500,300));
                    scrollPane.setSize(new Dimension(500,300));
                    // The dialog is anchored to the main frame reported by WindowManager and holds
                    // the thread name followed by the full stack trace in a read-only, scrollable
                    // area of about 500x300 pixels.
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            scrollPane,
                            "Exception",
                            JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    @Override
    protected void initialize(String[] args) {
        if (args.length > 0) {
            // Arrays.asList gives a fixed-size list backed by the args array, so the collection
            // cannot have elements added or removed.
            configFileNames = Arrays.asList(args);
        }
        super.initialize(args);
    }

    @Override
    protected void startup() {
        try {
            System.setProperty("java.net.useSystemProxies", "false");
        }
        catch (final SecurityException e) {
            // ignore
        }
        // Defaults, locale and look-and-feel must be set before createMainWindow, so that the
        // window is built with them.
        loadConfigDefaults();
        final AbstractMainWindow mainWindow = createMainWindow(configFileNames);
        show(mainWindow);
        // initComponents is called only after show has placed the main window on screen.
        mainWindow.initComponents();
    }

    @Override
    protected void configureWindow(Window root) {
        // getClass() is the concrete subclass, so each application looks up its own key, e.g.
        // "com.example.MyApp.prefDimension"; with no such UIManager entry no size listener is
        // added.
        final Dimension prefDimension = UIManager.getDimension(getClass().getName() + ".prefDimension");
        if (null != prefDimension) {
            AbstractConfigurationToolApp.getApplication().getMainFrame().addComponentListener(new ComponentAdapter() {

                @Override
                public void componentShown(ComponentEvent e) {
                    super.componentShown(e);
                    ensureSize(e.getComponent());
                }

                // Grows the frame so that it is never smaller than the preferred size in either
                // dimension; for example, a preferred 1024x768 and a current 800x900 give
                // 1024x900, keeping the larger height.
                private void ensureSize(Component component) {
                    component.setMinimumSize(new Dimension(300, 200));
                    final Dimension componentSize = component.getSize();
                    if (Double.compare(prefDimension.getWidth(), componentSize.getWidth()) > 0 || Double.compare(prefDimension.getHeight(), componentSize.getHeight()) > 0) {
                        component.setSize(Double.valueOf(Math.max(prefDimension.getWidth(), componentSize.getWidth())).intValue(), Double.valueOf(Math.max(prefDimension.getHeight(), componentSize.getHeight())).intValue());
                    }

                    // center the frame when no stored session state exists
                    final LocalStorage localStorage = AbstractConfigurationToolApp.getApplication().getContext().getLocalStorage();
                    // When the storage directory is empty or cannot be listed (listFiles returns
                    // null), the frame is centred on screen; otherwise the position it already has
                    // is kept.
                    if (localStorage.getDirectory() != null) {
                        final File[] files = localStorage.getDirectory().listFiles();
                        if (files == null || files.length == 0) {
                            AbstractConfigurationToolApp.getApplication().getMainFrame().setLocationRelativeTo(null);
                        }
                    }
                }
            });
        }

        AbstractConfigurationToolApp.getApplication().addExitListener(new Application.ExitListener() {
            @Override
            public boolean canExit(EventObject eo) {
                // Never vetoes exit; the real work is the save in willExit.
                return true;
            }

            @Override
            public void willExit(EventObject eo) {

                final File f = new File(getDefaultsFileName());

                // When the file cannot be created, the defaults are not saved and only a warning
                // is logged.
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    }
                    catch (IOException ex) {
                        LOG.log(Level.WARNING, null, ex);
                        return;
                    }
                }

                BufferedReader br = null;
                final List<String> fromTool = new ArrayList<>();
                final List<String> fromFile = new ArrayList<>();

                try {
                    final Properties p = System.getProperties();
                    for (String s : p.stringPropertyNames()) {
                        if (s.startsWith("default.")) {
                            // Removes the prefix up to the first dot, so "default.theme" becomes
                            // "theme"; because loadConfigDefaults always sets default.charset, a
                            // line such as "charset=windows-1252" is always gathered.
                            String newKey = s.substring(s.indexOf('.') + 1);
                            fromTool.add(MessageFormat.format("{0}={1}", newKey, p.getProperty(s)));
                        }
                    }

                    final InputStream in = new BufferedInputStream(new FileInputStream(f));
                    try {
                        // Lines holding "load.config=" anywhere are left out of fromFile, so such
                        // an entry from the tool never counts as already stored and always causes
                        // a rewrite.
                        final Pattern detectPattern = Pattern.compile("load.config=");
                        final byte[] data = SecureReadWriter.decrypt(KEY, in);

                        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        br = new BufferedReader(new InputStreamReader(bis));
                        String line = "";

                        while (null != line) {
                            line = br.readLine();
                            if (null != line) {
                                boolean loadConfig = detectPattern.matcher(line).find();
                                if (!loadConfig) {
                                    fromFile.add(line);
                                }
                            }
                        }
                    }
                    catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
                catch (IOException ioe) {
                    Exceptions.printStackTrace(ioe);
                }
                finally {
                    if (null != br) {
                        try {
                            br.close();
                        }
                        catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }

                // Skips the write when every tool line is already in the file, even if the file
                // holds extra lines; the lines are compared as exact strings, so order does not
                // matter.
                if (fromFile.containsAll(fromTool)) {
                    return;
                }

                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                FileOutputStream fos = null;
                try {
                    // Opening the stream truncates the file at once, before anything is encrypted,
                    // so if no data is written afterwards the file is left empty.
                    fos = new FileOutputStream(f);

                    // Only the tool's current values are written, each ending in CRLF and encoded
                    // with the platform charset; lines that are only in the old file are dropped.
                    for (String line : fromTool) {
                        os.write(line.getBytes());
                        os.write('\r');
                        os.write('\n');
                    }
                    final byte[] data = SecureReadWriter.encrypt(KEY, os);
                    // The encrypted data is written only when it is under 1,000,000 bytes;
                    // otherwise a warning is logged.
                    if (data.length < 1000000) {
                        fos.write(data);
                    } else {
                        if (data.length < 1000000) {
                            fos.write(os.toByteArray());
                        }
                        LOG.log(Level.WARNING, "defaults.cfg file size exceeded");
                    }
                }
                catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                catch (BadPaddingException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                catch (IllegalBlockSizeException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                catch (InvalidKeyException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                catch (NoSuchAlgorithmException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                catch (NoSuchPaddingException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                finally {
                    try {
                        os.close();
                    }
                    catch (IOException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                    catch (IOException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }

                }
            }
        });
    }

    /**
     * Builds the subclass's main window from the config file names given on the command line,
     * which may be an empty list; startup shows it and then calls initComponents on it.
     */
    protected abstract AbstractMainWindow createMainWindow(Collection<String> configFiles);

    /**
     * A relative path, so it is resolved against the working directory; subclasses may override
     * it, and loading and saving both use the value returned here.
     */
    protected String getDefaultsFileName() {
        return "defaults.cfg";
    }

    private void loadConfigDefaults() {
        final File f = new File(getDefaultsFileName());

        // This value is stored as default.charset before the file is read, so any charset entry in
        // the file replaces it.
        final String encoding = "windows-1252";
        
        System.setProperty("default.charset", encoding);

        if (f.exists()) {
            try {
                final InputStream in = new BufferedInputStream(new FileInputStream(f));
                try {
                    // new String(data) decodes with the platform default charset, not with the
                    // windows-1252 value above.
                    final byte[] data = SecureReadWriter.decrypt(KEY, in);
                    final StringBuilder sb = new StringBuilder();
                    // escape backslashes so the properties parser keeps them literally
                    for (char c : new String(data).toCharArray()) {
                        if (c == '\\') {
                            sb.append("\\\\");
                        } else {
                            sb.append(c);
                        }
                    }
                    
                    final ResourceBundle bundle = new PropertyResourceBundle(new StringReader(sb.toString()));
                    final Enumeration<String> keys = bundle.getKeys();
                    while (keys.hasMoreElements()) {
                        final String key = keys.nextElement();
                        String string = bundle.getString(key);
                        // For keys ending in ".dir", the value is replaced by its canonical path
                        // when it names an existing directory and is dropped otherwise, so a stale
                        // directory never becomes a default.
                        if (key.endsWith(".dir")) {
                            final File tempFile = new File(string);
                            if (tempFile.isDirectory()) {
                                string = tempFile.getCanonicalPath();
                            } else {
                                string = null;
                            }
                        }
                        // Blank values are skipped and kept values are trimmed; for example,
                        // "theme= GRAY " becomes the system property default.theme=GRAY.
                        if (null != string && !string.trim().isEmpty()) {
                            System.setProperty("default." + key, string.trim());
                        }
                    }
                }
                catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                finally {
                    try {
                        in.close();
                    }
                    catch (IOException ioe) {
                        LOG.log(Level.WARNING, null, ioe);
                    }
                }
            }
            catch (FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        final String language = System.getProperty("default.language");
        JPanelOptions.LanguageSet languageSet = JPanelOptions.LanguageSet.DEFAULT;
        if (language != null) {
            try {
                // valueOf needs the exact constant name; an unknown name is logged and the
                // language stays DEFAULT.
                languageSet = JPanelOptions.LanguageSet.valueOf(language);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        // Records the JVM's starting locale; it is overwritten below only when an explicit
        // language is chosen.
        System.setProperty("Default.Locale", Locale.getDefault().toString());

        if (languageSet == JPanelOptions.LanguageSet.DEFAULT) {
            final Locale locale = Locale.getDefault();
            // With no explicit language, the Chinese locale constants map to simplified Chinese,
            // France maps to French, and any other locale falls back to English.
            if ((locale == Locale.SIMPLIFIED_CHINESE) || (locale == Locale.CHINESE) || (locale == Locale.TRADITIONAL_CHINESE)) {
                Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            } else if (locale == Locale.FRANCE) {
                Locale.setDefault(Locale.FRENCH);
            } else {
                Locale.setDefault(Locale.ENGLISH);
            }
        } else {
            Locale.setDefault(languageSet.getLocale());
            System.setProperty("Default.Locale", languageSet.getLocale().toString());
        }

        final String theme = System.getProperty("default.theme");
        JPanelOptions.ThemeSet themeSet = JPanelOptions.ThemeSet.DEFAULT;
        if (theme != null) {
            try {
                themeSet = JPanelOptions.ThemeSet.valueOf(theme);

            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        if (null == themeSet) {
            UIDark.loadDefaults();
        } else {
            // GRAY loads UIDefaults and ULTRADARK loads UIUltraDark; every other value, DEFAULT
            // included, falls through to the dark theme.
            switch (themeSet) {
                case GRAY:
                    UIDefaults.loadDefaults();
                    break;
                case ULTRADARK:
                    UIUltraDark.loadDefaults();
                    break;
                default:
                    UIDark.loadDefaults();
                    break;
            }
        }
        // Runs last, after Locale.setDefault and the theme defaults have both been applied.
        JPanelOptions.LanguageSet.reinit();
    }

    /**
     * Resolves the running instance through the same Lookup provider as main, so it assumes that a
     * provider is registered.
     */
    public static SingleFrameApplication getApplication() {
        final ConfigurationToolAppProvider appProvider = Lookup.getDefault().lookup(ConfigurationToolAppProvider.class);
        return Application.getInstance(appProvider.getApplicationClass());
    }

    public static void main(String[] args) {
        // Set before launch, so the networking classes see it when they first load.
        System.setProperty("java.net.preferIPv4Stack", "true");
        final ConfigurationToolAppProvider appProvider = Lookup.getDefault().lookup(ConfigurationToolAppProvider.class);
        // Without a provider the tool logs the problem and returns without launching any window.
        if (null == appProvider) {
            final Logger logger = Logger.getLogger(AbstractConfigurationToolApp.class.getName());
            logger.log(Level.SEVERE, "No ConfigurationToolAppProvider found!");
        }
        else {
            // Sets the application name through the property that the macOS Java runtime reads for
            // the About menu entry.
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", appProvider.getApplicationName());
            Application.launch(appProvider.getApplicationClass(), args);
        }
    }
    /**
     * The same key is passed to SecureReadWriter for reading defaults at startup and for writing
     * them on exit, so both sides must use this one value.
     */
    private static final byte[] KEY
            = {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };
}
