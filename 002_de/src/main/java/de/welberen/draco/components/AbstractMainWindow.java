package de.welberen.draco.components;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.lookup.TabbedPaneProxyLookup;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.feature.impl.CutCopyPasteFocusFeature;
import de.welberen.draco.common.ui.theme.UIDark;
import de.welberen.draco.common.ui.theme.UIDefaults;
import de.welberen.draco.common.ui.theme.UIUltraDark;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.miscpanels.JPanelOptions;

import java.awt.Component;
import java.awt.Dialog;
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

public abstract class AbstractMainWindow
extends FrameView
implements LookupModifiable {

    private JMenuBar menuBar;
    private JToolBar toolBar;
    private CloseableTabbedPane tabbedPane;
    private boolean largeFont = false;
    /**
     * Proxy handed out by getLookup; it wraps globalLookup and receives the tabbed pane in
     * initComponents.
     */
    private final TabbedPaneProxyLookup lkp;
    private final InstanceContent instanceContent;
    private final Lookup globalLookup;
    private final Collection<String> configFileNames;
    private boolean toolBarVisible = true;
    /**
     * Created in the constructor, so its timer runs even while the label is not in the menu bar.
     */
    private final MemoryUsageVisualizer muv;
    private boolean muvVisible = false;

    /**
     * Only sets up the lookups and the memory label; menuBar and toolBar stay null until
     * initComponents, so setMuvVisible, setToolbarVisible and the font setters must not run before
     * it.
     */
    public AbstractMainWindow(final SingleFrameApplication app, final Collection<String> configFileNames) {
        super(app);

        instanceContent = new InstanceContent();
        globalLookup = new AbstractLookup(instanceContent);
        lkp = new TabbedPaneProxyLookup(globalLookup);
        this.configFileNames = configFileNames;

        this.muv = new MemoryUsageVisualizer();
        
        addLookupItem(new CutCopyPasteFocusFeature(this));
    }

    public void initComponents() {
        final ResourceBundle infoBundle = getInfoBundle();
        
        getFrame().setIconImage(getLogo());
        
        // getVersion is called even when the title is empty, and a missing "MainTitle" key makes
        // getString throw MissingResourceException.
        final String appendix = " " + getVersion();

        final String title = infoBundle.getString("MainTitle");
        if (!title.isEmpty()) {
            getFrame().setTitle(title + appendix);
        }
        else {
            getFrame().setTitle("");
        }

        // The tabbed pane is created before the actions, toolbar and menu bar and is passed to the
        // proxy lookup at once.
        tabbedPane = new CloseableTabbedPane();
        lkp.setTabbedPane(tabbedPane);
        
        // Actions are set up before the toolbar and menu are built, since the menu item helpers
        // fetch actions from ActionManager by id.
        initActions();

        toolBar = new JToolBar() {

            @Override
            @SuppressWarnings("overridesJavaxInheritDoc")
            protected JButton createActionComponent(Action a) {
                // Each toolbar button takes its action listener from the toolbar's
                // createActionChangeListener and falls back to the button's default when that
                // returns null.
                JButton b = new JButton() {

                    @Override
                    @SuppressWarnings("overridesJavaxInheritDoc")
                    protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
                        PropertyChangeListener pcl = createActionChangeListener(this);
                        if (pcl == null) {
                            pcl = super.createActionPropertyChangeListener(a);
                        }
                        return pcl;
                    }
                };
                if ((a != null) && ((a.getValue(Action.SMALL_ICON) != null) || (a.getValue(Action.LARGE_ICON_KEY) != null))) {
                    b.setHideActionText(true);
                }
                b.setHorizontalTextPosition(SwingConstants.CENTER);
                b.setVerticalTextPosition(SwingConstants.BOTTOM);
                b.setFont(b.getFont().deriveFont(11f));
                // Not focusable, so clicking a toolbar button leaves keyboard focus where it was.
                b.setFocusable(false);
                
                // System property default.toolbarbuttontext: "1" shows the action text, any other
                // integer hides it, unset or empty shows it, and a non-integer value makes
                // parseInt throw NumberFormatException; this is applied after the icon check
                // above.
                final String toolbarButtonText = System.getProperty("default.toolbarbuttontext");

                if (toolbarButtonText != null && !toolbarButtonText.isEmpty()) {
                    b.setHideActionText(Integer.parseInt(toolbarButtonText) != 1);
                } else {
                    b.setHideActionText(false);
                }
                
                return b;
            }
            
        };

        toolBar.setFloatable(false);
        initToolBar(toolBar);
        setToolBar(toolBar);

        menuBar = new JMenuBar();
        initMenuBar(menuBar);
        setMenuBar(menuBar);

        setComponent(tabbedPane);

        // Each configuration file is loaded in the collection's iteration order, after the toolbar
        // and menu bar exist.
        if (!configFileNames.isEmpty()) {
            for (final String configFileName : configFileNames) {
                loadConfig(configFileName);
            }
        }
        
        // The options panel stores the display name of the size; only the large size changes
        // anything here.
        final String fontSizeString = System.getProperty("default.fontsize");
        // Any other or missing value skips updateUI here, so no theme is loaded at this point
        // either.
        if (FontAction.FontSize.LARGE.getName().equals(fontSizeString)) {
            setLargeFont();
        }
        
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {
                if (KeyEvent.KEY_PRESSED == e.getID() && e.isAltDown() && e.isControlDown()) {
                    if (KeyEvent.VK_M == e.getKeyCode()) {
                        setMuvVisible(!muvVisible);
                    }
                    else if (KeyEvent.VK_I == e.getKeyCode()) {
                        final BaseDialog dlg = BaseDialog.create("Resource Inspector", Dialog.ModalityType.MODELESS, new JPanelResourceBundleInspector(), BaseDialog.Option.CLOSE);
                        dlg.setDefaultButton(BaseDialog.Option.CLOSE);
                        dlg.setResizable(false);
                        dlg.pack();
                        dlg.setVisible(true);
                    }
                }
                return false;
            }
        });
    }
    
    protected abstract ResourceBundle getInfoBundle();
    protected abstract ResourceBundle getVersionBundle();

    /**
     * The version shown in the frame title: the version bundle's "Version". Subclasses may append
     * more, such as a backend version.
     */
    protected String getVersion() {
        return getVersionBundle().getString("Version");
    }

    protected abstract Image getLogo();
    protected abstract void initActions();
    protected abstract void initToolBar(JToolBar toolBar);
    protected abstract void initMenuBar(JMenuBar menuBar);
    protected abstract void loadConfig(final String configFileName);

    /**
     * The label is appended after the menus; adding it again while shown does not duplicate it,
     * since AWT first removes a component from its old parent. The repaint makes the change show.
     */
    public void setMuvVisible(final boolean visible) {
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

    protected JRadioButtonMenuItem createRadioButtonMenuItem(String id) {
        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(id));
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    protected JCheckBoxMenuItem createCheckBoxMenuItem(String id) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(ActionManager.getInstance().getAction(id));
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    /**
     * An action that is a Presenter.Menu supplies its own menu item; otherwise a plain JMenuItem
     * wraps it. The tooltip is cleared and the UIManager menu font is set.
     */
    protected JMenuItem createMenuItem(String id) {
        final Action action = ActionManager.getInstance().getAction(id);
        final JMenuItem item;
        if (action instanceof Presenter.Menu) {
            item = Presenter.Menu.class.cast(action).getMenuPresenter();
        } else {
            item = new JMenuItem(action);
        }
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font"));
        return item;
    }

    /**
     * Both font setters rerun updateUI, which reloads the theme as well as the font sizes.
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

    public void setToolbarVisible(boolean visible) {
        toolBarVisible = visible;
        toolBar.setVisible(visible);
    }

    /**
     * Changes only buttons now in the toolbar, overriding the property-based choice made when each
     * was created.
     */
    public void setToolbarButtonTextVisible(boolean visible) {
        for (Component comp : toolBar.getComponents()) {
            if (comp instanceof JButton) {
                ((JButton) comp).setHideActionText(!visible);
            }
        }
    }
    
    private void updateUI() {
        
        // default.theme must be a ThemeSet constant name; an unknown name is logged and DEFAULT is
        // kept.
        final String theme = System.getProperty("default.theme");
        JPanelOptions.ThemeSet themeSet = JPanelOptions.ThemeSet.DEFAULT;
        if(theme != null){
            try{
                themeSet = JPanelOptions.ThemeSet.valueOf(theme);
            } catch(IllegalArgumentException ex){
                AbstractConfigurationToolApp.LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }

        if(null == themeSet){
            UIDark.loadDefaults();
        } else{
            // GRAY loads UIDefaults, ULTRADARK loads UIUltraDark, and DEFAULT or any other
            // constant loads UIDark.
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

        // Each font resource in the look-and-feel defaults is rebuilt with the same family and
        // style; with largeFont a size 12 font becomes 13, otherwise the size stays the same.
        Enumeration keys = UIManager.getLookAndFeelDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                FontUIResource font = (FontUIResource)value;
                font = new FontUIResource(font.getFamily(), font.getStyle(), font.getSize() + (largeFont ? 1 : 0));
                UIManager.getLookAndFeelDefaults().put(key, font);
            }
        }
        
        // Refreshes both the frame and the menu bar, so existing components pick up the new
        // defaults.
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
     * null is ignored; items go into the global lookup that the proxy wraps.
     */
    @Override
    public final void addLookupItem(Object obj) {
        if (null != obj) {
            instanceContent.add(obj);
        }
    }

    @Override
    public final void removeLookupItem(Object obj) {
        if (null != obj) {
            instanceContent.remove(obj);
        }
    }

    /**
     * Removes and then adds the same object in two steps; both steps ignore null.
     */
    @Override
    public final void replaceLookupItem(Object obj) {
        removeLookupItem(obj);
        addLookupItem(obj);
    }

    private static final class MemoryUsageVisualizer extends JLabel {
        MemoryUsageVisualizer() {
            // A java.util.Timer runs the task on its own thread, first after 1 second and then
            // every 10 seconds.
            final Timer timer = new Timer();
            timer.schedule(new Task(), 1000, 10000);
        }

        class Task extends TimerTask {

            @Override
            public void run() {
                final Runtime runtime = Runtime.getRuntime();
                final long mb = 1024*1024;

                // Each figure is truncated to whole MiB before subtracting: with 256.7 MiB total
                // and 100.4 MiB free, size is 256 and used is 256 - 100 = 156.
                final long max = runtime.maxMemory() / mb;
                final long size = runtime.totalMemory() / mb;
                final long used = size - runtime.freeMemory() / mb;

                // The leading spaces in the format push the text away from the menus before it.
                MemoryUsageVisualizer.this.setText(
                    String.format(
                        "                      Memory Usage (Used/Size/Max): %s MB / %s MB / %s MB",
                        used,
                        size,
                        max
                    )
                );

                MemoryUsageVisualizer.this.validate();
            }
        }
    }
    
}
