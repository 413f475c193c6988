/*
 * Shows a switch's custom status layouts as one tab per layout, read from a local layout file or
 * from a default layout fetched over FTP. It also shows a collapsible east column with a toolbar,
 * options and a legend. initComponent builds the frame and then queues loadLayout on the event
 * thread. loadLayout picks a local file first, then the default layout, and falls back to a prompt
 * panel if neither works. Every createLayouts path replaces the CENTER component and rebuilds the
 * shared views list, so setDetailsVisible reaches exactly the current ScreenViews. reload runs
 * MatrixStatusLoader, which asks the switch model to reload its CPU/console matrix.
 */
package de.welberen.draco.tera.common.customview;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.customview.action.DeleteDefaultAction;
import de.welberen.draco.tera.common.customview.action.LoadDefaultAction;
import de.welberen.draco.tera.common.customview.action.OpenAction;
import de.welberen.draco.tera.common.customview.action.OpenDesignerAction;
import de.welberen.draco.tera.common.customview.action.SaveAsDefaultAction;
import de.welberen.draco.tera.common.customview.data.LayoutData;
import de.welberen.draco.tera.common.customview.data.LayoutsData;
import de.welberen.draco.tera.common.matrix.CollapsiblePanel;
import de.welberen.draco.tera.common.matrix.JPanelMatrixView;
import de.welberen.draco.tera.common.matrix.StatusModuleLoader;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Selection is not supported: isSelectable returns false and selectDataObject throws.
 */
public class JPanelCustomView extends AbstractTaskPanePanel implements PanelObjectSelectableFeature<DataObject>, LayoutView {

    private static final Logger LOG = Logger.getLogger(JPanelMatrixView.class.getName());
    public static final String NAME = "STATUS_MODULE_CUSTOM_VIEW";

    private JPanel masterPanel;
    /**
     * Holds one ScreenView per tab, in tab order. createLayouts clears it before parsing, so stale
     * views from an earlier layout are not toggled by setDetailsVisible.
     */
    private final List<ScreenView> views = new ArrayList<>();
    private JTabbedPane operationTabbedPane;
    /**
     * Holds the most recently parsed layouts. It stays null until a parse has run.
     */
    private LayoutsData layoutsData;
    /**
     * Holds either the local path given to createLayouts(String) or the default-layout URL built
     * by loadDefaultLayout. Both are stored before the read, so the value stays set even when
     * loading fails.
     */
    private String filename;

    public JPanelCustomView(LookupModifiable lm) {
        super(NAME, "JPanelCustomView.title.text", lm);
    }

    protected @Override
    void initComponent() {
        super.initComponent();
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));

        masterPanel = new JPanel(new BorderLayout());

        // The CENTER slot always holds exactly one component. createLayouts and
        // showOpenLayoutPanel remove whatever is there and add their own, and both depend on
        // something being present.
        this.operationTabbedPane = new JTabbedPane();
        JScrollPane pane = new JScrollPane(operationTabbedPane);
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        masterPanel.add(pane, BorderLayout.CENTER);
        
        JPanel eastPanel = new JPanel(new VerticalLayout());
        eastPanel.setBackground(Color.WHITE);
        
        // toolbar
        JToolBar toolBar = new JToolBar() {
            @Override
            public JButton add(Action a) {
                final JButton btn = super.add(a);
                btn.setFont(btn.getFont().deriveFont(11.0f));
                btn.setFocusable(false);
                btn.setHideActionText(false);
                return btn;
            } 
        };
        toolBar.setFloatable(false);
        toolBar.setOpaque(true);
        toolBar.setBackground(Color.WHITE);
        toolBar.setOrientation(SwingConstants.VERTICAL);

        toolBar.add(new OpenAction(TeraExtension.DTL));
        toolBar.add(new OpenDesignerAction());
        toolBar.addSeparator();
        toolBar.add(new LoadDefaultAction());
        toolBar.add(new SaveAsDefaultAction(Utilities.DEFAULT_LAYOUT_NAME));
        toolBar.add(new DeleteDefaultAction(Utilities.DEFAULT_LAYOUT_NAME));
        
        eastPanel.add(toolBar);
        eastPanel.add(new JPanelOption(this, getLookupModifiable()));
        eastPanel.add(new JPanelLegend());
        
        // Wraps the whole east column (toolbar, options, legend) so it can be collapsed as one
        // piece.
        final CollapsiblePanel cp = new CollapsiblePanel(eastPanel);
        masterPanel.add(cp, BorderLayout.EAST);

        setContentContainer(masterPanel);
        // Runs after setContentContainer, so masterPanel and its CENTER slot exist before any
        // layout replaces them.
        loadLayout();
    }

    public void setDetailsVisible(boolean visible) {
        for (ScreenView screenView : views)
            screenView.setDetailsVisible(visible);
    }
    
    @Override
    public String getFilename() {
        return filename;
    }

    private void loadLayout() {
        
        // load the default layout
        SwingUtilities.invokeLater(new Runnable() {
            @Override 
            public void run() {
                if (filename != null && !filename.startsWith("ftp://"))
                    createLayouts(filename);
            
                else if (!loadDefaultLayout()) { // if no default layout found
                    showOpenLayoutPanel();
                }
            }});
    }

    @Override
    public boolean loadDefaultLayout() {
        boolean successful = false;
        
        try {
            // Builds the FTP URL of the default layout from the lookup before reading it.
            this.filename = Utilities.createDefaultLayoutUrl(getLookupModifiable(), Utilities.DEFAULT_LAYOUT_NAME);

            UrlValidator urlValidator = new UrlValidator(filename, UrlValidator.Protocol.FTP);
            // Splits the URL into host and path and reads the file from the "config/" directory on
            // that host.
            byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
            // An empty result counts as no default layout. The method then returns false, so
            // loadLayout shows the open prompt.
            if (bytes.length > 0) {
                createLayouts(bytes);
                successful = true;
                this.setInfo(Bundle.JPanelCustomView_defaultlayout());
            }
        }
        catch(IOException | ConfigException | BusyException ex) {
            LOG.log(Level.WARNING, "Cannot read default.dtl", ex);
        }
                    
        
        return successful;
    }

    /**
     * Adapts the downloaded bytes to the stream-based builder and closes the stream whatever the
     * outcome.
     */
    private void createLayouts(final byte[] bytes) {
        InputStream is = new ByteArrayInputStream(bytes);
        try {
            createLayouts(is);
        }
        finally {
            try {
                is.close();
            }
            catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }
    
    private void createLayouts(final InputStream is) {
        setInfo("");
        BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        // Removes whatever occupies CENTER, whether that is the previous tabs or the no-layout
        // prompt.
        masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        
        operationTabbedPane.removeAll();
        views.clear();
        // Wraps the same tabbed pane in a new scroll pane, because the old one was just removed
        // together with the CENTER component.
        JScrollPane pane = new JScrollPane(operationTabbedPane);
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        masterPanel.add(pane, BorderLayout.CENTER);

        // Parses the whole stream into layouts before any tab is added. The result is kept for
        // getLayoutsData.
        this.layoutsData = LayoutReadWriter.parseXml(null, is);
        for (LayoutData layoutData : layoutsData.getLayouts()) {
            operationTabbedPane.addTab(layoutData.getName(), createLayout(layoutData));
        }
        // Revalidates and repaints, because the component tree changed after display and Swing
        // will not lay it out again by itself.
        masterPanel.revalidate();
        masterPanel.repaint();
    }
    
    /**
     * This is the public entry for loading a local layout file. A missing file is logged as severe
     * and leaves the current display unchanged, but filename already holds the new path.
     */
    @Override
    public void createLayouts(final String filename){
        this.filename = filename;
        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(filename));
            createLayouts(is);
        }
        catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        finally{
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }
    }
    
    /**
     * Registers the view in views before filling it, then places it in a borderless scroll pane so
     * large layouts can scroll.
     */
    private JPanel createLayout(LayoutData layoutData) {
        JPanel mainPanel = new JPanel(new BorderLayout());
        ScreenView view = new ScreenView(getLookupModifiable());
        views.add(view);
        view.setData(layoutData);
        
        JScrollPane pane = new JScrollPane(view);
        pane.setBorder(BorderFactory.createEmptyBorder());

        mainPanel.add(pane, BorderLayout.CENTER);
        
        return mainPanel;
    }

    /**
     * Shown when no layout could be loaded. With default GridBagConstraints, the label, open
     * button and second label are placed side by side in one row.
     */
    private void showOpenLayoutPanel() {
        JPanel noLayoutPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        noLayoutPanel.add(new JLabel(Bundle.JPanelCustomView_noLayout1()), gbc);
        noLayoutPanel.add(new JButton(new OpenAction(TeraExtension.DTL)), gbc);
        noLayoutPanel.add(new JLabel(Bundle.JPanelCustomView_noLayout2()), gbc);

        JScrollPane pane = new JScrollPane(noLayoutPanel);
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));

        // remove the old container and add the new one.
        BorderLayout layout = (BorderLayout) masterPanel.getLayout();
        // Swaps the prompt into CENTER, so a later createLayouts removes it the same way it
        // removes the tabs.
        masterPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        masterPanel.add(noLayoutPanel, BorderLayout.CENTER);
        masterPanel.revalidate();
        masterPanel.repaint();
    }

    /**
     * Looks the model up on every call and may return null when the lookup holds none.
     */
    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    @Override
    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    @Override 
    public boolean allowReload() {
        // Allows a reload only when the looked-up model is a SwitchDataModel. A null model fails
        // instanceof, so no reload is allowed.
        return getSwitchDataModel() instanceof SwitchDataModel;
    }
    
    @Override 
    public void reloadOnShow() {
        reload();
    }
    
    @Override 
    public void reload() {
        // Calls run() directly on the calling thread with verbose set to true. JPanelOption's
        // update task reaches this from TeraRequestProcessor.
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
     * injectUpdates asks the switch model to reload its CPU/console matrix and skips the call when
     * no model is in the lookup. A busy switch only logs a warning, while a configuration failure
     * is logged as severe.
     */
    private final class MatrixStatusLoader extends StatusModuleLoader {

        public MatrixStatusLoader(AbstractTaskPanePanel panel, boolean verbose) {
            super(panel, verbose, false);
        }
       
        @Override
        protected void injectUpdates() {
            try {
               // try to read the matrix switch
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
}
