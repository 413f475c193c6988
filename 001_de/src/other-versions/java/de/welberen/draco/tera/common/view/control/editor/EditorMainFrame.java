/*
 * Main window of the layout editor, holding one LayoutsData document with a LayoutData for each
 * tab. Creating a new layout, opening a file or opening bytes each detach the shared change
 * listener from the old document, build or deserialize the new one, rebuild the tabs and commit,
 * so the loaded state becomes the baseline that rollback returns to. The nested tabbed pane passes
 * the layout for the tab being built through currentLayoutData: addNewTab sets it, addNewTabImpl
 * creates and registers a fresh one when it is null, and createTabPanel hands it to the new
 * EditorTabPanel. Closing with unsaved changes asks whether to save, discard or cancel.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.components.ExtendedTabbedPane;
import de.welberen.draco.components.designer.AbstractEditorMainFrame;
import de.welberen.draco.tera.common.view.control.LayoutSerializer;
import de.welberen.draco.tera.common.view.control.data.LayoutData;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.common.view.control.editor.action.ExitAction;
import de.welberen.draco.tera.common.view.control.editor.action.NewAction;
import de.welberen.draco.tera.common.view.control.editor.action.OpenAction;
import de.welberen.draco.tera.common.view.control.editor.action.SaveAction;
import de.welberen.draco.tera.common.view.control.editor.action.SaveAsAction;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public class EditorMainFrame extends AbstractEditorMainFrame {

    private static final Logger LOG = Logger.getLogger(EditorMainFrame.class.getName());
    
    /**
     * Current document; null until newLayout, openLayout or the first user-created tab makes one.
     */
    private LayoutsData layoutsData;
    /**
     * One listener instance shared by the document and all its layouts, created lazily by
     * getChangedListener.
     */
    private LayoutChangeListener changedListener;

    public EditorMainFrame(final LookupModifiable lm) {
        this(Bundle.EditorMainFrame_title(), lm);
    }

    public EditorMainFrame(final String title, final LookupModifiable lm) {
        super(title, lm);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // The dialog names the document by its special title, else its filename, else the
                // default tab name; Cancel or a closed dialog runs neither branch, so the window
                // stays open.
                if (hasChanged()) {
                    final String title;
                    if (getSpecialTitle() != null) {
                         title = getSpecialTitle();
                    } else {
                        if (getFilename() != null) {
                            title = getFilename();
                        } else {
                            title = Bundle.EditorMainFrame_tab_default();
                        }
                    }
                    final int res = OptionPane.showConfirmDialog(EditorMainFrame.this, Bundle.EditorMainFrame_savequestion(), Bundle.EditorMainFrame_file(title), JOptionPane.YES_NO_CANCEL_OPTION);
                    if (res == JOptionPane.YES_OPTION) {
                        // save before closing
                        ((SaveAction) getActionManager().get("action.save")).save();
                        dispose();
                    } else if (res == JOptionPane.NO_OPTION) {
                        // cancel changes
                        layoutsData.rollback();
                        dispose();
                    }
                } else {
                    // no changes, just close as usual
                    dispose();
                }
            }
        });
        // Item palette docked on the left of the editor area.
        add(new ItemsSelectionPanel(lm), BorderLayout.WEST);
    }

    @Override
    protected void initActions() {
        // These keys are the ones the menu, the toolbar and the close handler look up.
        getActionManager().put("action.new", new NewAction(getLookupModifiable()));
        getActionManager().put("action.open", new OpenAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.save", new SaveAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.saveas", new SaveAsAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.exit", new ExitAction(getLookupModifiable()));
    }

    @Override
    protected void initMenuBar(final JMenuBar menuBar) {
        final JMenu fileMenu = createMenu(Bundle.EditorMainFrame_menu_file(), 'F');
        fileMenu.add(createMenuItem("action.new"));
        fileMenu.add(createMenuItem("action.open"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.save"));
        fileMenu.add(createMenuItem("action.saveas"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.exit"));
        menuBar.add(fileMenu);
    }

    @Override
    protected void initToolBar(final JToolBar toolBar) {
        // The toolbar offers only new, open and save; save-as and exit are in the File menu alone.
        toolBar.setRollover(true);
        toolBar.add(getActionManager().get("action.new"));
        toolBar.add(getActionManager().get("action.open"));
        toolBar.add(getActionManager().get("action.save"));
    }

    public LayoutChangeListener getChangedListener() {
        // Lazy creation returns the same instance every time, which removeChangedListener needs in
        // order to remove what was added.
        if (changedListener == null) {
            changedListener = new LayoutChangeListener();
        }
        return changedListener;
    }

    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    public void newLayout() {
        setFilename(null);
        setSpecialTitle(Bundle.EditorMainFrame_tab_default());
        setChanged(false);
        // The old document stops reporting changes before it is replaced.
        if (layoutsData != null) {
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateTitle();
        updateLayout(layoutsData = new LayoutsData(getChangedListener()));
        // Committing the empty document makes it the state that a discard rolls back to.
        layoutsData.commit();
    }

    public void openLayout(final String filename) {
        setFilename(filename);
        setSpecialTitle(null);
        setChanged(false);
        if (layoutsData != null) {
            // Existing tabs are removed before the old document is detached; updateLayout removes
            // them again and builds the new set.
            getEditorTabbedPane().removeAll();
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateLayout(layoutsData = LayoutSerializer.deserialize(getChangedListener(), filename));
        layoutsData.commit();
        updateTitle();
    }

    /**
     * Opens a layout held in memory; the given name becomes the window title since there is no
     * filename.
     */
    public void openLayout(final String name, final byte[] bytes) {
        final InputStream is = new ByteArrayInputStream(bytes);
        try {
            setFilename(null);
            setSpecialTitle(name);
            setChanged(false);
            if (layoutsData != null) {
                getEditorTabbedPane().removeAll();
                layoutsData.removeChangedListener(getChangedListener());
            }
            updateLayout(layoutsData = LayoutSerializer.deserialize(getChangedListener(), is));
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
        // Class.cast returns null when no tab is selected and throws ClassCastException if the
        // selected tab is not an EditorTabPanel.
        return EditorTabPanel.class.cast(getEditorTabbedPane().getSelectedComponent());
    }

    private void updateLayout(final LayoutsData layoutsData) {
        getEditorTabbedPane().removeAll();
        // An empty document still gets one default tab; otherwise one tab per layout is added in
        // list order, and the first tab ends up selected.
        if (layoutsData.getLayouts().isEmpty()) {
            getEditorTabbedPane().addDefaultNewTab();
        } else {
            if (getEditorTabbedPane() instanceof ExtendedTabbedPane) {
                for (LayoutData layoutData : layoutsData.getLayouts()) {
                    ((EditorTabbedPane) getEditorTabbedPane()).addNewTab(layoutData);
                }
            }
        }
        getEditorTabbedPane().setSelectedIndex(0);
    }

    @Override
    public ExtendedTabbedPane createEditorTabbedPane() {
        return new EditorTabbedPane();
    }

    /**
     * Creates a new tab panel. You can
     * override this method to provide your own
     * tab panel implementation.
     *
     * @param lm the {@link de.welberen.draco.common.lookup.LookupModifiable} instance
     * @return a new tab panel
     */
    protected EditorTabPanel createEditorTabPanel(final LookupModifiable lm) {
        return new EditorTabPanel(lm);
    }

    @Override
    public void removeNotify() {
        // Tabs are removed before the inherited removeNotify runs.
        getEditorTabbedPane().removeAll();
        super.removeNotify();
    }

    public final class EditorTabbedPane extends ExtendedTabbedPane {

        /**
         * Layout for the tab about to be built; null marks a tab the user is creating, which needs
         * new data.
         */
        private LayoutData currentLayoutData;

        public EditorTabbedPane() {
            super(Bundle.EditorMainFrame_tab_default(), true);
        }

        @Override
        public void addDefaultNewTab() {
            // Clearing it makes addNewTabImpl create and register fresh layout data for the
            // default tab.
            currentLayoutData = null;
            super.addDefaultNewTab();
        }

        public void addNewTab(final LayoutData layoutData) {
            currentLayoutData = layoutData;
            super.addNewTab(layoutData.getName());
        }

        @Override
        public void addNewTabImpl(final String tabName) {
            if (currentLayoutData == null) {
                // this method is not called from deserialization, so we should create a new
                // tab and add it to the holder
                if (layoutsData == null) {
                    // A tab added before any document exists starts one here with the shared
                    // listener.
                    layoutsData = new LayoutsData(getChangedListener());
                }
                final LayoutData layoutData = new LayoutData(getChangedListener());
                layoutsData.addLayout(layoutData);
                currentLayoutData = layoutData;
                layoutData.setName(tabName);
            }
        }

        @Override
        public void removeTab(final Component component) {
            if (component instanceof EditorTabPanel) {
                final EditorTabPanel panel = (EditorTabPanel) component;
                // The tab's layout is removed from the document before the component leaves the
                // pane; other components are only removed from the pane.
                layoutsData.removeLayout(panel.getLayoutData());
            }
            super.removeTab(component);
        }

        @Override
        protected JComponent createTabPanel() {
            final EditorTabPanel panel = createEditorTabPanel(getLookupModifiable());
            // Without a current layout the panel keeps whatever layout its constructor set up.
            if (currentLayoutData != null) {
                panel.setLayout(currentLayoutData);
            }
            return panel;
        }

    }

}
