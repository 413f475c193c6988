/*
 * Task pane that shows firmware status in a single tab hosting a StatusFirmwareInnerPanel. It
 * delegates reloading, its explorer manager and the notify calls to that inner panel. The first
 * reload on show bypasses the cache and later ones read only the cache, while an explicit reload
 * always bypasses it.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JTabbedPane;

import org.openide.explorer.ExplorerManager;

public class JPanelStatusFirmware extends AbstractTaskPanePanel implements ExplorerManager.Provider {

    public static final String NAME = "FIRMWARE_STATUS";
    private final StatusFirmwareInnerPanel firmwarePanel;
    private JTabbedPane tabbedPane;
    private boolean first = true;

    public JPanelStatusFirmware(LookupModifiable lookupModifiable) {
        // The title key depends on isSnmpVersion, so the lookup must already hold a
        // TeraSwitchDataModel when the panel is constructed.
        super(NAME, lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData().isSnmpVersion() ? "JPanelStatusFirmware.labelPanelTitle.snmp.text" : "JPanelStatusFirmware.labelPanelTitle.matrix.text", lookupModifiable);
        firmwarePanel = new StatusFirmwareInnerPanel(getLookupModifiable());
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        // The inner panel is initialized before it is added as the tab.
        firmwarePanel.initComponent();

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(Bundle.JPanelStatusFirmware_tab_firmware_text(), firmwarePanel);
        setContentContainer(tabbedPane);

        // Hooks the panel's show events to DefaulReloadFeature.
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
    }

    @Override
    public void reload() {
        firmwarePanel.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
    }

    @Override
    public void reloadOnShow() {
        // The first show loads fresh data with NO_CACHE; later shows use ONLY_CACHE and do not
        // query the switch again.
        if (first) {
            firmwarePanel.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
            first = false;
        } else {
            firmwarePanel.reload(this, true, FirmwareData.CacheRule.ONLY_CACHE);
        }
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return firmwarePanel.getExplorerManager();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        firmwarePanel.addNotify();
    }

    @Override
    public void removeNotify() {
        // Runs in the reverse order of addNotify: the inner panel is detached before this panel.
        firmwarePanel.removeNotify();
        super.removeNotify();
    }
}
