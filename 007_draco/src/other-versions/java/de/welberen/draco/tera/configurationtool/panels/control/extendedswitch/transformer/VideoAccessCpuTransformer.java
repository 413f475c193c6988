package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

/**
 * The {@link VideoAccessCpuTransformer} produces a String representation of {@link ConsoleData} (and its {@link CpuData}) if:
 * <ul>
 *  <li>{@link ConsoleData} is switched to {@link CpuData}</li>
 *  <li>{@link ConsoleData} has video only access</li>
 * </ul>
 * @see DataObject.IdNameObjectTransformer
 */
public class VideoAccessCpuTransformer extends DataObject.IdNameObjectTransformer {

    private static final String DELIM = "   ";

    public VideoAccessCpuTransformer() {
        super(5, DELIM, " ");
    }

    /**
     * Determines the string representation of the object o.
     *
     * @param o the object to transform into a {@link String} , may be <code>null</code>.
     * @return the string representation of the object o, may be <code>null</code>.
     */
    @Override
    public Object transform(Object o) {
        if (o instanceof ConsoleData) {
            final ConsoleData consoleData = ConsoleData.class.cast(o);
            CpuData cpuData = consoleData.getCpuData();
            //if cpuData == null: don't create labels for empty connectors
            if(cpuData != null && consoleData.isStatusVideoOnly()) {
                return super.transform(consoleData.getCpuData());
            }
        } else if (o instanceof CpuData) {
            // A bare CpuData is formatted without the video only check.
            return super.transform(CpuData.class.cast(o));
        }
        // Null for other types, consoles that are not video only, or no CPU.
        return null;
    }
}
