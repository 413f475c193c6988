package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

/**
 * The {@link FullAccessCpuTransformer} produces a String representation of the {@link CpuData} of a {@link ConsoleData} if
 * the {@link CpuData} is not in private mode and:
 * <ul>
 *  <li>the {@link ConsoleData} has full access to the {@link CpuData} and either has full shared access or is not private, or</li>
 *  <li>the {@link ConsoleData} has shared access to the {@link CpuData} and is not video only</li>
 * </ul>
 * @see DataObject.IdNameObjectTransformer
 */
public class FullAccessCpuTransformer extends DataObject.IdNameObjectTransformer {

    private static final String DELIM = "   ";

    private LookupModifiable lookupModifiable;

    public FullAccessCpuTransformer(LookupModifiable lookupModifiable) {
        // Same base settings as the private mode and video access transformers, so all three
        // columns format a CPU alike.
        super(5, DELIM, " ");
        this.lookupModifiable = lookupModifiable;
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
            if(cpuData != null && !cpuData.isStatusPrivate()) {
                if (consoleData.equals(cpuData.getConsoleData())) {
                    // The switch model is looked up on every call. If none is present, only the
                    // console's private status decides.
                    final TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
                    // && binds tighter than ||. Text appears when the model reports full shared
                    // access, or when the console is not private whatever the model says.
                    if(model != null && ExtendedSwitchUtility.hasFullSharedAccess(model, consoleData, cpuData) || !consoleData.isStatusPrivate()) {
                        return super.transform(consoleData.getCpuData());
                    }
                } else {
                    // A console sharing the CPU gets text unless it is video only.
                    if (consoleData.getCpuData() != null && !consoleData.isStatusVideoOnly()) {
                        return super.transform(consoleData.getCpuData());
                    }
                }
            }
        } else if (o instanceof CpuData) {
            // A bare CpuData is formatted without any access checks.
            return super.transform(CpuData.class.cast(o));
        }
        // Null for other types, a private CPU or no CPU, leaving the cell blank.
        return null;
    }
}
