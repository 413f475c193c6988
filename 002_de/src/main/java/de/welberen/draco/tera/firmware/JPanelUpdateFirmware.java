/*
 * Wraps an UpdateFirmwareInnerPanel in a task pane that adds a checkbox to force overwriting
 * active firmware, a directory panel for TFW and TFB files, the inner panel's buttons and drop
 * support for TFW files. Reloads, the explorer manager and addNotify/removeNotify all go to the
 * inner panel. The first reloadOnShow reads the firmware data with NO_CACHE and later shows read
 * with ONLY_CACHE. An explicit reload always bypasses the cache.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.firmware.action.SelectAllAction;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ItemEvent;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.openide.explorer.ExplorerManager;

public final class JPanelUpdateFirmware extends AbstractTaskPanePanel implements ExplorerManager.Provider {
    
    /**
     * Used as the pane name passed to the superclass.
     */
    public static final String NAME_UPDATE = "UPDATE_FIRMWARE"; // NOI18N
    private final UpdateFirmwareInnerPanel advancedUpdate;
    /**
     * Cleared by the first reloadOnShow; reload() leaves it set.
     */
    private boolean initialReload = true;
    
    public JPanelUpdateFirmware(final LookupModifiable lookupModifiable) {
        // The title resource key depends on whether the switch's config metadata reports an SNMP
        // version. The lookup must hold a TeraSwitchDataModel, because the lookup result is
        // dereferenced at once.
        super(NAME_UPDATE, lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData().isSnmpVersion() ? "JPanelUpdateFirmware.labelPanelTitle.snmp.text" : "JPanelUpdateFirmware.labelPanelTitle.matrix.text", lookupModifiable); // NOI18N
        
        // Created in the constructor so that initComponent, getExplorerManager and the notify
        // overrides can rely on it.
        advancedUpdate = new UpdateFirmwareInnerPanel(getLookupModifiable());
        
        // handle drag and drop
        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        // add the DropTargetListener
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.TFW));
        // Registered as an ancestor listener, so the support is told when this panel is added to
        // or removed from a container hierarchy.
        addAncestorListener(drapAndDropPane);
    }
    
    @Override
    protected void initComponent() {
        super.initComponent();
        
        // Must run before the inner panel is used as content and before its overview and button
        // panel are requested below.
        advancedUpdate.initComponent();
        
        setContentContainer(advancedUpdate);
        addBottomContentLeft(createActiveFirmwareUpdatePanel());
        addBottomContent(ButtonPanelUtils.createDirectoryBottomPanel(getLookupModifiable(), Arrays.asList(TeraExtension.TFW, TeraExtension.TFB) ));
        addBottomContent(advancedUpdate.createButtonsBottomPanel(this));
        
        final ExtOutlineView overview = advancedUpdate.getOverview();
        //add selectAll and deselectAll Action to Outlineview
        if (overview.getPopupMenu().getComponentCount() > 0) {
            overview.getPopupMenu().add(new JPopupMenu.Separator());
        }
        overview.getPopupMenu().add(new SelectAllAction(overview));
        overview.getPopupMenu().add(new DeselectAllAction(overview));
        
        // The generic context menu is switched on only after the select and deselect entries have
        // been added to the popup.
        advancedUpdate.setGenericContextMenuEnabled(true);
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
    }
    
    private JPanel createActiveFirmwareUpdatePanel() {
        final JPanel updateFirmwareTypePanel = new JPanel();
        updateFirmwareTypePanel.setOpaque(false);
        // The checkbox starts unchecked, so no item event fires and no forced update is requested
        // until the user ticks it.
        final JCheckBox ckbDefault = new JCheckBox(Bundle.JPanelUpdateFirmware_overwriteactivefirmware_text()) {
            @Override
            public void updateUI() {
                super.updateUI(); 
                // Re-applied on every updateUI, because super.updateUI() resets the colours when
                // the look and feel changes.
                setForeground(UIManager.getColor("buttonPanelForeground")); // NOI18N
            }
        };
        ckbDefault.setToolTipText(Bundle.JPanelUpdateFirmware_overwriteactivefirmware_tooltip());
        // A SELECTED event turns forced update on and a DESELECTED event turns it off.
        ckbDefault.addItemListener((ItemEvent e)-> advancedUpdate.setForceUpdateEnabled(e.getStateChange() == ItemEvent.SELECTED) );
        updateFirmwareTypePanel.add(ckbDefault);
        
        return updateFirmwareTypePanel;
    }
    
    @Override
    public void reload() {
        advancedUpdate.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
    }

    @Override
    public void reloadOnShow() {
        // For example, show, hide, show gives a NO_CACHE load and then an ONLY_CACHE load.
        if (initialReload) {
            advancedUpdate.reload(this, true, FirmwareData.CacheRule.NO_CACHE);
            initialReload = false;
        }else {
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
        advancedUpdate.addNotify();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        advancedUpdate.removeNotify();
    }

}
