/*
 * Base view for the tool's main frame. After construction, initComponents must be called: it sets
 * the title and icon, then builds the closeable tabbed pane, the subclass actions, tool bar and
 * menu bar, then loads config files. The files come from the given list, or when that is empty
 * from the default.load.config property. Lookup items added here go into a global lookup, which is
 * wrapped by a lookup tied to the tabbed pane and returned by getLookup. Font size switching
 * rebuilds the UI defaults and refreshes the frame and menu bar.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.impl.CutCopyPasteFocusFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.lookup.TabbedPaneProxyLookup;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.ui.UIDefaults;

import java.awt.Image;
import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Lookup;
import org.openide.util.actions.Presenter;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Base main window with tabbed pane, tool bar and menu bar.
 */
public abstract class AbstractMainWindow extends FrameView implements LookupModifiable {

    private JMenuBar menuBar;
    private JToolBar toolBar;
    private CloseableTabbedPane tabbedPane;
    /**
     * Read by updateUI: true adds one point to every look-and-feel font.
     */
    private boolean largeFont = false;
    /**
     * Built on the global lookup in the constructor; it receives the tabbed pane only in
     * initComponents.
     */
    private final TabbedPaneProxyLookup lkp;
    private final InstanceContent instanceContent = new InstanceContent();
    /**
     * Contents change only through addLookupItem, removeLookupItem and replaceLookupItem.
     */
    private final Lookup globalLookup = new AbstractLookup(instanceContent);
    private final Collection<String> configFileNames;

    static {
        // Runs once per class load, before any window exists: English becomes the default locale
        // and the UI defaults are loaded.
        Locale.setDefault(Locale.ENGLISH);
        UIDefaults.loadDefaults();
    }

    public AbstractMainWindow(final SingleFrameApplication app, final Collection<String> configFileNames) {
        super(app);
        lkp = new TabbedPaneProxyLookup(globalLookup);
        this.configFileNames = configFileNames;
        // The cut/copy/paste feature is in the global lookup from construction on.
        addLookupItem(new CutCopyPasteFocusFeature(this));
    }

    public void initComponents() {
        final ResourceBundle infoBundle = getInfoBundle();

        getFrame().setIconImage(getLogo());
        // The version is appended only to a non-empty title: MainTitle "X" with Version "V" gives
        // "X V", while an empty MainTitle leaves the frame title empty.
        final String appendix = " " + getVersionBundle().getString("Version");
        final String title = infoBundle.getString("MainTitle");
        if (!title.isEmpty()) {
            getFrame().setTitle(title + appendix );
        } else {
            getFrame().setTitle("");
        }

        /*
         * Tabbed pane.
         */
        tabbedPane = new CloseableTabbedPane();
        // The tabbed pane is created and attached before initActions, initToolBar and initMenuBar,
        // so getTabbedPane is non-null while they run.
        lkp.setTabbedPane(tabbedPane);

        /*
         * Actions
         */
        initActions();

        /*
         * Tool bar.
         */
        toolBar = new JToolBar() {
            // Tool bar buttons created from actions are not focusable, so clicking them leaves
            // keyboard focus where it was.
            @Override
            public JButton add(Action a) {
                JButton btn = super.add(a);
                btn.setFocusable(false);
                return btn;
            }

        };
        initToolBar(toolBar);
        setToolBar(toolBar);

        /*
         * Menu bar.
         */
        menuBar = new JMenuBar();
        initMenuBar(menuBar);
        setMenuBar(menuBar);

        /*
         * Content.
         */
        setComponent(tabbedPane);

        /*
         * Load config files, if any.
         */
        if (!this.configFileNames.isEmpty()) {
            // Explicit file names take precedence; default.load.config is used only when the list
            // is empty.
            for (String configFileName : this.configFileNames) {
                loadConfig(configFileName);
            }
        } else {
            final String loadConfig = System.getProperty("default.load.config");
            if (null != loadConfig && !loadConfig.isEmpty()) {
                // The property holds paths joined by File.pathSeparator, as written by the
                // application's loadConfigDefaults.
                final String[] configFileNames = loadConfig.split(File.pathSeparator);
                for (String configFileName : configFileNames) {
                    loadConfig(configFileName);
                }
            }
        }

        final String fontSize = System.getProperty("default.fontsize");
        // Only the LARGE font size name switches fonts at startup; any other value keeps the
        // normal size.
        if (FontAction.FontSize.LARGE.getName().equals(fontSize)) {
            setLargeFont();
        }
    }

    protected abstract ResourceBundle getInfoBundle();

    protected abstract ResourceBundle getVersionBundle();

    protected abstract Image getLogo();

    protected abstract void initActions();

    protected abstract void initToolBar(JToolBar toolBar);

    protected abstract void initMenuBar(JMenuBar menuBar);

    protected abstract void loadConfig(String fileName);

    /**
     * Null until initComponents has run.
     */
    protected CloseableTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    protected JMenu createMenu(String name, char mnemonic) {
        JMenu menu = new JMenu(name);
        menu.setMnemonic(mnemonic);
        return menu;
    }

    protected JMenu createMenu(String name, ImageIcon icon) {
        JMenu menu = new JMenu(name);
        menu.setIcon(icon);
        return menu;
    }

    protected JRadioButtonMenuItem createRadioButtonMenuItem(final String id) {
        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(id));
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    protected JCheckBoxMenuItem createCheckBoxMenuItem(final String id) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(ActionManager.getInstance().getAction(id));
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    protected JMenuItem createMenuItem(final String id) {
        final Action action = ActionManager.getInstance().getAction(id);
        final JMenuItem item;
        // An action that is a Presenter.Menu supplies its own menu item; any other action is
        // wrapped in a plain JMenuItem. In both cases the tooltip is cleared and the menu font is
        // applied.
        if (action instanceof Presenter.Menu) {
            item = ((Presenter.Menu) Presenter.Menu.class.cast(action)).getMenuPresenter();
        } else {
            item = new JMenuItem(action);
        }
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    public void setNormalFont() {
        largeFont = false;
        updateUI();
    }

    public void setLargeFont() {
        largeFont = true;
        updateUI();
    }

    /**
     * UIDefaults.loadDefaults runs first, and each font is then taken from UIManager and written
     * into the look-and-feel defaults. Only FontUIResource values are replaced, so other entries
     * stay as they are.
     */
    private void updateUI() {
        UIDefaults.loadDefaults();
        Enumeration keys = UIManager.getLookAndFeelDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                FontUIResource font = (FontUIResource) value;
                // With largeFont, a 12-point font becomes 13; without it the size is written back
                // unchanged.
                font = new FontUIResource(font.getFamily(), font.getStyle(), font.getSize() + (largeFont ? 1 : 0));
                UIManager.getLookAndFeelDefaults().put(key, font);
            }
        }
        SwingUtilities.updateComponentTreeUI(getFrame());
        // The menu bar is refreshed in its own call after the frame's component tree.
        SwingUtilities.updateComponentTreeUI(menuBar);
    }

    @Override
    public final Lookup getLookup() {
        // Callers get the tab-aware wrapper, while getGlobalLookup returns only the items added to
        // this window.
        return lkp;
    }

    public Lookup getGlobalLookup() {
        return globalLookup;
    }

    @Override
    public final void addLookupItem(final Object obj) {
        // A null item is ignored, both here and in removeLookupItem.
        if (null != obj) {
            instanceContent.add(obj);
        }
    }

    @Override
    public final void removeLookupItem(final Object obj) {
        if (null != obj) {
            instanceContent.remove(obj);
        }
    }

    @Override
    public final void replaceLookupItem(final Object obj) {
        // Removing before adding leaves the object in the content once rather than twice.
        removeLookupItem(obj);
        addLookupItem(obj);
    }
}
