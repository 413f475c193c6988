/*
 * Task-pane panel that shows one tab per layout read from a layout file, each tab a ScreenView in
 * a scroll pane, beside a collapsible east column holding a toolbar, a property sheet, options and
 * a legend. initComponent builds the UI, registers one lookup listener for saved layouts and
 * closed editors, then queues loadLayout, which rebuilds from the remembered filename or else
 * reads the default layout from the switch's "config/" folder, falling back to a panel offering to
 * open a file. Selecting a drawn object in a ScreenView fills the property sheet. reload runs a
 * status loader that reloads the CPU/console matrix, and removeNotify detaches listeners, the
 * lookup item and the tabs.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtPropertySheet;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.designer.AbstractEditorMainFrame;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.CollapsiblePanel;
import de.welberen.draco.tera.common.matrix.JPanelMatrixView;
import de.welberen.draco.tera.common.matrix.StatusModuleLoader;
import de.welberen.draco.tera.common.view.control.action.DeleteDefaultAction;
import de.welberen.draco.tera.common.view.control.action.LoadDefaultAction;
import de.welberen.draco.tera.common.view.control.action.OpenAction;
import de.welberen.draco.tera.common.view.control.action.OpenDesignerAction;
import de.welberen.draco.tera.common.view.control.action.SaveAsDefaultAction;
import de.welberen.draco.tera.common.view.control.data.LayoutData;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.common.view.control.editor.action.SaveAction;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Top panel for the customized, editable layout view.
 */
public class JPanelCustomView extends AbstractTaskPanePanel implements PanelObjectSelectableFeature<DataObject>, LayoutView<LayoutsData> {

    private final static System.Logger LOG = System.getLogger(JPanelMatrixView.class.getName());

    /**
     * Shared by the read in loadDefaultLayout and by the save-as-default and delete-default
     * toolbar actions, so all three address the same file.
     */
    private static final String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DTL.getExtension();

    public static final String NAME = "STATUS_MODULE_CUSTOM_VIEW";

    private JPanel masterPanel;
    /**
     * One ScreenView per tab, rebuilt on every createLayouts; used to pass details and zoom
     * visibility to each view and to detach the selection listener later.
     */
    private final List<ScreenView> views = new ArrayList<>();
    /**
     * Put into the lookup each time layouts are built and taken out again in removeNotify.
     */
    private final SaveAsDefaultAction.SaveAsDefaultLayout saveAsDefaultLayout = new SaveAsDefaultAction.SaveAsDefaultLayout();

    private Lookup.Result<SaveAction.SavedLayoutFeature> savedLayoutLookupResult;
    private Lookup.Result<AbstractEditorMainFrame.CloseEditorFeature> closeEditorLookupResult;
    private ReloadLayoutListener reloadLayoutListener;

    private JTabbedPane operationTabbedPane;
    private LayoutsData layoutsData;
    /**
     * Either "config/" plus the default name or a local file path; compared with saved-layout
     * filenames to decide whether a reload is needed, and reused by loadLayout instead of the
     * default.
     */
    private String filename;
    private PropertyChangeListener propertySheetUpdateListener;
    private ExtPropertySheet ps;
    private JTabbedPane toolBarPropertiesTabbedPane;

    public JPanelCustomView(LookupModifiable lm) {
        super(NAME, "JPanelCustomView.title.text", lm);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
        masterPanel = new JPanel(new BorderLayout());
        operationTabbedPane = new JTabbedPane();
        masterPanel.add(operationTabbedPane, BorderLayout.CENTER);
        // add options panel
        final JPanel eastPanel = new JPanel(new VerticalLayout());
        eastPanel.setBackground(UIManager.getColor("Component.buttonPanelBackground"));

        toolBarPropertiesTabbedPane = new JTabbedPane();
        // Tab order matters: the property sheet must be index 1, because
        // PropertySheetUpdateListener selects that index when an object is chosen.
        toolBarPropertiesTabbedPane.addTab(Bundle.JPanelCustomView_toolbar(), createToolBar());
        toolBarPropertiesTabbedPane.addTab(Bundle.JPanelCustomView_properties(), createProperties());

        eastPanel.add(toolBarPropertiesTabbedPane);
        eastPanel.add(new JPanelOption(this, getLookupModifiable()));
        eastPanel.add(new JPanelLegend());
        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);
        setContentContainer(masterPanel);

        // A single listener watches both results because a reload needs both events, a save of the
        // shown file and then the editor closing.
        reloadLayoutListener = new ReloadLayoutListener();
        closeEditorLookupResult = getLookupModifiable().getLookup().lookupResult(AbstractEditorMainFrame.CloseEditorFeature.class);
        closeEditorLookupResult.addLookupListener(reloadLayoutListener);

        savedLayoutLookupResult = getLookupModifiable().getLookup().lookupResult(SaveAction.SavedLayoutFeature.class);
        savedLayoutLookupResult.addLookupListener(reloadLayoutListener);

        // Must exist before any layout is built, since createLayout attaches it to every
        // ScreenView.
        propertySheetUpdateListener = new PropertySheetUpdateListener();

        loadLayout();
    }

    private JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar() {
            @Override
            public JButton add(final Action a) {
                // Each button gets a smaller font, keeps its text next to the icon and is centred
                // in the vertical toolbar.
                JButton btn = super.add(a);
                btn.setFont(btn.getFont().deriveFont(11f));
                btn.setFocusable(false);
                btn.setHideActionText(false);
                btn.setAlignmentX(0.5f);
                return btn;
            }
        };
        toolBar.setBorder(BorderFactory.createEmptyBorder());
        toolBar.setFloatable(false);
        toolBar.setOpaque(true);
        toolBar.setBackground(UIManager.getColor("Component.background"));
        toolBar.setOrientation(JToolBar.VERTICAL);
        toolBar.add(new OpenAction(TeraExtension.DTL));
        toolBar.add(new OpenDesignerAction(false));

        final JPanel sepPanel = new JPanel(new BorderLayout());
        sepPanel.setOpaque(false);
        sepPanel.setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
        sepPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.CENTER);
        toolBar.add(sepPanel);
        
        toolBar.add(new LoadDefaultAction());
        toolBar.add(new SaveAsDefaultAction(DEFAULT_LAYOUT_NAME));
        toolBar.add(new DeleteDefaultAction(DEFAULT_LAYOUT_NAME));
        return toolBar;
    }

    private ExtPropertySheet createProperties() {
        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(225, 200));
        // The name column is made wider when the panel's locale is Locale.JAPAN.
        ps.setPropertyNameColumnWidth(getLocale() == Locale.JAPAN ? 130 : 100);
        ps.setDescriptionAreaVisible(false);
        return ps;
    }

    public void setDetailsVisible(boolean visible) {
        for (ScreenView screenView : views) {
            screenView.setDetailsVisible(visible);
        }
    }

    @Override
    public String getFilename() {
        return filename;
    }

    private void loadLayout() {
        // Deferred to the event queue, so it runs after initComponent has returned;
        // ReloadLayoutListener also uses this path to rebuild after an editor closes.
        SwingUtilities.invokeLater(() -> {
            if (filename == null) {
                if (!loadDefaultLayout()) {
                    showOpenLayoutPanel();
                }
            } else {
                createLayouts(filename);
            }
        });
    }

    /**
     * loads the default layout.
     */
    @Override
    public boolean loadDefaultLayout() {
        boolean successful = false;
        try {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            // Reads when a model is present and either the config is older than the listed
            // versions (read without an existence check) or the file exists on the controller.
            if (model != null && (!Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0504,
                    Version.NextGenConfig.V0100) || model.fileExists(0, "config/", DEFAULT_LAYOUT_NAME))) {
                // Set before the read succeeds, so the default path is remembered even when no
                // layout is built.
                this.filename = "config/" + DEFAULT_LAYOUT_NAME;
                byte[] bytes = FileTransfer.read(model.getController(), "config/", DEFAULT_LAYOUT_NAME);
                // A reply of zero or one byte counts as no default layout, so the method returns
                // false and loadLayout shows the open panel.
                if (bytes.length > 1) {
                    createLayouts(bytes);
                    successful = true;
                    setInfo(Bundle.JPanelCustomView_defaultlayout());
                }
            }
        } catch (IOException | ConfigException | BusyException ex) {
            // Any read, config or busy failure is only logged; the false result lets loadLayout
            // fall back to the open panel.
            LOG.log(System.Logger.Level.WARNING, "Cannot read default.dtl", ex);
        }
        return successful;
    }

    private void createLayouts(byte[] bytes) {
        final InputStream is = new ByteArrayInputStream(bytes);
        try {
            createLayouts(is);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
    }

    /**
     * Create the layouts for this panel based on an input stream
     *
     * @param is input stream
     */
    private void createLayouts(final InputStream is) {
        // Clears the info text, then replaces whatever sits in the centre (the tab pane or the
        // no-layout panel); the tab pane is recreated if removeNotify has nulled it, and old tabs
        // and views are dropped before the new ones are added.
        setInfo(""); // reset info string;
        final BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        if (layout.getLayoutComponent(BorderLayout.CENTER) != null) {
            masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        if (operationTabbedPane == null) {
            operationTabbedPane = new JTabbedPane();
        }
        operationTabbedPane.removeAll();
        views.clear();
        masterPanel.add(operationTabbedPane, BorderLayout.CENTER);
        getLookupModifiable().addLookupItem(saveAsDefaultLayout);
        layoutsData = LayoutSerializer.deserialize(null, is);
        for (LayoutData layoutData : layoutsData.getLayouts()) {
            operationTabbedPane.addTab(layoutData.getName(), createLayout(layoutData));
        }
    }

    /**
     * Create the layouts for this panel based on a filename which describes a file on the filesystem.
     *
     * @param filename path of the layout file
     */
    @Override
    public void createLayouts(final String filename) {
        // Remembered even if opening fails, so a later loadLayout tries the same path again.
        this.filename = filename;

        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(filename));
            createLayouts(is);
        } catch (FileNotFoundException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        }
    }

    private JPanel createLayout(final LayoutData layoutData) {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName(layoutData.getName());

        final ScreenView screenView = new ScreenView(getLookupModifiable());
        // Registered in views before its data is set, so setDetailsVisible, setVisible and
        // removeNotify reach it.
        views.add(screenView);
        screenView.setData(layoutData);
        screenView.addPropertyChangeListener(propertySheetUpdateListener);
        screenView.setAutoscrolls(true);

        final DefaultScrollPane scrollPane = new DefaultScrollPane(screenView);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        mainPanel.add(scrollPane, BorderLayout.CENTER);

        // JTabbedPane shows and hides tab components as tabs change; mirroring that to the
        // ScreenView lets setVisible find the view of the shown tab through isVisible.
        mainPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                screenView.setVisible(true);
            }

            @Override
            public void componentHidden(final ComponentEvent e) {
                screenView.setVisible(false);
            }
        });

        return mainPanel;
    }

    private void showOpenLayoutPanel() {
        JPanel noLayoutPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel lblNoLayout1 = new JLabel(Bundle.JPanelCustomView_noLayout1());
        lblNoLayout1.setName("JPanelCustomView.noLayout1");
        noLayoutPanel.add(lblNoLayout1, gbc);
        
        noLayoutPanel.add(new JButton(new OpenAction(TeraExtension.DTL)), gbc);
        
        JLabel lblNoLayout2 = new JLabel(Bundle.JPanelCustomView_noLayout2());
        lblNoLayout2.setName("JPanelCustomView.noLayout2");
        noLayoutPanel.add(lblNoLayout2, gbc);
        
        noLayoutPanel.setBackground(UIManager.getColor("Component.viewBackground"));

        final BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        // Swaps out the centre component, normally the tab pane added in initComponent or
        // createLayouts.
        masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        masterPanel.add(noLayoutPanel, BorderLayout.CENTER);
    }

    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().
                getLookup().
                lookup(TeraSwitchDataModel.class);
    }

    @Override
    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    @Override
    public boolean allowReload() {
        // Reload is offered only while a switch data model is in the lookup.
        return getSwitchDataModel() != null;
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    @Override
    public void reload() {
        // A new loader in verbose mode is created and started through run() on every call.
        new MatrixStatusLoader(this, true).run();
    }

    @Override
    public boolean isSelectable() {
        // The panel offers no object selection, and selectDataObject is not supported.
        return false;
    }

    @Override
    public void selectDataObject(DataObject t) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getPanelName() {
        return getName();
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (operationTabbedPane != null) {
            if (visible) {
                // Only views that are currently visible, that is the one in the shown tab, have
                // their zoom toggled.
                for (final ScreenView view : views) {
                    if (view.isVisible()) {
                        view.setZoomVisible(true);
                    }
                }
            } else {
                for (final ScreenView view : views) {
                    if (view.isVisible()) {
                        view.setZoomVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public void removeNotify() {
        // Listeners are detached before views is cleared; tabCleanup then nulls the tab pane,
        // which makes createLayouts build a new one next time.
        for (ScreenView view : views) {
            view.removePropertyChangeListener(propertySheetUpdateListener);
        }
        getLookupModifiable().removeLookupItem(saveAsDefaultLayout);

        tabCleanup();
        views.clear();
        super.removeNotify();
    }

    private void tabCleanup() {
        if (operationTabbedPane != null) {
            operationTabbedPane.removeAll();
            masterPanel.remove(operationTabbedPane);
            operationTabbedPane = null;
        }
    }

    @Override
    public void defaultLayoutDeleted() {
    }

    /**
     * Flags persist across events: a save of the file shown here sets layoutReloadRequired, and
     * the layout is rebuilt only when an editor-close event follows; both flags are reset on
     * close. Example: saving the file named in filename, then closing the editor, runs loadLayout;
     * saving another file and closing does not.
     */
    private final class ReloadLayoutListener implements LookupListener {

        private boolean layoutReloadRequired = false;
        private boolean editorClosed = false;

        @Override
        public void resultChanged(LookupEvent le) {
            for (SaveAction.SavedLayoutFeature feature : savedLayoutLookupResult.allInstances()) {
                if (feature.getFilename().equals(filename)) {
                    layoutReloadRequired = true;
                }
                // Each consumed feature is taken out of the lookup so the same event is not
                // counted again on the next change.
                getLookupModifiable().removeLookupItem(feature);
            }

            for (AbstractEditorMainFrame.CloseEditorFeature feature : closeEditorLookupResult.allInstances()) {
                editorClosed = true;
                getLookupModifiable().removeLookupItem(feature);
            }

            if (editorClosed) {
                if (layoutReloadRequired) {
                    loadLayout();
                }
                editorClosed = false;
                layoutReloadRequired = false;
            }
        }
    }

    /**
     * Status loader whose update step reloads the CPU/console matrix of the current switch model;
     * a busy system is logged only as a warning, a config error as an error.
     */
    private final class MatrixStatusLoader extends StatusModuleLoader {

        MatrixStatusLoader(AbstractTaskPanePanel panel, boolean verbose) {
            super(panel, verbose, false);
        }

        @Override
        protected void injectUpdates() {
            try {
                if (getSwitchDataModel() != null) {
                    getSwitchDataModel().reloadCpuConsoleMatrix();
                }
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "Failure Reloading the CpuConsoleMatrix", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
            }
        }

    }

    private final class PropertySheetUpdateListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A DrawObject selection fills the sheet with its node and switches to the properties
            // tab (index 1); any other new value, including null, empties the sheet.
            if ("ScreenView.selected".equals(evt.getPropertyName())) {
                if (evt.getNewValue() instanceof DrawObject) {
                    try {
                        DrawObjectDataNode node = new DrawObjectDataNode(DrawObject.class.cast(evt.getNewValue()));
                        ps.setNodes(new Node[]{node});
                        toolBarPropertiesTabbedPane.setSelectedIndex(1);
                    } catch (IntrospectionException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                } else {
                    ps.setNodes(new Node[]{});
                }
            }
        }
    }
}
