/*
 * Checks that ConfigUtilities maps the ENAAUDIO key to its console property name for save status,
 * and that its supportedParameter table is filled once the class has been used.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/**
 * Save status reads the settings of each extender through ConfigUtilities, whose class loads its
 * supported parameters from a resource when it is first used.
 */
class ConfigUtilitiesTest {

    @Test
    void loadsForSaveStatus() {
        assertEquals("ConsoleData.Enaaudio", ConfigUtilities.getSupportedParameterObject("ENAAUDIO").getValue());
        assertNotNull(ConfigUtilities.supportedParameter);
    }
}
