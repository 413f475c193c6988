/*
 * Base Swing application on the jdesktop SingleFrameApplication lifecycle. initialize decrypts a
 * defaults file into 'default.'-prefixed system properties and fixes the default locale. startup
 * then applies the theme named by those properties and lets a subclass build the main window from
 * the command-line file names. configureWindow enforces a preferred frame size and registers an
 * exit hook that encrypts the current 'default.' properties back into the file, unless the file
 * already holds them all. System properties are the state these steps share, so defaults must be
 * loaded before the theme or window is touched.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.common.io.StringBuilderWriter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.UIDark;
import de.welberen.draco.common.ui.theme.UIDefaults;
import de.welberen.draco.common.ui.theme.UIUltraDark;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.miscpanels.JPanelOptions.LanguageSet;
import de.welberen.draco.components.miscpanels.JPanelOptions.ThemeSet;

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
    
    static final System.Logger LOG = System.getLogger(AbstractConfigurationToolApp.class.getName());
    /**
     * File names handed to createMainWindow; the list stays empty unless initialize receives
     * arguments.
     */
    private Collection<String> configFileNames =  Collections.emptyList();
    
    /**
     * SecureReadWriter uses the same key to decrypt in loadConfigDefaults and to encrypt in
     * willExit, so both sides must keep using this one array.
     */
    private static final byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    static {
        // Boolean.getBoolean reads the system property 'developerAccess', so the dialog handler is
        // installed only when the JVM starts with it set to true, and only once, when the class
        // loads.
        if (Boolean.getBoolean("developerAccess")) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    final JTextArea jta = new JTextArea();
                    final JScrollPane js = new JScrollPane(jta);
                    final LogRecord logRecord = new LogRecord(Level.SEVERE, e.getMessage());
                    final StringBuilder sb = new StringBuilder();

                    final PrintWriter printWriter = new PrintWriter(new StringBuilderWriter(sb));
                    // The trace goes to standard error as is, and into the dialog text after a
                    // 'Thread: name' line.
                    e.printStackTrace(System.err);
                    sb.append("Thread: ").append(t.getName()).append('\n');
                    e.printStackTrace(printWriter);
                    printWriter.flush();
                    // place the exeption in the logRecord should it be logged at any point
                    logRecord.setThrown(e);
                    jta.setText(sb.toString());
                    jta.setEditable(false);
                    // Setting every size hint pins the scroll pane at 500x300, so a long trace
                    // scrolls instead of growing the dialog.
                    js.setMaximumSize(new Dimension(500, 300));
                    js.setMinimumSize(new Dimension(500, 300));
                    js.setPreferredSize(new Dimension(500, 300));
                    js.setSize(new Dimension(500, 300));
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), js, "Exception", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    @Override
    protected void initialize(String[] args) {
        // Runs before anything else so that the 'default.' properties and the locale exist before
        // startup reads 'default.theme'.
        loadConfigDefaults();

        if (args.length > 0) {
            // Arrays.asList gives a fixed-size view of args.
            configFileNames = Arrays.asList(args);
        }

        super.initialize(args);
    }

    @Override
    protected void startup() {
        try {
            // Stops the JVM from using the operating system's proxy settings. If a SecurityManager
            // refuses the change, it is ignored and startup continues.
            System.setProperty("java.net.useSystemProxies", "false");
        } catch (SecurityException ignore) {
        }

        loadTheme();

        // initialize application in subclass
        final AbstractMainWindow mainWindow = createMainWindow(configFileNames);
        // The window is shown first and only then builds its components through initComponents.
        show(mainWindow);
        mainWindow.initComponents();
    }

    @Override
    protected void configureWindow(final Window root) {
        // The key is the full name of the runtime subclass plus '.prefDimension'. Without such a
        // UIManager entry, no size listener is added.
        final Dimension prefDimension = UIManager.getDimension(getClass().getName() + ".prefDimension");
        if (null != prefDimension) {
            getApplication().getMainFrame().addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(final ComponentEvent e) {
                    super.componentShown(e);
                    ensureSize(e.getComponent());
                }
                
                private void ensureSize(final Component component) {
                    component.setMinimumSize(new Dimension(300, 200));
                    final Dimension componentSize = component.getSize();
                    // Grows the frame only on the axes where it is smaller: a preferred 800x600
                    // with a current 1000x500 gives 1000x600. A frame at least as large on both
                    // axes keeps its size.
                    if (Double.compare(prefDimension.getWidth(), componentSize.getWidth()) > 0 || Double.compare(prefDimension.getHeight(), componentSize.getHeight()) > 0) {
                        component.setSize(Double.valueOf(Math.max(prefDimension.getWidth(), componentSize.getWidth())).intValue(), Double.valueOf(Math.max(prefDimension.getHeight(), componentSize.getHeight())).intValue());
                    }
                    final LocalStorage localStorage = AbstractConfigurationToolApp.getApplication().getContext().getLocalStorage();
                    // An empty or unlistable local storage directory is treated as nothing stored
                    // yet, and the frame is centred on screen. Otherwise the location is left
                    // alone.
                    if (localStorage.getDirectory() != null) {
                        final File[] files = localStorage.getDirectory().listFiles();
                        if (files == null || files.length == 0) {
                            AbstractConfigurationToolApp.getApplication().getMainFrame().setLocationRelativeTo(null);
                        }
                    }
                }
            });
        }
        
        getApplication().addExitListener(new Application.ExitListener() {
            @Override
            public boolean canExit(EventObject eo) {
                // Never vetoes exit; willExit does the saving.
                return true;
            }

            @Override
            public void willExit(final EventObject eo) {
                // The default name is relative, so it resolves against the process working
                // directory.
                final File f = new File(getDefaultsFileName());
                if (!f.exists()) {
                    try {
                        // If the file cannot be created, a warning is logged and nothing is saved.
                        f.createNewFile();
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                        return;
                    }
                }
                BufferedReader br = null;  
                List<String> fromTool = new ArrayList<>();
                List<String> fromFile = new ArrayList<>();
                try {  
                    final Properties p = System.getProperties();
                    // The comparison set always has at least the 'charset' line, because
                    // loadConfigDefaults always sets 'default.charset'.
                    for (String key : p.stringPropertyNames()) {
                        if (key.startsWith("default.")) {
                            String newKey = key.substring(key.indexOf('.') + 1);
                            // Strips the prefix: 'default.theme' with value GRAY becomes
                            // 'theme=GRAY', the same key=value form that loadConfigDefaults
                            // parses.
                            fromTool.add(MessageFormat.format("{0}={1}", newKey, p.getProperty(key)));
                        }
                    }
                    InputStream in = new BufferedInputStream(new FileInputStream(f));
                    try {
                        // Lines containing 'load.config=' anywhere are kept out of fromFile, so
                        // they never count toward the comparison below.
                        final Pattern detectPattern = Pattern.compile("load.config=");
                        // If decryption throws, the error is logged and fromFile stays empty. The
                        // check below then fails unless fromTool is empty too, and the file is
                        // rewritten.
                        final byte[] data = SecureReadWriter.decrypt(KEY, in);
                        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        
                        br = new BufferedReader(new InputStreamReader(bis));  
                        String line = "";
                        while(null != line) {  
                            line = br.readLine();
                            if (null != line) {
                                boolean loadConfig = detectPattern.matcher(line).find();
                                if (!loadConfig) {
                                    fromFile.add(line);
                                }
                            }
                        }  
                    } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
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
                // Skips writing when every current line already appears in the file, in any order;
                // extra lines in the file do not force a write. For example, a file with
                // theme=GRAY and language=X compared against just theme=GRAY is left untouched.
                // The check must come first, because opening the output stream below truncates the
                // file.
                if (fromFile.containsAll(fromTool)) {
                    return;
                }
                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                FileOutputStream fos = null;
                try {
                    // Truncates the file from this point on, even if nothing gets written
                    // afterwards.
                    fos = new FileOutputStream(f);
                    for (String line : fromTool) {
                        // getBytes uses the platform charset, and loadConfigDefaults decodes with
                        // new String(data), also the platform charset, so both sides agree only on
                        // the same platform.
                        os.write(line.getBytes());
                        // CRLF line ends; BufferedReader.readLine and PropertyResourceBundle both
                        // accept them.
                        os.write('\r');
                        os.write('\n');
                    }
                    final byte[] data = SecureReadWriter.encrypt(KEY, os);
                    // Only encrypted output under 1,000,000 bytes is written. Larger output writes
                    // nothing, so the file just truncated stays empty, and only a warning is
                    // logged.
                    if (data.length < 1000000) {
                        fos.write(data);
                    } else {                      
                        if (data.length < 1000000) {
                            fos.write(os.toByteArray());
                        }
                        LOG.log(System.Logger.Level.WARNING, "defaults.cfg file size exceeded");
                    }
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (BadPaddingException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (IllegalBlockSizeException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (InvalidKeyException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (NoSuchAlgorithmException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (NoSuchPaddingException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } finally {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                }
            }
        });
    }

    /**
     * Subclass hook called from startup with the command-line file names, or an empty list. The
     * returned window is shown before its initComponents runs.
     */
    protected abstract AbstractMainWindow createMainWindow(Collection<String> fileNames);

    /**
     * Overridable file name, read in initialize and rewritten on exit.
     */
    protected String getDefaultsFileName() {
        return "defaults.cfg";
    }
    
    private void loadConfigDefaults() {
        final File f = new File(getDefaultsFileName());
        // Set before the file is read, so a 'charset' entry in the file replaces it.
        System.setProperty("default.charset", "windows-1252");
        if (f.exists()) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(f));
                try {
                    final byte[] data = SecureReadWriter.decrypt(KEY, in);
                    final StringBuilder sb = new StringBuilder();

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
                        // Keys ending in '.dir' must name an existing directory and are stored as
                        // its canonical path. Otherwise they are dropped, and since willExit
                        // writes only what is in the properties, a dropped key vanishes from the
                        // file on the next rewrite.
                        if (key.endsWith(".dir")) {
                            final File tempFile = new File(string);
                            if (tempFile.isDirectory()) {
                                string = tempFile.getCanonicalPath();
                            } else {
                                string = null; // do not add this
                            }
                        }
                        // Blank values are skipped and the rest trimmed; each is stored as
                        // 'default.<key>', the prefix willExit strips again.
                        if (null != string && !string.trim().isEmpty()) {
                            System.setProperty("default." + key, string.trim());
                        }
                    }                    
                } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                        LOG.log(System.Logger.Level.WARNING, "", ioe);
                    }
                }
            } catch (FileNotFoundException ex) {
               LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        final String language = System.getProperty("default.language");
        LanguageSet languageSet = LanguageSet.DEFAULT;
        if (language != null) {
            try {
                // valueOf needs the exact constant name. An unknown value is logged and DEFAULT
                // stays.
                languageSet = LanguageSet.valueOf(language);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        // Records the operating system's locale before it may be replaced below; an explicit
        // language overwrites it with the chosen locale.
        System.setProperty("Default.Locale", Locale.getDefault().toString());
        if (languageSet == LanguageSet.DEFAULT) {
            final Locale locale = Locale.getDefault();
            // With no language chosen, Chinese locales map to simplified Chinese, FRANCE to
            // FRENCH, JAPAN stays JAPAN, and everything else becomes ENGLISH. The tests use ==,
            // that is instance identity, not equals.
            if (locale == Locale.SIMPLIFIED_CHINESE || locale == Locale.CHINESE || locale == Locale.TRADITIONAL_CHINESE) {
                Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            } else if (locale == Locale.FRANCE) {
                Locale.setDefault(Locale.FRENCH);
            } else if (locale == Locale.JAPAN) {
                Locale.setDefault(Locale.JAPAN);
            } else {
                Locale.setDefault(Locale.ENGLISH);
            }
        } else {
            Locale.setDefault(languageSet.getLocale());
            System.setProperty("Default.Locale", languageSet.getLocale().toString());
        }
        // Runs only once the default locale is final.
        LanguageSet.reinit();
    }
    
    private void loadTheme() {
        final String theme = System.getProperty("default.theme");
        ThemeSet themeSet = ThemeSet.DEFAULT;
        if (theme != null) {
            try {
                themeSet = ThemeSet.valueOf(theme);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        // GRAY and ULTRADARK load their own defaults; DEFAULT, any other constant and an unknown
        // name all fall back to UIDark.
        if (null == themeSet) {
            UIDark.loadDefaults();
        } else switch (themeSet) {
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

    public static SingleFrameApplication getApplication() {
        // Resolves the concrete application class through the ConfigurationToolAppProvider
        // registered in the default Lookup. With no provider registered the lookup yields null,
        // and this call throws NullPointerException.
        return Application.getInstance(Lookup.getDefault().lookup(ConfigurationToolAppProvider.class).getApplicationClass());
    }

    public static void main(String[] args) {
        // Set before launch so they are in place before networking or AWT read them.
        System.setProperty("java.net.preferIPv4Stack", "true");
        // force text antialiasing on japanese systems
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            System.setProperty("awt.useSystemAAFontSettings", "on");
        }

        final ConfigurationToolAppProvider appProvider = Lookup.getDefault().lookup(ConfigurationToolAppProvider.class);
        // Without a provider there is no class to launch, so main only logs the error and returns.
        if (null == appProvider) {
            LOG.log(System.Logger.Level.ERROR, "No ConfigurationToolAppProvider found!");
        } else {
            // Names the application menu on macOS.
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", appProvider.getApplicationName());

            launch(appProvider.getApplicationClass(), args);
        }
    }

}
