/*
 * A base window for editors with a toolbar at the top, a menu bar and a tabbed editor area in the
 * centre. The constructor calls the abstract hooks in a fixed order: initActions fills the action
 * map, then initToolBar and initMenuBar build controls, which may look actions up by id through
 * createMenuItem. The title is rebuilt from specialTitle, filename, the fixed title and the
 * changed flag. While the frame is displayable it is registered in the LookupModifiable. Removal
 * unregisters it and adds a CloseEditorFeature marker. LayoutChangeListener keeps the changed flag
 * and the title in step with commit and rollback events.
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

  public AbstractEditorMainFrame(final String title, final LookupModifiable lm) {
    super();
    this.lm = lm;
    this.title = title;

    // Keeps this frame usable while application-modal dialogs are open.
    setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    updateTitle();

    // Runs before the toolbar and menus are built, because those look actions up in actionManager.
    // Subclass field initializers have not run yet at this point.
    initActions();

    toolBar = new JToolBar() {

      @Override
      public JButton add(final Action action) {
        final JButton btn = super.add(action);
        btn.setFocusable(false);

        // If the property is set and not empty, button text is shown only when it parses to 1, so
        // "0" hides it. A value that is not a number makes parseInt throw.
        final String toolbarButtonText = System.getProperty("default.toolbarbuttontext");

        if (toolbarButtonText != null && !toolbarButtonText.isEmpty()) {
          btn.setHideActionText(!(Integer.parseInt(toolbarButtonText) == 1));
        }
        else {
          btn.setHideActionText(Boolean.FALSE);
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

    // The frame icon comes from the UIManager icon registered under "ProductLogo_Icon".
    setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));

    // Größe des Mainframes
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Prefers 100 pixels less than the screen in each direction, for example 1820 by 980 on a 1920
    // by 1080 screen.
    setPreferredSize(new Dimension((int)(dim.getWidth() - 100), (int)(dim.getHeight() - 100)));
  }

  /**
   * Leaves lm and all components null, while addNotify and removeNotify both call methods on lm.
   */
  public AbstractEditorMainFrame() throws HeadlessException {
    super();

    menuBar = null;
    toolBar = null;
    editorTabbedPane = null;
    lm = null;
  }

  /**
   * Field initializers run right after super(), so this map exists before the constructor body
   * calls initActions.
   */
  private Map<String, Action> actionManager = new HashMap<>();
  private final JMenuBar menuBar;
  private final JToolBar toolBar;
  private final ExtendedTabbedPane editorTabbedPane;
  private final LookupModifiable lm;
  private String filename;
  private String specialTitle;
  private String title;
  private boolean changed = false;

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
   * Unlike setFilename, this setter and setSpecialTitle do not refresh the title; the new value
   * appears at the next updateTitle call.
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

  @Override
  public void addNotify() {
    super.addNotify();

    // The frame is placed in the lookup only while it is displayable.
    lm.addLookupItem(this);
  }

  @Override
  public void removeNotify() {
    super.removeNotify();

    lm.removeLookupItem(this);
    // After the frame leaves the lookup, a new CloseEditorFeature instance is added to the lookup.
    lm.addLookupItem(new CloseEditorFeature());
  }

  public abstract ExtendedTabbedPane createEditorTabbedPane();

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
   * An action that implements Presenter.Menu supplies its own menu item; any other action is
   * wrapped in a plain JMenuItem. Either way the tooltip is cleared and the font is taken from
   * UIManager.
   */
  protected JMenuItem createMenuItem(final String id) {
    final Action action = actionManager.get(id);
    final JMenuItem item;
    if (action instanceof Presenter.Menu) {
      item = Presenter.Menu.class.cast(action).getMenuPresenter();
    }
    else {
      item = new JMenuItem(action);
    }
    item.setToolTipText(null);
    item.setFont(UIManager.getFont("MenuItem.font"));
    return item;
  }

  public void updateTitle() {
    // Precedence is specialTitle, then filename, then the localized default. With filename
    // "a.xml", title "Designer" and changed set, the result is "[a.xml] - Designer *"; when
    // unchanged, a trailing space remains.
    final String customizedTitle = specialTitle != null
        ? specialTitle
        : filename != null ? filename : Bundle.AbstractEditorMainFrame_tab_default();
    setTitle(String.format("[%s] - %s %s", customizedTitle, title, changed ? "*" : ""));
  }

  /**
   * A type with no members, added to the lookup when an editor frame is removed.
   */
  public static final class CloseEditorFeature {
  }

  public class LayoutChangeListener implements ChangedListener {

    @Override
    public void handleChanged(final ChangedEvent event) {
      // An inner class, so it writes the enclosing frame's changed flag from the event's
      // commit/rollback state and then redraws the title.
      changed = event.getCommitRollback().isChanged();
      updateTitle();
    }

  }

}
