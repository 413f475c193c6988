/*
 * Base class for node children keyed by node data, holding a lookup and a refresh service for
 * subclasses and offering change-listener support. Subclasses call refreshUpdateVersion for each
 * slot to fill it with the update firmware data held by the TeraSwitchDataModel in the lookup, and
 * call fireStateChanged to notify listeners. removeNotify drops the lookup and the service, so
 * refreshUpdateVersion cannot work after the children are removed. Clearable adds an abstract
 * clear for subclasses that can be emptied.
 */
package de.welberen.draco.tera.firmware.nodes;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.firmware.Utilities;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.PropertyChangeNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.nodes.Children;

public abstract class AbstractChildren<T extends PropertyChangeNodeData> extends Children.Keys<T> {

    private final EventListenerList listenerList = new EventListenerList();
    private LookupModifiable lm;
    private RefreshNodeService refreshService;
    
    public AbstractChildren(final LookupModifiable lm, final RefreshNodeService refreshService) {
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
     * Adjusts the slot name to its expected type by replacing its last three characters when it
     * does not already end with that type ("ABCxyz" with "DEF" becomes "ABCDEF"); names shorter
     * than three characters throw. It then resolves the UpdType from the slot's three levels and
     * that name and looks up its firmware data. With no data, the slot is cleared, made
     * unselectable and false is returned; otherwise its update fields are filled in and it returns
     * true.
     */
    protected boolean refreshUpdateVersion(final BaseNodeData slot) {

        String name = slot.getName();
        if (slot.getExpectedType() != null
                && slot.getName() != null) {
            String type = slot.getExpectedType();
            if (!name.endsWith(type)) {
                name = name.substring(0, name.length() - 3) + type;
            }
        }
        final UpdType updType = UpdType.valueOf(slot.getLevel1(), slot.getLevel2(), slot.getLevel3(), name);
        // The lookup must contain the model, or the next line fails.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final FirmwareData.FirmwareInformation ret = model.getFirmwareData().getFirmwareInformation(updType);
        if (null == ret) {
            slot.setUpdateVersionPrefix("");
            slot.setUpdateVersion("");
            slot.setUpdateDate(null);
            slot.setSelectable(false);
            slot.setSelected(false);
            return false;
        }

        slot.setUpdateVersionPrefix(ret.getVersionPrefix());
        slot.setUpdateVersion(ret.getVersion());
        slot.setUpdateDate(ret.getDate());
        slot.setSelectable(true);
        boolean newer = Utilities.hasNewerFirmware(slot.getCurrentVersion(), slot.getUpdateVersion());
        // A slot is only ever selected here; one that is not newer keeps whatever selection it
        // already had.
        if (newer) {
            slot.setSelected(newer);
        }

        return true;
    }

    public void addChangeListener(final ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
    
    public void removeChangeListener(final ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }
    
    /**
     * Each registered listener receives the same event, with this object as its source.
     */
    protected void fireStateChanged() {
        final ChangeEvent ce = new ChangeEvent(this);

        final ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);

        for (ChangeListener listener : listeners) {
            listener.stateChanged(ce);
        }
    }


    public EventListenerList getListenerList() {
        return listenerList;
    }

    @Override
    protected void removeNotify() {
        // After this, getLookupModifiable and getRefreshService return null.
        super.removeNotify();
        
        refreshService = null;
        lm = null;
    }

    public static abstract class Clearable<T extends PropertyChangeNodeData> extends AbstractChildren<T> {

        public Clearable(final LookupModifiable lm, final RefreshNodeService refreshService) {
            super(lm, refreshService);
        }

        public abstract void clear();
    }
}
