/*
 * Checks that setting one CPU status flag on a defaulted model fires exactly one indexed property
 * event, for that flag only. The test listens to every property name that BIT_FIELD_MAP lists for
 * PROPERTY_STATUS, so an event for any other flag stored in the same int would also be caught.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * CPU status flags are bits of one stored int: the model turns a status change into one event per
 * changed flag (BIT_FIELD_MAP), indexed by the CPU, which the tables listen to.
 */
class CpuDataStatusBitsTest {

    @Test
    void statusChangeFiresOneEventPerChangedFlag() {
        final TeraConfigDataModel model = new TeraConfigDataModel();
        model.initDefaults();
        final List<PropertyChangeEvent> events = new ArrayList<>();
        for (BitFieldEntry entry : CpuData.BIT_FIELD_MAP.get(CpuData.PROPERTY_STATUS)) {
            model.addPropertyChangeListener(entry.getPropertyName(), events::add);
        }
        // CPU index 5 starts with the private flag clear, as the expected old value FALSE
        // confirms.
        model.getConfigData().getCpuData(5).setStatusPrivate(true);

        assertEquals(1, events.size(), events.toString());
        final PropertyChangeEvent event = events.get(0);
        assertEquals(CpuData.PROPERTY_STATUS_PRIVATE, event.getPropertyName());
        assertEquals(5, ((IndexedPropertyChangeEvent) event).getIndex());
        assertEquals(Boolean.FALSE, event.getOldValue());
        assertEquals(Boolean.TRUE, event.getNewValue());
    }
}
