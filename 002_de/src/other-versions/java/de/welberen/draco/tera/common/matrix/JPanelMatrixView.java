/*
 * Builds a Swing view of a switch's module matrix: a scrolling matrix panel plus a collapsible
 * east side with a property sheet, option, routing and legend panels and a clear-selection button.
 * It takes the switch data model from the lookup and listens to it. Module or system status
 * changes redraw the matrix on the Swing thread, and matrix status changes refresh a status node
 * in the property sheet. The flag matrixStatusVisible picks whether the sheet follows matrix
 * status or the nodes of the port last chosen in the matrix. initComponent builds everything the
 * other methods use, and removeNotify detaches the listeners again.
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
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class JPanelMatrixView extends AbstractTaskPanePanel implements View, PanelObjectSelectableFeature<DataObject> {
    
    private static final System.Logger LOG = System.getLogger(JPanelMatrixView.class.getName());
    /**
     * Passed to the superclass as the panel name, which getPanelName later returns through
     * getName.
     */
    public static final String NAME = "STATUS_MODULE_MATRIX_VIEW";
    
    private JPanel masterPanel;
    private ExtPropertySheet ps;
    private MatrixPanel matrixPanel;
    private JPanelLegend legend;
    private JPanelOption option;
    private JPanelRoutingInformation routing;
    private OptionsChangeListener optionsListener;
    private PropertyChangeListener matrixStatusListener;
    private PropertyChangeListener moduleStatusListener;
    /**
     * True while the property sheet should follow matrix status. A port selection sets it false so
     * matrix status events don't overwrite the port's properties, and a click on the matrix sets
     * it true again.
     */
    private boolean matrixStatusVisible = true;

    public JPanelMatrixView(final LookupModifiable lm ) {
        super(NAME, "JPanelMatrixView.title.text", lm);
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        matrixPanel = new MatrixPanel(getLookupModifiable());
        matrixPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only "MatrixPanel.Port" events whose new value is a Node array count, and an
                // empty array leaves the sheet and the flag unchanged.
                if ("MatrixPanel.Port".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Node[]) {
                    final Node[] nodes = (Node[]) evt.getNewValue();
                    if (nodes.length > 0) {
                        ps.setNodes(nodes);

                        matrixStatusVisible = false;
                    }
                }
            }
        });
        addBottomContentNext();

        // The reload feature is bound to this panel, whose allowReload and reload methods are
        // defined below.
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
        
        // now it's time to receive data model notifications
        getSwitchDataModel().addPropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status", "SystemData.Status"), moduleStatusListener = evt -> {
            // No refresh when one of the encoding bits of the system status has changed
            if ("SystemData.Status".equals(evt.getPropertyName())) {                   
                // Each mask is checked on its own, so a toggle of either bit cancels the refresh.
                // Example: old 6, new 4 flips bit 2, so the handler returns; old 8, new 9 touches
                // neither bit, so updatePanel runs.
                if (hasEncodingBitChanged((Integer) evt.getNewValue(), (Integer) evt.getOldValue(), 2) ||
                        hasEncodingBitChanged((Integer) evt.getNewValue(), (Integer) evt.getOldValue(), 4)) {
                    return;
                }
            }

            // updatePanel touches Swing components, so events raised on other threads are posted
            // to the event dispatch thread with invokeLater.
            if (SwingUtilities.isEventDispatchThread()) {
                updatePanel();
            } else {
                SwingUtilities.invokeLater(() -> updatePanel());
            }
        });
        
        masterPanel = new JPanel(new BorderLayout());
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(UIManager.getColor("viewBackground"));
        // Default GridBag constraints keep the matrix at its preferred size, centred in the
        // viewport, instead of stretching it.
        mainPanel.add(matrixPanel, new GridBagConstraints());
        final JScrollPane pane = new JScrollPane(mainPanel);
        pane.getVerticalScrollBar().setUnitIncrement(16);
        // A one-pixel border on the right edge only separates the scroll area from the east panel.
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        masterPanel.add(pane, BorderLayout.CENTER);

        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(225, 200));
        ps.setPropertyNameColumnWidth(100);
        ps.setDescriptionAreaVisible(false);

        final JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setBackground(UIManager.getColor("viewBackground"));
        eastPanel.add(ps, BorderLayout.CENTER);

        // Stacks four rows top-down (options, routing, legend, buttons), each anchored north and
        // filled horizontally.
        final JPanel soutEastPanel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        option = new JPanelOption(this, getLookupModifiable());
        soutEastPanel.add(option, gbcb.build());
        gbcb = new GridBagConstraintsBuilder(0, 1).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        routing = new JPanelRoutingInformation(this, getLookupModifiable());
        soutEastPanel.add(routing, gbcb.build());
        // Both routing choices are preset before optionsListener is registered at the end of this
        // method, so these calls cannot reach it.
        routing.setRoutingVideoSelected(true);
        routing.setUsbHidVideoSelected(true);
        gbcb = new GridBagConstraintsBuilder(0, 2).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        legend = new JPanelLegend();
        soutEastPanel.add(legend, gbcb.build());
        gbcb = new GridBagConstraintsBuilder(0, 3).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBackground(UIManager.getColor("buttonPanelBackground"));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        buttonPanel.add(createClearSelectionButton());
        soutEastPanel.add(buttonPanel, gbcb.build());
        eastPanel.add(soutEastPanel, BorderLayout.SOUTH);

        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);

        setContentContainer(masterPanel);
        
        // One listener goes on both the matrix and its background panel, so a mouse release on
        // either clears the marked ports.
        final ClearSelectionListener cls = new ClearSelectionListener();
        matrixPanel.addMouseListener(cls);
        mainPanel.addMouseListener(cls);
        
        // One OptionsChangeListener serves both the option and routing panels and applies their
        // changes to the matrix panel.
        optionsListener = new OptionsChangeListener(matrixPanel, option, routing);
        option.addPropertyChangeListener(optionsListener);
        routing.addPropertyChangeListener(optionsListener);

        // Runs last because it needs matrixPanel and ps to exist.
        initMatrixStatusPropertySheet(mainPanel);
    }
    
    /**
     * Acts as an exclusive or of Utilities.areBitsSet on the new and old status: true only when
     * exactly one of them passes the check for the mask.
     */
    private boolean hasEncodingBitChanged (int newStatus, int oldStatus, int bitmask){
        return (Utilities.areBitsSet(newStatus, bitmask) && !Utilities.areBitsSet(oldStatus, bitmask))
                || (!Utilities.areBitsSet(newStatus, bitmask) && Utilities.areBitsSet(oldStatus, bitmask));
    }

    /**
     * Removes each model listener with the same property-name list it was registered with.
     * matrixStatusListener stays null when the matrix status sheet was never set up, hence the
     * check. option, routing and legend are nulled, which the null-guarded visibility setters
     * below allow for.
     */
    @Override
    public void removeNotify() {
        final TeraSwitchDataModel model = getSwitchDataModel();
        if (model != null) {
            if (matrixStatusListener != null) {
                model.removePropertyChangeListener(Arrays.asList("MatrixStatusData.Status1", "MatrixStatusData.Status2"), matrixStatusListener);
            }
            if (moduleStatusListener != null) {
                model.removePropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status", "SystemData.Status"), moduleStatusListener);
            }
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
        if (ps != null) ps.setNodes(null);
        //call super
        super.removeNotify();
    }

    /**
     * Reads the firmware name of module 0 and maps it to a TeraVersion. An unknown name is logged
     * and treated like missing module data.
     */
    private void initMatrixStatusPropertySheet(final JPanel mainPanel) {
        TeraConstants.TeraVersion teraVersion = null;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        final ModuleData moduleData = model.getSwitchModuleData().getModuleData(0);
        if (moduleData != null && moduleData.isStatusAvailable()) {
            final String name = moduleData.getFirmwareName();
            try {
                teraVersion = TeraConstants.TeraVersion.valueOf(name);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                // unknown value, just proceed
            }
        }
        // With no known version, or on MATX008C or MATL008C, neither the matrix status listener
        // nor the click listener is installed, and the sheet only shows port nodes.
        if (teraVersion == null || teraVersion == TeraConstants.TeraVersion.MATX008C || teraVersion == TeraConstants.TeraVersion.MATL008C) {
            return;
        }

        model.addPropertyChangeListener(Arrays.asList("MatrixStatusData.Status1", "MatrixStatusData.Status2"), matrixStatusListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Matrix status updates are ignored while a port's nodes are shown, so a port
                // selection stays visible until the matrix is clicked.
                if (matrixStatusVisible) {
                    refreshMatrixStatusNode();
                }
            }

        });
        // Shared by the matrix and its background, so a click on either switches the sheet back to
        // matrix status and refreshes it at once.
        final MouseListener matrixStatusMouseListener;
        matrixPanel.addMouseListener(matrixStatusMouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {
                matrixStatusVisible = true;
                refreshMatrixStatusNode();
            }

        });
        mainPanel.addMouseListener(matrixStatusMouseListener);

        // Fills the sheet once so it isn't empty before the first status event or click.
        refreshMatrixStatusNode();
    }

    /**
     * Replaces the sheet contents with one new node wrapping the current matrix status data. If
     * the node cannot be built, the error is logged and the sheet keeps its old nodes.
     */
    private void refreshMatrixStatusNode() {
        try {
            ps.setNodes(new Node[]{new MatrixStatusDataNode(getSwitchDataModel().getMatrixStatusData())});
        } catch (IntrospectionException ex) {
           LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Bindet das Matrixpanel neu ein.
     */
    public void updatePanel() {
        matrixPanel.updatePanel();
    }

    /**
     * Looks the model up on each call, so it returns null whenever the lookup holds none, which
     * allowReload relies on.
     */
    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    private JButton createClearSelectionButton() {
        final JButton clearButton = new JButton(Bundle.JPanelMatrixView_buttonclear_text());
        // Starts disabled because no port is selected yet.
        clearButton.setEnabled(false);
        matrixPanel.addObjectListener(new ObjectListener<PortPanel>() {

            @Override
            public void objectChanged(final PortPanel oldObject, final PortPanel newObject) {
                boolean enabled = false;
                // Enabled only for an IOPortPanel whose port data has status available. A null
                // selection or any other PortPanel disables the button.
                if (newObject != null && newObject instanceof IOPortPanel) {
                    enabled = ((IOPortPanel) newObject).getPortData().isStatusAvailable();
                }
                clearButton.setEnabled(enabled);
            }

        });
        // Clears the marks the same way as a mouse release on the matrix does.
        clearButton.addActionListener(e -> {
            matrixPanel.resetMarked();
            matrixPanel.resetMarkedCurrent();
        });
        return clearButton;
    }

    /**
     * Gibt zurück, ob ein Neuladen der Views erlaubt ist.
     *
     * @return true bei erfolgter Initialisierung, sonst false
     */
    @Override
    public boolean allowReload() {
        // Reloading is allowed only while a switch data model is present in the lookup.
        return getSwitchDataModel() != null;
    }

    /**
     * Lädt neu.
     */
    @Override
    public void reload() {
        // reload and reloadOnShow both go through reload(true).
        reload(true);
    }
    
    @Override
    public void reloadOnShow() {
        reload(true);
    }

    /**
     * Bindet neu ein.
     */
    @Override
    public void reload(boolean verbose) {
        // Calls run on the loader directly; the loader's injectUpdates below supplies the matrix
        // reload.
        new MatrixStatusLoader(this, verbose).run();
    }

    /**
     * Gibt zurück, ob dieses Panel selektierbar ist.
     *
     * @return true, sofern es selektierbar ist, sonst false
     */
    @Override
    public boolean isSelectable() {
        // Delegates to the matrix panel, so selection becomes possible only once it reports itself
        // initialized.
        return matrixPanel.isInitialized();
    }

    /**
     * Selektiert das übergebene {@link DataObject}.
     *
     * @param portPanel das zu selektierende {@code DataObject}
     */
    @Override
    public void selectDataObject(DataObject portPanel) {
        matrixPanel.selectDataObject(portPanel);
    }

    /**
     * Gibt den Namen dieses Panels zurück.
     * @return Der Name dieses Panels
     */
    @Override
    public String getPanelName() {
        return getName();
    }

    @Override
    public void setPortNumberVisible(boolean portNumberVisible) {
        // Guarded because these setters may be called while matrixPanel or legend is null, before
        // initComponent or after removeNotify.
        if (matrixPanel != null) {
            matrixPanel.setPortNumberVisible(portNumberVisible);
        }
    }

    @Override
    public void setMultiSwitchControlVisible(boolean mscVisible) {
        if (matrixPanel != null) {
            matrixPanel.setMultiSwitchControlVisible(mscVisible);
        }
        if (legend != null) {
            legend.setMultiScreenControlVisible(mscVisible);
        }
    }
    
    @Override
    public void setRedundancyVisible(boolean redundancyVisible) {
        if (matrixPanel != null) {
            matrixPanel.setRedundancyVisible(redundancyVisible);
        }
        if (legend != null) {
            legend.setRedundancyVisible(redundancyVisible);
        }
    }
    
    @Override
    public void setLocalPortVisible(boolean localPortVisible) {
        if (matrixPanel != null) {
            matrixPanel.setLocalPortVisible(localPortVisible);
        }
    }    

    /**
     * Resets both the marked ports and the current mark on a mouse release, the same reset the
     * clear button performs.
     */
    private final class ClearSelectionListener extends MouseAdapter {

        @Override
        public void mouseReleased(final MouseEvent e) {
            matrixPanel.resetMarked();
            matrixPanel.resetMarkedCurrent();
        }
    }

    private final class MatrixStatusLoader extends StatusModuleLoader {

        MatrixStatusLoader(final AbstractTaskPanePanel panel, boolean verbose) {
            super(panel, verbose, false);
        }

        /**
         * Reloads the CPU console matrix only when a model is present. A ConfigException is logged
         * as an error and a BusyException as a warning without its stack, and neither is passed
         * on.
         */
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

}
