/*
 * Reads one integer feature bit mask from a configuration stream and answers feature questions by
 * testing bits of that mask.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.lang.System.Logger.Level;

import static de.welberen.draco.datamodel.utils.Utilities.areBitsSet;

public class FeatureData {

    private final static java.lang.System.Logger LOG = System.getLogger(ConsoleData.class.getName());
    
    private static final String FIELD_FEATURE = "Feature";
    
    private int feature;

    /**
     * Tests the LED_LOCATE bits of the mask with areBitsSet; before readData runs the mask is 0.
     */
    public boolean isLedLocateSupported() {
        return areBitsSet(feature, TeraConstants.Matrix.Feature.LED_LOCATE);
    }
    
    public void readData(CfgReader reader) throws ConfigException {
        final Level level = Level.DEBUG;
        final boolean log = LOG.isLoggable(level);
        if (log) {
            LOG.log(level, "reading {0}", FIELD_FEATURE);
        }
        // Replaces the whole mask with the next integer in the stream.
        this.feature = reader.readInteger();
    }
}
