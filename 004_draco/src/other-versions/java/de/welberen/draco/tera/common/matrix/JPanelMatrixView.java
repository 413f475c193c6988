/*
 * Builds the matrix status view: a scrollable MatrixPanel in the centre, and on a collapsible east
 * side a property sheet above option, routing, legend and clear-selection panels. initComponent
 * wires the listeners. A port picked in the MatrixPanel shows its nodes in the sheet, and module
 * or system status events call updatePanel on the event thread. Option and routing changes go to a
 * shared OptionsChangeListener. For module versions that parse as a known TeraVersion other than
 * MATX008C and MATL008C, the sheet can instead show a MatrixStatusDataNode. The
 * matrixStatusVisible flag decides which of the two the sheet shows. Reloads run
 * MatrixStatusLoader, which asks the switch data model to reload the CPU/console matrix;
 * removeNotify unregisters what initComponent registered.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.table.ExtPropertySheet;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class JPanelMatrixView extends AbstractTaskPanePanel implements View, PanelObjectSelectableFeature<DataObject> {

    private final static Logger LOG = Logger.getLogger(JPanelMatrixView.class.getName());

    public final static String NAME = "STATUS_MODULE_MATRIX_VIEW";
    // - FIELDS & COMPONENTS --------------------------------------------------
    private JPanel masterPanel;
    /**
     * Shows either the selected port's nodes or the matrix status node, never both.
     */
    private ExtPropertySheet ps;
    private MatrixPanel matrixPanel;
    private JPanelLegend legend;
    private JPanelOption option;
    private JPanelRoutingInformation routing;
    private OptionsChangeListener optionsListener;
    /**
     * Stays null when initMatrixStatusPropertySheet returns early; removeNotify relies on that to
     * skip deregistration.
     */
    private PropertyChangeListener matrixStatusListener;
    private PropertyChangeListener moduleStatusListener;
    /**
     * True while the sheet shows matrix status. A port selection sets it to false so status events
     * stop replacing the port nodes; a click on the matrix sets it back to true.
     */
    private boolean matrixStatusVisible = true;

    /**
     * Erstelle neues Objekt.
     *
     * @param lm lookup holen.
     *
     */
    public JPanelMatrixView(LookupModifiable lm) {
        super(NAME, "JPanelMatrixView.title.text", lm);  // NOI18N
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        // matrixPanel must exist before the listeners below and before
        // createClearSelectionButton(), which registers on it.
        matrixPanel = new MatrixPanel(getLookupModifiable());
        matrixPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Reacts only to "MatrixPanel.Port" events carrying a Node[]; an empty array is
                // ignored, so the sheet keeps its current content.
                if ("MatrixPanel.Port".equals(evt.getPropertyName())
                        && evt.getNewValue() instanceof Node[]) {
                    final Node[] nodes = (Node[]) evt.getNewValue();
                    if (nodes.length > 0) {
                        ps.setNodes(nodes);
                        matrixStatusVisible = false;
                    }
                }
            }
        });
        addBottomContentNext();
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
        // The lambda is kept in moduleStatusListener so removeNotify can unregister it with the
        // same two property names.
        getSwitchDataModel().addPropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status",
                "SystemData.Status"),
                moduleStatusListener = evt -> {
                    // Status events may arrive off the event thread; updatePanel touches Swing
                    // components, so it is posted with invokeLater in that case.
                    if (SwingUtilities.isEventDispatchThread()) {
                        updatePanel();
                    } else {
                        SwingUtilities.invokeLater(() -> {
                            updatePanel();
                        });
                    }
                });

        // add the matrix panel to the layout
        // create property sheet and other components.
        masterPanel = new JPanel(new BorderLayout());

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(UIManager.getColor("viewBackground"));
        // Default constraints keep the matrix at its preferred size, centred in mainPanel; the
        // scroll pane takes over when it is larger than the viewport.
        mainPanel.add(matrixPanel, new GridBagConstraints());

        JScrollPane pane = new JScrollPane(mainPanel);
        // A 1-pixel right edge separates the scrolling matrix from the east panel.
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        masterPanel.add(pane, BorderLayout.CENTER);

        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(225, 200));
        ps.setPropertyNameColumnWidth(100);
        ps.setDescriptionAreaVisible(false);

        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setBackground(UIManager.getColor("viewBackground"));
        eastPanel.add(ps, BorderLayout.CENTER);

        JPanel soutEastPanel = new JPanel(new GridBagLayout());
        // soutEastPanel stacks rows 0 to 3 (options, routing, legend, buttons), all anchored NORTH
        // and filled horizontally; rows 1 to 3 also get weightx 1.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        option = new JPanelOption(this, getLookupModifiable());
        soutEastPanel.add(option, gbcb.build());
        gbcb = new GridBagConstraintsBuilder(0, 1).weightx(1d).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        routing = new JPanelRoutingInformation(this, getLookupModifiable());
        soutEastPanel.add(routing, gbcb.build());
        // set initial values
        routing.setRoutingVideoSelected(true);
        routing.setUsbHidVideoSelected(true);
        gbcb = new GridBagConstraintsBuilder(0, 2).weightx(1d).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        legend = new JPanelLegend();
        soutEastPanel.add(legend, gbcb.build());
        gbcb = new GridBagConstraintsBuilder(0, 3).weightx(1d).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBackground(UIManager.getColor("buttonPanelBackground"));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        buttonPanel.add(createClearSelectionButton());
        soutEastPanel.add(buttonPanel, gbcb.build());
        eastPanel.add(soutEastPanel, BorderLayout.SOUTH);

        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);
        setContentContainer(masterPanel);

        // One listener on both the matrix and its background: releasing the mouse over either
        // clears both marked selections.
        ClearSelectionListener cls = new ClearSelectionListener();
        matrixPanel.addMouseListener(cls);
        mainPanel.addMouseListener(cls);
        // One OptionsChangeListener serves both panels and receives the matrix, option and routing
        // panels to apply changes.
        optionsListener = new OptionsChangeListener(matrixPanel, option, routing);
        option.addPropertyChangeListener(optionsListener);
        routing.addPropertyChangeListener(optionsListener);
        
        // Runs last because it needs matrixPanel and ps and adds its own mouse listener to
        // mainPanel.
        initMatrixStatusPropertySheet(mainPanel);
    }

    @Override
    public void removeNotify() {
        // The matrix status listener is removed only if it was registered and the model is still
        // in the lookup, using the same two property names.
        if (matrixStatusListener != null) {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList("MatrixStatusData.Status1", "MatrixStatusData.Status2"), matrixStatusListener);
            }
        }
        if (moduleStatusListener != null && getSwitchDataModel() != null) {
            getSwitchDataModel().removePropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status", "SystemData.Status"), moduleStatusListener);
        }
        if (option != null) {
            option.removePropertyChangeListener(optionsListener);
            option = null;
        }
        if (routing != null) {
            routing.removePropertyChangeListener(optionsListener);
            routing = null;
        }
        legend = null;
        // ps is created in initComponent, so it is non-null here as long as initComponent ran.
        ps.setNodes((Node[]) null);
        super.removeNotify();
    }

    /**
     * Reads the version name of module 0. A name that is not a TeraVersion constant makes valueOf
     * throw IllegalArgumentException, which is logged and leaves teraVersion null. Missing or
     * status-less module data also leaves it null. Either case, or a version equal to MATX008C or
     * MATL008C, returns without adding any status view.
     */
    private void initMatrixStatusPropertySheet(JPanel mainPanel) {
        TeraConstants.TeraVersion teraVersion = null;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        ModuleData moduleData = model.getSwitchModuleData().getModuleData(0);
        if (moduleData != null && moduleData.isStatusAvailable()) {
            String name = moduleData.getVersionName();
            try {
                teraVersion = TeraConstants.TeraVersion.valueOf(name);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        // no matrix status for unknown versions and the MATX008C / MATL008C modules
        if (teraVersion == null || teraVersion == TeraConstants.TeraVersion.MATX008C || teraVersion == TeraConstants.TeraVersion.MATL008C) {
            return;
        }

        // Status events refresh the sheet only while matrixStatusVisible is true, so a displayed
        // port is not overwritten.
        model.addPropertyChangeListener(Arrays.asList("MatrixStatusData.Status1", "MatrixStatusData.Status2"), matrixStatusListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (matrixStatusVisible) {
                    refreshMatrixStatusNode();
                }
            }
        });
        MouseListener matrixStatusMouseListener;
        // A click on the matrix resets the flag and shows the status node again; mainPanel gets
        // the same adapter so clicking the background works too.
        matrixPanel.addMouseListener(matrixStatusMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                matrixStatusVisible = true;
                refreshMatrixStatusNode();
            }
        });
        mainPanel.addMouseListener(matrixStatusMouseListener);
        // Fills the sheet with the status node right away, before any status event arrives.
        refreshMatrixStatusNode();

    }

    private void refreshMatrixStatusNode() {
        try {
            // Builds a fresh node from the current MatrixStatusData on every refresh; on
            // IntrospectionException the error is logged and the sheet keeps its previous nodes.
            ps.setNodes(new Node[]{new MatrixStatusDataNode(getSwitchDataModel().getMatrixStatusData())});
        } catch (IntrospectionException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    public void updatePanel() {
        matrixPanel.updatePanel();
    }

    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    /**
     * The button starts disabled and follows the matrix selection. It is enabled only when the new
     * selection is an IOPortPanel whose port data reports status available; a null selection or
     * another PortPanel type disables it.
     */
    private JButton createClearSelectionButton() {
        final JButton clearButton = new JButton(Bundle.JPanelMatrixView_buttonclear_text());
        clearButton.setEnabled(false);
        matrixPanel.addObjectListener(new ObjectListener<PortPanel>() {
            @Override
            public void objectChanged(PortPanel oldObject, PortPanel newObject) {
                boolean enabled = false;
                if (newObject != null && newObject instanceof IOPortPanel) {
                    enabled = ((IOPortPanel) newObject).getPortData().isStatusAvailable();
                }
                clearButton.setEnabled(enabled);
            }
        });

        // Clears both marked sets, the same two calls as ClearSelectionListener.
        clearButton.addActionListener(e -> {
            matrixPanel.resetMarked();
            matrixPanel.resetMarkedCurrent();
        });
        return clearButton;
    }

    @Override
    public boolean allowReload() {
        // True only when the lookup holds a TeraSwitchDataModel that is also a SwitchDataModel; an
        // empty lookup gives null and so false.
        return this.getSwitchDataModel() instanceof SwitchDataModel;
    }

    @Override
    public void reload() {
        // Both reload() and reloadOnShow() delegate with verbose set to true.
        reload(true);
    }

    @Override
    public void reloadOnShow() {
        reload(true);
    }

    @Override
    public void reload(final boolean verbose) {
        // Calls run() directly on the current thread rather than handing the loader to a new
        // Thread.
        new MatrixStatusLoader(this, verbose).run();
    }

    private final class MatrixStatusLoader extends StatusModuleLoader {

        public MatrixStatusLoader(final AbstractTaskPanePanel panel, final boolean verbose) {
            super(panel, verbose, false);
        }

        @Override
        protected void injectUpdates() {
            try {
                if ((getSwitchDataModel() != null)) {
                    getSwitchDataModel().reloadCpuConsoleMatrix();
                }
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
            } catch (BusyException ex) {
                LOG.warning("matrix system is busy");
            }
        }
    }

    @Override
    public boolean isSelectable() {
        // Selection requests are accepted only once the matrix panel reports itself initialized.
        return matrixPanel.isInitialized();
    }

    @Override
    public void selectDataObject(DataObject portPanel) {
        matrixPanel.selectDataObject(portPanel);
    }

    private final class ClearSelectionListener extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            matrixPanel.resetMarked();
            matrixPanel.resetMarkedCurrent();
        }

    }

    @Override
    public String getPanelName() {
        return getName();
    }

    @Override
    public void setPortNumberVisible(boolean portNumberVisible) {
        // The null check covers calls made before initComponent has created the matrix panel.
        if (matrixPanel != null) {
            matrixPanel.setPortNumberVisible(portNumberVisible);
        }
    }

    @Override
    public void setMultiSwitchControlVisible(boolean mscVisible) {
        // Multi-switch visibility is applied to the matrix and also expands or collapses the
        // legend's multi-screen section; legend is null after removeNotify, hence its own check.
        if (matrixPanel != null) {
            matrixPanel.setMultiSwitchControlVisible(mscVisible);
        }
        if (legend != null) {
            legend.setMultiScreenControlVisible(mscVisible);
        }
    }

    @Override
    public void setRedundancyVisible(boolean redundancyVisible) {
        // Redundancy visibility likewise drives both the matrix and the legend's redundancy
        // section.
        if (matrixPanel != null) {
            matrixPanel.setRedundancyVisible(redundancyVisible);
        }
        if (legend != null) {
            legend.setRedundancyVisible(redundancyVisible);
        }
    }

    @Override
    public void setLocalPortVisible(boolean localPortVisible) {
        // Local port visibility affects only the matrix; the legend has no section for it.
        if (matrixPanel != null) {
            matrixPanel.setLocalPortVisible(localPortVisible);
        }
    }

}
