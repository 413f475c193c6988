/*
 * Main application frame that builds the tabbed workspace, toolbar and menu bar, and serves as the
 * lookup for its components. Subclasses supply bundles, logo, actions, toolbar and menu contents
 * and config loading through abstract hooks. initComponents calls these hooks in a fixed order:
 * actions first, then toolbar and menu bar, then one loadConfig per configured file. Lookup items
 * live in a global InstanceContent and are exposed through a proxy lookup bound to the tabbed
 * pane. Ctrl+Alt+M toggles a memory readout in the menu bar, and the large-font mode adds one
 * point to every look-and-feel font.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.impl.CutCopyPasteFocusFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.lookup.TabbedPaneProxyLookup;
import de.welberen.draco.components.actions.FontAction;

import java.awt.Component;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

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

public abstract class AbstractMainWindow extends FrameView implements LookupModifiable {
    private JMenuBar menuBar;
    private JToolBar toolBar;
    private CloseableTabbedPane tabbedPane;
    private boolean largeFont = false;
    /**
     * Returned by getLookup; it wraps globalLookup and is bound to the tabbed pane in
     * initComponents.
     */
    private final TabbedPaneProxyLookup lkp;
    private final InstanceContent instanceContent;
    private final Lookup globalLookup;
    /**
     * Each name is passed to loadConfig near the end of initComponents.
     */
    private final Collection<String> configFileNames;
    private boolean toolBarVisible = true;
    private final MemoryUsageVisualizer muv;
    private boolean muvVisible = false;

    static {
        // make sure, locale is always set to English
        Locale.setDefault(Locale.ENGLISH);
        // make sure default UI will be loaded
        de.welberen.draco.components.ui.UIDefaults.loadDefaults();
    }

    public AbstractMainWindow(SingleFrameApplication app, Collection<String> configFileNames) {
        super(app);
        // The lookup objects are built before anything else, so addLookupItem already works at the
        // end of the constructor.
        instanceContent = new InstanceContent();
        globalLookup = new AbstractLookup(instanceContent);
        lkp = new TabbedPaneProxyLookup(globalLookup);
        this.configFileNames = configFileNames;
        muv = new MemoryUsageVisualizer();
        addLookupItem(new CutCopyPasteFocusFeature(this));
    }

    /**
     * Must run before setMuvVisible, setToolbarVisible, setToolbarButtonTextVisible or the font
     * setters, because they use the bars created here.
     */
    public void initComponents() {
        final ResourceBundle infoBundle = getInfoBundle();

        getFrame().setIconImage(getLogo());
        // The version is appended only to a non-empty MainTitle; an empty title leaves the frame
        // untitled.
        final String appendix = " " + getVersionBundle().getString("Version");
        final String title = infoBundle.getString("MainTitle");
        if (!title.isEmpty()) {
            getFrame().setTitle(title + appendix);
        } else {
            getFrame().setTitle("");
        }

        tabbedPane = new CloseableTabbedPane();

        lkp.setTabbedPane(tabbedPane);

        // Runs before the bar hooks, since createMenuItem and the other item factories fetch
        // actions from the ActionManager by id.
        initActions();

        toolBar = new JToolBar() {
            @Override
            protected JButton createActionComponent(final Action action) {
                final JButton button = new JButton() {
                    @Override
                    protected PropertyChangeListener createActionPropertyChangeListener(final Action action) {
                        // Uses the toolbar's own listener factory and falls back to the button's
                        // default listener when it returns null.
                        PropertyChangeListener pcl = createActionChangeListener(this);
                        if (pcl == null) {
                            pcl = super.createActionPropertyChangeListener(action);
                        }
                        return pcl;
                    }
                };
                if (action != null && (action.getValue(Action.SMALL_ICON) != null || action.getValue(Action.LARGE_ICON_KEY) != null)) {
                    button.setHideActionText(true);
                }
                button.setHorizontalTextPosition(SwingConstants.CENTER);
                button.setVerticalTextPosition(SwingConstants.BOTTOM);
                button.setFont(button.getFont().deriveFont(11f));
                button.setFocusable(false);
                // default.toolbarbuttontext decides: 1 shows text, any other number hides it, and
                // unset or empty shows it. A non-numeric value throws NumberFormatException.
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

        setComponent(tabbedPane);

        // load all configuration files
        if (!configFileNames.isEmpty()) {
            for (final String configFileName : configFileNames) {
                loadConfig(configFileName);
            }
        }

        // A default.fontsize equal to the name of the LARGE size starts the UI in large-font mode.
        String fontSize = System.getProperty("default.fontsize");
        if (FontAction.FontSize.LARGE.getName().equals(fontSize)) {
            setLargeFont();
        }

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
            @Override
            public boolean postProcessKeyEvent(final KeyEvent e) {
                // Returning false lets other post processors see the key as well.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_M && e.isAltDown() && e.isControlDown()) {
                    setMuvVisible(!muvVisible);
                }
                return false;
            }
        });
    }

    protected abstract ResourceBundle getInfoBundle();

    protected abstract ResourceBundle getVersionBundle();

    protected abstract Image getLogo();

    protected abstract void initActions();

    protected abstract void initToolBar(JToolBar toolBar);

    protected abstract void initMenuBar(JMenuBar menuBar);

    protected abstract void loadConfig(String configFileName);

    /**
     * The readout is appended as the last menu bar item when shown and removed when hidden.
     */
    public void setMuvVisible(boolean visible) {
        muvVisible = visible;
        if (muvVisible) {
            menuBar.add(muv);
        } else {
            menuBar.remove(muv);
        }
        menuBar.repaint();
    }

    protected CloseableTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    protected JMenu createMenu(final String name, final char mnemonic) {
        final JMenu menu = new JMenu(name);
        menu.setMnemonic(mnemonic);
        return menu;
    }

    protected JMenu createMenu(final String name, final ImageIcon icon) {
        final JMenu menu = new JMenu(name);
        menu.setIcon(icon);
        return menu;
    }

    /**
     * The three item factories share the same steps: look up the action by id, clear the tooltip
     * and apply the menu item font.
     */
    protected JRadioButtonMenuItem createRadioButtonMenuItem(final String id) {
        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(id));
        // make sure no tool tips are shown for menu items
        item.setToolTipText(null);
        // workaround to set font
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    protected JCheckBoxMenuItem createCheckBoxMenuItem(final String id) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(ActionManager.getInstance().getAction(id));
        // make sure no tool tips are shown for menu items
        item.setToolTipText(null);
        // workaround to set font
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    protected JMenuItem createMenuItem(final String id) {
        final Action action = ActionManager.getInstance().getAction(id);
        final JMenuItem item;
        // for submenus, the returned action is a subclass of Presenter.Menu, which returns a directly 
        // usable menu presenter
        if (action instanceof Presenter.Menu) {
            item = Presenter.Menu.class.cast(action).getMenuPresenter();
        } else {
            item = new JMenuItem(action);
        }
        // make sure no tool tips are shown for menu items
        item.setToolTipText(null);
        // workaround to set font
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    /**
     * Both setters only flip largeFont and let updateUI rebuild every font in the defaults.
     */
    public void setNormalFont() {
        largeFont = false;
        updateUI();
    }

    public void setLargeFont() {
        largeFont = true;
        updateUI();
    }

    public boolean isToolbarVisible() {
        return toolBarVisible;
    }

    public void setToolbarVisible(final boolean visible) {
        toolBarVisible = visible;
        toolBar.setVisible(visible);
    }

    public void setToolbarButtonTextVisible(final boolean visible) {
        final Component[] comps = toolBar.getComponents();
        for (final Component comp : comps) {
            if (comp instanceof JButton) {
                ((JButton) comp).setHideActionText(!visible);
            }
        }
    }

    private void updateUI() {
        de.welberen.draco.components.ui.UIDefaults.loadDefaults();
        // Keys come from the look-and-feel defaults, but values are read through UIManager.get,
        // which also returns developer-level overrides.
        final Enumeration keys = UIManager.getLookAndFeelDefaults().keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                FontUIResource f = (FontUIResource) value;
                // In large mode each font grows by one point, e.g. 12 becomes 13; in normal mode
                // it is put back at its current size.
                f = new FontUIResource(f.getFamily(), f.getStyle(), f.getSize() + (largeFont ? 1 : 0));
                UIManager.getLookAndFeelDefaults().put(key, f);
            }
        }
        SwingUtilities.updateComponentTreeUI(getFrame());
        SwingUtilities.updateComponentTreeUI(menuBar);
    }

    @Override
    public final Lookup getLookup() {
        return lkp;
    }

    public Lookup getGlobalLookup() {
        return globalLookup;
    }

    /**
     * Null is ignored, so callers may pass an optional object without checking it.
     */
    @Override
    public final void addLookupItem(final Object obj) {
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
        // Removing before adding keeps an object that is already present from being added a second
        // time.
        removeLookupItem(obj);
        addLookupItem(obj);
    }

    /**
     * Label showing heap figures in whole megabytes. Its own java.util.Timer refreshes it first
     * after one second, then every ten seconds.
     */
    private static final class MemoryUsageVisualizer extends JLabel {
        public MemoryUsageVisualizer() {
            final Timer timer = new Timer();
            timer.schedule(new Task(), 1000, 10000);
        }

        class Task extends TimerTask {
            @Override
            public void run() {
                final int mb = 1024 * 1024;
                final Runtime runtime = Runtime.getRuntime();
                final long max = runtime.maxMemory() / mb;
                final long size = runtime.totalMemory() / mb;
                // Total and free are each truncated to whole megabytes before subtracting, e.g.
                // 256 MB total and 100.5 MB free give 156 used.
                final long used = size - (runtime.freeMemory() / mb);
                setText(String.format("                      Memory Usage (Used/Size/Max): %s MB / %s MB / %s MB", used, size, max));
                validate();
            }
        }
    }
}
