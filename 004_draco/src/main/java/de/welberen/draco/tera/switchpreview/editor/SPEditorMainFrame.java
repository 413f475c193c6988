/*
 * Main window of a layout editor that keeps one LayoutsData and shows each of its layouts as a
 * tab. It registers actions under string keys and places them by key in the menu bar and tool bar.
 * The new, open-from-file and open-from-bytes paths each detach the shared change listener from
 * the previous data, rebuild the tabs through updateLayout and commit the new data. The inner
 * tabbed pane passes a LayoutData to each tab panel it creates through its layoutData field. When
 * a tab is added without one, it creates and registers a LayoutData. Closing the window with
 * unsaved changes first asks whether to save.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.components.ExtendedTabbedPane;
import de.welberen.draco.components.designer.AbstractEditorMainFrame;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.switchpreview.LayoutData;
import de.welberen.draco.tera.switchpreview.LayoutSerializer;
import de.welberen.draco.tera.switchpreview.LayoutsData;
import de.welberen.draco.tera.switchpreview.editor.action.AddGroupAction;
import de.welberen.draco.tera.switchpreview.editor.action.AddImageAction;
import de.welberen.draco.tera.switchpreview.editor.action.AddRemoveCpuAction;
import de.welberen.draco.tera.switchpreview.editor.action.AddScreenAction;
import de.welberen.draco.tera.switchpreview.editor.action.ExitAction;
import de.welberen.draco.tera.switchpreview.editor.action.NewAction;
import de.welberen.draco.tera.switchpreview.editor.action.OpenAction;
import de.welberen.draco.tera.switchpreview.editor.action.SaveAction;
import de.welberen.draco.tera.switchpreview.editor.action.SaveAsAction;
import de.welberen.draco.tera.switchpreview.editor.action.SettingsAction;
import de.welberen.draco.tera.switchpreview.editor.action.ValidateAction;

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

public class SPEditorMainFrame extends AbstractEditorMainFrame {

    private static final Logger LOG = Logger.getLogger(SPEditorMainFrame.class.getName());

    /**
     * Data of all open layouts; stays null until newLayout, an openLayout or a tab-button addition
     * assigns it, and is replaced, not reused, on each new or open.
     */
    private LayoutsData layoutsData;

    /**
     * Single listener shared by every LayoutsData and LayoutData built here; it must be the same
     * instance so removeChangedListener detaches what the constructors attached.
     */
    private LayoutChangeListener changedListener;

    public SPEditorMainFrame(LookupModifiable lm) {
        this(Bundle.SPEditorMainFrame_title(), lm);
    }

    public SPEditorMainFrame(String title, LookupModifiable lm) {
        super(title, lm);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Unchanged windows close at once; otherwise YES saves through the registered save
                // action and NO rolls the data back before disposing, while cancel or dismissing
                // the dialog keeps the window open.
                if (hasChanged()) {
                    // Dialog title falls back from the special title to the file name to the
                    // default tab name, so a new layout shows its tab name and an opened file
                    // shows its path.
                    String title2 = getSpecialTitle() != null ? getSpecialTitle() : getFilename() != null ? getFilename() : Bundle.SPEditorMainFrame_tab_default();
                    int res = OptionPane.showConfirmDialog(SPEditorMainFrame.this, Bundle.SPEditorMainFrame_savequestion(), Bundle.SPEditorMainFrame_file(title2), JOptionPane.YES_NO_CANCEL_OPTION);
                    if (res == JOptionPane.YES_OPTION) {
                        ((SaveAction) getActionManager().get("action.save")).save();
                        dispose();
                    } else if (res == JOptionPane.NO_OPTION) {
                        layoutsData.rollback();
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
        // initMenuBar and initToolBar fetch these actions by the same string keys, and the close
        // handler casts action.save to SaveAction, so keys and types must stay in step.
        getActionManager().put("action.new", new NewAction(getLookupModifiable()));
        getActionManager().put("action.open", new OpenAction(getLookupModifiable(), TeraExtension.DVL));
        getActionManager().put("action.save", new SaveAction(getLookupModifiable(), TeraExtension.DVL));
        getActionManager().put("action.saveas", new SaveAsAction(getLookupModifiable()));
        getActionManager().put("action.exit", new ExitAction(getLookupModifiable()));

        getActionManager().put("action.addscreen", new AddScreenAction(getLookupModifiable()));
        getActionManager().put("action.addremovecpu", new AddRemoveCpuAction(getLookupModifiable()));
        getActionManager().put("action.addgroup", new AddGroupAction(getLookupModifiable()));
        getActionManager().put("action.addimage", new AddImageAction(getLookupModifiable()));

        getActionManager().put("action.settings", new SettingsAction(getLookupModifiable()));

        getActionManager().put("action.validate", new ValidateAction(getLookupModifiable()));
    }

    @Override
    protected void initMenuBar(JMenuBar menuBar) {
        JMenu fileMenu = createMenu(Bundle.SPEditorMainFrame_menu_file(), 'F');
        fileMenu.add(createMenuItem("action.new"));
        fileMenu.add(createMenuItem("action.open"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.save"));
        fileMenu.add(createMenuItem("action.saveas"));
        fileMenu.add(new JSeparator());
        fileMenu.add(createMenuItem("action.exit"));
        menuBar.add(fileMenu);

        JMenu editMenu = createMenu(Bundle.SPEditorMainFrame_menu_edit(), 'E');
        editMenu.add(createMenuItem("action.addscreen"));
        editMenu.add(createMenuItem("action.addremovecpu"));
        editMenu.add(createMenuItem("action.addgroup"));
        editMenu.add(createMenuItem("action.addimage"));
        editMenu.add(createMenuItem("action.settings"));
        editMenu.add(new JSeparator());
        editMenu.add(createMenuItem("action.validate"));
        menuBar.add(editMenu);
    }

    @Override
    protected void initToolBar(JToolBar toolBar) {
        toolBar.setRollover(true);
        toolBar.add(getActionManager().get("action.new"));
        toolBar.add(getActionManager().get("action.open"));
        toolBar.add(getActionManager().get("action.save"));

        toolBar.addSeparator();

        toolBar.add(getActionManager().get("action.addscreen"));
        toolBar.add(getActionManager().get("action.addremovecpu"));
        toolBar.add(getActionManager().get("action.addgroup"));
        toolBar.add(getActionManager().get("action.addimage"));

        toolBar.addSeparator();
        toolBar.add(getActionManager().get("action.settings"));

        toolBar.addSeparator();
        toolBar.add(getActionManager().get("action.validate"));
    }

    public LayoutChangeListener getChangedListener() {
        // Lazily built once and then reused, so later calls return the identical listener object.
        if (changedListener == null) {
            changedListener = new LayoutChangeListener();
        }
        return changedListener;
    }

    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    public void newLayout() {
        // No file name and a special title make the title and the close dialog show the default
        // tab name.
        setFilename(null);
        setSpecialTitle(Bundle.SPEditorMainFrame_tab_default());
        setChanged(false);
        if (layoutsData != null) {
            // The old data is detached before being dropped so its changes no longer reach the
            // shared listener.
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateTitle();
        updateLayout(layoutsData = new LayoutsData(getChangedListener()));
        // Commit follows updateLayout, so any LayoutData that tab creation adds to the new data is
        // included in the committed state.
        layoutsData.commit();
    }

    public void openLayout(String filename) {
        setFilename(filename);
        setSpecialTitle(null);
        setChanged(false);
        if (layoutsData != null) {
            // Tabs are cleared before the old data is detached; updateLayout clears them again on
            // its own as well.
            getEditorTabbedPane().removeAll();
            layoutsData.removeChangedListener(getChangedListener());
        }
        updateLayout(layoutsData = LayoutSerializer.deserialize(getChangedListener(), filename));
        layoutsData.commit();
        updateTitle();
    }

    public void openLayout(String name, byte[] bytes) {
        // Same sequence as the file variant, but the title comes from the given name and the data
        // is read from the byte array.
        InputStream is = new ByteArrayInputStream(bytes);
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
                // Closing always runs, even if deserializing throws; a close failure is only
                // logged, so the caller never sees it.
                is.close();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    public SPEditorTabPanel getSelectedComponent() {
        // The cast throws ClassCastException when the selected tab is not an SPEditorTabPanel and
        // returns null when no tab is selected.
        return SPEditorTabPanel.class.cast(getEditorTabbedPane().getSelectedComponent());
    }

    private void updateLayout(LayoutsData layoutsData) {
        getEditorTabbedPane().removeAll();
        // An empty layout list still yields one default tab, so index 0 exists for
        // setSelectedIndex below.
        if (layoutsData.getLayouts().isEmpty()) {
            getEditorTabbedPane().addDefaultNewTab();
        } else {
            // Per-layout tabs are added only when the pane is an EditorTabbedPane, which
            // createEditorTabbedPane ensures.
            if (getEditorTabbedPane() instanceof EditorTabbedPane) {
                for (LayoutData layoutData : layoutsData.getLayouts()) {
                    EditorTabbedPane.class.cast(getEditorTabbedPane()).addNewTab(layoutData);
                }
            }
        }
        getEditorTabbedPane().setSelectedIndex(0);
    }

    @Override
    public ExtendedTabbedPane createEditorTabbedPane() {
        return new EditorTabbedPane();
    }

    protected SPEditorTabPanel createEditorTabPanel(LookupModifiable lm) {
        return new SPEditorTabPanel(lm);
    }

    @Override
    public void removeNotify() {
        // Tabs are removed before the frame leaves the display hierarchy, so each tab's removal
        // runs while the frame is still set up.
        getEditorTabbedPane().removeAll();
        super.removeNotify();
    }

    public final class EditorTabbedPane extends ExtendedTabbedPane {

        /**
         * Hand-off slot: addNewTab and addDefaultNewTab set it just before the base class builds
         * the tab, and createTabPanel reads it.
         */
        private LayoutData layoutData;

        public EditorTabbedPane() {
            super(Bundle.SPEditorMainFrame_tab_default(), true);
        }

        @Override
        public void addDefaultNewTab() {
            // Null tells addNewTabImpl to create and register a fresh LayoutData for the default
            // tab.
            layoutData = null;
            super.addDefaultNewTab();
        }

        public void addNewTab(LayoutData layoutData) {
            this.layoutData = layoutData;
            super.addNewTab(layoutData.getName());
        }

        @Override
        public void addNewTabImpl(String tabName) {
            // if layoutData == null, we need to create one, an addition via the tab button
            if (layoutData == null) {
                // A tab can be added by its button before any new or open, so the data container
                // is created on demand.
                if (layoutsData == null) {
                    layoutsData = new LayoutsData(getChangedListener());
                }
                LayoutData layoutData2 = new LayoutData(getChangedListener());
                layoutsData.addLayout(layoutData2);
                this.layoutData = layoutData2;
                layoutData2.setName(tabName);
            }
            // the layout is applied to the panel in createTabPanel, so nothing more to do here
        }

        @Override
        public void removeTab(Component component) {
            if (component instanceof SPEditorTabPanel) {
                SPEditorTabPanel panel = (SPEditorTabPanel) component;
                // The layout is removed from the data before the tab itself, keeping the data's
                // list and the visible tabs matched.
                layoutsData.removeLayout(panel.getLayoutData());
            }
            super.removeTab(component);
        }

        @Override
        protected JComponent createTabPanel() {
            SPEditorTabPanel panel = createEditorTabPanel(getLookupModifiable());
            // With no layoutData the panel keeps whatever layout it was constructed with.
            if (layoutData != null) {
                panel.setLayout(layoutData);
            }
            return panel;
        }
    }

}
