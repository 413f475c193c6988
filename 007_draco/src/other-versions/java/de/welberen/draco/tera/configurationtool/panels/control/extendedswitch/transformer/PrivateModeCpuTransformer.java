package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

/**
 * The {@link PrivateModeCpuTransformer} produces a String representation of {@link ConsoleData} (and its {@link CpuData}) if:
 * <ul>
 *  <li>{@link ConsoleData} is switched to {@link CpuData}</li>
 *  <li>{@link CpuData} is in private mode</li>
 * </ul>
 * @see DataObject.IdNameObjectTransformer
 */
public class PrivateModeCpuTransformer extends DataObject.IdNameObjectTransformer {

    private static final String DELIM = "   ";

    public PrivateModeCpuTransformer() {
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
            //if cpuData == null: don't create labels for empty connectors, the renderer will color it red
            if(cpuData != null && cpuData.isStatusPrivate()) {
                // Any console switched to a private CPU gets the CPU text, whether it holds full
                // access or shares it.
                return super.transform(consoleData.getCpuData());
            }
        } else if (o instanceof CpuData) {
            // A bare CpuData is formatted without the private mode check.
            return super.transform(CpuData.class.cast(o));
        }
        // Null for other types, a CPU that is not private, or no CPU.
        return null;
    }
}
