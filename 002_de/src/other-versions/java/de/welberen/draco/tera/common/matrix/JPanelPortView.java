/*
 * Shows the matrix port view as a task-pane panel: a scrollable PortViewPanel in the centre and a
 * collapsible east column holding a property sheet, the options panel, routing information, a
 * legend and a clear-selection button. Selecting a port in the port view pushes its nodes into the
 * property sheet. The option and routing panels notify an OptionsChangeListener, and the option
 * panel also calls back through the View methods here, which forward to the port view and legend.
 * Module status and host-address changes in the switch data model trigger updatePanel, which
 * always refreshes the port view on the event dispatch thread, while reloads run
 * MatrixStatusLoader to reload the CPU/console matrix.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.table.ExtPropertySheet;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

public class JPanelPortView extends AbstractTaskPanePanel implements View, PanelObjectSelectableFeature<DataObject> {

    private static final System.Logger LOG = System.getLogger(JPanelPortView.class.getName());

    /**
     * Identifier passed to the superclass constructor.
     */
    public static final String NAME = "STATUS_MODULE_PORT_VIEW";
    private JPanel masterPanel;
    private ExtPropertySheet ps;
    private PortViewPanel portViewPanel;
    private JPanelLegend legend;
    private JPanelOption option;
    private JPanelRoutingInformation routing;
    private OptionsChangeListener optionsListener;

    /**
     * Creates the port view panel.
     */
    public JPanelPortView(LookupModifiable lm) {
        super(NAME, "JPanelPortView.title.text", lm);
    }

    /**
     * portViewPanel is created first because the clear button, the option callbacks and the
     * options listener all use it; ps is assigned later, so port events must not arrive before
     * initComponent finishes.
     */
    @Override
    protected void initComponent() {
        super.initComponent();

        portViewPanel = new PortViewPanel(getLookupModifiable());
        portViewPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only port-selection events whose new value is a Node array reach the sheet;
                // everything else is ignored.
                if ("PortViewPanel.Port".equals(evt.getPropertyName())
                        && evt.getNewValue() instanceof Node[]) {
                    ps.setNodes((Node[]) evt.getNewValue());
                }
            }
        });
        addBottomContentNext();

        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));

        // module status has changed, update panel
        getSwitchDataModel().addPropertyChangeListener(Arrays.asList(
                "SwitchDataModel.ModuleData.Status")
                , new PropertyChangeListener() {
                    // Any module status change refreshes the whole port view.
                    public void propertyChange(PropertyChangeEvent evt) {
                        updatePanel();
                    }
                });
        // host address has changed, update panel
        getSwitchDataModel().addPropertyChangeListener("MatrixData.HostAddress", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Refreshes only when a previous address string exists and differs from the new
                // one; a change from a null old string does nothing.
                final String oldAddress = IpUtil.getAddressString((byte[]) evt.getOldValue());
                final String newAddress = IpUtil.getAddressString((byte[]) evt.getNewValue());
                if (oldAddress != null && !oldAddress.equals(newAddress)) {
                    updatePanel();
                }
            }
        });

        masterPanel = new JPanel(new BorderLayout());

        // A single component added with default constraints is centred at its preferred size
        // inside the scroll viewport.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(UIManager.getColor("viewBackground"));
        mainPanel.add(portViewPanel, new GridBagConstraints());
        JScrollPane pane = new JScrollPane(mainPanel);
        // Scrolls 16 pixels per unit step instead of the default.
        pane.getVerticalScrollBar().setUnitIncrement(16);
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));

        masterPanel.add(pane, BorderLayout.CENTER);

        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        // Fixed 225x200 preferred size with a 100-pixel name column keeps the east column narrow.
        ps.setPreferredSize(new Dimension(225, 200));
        ps.setPropertyNameColumnWidth(100);
        ps.setDescriptionAreaVisible(false);

        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(ps, BorderLayout.CENTER);

        // Rows 0 to 3 stack options, routing, legend and buttons, all anchored north with
        // horizontal fill; only rows 1 to 3 get horizontal weight.
        JPanel soutEastPanel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        // false hides the grid/local radio buttons; ticking port numbers next calls back
        // setPortNumberVisible, which applies because portViewPanel already exists.
        option = new JPanelOption(this, getLookupModifiable(), false);
        soutEastPanel.add(option, gbcb.build());
        option.setShowPortNumbersEnabled(true);
        
        gbcb = new GridBagConstraintsBuilder(0, 1).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        routing = new JPanelRoutingInformation(this, getLookupModifiable());
        soutEastPanel.add(routing, gbcb.build());
        // Both routing kinds start selected.
        routing.setRoutingVideoSelected(true);
        routing.setUsbHidVideoSelected(true);
        gbcb = new GridBagConstraintsBuilder(0, 2).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        legend = new JPanelLegend();
        soutEastPanel.add(legend, gbcb.build());
        gbcb = new GridBagConstraintsBuilder(0, 3).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBackground(UIManager.getColor("buttonPanelBackground"));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        buttonPanel.add(createClearSelectionButton());
        soutEastPanel.add(buttonPanel, gbcb.build());

        eastPanel.add(soutEastPanel, BorderLayout.SOUTH);
        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);

        setContentContainer(masterPanel);
        // The same listener sits on the port view and its background panel, so a mouse release
        // anywhere in the centre clears the markings.
        final ClearSelectionListener cls = new ClearSelectionListener();
        portViewPanel.addMouseListener(cls);
        mainPanel.addMouseListener(cls);

        // Shared by both panels and removed from them again in removeNotify.
        optionsListener = new OptionsChangeListener(portViewPanel, option, routing);
        option.addPropertyChangeListener(optionsListener);
        routing.addPropertyChangeListener(optionsListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (option != null) {
            option.removePropertyChangeListener(optionsListener);
        }
        if (routing != null) {
            routing.removePropertyChangeListener(optionsListener);
        }
        // Later calls to setMultiSwitchControlVisible and setRedundancyVisible skip the legend
        // through their null checks.
        legend = null;
    }

    /**
     * Safe to call from any thread: off the EDT the refresh is queued with invokeLater.
     */
    public void updatePanel() {
        if (SwingUtilities.isEventDispatchThread()) {
            portViewPanel.updatePanel();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    portViewPanel.updatePanel();
                }
            });
        }
    }

    /**
     * May return null when the lookup holds no model; allowReload and the loader check for that.
     */
    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    private JButton createClearSelectionButton() {
        final JButton clearButton = new JButton(Bundle.JPanelMatrixView_buttonclear_text());
        // Disabled until a selected port is an IOPortPanel whose port data reports status
        // available; any other selection, or none, disables it again.
        clearButton.setEnabled(false);
        portViewPanel.addObjectListener(new ObjectListener<PortPanel>() {

            @Override
            public void objectChanged(PortPanel oldObject, PortPanel newObject) {
                boolean enabled = false;
                if (newObject != null && newObject instanceof IOPortPanel) {
                    enabled = ((IOPortPanel) newObject).getPortData().isStatusAvailable();
                }
                clearButton.setEnabled(enabled);
            }
        });
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears both kinds of marking, the same as ClearSelectionListener.
                portViewPanel.resetMarked();
                portViewPanel.resetMarkedCurrent();
            }
        });
        return clearButton;
    }

    @Override
    public boolean allowReload() {
        return getSwitchDataModel() != null;
    }

    @Override
    public void reload() {
        reload(true);
    }

    @Override
    public void reloadOnShow() {
        reload(true);
    }

    @Override
    public void reload(boolean verbose) {
        // Runs the loader synchronously on the calling thread; reload and reloadOnShow both pass
        // verbose true, while JPanelOption's auto reload passes false.
        new MatrixStatusLoader(this, verbose).run();
    }

    @Override
    public boolean isSelectable() {
        // Not selectable, so selectDataObject is deliberately empty.
        return false;
    }

    @Override
    public void selectDataObject(DataObject t) {
        // does nothing (see isSelectable())
    }

    @Override
    public String getPanelName() {
        return null;
    }

    @Override
    public void setPortNumberVisible(final boolean portNumberVisible) {
        // The View callbacks check for null because the option panel can call them only once
        // initComponent has created portViewPanel.
        if (portViewPanel != null) {
            portViewPanel.setPortNumberVisible(portNumberVisible);
        }
    }

    @Override
    public void setMultiSwitchControlVisible(boolean mscVisible) {
        if (portViewPanel != null) {
            portViewPanel.setMultiSwitchControlVisible(mscVisible);
        }
        if (legend != null) {
            legend.setMultiScreenControlVisible(mscVisible);
        }
    }

    @Override
    public void setRedundancyVisible(boolean redundancyVisible) {
        if (portViewPanel != null) {
            portViewPanel.setRedundancyVisible(redundancyVisible);
        }
        if (legend != null) {
            legend.setRedundancyVisible(redundancyVisible);
        }
    }

    @Override
    public void setLocalPortVisible(boolean localPortVisible) {
        if (portViewPanel != null) {
            portViewPanel.setLocalPortVisible(localPortVisible);
        }
    }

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
            } catch (final ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "Failure Reloading the CpuConsoleMatrix", ex);
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
            }
        }
    }

    private final class ClearSelectionListener extends MouseAdapter {
        @Override
        public void mouseReleased(final MouseEvent e) {
            portViewPanel.resetMarked();
            portViewPanel.resetMarkedCurrent();
        }
    }

}
