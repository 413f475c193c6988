/*
 * Turns a zero-based console index into a label of its one-based number and current console name,
 * passing negative numbers and non-Integer values through unchanged.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

/**
 * Transforms console indices into a numbered console name.
 */
final class ConsoleObjectTransformer implements ObjectTransformer {

    private ConfigData configData;

    public ConsoleObjectTransformer(ConfigData configData) {
        this.configData = configData;
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof Integer) {
            int idx = Integer.class.cast(value);
            if (idx >= 0) {
                // Index 2 yields "#03 " followed by the name stored for console 2.
                return String.format("#%02d %s", 1 + idx, configData.getSysConfigData().getSysApData().getName(idx));
            } else {
                return idx;
            }
        } else {
            return value;
        }
    }
}
