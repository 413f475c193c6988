/*
 * Main window of the layout editor: it registers the file and edit actions, builds the menu bar
 * and toolbar from them, and keeps one LayoutsData model whose layouts are shown as tabs.
 * newLayout and both openLayout variants swap in a new model, detach the shared change listener
 * from the old one, rebuild the tabs through updateLayout and commit the fresh model. The inner
 * tabbed pane holds the LayoutData of the tab being created in currentLayoutData, so
 * createTabPanel can fill the new panel; tabs added without data create and register an empty
 * LayoutData. Closing the window asks to save when there are unsaved changes.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.components.ExtendedTabbedPane;
import de.welberen.draco.components.designer.AbstractEditorMainFrame;
import de.welberen.draco.tera.common.customview.LayoutReadWriter;
import de.welberen.draco.tera.common.customview.data.LayoutData;
import de.welberen.draco.tera.common.customview.data.LayoutsData;
import de.welberen.draco.tera.common.customview.editor.action.AddGroupAction;
import de.welberen.draco.tera.common.customview.editor.action.AddScreenAction;
import de.welberen.draco.tera.common.customview.editor.action.ExitAction;
import de.welberen.draco.tera.common.customview.editor.action.NewAction;
import de.welberen.draco.tera.common.customview.editor.action.OpenAction;
import de.welberen.draco.tera.common.customview.editor.action.SaveAction;
import de.welberen.draco.tera.common.customview.editor.action.SaveAsAction;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public class EditorMainFrame extends AbstractEditorMainFrame {

    private static final Logger LOG = Logger.getLogger(EditorMainFrame.class.getName());

    /**
     * Current model of all layouts. It is replaced by newLayout and openLayout, and the tabbed
     * pane creates it itself if a tab is added while it is still null.
     */
    private LayoutsData layoutsData;
    /**
     * Single listener shared by every model. getChangedListener creates it on first use, so the
     * same instance can later be removed from an old model.
     */
    private LayoutChangeListener changedListener;

    public EditorMainFrame(LookupModifiable lm) {
        this(Bundle.EditorMainFrame_title(), lm);
    }
    
    public EditorMainFrame(String title, LookupModifiable lm) {
        super(Bundle.EditorMainFrame_title(), lm);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // With unsaved changes the user picks Yes (save via the registered save action,
                // then close), No (close without saving) or Cancel, which leaves the window open;
                // without changes the window closes at once.
                if (EditorMainFrame.this.hasChanged()) {
                    // Picks the name shown in the dialog: the special title if set, else the file
                    // name, else the default tab name.
                    final String title = getSpecialTitle() != null ? EditorMainFrame.this.getSpecialTitle() : EditorMainFrame.this.getFilename() != null ? EditorMainFrame.this.getFilename() : Bundle.EditorMainFrame_tab_default();
                    final int res = OptionPane.showConfirmDialog(EditorMainFrame.this, Bundle.EditorMainFrame_savequestion(), Bundle.EditorMainFrame_file(title), JOptionPane.YES_NO_CANCEL_OPTION);
                    if (res == JOptionPane.YES_OPTION) {
                        (((SaveAction) getActionManager().get("action.save"))).save();
                        EditorMainFrame.this.dispose();
                    } else if (res == JOptionPane.NO_OPTION) {
                        EditorMainFrame.this.dispose();
                    }
                } else {
                    EditorMainFrame.this.dispose();
                }
            }
        });
    }

    @Override
    protected void initActions() {
        // Actions are stored under fixed keys that initMenuBar, initToolBar and the close handler
        // look up, so these names must match; the close handler casts the action.save entry to
        // SaveAction.
        getActionManager().put("action.new", new NewAction(getLookupModifiable()));
        getActionManager().put("action.open", new OpenAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.save", new SaveAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.saveas", new SaveAsAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.exit", new ExitAction(getLookupModifiable()));
        getActionManager().put("action.addscreen", new AddScreenAction(getLookupModifiable()));
        getActionManager().put("action.addgroup", new AddGroupAction(getLookupModifiable()));
    }

    @Override
    protected void initMenuBar(JMenuBar menuBar) {
        final JMenu fileMenu = createMenu(Bundle.EditorMainFrame_menu_file(), 'F');
        fileMenu.add(createMenuItem("action.new"));
        fileMenu.add(createMenuItem("action.open"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.save"));
        fileMenu.add(createMenuItem("action.saveas"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.exit"));
        menuBar.add(fileMenu);

        final JMenu editMenu = createMenu(Bundle.EditorMainFrame_menu_edit(), 'E');
        editMenu.add(createMenuItem("action.addscreen"));
        editMenu.add(createMenuItem("action.addgroup"));
        menuBar.add(editMenu);
    }

    @Override
    protected void initToolBar(JToolBar toolBar) {
        toolBar.setRollover(true);
        toolBar.add((Action) getActionManager().get("action.new"));
        toolBar.add((Action) getActionManager().get("action.open"));
        toolBar.add((Action) getActionManager().get("action.save"));
        toolBar.addSeparator();
        toolBar.add((Action) getActionManager().get("action.addscreen"));
        toolBar.add((Action) getActionManager().get("action.addgroup"));
    }

    public AbstractEditorMainFrame.LayoutChangeListener getChangedListener() {
        if (changedListener == null) {
            changedListener = new AbstractEditorMainFrame.LayoutChangeListener();
        }
        return changedListener;
    }

    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    public void newLayout() {
        // A new layout has no file, shows the default tab name and starts unchanged. The old
        // model's listener is removed so its events no longer reach the shared listener.
        setFilename(null);
        setSpecialTitle(Bundle.EditorMainFrame_tab_default());
        setChanged(false);
        if (layoutsData != null) {
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateTitle();
        // The assignment happens while the argument is evaluated, so layoutsData already refers to
        // the new model while updateLayout builds the tabs.
        updateLayout(layoutsData = new LayoutsData(getChangedListener()));
        layoutsData.commit();
    }

    public void openLayout(String filename) {
        setFilename(filename);
        setSpecialTitle(null);
        setChanged(false);
        if (layoutsData != null) {
            layoutsData.removeChangedListener(getChangedListener());
        }
        // Parses the named file into a new model wired to the shared listener; the title is
        // updated only once that model is in place.
        updateLayout(layoutsData = LayoutReadWriter.parseXml(getChangedListener(), filename));
        layoutsData.commit();
        updateTitle();
    }

    public void openLayout(String name, byte[] bytes) {
        // Works like the file variant but reads the layout from memory. There is no file name, the
        // given name serves as title, and the stream is closed in finally even when parsing
        // throws; a failure to close is only logged.
        final InputStream is = new ByteArrayInputStream(bytes);
        try {
            setFilename(null);
            setSpecialTitle(name);
            setChanged(false);
            if (layoutsData != null) {
                layoutsData.removeChangedListener(getChangedListener());
            }
            updateLayout(layoutsData = LayoutReadWriter.parseXml(getChangedListener(), is));
            layoutsData.commit();
            updateTitle();
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    public EditorTabPanel getSelectedComponent() {
        // A non-EditorTabPanel selection makes the cast throw ClassCastException; with no tab
        // selected the result is null.
        return (EditorTabPanel) EditorTabPanel.class.cast(getEditorTabbedPane().getSelectedComponent());
    }
    
    private void updateLayout(LayoutsData layoutsData) {
        // Clears all tabs. An empty model gets one default tab, otherwise there is one tab per
        // LayoutData in model order, and the first tab is selected.
        getEditorTabbedPane().removeAll();
        if (layoutsData.getLayouts().isEmpty()) {
            getEditorTabbedPane().addDefaultNewTab();
        } else if (getEditorTabbedPane() instanceof ExtendedTabbedPane) {
            for (LayoutData layoutData : layoutsData.getLayouts()) {
                ((EditorTabbedPane) getEditorTabbedPane()).addNewTab(layoutData);
            }
        }
        getEditorTabbedPane().setSelectedIndex(0);
    }

    @Override
    public ExtendedTabbedPane createEditorTabbedPane() {
        return new EditorTabbedPane();
    }
    
    protected EditorTabPanel createEditorTabPanel(LookupModifiable lm) {
        return new EditorTabPanel(lm);
    }

    public final class EditorTabbedPane extends ExtendedTabbedPane {

        /**
         * LayoutData for the tab currently being created; null means addNewTabImpl must create its
         * own.
         */
        private LayoutData currentLayoutData;

        public EditorTabbedPane() {
            super(Bundle.EditorMainFrame_tab_default(), true);
        }

        @Override
        public void addDefaultNewTab() {
            currentLayoutData = null;
            super.addDefaultNewTab();
        }

        public void addNewTab(LayoutData layoutData) {
            currentLayoutData = layoutData;
            // currentLayoutData is set first because addNewTabImpl and createTabPanel read it.
            super.addNewTab(layoutData.getName());
        }

        @Override
        public void addNewTabImpl(String tabName) {
            // With no layout data pending, a new empty LayoutData named after the tab is created,
            // added to the model (creating the model if needed) and remembered as current.
            if (currentLayoutData == null) {
                if (layoutsData == null) {
                    layoutsData = new LayoutsData(getChangedListener());
                }
                final LayoutData layoutData = new LayoutData(getChangedListener());
                layoutsData.addLayout(layoutData);
                currentLayoutData = layoutData;
                layoutData.setName(tabName);
            }
        }

        @Override
        public void removeTab(Component component) {
            if (component instanceof EditorTabPanel) {
                final EditorTabPanel panel = (EditorTabPanel) component;
                // Removing an editor tab also removes its LayoutData from the model, keeping model
                // and tabs in step.
                layoutsData.removeLayout(panel.getLayoutData());
            }
            super.removeTab(component);
        }

        @Override
        protected JComponent createTabPanel() {
            // Builds the panel through the overridable factory and, if a layout is pending, fills
            // it with that layout's screens and groups.
            final EditorTabPanel panel = createEditorTabPanel(getLookupModifiable());
            if (currentLayoutData != null) {
                panel.setLayout(currentLayoutData);
            }
            return panel;
        }
    }
}
