/*
 * Task pane panel that shows firmware status by wrapping a StatusFirmwareInnerPanel. Its title key
 * depends on whether the switch configuration reports an SNMP version. The first show and every
 * explicit reload fetch with NO_CACHE; later shows use ONLY_CACHE. The explorer manager and add
 * and remove notifications are passed on to the inner panel.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import org.openide.explorer.ExplorerManager;

/**
 * Show logic for status data.
 *
 */
public class JPanelStatusFirmware extends AbstractTaskPanePanel implements ExplorerManager.Provider {

    public static final String NAME = "FIRMWARE_STATUS";
    private StatusFirmwareInnerPanel panel;
    /**
     * True until the first reloadOnShow, which is the only show that bypasses the cache.
     */
    private boolean first = true;

    public JPanelStatusFirmware(final LookupModifiable lookupModifiable) {
        // Requires a TeraSwitchDataModel in the lookup; if the lookup returns null, the
        // constructor throws a NullPointerException.
        super(NAME, lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData().isSnmpVersion() ? "JPanelStatusFirmware.labelPanelTitle.snmp.text" : "JPanelStatusFirmware.labelPanelTitle.matrix.text", lookupModifiable);

        panel = new StatusFirmwareInnerPanel(getLookupModifiable());
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        panel.initComponent();
        setContentContainer(panel);
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
    }

    @Override
    public void reload() {
        panel.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
    }

    @Override
    public void reloadOnShow() {
        // Example: the first show fetches fresh data and clears the flag; each later show reads
        // only cached FirmwareData.
        if (first) {
            panel.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
            first = false;
        } else {
            panel.reload(this, true, FirmwareData.CacheRule.ONLY_CACHE);
        }
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return panel.getExplorerManager();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        panel.addNotify();
    }

    /**
     * The inner panel is notified before this panel's own removeNotify, the reverse of the order
     * in addNotify.
     */
    @Override
    public void removeNotify() {
        panel.removeNotify();
        super.removeNotify();
    }
}
