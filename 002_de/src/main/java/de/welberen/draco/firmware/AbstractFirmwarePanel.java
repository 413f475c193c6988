/*
 * Base Swing panel for firmware views that owns a NetBeans ExplorerManager and builds a reload
 * button tied to a SwitchDataModel found in the shared lookup. Subclasses build their content in
 * initComponent and can add the bottom panel from createRefreshButtonBottomPanel. After that,
 * update() reloads by clicking the stored button. The button's enabled state follows the model's
 * I/O capability, and explorer actions are switched on and off as the panel is attached to or
 * detached from its parent.
 */
package de.welberen.draco.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.datamodel.SwitchDataModel;

import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;

public abstract class AbstractFirmwarePanel extends JPanel implements ExplorerManager.Provider {

  /**
   * Stays null until createRefreshButtonBottomPanel runs; update() checks for this.
   */
  private RunnableButton refreshButton = null;
  private final transient ExplorerManager manager;
  private final LookupModifiable lookupModifiable;

  public AbstractFirmwarePanel(final LookupModifiable lookupModifiable) {
    this.lookupModifiable = lookupModifiable;
    manager = new ExplorerManager();
  }

  public LookupModifiable getLookupModifiable() {
    return lookupModifiable;
  }

  public abstract void initComponent();

  /**
   * Reloads by calling doClick on the stored button, so it does whatever the button's action does;
   * before a button exists it does nothing.
   */
  public void update() {
    if (refreshButton != null) {
      refreshButton.doClick();
    }
  }

  public JPanel createRefreshButtonBottomPanel(final AbstractTaskPanePanel panel) {
    refreshButton = createRefreshButton(panel);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    buttonPanel.add(refreshButton);
    return buttonPanel;
  }

  protected RunnableButton createRefreshButton(final AbstractTaskPanePanel panel) {
    // Requires a SwitchDataModel in the lookup, and each call registers a new property listener
    // and component listener.
    final SwitchDataModel model = lookupModifiable.getLookup().lookup(SwitchDataModel.class);
    final RunnableButton refreshButton = new RunnableButton(Bundle.AbstractFirmwarePanel_buttonReload_text());
    // Enabled only when the new value is Boolean.TRUE; null or any other value disables the
    // button.
    model.addPropertyChangeListener("BasicController.ioCapable", pce -> refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue())));
    // Sets the current state at once, since the listener reacts only to later changes.
    refreshButton.setEnabled(model.isIOCapable());
    addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), refreshButton).init(this));
    return refreshButton;
  }

  @Override
  public ExplorerManager getExplorerManager() {
    return manager;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // make actions accessible from keyboard when the view currently has focus
    ExplorerUtils.activateActions(manager, true);
  }

  @Override
  public void removeNotify() {
    // deactivate the actions again
    ExplorerUtils.activateActions(manager, false);
    super.removeNotify();
  }
}
