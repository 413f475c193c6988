/*
 * Duplicates the layout currently selected in the parent assignment panel into a free web-control
 * layout, copying its screens, its presets with their items, and its user entries, and then makes
 * the copy the panel's selection. isEnabled allows the action only when the lookup holds a switch
 * model in online config mode, the panel is enabled and not force-disabled, and an object is
 * selected. actionPerformed does the copying in a task posted to the TeraRequestProcessor obtained
 * for the lookup.
 */
package de.welberen.draco.tera.control.web.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.PresetData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.PresetItemData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;

public class CloneAction extends AbstractConvenienceAction {
    private static final System.Logger LOG = System.getLogger(CloneAction.class.getName());

    private final AbstractDefinitionAssignment<LayoutData> parent;
    private final LookupModifiable lm;
    
    public CloneAction(final AbstractDefinitionAssignment<LayoutData> parent, final LookupModifiable lm) {
        super(Bundle.CloneAction_title());

        this.parent = parent;
        this.lm = lm;
        
        setShortDescription(Bundle.CloneAction_tooltip());
    }

    @Override
    public boolean isEnabled() {
        // Without a switch model in the lookup the action is always disabled, since the copy needs
        // the model's config data and config data manager.
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            return parent.isEnabled() && !parent.isForceDisabled() && 
                   model.isOnlineConfigModeEnabled() && 
                   (parent.getObjectReference() != null) && 
                   (parent.getObjectReference().getObject() != null);
        } else {
            return false;
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            // The selection is checked again inside the task because it may have changed between
            // enabling and the task running; with no selected layout the task does nothing.
            if (parent.getObjectReference() != null &&  parent.getObjectReference().getObject() != null) {
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

                LayoutData currentLayoutData = (LayoutData)parent.getObjectReference().getObject();
                // The target is the config data manager's free layout, and its id is used for the
                // generated name below.
                LayoutData layoutData = model.getConfigDataManager().getFreeWebControlLayout();
                LayoutsData layoutsData = model.getConfigData().getWebControlLayoutsData();
                
                // The free layout's threshold is saved so that both the collection and the new
                // layout can be set back to it once the UI-local changes are done.
                Threshold oldThreshold = layoutData.getThreshold();

                // Adding the layout while the collection is at the UI-local threshold records the
                // addition as a local change; afterwards the collection is set to the saved layout
                // threshold.
                layoutsData.setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                layoutsData.addLayoutData(layoutData);
                layoutsData.setThreshold(oldThreshold);

                layoutData.setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                // The name is "Layout_" plus the id zero-padded to five digits, so id 42 gives
                // "Layout_00042".
                layoutData.setName(String.format("Layout_%05d", layoutData.getId()));
                
                // Each screen is created through the new layout and its device, position, size,
                // orientation and ratio are copied, so the clone holds its own screen objects.
                for (ScreenData currentScreenData : currentLayoutData.getScreenDatas()) {
                    ScreenData screenData = layoutData.createScreenData();
                    screenData.setDeviceId(currentScreenData.getDeviceId());
                    screenData.setX(currentScreenData.getX());
                    screenData.setY(currentScreenData.getY());
                    screenData.setWidth(currentScreenData.getWidth());
                    screenData.setHeight(currentScreenData.getHeight());
                    screenData.setOrientation(currentScreenData.getOrientation());
                    screenData.setRatio(currentScreenData.getRatio());
                    layoutData.addScreenData(screenData);
                }
                
                // Presets are copied one level deeper, and each item keeps the console, CPU and
                // connection state of the original.
                for (PresetData currentPresetData : currentLayoutData.getPresetDatas()) {
                    PresetData presetData = layoutData.createPresetData();
                    presetData.setName(currentPresetData.getName());
                    for (PresetItemData currentPresetItemData : currentPresetData.getPresetItemDatas()) {
                        PresetItemData presetItemData = presetData.createPresetItemData();
                        presetItemData.setConsoleId(currentPresetItemData.getConsoleId());
                        presetItemData.setCpuId(currentPresetItemData.getCpuId());
                        presetItemData.setConnectionState(currentPresetItemData.getConnectionState());
                        presetData.addPresetItemData(presetItemData);
                    }
                    layoutData.addPresetData(presetData);
                }

                // User entries are added as the same objects, not copies, so both layouts refer to
                // the same users.
                for (UserData currentUserData : currentLayoutData.getUserDatas()) {
                    layoutData.addUserData(currentUserData);
                }
                
                // Setting the saved threshold again closes the UI-local change scope opened above
                // for the new layout.
                layoutData.setThreshold(oldThreshold);

                // Replacing the reference's objects with a one-element list selects the new clone
                // in the panel.
                parent.getObjectReference().setObjects(Arrays.asList(layoutData));
            }
        });
    }
}
