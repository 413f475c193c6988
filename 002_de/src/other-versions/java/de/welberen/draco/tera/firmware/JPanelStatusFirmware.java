/*
 * Wraps a StatusFirmwareInnerPanel as a task-pane section named FIRMWARE_STATUS and forwards
 * reload, the explorer-manager lookup and the add and remove notifications to it.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;

import org.openide.explorer.ExplorerManager;

public class JPanelStatusFirmware extends AbstractTaskPanePanel implements ExplorerManager.Provider {

    public final static String NAME = "FIRMWARE_STATUS";
    /**
     * Field initializers run after the superclass constructor returns, so this call sees whatever
     * lookup that constructor stored.
     */
    private StatusFirmwareInnerPanel panel = new StatusFirmwareInnerPanel(getLookupModifiable());

    public JPanelStatusFirmware(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelStatusFirmware.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // The inner panel is initialized before it is set as the content container.
        panel.initComponent();
        setContentContainer(panel);
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
    }

    @Override
    public void reload() {
        panel.reload(this, true);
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

    @Override
    public void removeNotify() {
        // The inner panel is released before the superclass, the reverse of the order used in
        // addNotify.
        panel.removeNotify();
        super.removeNotify();
    }
}
