/*
 * Relays firmware directory changes from TeraSwitchDataModel to slot children. When any of the
 * three FirmwareAnalyzer directory properties changes, a task on the default request processor
 * clears and deselects the SlotItemSelectionManager found in the same lookup, then fires
 * PROPERTY_UPDATE, on which SlotItemChildren rebuilds its keys. The model listener is attached in
 * the constructor and only when the model is present.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import org.openide.util.RequestProcessor;

public class SlotItemChildrenManager {
    
    /**
     * Fired with false as old and true as new value; listeners react to the event itself rather
     * than to these values.
     */
    public static final String PROPERTY_UPDATE = "SlotItemChildrenManager.update";
    
    private final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
    
    public SlotItemChildrenManager(LookupModifiable lm) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.addPropertyChangeListener(Arrays.asList("FirmwareAnalyzer.DirectoryUpd",
                                                          "FirmwareAnalyzer.DirectoryTfw",
                                                          "FirmwareAnalyzer.DirectoryTfb"),
                                                          (PropertyChangeEvent evt) -> RequestProcessor.getDefault().post(() -> {
                        // Looked up when the event is handled, so a selection manager added to the
                        // lookup after construction is still found.
                        final SlotItemSelectionManager slotItemSelectionManager = lm.getLookup().lookup(SlotItemSelectionManager.class);
                        if (slotItemSelectionManager != null) {
                            slotItemSelectionManager.clear();
                            slotItemSelectionManager.deselectAll();
                        }
                        // Fired after the selection state is cleared, so listeners rebuild against
                        // an empty selection.
                        pcs.firePropertyChange(SlotItemChildrenManager.PROPERTY_UPDATE, false, true);
                    })
            );
        }   
    }

    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
}
