/*
 * Assembles the matrix status view: a scrollable MatrixPanel in the center and, on the east side,
 * a property sheet above an options panel, the legend and a clear-selection button. Port
 * selections from the matrix fill the property sheet and enable or disable the button. Module
 * status changes in the switch data model refresh the matrix on the Swing event thread. Reloads
 * run a MatrixStatusLoader that asks the model to reload the CPU/console matrix, and the
 * visibility setters forward options to the matrix and, where they apply, to the legend.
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

/**
 * Eine Implementierung des View fuer die Visualisierung des Console/CPU Matrix
 * Systems.
 *
 */
public class JPanelMatrixView extends AbstractTaskPanePanel implements View, PanelObjectSelectableFeature<DataObject> {

  private static final Logger LOG = Logger.getLogger(JPanelMatrixView.class.getName());
  public static final String NAME = "STATUS_MODULE_MATRIX_VIEW";

  private JPanel masterPanel;
  private ExtPropertySheet ps;
  private MatrixPanel matrixPanel;
  private JPanelLegend legend;
  /**
   * Kept so removeNotify can unregister the same instance initComponent registered.
   */
  private PropertyChangeListener moduleStatusListener;
  
  /**
   * Konstruktion einer Instanz von JPanelMatrixView.
   */
  public JPanelMatrixView(final LookupModifiable lm) {
    super(NAME, "JPanelMatrixView.title.text", lm);
  }

  @Override
  protected void initComponent() {
    super.initComponent();

    matrixPanel = new MatrixPanel(getLookupModifiable());
    // Passes selected port nodes to the property sheet, but only when the event carries a Node
    // array. ps is created further down in this method, so it must exist before MatrixPanel fires
    // its first port event.
    matrixPanel.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        if ("MatrixPanel.Port".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Node[]) {
          ps.setNodes((Node[]) evt.getNewValue());
        }
      }
    });

    addBottomContentNext();

    addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
    // Listens only to module status changes. Events may arrive on any thread, so updatePanel runs
    // directly on the event dispatch thread and is otherwise queued with invokeLater.
    getSwitchDataModel().addPropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status"), moduleStatusListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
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
    final JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setBackground(Color.WHITE);
    // Default constraints with zero weight keep the matrix at its preferred size, centered in the
    // white panel. The scroll pane takes over when the matrix exceeds the viewport.
    mainPanel.add(matrixPanel, new GridBagConstraints());
    masterPanel.add(new JScrollPane(mainPanel), BorderLayout.CENTER);
    ps = new ExtPropertySheet();
    ps.setPopupEnabled(false);
    ps.setPreferredSize(new Dimension(225, 200));
    ps.setPropertyNameColumnWidth(100);
    ps.setDescriptionAreaVisible(false);

    final JPanel eastPanel = new JPanel(new BorderLayout());
    eastPanel.add(ps, BorderLayout.CENTER);

    final JPanel soutEastPanel = new JPanel(new GridBagLayout());
    GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
    JPanelOption option = new JPanelOption(this, getLookupModifiable());
    soutEastPanel.add(option, gbcb.build());

    // The options, legend and button occupy rows 0, 1 and 2, anchored to the top and filled
    // horizontally.
    gbcb = new GridBagConstraintsBuilder(0, 1).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
    legend = new JPanelLegend();
    soutEastPanel.add(legend, gbcb.build());

    gbcb = new GridBagConstraintsBuilder(0, 2).weightx(1.0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.HORIZONTAL);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(createClearSelectionButton());
    soutEastPanel.add(buttonPanel, gbcb.build());

    eastPanel.add(soutEastPanel, BorderLayout.SOUTH);
    masterPanel.add(eastPanel, BorderLayout.EAST);

    setContentContainer(masterPanel);
    
    // A mouse release on the matrix or on the background around it clears the marks.
    final ClearSelectionListener cls = new ClearSelectionListener();
    matrixPanel.addMouseListener(cls);
    mainPanel.addMouseListener(cls);
  }

  /**
   * Drops the legend so later visibility calls skip it. The status listener is removed with the
   * same property-name list used to add it, but only if a model is still in the lookup.
   */
  @Override
  public void removeNotify() {
    super.removeNotify();
    legend = null;
    final TeraSwitchDataModel model = getSwitchDataModel();
    if (model != null && moduleStatusListener != null) {
      model.removePropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status"), moduleStatusListener);
    }
  }

  public void updatePanel() {
    matrixPanel.updatePanel();
  }

  /**
   * Looked up again on each call, so it returns null whenever no TeraSwitchDataModel is in the
   * lookup.
   */
  public final TeraSwitchDataModel getSwitchDataModel() {
    return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
  }

  private JButton createClearSelectionButton() {
    final JButton clearButton = new JButton(Bundle.JPanelMatrixView_buttonclear_text());
    clearButton.setEnabled(false);

    // The button is enabled only when the new selection is an IOPortPanel whose port data reports
    // available status. Any other selection, including null, disables it.
    matrixPanel.addObjectListener(new ObjectListener<PortPanel>() {
      @Override
      public void objectChanged(final PortPanel oldObject, final PortPanel newObject) {
        boolean enabled = false;

        if (newObject != null && newObject instanceof IOPortPanel) {
          enabled = ((IOPortPanel) newObject).getPortData().isStatusAvailable();
        }

        clearButton.setEnabled(enabled);
      }
    });

    clearButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        matrixPanel.resetMarked();
        matrixPanel.resetMarkedCurrent();
      }
    });

    return clearButton;
  }

  @Override
  public boolean allowReload() {
    // Returns false when the lookup holds no model, because instanceof is false for null.
    return getSwitchDataModel() instanceof SwitchDataModel;
  }

  @Override
  public void reload() {
    reload(true);
  }

  @Override
  public void reloadOnShow() {
    reload(true);
  }

  /**
   * Every reload path ends here, and the no-argument forms always pass verbose true. A new loader
   * is created per call, and its run() is invoked directly on the calling thread.
   */
  @Override
  public void reload(final boolean verbose) {
    new MatrixStatusLoader(this, verbose).run();
  }

  @Override
  public boolean isSelectable() {
    return matrixPanel.isInitialized();
  }

  @Override
  public void selectDataObject(final DataObject portPanel) {
    matrixPanel.selectDataObject(portPanel);
  }

  @Override
  public String getPanelName() {
    return getName();
  }

  @Override
  public void setPortNumberVisible(final boolean portNumberVisible) {
    // These null checks cover calls made before initComponent has created the matrix panel.
    if (matrixPanel != null) {
      matrixPanel.setPortNumberVisible(portNumberVisible);
    }
  }

  @Override
  public void setMultiSwitchControlVisible(final boolean mscVisible) {
    if (matrixPanel != null) {
      matrixPanel.setMultiSwitchControlVisible(mscVisible);
    }

    if (legend != null) {
      legend.setMultiScreenControlVisible(mscVisible);
    }
  }

  @Override
  public void setRedundancyVisible(final boolean redundancyVisible) {
    if (matrixPanel != null) {
      matrixPanel.setRedundancyVisible(redundancyVisible);
    }

    if (legend != null) {
      legend.setRedundancyVisible(redundancyVisible);
    }
  }

  @Override
  public void setLocalPortVisible(final boolean localPortVisible) {
    if (matrixPanel != null) {
      matrixPanel.setLocalPortVisible(localPortVisible);
    }
  }

  private final class ClearSelectionListener extends MouseAdapter {

    @Override
    public void mouseReleased(final MouseEvent e) {
      matrixPanel.resetMarked();
      matrixPanel.resetMarkedCurrent();
    }

  }

  /**
   * injectUpdates reloads the CPU/console matrix only when a model is present. A ConfigException
   * is logged as severe and a BusyException as a warning, and neither is rethrown to the caller.
   */
  private final class MatrixStatusLoader extends StatusModuleLoader {

    public MatrixStatusLoader(final AbstractTaskPanePanel panel, final boolean verbose) {
      super(panel, verbose, false);
    }

    @Override
    protected void injectUpdates() {
      try {
        if (getSwitchDataModel() != null) {
          getSwitchDataModel().reloadCpuConsoleMatrix();
        }
      } catch (final ConfigException ex) {
        LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
      } catch (final BusyException ex) {
        LOG.warning("matrix system is busy");
      }
    }

  }

}
