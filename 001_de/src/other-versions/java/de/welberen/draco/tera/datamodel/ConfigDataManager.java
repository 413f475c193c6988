package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Provides access to the data of a configuration.
 */
public final class ConfigDataManager extends DefaultCommitRollback {

    /**
     * Stays null until setConfigData runs. Every query below dereferences it, so calling one
     * earlier throws NullPointerException.
     */
    private ConfigData configData = null;
    private ConfigMetaData configMetaData;
    private boolean anonymized;
    private CpuData referenceCpuData;
    private ConsoleData referenceConsoleData;

    void setConfigData(ConfigData configData) {
        // Assigned before initCommitRollback, so the list returned by getDependentCommitRollbacks
        // already holds the new container.
        this.configData = configData;
        initCommitRollback();
    }

    /**
     * Set the configMetaData.
     *
     * @param configMetaData
     */
    public void setConfigMetaData(ConfigMetaData configMetaData) {
        this.configMetaData = configMetaData;
    }

    public ConfigMetaData getConfigMetaData() {
        return configMetaData;
    }

    public CpuData getReferenceCpuData() {
        return referenceCpuData;
    }

    public void setReferenceCpuData(CpuData referenceCpuData) {
        this.referenceCpuData = referenceCpuData;
    }

    public ConsoleData getReferenceConsoleData() {
        return referenceConsoleData;
    }

    public void setReferenceConsoleData(ConsoleData referenceConsoleData) {
        this.referenceConsoleData = referenceConsoleData;
    }

    /**
     * Query, if the configuration is anonymized.
     *
     * @return
     */
    public boolean isAnonymized() {
        return anonymized;
    }

    /**
     * Set, if the configuration is anonymized.
     *
     * @param anonymized
     */
    public void setAnonymized(boolean anonymized) {
        this.anonymized = anonymized;
    }

    // Console
    /**
     * Returns all ConsoleData objects that match the passed in status flags.
     *
     * @param status show only ConsoleData with this flags
     * @return
     */
    public Collection<ConsoleData> getConsoles(int... status) {
        // loop through the ConsoleDatas
        Collection<ConsoleData> consoles = new ArrayList<>();
        // An empty status array skips the filter and returns every console; otherwise
        // Utilities.areBitsSet decides over all given flags. The result is a new list, so changing
        // it leaves the configuration's collection as it is.
        for (ConsoleData consoleData : configData.getConsoleDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(consoleData.getStatus(), status)) {
                continue;
            }
            consoles.add(consoleData);
        }
        return consoles;
    }

    public Collection<ConsoleData> getActiveConsoles() {
        // Integer.MIN_VALUE as a mask is only the top bit, 0x80000000. Every getActive method
        // below passes this same mask.
        return getConsoles(Integer.MIN_VALUE);
    }

    // Cpu
    /**
     * Returns all Cpu (not group) objects that match the passed in status flags.
     *
     * @param status show only Cpu with this flags
     * @return
     */
    public Collection<CpuData> getCpus(int... status) {
        // loop through the CpuDatas
        Collection<CpuData> cpus = new ArrayList<>();
        for (CpuData cpuData : configData.getCpuDatas()) {
            // Bit 1048576 (0x100000) is the one getCpuGroups requires, so when flags are given,
            // entries carrying it are dropped here. With no flags this test is skipped as well,
            // and those entries are returned too.
            if (status.length != 0 && (!Utilities.areBitsSet(cpuData.getStatus(), status) || Utilities.areBitsSet(cpuData.getStatus(), 1048576))) {
                continue;
            }
            cpus.add(cpuData);
        }
        return cpus;
    }

    public Collection<CpuData> getActiveCpus() {
        return getCpus(Integer.MIN_VALUE);
    }

    /**
     * Returns all CpuGroup objects that match the passed in status flags.
     *
     * @param status show only CpuGroup with this flags
     * @return
     */
    public Collection<CpuData> getCpuGroups(int... status) {
        // loop through the CpuDatas
        Collection<CpuData> groups = new ArrayList<>();
        for (CpuData cpuData : configData.getCpuDatas()) {
            // Mirror of getCpus: when flags are given, only entries carrying bit 1048576 pass. An
            // empty status array returns every CpuData, whether or not that bit is set.
            if (status.length != 0 && (!Utilities.areBitsSet(cpuData.getStatus(), status) || !Utilities.areBitsSet(cpuData.getStatus(), 1048576))) {
                continue;
            }
            groups.add(cpuData);
        }
        return groups;
    }

    public Collection<CpuData> getActiveCpuGroups() {
        return getCpuGroups(Integer.MIN_VALUE);
    }

    /**
     * Returns all Cpu and CpuGroup objects with the given flags.
     *
     * @param status show only Cpu/CpuGroup with this flags
     * @return
     */
    public Collection<CpuData> getCpusAndGroups(int... status) {
        // loop through the CpuDatas
        Collection<CpuData> cpusAndGroups = new ArrayList<>();
        for (CpuData cpuData : configData.getCpuDatas()) {
            // No test of bit 1048576 here, so any entry passes whenever its status matches.
            if (status.length != 0 && !Utilities.areBitsSet(cpuData.getStatus(), status)) {
                continue;
            }
            cpusAndGroups.add(cpuData);
        }
        return cpusAndGroups;
    }

    public Collection<CpuData> getActiveCpusAndGroups() {
        return getCpusAndGroups(Integer.MIN_VALUE);
    }

    // Extender
    /**
     * Returns all ExtenderData objects with the given flags.
     *
     * @param status show only ExtenderData with this flags
     * @return
     */
    public Collection<ExtenderData> getExtenders(int... status) {
        // loop through the ExtenderDatas
        Collection<ExtenderData> extenders = new ArrayList<>();
        for (ExtenderData extenderData : configData.getExtenderDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(extenderData.getStatus(), status)) {
                continue;
            }
            extenders.add(extenderData);
        }
        return extenders;
    }

    public Collection<ExtenderData> getActiveExtenders() {
        return getExtenders(Integer.MIN_VALUE);
    }

    /**
     * Returns all MatrixData objects with the given flags.
     *
     * @param status show only MatrixData with this flags
     * @return
     */
    public Collection<MatrixData> getMatrices(int... status) {
        // loop through the MatrixDatas
        Collection<MatrixData> matrices = new ArrayList<>();
        for (MatrixData matrixData : configData.getMatrixDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(matrixData.getStatus(), status)) {
                continue;
            }
            matrices.add(matrixData);
        }
        return matrices;
    }

    public Collection<MatrixData> getActiveMatrices() {
        return getMatrices(Integer.MIN_VALUE);
    }
    
    /**
     * Returns all RemoteData objects with the given flags.
     *
     * @param status show only RemoteData with this flags
     * @return
     */
    public Collection<RemoteData> getRemotes(int... status) {
        // loop through the RemoteDatas
        Collection<RemoteData> remotes = new ArrayList<>();
        for (RemoteData remoteData : configData.getRemoteDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(remoteData.getStatus(), status)) {
                continue;
            }
            remotes.add(remoteData);
        }
        return remotes;
    }
    
    public Collection<RemoteData> getActiveRemotes() {
        return getRemotes(Integer.MIN_VALUE);
    }


    // Port
    /**
     * Returns all PortData objects that matches the given flags.
     *
     * @param status show only PortData with this flags
     * @return
     */
    public Collection<PortData> getPorts(int... status) {
        // loop through the PortDatas
        Collection<PortData> ports = new ArrayList<>();
        for (PortData portData : configData.getPortDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(portData.getStatus(), status)) {
                continue;
            }
            ports.add(portData);
        }
        return ports;
    }

    public Collection<PortData> getAvailablePorts() {
        // Mask 1 asks for the lowest status bit only.
        return getPorts(1);
    }

    public ControlGroupData getControlGroupData(int idx) {
        return configData.getControlGroupData(idx);
    }

    public Collection<ControlGroupData> getAvailableControlGroupData() {
        Collection<ControlGroupData> availableControlGroupData = new ArrayList<>();
        for (ControlGroupData controlGroupData : configData.getControlGroupData()) {
            // Filtered by isDisplayActive rather than by a status bit.
            if (controlGroupData.isDisplayActive()) {
                availableControlGroupData.add(controlGroupData);
            }
        }
        return availableControlGroupData;
    }

    // User
    /**
     * Returns all UserData and UserGroupData objects with the given flags.
     *
     * @param status show only UserData and UserGroupData with this flags
     * @return
     */
    public Collection<UserData> getUsersAndGroups(int... status) {
        // loop through the UserDatas
        Collection<UserData> usersAndGroups = new ArrayList<>();
        for (UserData userData : configData.getUserDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(userData.getStatus(), status)) {
                continue;
            }
            usersAndGroups.add(userData);
        }
        return usersAndGroups;
    }

    public Collection<UserData> getActiveUsersAndGroups() {
        return getUsersAndGroups(Integer.MIN_VALUE);
    }

    /**
     * Returns all UserData objects (no groups) with the given flags.
     *
     * @param status show only UserData with this flags
     * @return
     */
    public Collection<UserData> getUsers(int... status) {
        // loop through the UserDatas
        Collection<UserData> users = new ArrayList<>();
        for (UserData userData : configData.getUserDatas()) {
            // Bit 65536 (0x10000) is the one getUserGroups requires; when flags are given, entries
            // carrying it are skipped. With no flags, every UserData is returned.
            if (status.length != 0 && (!Utilities.areBitsSet(userData.getStatus(), status) || Utilities.areBitsSet(userData.getStatus(), 65536))) {
                continue;
            }
            users.add(userData);
        }
        return users;
    }

    public Collection<UserData> getActiveUsers() {
        return getUsers(Integer.MIN_VALUE);
    }

    /**
     * Returns all UserGroupData objects with the given flags.
     *
     * @param status show only UserGroupData with this flags
     * @return
     */
    public Collection<UserData> getUserGroups(int... status) {
        // loop through the UserDatas
        Collection<UserData> groups = new ArrayList<>();
        for (UserData userData : configData.getUserDatas()) {
            // Only entries with bit 65536 pass when flags are given; an empty status array returns
            // every UserData.
            if (status.length != 0 && (!Utilities.areBitsSet(userData.getStatus(), status) || !Utilities.areBitsSet(userData.getStatus(), 65536))) {
                continue;
            }
            groups.add(userData);
        }
        return groups;
    }

    public Collection<UserData> getActiveUserGroups() {
        return getUserGroups(Integer.MIN_VALUE);
    }

    /**
     * Returns the ConsoleData object at the given index.
     *
     * @param oid index of the ConsoleData object to return
     * @return null, if there is no object available with the given index.
     */
    public ConsoleData getConsoleData(int oid) {
        // The bound comes from the metadata count, not from the container, so setConfigMetaData
        // must have run or this throws NullPointerException. A call with one int argument binds
        // here, not to the varargs overload, because Java tries fixed-arity methods first.
        if ((0 <= oid) && (oid < getConfigMetaData().getConsoleCount())) {
            return configData.getConsoleData(oid);
        }
        return null;
    }

    /**
     * Returns the ConsoleData object with the given id.
     *
     * @param id id of the ConsoleData object to return
     * @return null, if there is no object available with the given id.
     */
    public ConsoleData getConsoleData4ID(final int id) {
        // Non-positive ids never match, even if an entry carries one. The scan returns the first
        // console with the id.
        if (id <= 0) {
            return null;
        }
        for (ConsoleData consoleData : configData.getConsoleDatas()) {
            if (consoleData.getId() == id) {
                return consoleData;
            }
        }
        return null;
    }

    /**
     * Returns a list of ConsoleData objects.
     *
     * @param oids ids of the desired ConsoleData objects;
     * @return
     */
    public List<ConsoleData> getConsoleData(int... oids) {
        // Reached with zero, two or more indices, or an explicit int array; a single int resolves
        // to getConsoleData(int).
        return Utilities.getObjects(configData.getConsoleDatas(), oids);
    }

    /**
     * Returns the CpuData object at the given index.
     *
     * @param oid index of the CpuData object to return
     * @return null, if there is no object available with the given index.
     */
    public CpuData getCpuData(int oid) {
        // Same bounds rule as getConsoleData(int): a negative index or one at or above
        // getCpuCount() yields null.
        if ((0 <= oid) && (oid < getConfigMetaData().getCpuCount())) {
            return configData.getCpuData(oid);
        }
        return null;
    }

    /**
     * Returns a list of CpuData objects.
     *
     * @param oids oids of the desired CpuData objects
     *
     * @return
     */
    public List<CpuData> getCpuData(int... oids) {
        return Utilities.getObjects(configData.getCpuDatas(), oids);
    }

    /**
     * Returns the CpuData object with the given id.
     *
     * @param id id of the CpuData object
     * @return null, if there is no object available with the given id or if the id is not positive.
     */
    public CpuData getCpuData4ID(final int id) {
        if (id <= 0) {
            return null;
        }
        for (CpuData cpuData : configData.getCpuDatas()) {
            if (cpuData.getId() == id) {
                return cpuData;
            }
        }
        return null;
    }

    /**
     * Returns a ExtenderData.
     *
     * @param oid index of the ExtenderData desired
     *
     * @return
     */
    public ExtenderData getExtenderData(int oid) {
        if ((0 <= oid) && (oid < configMetaData.getExtenderCount())) {
            return configData.getExtenderData(oid);
        }
        return null;
    }

    /**
     * Returns a list of ExtenderData objects.
     *
     * @param oids oids of the desired ExtenderData objects
     *
     * @return
     */
    public List<ExtenderData> getExtenderData(int... oids) {
        return Utilities.getObjects(configData.getExtenderDatas(), oids);
    }

    /**
     * Returns the first ExtenderData object with the given id. If there is more than one ExtenderData object available
     * with the given id, only the first one will be returned.
     *
     * @param id id of the ExtenderData desired
     *
     * @return
     */
    public ExtenderData getExtenderDataById(int id) {
        // loop through the ExtenderDatas
        for (ExtenderData extenderData : configData.getExtenderDatas()) {
            // No guard on non-positive ids here, unlike getCpuData4ID; the first entry in
            // container order wins.
            if (id == extenderData.getId()) {
                return extenderData;
            }
        }
        return null;
    }

    public ExtenderData getExtenderDataByIdAndType(final int id, final int type) {
        for (ExtenderData extenderData : configData.getExtenderDatas()) {
            // Both id and type must match; the first entry matching both is returned.
            if (id == extenderData.getId() && type == extenderData.getType()) {
                return extenderData;
            }
        }
        return null;
    }

    /**
     * Returns a PortData.
     *
     * @param oid index of the PortData desired
     *
     * @return
     */
    public PortData getPortData(int oid) {
        if ((0 <= oid) && (oid < getConfigMetaData().getPortCount())) {
            return configData.getPortData(oid);
        }
        return null;
    }

    /**
     * Returns a list of PortData objects.
     *
     * @param oids oids of the desired PortData objects
     *
     * @return
     */
    public List<PortData> getPortData(int... oids) {
        return Utilities.getObjects(configData.getPortDatas(), oids);
    }

    /**
     * Returns a UserData.
     *
     * @param oid index of the UserData desired
     *
     * @return
     */
    public UserData getUserData(int oid) {
        if ((0 <= oid) && (oid < getConfigMetaData().getUserCount())) {
            return configData.getUserData(oid);
        }
        return null;
    }

    /**
     * Returns a list of UserData objects.
     *
     * @param oids oids of the desired UserData objects
     *
     * @return
     */
    public List<UserData> getUserData(int... oids) {
        return Utilities.getObjects(configData.getUserDatas(), oids);
    }

    /**
     * Returns a UserData.
     *
     * @param id id of the UserData desired
     *
     * @return
     */
    public UserData getUserDataById(int id) {
        // First match in container order; 0 or a negative id is searched like any other.
        for (UserData userData : configData.getUserDatas()) {
            if (id == userData.getId()) {
                return userData;
            }
        }
        return null;
    }

    /**
     * Returns a FunctionKeyData.
     *
     * @param oid index of the FunctionKeyData desired
     *
     * @return
     */
    public FunctionKeyData getFunctionKeyData(int oid) {
        if ((0 <= oid) && (oid < getConfigMetaData().getFunctionKeyCount())) {
            return configData.getFunctionKeyData(oid);
        }
        return null;
    }

    /**
     * Returns a list of FunctionKeyData objects.
     *
     * @param oids oids of the desired FunctionKeyData objects
     *
     * @return
     */
    public List<FunctionKeyData> getFunctionKeyData(int... oids) {
        return Utilities.getObjects(configData.getFunctionKeyDatas(), oids);
    }

    /**
     * Returns a RemoteData.
     *
     * @param oid index of the RemoteData desired
     *
     * @return
     */
    public RemoteData getRemoteData(int oid) {
        if ((0 <= oid) && (oid < getConfigMetaData().getRemoteCount())) {
            return configData.getRemoteData(oid);
        }
        return null;
    }

    /**
     * Returns a list of RemoteData objects.
     *
     * @param oids oids of the desired RemoteData objects
     *
     * @return
     */
    public List<RemoteData> getRemoteData(int... oids) {
        return Utilities.getObjects(configData.getRemoteDatas(), oids);
    }

    /**
     * Returns a RemoteData.
     *
     * @param id id of the RemoteData desired
     *
     * @return
     */
    public RemoteData getRemoteDataById(int id) {
        for (RemoteData remoteData : configData.getRemoteDatas()) {
            if (id == remoteData.getId()) {
                return remoteData;
            }
        }
        return null;
    }

    /**
     * Returns first ConsoleData, that is not in use (status==0), or null, if no ConsoleData is free.
     *
     * @return
     */
    public ConsoleData getFreeConsole() {
        for (ConsoleData consoleData : configData.getConsoleDatas()) {
            // Status 0 means no flag set. Repeated calls return the same entry until its status
            // changes.
            if (0 == consoleData.getStatus()) {
                return consoleData;
            }
        }
        return null;
    }

    /**
     * Returns first CpuData, that is not in use (status==0), or null, if no CpuData is free.
     *
     * @return
     */
    public CpuData getFreeCpu() {
        for (CpuData cpuData : configData.getCpuDatas()) {
            if (0 == cpuData.getStatus()) {
                return cpuData;
            }
        }
        return null;
    }

    /**
     * Returns first ExtenderData, that is not in use (status==0), or null, if no ExtenderData is free.
     *
     * @return
     */
    public ExtenderData getFreeExtender() {
        for (ExtenderData extenderData : configData.getExtenderDatas()) {
            if (0 == extenderData.getStatus()) {
                return extenderData;
            }
        }
        return null;
    }

    /**
     * Returns first UserData, that is not in use (status==0), or null, if no UserData is free.
     *
     * @return
     */
    public UserData getFreeUser() {
        for (UserData userData : configData.getUserDatas()) {
            if (0 == userData.getStatus()) {
                return userData;
            }
        }
        return null;
    }

    /**
     * Returns first FunctionKeyData, that is not in use (key==0), or null, if no FunctionKeyData is free.
     *
     * @return
     */
    public FunctionKeyData getFreeFunctionKeyData() {
        for (FunctionKeyData functionKeyData : configData.getFunctionKeyDatas()) {
            // Function keys count as free by key value 0, not by status.
            if (0 == functionKeyData.getKey()) {
                return functionKeyData;
            }
        }
        return null;
    }

    public RemoteData getFreeRemote() {
        for (RemoteData remoteData : configData.getRemoteDatas()) {
            if (0 == remoteData.getStatus()) {
                return remoteData;
            }
        }
        return null;
    }

    // ID Lookup table:
    /**
     * Returns the next free ID for the automatic id generator that generates IDs for new real CPUs.
     *
     * @return
     */
    public int getAutoIDRealCpu() {
        return getAutoID(0);
    }

    /**
     * Returns the next free ID for the automatic id generator that generates IDs for new virtual CPUs.
     *
     * @return
     */
    public int getAutoIDVirtualCpu() {
        return getAutoID(1);
    }

    /**
     * Returns the next free ID for the automatic id generator that generates IDs for new real Consoles.
     *
     * @return
     */
    public int getAutoIDRealCon() {
        return getAutoID(2);
    }

    /**
     * Returns the next free ID for the automatic id generator that generates IDs for new virtual Consoles.
     *
     * @return
     */
    public int getAutoIDVirtualCon() {
        return getAutoID(3);
    }

    /**
     * Returns the next free ID for the automatic id generator that generates IDs for new Extender.
     *
     * @return
     */
    public int getAutoIDExtender() {
        return getAutoID(4);
    }

    /**
     * Returns the next free ID for the given auto id type, or -1 if there is none.
     *
     * @param type auto id type (0 real CPU, 1 virtual CPU, 2 real Console, 3 virtual Console, 4 Extender)
     * @return
     */
    public int getAutoID(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                // virtual or real: virtual is 1,3,5,7..., real is 0,2,4,6..., so update the flag
                boolean virtual = 1 == type % 2;
                // Only active entries are collected, so ids held by inactive entries can be handed
                // out again.
                Collection<Integer> ids = new HashSet<>();
                if (0 == type / 2) { // CPUs and CPU groups
                    for (CpuData cpuData : configData.getCpuDatas()) {
                        // For real (virtual false) every active CPU counts unless it is both
                        // virtual and a group; for virtual, any active CPU that is virtual or a
                        // group counts.
                        if (cpuData.isStatusActive() && (virtual == cpuData.isStatusVirtual() || virtual == cpuData.isStatusGroup())) {
                            ids.add(cpuData.getId());
                        }
                    }
                } else { // real or virtual Consoles
                    for (ConsoleData consoleData : configData.getConsoleDatas()) {
                        if (consoleData.isStatusActive() && (virtual == consoleData.isStatusVirtual())) {
                            ids.add(consoleData.getId());
                        }
                    }
                }
                // Scans upward from the stored start value for this type and returns the first id
                // no collected entry uses; the highest id returned is 32766. A start at or above
                // 32767 yields -1 at once.
                for (int autoID = configData.getSystemConfigData().getAutoIdData().getAutoId(type); autoID < 32767; ++autoID) {
                    if (!ids.contains(autoID)) {
                        return autoID;
                    }
                }
                return -1;
            case 4:
                // Extender ids are collected regardless of status, unlike CPU and console ids.
                Collection<Integer> extenderIDs = new HashSet<>();
                for (ExtenderData extenderData : configData.getExtenderDatas()) {
                    extenderIDs.add(extenderData.getId());
                }
                // Range 90000000 to 99999998; 99999999 itself is never returned. The stored auto
                // id data is not consulted for this type.
                for (int autoID = 90000000; autoID < 99999999; ++autoID) {
                    if (!extenderIDs.contains(autoID)) {
                        return autoID;
                    }
                }
                return -1;
            // Any type outside 0 to 4 yields -1, the same value as an exhausted range, so callers
            // cannot tell the two apart.
            default:
                return -1;
        }
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // The configuration container is the single dependent participant; if setConfigData has
        // not run, the list holds null.
        return Collections.singletonList(configData);
    }

}
