/*
 * Declares the switch-module operations of the data model, with commit and rollback from
 * CommitRollback: resetting defaults, looking up ModuleData by index or iterating them, reloading
 * modules, and requesting ports by type, range or explicit set; reload and request calls may throw
 * ConfigException or BusyException.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

/**
 * Provides the function to handle the switch modules.
 */
public interface SwitchModuleData extends CommitRollback {

    public void initDefaults();

    /**
     * Returns a ModuleData by given index idx.
     *
     * @param idx index of the ModuleData desired
     *
     * @return
     */
    public ModuleData getModuleData(int idx);

    public void reloadModules() throws ConfigException, BusyException;

    public void reloadModules(Iterable<ModuleData> modules) throws ConfigException, BusyException;

    public void reloadModules(Iterable<ModuleData> oldModules, Iterable<ModuleData> newModules) throws ConfigException, BusyException;

    public void requestPorts() throws ConfigException, BusyException;

    /**
     * A call with no arguments binds to the no-argument requestPorts overload, because Java
     * prefers non-varargs methods.
     */
    public void requestPorts(int... types) throws ConfigException, BusyException;

    /**
     * A call with exactly two ints, such as requestPorts(3, 7), binds here rather than to the
     * varargs overload.
     */
    public void requestPorts(int first, int last) throws ConfigException, BusyException;

    public void requestPorts(Iterable<PortData> ports) throws ConfigException, BusyException;

    public Iterable<ModuleData> getModuleDatas();
}
