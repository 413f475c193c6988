/*
 * Task pane panel for updating multiviewer firmware that wraps an UpdateFirmwareInnerPanel. It
 * forwards its explorer manager, reloads and notify calls to that panel. In initComponent it adds
 * the directory strip and button strip at the bottom, and adds select and deselect all entries to
 * the outline popup. Dropped MFW files set the update path. The first show reloads without the
 * cache; later shows read only from the cache.
 */
package de.welberen.draco.multiviewer.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.firmware.action.SelectAllAction;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;

import javax.swing.JPopupMenu;

import org.openide.explorer.ExplorerManager;

public final class JPanelUpdateFirmware extends AbstractTaskPanePanel implements ExplorerManager.Provider {
    private static final String HELP_ID = "12";
    public static final String NAME_UPDATE = "UPDATE_FIRMWARE";

    private final UpdateFirmwareInnerPanel advancedUpdate;
    
    /**
     * True until the first reloadOnShow, which is the only one that bypasses the cache.
     */
    private boolean initialReload = true;
    
    public JPanelUpdateFirmware(final LookupModifiable lookupModifiable) {
        super(NAME_UPDATE, "JPanelUpdateFirmware.labelPanelTitle.text", lookupModifiable);
        setHelpID(HELP_ID);
        advancedUpdate = new UpdateFirmwareInnerPanel(getLookupModifiable());
        
        // Routes dropped files through a lookup-based manager, so MFW files reach the data model's
        // firmware data.
        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), MultiviewerExtension.MFW));
        addAncestorListener(drapAndDropPane);
    }

    @Override
    protected void initComponent() {
        // The base setup runs before the inner panel is initialized and installed as content.
        super.initComponent();
        advancedUpdate.initComponent();
        
        setContentContainer(advancedUpdate);
        addBottomContent(ButtonPanelUtils.createDirectoryBottomPanel(getLookupModifiable(), MultiviewerExtension.MFW));
        addBottomContent(advancedUpdate.createButtonsBottomPanel(this));
        
        final ExtOutlineView overview = advancedUpdate.getOverview();
        // A separator is added only when the menu already has entries, so the menu never starts
        // with one.
        if (overview.getPopupMenu().getComponentCount() > 0) {
            overview.getPopupMenu().add(new JPopupMenu.Separator());         
        }
        overview.getPopupMenu().add(new SelectAllAction(overview));
        overview.getPopupMenu().add(new DeselectAllAction(overview));
        
        advancedUpdate.setGenericContextMenuEnabled(true);
        
        // Registers the reload feature as a component listener on this panel.
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
    }
    
    @Override
    public void reload() {
        // An explicit reload always bypasses the cache.
        advancedUpdate.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
    }

    @Override
    public void reloadOnShow() {
        // Example: the first show reloads with NO_CACHE and clears the flag; each later show uses
        // ONLY_CACHE.
        if (initialReload) {
            advancedUpdate.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
            initialReload = false;
        } else {
            advancedUpdate.reload(this, true, FirmwareData.CacheRule.ONLY_CACHE);
        }
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return advancedUpdate.getExplorerManager();
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // Runs the inner panel's notify after this panel's own.
        advancedUpdate.addNotify();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Runs the inner panel's removal notify after this panel's own.
        advancedUpdate.removeNotify();
    }
}
