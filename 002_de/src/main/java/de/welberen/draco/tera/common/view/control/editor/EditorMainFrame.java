/*
 * Main window of the layout editor. It keeps one LayoutsData holding every layout, shows each
 * layout in its own tab, and offers new, open, save, save-as and exit through a file menu and a
 * toolbar. newLayout and both openLayout methods replace the LayoutsData, move the shared change
 * listener onto it, rebuild the tabs and commit, so the freshly loaded state becomes the baseline.
 * The inner EditorTabbedPane keeps tabs and layouts paired. Closing the window with unsaved
 * changes lets the user save, discard through rollback, or cancel.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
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

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public class EditorMainFrame extends AbstractEditorMainFrame {

    private static final System.Logger LOG = System.getLogger(EditorMainFrame.class.getName());

    /**
     * Replaced wholesale by newLayout and openLayout; it stays null until one of them runs or
     * addNewTabImpl creates it for a first new tab.
     */
    private LayoutsData layoutsData;

    /**
     * Created once by getChangedListener and then reused, so the same instance can be removed from
     * the old LayoutsData and attached to its replacement.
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
                if (hasChanged()) {
                    // The dialog title prefers the special title (set for new or byte-loaded
                    // layouts), then the file name, then the default tab name.
                    String title = (getSpecialTitle() != null) ? getSpecialTitle() : ((getFilename() != null) ? getFilename() : Bundle.EditorMainFrame_tab_default());
                    // Cancel, or closing the dialog, matches neither branch below, so the window
                    // stays open.
                    final int res = OptionPane.showConfirmDialog(EditorMainFrame.this, Bundle.EditorMainFrame_savequestion(), Bundle.EditorMainFrame_file(title), JOptionPane.YES_NO_CANCEL_OPTION);
                    if (res == JOptionPane.YES_OPTION) {
                        ((SaveAction) getActionManager().get("action.save")).save();
                        dispose();
                    } else if (res == JOptionPane.NO_OPTION) {
                        // Discards all changes made since the last commit before the window goes
                        // away.
                        layoutsData.rollback();
                        dispose();
                    }
                } else {
                    dispose();
                }
            }
        });
        add(new ItemsSelectionPanel(lm), "West");
    }

    @Override
    protected void initActions() {
        // These keys are the ones that initMenuBar, initToolBar and windowClosing look up, so
        // renaming a key means changing every place that uses it.
        getActionManager().put("action.new", new NewAction(getLookupModifiable()));
        getActionManager().put("action.open", new OpenAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.save", new SaveAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.saveas", new SaveAsAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.exit", new ExitAction(getLookupModifiable()));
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
    }

    @Override
    protected void initToolBar(JToolBar toolBar) {
        toolBar.setRollover(true);
        toolBar.add(getActionManager().get("action.new"));
        toolBar.add(getActionManager().get("action.open"));
        toolBar.add(getActionManager().get("action.save"));
    }

    public LayoutChangeListener getChangedListener() {
        if (changedListener == null) {
            changedListener = new LayoutChangeListener();
        }
        return changedListener;
    }

    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    /**
     * Starts an empty document. Because there are no layouts yet, updateLayout adds one default
     * tab, and commit then records that state as the point that rollback returns to.
     */
    public void newLayout() {
        setFilename(null);
        setSpecialTitle(Bundle.EditorMainFrame_tab_default());
        setChanged(false);
        // The old data stops reporting to the shared listener before it is dropped.
        if (layoutsData != null) {
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateTitle();
        updateLayout(layoutsData = new LayoutsData(getChangedListener()));
        layoutsData.commit();
    }

    /**
     * Loads layouts from a file. updateTitle runs only after the filename is set and the tabs have
     * been rebuilt.
     */
    public void openLayout(String filename) {
        setFilename(filename);
        setSpecialTitle(null);
        setChanged(false);
        if (layoutsData != null) {
            getEditorTabbedPane().removeAll();
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateLayout(
                layoutsData = LayoutSerializer.deserialize(getChangedListener(), filename));
        layoutsData.commit();
        updateTitle();
    }

    /**
     * Works like the file variant but reads from the given bytes and shows name as the title, with
     * no file name set.
     */
    public void openLayout(String name, byte[] bytes) {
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
            // A close failure is logged at warning level and not rethrown.
            try {
                is.close();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
    }

    /**
     * Throws ClassCastException if the selected tab is not an EditorTabPanel, and returns null
     * when no tab is selected.
     */
    public EditorTabPanel getSelectedComponent() {
        return EditorTabPanel.class.cast(getEditorTabbedPane().getSelectedComponent());
    }

    /**
     * Rebuilds all tabs from the given data and selects the first one. An empty layout list still
     * yields one default tab.
     */
    private void updateLayout(LayoutsData layoutsData) {
        getEditorTabbedPane().removeAll();
        if (layoutsData.getLayouts().isEmpty()) {
            getEditorTabbedPane().addDefaultNewTab();
        } else if (getEditorTabbedPane() instanceof EditorTabbedPane) {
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

    protected EditorTabPanel createEditorTabPanel(final LookupModifiable lm) {
        return new EditorTabPanel(lm);
    }

    @Override
    public void removeNotify() {
        getEditorTabbedPane().removeAll();
        super.removeNotify();
    }

    public final class EditorTabbedPane extends ExtendedTabbedPane {

        /**
         * Hand-off for the tab being created. addNewTab and addDefaultNewTab set it, and
         * addNewTabImpl and createTabPanel read it; null means the tab has no layout yet.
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
            this.currentLayoutData = layoutData;
            super.addNewTab(layoutData.getName());
        }

        @Override
        public void addNewTabImpl(String tabName) {
            // A tab without a layout gets a new LayoutData that is registered in layoutsData
            // (created first if none exists) and named after the tab. A tab created through
            // addNewTab already has its layout, so nothing is added.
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
                // The layout is removed from the document before its tab goes, so layoutsData
                // keeps no layout for a closed tab.
                layoutsData.removeLayout(panel.getLayoutData());
            }
            super.removeTab(component);
        }

        @Override
        protected JComponent createTabPanel() {
            // Built through createEditorTabPanel so subclasses can supply their own panel type.
            // When no current layout is set, the panel is left unbound.
            final EditorTabPanel panel = createEditorTabPanel(getLookupModifiable());
            if (currentLayoutData != null) {
                panel.setLayout(currentLayoutData);
            }
            return panel;
        }
    }
}
