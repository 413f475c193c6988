/*
 * Main window of the layout editor: it registers file and layout actions under string keys, builds
 * the menus and toolbar from those keys, and shows each LayoutData of the current LayoutsData as a
 * tab. New, open-from-file and open-from-bytes all reset filename, title and changed flag, detach
 * the shared change listener from the old data, rebuild the tabs and commit the new data. The
 * inner tabbed pane hands the layout being added to tab creation through currentLayoutData, so a
 * panel receives existing data, or a blank tab gets a fresh layout registered in layoutsData.
 * Closing with pending changes asks whether to save.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.swing.OptionPane;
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
     * The document being edited; it stays null until a new or open call, or until addNewTabImpl
     * creates it.
     */
    private LayoutsData layoutsData;

    /**
     * Created lazily and shared by all data objects, so the same instance can be removed from data
     * that is being replaced.
     */
    private AbstractEditorMainFrame.LayoutChangeListener changedListener;

    public EditorMainFrame(final LookupModifiable lm) {
        this(Bundle.EditorMainFrame_title(), lm);
    }

    public EditorMainFrame(final String title, final LookupModifiable lookupModifiable) {
        super(title, lookupModifiable);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent e) {
                if (hasChanged()) {
                    // The prompt names the special title if set, else the filename, else the
                    // default tab name.
                    String title = (getSpecialTitle() != null) ? getSpecialTitle() :
                                   (getFilename()!= null) ? getFilename() : Bundle.EditorMainFrame_tab_default();
                    final int res = OptionPane.showConfirmDialog(EditorMainFrame.this, Bundle.EditorMainFrame_savequestion(), Bundle.EditorMainFrame_file(title), JOptionPane.YES_NO_CANCEL_OPTION);
                    // Cancel or closing the dialog matches neither branch, so the window stays
                    // open.
                    if (res == JOptionPane.YES_OPTION) {
                        ((SaveAction) getActionManager().get("action.save")).save();
                        dispose();
                    } else if (res == JOptionPane.NO_OPTION) {
                        dispose();
                    }
                } else {
                    dispose();
                }
            }
        });
    }

    @Override
    protected void initActions() {
        // --- FILE ACTIONS ----------------------------------------------------
        getActionManager().put("action.new", new NewAction(getLookupModifiable()));
        getActionManager().put("action.open", new OpenAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.save", new SaveAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.saveas", new SaveAsAction(getLookupModifiable(), TeraExtension.DTL));
        getActionManager().put("action.exit", new ExitAction(getLookupModifiable()));

        // --- LAYOUT ACTIONS ----------------------------------------------------
        getActionManager().put("action.addscreen", new AddScreenAction(getLookupModifiable()));
        getActionManager().put("action.addgroup", new AddGroupAction(getLookupModifiable()));
    }

    @Override
    protected void initMenuBar(final JMenuBar menuBar) {
        // --- FILE ------------------------------------------------------------
        final JMenu fileMenu = createMenu(Bundle.EditorMainFrame_menu_file(), 'F');
        fileMenu.add(createMenuItem("action.new"));
        fileMenu.add(createMenuItem("action.open"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.save"));
        fileMenu.add(createMenuItem("action.saveas"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.exit"));
        menuBar.add(fileMenu);

        // --- EDIT ------------------------------------------------------------
        final JMenu editMenu = createMenu(Bundle.EditorMainFrame_menu_edit(), 'E');
        editMenu.add(createMenuItem("action.addscreen"));
        editMenu.add(createMenuItem("action.addgroup"));
        menuBar.add(editMenu);
    }

    @Override
    protected void initToolBar(final JToolBar toolBar) {
        // The toolbar shows a subset of the menu actions: save-as and exit appear only in the
        // menu.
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
        setFilename(null);
        setSpecialTitle(Bundle.EditorMainFrame_tab_default());
        setChanged(false);
        if (layoutsData != null) {
            // Detaches the shared listener so the discarded data no longer reports changes.
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateTitle();
        // The assignment inside the argument points layoutsData at the new data before
        // updateLayout runs, so any layout that addNewTabImpl creates for the blank default tab is
        // added to this new data.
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
        // Unlike newLayout, the title is refreshed only after the file has been parsed and the
        // tabs rebuilt.
        updateLayout(layoutsData = LayoutReadWriter.parseXml(getChangedListener(), filename));
        layoutsData.commit();
        updateTitle();
    }

    public void openLayout(final String name, final byte[] bytes) {
        // The stream is closed in the finally block; a failure to close is only logged as a
        // warning.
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
        // Returns null when no tab is selected, because Class.cast passes null through; a selected
        // tab of another type raises ClassCastException.
        return EditorTabPanel.class.cast(getEditorTabbedPane().getSelectedComponent());
    }

    /**
     * Füllt die TabbedPane mit den Layouts. Existiert noch keins, wird ein neuer
     * Standard-Tab angelegt.
     *
     * @param layoutsData
     */
    private void updateLayout(final LayoutsData layoutsData) {
        // Clears every old tab first, so each rebuild starts empty.
        getEditorTabbedPane().removeAll();
        if (layoutsData.getLayouts().isEmpty()) {
            // An empty document still gets one blank tab.
            getEditorTabbedPane().addDefaultNewTab();
        } else {
            if (getEditorTabbedPane() instanceof ExtendedTabbedPane) {
                for (LayoutData layoutData : layoutsData.getLayouts()) {
                    ((EditorTabbedPane) getEditorTabbedPane()).addNewTab(layoutData);
                }
            }
        }
        // Selects the first tab after the rebuild.
        getEditorTabbedPane().setSelectedIndex(0);
    }

    @Override
    public ExtendedTabbedPane createEditorTabbedPane() {
        return new EditorTabbedPane();
    }

    protected EditorTabPanel createEditorTabPanel(final LookupModifiable lookupModifiable) {
        return new EditorTabPanel(lookupModifiable);
    }
    
    public final class EditorTabbedPane extends ExtendedTabbedPane {

        /**
         * Hands the layout over from addNewTab or addDefaultNewTab to addNewTabImpl and
         * createTabPanel; null marks a blank tab that still needs its own layout.
         */
        private LayoutData currentLayoutData;

        public EditorTabbedPane() {
            super(Bundle.EditorMainFrame_tab_default(), true);
        }

        @Override
        public void addDefaultNewTab() {
            // Clearing it first makes addNewTabImpl create a new layout instead of reusing the
            // previous tab's.
            currentLayoutData = null;
            super.addDefaultNewTab();
        }

        /**
         * Fügt ein neues Tab für das übergebene Layout hinzu.
         *
         * @param layoutData
         */
        public void addNewTab(final LayoutData layoutData) {
            currentLayoutData = layoutData;
            super.addNewTab(layoutData.getName());
        }

        @Override
        public void addNewTabImpl(final String tabName) {
            // Only blank tabs get here with null. Example: a default tab named by the bundle's
            // default text gets a new LayoutData with that name, added to layoutsData, and the
            // data is created first if none exists yet.
            if (currentLayoutData == null) {
                if (layoutsData == null) {
                    layoutsData = new LayoutsData(getChangedListener());
                }
                LayoutData layoutData = new LayoutData(getChangedListener());
                layoutsData.addLayout(layoutData);
                currentLayoutData = layoutData;
                layoutData.setName(tabName);
            }
        }

        @Override
        public void removeTab(final Component component) {
            if (component instanceof EditorTabPanel) {
                final EditorTabPanel panel = (EditorTabPanel) component;
                // Drops the panel's layout from the document, so a closed tab is also gone from
                // the data.
                layoutsData.removeLayout(panel.getLayoutData());
            }
            super.removeTab(component);
        }

        @Override
        protected JComponent createTabPanel() {
            final EditorTabPanel panel = createEditorTabPanel(getLookupModifiable());
            if (currentLayoutData != null) {
                // Without a current layout, the panel keeps whatever state its constructor gave
                // it.
                panel.setLayout(currentLayoutData);
            }
            return panel;
        }
    }
}
