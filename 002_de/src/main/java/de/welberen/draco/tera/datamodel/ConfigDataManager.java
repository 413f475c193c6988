/*
 * Gives query access to one ConfigData container, together with the ConfigMetaData whose counts
 * bound index lookups, and joins the commit/rollback framework inherited from
 * DefaultCommitRollback by naming that container as its dependent. The status filters walk one
 * kind of entry at a time and build a new list from the entries whose status bits match all given
 * values. Single lookups go by index, returning null when the index falls outside the metadata
 * count, or by logical id through a linear scan. Free-slot finders return the first unused entry,
 * and getAutoID picks the lowest unused id within a fixed range. setConfigData, and
 * setConfigMetaData for index lookups, must run before any query, since every query dereferences
 * those fields.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public final class ConfigDataManager extends DefaultCommitRollback {

	/**
	 * Stays null until setConfigData is called, so every query and the dependent list throw
	 * NullPointerException if used before then.
	 */
	private ConfigData configData = null;
	private ConfigMetaData configMetaData;
	private boolean anonymized;
	private CpuData referenceCpuData;
	private ConsoleData referenceConsoleData;
	/**
	 * Held for other code to read; nothing in this class uses it.
	 */
	private Charset charset;

	public Charset getCharset() {
		return charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	/**
	 * The field is assigned before initCommitRollback runs, so anything that call reads through
	 * getDependentCommitRollbacks already sees the new container.
	 */
	void setConfigData(ConfigData configData) {
		this.configData = configData;
		initCommitRollback();
	}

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

	public boolean isAnonymized() {
		return anonymized;
	}

	public void setAnonymized(boolean anonymized) {
		this.anonymized = anonymized;
	}

	///////////////////////////////////////////////////////////////////
	////CONSOLEDATA////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public Collection<ConsoleData> getConsoles(final int... status) {
		// With no status arguments the check short-circuits and every console is returned.
		Collection<ConsoleData> consoles = new ArrayList<>();

		for (ConsoleData consoleData : configData.getConsoleDatas()) {
			if (status.length != 0 && (!Utilities.areBitsSet(consoleData.getStatus(),
					status))) {
				continue;
			}
			consoles.add(consoleData);
		}
		return consoles;
	}

	public Collection<ConsoleData> getActiveConsoles() {
		return getConsoles(TeraConstants.Console.Status.ACTIVE);
	}

	///////////////////////////////////////////////////////////////////
	////CPUDATA////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public Collection<CpuData> getCpus(final int... status) {
		Collection<CpuData> cpus = new ArrayList<>();

		for (CpuData cpuData : configData.getCpuDatas()) {
			// Once a status is given, entries carrying the GROUP bit are dropped, so only plain
			// CPUs remain; with no status arguments that exclusion is skipped as well and groups
			// are returned too.
			if (status.length != 0 && (
					!Utilities.areBitsSet(cpuData.getStatus(), status)
							|| Utilities.areBitsSet(cpuData.getStatus(), TeraConstants.Cpu.Status.GROUP))) {
				continue;
			}
			cpus.add(cpuData);
		}
		return cpus;
	}

	public Collection<CpuData> getCpusNoSwitch(final int... status) {
		Collection<CpuData> cpus = new ArrayList<>();

		for (CpuData cpuData : configData.getCpuDatas()) {
			// By operator precedence the isStatusSwitch test sits outside the status.length check,
			// so switch entries are left out even when no status is passed; the GROUP exclusion
			// still applies only when a status is given.
			if (status.length != 0 && (
					!Utilities.areBitsSet(cpuData.getStatus(), status)
							|| Utilities.areBitsSet(cpuData.getStatus(), TeraConstants.Cpu.Status.GROUP))
					|| cpuData.isStatusSwitch()) {
				continue;
			}
			cpus.add(cpuData);
		}
		return cpus;
	}

	public Collection<CpuData> getActiveCpus() {
		return getCpus(TeraConstants.Cpu.Status.ACTIVE);
	}

	public Collection<CpuData> getActiveCpusNoSwitch() {
		return getCpusNoSwitch(TeraConstants.Cpu.Status.ACTIVE);
	}

	public Collection<CpuData> getCpuGroups(final int... status) {
		Collection<CpuData> groups = new ArrayList<>();

		for (CpuData cpuData : configData.getCpuDatas()) {
			// The mirror image of getCpus: with a status, only entries that also carry the GROUP
			// bit are kept, and with no status all entries come back.
			if (status.length != 0 && (
					!Utilities.areBitsSet(cpuData.getStatus(), status)
							|| !Utilities.areBitsSet(cpuData.getStatus(), TeraConstants.Cpu.Status.GROUP))) {
				continue;
			}
			groups.add(cpuData);
		}
		return groups;
	}

	public Collection<CpuData> getActiveCpuGroups() {
		return getCpuGroups(TeraConstants.Cpu.Status.ACTIVE);
	}

	/**
	 * Applies only the requested status bits, so plain CPUs and groups are returned together.
	 */
	public Collection<CpuData> getCpusAndGroups(final int... status) {
		Collection<CpuData> cpusAndGroups = new ArrayList<>();

		for (CpuData cpuData : configData.getCpuDatas()) {
			if (status.length != 0 && (!Utilities.areBitsSet(cpuData.getStatus(),
					status))) {
				continue;
			}
			cpusAndGroups.add(cpuData);
		}
		return cpusAndGroups;
	}

	public Collection<CpuData> getActiveCpusAndGroups() {
		return getCpusAndGroups(TeraConstants.Cpu.Status.ACTIVE);
	}

	///////////////////////////////////////////////////////////////////
	////EXTENDERDATA///////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public Collection<ExtenderData> getExtenders(final int... status) {
		Collection<ExtenderData> extenders = new ArrayList<>();

		for (ExtenderData extenderData : configData.getExtenderDatas()) {
			if (status.length != 0 && (
					!Utilities.areBitsSet(extenderData.getStatus(), status))) {
				continue;
			}
			extenders.add(extenderData);
		}
		return extenders;
	}

	public Collection<ExtenderData> getActiveExtenders() {
		return getExtenders(TeraConstants.Extender.Status.ACTIVE);
	}

	///////////////////////////////////////////////////////////////////
	////MATRIXDATA/////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public Collection<MatrixData> getMatrices(final int... status) {
		Collection<MatrixData> matrices = new ArrayList<>();

		for (MatrixData matrixData : configData.getMatrixDatas()) {
			if (status.length != 0 && (
					!Utilities.areBitsSet(matrixData.getStatus(), status))) {
				continue;
			}
			matrices.add(matrixData);
		}
		return matrices;
	}

	public Collection<MatrixData> getActiveMatrices() {
		Collection<MatrixData> activeMatrices = getMatrices(TeraConstants.Matrix.Status.ACTIVE);
		// Yields results only when at least one active matrix names the same device as the system
		// data; if none does, the result is empty even when active matrices exist.
		if (activeMatrices.stream().anyMatch((m) -> (
				m.getDevice().equals(configData.getSystemConfigData().getSystemData()
						.getDevice())))) {
			// From that set, matrices with a blank device name are removed; the list is a fresh
			// one from the stream, while the empty case shares Collections.emptyList, which cannot
			// be modified.
			return activeMatrices.stream().filter(m -> (!m.getDevice().isBlank())).collect(
					Collectors.toList());
		}
		return Collections.emptyList();
	}

	///////////////////////////////////////////////////////////////////
	////REMOTEDATA/////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public Collection<RemoteData> getRemotes(final int... status) {
		Collection<RemoteData> remotes = new ArrayList<>();

		for (RemoteData remoteData : configData.getRemoteDatas()) {
			if (status.length != 0 && (
					!Utilities.areBitsSet(remoteData.getStatus(), status))) {
				continue;
			}
			remotes.add(remoteData);
		}
		return remotes;
	}

	public Collection<RemoteData> getActiveRemotes() {
		return getRemotes(TeraConstants.Remote.Status.ACTIVE);
	}

	///////////////////////////////////////////////////////////////////
	////PORTDATA///////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public Collection<PortData> getPorts(final int... status) {
		Collection<PortData> ports = new ArrayList<>();

		for (PortData portData : configData.getPortDatas()) {
			if (status.length != 0 && (
					!Utilities.areBitsSet(portData.getStatus(), status))) {
				continue;
			}
			ports.add(portData);
		}
		return ports;
	}

	public Collection<PortData> getAvailablePorts() {
		return getPorts(TeraConstants.Port.Status.AVAILABLE);
	}

	///////////////////////////////////////////////////////////////////
	////CONTROLGROUPDATA///////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public ControlGroupData getControlGroupData(int idx) {
		return configData.getControlGroupData(idx);
	}

	/**
	 * Filters by the display-active flag rather than by status bits.
	 */
	public Collection<ControlGroupData> getAvailableControlGroupData() {
		Collection<ControlGroupData> availableControlGroupData = new ArrayList<>();
		for (ControlGroupData controlGroupData : configData.getControlGroupDatas()) {
			if (controlGroupData.isDisplayActive()) {
				availableControlGroupData.add(controlGroupData);
			}
		}
		return availableControlGroupData;
	}

	///////////////////////////////////////////////////////////////////
	////IPMODULECONFIGDATA/////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public IpModuleConfigData getIpModuleConfigData(int oid) {
		// The index is checked against the module count from the metadata, so indexes past that
		// count give null even if the container holds more entries.
		if (0 <= oid && oid < getConfigMetaData().getModuleCount()) {
			return configData.getIpModuleConfigData(oid);
		}
		return null;
	}

	public Collection<IpModuleConfigData> getIpModuleConfigDatas(final int... status) {
		Collection<IpModuleConfigData> ipModuleConfigDatas = new ArrayList<>();

		for (IpModuleConfigData ipModuleConfigData : configData.getIpModuleConfigDatas()) {
			if (status.length != 0 && (
					!Utilities.areBitsSet(ipModuleConfigData.getStatus(), status))) {
				continue;
			}
			ipModuleConfigDatas.add(ipModuleConfigData);
		}
		return ipModuleConfigDatas;
	}

	public Collection<IpModuleConfigData> getAvailableIpModuleConfigDatas() {
		return getIpModuleConfigDatas(IpModuleConfigData.STATUS_AVAILABLE);
	}

	///////////////////////////////////////////////////////////////////
	////USERDATA///////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public Collection<UserData> getUsersAndGroups(final int... status) {
		Collection<UserData> usersAndGroups = new ArrayList<>();
		for (UserData userData : configData.getUserDatas()) {
			if (status.length != 0 && (!Utilities.areBitsSet(userData.getStatus(),
					status))) {
				continue;
			}
			usersAndGroups.add(userData);
		}
		return usersAndGroups;
	}

	public Collection<UserData> getActiveUsersAndGroups() {
		return getUsersAndGroups(TeraConstants.User.Status.ACTIVE);
	}

	public Collection<UserData> getUsers(final int... status) {
		Collection<UserData> users = new ArrayList<>();
		for (UserData userData : configData.getUserDatas()) {
			if (status.length != 0 && (
					!Utilities.areBitsSet(userData.getStatus(), status)
							|| Utilities.areBitsSet(userData.getStatus(), TeraConstants.User.Status.GROUP))) {
				continue;
			}
			users.add(userData);
		}
		return users;
	}

	public Collection<UserData> getActiveUsers() {
		return getUsers(TeraConstants.User.Status.ACTIVE);
	}

	public Collection<UserData> getUserGroups(final int... status) {
		Collection<UserData> groups = new ArrayList<>();

		for (UserData userData : configData.getUserDatas()) {
			if (status.length != 0 && (
					!Utilities.areBitsSet(userData.getStatus(), status)
							|| !Utilities.areBitsSet(userData.getStatus(), TeraConstants.User.Status.GROUP))) {
				continue;
			}
			groups.add(userData);
		}
		return groups;
	}

	public Collection<UserData> getActiveUserGroups() {
		return getUserGroups(TeraConstants.User.Status.ACTIVE);
	}

	///////////////////////////////////////////////////////////////////
	////DATAELEMENT////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public ConsoleData getConsoleData(int oid) {
		if (0 <= oid && oid < getConfigMetaData().getConsoleCount()) {
			return configData.getConsoleData(oid);
		}
		return null;
	}

	/**
	 * Ids of zero or less return null without scanning; otherwise the first console whose logical
	 * id matches is returned.
	 */
	public ConsoleData getConsoleData4ID(int id) {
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

	public List<ConsoleData> getConsoleData(int... oids) {
		// Picks out several entries by index in one call through Utilities.getObjects.
		return Utilities.getObjects(configData.getConsoleDatas(), oids);
	}

	public CpuData getCpuData(int oid) {
		if (0 <= oid && oid < getConfigMetaData().getCpuCount()) {
			return configData.getCpuData(oid);
		}
		return null;
	}

	public List<CpuData> getCpuData(int... oids) {
		return Utilities.getObjects(configData.getCpuDatas(), oids);
	}

	/**
	 * @param id logical ID
	 * @return CPU data object. <code>null</code> if not found.
	 */
	public CpuData getCpuData4ID(int id) {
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

	public ExtenderData getExtenderData(int oid) {
		// Reads the configMetaData field directly; the other index lookups reach the same object
		// through getConfigMetaData.
		if (0 <= oid && oid < configMetaData.getExtenderCount()) {
			return configData.getExtenderData(oid);
		}
		return null;
	}

	public List<ExtenderData> getExtenderData(int... oids) {
		return Utilities.getObjects(configData.getExtenderDatas(), oids);
	}

	/**
	 * Has no guard for ids of zero or less, unlike the console and CPU id lookups, so such an id
	 * can match an entry.
	 */
	public ExtenderData getExtenderDataById(int id) {
		for (ExtenderData extenderData : configData.getExtenderDatas()) {
			if (id == extenderData.getId()) {
				return extenderData;
			}
		}
		return null;
	}

	/**
	 * Both the logical id and the type must match; the first entry that matches both wins.
	 */
	public ExtenderData getExtenderDataByIdAndType(int id, int type) {
		for (ExtenderData extenderData : configData.getExtenderDatas()) {
			if (id == extenderData.getId() && (type == extenderData
					.getType())) {
				return extenderData;
			}
		}
		return null;
	}

	public PortData getPortData(int oid) {
		if (0 <= oid && oid < getConfigMetaData().getPortCount()) {
			return configData.getPortData(oid);
		}
		return null;
	}

	public List<PortData> getPortData(int... oids) {
		return Utilities.getObjects(configData.getPortDatas(), oids);
	}

	public UserData getUserData(int oid) {
		if (0 <= oid && oid < getConfigMetaData().getUserCount()) {
			return configData.getUserData(oid);
		}
		return null;
	}

	public List<UserData> getUserData(int... oids) {
		return Utilities.getObjects(configData.getUserDatas(), oids);
	}

	public UserData getUserDataById(int id) {
		for (UserData userData : configData.getUserDatas()) {
			if (id == userData.getId()) {
				return userData;
			}
		}
		return null;
	}

	public FunctionKeyData getFunctionKeyData(int oid) {
		if (0 <= oid && oid < getConfigMetaData().getFunctionKeyCount()) {
			return configData.getFunctionKeyData(oid);
		}
		return null;
	}

	public List<FunctionKeyData> getFunctionKeyData(int... oids) {
		return Utilities.getObjects(configData.getFunctionKeyDatas(), oids);
	}

	public RemoteData getRemoteData(int oid) {
		if (0 <= oid && oid < getConfigMetaData().getRemoteCount()) {
			return configData.getRemoteData(oid);
		}
		return null;
	}

	public List<RemoteData> getRemoteData(int... oids) {
		return Utilities.getObjects(configData.getRemoteDatas(), oids);
	}

	public RemoteData getRemoteDataById(int id) {
		for (RemoteData remoteData : configData.getRemoteDatas()) {
			if (id == remoteData.getId()) {
				return remoteData;
			}
		}
		return null;
	}

	public Collection<LayoutData> getActiveWebControlLayoutDatas() {
		return configData.getWebControlLayoutsData().getLayoutDatas();
	}

	/**
	 * Bounded by the current size of the layout list rather than by a metadata count.
	 */
	public LayoutData getWebControlLayoutData(int oid) {
		if (0 <= oid && oid < configData.getWebControlLayoutsData().getLayoutDatas()
				.size()) {
			return configData.getWebControlLayoutsData().getLayoutDatas().get(oid);
		}
		return null;
	}

	/**
	 * Delegates creation to the layouts container instead of searching for an unused entry as the
	 * other free-slot methods do.
	 */
	public LayoutData getFreeWebControlLayout() {
		return configData.getWebControlLayoutsData().createLayoutData();
	}

	/**
	 * A status of 0 marks an unused console; the first such entry in container order is returned,
	 * or null when all are in use.
	 */
	public ConsoleData getFreeConsole() {
		for (ConsoleData consoleData : configData.getConsoleDatas()) {
			if (0 == consoleData.getStatus()) {
				return consoleData;
			}
		}
		return null;
	}

	public CpuData getFreeCpu() {
		for (CpuData cpuData : configData.getCpuDatas()) {
			if (0 == cpuData.getStatus()) {
				return cpuData;
			}
		}
		return null;
	}

	public ExtenderData getFreeExtender() {
		for (ExtenderData extenderData : configData.getExtenderDatas()) {
			if (0 == extenderData.getStatus()) {
				return extenderData;
			}
		}
		return null;
	}

	public UserData getFreeUser() {
		for (UserData userData : configData.getUserDatas()) {
			if (0 == userData.getStatus()) {
				return userData;
			}
		}
		return null;
	}

	/**
	 * Function keys count as free when their key value is 0, not by status.
	 */
	public FunctionKeyData getFreeFunctionKeyData() {
		for (FunctionKeyData functionKeyData : configData.getFunctionKeyDatas()) {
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

	/**
	 * The five wrappers map to getAutoID types 0 to 4 in the order real CPU, virtual CPU, real
	 * console, virtual console, extender.
	 */
	public int getAutoIDRealCpu() {
		return getAutoID(0);
	}

	public int getAutoIDVirtualCpu() {
		return getAutoID(1);
	}

	public int getAutoIDRealCon() {
		return getAutoID(2);
	}

	public int getAutoIDVirtualCon() {
		return getAutoID(3);
	}

	public int getAutoIDExtender() {
		return getAutoID(4);
	}

	/**
	 * Returns the lowest id not already in use for the given type, or -1 when the range is
	 * exhausted or the type is unknown.
	 */
	public int getAutoID(int type) {
		switch (type) {
		case 0:
		case 2:
		case 1:
		case 3:
			// odd types are virtual, types 0 and 1 are CPUs, 2 and 3 are consoles
			final boolean virtual = (1 == type % 2);
			Collection<Integer> ids = new HashSet<>();
			if (0 == type / 2) {
				for (CpuData cpuData : configData.getCpuDatas()) {
					// A CPU's id counts as taken while it is pre-new, new or active and its
					// virtual or group flag equals the wanted virtual value; for real ids this
					// holds unless the entry is both virtual and a group, and for virtual ids it
					// holds when it is either.
					if ((cpuData.isStatusPreNew() || cpuData.isStatusNewData()
							|| cpuData.isStatusActive())
							&& (virtual == cpuData.isStatusVirtual() || virtual == (cpuData
									.isStatusGroup()))) {
						ids.add(cpuData.getId());
					}
				}
			} else {
				for (ConsoleData consoleData : configData.getConsoleDatas()) {
					// Consoles have no pre-new check and no group test; only new or active
					// consoles whose virtual flag matches take part.
					if ((consoleData.isStatusNewData() || consoleData.isStatusActive())
							&& (virtual == consoleData
									.isStatusVirtual())) {
						ids.add(consoleData.getId());
					}
				}
			}

			// The scan starts at the per-type start value from the system auto-id data and stops
			// before MAX_ID; with a start of 5 and ids {5, 6, 8} taken, it returns 7.
			for (int i = configData.getSystemConfigData().getAutoIdData().getAutoId(
					type); i < TeraConstants.MAX_ID;
				 ++i) {
				if (!ids.contains(i)) {
					return i;
				}
			}
			// Falls through to the final -1 when every id from the start up to MAX_ID is taken.
			break;

		case 4: {
			// All extender ids are collected regardless of status, so even unused entries with an
			// id block that id.
			Collection<Integer> extenderIDs = new HashSet<>();
			for (ExtenderData extenderData : configData.getExtenderDatas()) {
				extenderIDs.add(extenderData.getId());
			}

			// Extenders always scan from the fixed AUTOID up to AUTOID_MAX, exclusive, ignoring
			// the per-type start values used for CPUs and consoles.
			for (int i = TeraConstants.Extender.AUTOID; i < TeraConstants.Extender.AUTOID_MAX; ++i) {
				if (!extenderIDs.contains(i)) {
					return i;
				}
			}
		}
		break;

		default:
			break;
		}
		return -1;
	}

	/**
	 * Names the ConfigData container as the single dependent that DefaultCommitRollback takes into
	 * its commit and rollback handling; it reads the field at call time, so it follows whatever
	 * setConfigData last stored.
	 */
	@Override
	protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
		return Collections.singletonList(configData);
	}
}
