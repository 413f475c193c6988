/*
 * Builds NetBeans Children.Keys node lists for the firmware tree. It holds the lookup and refresh
 * service that subclasses use to find the switch data model. refreshUpdateVersion fills a node's
 * update version, date and selection from the model's firmware data. fireStateChanged tells
 * registered ChangeListeners after a subclass changes its keys. removeNotify drops both
 * references, so subclasses null-check getLookupModifiable once the children are detached, and
 * Clearable adds the clear hook the subclasses use to tear down their lists.
 */
package de.welberen.draco.multiviewer.firmware.nodes;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.firmware.Utilities;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.PropertyChangeNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.nodes.Children;

public abstract class AbstractChildren<T extends PropertyChangeNodeData> extends Children.Keys<T> {
    
    /**
     * Holds the ChangeListeners that fireStateChanged notifies; getListenerList hands this same
     * list out.
     */
    private final EventListenerList listenerList = new EventListenerList();
    
    /**
     * Set to null by removeNotify, which is why subclasses check it before looking up the model.
     */
    private LookupModifiable lm;
    private RefreshNodeService refreshService;

    public AbstractChildren(LookupModifiable lm, RefreshNodeService refreshService) {
        this.lm = lm;
        this.refreshService = refreshService;
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public RefreshNodeService getRefreshService() {
        return refreshService;
    }

    /**
     * Looks up the firmware information for the slot's three levels and its adjusted name, then
     * writes the update version, date and selectability into the slot. The slot is selected only
     * when Utilities.hasNewerFirmware reports the update as newer than the current version. If
     * there is no model, the supported type is neither ALL nor MATRIX, or no information is found,
     * those fields are cleared and the method returns false.
     */
    protected boolean refreshUpdateVersion(BaseNodeData slot) {
        String name = slot.getName();
        if (slot.getExpectedType() != null && slot.getName() != null) {
            String type = slot.getExpectedType();
            // A name not already ending in the expected type has its last three characters
            // replaced by it: name ABCXYZ with type DEF becomes ABCDEF.
            if (!name.endsWith(type)) {
                name = name.substring(0, name.length() - 3) + type;
            }
        }
        MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        FirmwareData.FirmwareInformation ret = null;
        UpdType updType = null;
        if (model != null) {
            updType = UpdType.valueOf(slot.getLevel1(), slot.getLevel2(), slot.getLevel3(), name);
        }
        
        if (model != null) {
            if (updType.getSupportedUpdateType()==FirmwareData.SupportedUpdateType.ALL || 
                    updType.getSupportedUpdateType()==FirmwareData.SupportedUpdateType.MATRIX) {
                ret = model.getFirmwareData().getFirmwareInformation(updType);
            }
           
        }

        if (null == ret) {
            slot.setUpdateVersion("");
            slot.setUpdateDate(null);
            slot.setSelectable(false);
            slot.setSelected(false);
            return false;
        }

        slot.setUpdateVersion(ret.getVersion());
        slot.setUpdateDate(ret.getDate());
        slot.setSelectable(true);
        boolean newer = Utilities.hasNewerFirmware(slot.getCurrentVersion(), slot.getUpdateVersion());
        slot.setSelected(newer);
        return true;
    }    

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Subclasses call this after setKeys; every registered listener receives one shared event
     * whose source is this children object.
     */
    protected void fireStateChanged() {
        ChangeEvent ce = new ChangeEvent(this);
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(ce);
        }
    }

    public EventListenerList getListenerList() {
        return listenerList;
    }

    @Override
    protected void removeNotify() {
        super.removeNotify();

        // Cleared after the superclass detach, so both getters return null from here on.
        refreshService = null;
        lm = null;
    }

    public static abstract class Clearable<T extends PropertyChangeNodeData> extends AbstractChildren<T> {

        public Clearable(LookupModifiable lm, RefreshNodeService refreshService) {
            super(lm, refreshService);
        }

        public abstract void clear();
    }

}
