/*
 * Shows a set of status layouts as tabs, one ScreenView per layout, with a collapsible east column
 * holding a toolbar, a property sheet, the options panel and a legend. initComponent builds the
 * widgets, attaches one shared ReloadLayoutListener to two lookup results, then calls loadLayout,
 * which defers to the event thread and either fetches the default layout over FTP or reads the
 * last local file. Both paths end in createLayouts(InputStream), which rebuilds the tabs and the
 * views list from scratch. The filename field is state shared by these paths: loadDefaultLayout
 * and createLayouts(String) write it, while loadLayout and the reload listener read it to decide
 * what to load and whether a saved layout concerns this view. A selection inside any ScreenView
 * reaches PropertySheetUpdateListener, which fills the property sheet.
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
import de.welberen.draco.datamodel.SwitchDataModel;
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
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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
 * Reports itself as not selectable through isSelectable, and selectDataObject throws, so the
 * selectable-panel contract is only partly served.
 */
public class JPanelCustomView extends AbstractTaskPanePanel
        implements PanelObjectSelectableFeature<DataObject>, LayoutView<LayoutsData> {

    /*
     * SYSTEM VARIABLES
     */
    private static final Logger LOG = Logger.getLogger(JPanelMatrixView.class.getName());
    /*
     * CONSTANTS
     */
    private static final String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DTL.getExtension();
    /*
     * NAME OF THIS COMPONENT
     */
    public final static String NAME = "STATUS_MODULE_CUSTOM_VIEW";
    /*
    Panel holding the layouts in the center and the collapsible
    details panel on the east side.
     */
    private JPanel masterPanel;
    /*
     * VIEWS, one screen view per layout tab being created in the
     * master panel.
     */
    private final List<ScreenView> views = new ArrayList<>();
    /*
     * LOOKUP ITEM for saving the actual state as the default layout
     */
    private final SaveAsDefaultAction.SaveAsDefaultLayout saveAsDefaultLayout = new SaveAsDefaultAction.SaveAsDefaultLayout();
    /*
     * LOOKUP LISTENERS FOR UPDATING THE STATUS VIEW
     */
    private Lookup.Result<SaveAction.SavedLayoutFeature> savedLayoutLookupResult;
    /**
     * Both lookup results are kept as fields because resultChanged reads allInstances from each of
     * them on every event, whichever one fired.
     */
    private Lookup.Result<AbstractEditorMainFrame.CloseEditorFeature> closeEditorLookupResult;
    /**
     * One instance is attached to both results, so its pending flags carry over from a save notice
     * to a later close notice.
     */
    private ReloadLayoutListener reloadLayoutListener;
    /*
    Tabbed pane for the displays. A tabbed pane will be placed within the master panel.
     */
    private JTabbedPane operationTabbedPane;
    /*
    Working storage for the layouts. Filled with data by
    createLayouts().
     */
    private LayoutsData layoutsData;
    /*
    The file name where this set of layouts (instance of layoutsData)
    is saved into.
     */
    private String filename;

    /**
     * Attached to each ScreenView in createLayout and detached from all of them in removeNotify.
     */
    private PropertyChangeListener propertySheetUpdateListener;

    /**
     * Shows the properties of the DrawObject selected in any ScreenView; it is the second tab of
     * toolBarPropertiesTabbedPane.
     */
    private ExtPropertySheet ps;
    /**
     * Holds the toolbar at index 0 and the properties at index 1; PropertySheetUpdateListener
     * relies on that order when it selects index 1.
     */
    private JTabbedPane toolBarPropertiesTabbedPane;

    public JPanelCustomView(LookupModifiable lm) {
        super(NAME, "JPanelCustomView.title.text", lm); //NOI18N

    }

    @Override
    protected void initComponent() {
        super.initComponent();

        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));

        /******************************
         * CREATE MODULE MASTER PANEL *
         ******************************/
        masterPanel = new JPanel(new BorderLayout());

        /************************
         * CREATE CONTENT PANEL *
         ************************/
        /*
         * TABBED PANE ADDED TO MASTER PANEL
         */
        operationTabbedPane = new JTabbedPane();
        // The layout content always lives in the CENTER slot; createLayouts and
        // showOpenLayoutPanel swap whatever occupies it, while EAST is left alone.
        masterPanel.add(operationTabbedPane, BorderLayout.CENTER);

        /**************************
         * CREATE DETAILS COLLAPSIBLEPANEL *
         **************************/
        JPanel eastPanel = new JPanel(new VerticalLayout());
        eastPanel.setBackground(Color.WHITE);

        toolBarPropertiesTabbedPane = new JTabbedPane();

        // The order of these two addTab calls fixes the tab indexes used by
        // PropertySheetUpdateListener.
        toolBarPropertiesTabbedPane.addTab(Bundle.JPanelCustomView_toolbar(), createToolBar());
        toolBarPropertiesTabbedPane.addTab(Bundle.JPanelCustomView_properties(), createProperties());

        eastPanel.add(toolBarPropertiesTabbedPane);

        /*
        Add the options panel. The options panel allows to
        show the layouts with all its details.
         */
        JPanelOption optionPanel = new JPanelOption(this, getLookupModifiable());
        eastPanel.add(optionPanel);

        /*
        Add the legend panel to the CollapsiblePanel.
         */
        eastPanel.add(new JPanelLegend());

        // The east column sits in EAST and is never replaced when layouts are rebuilt, so the
        // toolbar, options and legend survive a reload.
        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);

        // Make this panel the container for content.
        setContentContainer(masterPanel);

        reloadLayoutListener = new ReloadLayoutListener();
        /*
         * When the editor was closed the custom view needs to
         * reload. Otherwise old layout would be shown.
         */
        closeEditorLookupResult = getLookupModifiable().getLookup().lookupResult(AbstractEditorMainFrame.CloseEditorFeature.class);
        // Each change in either result runs the same resultChanged, which then inspects both
        // results together.
        closeEditorLookupResult.addLookupListener(reloadLayoutListener);
        /*
         * When the layout was saved the custom view needs to be
         * reloaded.
         */
        savedLayoutLookupResult = getLookupModifiable().getLookup().lookupResult(SaveAction.SavedLayoutFeature.class);
        savedLayoutLookupResult.addLookupListener(reloadLayoutListener);

        // Must exist before loadLayout's deferred task reaches createLayout, which registers it on
        // every new ScreenView.
        propertySheetUpdateListener = new PropertySheetUpdateListener();

        /*
         * Load the layout in EDT.
         */
        loadLayout();
    }

    /**
     * The anonymous subclass styles each button made from an action: an 11 point font, not
     * focusable, with the action text shown next to its icon; the bar is vertical, fixed in place
     * and white.
     */
    private JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar() {
            @Override
            public JButton add(Action action) {
                final JButton btn = super.add(action);
                btn.setFont(btn.getFont().deriveFont(11f));
                btn.setFocusable(false);
                btn.setHideActionText(false);
                return btn;
            }
        };
        toolBar.setBorder(BorderFactory.createEmptyBorder());
        toolBar.setFloatable(false);
        toolBar.setOpaque(true);
        toolBar.setBackground(Color.WHITE);
        toolBar.setOrientation(JToolBar.VERTICAL);

        toolBar.add(new OpenAction(TeraExtension.DTL));
        toolBar.add(new OpenDesignerAction(false));
        toolBar.addSeparator();
        toolBar.add(new LoadDefaultAction());
        // Both default actions receive DEFAULT_LAYOUT_NAME, the same name that loadDefaultLayout
        // passes to createDefaultLayoutUrl.
        toolBar.add(new SaveAsDefaultAction(DEFAULT_LAYOUT_NAME));
        toolBar.add(new DeleteDefaultAction(DEFAULT_LAYOUT_NAME));


        return toolBar;
    }

    /**
     * Popup and description area are turned off; the sheet asks for 225 by 200 with a 100 wide
     * name column.
     */
    private ExtPropertySheet createProperties() {

        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(225, 200));
        ps.setPropertyNameColumnWidth(100);
        ps.setDescriptionAreaVisible(false);
        return ps;
    }

    /**
     * Affects only the views present at call time; views built by a later createLayouts are not
     * touched here.
     */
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
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                /*
                 * current filename is null the first time this view is opened.
                 * The first time this view has to load the default layout.
                 */
                if (filename == null || filename.startsWith("ftp://")) {
                    if (!loadDefaultLayout()) {
                        showOpenLayoutPanel();
                    }
                } else {
                    createLayouts(filename);
                }
            }
        });
    }

    @Override
    public boolean loadDefaultLayout() {
        boolean successful = false;
        try {
            filename = Utilities.createDefaultLayoutUrl(getLookupModifiable(), DEFAULT_LAYOUT_NAME);
            if (filename != null) {
                final UrlValidator urlValidator = new UrlValidator(filename, UrlValidator.Protocol.FTP);
                // The host and path come from the FTP URL, and the file is read relative to the
                // "config/" directory on that host.
                final byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
                // Zero or one byte counts as no default layout: e.g. a one-byte reply leaves
                // successful false and loadLayout shows the open-layout prompt.
                if (bytes.length > 1) {
                    createLayouts(bytes);
                    successful = true;
                    setInfo(Bundle.JPanelCustomView_defaultlayout());
                }
            }
        } catch (IOException | ConfigException | BusyException ex) {
            // The failure is only logged; returning false lets loadLayout fall back to the prompt.
            LOG.log(Level.WARNING, "Cannot read default.dtl", ex);
        }
        return successful;
    }

    /**
     * Wraps the bytes in a stream and closes it in finally; a failure while closing is logged and
     * not rethrown.
     */
    private void createLayouts(byte[] bytes) {
        final InputStream is = new ByteArrayInputStream(bytes);
        try {
            createLayouts(is);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    /**
     * Clears the info text, removes whatever fills CENTER, recreates the tabbed pane if tabCleanup
     * nulled it, and empties both the tabs and views before deserializing, so old ScreenViews are
     * dropped before new ones are added.
     */
    private void createLayouts(InputStream is) {
        setInfo("");
        /*
         * First remove any previously-used layout.
         */
        final BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        // CENTER may hold the prompt from showOpenLayoutPanel instead of the tabs; removing it
        // lets the tabbed pane return.
        if (layout.getLayoutComponent(BorderLayout.CENTER) != null) {
            masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        // After removeNotify the field is null, so a panel that is shown again needs a new tabbed
        // pane.
        if (operationTabbedPane == null) {
            operationTabbedPane = new JTabbedPane();
        }
        operationTabbedPane.removeAll();
        views.clear();
        masterPanel.add(operationTabbedPane, BorderLayout.CENTER);
        // Publishes the save-as-default item in the shared lookup once layouts are shown;
        // removeNotify takes it out again.
        getLookupModifiable().addLookupItem(saveAsDefaultLayout);
        // Each LayoutData becomes one tab, in list order, titled with its name.
        layoutsData = LayoutSerializer.<SwitchDataModel>deserialize(null, is);
        final List<LayoutData> labels = layoutsData.getLayouts();
        for (LayoutData label : labels) {
            operationTabbedPane.addTab(label.getName(), createLayout(label));
        }
    }

    @Override
    public void createLayouts(String filename) {
        // keep track of filename
        this.filename = filename;
        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(filename));
            createLayouts(is);
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }
    }

    /**
     * Each layout gets its own ScreenView, registered in views and in the property listener,
     * inside a borderless scroll pane.
     */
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

        // A JTabbedPane shows only the selected tab's component, so these callbacks keep just the
        // selected ScreenView visible; setVisible depends on that to toggle zoom for that view
        // alone.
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

    /**
     * Replaces the content with a prompt made of a label, an open button and a second label,
     * placed in a row by default GridBagConstraints.
     */
    private void showOpenLayoutPanel() {
        JPanel noLayoutPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        noLayoutPanel.add(new JLabel(Bundle.JPanelCustomView_noLayout1()), gbc);
        noLayoutPanel.add(new JButton(new OpenAction(TeraExtension.DTL)), gbc);
        noLayoutPanel.add(new JLabel(Bundle.JPanelCustomView_noLayout2()), gbc);

        JScrollPane pane = new JScrollPane(noLayoutPanel);
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));

        final BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        // CENTER holds the tabbed pane from initComponent or from an earlier createLayouts at this
        // point.
        masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        masterPanel.add(noLayoutPanel, BorderLayout.CENTER);
    }

    /**
     * Looked up in the shared lookup on every call; the result is null when no such model is
     * registered.
     */
    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    @Override
    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    /**
     * A null model gives false, since instanceof is false for null.
     */
    @Override
    public boolean allowReload() {
        return getSwitchDataModel() instanceof SwitchDataModel;
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    /**
     * Runs the loader directly on the calling thread, with verbose output on.
     */
    @Override
    public void reload() {
        new MatrixStatusLoader(this, true).run();
    }

    @Override
    public boolean isSelectable() {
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

    /**
     * Only views that are currently visible, the selected tab's view, get their zoom toggled. The
     * null check covers the state after removeNotify, when tabCleanup has dropped the tabbed pane.
     */
    @Override
    public void setVisible(boolean visible) {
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

    /**
     * Nulling the field tells setVisible and createLayouts that the pane is gone.
     */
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
     * Reloads the CPU/console matrix of the switch model when one is found. A ConfigException is
     * logged as severe and a busy switch only as a warning; neither escapes injectUpdates.
     */
    private final class MatrixStatusLoader extends StatusModuleLoader {

        public MatrixStatusLoader(AbstractTaskPanePanel panel, boolean verbose) {
            super(panel, verbose, false);
        }

        @Override
        protected void injectUpdates() {
            try {
                if (getSwitchDataModel() != null) {
                    getSwitchDataModel().reloadCpuConsoleMatrix();
                }
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
            } catch (BusyException ex) {
                LOG.warning("matrix system is busy");
            }
        }
    }

    /**
     * Reloads the layout once it was saved and the editor was closed.
     */
    private final class ReloadLayoutListener implements LookupListener {

        /**
         * Both flags persist between events because a save notice and the close notice arrive as
         * separate lookup changes.
         */
        private boolean layoutReloadRequired = false;
        private boolean editorClosed = false;

        /**
         * Each notice is consumed by removing it from the lookup, so it is handled once; the
         * removals fire this method again with empty lists, which leaves the flags unchanged. A
         * save sets the reload flag only when its filename equals the current one, and the reload
         * waits for a close notice. Example: save of the shown file sets the flag, then a close
         * loads the layout again and resets both flags; a close without a matching save just
         * resets them.
         */
        @Override
        public void resultChanged(LookupEvent le) {
            Collection<? extends SaveAction.SavedLayoutFeature> savedLayoutLookupList = savedLayoutLookupResult.allInstances();

            for (SaveAction.SavedLayoutFeature feature : savedLayoutLookupList) {
                // reload only if same filename
                if (feature.getFilename().equals(filename)) {
                    layoutReloadRequired = true;
                }
                getLookupModifiable().removeLookupItem(feature);
            }

            Collection<? extends AbstractEditorMainFrame.CloseEditorFeature> closeEditorLookupList = closeEditorLookupResult.allInstances();

            for (AbstractEditorMainFrame.CloseEditorFeature feature : closeEditorLookupList) {
                editorClosed = true;
                getLookupModifiable().removeLookupItem(feature);
            }

            // don't reload before editor does his close action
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
     * Reacts only to "ScreenView.selected". A DrawObject is wrapped in a DrawObjectDataNode, shown
     * in the sheet and the properties tab (index 1) is selected; any other value, including null,
     * clears the sheet. If the node cannot be built, the failure is logged and the sheet keeps its
     * previous nodes.
     */
    private final class PropertySheetUpdateListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("ScreenView.selected")) {
                if (evt.getNewValue() instanceof DrawObject) {
                    try {
                        DrawObjectDataNode node = new DrawObjectDataNode(DrawObject.class.cast(evt.getNewValue()));
                        ps.setNodes(new Node[]{node});
                        toolBarPropertiesTabbedPane.setSelectedIndex(1);
                    } catch (IntrospectionException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }

                } else {
                    ps.setNodes(new Node[]{});
                }
            }
        }
    }
}
