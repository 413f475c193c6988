/*
 * Lists the states of an extender configuration. Each constant holds its display text from Bundle,
 * read once when the enum loads and returned by getName for Nameable users. Code identifies states
 * by constant, not by text.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.feature.Nameable;

/**
 * State of an extender configuration (ConfigData, IpCpuConfigData, IpExtenderConfigData). After
 * initDefaults the state is NOTSET; it becomes VALID after reading the data or after a setting
 * changes. RESET and INVALID are set by the reset and browse actions.
 */
public enum State implements Nameable {
    VALID(Bundle.ConfigData_State_Valid()),
    INVALID(Bundle.ConfigData_State_Invalid()),
    RESET(Bundle.ConfigData_State_Reset()),
    NOTSET(Bundle.ConfigData_State_NotSet());

    private final String name;

    private State(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
