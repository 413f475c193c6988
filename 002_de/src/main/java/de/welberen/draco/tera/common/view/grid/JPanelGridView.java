/*
 * Shows the switch matrix network as a zoomable graph scene, with an east panel that can be
 * collapsed and holds a property sheet, options, a legend and a connect button. initComponent
 * builds everything: the scene, a zoom control kept in step with the scene's zoom in both
 * directions, selection listeners that fill the property sheet and enable or disable the connect
 * button, and model listeners that redraw through updatePanel. The scene is owned by this panel;
 * removeNotify destroys it and nulls the field, and updatePanel checks for that. Reloads run a
 * MatrixStatusLoader that asks the switch data model to reload its console matrix.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.tera.supergrid.action.ZoomAction;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.ZoomComponent;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.CollapsiblePanel;
import de.welberen.draco.tera.common.matrix.StatusModuleLoader;
import de.welberen.draco.tera.common.view.action.ConnectAction;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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

public class JPanelGridView extends AbstractTaskPanePanel {

    private static final System.Logger LOG = System.getLogger(JPanelGridView.class.getName());

    public static final String NAME = "STATUS_MODULE_GRID_VIEW";

    private JPanel masterPanel;
    private ExtPropertySheet ps;
    private GridViewScene gridViewScene;
    private ConnectAction connectAction;
    private ZoomComponent zoomComponent;
    private StatusBar.ComponentProvider cp;

    private JPanel southEastPanel;
    /**
     * Next free GridBag row in southEastPanel; addSouthEastComponent post-increments it, so the
     * components stack from top to bottom in call order.
     */
    private int soutEastPanelRowIndex = 0;

    public JPanelGridView(LookupModifiable lm) {
        super(NAME, "JPanelGridView.title.text", lm);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // The scene must exist before initZoom and createConnectButton run, because both register
        // listeners on it.
        gridViewScene = new GridViewScene(getLookupModifiable());

        initZoom();
        cp = new StatusBar.ComponentProvider(zoomComponent, null, StatusBar.Position.RIGHT);
        // The zoom control reaches the status bar through the lookup; the listener below keeps the
        // provider in the lookup only while this panel is shown.
        getLookupModifiable().replaceLookupItem(cp);
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                getLookupModifiable().replaceLookupItem(cp);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(cp);
            }
        });

        // This listener is registered before ps is assigned further down, so it relies on no
        // selection event arriving until initComponent has finished. A matrix node shows a
        // VertexDataNode, a grid line shows an EdgeDataNode, and anything else, including a null
        // value on deselect, clears the sheet.
        gridViewScene.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("GridViewScene.Selected".equals(evt.getPropertyName())) {
                if (evt.getNewValue() instanceof MatrixNodeWidget) {
                    try {
                        MatrixNodeWidget widget = MatrixNodeWidget.class.cast(evt.getNewValue());
                        ps.setNodes(new Node[]{new VertexDataNode(widget.getNode())});
                    } catch (IntrospectionException ex) {
                        // If introspection fails, the error is only logged and the sheet keeps the
                        // nodes it already had.
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                } else if (evt.getNewValue() instanceof GridLineWidget) {
                    try {
                        GridLineWidget widget = GridLineWidget.class.cast(evt.getNewValue());
                        ps.setNodes(new Node[]{new EdgeDataNode(widget.getNode())});
                    } catch (IntrospectionException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                } else {
                    ps.setNodes(new Node[0]);
                }
            }
        });

        addBottomContentNext();

        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
        
        // Changes to module status, port output and port type all trigger a full redraw;
        // updatePanel moves to the event thread when needed.
        final PropertyChangeListener updatePanelListener = (PropertyChangeEvent evt) -> {
            updatePanel();
        };
        getSwitchDataModel().addPropertyChangeListener(Arrays.asList(
				new String[] {"SwitchDataModel.ModuleData.Status", 
							"PortData.Output",
							"PortData.Type"}),
				updatePanelListener);
        getSwitchDataModel().addPropertyChangeListener("MatrixData.HostAddress", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The addresses are compared as strings, so a new byte array that holds the same
                // address causes no redraw.
                String oldAddress = IpUtil.getAddressString((byte[]) evt.getOldValue());
                String newAddress = IpUtil.getAddressString((byte[]) evt.getNewValue());
                if (!oldAddress.equals(newAddress)) {
                    updatePanel();
                }
            }
        });

        masterPanel = new JPanel(new BorderLayout());
        masterPanel.setBackground(UIManager.getColor("viewBackground"));
        final JScrollPane pane = new JScrollPane(gridViewScene.createView());
        // The border has only a 1-pixel right edge, which separates the scene from the east panel.
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        masterPanel.add(pane, BorderLayout.CENTER);

        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        // A sheet 280 pixels wide with a 110-pixel name column leaves about 170 pixels for values.
        ps.setPreferredSize(new Dimension(280, 200));
        ps.setPropertyNameColumnWidth(110);
        ps.setDescriptionAreaVisible(false);

        final JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(ps, BorderLayout.CENTER);

        southEastPanel = new JPanel(new GridBagLayout());
        // Resulting rows: the options at row 0 take no spare width, the legend is at row 1, and
        // the connect button panel is at row 2.
        addSouthEastComponent(new JPanelOption(this, getLookupModifiable()), 0.0);
        addSouthEastComponent(new JPanelLegend(), 1.0);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBackground(UIManager.getColor("buttonPanelBackground"));
		buttonPanel.add(createConnectButton());
		addSouthEastComponent(buttonPanel, 1.0d);

        eastPanel.add(southEastPanel, BorderLayout.SOUTH);

        masterPanel.add(new CollapsiblePanel(eastPanel), BorderLayout.EAST);

        setContentContainer(masterPanel);
    }
    
    private void addSouthEastComponent(final JPanel panel, double weightX) {
		// Each component goes in column 0 at the current row, and then the counter advances.
		// weightx decides how much spare horizontal space the row receives, and HORIZONTAL fill
		// stretches the component across it.
		GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, soutEastPanelRowIndex++)
			.weightx(weightX).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
		southEastPanel.add(panel, gbcb.build());
	}

    private void initZoom() {
        zoomComponent = new ZoomComponent();
        zoomComponent.setOpaque(false);
        zoomComponent.setPreferredSize(new Dimension(200, 20));
        zoomComponent.setZoomableComponent(gridViewScene);
        zoomComponent.setZoomMode(ZoomComponent.ZoomMode.CTRL);
        // The control reports an integer percentage, which goes straight to the scene; the scene
        // reports a scale factor, which the listener below converts back.
        zoomComponent.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("ZoomComponent.zoom".equals(evt.getPropertyName())) {
                gridViewScene.setZoom(Integer.class.cast(evt.getNewValue()));
            }
        });
        gridViewScene.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("ZoomAction.Zoom".equals(evt.getPropertyName())) {
                // Converting the scale factor to a percentage truncates: 1.5 gives 150, and 0.755
                // gives 75.
                zoomComponent.setZoom((int) (100d * Double.class.cast(evt.getNewValue())));
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The null check means a second removeNotify does not destroy the scene again, and nulling
        // the field turns later updatePanel calls into no-ops.
        if (gridViewScene != null) {
            gridViewScene.destroy();
            gridViewScene = null;
        }
    }
    
    public void updatePanel() {
        // Model listeners may call this from any thread. The scene is only touched on the event
        // dispatch thread, directly when already on it and queued otherwise. Once removeNotify
        // has destroyed the scene, nothing is drawn.
        if (SwingUtilities.isEventDispatchThread()) {
            if (gridViewScene != null) {
                gridViewScene.updatePanel();
            }
        } else {
            SwingUtilities.invokeLater(this::updatePanel);
        }
    }

    public final TeraSwitchDataModel getSwitchDataModel() {
        // The model is looked up afresh on every call, so this returns null whenever no
        // TeraSwitchDataModel is in the lookup.
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    private JButton createConnectButton() {
        final JButton connectButton = new JButton(Bundle.JPanelGridView_connect());
        // The action is kept in a field so the selection listener below can point it at the
        // selected node's address.
        connectButton.setAction(connectAction = new ConnectAction(getLookupModifiable()));
        connectButton.setToolTipText(Bundle.JPanelGridView_connect_tooltip());
        // The button starts disabled and is enabled only by a selection event.
        connectButton.setEnabled(false);
        gridViewScene.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("GridViewScene.Selected".equals(evt.getPropertyName())) {
                // device stays null unless a matrix node is selected. The node's address is copied
                // into the action even when the button ends up disabled.
                String device = null;
                if (connectAction != null && evt.getNewValue() instanceof MatrixNodeWidget) {
                    final  MatrixNodeWidget widget = MatrixNodeWidget.class.cast(evt.getNewValue());
                    connectAction.setAddress(widget.getNode().getAddress());
                    device = widget.getNode().getName();
                }
                
				// Only enable the connect button outside demo mode and if the
				// selected node is not the currently connected device.
				if (!(getSwitchDataModel() instanceof DemoSwitchDataModel)
						&& device != null 
						&& !device.equals(getSwitchDataModel().getConfigData().getSystemConfigData().getSystemData().getDevice())) {
					connectButton.setEnabled(true);
				} else {
					connectButton.setEnabled(false);
				}
            }
        });
        return connectButton;
    }

    @Override
    public boolean allowReload() {
        // Without a switch data model in the lookup there is nothing to reload.
        return getSwitchDataModel() != null;
    }

    @Override
    public void reload() {
        // Manual reloads and reloads on show are verbose; the automatic reload in JPanelOption
        // calls reload(false).
        reload(true);
    }
    
    @Override
    public void reloadOnShow() {
    	reload(true);
    }

    public void reload(boolean verbose) {
        // run() is called directly on the calling thread rather than on a new thread.
        new MatrixStatusLoader(this, verbose).run();
    }

    /**
     * Loader whose update step refreshes the matrix data; configuration and busy failures are
     * logged and do not propagate to the caller.
     */
    private final class MatrixStatusLoader extends StatusModuleLoader {

        MatrixStatusLoader(AbstractTaskPanePanel panel, boolean verbose) {
            super(panel, verbose, false);
        }

        @Override
        protected void injectUpdates() {
            try {
                // The model is looked up again here because it may have left the lookup since the
                // loader was created.
                if (getSwitchDataModel() != null) {
                    getSwitchDataModel().reloadCpuConsoleMatrix();

                }
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "Failure Reloading the CpuConsoleMatrix", ex);
            } catch (BusyException ex) {
                // A busy matrix is logged as a warning without the exception, while configuration
                // errors are logged with the stack trace.
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
            }
        }

    }

}
