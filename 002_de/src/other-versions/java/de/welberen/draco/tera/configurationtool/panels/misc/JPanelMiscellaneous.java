/*
 * Builds the Miscellaneous administration page as a tabbed pane: diagnostics (on newer firmware
 * only), license, FPGA design, OSD format, data mover, and a settings tab that appears only with a
 * demo switch model. The page is reachable from the Administration task pane and from the View
 * menu. The license and conversion tabs are kept in fields so that updateImpl can refresh them. A
 * tab change refreshes the tab just selected, and removeNotify drops both references.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.options.OptionPanelElement;
import de.welberen.draco.common.ui.taskpane.TaskPaneElement;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.AbstractConfigPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.ConfigPanelElement;
import de.welberen.draco.tera.configurationtool.panels.misc.diagnosis.IODiagnosisTablePanel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.firmware.conversion.ConversionPanel;
import de.welberen.draco.tera.firmware.design.JPanelUpdateDesign;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.util.NbBundle;

/**
 * The same panel id is registered twice: at 850 in the Administration task pane and at 840 in the
 * View menu.
 */
@ActionReferences({
  @ActionReference(id = @ActionID(category = "Panel", id = "ADMIN_MISC"),
          path = "TaskPane/Administration", position = 850, separatorBefore = 800),
  @ActionReference(id = @ActionID(category = "Panel", id = "ADMIN_MISC"),
          path = "Menu/View", position = 840, separatorBefore = 820)
})
@TaskPaneElement()
@OptionPanelElement()
@ConfigPanelElement(name = JPanelMiscellaneous.NAME)
@NbBundle.Messages({
  "JPanelMiscellaneous.Title=Miscellaneous",
  "JPanelMiscellaneous.Tab.CustomUIUpdate=OSD Format",
  "JPanelMiscellaneous.Tab.Conversion=Data Mover",
  "JPanelMiscellaneous.Tab.Diagnosis=Diagnostics",
  "JPanelMiscellaneous.Tab.License=License",
  "JPanelMiscellaneous.Tab.Fpga=FPGA Design",
  "JPanelMiscellaneous.Tab.MiscSettings=Acme Support"
})
public class JPanelMiscellaneous extends AbstractConfigPanel implements PropertyChangeListener {

  // Serves as the config panel name and matches the ActionID id used in the registrations.
  public static final String NAME = "ADMIN_MISC";
  private LicenseFormPanel licenseFormPanel;
  private ConversionPanel conversionPanel;

  public JPanelMiscellaneous(final LookupModifiable lookupModifiable) {
    super(NAME, "JPanelMiscellaneous.Title", lookupModifiable);
  }

  @Override
  protected void initComponent() {
    final JTabbedPane pane = new JTabbedPane();

    // The diagnostics tab is added only when the config metadata version is greater than or equal
    // to 262144.
    if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 262144)) {
      pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.Diagnosis"), new IODiagnosisTablePanel(getLookupModifiable()));
    }

    // The license panel receives this page as its first argument, and propertyChange forwards
    // events to it.
    pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.License"), licenseFormPanel = new LicenseFormPanel(this, getLookupModifiable()));

    pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.Fpga"), new JPanelUpdateDesign(getLookupModifiable()));

    pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.CustomUIUpdate"), new CustomUIUpdateFormPanel(getLookupModifiable()));

    pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.Conversion"), conversionPanel = new ConversionPanel(getLookupModifiable()));

    // The extra settings tab is shown only when the lookup holds a DemoSwitchDataModel.
    if (getLookupModifiable().getLookup().lookup(DemoSwitchDataModel.class) != null) {
      pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.MiscSettings"), new MiscSettingsPanel(getLookupModifiable()));
    }

    // On each tab switch, only the license or conversion tab is refreshed, and only when it is the
    // one now selected.
    pane.addChangeListener((ChangeEvent e) -> {
      final JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
        if (licenseFormPanel != null && licenseFormPanel.equals(tabbedPane.getSelectedComponent())) {
            licenseFormPanel.updateImpl();
        } else if (conversionPanel != null && conversionPanel.equals(tabbedPane.getSelectedComponent())) {
            conversionPanel.updateImpl();
        }
    });

    // The tabs are built first, then the superclass setup runs, the default bottom content is
    // cleared and the scrolled tab pane is installed as content. Finally, one refresh brings the
    // license and conversion tabs up to date.
    super.initComponent();
    clearBottomContent();
    setContentContainer(new JScrollPane(pane));

      updateImpl();
  }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Clearing these references makes later calls to updateImpl and the tab listener skip both
        // tabs.
        licenseFormPanel = null;
        conversionPanel = null;
    }

  @Override
  protected SystemButtonPanel createButtonPanel() {
    // Returning null leaves the page without the standard system button panel.
    return null;
  }

  @Override
  protected void updateImpl() {
    // Each refresh is guarded against null because removeNotify clears both fields.
    if (licenseFormPanel != null) {
      licenseFormPanel.updateImpl();
    }
    if (conversionPanel != null) {
      conversionPanel.updateImpl();
    }
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // Every property change is forwarded unfiltered to the license tab.
    licenseFormPanel.changed(evt);
  }
}
