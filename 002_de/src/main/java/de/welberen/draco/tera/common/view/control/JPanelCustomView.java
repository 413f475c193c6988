/*
 * Builds an editor panel that shows one tab per layout read from a DTL stream, next to an east
 * column holding a vertical toolbar of layout actions, a property sheet, an options panel and a
 * legend. After setup it schedules loadLayout on the event thread. That method opens the current
 * local file if one is set and is not an ftp URL. Otherwise it tries the device's default layout
 * over FTP, and if that fails it shows a prompt to open a file. Each layout becomes a ScreenView
 * whose selection events fill the property sheet, and a lookup listener reloads the layout once
 * the editor closes after saving the current file. removeNotify detaches listeners and drops the
 * tabbed pane, which createLayouts recreates when it is next needed.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.common.validator.UrlValidator;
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
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.action.DeleteDefaultAction;
import de.welberen.draco.tera.common.view.control.action.LoadDefaultAction;
import de.welberen.draco.tera.common.view.control.action.OpenAction;
import de.welberen.draco.tera.common.view.control.action.OpenDesignerAction;
import de.welberen.draco.tera.common.view.control.action.SaveAsDefaultAction;
import de.welberen.draco.tera.common.view.control.data.LayoutData;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.common.view.control.editor.action.SaveAction;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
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

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

@NbBundle.Messages(value = {"JPanelCustomView.title.text=Editor",
    "JPanelCustomView.toolbar=Toolbar",
    "JPanelCustomView.properties=Properties",
    "# {0} - linenumber",
    "# {1} - filename",
    "JPanelCustomView.noLayout=No layout selected in main window.\n<html><b>Solution:</b><br>Use main menu: <tt>File &gt; Open...</tt> to open an applicable dtl-file.<br>Then click again on <tt>Editor</tt> button in left navigation panel</html>",
    "JPanelCustomView.noLayout1=<html><center><b>No</b> layout selected yet.<br>Use the button below to select a DTL file to open.</center></html>",
    "JPanelCustomView.noLayout2=<html><center><b>Note</b>: you can also use the <tt>Open...</tt> entry from the <tt>File</tt> menu.</center></html>",
    "JPanelCustomView.defaultlayout=<html><br><i>This is the default layout stored on the device.</i></html>",
    "SwitchView.defaultLayoutError1=<html><center><b>Attention:</b><br>This layout is not applicable for this device.<br></center></html>",
    "SwitchView.defaultLayoutError2=<html><center><b>Solution:</b><br>Use main menu: <tt>File &gt; Open...</tt> to open an applicable dtl-file.<br>Then click again on <tt>Editor</tt> button in left navigation panel</center></html>"
})
public class JPanelCustomView extends AbstractTaskPanePanel implements PanelObjectSelectableFeature<DataObject>, LayoutView<LayoutsData> {

    private static final System.Logger LOG = System.getLogger(JPanelMatrixView.class.getName());

    // Name of the default layout on the device, "default." plus the DTL extension; used for the
    // existence check, the FTP URL, and the save-as-default and delete-default actions.
    private static final String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DTL.getExtension();
    public static final String NAME = "STATUS_MODULE_CUSTOM_VIEW";

    private JPanel masterPanel;

    // One ScreenView per tab of the current layout set; cleared whenever layouts are rebuilt and
    // in removeNotify, and used to fan out details and zoom visibility.
    private final List<ScreenView> views = new ArrayList<>();
    // Added to the lookup each time layouts are built and removed again in removeNotify.
    private final SaveAsDefaultAction.SaveAsDefaultLayout saveAsDefaultLayout = new SaveAsDefaultAction.SaveAsDefaultLayout();
    private Lookup.Result<SaveAction.SavedLayoutFeature> savedLayoutLookupResult;
    private Lookup.Result<AbstractEditorMainFrame.CloseEditorFeature> closeEditorLookupResult;
    private ReloadLayoutListener reloadLayoutListener;
    private JTabbedPane operationTabbedPane;
    // Result of the last deserialization; null until a layout has been loaded.
    private LayoutsData layoutsData;
    // Either the path of the loaded local file or, after loadDefaultLayout, the FTP URL of the
    // device default; compared with saved-layout filenames to decide whether a reload is needed.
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

        JPanel eastPanel = new JPanel(new VerticalLayout());
        eastPanel.setBackground(UIManager.getColor("buttonPanelBackground"));
        toolBarPropertiesTabbedPane = new JTabbedPane();
        // Tab order matters: the toolbar is index 0 and properties index 1, which
        // PropertySheetUpdateListener selects when an object is picked.
        toolBarPropertiesTabbedPane.addTab(Bundle.JPanelCustomView_toolbar(), createToolBar());
        toolBarPropertiesTabbedPane.addTab(Bundle.JPanelCustomView_properties(), createProperties());
        eastPanel.add(toolBarPropertiesTabbedPane);
        eastPanel.add(new JPanelOption(this, getLookupModifiable()));
        eastPanel.add(new JPanelLegend());
        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);
        setContentContainer(masterPanel);

        // One listener serves both lookup results because resultChanged reads both fields, so both
        // results must be assigned before any event can arrive.
        reloadLayoutListener = new ReloadLayoutListener();
        closeEditorLookupResult = getLookupModifiable().getLookup().lookupResult(AbstractEditorMainFrame.CloseEditorFeature.class);
        closeEditorLookupResult.addLookupListener(reloadLayoutListener);
        savedLayoutLookupResult = getLookupModifiable().getLookup().lookupResult(SaveAction.SavedLayoutFeature.class);
        savedLayoutLookupResult.addLookupListener(reloadLayoutListener);
        // Must exist before any createLayout call, since each new ScreenView gets this listener
        // attached.
        propertySheetUpdateListener = new PropertySheetUpdateListener();
        loadLayout();
    }

    private JToolBar createToolBar() {
        // Overrides add(Action) so every action button gets an 11pt font, takes no focus and shows
        // its text beside the icon in the vertical bar.
        final JToolBar toolBar = new JToolBar() {
            @Override
            public JButton add(final Action a) {
                final JButton btn = super.add(a);
                btn.setFont(btn.getFont().deriveFont(11.0f));
                btn.setFocusable(false);
                btn.setHideActionText(false);
                return btn;
            }
        };
        toolBar.setBorder(BorderFactory.createEmptyBorder());
        toolBar.setFloatable(false);
        toolBar.setOpaque(true);
        toolBar.setBackground(UIManager.getColor("background"));
        toolBar.setOrientation(JToolBar.VERTICAL);
        toolBar.add(new OpenAction(TeraExtension.DTL));
        toolBar.add(new OpenDesignerAction(false));
        toolBar.addSeparator();
        toolBar.add(new LoadDefaultAction());
        toolBar.add(new SaveAsDefaultAction(DEFAULT_LAYOUT_NAME));
        toolBar.add(new DeleteDefaultAction(DEFAULT_LAYOUT_NAME));
        return toolBar;
    }

    private ExtPropertySheet createProperties() {
        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(225, 200));
        ps.setPropertyNameColumnWidth(100);
        ps.setDescriptionAreaVisible(false);
        return ps;
    }

    // Applies only to the views that exist at call time; views built by a later createLayouts
    // start with their own default.
    public void setDetailsVisible(final boolean visible) {
        for (ScreenView screenView : views) {
            screenView.setDetailsVisible(visible);
        }
    }

    @Override
    public String getFilename() {
        return filename;
    }

    private void loadLayout() {
        SwingUtilities.invokeLater(() -> {
            if (filename != null && !filename.startsWith("ftp://")) {
                createLayouts(filename);
            } else if (!loadDefaultLayout()) {
                showOpenLayoutPanel();
            }
        });
    }

    @Override
    public boolean loadDefaultLayout() {
        boolean successful = false;
        try {
            // Succeeds only when a switch data model is in the lookup and either the config
            // version is older than V0504 or the file exists under "config/".
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            // below this config version the file existence check is skipped
            if (model != null && (model.getConfigMetaData().getVersion() < Version.V0504 || model.fileExists(0, "config/", DEFAULT_LAYOUT_NAME))) {
                // filename is overwritten with the URL before the read, so it stays set even if
                // the read fails; a null URL leaves the result false.
                filename = Utilities.createDefaultLayoutUrl(getLookupModifiable(), DEFAULT_LAYOUT_NAME);
                if (filename != null) {
                    // The URL is parsed as FTP only to get the host and path; the bytes are then
                    // read from the "config/" directory on that host.
                    final UrlValidator urlValidator = new UrlValidator(filename, UrlValidator.Protocol.FTP);
                    final byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
                    // Content of zero or one byte counts as no layout, so the method returns false
                    // and loadLayout shows the open prompt.
                    if (bytes.length > 1) {
                        createLayouts(bytes);
                        successful = true;
                        setInfo(Bundle.JPanelCustomView_defaultlayout());
                    }
                }
            }
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "Cannot read default.dtl", ex);
        }
        return successful;
    }

    // Wraps the downloaded bytes in a stream and closes it even if building the layouts throws.
    private void createLayouts(final byte[] bytes) {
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

    // Clears the info text and replaces whatever sits in CENTER, which may be the open prompt or
    // the old tabbed pane. It reuses the pane or recreates it after tabCleanup, then adds one tab
    // per deserialized layout.
    private void createLayouts(final InputStream is) {
        setInfo("");
        final BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        // CENTER is empty and the tabbed pane null after tabCleanup, so both are checked here.
        if (layout.getLayoutComponent(BorderLayout.CENTER) != null) {
            masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        if (operationTabbedPane == null) {
            operationTabbedPane = new JTabbedPane();
        }
        // Tabs and views are emptied before new ones are added, so views stays in step with the
        // tabs.
        operationTabbedPane.removeAll();
        views.clear();
        masterPanel.add(operationTabbedPane, BorderLayout.CENTER);
        getLookupModifiable().addLookupItem(saveAsDefaultLayout);
        layoutsData = LayoutSerializer.deserialize(null, is);
        for (LayoutData layoutData : layoutsData.getLayouts()) {
            operationTabbedPane.addTab(layoutData.getName(), createLayout(layoutData));
        }
    }

    @Override
    public void createLayouts(String filename) {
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

    // Wraps one layout in a scroll pane. The component listener copies the tab's shown or hidden
    // state into the ScreenView; because JTabbedPane hides unselected tab components, only the
    // selected tab's view stays visible, which setVisible relies on.
    private JPanel createLayout(LayoutData layoutData) {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName(layoutData.getName());

        final ScreenView screenView = new ScreenView(getLookupModifiable());
        views.add(screenView);
        screenView.setData(layoutData);
        screenView.addPropertyChangeListener(propertySheetUpdateListener);
        screenView.setAutoscrolls(true);

        final DefaultScrollPane scrollPane = new DefaultScrollPane(screenView);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                screenView.setVisible(true);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                screenView.setVisible(false);
            }
        });
        return mainPanel;
    }

    // Fills CENTER with a prompt made of a label, an Open button for DTL files and a note; all
    // three are added with the same default GridBagConstraints.
    private void showOpenLayoutPanel() {
        final JPanel noLayoutPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        final JLabel lblNoLayout1 = new JLabel(Bundle.JPanelCustomView_noLayout1());
        lblNoLayout1.setName("JPanelCustomView.noLayout1");
        noLayoutPanel.add(lblNoLayout1, gbc);
        noLayoutPanel.add(new JButton(new OpenAction(TeraExtension.DTL)), gbc);
        final JLabel lblNoLayout2 = new JLabel(Bundle.JPanelCustomView_noLayout2());
        lblNoLayout2.setName("JPanelCustomView.noLayout2");
        noLayoutPanel.add(lblNoLayout2, gbc);
        noLayoutPanel.setBackground(UIManager.getColor("viewBackground"));
        final BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        masterPanel.add(noLayoutPanel, BorderLayout.CENTER);
    }

    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    @Override
    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    @Override
    public boolean allowReload() {
        // Reloading is offered only while a switch data model is present in the lookup.
        return getSwitchDataModel() != null;
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    @Override
    public void reload() {
        // Runs the loader directly on the calling thread with verbose output; its injectUpdates
        // reloads the CPU/console matrix of the model.
        new MatrixStatusLoader(this, true).run();
    }

    @Override
    public boolean isSelectable() {
        // Not selectable, and selectDataObject throws, so callers must check isSelectable first.
        return false;
    }

    @Override
    public void selectDataObject(DataObject dataObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getPanelName() {
        return getName();
    }

    // Zoom visibility follows the panel's visibility, but only for views that are currently
    // visible, which is in practice the selected tab. The null check skips this after tabCleanup.
    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (operationTabbedPane != null) {
            if (visible) {
                for (ScreenView view : views) {
                    if (view.isVisible()) {
                        view.setZoomVisible(true);
                    }
                }
            } else {
                for (ScreenView view : views) {
                    if (view.isVisible()) {
                        view.setZoomVisible(false);
                    }
                }
            }
        }

    }

    @Override
    public void removeNotify() {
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

    // Each feature item is removed from the lookup after it is read, so every save or close is
    // handled once. The flags persist between calls: a save of the current filename sets
    // layoutReloadRequired, and only a later or simultaneous close reloads and then resets both.
    // Example: save of the shown file, then close, triggers loadLayout; a close with no matching
    // save just resets.
    private final class ReloadLayoutListener implements LookupListener {

        private boolean layoutReloadRequired = false;
        private boolean editorClosed = false;

        @Override
        public void resultChanged(LookupEvent le) {
            for (SaveAction.SavedLayoutFeature feature : savedLayoutLookupResult.allInstances()) {
                if (feature.getFilename().equals(filename)) {
                    layoutReloadRequired = true;
                }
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
                //reset
                editorClosed = false;
                layoutReloadRequired = false;
            }
        }
    }

    // Status loader that passes the verbose flag and false to StatusModuleLoader; a configuration
    // failure is logged as an error with its stack trace, while a busy matrix is only logged as a
    // warning.
    private final class MatrixStatusLoader extends StatusModuleLoader {

        MatrixStatusLoader(final AbstractTaskPanePanel panel, final boolean verbose) {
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

    // Reacts only to "ScreenView.selected". A DrawObject is wrapped in a DrawObjectDataNode, shown
    // in the sheet, and the Properties tab is brought to front. Any other value, null included,
    // empties the sheet. If introspection fails, the sheet keeps its previous nodes.
    private final class PropertySheetUpdateListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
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
