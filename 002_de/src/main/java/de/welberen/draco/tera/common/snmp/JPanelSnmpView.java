/*
 * Hosts the SNMP status view: a scrollable SNMP panel in the centre and, to its right, a property
 * sheet showing the extender nodes the panel reports as selected. initComponent builds everything
 * and also registers a reload feature and a listener on the switch data model's module status
 * property, which refreshes the panel on the Swing event thread. removeNotify destroys the panel
 * and unregisters that listener, and every reload path runs a status module loader with verbose
 * output. The View visibility setters are not supported and throw.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.tera.common.matrix.JPanelMatrixView;
import de.welberen.draco.tera.common.matrix.StatusModuleLoader;
import de.welberen.draco.tera.common.matrix.View;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class JPanelSnmpView extends AbstractTaskPanePanel implements View {

  @SuppressWarnings("unused") 
  private final static System.Logger LOG = System.getLogger(JPanelMatrixView.class.getName());
  public static final String NAME = "STATUS_MODULE_SNMP_VIEW";
  /**
   * Module status is the only model property whose changes trigger a panel refresh.
   */
  private static final Collection<String> MODULE_STATUS_PROPERTIES = Arrays.asList("SwitchDataModel.ModuleData.Status");

  private JPanel masterPanel;
  private ExtPropertySheet ps;
  private SnmpPanel snmpPanel;
  private PropertyChangeListener moduleStatusListener;

  /**
   * Creates new form JPanelSnmpView
   */
  public JPanelSnmpView(LookupModifiable lm) {
    super(NAME, "JPanelSnmpView.title.text", lm);
  }

  @Override
  protected void initComponent() {
    super.initComponent();
    this.snmpPanel = new SnmpPanel(getLookupModifiable());
    // The listener reads ps only when an event arrives, and ps is created further down this
    // method, so selection events are expected only after initComponent finishes. Only Node[]
    // values are shown; any other value for this property is ignored.
    this.snmpPanel.addPropertyChangeListener(new PropertyChangeListener() {
      // show the properties of the selected extender
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if ("SnmpPanel.Extender".equals(evt.getPropertyName())) {
          if (evt.getNewValue() instanceof Node[]) {
            ps.setNodes((Node[]) evt.getNewValue());
          }
        }
      }
    });

    addComponentListener(new DefaulReloadFeature(getLookupModifiable(),this).init(this));

    // react on module status changes
    getSwitchDataModel().addPropertyChangeListener(
            MODULE_STATUS_PROPERTIES,
            this.moduleStatusListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Model events may arrive on any thread, but Swing updates must run on the event thread,
        // so events from other threads are queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
          updatePanel();
        } else {
          SwingUtilities.invokeLater(() -> updatePanel());
        }
      }
    }
    );

    this.masterPanel = new JPanel(new BorderLayout());
    final JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setBackground(UIManager.getColor("viewBackground"));
    // Default GridBag constraints keep the SNMP panel at its preferred size, centred in the
    // scrollable area.
    mainPanel.add(snmpPanel, new GridBagConstraints());

    this.masterPanel.add(new JScrollPane(mainPanel), BorderLayout.CENTER);

    this.ps = new ExtPropertySheet();
    this.ps.setPopupEnabled(false);
    this.ps.setPreferredSize(new Dimension(210, 200));
    this.ps.setPropertyNameColumnWidth(85);
    this.ps.setDescriptionAreaVisible(false);
    final JPanel eastPanel = new JPanel(new BorderLayout());
    eastPanel.add(ps, BorderLayout.CENTER);
    this.masterPanel.add(eastPanel, BorderLayout.EAST);

    setContentContainer(this.masterPanel);
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    // Destroying the panel and removing the model listener stops a detached view from getting
    // later module status updates. The model is looked up again and may be gone by now, hence the
    // null check.
    this.snmpPanel.destroy();
    final TeraSwitchDataModel model = getSwitchDataModel();
    if (model != null && this.moduleStatusListener != null) {
      model.removePropertyChangeListener(MODULE_STATUS_PROPERTIES, this.moduleStatusListener);
    }
  }

  public void updatePanel() {
    snmpPanel.updatePanel();
  }

  public final TeraSwitchDataModel getSwitchDataModel() {
    return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
  }

  @Override
  public boolean allowReload() {
    // Reloading is allowed only while the lookup holds a switch data model.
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
    // The loader runs on the calling thread; reload() and reloadOnShow() both come here with
    // verbose set.
    new StatusModuleLoader(this, verbose).run();
  }

  @Override
  public void setPortNumberVisible(boolean portNumberVisible) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public void setMultiSwitchControlVisible(final boolean mscVisible) {
    throw new UnsupportedOperationException("Not supported.");
  }

  @Override
  public void setRedundancyVisible(final boolean redundancyVisible) {
    throw new UnsupportedOperationException("Not supported.");
  }
  
  @Override
  public void setLocalPortVisible(boolean localPortVisible) {
      throw new UnsupportedOperationException("Not supported yet.");
  }
}
