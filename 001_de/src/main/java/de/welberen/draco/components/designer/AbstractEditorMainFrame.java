/*
 * Base window for an editor. It registers itself in a modifiable lookup while displayable and
 * keeps its title in sync with the file name and an unsaved-changes flag. The constructor fixes
 * the build order: subclasses fill the action map in initActions, then build the toolbar and menu
 * bar from it, and finally supply the tabbed editor area. LayoutChangeListener copies the changed
 * state from commit/rollback events into the title.
 */
package de.welberen.draco.components.designer;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.components.ExtendedTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public abstract class AbstractEditorMainFrame extends JFrame {
    
    /**
     * Shared action registry, keyed by id; createMenuItem looks actions up here, so entries must
     * exist before initMenuBar runs.
     */
    private Map<String, Action> actionManager = new HashMap<>();
    private final JMenuBar menuBar;
    private final JToolBar toolBar;
    private final ExtendedTabbedPane editorTabbedPane;
    private final LookupModifiable lm;
    private String filename;
    private String title;
    private String specialTitle;
    private boolean changed = false;

    /**
     * Mainframe-Constructor.
     * 
     * @param title editor-name
     * @param lm modifiable Lookup
     */
    public AbstractEditorMainFrame(final String title, final LookupModifiable lm) {
        
        this.lm = lm;
        this.title = title;
        // Excludes this frame from application-modal blocking, so it stays usable while an
        // application-modal dialog is open.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        // At this point filename and specialTitle are still null, so the title shows the localized
        // default tab text.
        updateTitle();
        // These abstract hooks run from inside the superclass constructor, before any subclass
        // field initializers have run.
        initActions();
        toolBar = new JToolBar() {
            @Override
            public JButton add(final Action a) {
                final JButton btn = super.add(a);
                btn.setFont(btn.getFont().deriveFont(11f));
                btn.setFocusable(false);
                
                final String toolbarButtonText = System.getProperty("default.toolbarbuttontext");
                if (toolbarButtonText != null && !toolbarButtonText.isEmpty()) {
                    // The system property controls button text: a non-empty value shows text only
                    // when it equals 1. A value that is not a number makes Integer.parseInt throw
                    // NumberFormatException.
                    btn.setHideActionText(Integer.parseInt(toolbarButtonText) != 1);
                }
                else {
                    btn.setHideActionText(false);
                }
                return btn;
            }
        };
        toolBar.setFloatable(false);
        initToolBar(toolBar);
        add(toolBar, BorderLayout.NORTH);
        menuBar = new JMenuBar();
        initMenuBar(menuBar);
        setJMenuBar(menuBar);
        
        editorTabbedPane = createEditorTabbedPane();
        add(editorTabbedPane, BorderLayout.CENTER);
        
        setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Prefers a size 100 pixels smaller than the screen in each dimension.
        setPreferredSize(new Dimension((int) (dim.getWidth() - 100), (int) (dim.getHeight() - 100)));
    }
    
    /**
     * Leaves the bars, the tab pane and the lookup unset, and sets no title.
     */
    public AbstractEditorMainFrame() throws HeadlessException {
        menuBar = null;
        toolBar = null;
        editorTabbedPane = null;
        lm = null;
    }


    public String getSpecialTitle() {
        return specialTitle;
    }

    public void setSpecialTitle(final String specialTitle) {
        this.specialTitle = specialTitle;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(final String filename) {
        this.filename = filename;
        updateTitle();
    }

    /**
     * Does not refresh the title; updateTitle must be called to show or hide the asterisk.
     */
    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    public boolean hasChanged() {
        return changed;
    }

    public ExtendedTabbedPane getEditorTabbedPane() {
        return editorTabbedPane;
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public Map<String, Action> getActionManager() {
        return actionManager;
    }

    protected abstract void initActions();
    
    protected abstract void initToolBar(JToolBar toolBar);
    
    protected abstract void initMenuBar(JMenuBar menuBar);

    public abstract ExtendedTabbedPane createEditorTabbedPane();

    @Override
    public void addNotify() {
        super.addNotify();
        lm.addLookupItem(this);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        lm.removeLookupItem(this);
        lm.addLookupItem(new CloseEditorFeature());
    }

    public class LayoutChangeListener implements ChangedListener {

        @Override
        public void handleChanged(final ChangedEvent ce) {
            // Takes the flag from the commit/rollback state rather than from setChanged, then
            // repaints the title.
            AbstractEditorMainFrame.this.changed = ce.getCommitRollback().isChanged();
            updateTitle();
        }
    }

    /**
     * Empty marker type that is only placed in the lookup when an editor frame is removed.
     */
    public static final class CloseEditorFeature {
    }

    /**
     * Creates a menu with a mnemonic.
     *
     * @param name menu-name
     * @param mnemonic menu-mnemonic to catch
     * @return the resulting menu-component
     */
    protected JMenu createMenu(final String name, final char mnemonic) {
        final JMenu menu = new JMenu(name);
        menu.setMnemonic(mnemonic);
        return menu;
    }
    
    /**
     * Creates a menu with an icon.
     *
     * @param name menu-name
     * @param icon menu-icon
     * @return the resulting menu-component
     */
    protected JMenu createMenu(final String name, final ImageIcon icon) {
        final JMenu menu = new JMenu(name);
        menu.setIcon(icon);
        return menu;
    }

    /**
     * Creates a menu item for the action registered under the given id.
     *
     * @param id the id of the action in the action manager
     * @return the resulting menu-component
     */
    protected JMenuItem createMenuItem(final String id) {
        final Action action = actionManager.get(id);
        final JMenuItem item;
        
        // Actions that implement Presenter.Menu supply their own component; all other actions are
        // wrapped in a plain JMenuItem.
        if (action instanceof Presenter.Menu) {
            item = ((Presenter.Menu) action).getMenuPresenter();
        } else {
            item = new JMenuItem(action);
        }
        // Clears the tooltip and applies the look-and-feel menu font, so presenter-supplied items
        // look like the others.
        item.setToolTipText(null);
        item.setFont(UIManager.getFont("MenuItem.font")); //NOI18N
        return item;
    }
    
    public void updateTitle() {
        // Priority is specialTitle, then filename, then the localized default. For example,
        // filename "a.xml", title "Editor" and changed produce "[a.xml] - Editor *"; when
        // unchanged, a trailing space remains.
        final String customizedTitle = specialTitle != null ? specialTitle : filename != null ? filename : Bundle.AbstractEditorMainFrame_tab_default();
        setTitle(String.format("[%s] - %s %s", customizedTitle, title, changed ? "*" : ""));
    }
}
