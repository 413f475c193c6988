/*
 * Shows the port view of a switch, with a property sheet beside it for the port the user picks.
 * initComponent wires the pieces together. The port view publishes the selected port nodes through
 * a property change that fills the sheet. Status changes in the model repaint the port view on the
 * event thread. Below the sheet sit an options column, a legend and a clear button. The View
 * setters receive option toggles from JPanelOption and pass them on to the port view and legend.
 * Reloads run a MatrixStatusLoader, which refreshes the CPU/console matrix of the switch model
 * found in the lookup.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.openide.nodes.Node;

public class JPanelPortView extends AbstractTaskPanePanel implements View, PanelObjectSelectableFeature<DataObject> {

    private static final Logger LOG = Logger.getLogger(JPanelPortView.class.getName());

    public static final String NAME = "STATUS_MODULE_PORT_VIEW";

    private JPanel masterPanel;
    private ExtPropertySheet ps;
    /**
     * The View setters null-check this field and legend, so calls made before initComponent or
     * after removeNotify are ignored.
     */
    private PortViewPanel portViewPanel;

    /**
     * Cleared in removeNotify; every setter that touches it checks for null first.
     */
    private JPanelLegend legend;

    public JPanelPortView(final LookupModifiable lookup) {
        super(NAME, "JPanelPortView.title.text", lookup);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        portViewPanel = new PortViewPanel(getLookupModifiable());
        portViewPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only Node arrays under the PortViewPanel.Port property reach the sheet; any
                // other value of that property is ignored.
                if ("PortViewPanel.Port".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Node[]) {
                    ps.setNodes((Node[]) evt.getNewValue());
                }
            }
        });
        addBottomContentNext();
        // Ties component show/hide events to the reload feature, with this panel as the reload
        // target.
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
        // Listens only for the module status property. Events from a background thread are
        // re-posted to the event thread, so updatePanel always touches Swing on the EDT.
        getSwitchDataModel().addPropertyChangeListener(Arrays.asList(new String[]{"SwitchDataModel.ModuleData.Status"}), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (SwingUtilities.isEventDispatchThread()) {
                    updatePanel();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updatePanel();
                        }
                    });
                }
            }
        });
        masterPanel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(Color.WHITE);
        // Default GridBagConstraints centre the port view inside the scrollable area without
        // stretching it.
        mainPanel.add(portViewPanel, new GridBagConstraints());
        masterPanel.add(new JScrollPane(mainPanel), BorderLayout.CENTER);
        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        // A fixed preferred width keeps the sheet column narrow; 100 of its 225 px go to property
        // names.
        ps.setPreferredSize(new Dimension(225, 200));
        ps.setPropertyNameColumnWidth(100);
        ps.setDescriptionAreaVisible(false);
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(ps, BorderLayout.CENTER);
        JPanel soutEastPanel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        // false hides the grid/local radios, so this view shows only the port-number box. Checking
        // it next turns port numbers on in the port view through setPortNumberVisible.
        JPanelOption option = new JPanelOption(this, getLookupModifiable(), false);
        soutEastPanel.add(option, gbcb.build());
        option.setShowPortNumbersEnabled(true);
        // Options, legend and button panel stack in grid rows 0, 1 and 2, each stretched
        // horizontally and anchored to the top.
        gbcb = new GridBagConstraintsBuilder(0, 1).weightx(1d).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        legend = new JPanelLegend();
        soutEastPanel.add(legend, gbcb.build());
        gbcb = new GridBagConstraintsBuilder(0, 2).weightx(1d).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(createClearSelectionButton());
        soutEastPanel.add(buttonPanel, gbcb.build());
        eastPanel.add(soutEastPanel, BorderLayout.SOUTH);
        masterPanel.add(eastPanel, BorderLayout.EAST);
        setContentContainer(masterPanel);
        // Releasing the mouse on the port view or on the white area around it clears the marked
        // ports.
        ClearSelectionListener cls = new ClearSelectionListener();
        portViewPanel.addMouseListener(cls);
        mainPanel.addMouseListener(cls);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Only the legend is dropped here; the null checks in the setters absorb any later option
        // events.
        legend = null;
    }

    public void updatePanel() {
        portViewPanel.updatePanel();
    }

    /**
     * Looked up on every call, so it returns null whenever no TeraSwitchDataModel is in the
     * lookup.
     */
    public final TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    private JButton createClearSelectionButton() {
        final JButton clearButton = new JButton(Bundle.JPanelMatrixView_buttonclear_text());
        // Stays disabled until a port with status data is picked.
        clearButton.setEnabled(false);
        this.portViewPanel.addObjectListener(new ObjectListener<PortPanel>() {
            @Override
            public void objectChanged(PortPanel oldObject, PortPanel newObject) {
                boolean enabled = false;
                // Only an IOPortPanel whose port data has status available enables the button; a
                // null or other selection disables it.
                if (newObject != null && newObject instanceof IOPortPanel) {
                    enabled = ((IOPortPanel)newObject).getPortData().isStatusAvailable();
                }
                clearButton.setEnabled(enabled);
            }
        });
        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Same reset pair as ClearSelectionListener.
                portViewPanel.resetMarked();
                portViewPanel.resetMarkedCurrent();
            }
        });
        return clearButton;
    }
    @Override
    public boolean allowReload() {
        // instanceof is false for null, so reloads are refused while no model is in the lookup.
        return getSwitchDataModel() instanceof SwitchDataModel;
    }

    /**
     * User-triggered and on-show reloads are verbose; the JPanelOption timer uses reload(false).
     */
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
        // Invokes the loader's run directly instead of submitting it anywhere.
        new MatrixStatusLoader(this, verbose).run();
    }

    private final class MatrixStatusLoader extends StatusModuleLoader {

        public MatrixStatusLoader(final AbstractTaskPanePanel panel, final boolean verbose) {
            super(panel, verbose, false);
        }

        @Override
        protected void injectUpdates() {
            // Failures are logged and swallowed: a ConfigException as severe, a BusyException as a
            // warning, so a busy switch just skips this refresh.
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

    private final class ClearSelectionListener extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            portViewPanel.resetMarked();
            portViewPanel.resetMarkedCurrent();
        }
    }

    /**
     * The panel opts out of object selection: it is not selectable, has no panel name and ignores
     * selectDataObject.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getPanelName() {
        return null;
    }

    @Override
    public void selectDataObject(DataObject t) {
    }

    @Override
    public void setPortNumberVisible(boolean portNumberVisible) {
        if (this.portViewPanel != null) {
            this.portViewPanel.setPortNumberVisible(portNumberVisible);
        }
    }

    /**
     * Multi-screen and redundancy toggles update both the port view and the legend; port-number
     * and local-port toggles update only the port view.
     */
    @Override
    public void setMultiSwitchControlVisible(boolean mscVisible) {
        if (this.portViewPanel != null) {
            this.portViewPanel.setMultiSwitchControlVisible(mscVisible);
        }
        if (this.legend != null) {
            this.legend.setMultiScreenControlVisible(mscVisible);
        }
    }

    @Override
    public void setRedundancyVisible(boolean redundancyVisible) {
        if (this.portViewPanel != null) {
            this.portViewPanel.setRedundancyVisible(redundancyVisible);
        }
        if (this.legend != null) {
            this.legend.setRedundancyVisible(redundancyVisible);
        }
    }

    @Override
    public void setLocalPortVisible(boolean localPortVisible) {
        if (this.portViewPanel != null) {
            this.portViewPanel.setLocalPortVisible(localPortVisible);
        }
    }
}
