package de.welberen.draco.components;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.lookup.TabbedPaneProxyLookup;
import de.welberen.draco.common.ui.feature.impl.CutCopyPasteFocusFeature;
import de.welberen.draco.common.ui.theme.UIDark;
import de.welberen.draco.common.ui.theme.UIDefaults;
import de.welberen.draco.common.ui.theme.UIUltraDark;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.miscpanels.JPanelOptions;

import java.awt.Component;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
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
 * The AbstractMainWindow holds the main application window. It is responsible
 * for initializing the main menu, toolBar and tab panel of an application and
 * defines a basic main window state model (toolbar visibility and button text
 * visibility).
 *
 */
public abstract class AbstractMainWindow extends FrameView implements LookupModifiable {

    /**
     * Built by initComponents; setMuvVisible, setToolbarVisible, setToolbarButtonTextVisible and
     * updateUI need them, so they must not run before it.
     */
    private JMenuBar menuBar;
    private JToolBar toolBar;
    private CloseableTabbedPane tabbedPane;
    private boolean largeFont = false;
    private final TabbedPaneProxyLookup lkp;
    private final InstanceContent instanceContent;
    private final Lookup globalLookup;
    private final Collection<String> configFileNames;
    private boolean toolBarVisible = true;
    private final MemoryUsageVisualizer muv;
    private boolean muvVisible = false;

    /**
     * Lookup chain: items go into instanceContent, globalLookup exposes them, and lkp proxies
     * globalLookup together with the selected tab's lookup.
     */
    public AbstractMainWindow(SingleFrameApplication app, Collection<String> configFileNames) {
        super(app);

        // init lookups
        this.instanceContent = new InstanceContent();
        this.globalLookup = new AbstractLookup(instanceContent);
        this.lkp = new TabbedPaneProxyLookup(globalLookup);
        this.configFileNames = configFileNames;
        this.muv = new MemoryUsageVisualizer();

        // add default lookup features
        // cut/copy/paste features
        addLookupItem(new CutCopyPasteFocusFeature(this));
    }

    /**
     * Order matters: the proxy lookup is bound before actions exist, actions are initialised
     * before the toolbar and menu bar, and config files load after the menus exist.
     */
    public void initComponents() {
        ResourceBundle infoBundle = getInfoBundle();

        // set frame icon
        getFrame().setIconImage(getLogo());
        // If the info bundle's title is empty, the frame title stays empty rather than showing
        // only the version.
        final String appendix = " " + getVersionBundle().getString("Version"); //NOI18N
        final String title = infoBundle.getString("MainTitle"); //NOI18N
        if (!title.isEmpty()) {
            getFrame().setTitle(title + appendix);
        } else {
            getFrame().setTitle("");
        }

        // init tabbed pane
        tabbedPane = new CloseableTabbedPane();
        // manually add a listener for tab selection changes to
        // update the proxy lookup for actions like Copy&Paste
        lkp.setTabbedPane(tabbedPane);

        // init actions
        initActions();

        toolBar = new JToolBar() {

            @Override
            protected JButton createActionComponent(Action action) {
                // the toolbar creates its own buttons to control their property change listener
                JButton button = new JButton() {

                    @Override
                    protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
                        // The toolbar's own listener is used when it supplies one; otherwise the
                        // button's default listener is used.
                        PropertyChangeListener pcl = createActionChangeListener(this);
                        if (pcl == null) {
                            pcl = super.createActionPropertyChangeListener(a);
                        }
                        return pcl;
                    }
                };

                // Icon actions hide their text here, but the property check below always sets the
                // flag again, so that check decides.
                if (action != null && (action.getValue(Action.SMALL_ICON) != null || action.getValue("SwingLargeIconKey") != null)) {
                    button.setHideActionText(true);
                }

                button.setHorizontalTextPosition(SwingConstants.CENTER);
                button.setVerticalTextPosition(SwingConstants.BOTTOM);
                button.setFont(button.getFont().deriveFont(11f));

                // to preserve focus on application mainwindow elements
                button.setFocusable(false);

                // "1" shows button text; any other integer hides it; unset or empty shows it. A
                // non-numeric value makes parseInt throw and stops the toolbar from building this
                // button.
                String toolbarButtonText = System.getProperty("default.toolbarbuttontext");
                if (toolbarButtonText != null && !toolbarButtonText.isEmpty()) {
                    button.setHideActionText(Integer.parseInt(toolbarButtonText) != 1);
                } else {
                    button.setHideActionText(false);
                }

                return button;
            }
        };
        toolBar.setFloatable(false);
        initToolBar(toolBar);
        setToolBar(toolBar);

        menuBar = new JMenuBar();
        initMenuBar(menuBar);
        setMenuBar(menuBar);

        // set tabbed pane
        setComponent(tabbedPane);

        // load config
        if (!configFileNames.isEmpty()) {
            for (String configFileName : configFileNames) {
                loadConfig(configFileName);
            }
        }

        // load default font size as defined in system/properties
        String fontSize = System.getProperty("default.fontsize");
        // Only the LARGE name switches fonts; any other or missing value leaves the theme sizes
        // untouched.
        if (FontAction.FontSize.LARGE.getName().equals(fontSize)) {
            setLargeFont();
        }

        // Ctrl+Alt+M toggles the memory display for the whole application, whichever component has
        // focus.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    if (e.getKeyCode() == KeyEvent.VK_M && e.isAltDown() && e.isControlDown()) {
                        setMuvVisible(!muvVisible);
                    }
                }

                // Returning false leaves the event unconsumed, so other post-processors still see
                // it.
                return false;
            }
        });
    }

    /**
     * Returns the info bundle.
     *
     * @return
     */
    protected abstract ResourceBundle getInfoBundle();

    /**
     * Returns the version bundle.
     *
     * @return
     */
    protected abstract ResourceBundle getVersionBundle();

    /**
     * Returns the application logo.
     *
     * @return
     */
    protected abstract Image getLogo();

    /**
     * Init the actions.
     */
    protected abstract void initActions();

    /**
     * Init the toolbar.
     *
     * @param toolBar
     */
    protected abstract void initToolBar(JToolBar toolBar);

    /**
     * Init the menubar.
     *
     * @param menuBar
     */
    protected abstract void initMenuBar(JMenuBar menuBar);

    /**
     * Load additional configuration files. Called from
     * {@link #initComponents()}.
     *
     * @param configFileName the configuration file name
     */
    protected abstract void loadConfig(String configFileName);

    /**
     * Requires initComponents to have run, because menuBar is null before that.
     */
    public void setMuvVisible(boolean b) {
        muvVisible = b;
        if (muvVisible) {
            // The label sits at the end of the menu bar, after the menus.
            menuBar.add(muv);
        } else {
            menuBar.remove(muv);
        }
        menuBar.repaint();
    }

    /**
     * Returns the tabbed pane of the main frame.
     *
     * @return the tabbed pane.
     */
    protected CloseableTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * Helper method for creating a JMenu with the given name and mnemonic.
     *
     * @param name     the name
     * @param mnemonic the mnemonic key
     * @return the new JMenu
     */
    protected JMenu createMenu(String name, char mnemonic) {
        JMenu menu = new JMenu(name);
        menu.setMnemonic(mnemonic);
        return menu;
    }

    /**
     * Helper method for creating a JMenu with the given name and icon.
     *
     * @param name the name
     * @param icon the icon
     * @return the new JMenu
     */
    protected JMenu createMenu(String name, ImageIcon icon) {
        JMenu menu = new JMenu(name);
        menu.setIcon(icon);
        return menu;
    }

    /**
     * Helper method for creating a JRadioButtonMenuItem. No tooltip will be
     * visible for this item. It uses the standard menu font size.
     *
     * @param id the action ID
     * @return the new JRadioButtonMenuItem
     */
    protected JRadioButtonMenuItem createRadioButtonMenuItem(String id) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(id));
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    /**
     * Helper method for creating a JCheckBoxMenuItem. No tooltip will be
     * visible for this item. It uses the standard menu font size.
     *
     * @param id the action ID
     * @return the new JCheckboxMenuItem
     */
    protected JCheckBoxMenuItem createCheckBoxMenuItem(String id) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(ActionManager.getInstance().getAction(id));
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    /**
     * Helper method for creating a JMenuItem. No tooltip will be visible for
     * this item. It uses the standard menu font size.
     *
     * @param id the action ID
     * @return the new JMenuItem
     */
    protected JMenuItem createMenuItem(String id) {
        final Action action = ActionManager.getInstance().getAction(id);
        final JMenuItem item;

        if (action instanceof Presenter.Menu) {
            // Actions that present themselves supply their own menu item; the tooltip and font
            // below are applied to either kind.
            item = Presenter.Menu.class.cast(action).getMenuPresenter();
        } else {
            item = new JMenuItem(action);
        }
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    /**
     * Sets the font to normal size
     */
    public void setNormalFont() {
        largeFont = false;
        updateUI();
    }

    /**
     * Sets the font to LARGE size (+1)
     */
    public void setLargeFont() {
        largeFont = true;
        updateUI();
    }

    /**
     * is true if the toolbar is visible
     *
     * @return
     */
    public boolean isToolbarVisible() {
        return toolBarVisible;
    }

    /**
     * Set the visibility of the toolbar
     *
     * @param toolbarVisible
     */
    public void setToolbarVisible(boolean toolbarVisible) {
        this.toolBarVisible = toolbarVisible;
        // Keeps the stored flag and the component's visibility in step.
        this.toolBar.setVisible(toolBarVisible);
    }

    /**
     * Set the visibility of all toolbars button texts
     *
     * @param buttonTextVisble
     */
    public void setToolbarButtonTextVisible(boolean buttonTextVisble) {
        // Only JButton children change; separators and other components are skipped.
        for (Component comp : toolBar.getComponents()) {
            if (comp instanceof JButton) {
                ((JButton) comp).setHideActionText(!buttonTextVisble);
            }
        }
    }

    /**
     * Make global updates to the UI. This method may change the theme colors
     * and font sizes.
     */
    private void updateUI() {
        // An unknown theme name is logged and DEFAULT is kept. DEFAULT, like any value other than
        // GRAY or ULTRADARK, loads the dark theme.
        String theme = System.getProperty("default.theme");
        JPanelOptions.ThemeSet themeSet = JPanelOptions.ThemeSet.DEFAULT;
        if (theme != null) {
            try {
                themeSet = JPanelOptions.ThemeSet.valueOf(theme);
            } catch (IllegalArgumentException ex) {
                AbstractConfigurationToolApp.LOG.log(Level.SEVERE, null, ex);
            }
        }

        // themeSet starts as DEFAULT and valueOf never returns null, so this branch is never
        // taken.
        if (null == themeSet) {
            UIDark.loadDefaults();
        } else {
            switch (themeSet) {
                case GRAY:
                    UIDefaults.loadDefaults();
                    break;
                case ULTRADARK:
                    UIUltraDark.loadDefaults();
                    break;
                default:
                    UIDark.loadDefaults();
            }
        }

        {
            // now that the theme has been applied, modify the font sizes
            final Enumeration keys = UIManager.getLookAndFeelDefaults().keys();
            while (keys.hasMoreElements()) {
                final Object key = keys.nextElement();
                final Object value = UIManager.get(key);
                if (value instanceof FontUIResource) {
                    FontUIResource font = (FontUIResource) value;
                    font = new FontUIResource(font.getFamily(), font.getStyle(), font.getSize() + (largeFont ? 1 : 0));
                    UIManager.getLookAndFeelDefaults().put(key, font);
                }
            }
            // The frame and the menu bar are both refreshed so existing components pick up the new
            // defaults.
            SwingUtilities.updateComponentTreeUI(getFrame());
            SwingUtilities.updateComponentTreeUI(menuBar);
        }
    }

    @Override
    public final Lookup getLookup() {
        return lkp;
    }

    public Lookup getGlobalLookup() {
        return globalLookup;
    }

    /**
     * Final because the constructor calls it; a subclass override would run before its own fields
     * are set. Null is ignored.
     */
    @Override
    public final void addLookupItem(final Object obj) {
        if (null == obj) {
            return;
        }

        instanceContent.add(obj);
    }

    @Override
    public final void removeLookupItem(final Object obj) {
        if (null == obj) {
            return;
        }

        instanceContent.remove(obj);
    }

    @Override
    public final void replaceLookupItem(final Object obj) {
        // Remove, then add; a null object is ignored by both steps.
        removeLookupItem(obj);
        addLookupItem(obj);
    }

    private static final class MemoryUsageVisualizer extends JLabel {

        MemoryUsageVisualizer() {
            // First update after 1 s, then every 10 s.
            final Timer timer = new Timer();
            timer.schedule(new Task(), 1000, 10000);
        }

        class Task extends TimerTask {

            @Override
            public void run() {
                final int mb = 1024 * 1024;
                final Runtime runtime = Runtime.getRuntime();

                // maximum memory available for the JVM
                final long max = runtime.maxMemory() / mb;
                // currently used and free memory of the JVM
                final long size = runtime.totalMemory() / mb;
                // Values are truncated to whole MB; free memory is divided before subtracting.
                // Example: total 512 MB, free 200.5 MB gives size 512, used 512 − 200 = 312.
                final long used = size - runtime.freeMemory() / mb;
                setText(String.format("                      Memory Usage (Used/Size/Max): %s MB / %s MB / %s MB", used, size, max));
                validate();
            }
        }
    }

}
