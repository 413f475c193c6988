/*
 * Copies active extenders, remotes, CPUs, users, consoles and function-key macros from a source
 * configuration model into free or matching slots of a destination model, in that fixed order.
 * Each step records how source IDs map to destination IDs and which source items it left out.
 * Later steps read those maps and ignore lists to rewire references such as CPU-to-extender,
 * console-to-CPU, access lists and macro parameters, so the order in merge matters. Each step that
 * finishes normally commits the destination model with its UI threshold. Progress, dropped links
 * and limit errors go to the message panel and the logger.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.MscDesktopData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.NbBundle;

/**
 * Holds the ignore lists and ID maps for one merge run as instance state, so one call to merge
 * feeds all the private steps. Each destination object edit follows one pattern: save its
 * threshold, switch it to THRESHOLD_UI_LOCAL_CHANGES, apply setters, then restore the saved
 * threshold.
 */
public class ConfigurationMerger {

    private static final System.Logger LOG = System.getLogger(ConfigurationMerger.class.getName());
    /**
     * Number of MSC entries copied one by one from a source console to its destination console in
     * mergeConsoles.
     */
    private static final Integer MSC_SIZE = 3;

    /**
     * Source items left out of the merge. An extender is added when the destination already holds
     * a non-fix-port extender with its ID. A CPU or console is added when it has at least one
     * extender and all of them are ignored. A user is added when an active destination user has
     * the same name. Later steps check these lists before the ID maps, so a link to a listed item
     * is dropped and reported.
     */
    private final List<ExtenderData> extenderIgnoreList = new ArrayList<>();
    private final List<CpuData> cpuIgnoreList = new ArrayList<>();
    private final List<ConsoleData> consoleIgnoreList = new ArrayList<>();
    private final List<UserData> userIgnoreList = new ArrayList<>();
    
    /**
     * Source ID to destination ID maps. extenderIdMapper gets an entry only when a fix-port
     * extender received a different auto ID, so lookups fall back to the source ID when no entry
     * exists. The remote, CPU, console and user maps get an entry for each item they merge, even
     * when the ID is unchanged.
     */
    private final Map<Integer, Integer> extenderIdMapper = new HashMap<>();
    private final Map<Integer, Integer> remoteIdMapper = new HashMap<>();
    private final Map<Integer, Integer> consoleIdMapper = new HashMap<>();
    private final Map<Integer, Integer> userIdMapper = new HashMap<>();
    private final Map<Integer, Integer> cpuIdMapper = new HashMap<>();
    
    /**
     * When true, merged CPUs and consoles take their source IDs. When false, they take auto IDs
     * from the destination manager. Extender, remote and user IDs do not depend on this flag.
     */
    private boolean keepID;
    /**
     * Target of info, warning and error. It is assigned at the start of merge, so those helpers
     * only work once merge has begun.
     */
    private MessagePanel messagePanel;

    /**
     * Runs the six merge steps against destinationModel and returns whether the run succeeded. It
     * returns false when mergeCpus or mergeConsoles reports a failure, or when any step throws.
     * Extender, remote, user and macro limit errors are only reported, so the run can still return
     * true after some items were skipped. Steps that completed before a failure have already
     * committed their changes to the destination.
     */
    public boolean merge(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel, boolean keepID, int portOffset, MessagePanel messagePanel) {
        boolean valid = true;
        this.keepID = keepID;
        this.messagePanel = messagePanel;
        // Resets the extender, CPU and console ignore lists and the five ID maps. This keeps
        // results from an earlier call on the same instance out of this run.
        extenderIgnoreList.clear();
        cpuIgnoreList.clear();
        consoleIgnoreList.clear();
        
        extenderIdMapper.clear();
        remoteIdMapper.clear();
        consoleIdMapper.clear();
        userIdMapper.clear();
        cpuIdMapper.clear();
        
        try {
            // The order is required. CPUs look up extender and remote mappings, users look up CPU
            // mappings, consoles look up user, CPU and extender mappings, and macros look up
            // console, CPU and user mappings. Each step reads the maps filled by the steps before
            // it.
            mergeExtenders(destinationModel, sourceModel, portOffset);
            mergeRemotes(destinationModel, sourceModel);
            // When the CPU step fails, users, consoles and macros are not merged. Extenders and
            // remotes stay committed.
            if (!mergeCpus(destinationModel, sourceModel)) {
                error("ConfigurationMerger.merge.error");
                return false;
            }
            mergeUsers(destinationModel, sourceModel);
            if (!mergeConsoles(destinationModel, sourceModel)) {
                error("ConfigurationMerger.merge.error");
                return false;
            }
            mergeMacros(destinationModel, sourceModel);
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            error("ConfigurationMerger.merge.error");
            valid = false;
        } catch (DeviceConnectionException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            error("ConfigurationMerger.merge.error");
            valid = false;
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            error("ConfigurationMerger.merge.error");
            valid = false;
        } catch (Exception ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            error("ConfigurationMerger.merge.error");
            valid = false;
        }

        return valid;
    }

    /**
     * Walks the active source extenders and decides for each one, by its ID, whether to fill a
     * free destination extender or to ignore it. Fix-port source extenders get a fresh auto ID and
     * offset ports. Other extenders keep their source ID, so later steps find them by that ID
     * without a map entry.
     */
    private void mergeExtenders(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel, int portOffset) throws ConfigException, DeviceConnectionException, BusyException {
        info("ConfigurationMerger.merge.extender.title");
        for (ExtenderData selectedExtender : sourceModel.getConfigData().getExtenderDatas()) {
            if (selectedExtender.isStatusActive()) {
                
                ExtenderData exisitingExtender = destinationModel.getConfigDataManager().getExtenderDataById(selectedExtender.getId());
                // The slot is filled when the destination has no extender with this ID, or when
                // the extender there is a fix-port or transparent fix-port extender. Any other
                // existing extender blocks the source extender, and it goes to the ignore list.
                if (exisitingExtender == null || exisitingExtender.isStatusTransparentFixPort() || exisitingExtender.isStatusFixPort()) {
                    
                    // When no free extender is left, the method reports the limit and returns.
                    // Remaining source extenders are not merged, and the commit at the end is
                    // skipped. merge still goes on to remotes.
                    ExtenderData extenderData = destinationModel.getConfigData().getConfigDataManager().getFreeExtender();
                    if (extenderData == null) {
                        error("ConfigurationMerger.merge.extender.limit.error", String.valueOf(selectedExtender.getId()), selectedExtender.getName());
                        return;
                    }

                    Threshold oldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.setName(selectedExtender.getName());
                    
                    // A fix-port source extender always gets the next auto ID. A change is logged
                    // and mapped, so CPU and console links can follow it. Positive ports are
                    // shifted by portOffset, for example port 5 with offset 100 becomes 105. A
                    // zero port is not copied, so the free slot's port stays as it was.
                    if (selectedExtender.isStatusTransparentFixPort() || selectedExtender.isStatusFixPort()) {
                        extenderData.setId(destinationModel.getConfigData().getConfigDataManager().getAutoIDExtender());
                        if (extenderData.getId() != selectedExtender.getId()) {
                            info("ConfigurationMerger.merge.extender.id", String.valueOf(selectedExtender.getId()), selectedExtender.getName(), String.valueOf(extenderData.getId()), extenderData.getName());
                            extenderIdMapper.put(selectedExtender.getId(), extenderData.getId());
                        }
                        if (selectedExtender.getPort() > 0) {
                            info("ConfigurationMerger.merge.extender.fixport", extenderData.getName(), selectedExtender.getPort(), String.valueOf(portOffset + selectedExtender.getPort()));
                            extenderData.setPort(portOffset + selectedExtender.getPort());
                        }
                        if (selectedExtender.getRdPort()  > 0) {
                           info("ConfigurationMerger.merge.extender.fixport", extenderData.getName(), selectedExtender.getRdPort(), String.valueOf(portOffset + selectedExtender.getRdPort()));
                           extenderData.setRdPort(portOffset + selectedExtender.getRdPort());
                        }
                    } else {
                        // A non-fix-port source extender keeps its own ID, and no map entry is
                        // made.
                        extenderData.setId(selectedExtender.getId());
                    }

                    extenderData.setCpuCon(selectedExtender.getCpuCon());
                    extenderData.setStatus(selectedExtender.getStatus());
                    extenderData.setType(selectedExtender.getType());
                    extenderData.setHdcpId1(selectedExtender.getHdcpId1());
                    extenderData.setHdcpId2(selectedExtender.getHdcpId2());

                    // The extender OSD and general OSD sub-objects carry their own thresholds.
                    // Each one is saved, switched and restored around its setters, separately from
                    // the extender's threshold.
                    Threshold oldExtenderOsdThreshold = extenderData.getExtenderOsdData().getThreshold();
                    extenderData.getExtenderOsdData().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.getExtenderOsdData().setCol(selectedExtender.getExtenderOsdData().getCol());
                    extenderData.getExtenderOsdData().setRow(selectedExtender.getExtenderOsdData().getRow());
                    extenderData.getExtenderOsdData().setStatus(selectedExtender.getExtenderOsdData().getStatus());
                    extenderData.getExtenderOsdData().setTimeout(selectedExtender.getExtenderOsdData().getTimeout());
                    extenderData.getExtenderOsdData().setThreshold(oldExtenderOsdThreshold);

                    Threshold oldGeneralOsdThreshold = extenderData.getGeneralOsdData().getThreshold();
                    extenderData.getGeneralOsdData().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.getGeneralOsdData().setCSpeed(selectedExtender.getGeneralOsdData().getCSpeed());
                    extenderData.getGeneralOsdData().setHSpeed(selectedExtender.getGeneralOsdData().getHSpeed());
                    extenderData.getGeneralOsdData().setVSpeed(selectedExtender.getGeneralOsdData().getVSpeed());
                    extenderData.getGeneralOsdData().setKeyboard(selectedExtender.getGeneralOsdData().getKeyboard());
                    extenderData.getGeneralOsdData().setVideoMode(selectedExtender.getGeneralOsdData().getVideoMode());
                    extenderData.getGeneralOsdData().setHotKey(selectedExtender.getGeneralOsdData().getHotKey());
                    extenderData.getGeneralOsdData().setFastKey(selectedExtender.getGeneralOsdData().getFastKey());
                    extenderData.getGeneralOsdData().setThreshold(oldGeneralOsdThreshold);

                    // Both MSC desktop areas are copied field by field through mergeMscDesktop.
                    mergeMscDesktop(extenderData.getMscDesktop1(), selectedExtender.getMscDesktop1());
                    mergeMscDesktop(extenderData.getMscDesktop2(), selectedExtender.getMscDesktop2());

                    extenderData.setThreshold(oldThreshold);
                } else {
                    // The destination already owns this ID with a regular extender. Listing the
                    // source extender here makes CPU and console merges drop their links to it and
                    // can make skipDevice drop whole devices.
                    extenderIgnoreList.add(selectedExtender);
                    info("ConfigurationMerger.merge.extender.ignore", String.valueOf(selectedExtender.getId()));
                }
            }
        }
        // One commit covers all extenders filled in this call. The early limit return skips it.
        destinationModel.commit(destinationModel.getUIThreshold());
    }

    /**
     * Copies the MSC desktop size and X/Y bounds from the source desktop onto the destination
     * desktop. The destination's threshold is switched only for the duration of the setters.
     */
    private void mergeMscDesktop(MscDesktopData destMscDesktop, MscDesktopData srcMscDesktop) {
        Threshold oldThreshold = destMscDesktop.getThreshold();
        destMscDesktop.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        destMscDesktop.setWidth(srcMscDesktop.getWidth());
        destMscDesktop.setHeight(srcMscDesktop.getHeight());
        destMscDesktop.setXMin(srcMscDesktop.getXMin());
        destMscDesktop.setXMax(srcMscDesktop.getXMax());
        destMscDesktop.setYMin(srcMscDesktop.getYMin());
        destMscDesktop.setYMax(srcMscDesktop.getYMax());
        destMscDesktop.setThreshold(oldThreshold);
    }

    /**
     * Copies every active source remote into a free destination remote. The free slot keeps its
     * own ID, so each merged remote is mapped for the CPU session links set later. A missing free
     * slot reports the limit and returns without committing, and merge continues.
     */
    private void mergeRemotes(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel) throws ConfigException, DeviceConnectionException, BusyException {
        info("ConfigurationMerger.merge.remote.title");
        for (RemoteData selectedRemote : sourceModel.getConfigData().getRemoteDatas()) {
            if (selectedRemote.isStatusActive()) {
                
                RemoteData remoteData = destinationModel.getConfigData().getConfigDataManager().getFreeRemote();
                if (remoteData == null) {
                    error("ConfigurationMerger.merge.remote.limit.error", String.valueOf(selectedRemote.getId()), selectedRemote.getName());
                    return;
                }

                Threshold oldThreshold = remoteData.getThreshold();
                remoteData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                remoteData.setName(selectedRemote.getName());
                remoteData.setType(selectedRemote.getType());
                remoteData.setFullName(selectedRemote.getFullName());
                remoteData.setPassword(selectedRemote.getPassword());
                remoteData.setDomain(selectedRemote.getDomain());
                remoteData.setAddress(selectedRemote.getAddress());
                remoteData.setHostName(selectedRemote.getHostName());
                remoteData.setPort(selectedRemote.getPort());
                remoteData.setUrl(selectedRemote.getUrl());
                remoteData.setReserved(selectedRemote.getReserved());
                remoteData.setResolution(selectedRemote.getResolution());
                remoteData.setOption(selectedRemote.getOption());
                remoteData.setTime(selectedRemote.getTime());
                remoteData.setTimeout(selectedRemote.getTimeout());
                remoteData.setStatus(selectedRemote.getStatus());
                remoteData.setThreshold(oldThreshold);
                // The mapping is made after the slot's ID is read. mergeCpus resolves a session
                // CPU's remote through this entry.
                remoteIdMapper.put(selectedRemote.getId(), remoteData.getId());
            }
        }
        destinationModel.commit(destinationModel.getUIThreshold());
    }

    /**
     * Merges CPUs in three passes over the source list. Pass one handles real CPUs and their
     * extender slots. Pass two handles virtual CPUs and their real-CPU link. Pass three rewires
     * group and switch-CPU links once every merged CPU has a map entry. It returns false on a
     * missing free CPU or on any exception inside passes one and two, and the destination is then
     * not committed here.
     */
    private boolean mergeCpus(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel) throws ConfigException, DeviceConnectionException, BusyException {
        info("ConfigurationMerger.merge.cpu.title");
        for (CpuData selectedCpu : sourceModel.getConfigData().getCpuDatas()) {
            try {
                // Both passes walk every source CPU, so a skipped CPU is added to cpuIgnoreList
                // once per pass. Contains-checks are unaffected. Only the first pass passes
                // verbose true, so the empty-device message appears once.
                boolean skip = skipDevice(selectedCpu, true);
                if (skip) {
                    cpuIgnoreList.add(selectedCpu);
                }
                // Inactive, skipped and virtual CPUs are left for later handling or not merged at
                // all. Virtual ones are handled in the second pass.
                if (selectedCpu.isStatusActive() && !skip && !selectedCpu.isVirtual()) {
                    
                    CpuData cpuData = destinationModel.getConfigDataManager().getFreeCpu();
                    if (cpuData != null) {
                        Threshold oldThreshold = cpuData.getThreshold();
                        cpuData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        
                        // keepID copies the source ID. Otherwise the destination manager hands out
                        // the next real-CPU auto ID, and a change is logged just below.
                        if (keepID) {
                            cpuData.setId(selectedCpu.getId());
                        } else {
                            cpuData.setId(destinationModel.getConfigDataManager().getAutoIDRealCpu());
                        }
                        cpuData.setName(selectedCpu.getName());

                        if (selectedCpu.getId() != cpuData.getId()) {
                            info("ConfigurationMerger.merge.cpu.id", String.valueOf(selectedCpu.getId()), selectedCpu.getName(), String.valueOf(cpuData.getId()), cpuData.getName());
                        }
                        
                        // Walks the eight extender slots of the source CPU. Ignored extenders are
                        // reported and left out. Others are resolved through extenderIdMapper,
                        // falling back to the source ID, placed in the same slot index, counted
                        // into the port total and given a back-link to this CPU. Example: slots 0
                        // and 3 filled, with slot 3 ignored, gives one linked extender in slot 0
                        // and ports raised by one from the free slot's value.
                        for (int i = 0; i < 8; i++) {
                            ExtenderData remoteExtenderData = selectedCpu.getExtenderData(i);
                            if (remoteExtenderData != null) {
                                if (extenderIgnoreList.contains(remoteExtenderData)) {
                                    info("ConfigurationMerger.merge.extender.remove", String.valueOf(remoteExtenderData.getId()), cpuData.getName());
                                } else {
                                    int id = remoteExtenderData.getId();
                                    if (extenderIdMapper.containsKey(remoteExtenderData.getId())) {
                                        id = extenderIdMapper.get(remoteExtenderData.getId());
                                    }
                                    // This lookup must find the extender merged earlier. If it
                                    // yields null, the getThreshold call below throws, and the
                                    // catch of this pass turns that into a false result.
                                    ExtenderData extenderData = destinationModel.getConfigDataManager().getExtenderDataById(id);
                                    cpuData.setExtenderData(i, extenderData);
                                    cpuData.setPorts(cpuData.getPorts() + 1);

                                    Threshold extenderOldThreshold = extenderData.getThreshold();
                                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                                    extenderData.setCpuData(cpuData);
                                    extenderData.setThreshold(extenderOldThreshold);
                                }
                            }
                        }
                        // The mapping is recorded before the session and switch handling. A switch
                        // target already merged earlier in this pass can then be resolved right
                        // away; later targets are handled in pass three.
                        cpuIdMapper.put(selectedCpu.getId(), cpuData.getId());
                        
                        // Three cases. A session CPU with session config is relinked to the remote
                        // merged for it, and stays unlinked when that remote has no map entry. A
                        // switch sub-item is linked to its switch CPU only if that CPU is already
                        // mapped. Any other CPU gets the source session config reference copied
                        // without remapping.
                        if (selectedCpu.isSession() && selectedCpu.getSessionConfigData() != null) {
                            if (remoteIdMapper.containsKey(selectedCpu.getSessionConfigData().getId())) {
                                int newRemoteId = remoteIdMapper.get(selectedCpu.getSessionConfigData().getId());
                                RemoteData remoteData = destinationModel.getConfigDataManager().getRemoteDataById(newRemoteId);
                                cpuData.setSessionConfigData(remoteData);
                            }
                        } else if (selectedCpu.isStatusSwitchSubItem()) {
                            if (cpuIdMapper.containsKey(selectedCpu.getSwitchCpuData().getId())) {
                                int newSwitchCpuId = cpuIdMapper.get(selectedCpu.getSwitchCpuData().getId());
                                CpuData switchCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newSwitchCpuId);
                                cpuData.setSwitchCpuData(switchCpuData);
                            }
                        } else {
                            cpuData.setSessionConfigData(selectedCpu.getSessionConfigData());
                        }
                        
                        cpuData.setCpuColor(selectedCpu.getCpuColor());
                        cpuData.setAPort(selectedCpu.getAPort());
                        cpuData.setFixColor(selectedCpu.getFixColor());
                        cpuData.setDlgResponse(selectedCpu.getDlgResponse());
                        cpuData.setDlgDelay(selectedCpu.getDlgDelay());

                        //copy unused data
                        for (int i = 0; i < 1; i++) {
                            cpuData.setReserved(i, selectedCpu.getReserved(i));
                        }

                        // Status is copied after all links and fields are set, just before the
                        // threshold is restored.
                        cpuData.setStatus(selectedCpu.getStatus());
                        cpuData.setThreshold(oldThreshold);
                    } else {
                        error("ConfigurationMerger.merge.cpu.limit.error", String.valueOf(selectedCpu.getId()), selectedCpu.getName());
                        return false;
                    }
                }
            } catch (Exception ex) {
                error("ConfigurationMerger.merge.cpu.error", String.valueOf(selectedCpu.getId()), selectedCpu.getName());
                return false;
            }
        }

        // virtual cpu
        for (CpuData selectedCpu : sourceModel.getConfigData().getCpuDatas()) {
            try {
                boolean skip = skipDevice(selectedCpu, false);
                if (skip) {
                    cpuIgnoreList.add(selectedCpu);
                }
                if (selectedCpu.isStatusActive() && !skip && selectedCpu.isVirtual()) {
                    
                    CpuData cpuData = destinationModel.getConfigDataManager().getFreeCpu();
                    if (cpuData != null) {
                        Threshold oldThreshold = cpuData.getThreshold();
                        cpuData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                        if (keepID) {
                            cpuData.setId(selectedCpu.getId());
                        } else {
                            // Without keepID, virtual CPUs draw from the virtual-CPU auto ID
                            // sequence, not the real-CPU one.
                            cpuData.setId(destinationModel.getConfigDataManager().getAutoIDVirtualCpu());
                        }
                        cpuData.setName(selectedCpu.getName());

                        if (selectedCpu.getId() != cpuData.getId()) {
                            info("ConfigurationMerger.merge.cpu.id", String.valueOf(selectedCpu.getId()), selectedCpu.getName(), String.valueOf(cpuData.getId()), cpuData.getName());
                        }
                        cpuIdMapper.put(selectedCpu.getId(), cpuData.getId());
                        
                        // The port count is copied from the source as is, because this pass does
                        // not link extender slots for virtual CPUs.
                        cpuData.setPorts(selectedCpu.getPorts());
                        
                        // The link is made in both directions when the real CPU was merged and not
                        // ignored. The real CPU is then committed on its own. When the real CPU is
                        // ignored or unmapped, the assignment is dropped and reported.
                        CpuData oldRealCpuData = selectedCpu.getRealCpuData();
                        if (oldRealCpuData != null) {
                            if (!cpuIgnoreList.contains(oldRealCpuData) && cpuIdMapper.containsKey(oldRealCpuData.getId())) {
                                int newRealCpuId = cpuIdMapper.get(oldRealCpuData.getId());
                                CpuData newRealCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newRealCpuId);
                                cpuData.setRealCpuData(newRealCpuData);

                                newRealCpuData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                                newRealCpuData.setRealCpuData(cpuData);
                                newRealCpuData.setThreshold(oldThreshold);
                                newRealCpuData.commit(sourceModel.getUIThreshold());
                            } else {
                                info("ConfigurationMerger.merge.assign.remove", oldRealCpuData.getName(), cpuData.getName());
                            }
                        }
                        
                        cpuData.setStatus(selectedCpu.getStatus());
                        cpuData.setThreshold(oldThreshold);
                    } else {
                        error("ConfigurationMerger.merge.cpu.limit.error", String.valueOf(selectedCpu.getId()), selectedCpu.getName());
                        return false;
                    }
                }
            } catch (Exception ex) {
                error("ConfigurationMerger.merge.cpu.error", String.valueOf(selectedCpu.getId()), selectedCpu.getName());
                return false;
            }
        }
        
        // Third pass over all active, non-ignored source CPUs with a map entry. It rewires group
        // and switch-CPU references through cpuIdMapper, now that both earlier passes have filled
        // it. A target that is ignored or unmapped is reported and left unset on the destination
        // CPU.
        for (CpuData srcCpuData : sourceModel.getConfigData().getCpuDatas()) {
            if (!cpuIgnoreList.contains(srcCpuData) && srcCpuData.isStatusActive()) {
                if (cpuIdMapper.containsKey(srcCpuData.getId())) {
                    int newCpuId = cpuIdMapper.get(srcCpuData.getId());
                    CpuData destCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newCpuId);
                    // A mapped ID whose destination CPU cannot be found is passed over without a
                    // message.
                    if (destCpuData != null) {
                        
                        Threshold oldThreshold = destCpuData.getThreshold();
                        destCpuData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        
                        CpuData srcGroupData = srcCpuData.getGroupData();
                        if (srcGroupData != null) {
                            if (!cpuIgnoreList.contains(srcGroupData) && cpuIdMapper.containsKey(srcGroupData.getId())) {
                                int newGroupId = cpuIdMapper.get(srcGroupData.getId());
                                CpuData destGroupData = destinationModel.getConfigDataManager().getCpuData4ID(newGroupId);
                                destCpuData.setGroupData(destGroupData);
                            } else {
                                info("ConfigurationMerger.merge.cpu.group.remove", srcGroupData.getName(), srcCpuData.getName());
                            }
                        }

                        CpuData srcSwitchCpuData = srcCpuData.getSwitchCpuData();
                        if (srcSwitchCpuData != null) {
                            if (!cpuIgnoreList.contains(srcSwitchCpuData) && cpuIdMapper.containsKey(srcSwitchCpuData.getId())) {
                                int newSwitchCpuId = cpuIdMapper.get(srcSwitchCpuData.getId());
                                CpuData destSwitchCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newSwitchCpuId);
                                destCpuData.setSwitchCpuData(destSwitchCpuData);
                            } else {
                                info("ConfigurationMerger.merge.cpu.session.remove", srcSwitchCpuData.getName(), srcCpuData.getName());
                            }
                        }
                        
                        destCpuData.setThreshold(oldThreshold);
                    }
                }
            }
        }
        
        // A single commit covers all three passes. It is reached only when no CPU failed.
        destinationModel.commit(destinationModel.getUIThreshold());
        return true;
    }

    /**
     * Merges consoles in two passes. Pass one copies each active, non-skipped console into a free
     * slot with its extenders, user, CPU links, access lists, favourites and GPIOs. Pass two links
     * real consoles to their virtual console once every console is mapped. It returns false on a
     * missing free console or on an exception, without committing.
     */
    private boolean mergeConsoles(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel) throws ConfigException, DeviceConnectionException, BusyException {
        info("ConfigurationMerger.merge.console.title");
        for (ConsoleData selectedConsole : sourceModel.getConfigData().getConsoleDatas()) {
            try {
                // Unlike CPUs, consoles are checked once with verbose output. Both real and
                // virtual consoles are merged in the same pass.
                boolean skip = skipDevice(selectedConsole, true);
                if (skip) {
                    consoleIgnoreList.add(selectedConsole);
                }
                if (selectedConsole.isStatusActive() && !skip) {
                    
                    ConsoleData consoleData = destinationModel.getConfigData().getConfigDataManager().getFreeConsole();
                    if (consoleData != null) {
                        Threshold oldThreshold = consoleData.getThreshold();
                        consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Init mode is switched on for the duration of the copy and switched off
                        // again at the end of the pass body, together with the threshold restore.
                        consoleData.setInitMode(true);

                        // keepID copies the source ID. Otherwise a virtual or real console auto ID
                        // is chosen by the source console's virtual status.
                        if (keepID) {
                            consoleData.setId(selectedConsole.getId());
                        } else {
                            if (selectedConsole.isStatusVirtual()) {
                                consoleData.setId(destinationModel.getConfigDataManager().getAutoIDVirtualCon());
                            } else {
                                consoleData.setId(destinationModel.getConfigDataManager().getAutoIDRealCon());
                            }
                        }
                        consoleData.setName(selectedConsole.getName());

                        if (selectedConsole.getId() != consoleData.getId()) {
                            info("ConfigurationMerger.merge.console.id", String.valueOf(selectedConsole.getId()), selectedConsole.getName(), String.valueOf(consoleData.getId()), consoleData.getName());
                        }
                        consoleIdMapper.put(selectedConsole.getId(), consoleData.getId());

                        consoleData.setPorts(consoleData.getPorts());
                        // Same eight-slot extender walk as for CPUs: ignored extenders are
                        // reported, and the others are resolved through extenderIdMapper with the
                        // source ID as fallback, counted into ports and given a back-link to this
                        // console.
                        for (int i = 0; i < 8; i++) {
                            ExtenderData remoteExtenderData = selectedConsole.getExtenderData(i);
                            if (remoteExtenderData != null) {
                                if (extenderIgnoreList.contains(remoteExtenderData)) {
                                    info("ConfigurationMerger.merge.extender.remove", String.valueOf(remoteExtenderData.getId()), consoleData.getName());
                                } else {
                                    int id = remoteExtenderData.getId();
                                    if (extenderIdMapper.containsKey(remoteExtenderData.getId())) {
                                        id = extenderIdMapper.get(remoteExtenderData.getId());
                                    }

                                    ExtenderData extenderData = destinationModel.getConfigDataManager().getExtenderDataById(id);
                                    consoleData.setExtenderData(i, extenderData);
                                    consoleData.setPorts(consoleData.getPorts() + 1);

                                    Threshold extenderOldThreshold = extenderData.getThreshold();
                                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                                    extenderData.setConsoleData(consoleData);
                                    extenderData.setThreshold(extenderOldThreshold);
                                }
                            }
                        }

                        for (int i = 0; i < MSC_SIZE; i++) {
                            consoleData.setMSC(i, selectedConsole.getMSC(i));
                        }

                        //userID muss aktuell bleiben!
                        int oldUserId = selectedConsole.getUser();
                        if (userIdMapper.containsKey(oldUserId)) {
                            int newUserId = userIdMapper.get(oldUserId);
                            consoleData.setUser(newUserId);
                        }

                        consoleData.setPriority(selectedConsole.getPriority());
                        consoleData.setCpuColor(selectedConsole.getCpuColor());
                        consoleData.setFixColor(selectedConsole.getFixColor());

                        for (int i = 0; i < 1; i++) {
                            consoleData.setReserved(i, selectedConsole.getReserved(i));
                        }
                        consoleData.setScanTime(selectedConsole.getScanTime());
                        consoleData.setStatus(selectedConsole.getStatus());
                        
                        // The console's CPU link follows cpuIdMapper. The CPU gets the reverse
                        // link only when, in the source, that CPU pointed back to this same
                        // console. An ignored or unmapped CPU drops the link with a message.
                        CpuData oldCpuData = selectedConsole.getCpuData();
                        if (oldCpuData != null) {
                            int oldCpuId = oldCpuData.getId();
                            if (!cpuIgnoreList.contains(oldCpuData) && cpuIdMapper.containsKey(oldCpuId)) {
                                int newCpuId = cpuIdMapper.get(oldCpuId);
                                CpuData newCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newCpuId);
                                consoleData.setCpuData(newCpuData);

                                if (selectedConsole.equals(oldCpuData.getConsoleData())) {
                                    newCpuData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                                    newCpuData.setConsoleData(consoleData);
                                    newCpuData.setThreshold(oldThreshold);
                                }
                            } else {
                                info("ConfigurationMerger.merge.console.connect.remove", oldCpuData.getName(), consoleData.getName());
                            }
                        }
                        
                        // Same handling for the second CPU reference. A matching back-link is
                        // written through setConsoleData on the mapped CPU.
                        CpuData oldRCpuData = selectedConsole.getRdCpuData();
                        if (oldRCpuData != null) {
                            int oldRCpuId = oldRCpuData.getId();
                            if (!cpuIgnoreList.contains(oldRCpuData) && cpuIdMapper.containsKey(oldRCpuId)) {
                                int newCpuId = cpuIdMapper.get(oldRCpuId);
                                CpuData newRCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newCpuId);
                                consoleData.setRdCpuData(newRCpuData);

                                if (selectedConsole.equals(oldRCpuData.getConsoleData())) {
                                    newRCpuData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                                    newRCpuData.setConsoleData(consoleData);
                                    newRCpuData.setThreshold(oldThreshold);
                                }
                            } else {
                                info("ConfigurationMerger.merge.console.connect.remove", oldRCpuData.getName(), consoleData.getName());
                            }
                        }
                        
                        // Rebuilds the access lists in destination terms. Full access is every
                        // active source CPU or group that is neither in the video nor in the
                        // no-access list. Video and full-access entries are mapped across, and
                        // destination no-access becomes all destination CPUs and groups minus both
                        // mapped sets. Example: source active {A,B,C}, video {A}, no-access {B}
                        // gives full {C}. With destination {A',B',C',D}, no-access becomes {B',D}.
                        Collection<CpuData> videoAccessCpuData = selectedConsole.getVideoAccessCpuDatas();

                        Collection<CpuData> noAccessCpuData = selectedConsole.getNoAccessCpuDatas();
                        Collection<CpuData> fullAccessCpuData = sourceModel.getConfigDataManager().getActiveCpusAndGroups();
                        fullAccessCpuData.removeAll(videoAccessCpuData);
                        fullAccessCpuData.removeAll(noAccessCpuData);

                        Collection<CpuData> newVideoAccessCpuData = new ArrayList<>();
                        for (CpuData cpuData : videoAccessCpuData) {
                            // Only entries with a positive ID that are not ignored and have a CPU
                            // mapping are carried over. Others are dropped without a message.
                            if (cpuData.getId() > 0) {
                                if (!cpuIgnoreList.contains(cpuData)) {
                                    if (cpuIdMapper.containsKey(cpuData.getId())) {
                                        int newId = cpuIdMapper.get(cpuData.getId());
                                        CpuData newCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newId);
                                        newVideoAccessCpuData.add(newCpuData);
                                    }
                                }
                            }
                        }
                        consoleData.setVideoAccessCpus(newVideoAccessCpuData);

                        Collection<CpuData> newNoAccessCpuData = destinationModel.getConfigDataManager().getCpusAndGroups();
                        newNoAccessCpuData.removeAll(newVideoAccessCpuData);

                        Collection<CpuData> newFullAccessCpuData = new ArrayList<>();
                        for (CpuData cpuData : fullAccessCpuData) {
                            if (cpuData.getId() > 0) {
                                if (!cpuIgnoreList.contains(cpuData)) {
                                    if (cpuIdMapper.containsKey(cpuData.getId())) {
                                        int newId = cpuIdMapper.get(cpuData.getId());
                                        CpuData newCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newId);
                                        newFullAccessCpuData.add(newCpuData);
                                    }
                                }
                            }
                        }
                        newNoAccessCpuData.removeAll(newFullAccessCpuData);
                        consoleData.setNoAccessCpus(newNoAccessCpuData);

                        // Favourite slots are copied by index up to the source's favourites count.
                        // Ignored or unmapped favourites are reported and leave the slot as it
                        // was.
                        for (int i = 0; i < sourceModel.getConfigMetaData().getFavoritesCount(); i++) {
                            CpuData oldFavorite = selectedConsole.getFavoriteData(i);
                            if (oldFavorite != null) {
                                if (!cpuIgnoreList.contains(oldFavorite) && cpuIdMapper.containsKey(oldFavorite.getId())) {
                                    int newId = cpuIdMapper.get(oldFavorite.getId());
                                    consoleData.setFavoriteData(i, destinationModel.getConfigDataManager().getCpuData4ID(newId));
                                } else {
                                    info("ConfigurationMerger.merge.fav.remove", oldFavorite.getName(), consoleData.getName());
                                }
                            }
                        }
                        // GPIO values are copied by index up to the source's GPIO count, without
                        // remapping.
                        for (int i = 0; i < sourceModel.getConfigMetaData().getGpioCount(); i++) {
                            consoleData.setGpio(i, selectedConsole.getGpio(i));
                        }

                        consoleData.setInitMode(false);
                        consoleData.setThreshold(oldThreshold);
                    } else {
                        // No free console slot is left. The step stops with false, and merge
                        // reports the general error.
                        error("ConfigurationMerger.merge.console.limit.error", String.valueOf(selectedConsole.getId()), selectedConsole.getName());
                        return false;
                    }
                }
            } catch (Exception ex) {
                error("ConfigurationMerger.merge.console.error", String.valueOf(selectedConsole.getId()), selectedConsole.getName());
                return false;
            }
        }
        //consolen. der virtuellen con-ref zuweisen
        for (ConsoleData selectedConsole : sourceModel.getConfigData().getConsoleDatas()) {
            try {
                if (selectedConsole.isStatusActive() && !consoleIgnoreList.contains(selectedConsole)) {
                    if (!selectedConsole.isVirtual()) {
                        if (consoleIdMapper.containsKey(selectedConsole.getId())) {
                            int id = consoleIdMapper.get(selectedConsole.getId());

                            ConsoleData consoleData = destinationModel.getConfigDataManager().getConsoleData4ID(id);
                            Threshold oldThreshold = consoleData.getThreshold();
                            consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                            consoleData.setInitMode(true);
                            
                            //virtuelle con zuweisen
                            ConsoleData oldVirtualConsoleData = selectedConsole.getConsoleDataVirtual();
                            // The virtual console link is resolved through consoleIdMapper. An
                            // ignored or unmapped virtual console drops the assignment with a
                            // message.
                            if (oldVirtualConsoleData != null) {
                                if (!consoleIgnoreList.contains(oldVirtualConsoleData) && consoleIdMapper.containsKey(oldVirtualConsoleData.getId())) {
                                    int getNewId = consoleIdMapper.get(oldVirtualConsoleData.getId());
                                    ConsoleData newVirtualConsoleData = destinationModel.getConfigDataManager().getConsoleData4ID(getNewId);
                                    consoleData.setConsoleDataVirtual(newVirtualConsoleData);
                                } else {
                                    info("ConfigurationMerger.merge.assign.remove", oldVirtualConsoleData.getName(), consoleData.getName());
                                }
                            }
                            
                            consoleData.setInitMode(false);
                            consoleData.setThreshold(oldThreshold);
                        } else {
                            // A console that passed the checks but has no mapping is only logged,
                            // not shown in the panel.
                            LOG.log(System.Logger.Level.INFO, "ID not found in mapping(2): " + selectedConsole.getId());
                        }
                    }
                }
            } catch (Exception ex) {
                error("ConfigurationMerger.merge.console.error", String.valueOf(selectedConsole.getId()), selectedConsole.getName());
                return false;
            }
        }
        // A single commit covers both passes and is reached only when neither failed.
        destinationModel.commit(destinationModel.getUIThreshold());
        return true;
    }

    /**
     * Merges users by name. A source user whose name matches an active destination user is listed
     * as ignored but mapped to that user, and only ACLs and login locks are merged into it. Other
     * active users fill a free slot with all fields copied. A second pass then rewires group links
     * once every user is mapped. A missing free slot reports and returns without committing.
     */
    private void mergeUsers(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel) throws ConfigException, DeviceConnectionException, BusyException {
        info("ConfigurationMerger.merge.user.title");
        for (UserData selectedUser : sourceModel.getConfigData().getUserDatas()) {
            
            UserData existingUser = null;
            for (UserData userData : destinationModel.getConfigData().getUserDatas()) {
                // The name match is checked before the source user's own status, so an inactive
                // source user can also land in userIgnoreList.
                if (userData.isStatusActive() && userData.getName().equals(selectedUser.getName())) {
                    info("ConfigurationMerger.merge.user.ignore", userData.getName());
                    userIgnoreList.add(selectedUser);
                    existingUser = userData;
                    break;
                }
            }

            if (selectedUser.isStatusActive()) {
                UserData userData;
                if (existingUser != null) {
                    userData = existingUser;
                } else {
                    userData = destinationModel.getConfigData().getConfigDataManager().getFreeUser();
                    if (userData == null) {
                        error("ConfigurationMerger.merge.user.limit.error", selectedUser.getName());
                        return;
                    }
                }

                // The mapping is stored before any fields are copied, and it is stored for matched
                // users too. Other lookups check userIgnoreList before the map, so references to a
                // matched user are still dropped.
                userIdMapper.put(selectedUser.getId(), userData.getId());
                Threshold oldThreshold = userData.getThreshold();

                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                userData.setInitMode(true);

                // Only users in a fresh slot get name, password, rights, status, CPU, mode, GUID,
                // key and group links copied. A matched destination user keeps its own values.
                if (existingUser == null) {
                    userData.setName(selectedUser.getName());
                    userData.setPassword(selectedUser.getPassword());
                    userData.setRights(selectedUser.getRights());
                    userData.setStatus(selectedUser.getStatus());
                    userData.setFullName(selectedUser.getFullName());
                    userData.setPriority(selectedUser.getPriority());
                    
                    // The assigned CPU follows cpuIdMapper. An ignored or unmapped CPU is reported
                    // and left unset.
                    CpuData srcCpuData = selectedUser.getCpuData();
                    if (srcCpuData != null) {
                        if (!cpuIgnoreList.contains(srcCpuData) && cpuIdMapper.containsKey(srcCpuData.getId())) {
                            int destCpuId = cpuIdMapper.get(srcCpuData.getId());
                            CpuData cpuData = destinationModel.getConfigDataManager().getCpuData4ID(destCpuId);
                            userData.setCpuData(cpuData);
                        } else {
                            info("ConfigurationMerger.merge.user.assign.remove", srcCpuData.getName(), userData.getName());
                        }
                    }

                    userData.setMode(selectedUser.getMode());
                    userData.setGuid(selectedUser.getGuid());
                    userData.setSecretKey(selectedUser.getSecretKey());

                    // A group user is resolved here only if it was already mapped earlier in this
                    // loop. The second pass below covers groups that come later in the source
                    // order.
                    UserData srcGroupData = selectedUser.getGroupData();
                    if (srcGroupData != null) {
                        if (!userIgnoreList.contains(srcGroupData) && userIdMapper.containsKey(srcGroupData.getId())) {
                            int destGroupId = userIdMapper.get(srcGroupData.getId());
                            UserData groupData = destinationModel.getConfigDataManager().getUserDataById(destGroupId);
                            userData.setGroupData(groupData);
                        } else {
                            info("ConfigurationMerger.merge.user.assign.remove", srcGroupData.getName(), userData.getName());
                        }
                    }
                    
                    // LDAP group slots up to the source's group size are remapped by index through
                    // userIdMapper. Ignored or unmapped groups are reported and the slot is left
                    // unset.
                    for (int idx = 0; idx < sourceModel.getConfigMetaData().getUserLdapGroupSize(); idx++) {
                        UserData srcGroup2Data = selectedUser.getGroup2Data(idx);
                        if (srcGroup2Data != null) {
                            if (!userIgnoreList.contains(srcGroup2Data) && userIdMapper.containsKey(srcGroup2Data.getId())) {
                                int destGroup2Id = userIdMapper.get(srcGroup2Data.getId());
                                UserData group2Data = destinationModel.getConfigDataManager().getUserDataById(destGroup2Id);
                                userData.setGroup2Data(idx, group2Data);
                            } else {
                                info("ConfigurationMerger.merge.user.assign.remove", srcGroup2Data.getName(), userData.getName());
                            }
                        }
                    }
                }

                //OK wenn gleichnamig
                mergeAcls(destinationModel, sourceModel, existingUser, userData, selectedUser);

                //OK wenn gleichnamig
                mergeFavorites(destinationModel, sourceModel, existingUser, userData, selectedUser);

                mergeLoginLock(destinationModel, existingUser, userData, selectedUser);

                userData.setInitMode(false);
                userData.setThreshold(oldThreshold);
            }
        }
        
        // Second pass over active, non-ignored source users with a mapping. It sets group links
        // again, now that all users of the first pass are in userIdMapper.
        for (UserData srcUserData : sourceModel.getConfigData().getUserDatas()) {
            if (!userIgnoreList.contains(srcUserData) && srcUserData.isStatusActive()) {
                if (userIdMapper.containsKey(srcUserData.getId())) {
                    int newUserId = userIdMapper.get(srcUserData.getId());
                    UserData destUserData = destinationModel.getConfigDataManager().getUserDataById(newUserId);
                    if (destUserData != null) {
                        
                        Threshold oldThreshold = destUserData.getThreshold();
                        destUserData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        destUserData.setInitMode(true);
                                                              
                        UserData srcGroupData = srcUserData.getGroupData();
                        if (srcGroupData != null) {
                            if (!userIgnoreList.contains(srcGroupData) && userIdMapper.containsKey(srcGroupData.getId())) {
                                int newGroupId = userIdMapper.get(srcGroupData.getId());
                                UserData destGroupData = destinationModel.getConfigDataManager().getUserDataById(newGroupId);
                                destUserData.setGroupData(destGroupData);
                            } else {
                                info("ConfigurationMerger.merge.user.group.remove", srcGroupData.getName(), srcUserData.getName());
                            }
                        }

                        destUserData.setInitMode(false);
                        destUserData.setThreshold(oldThreshold);
                    }
                }
            }
        }
        // A single commit for all users. It is skipped when the free-slot limit returned early.
        destinationModel.commit(destinationModel.getUIThreshold());
    }

    /**
     * Sets the user's video-access and no-access CPU lists in destination terms, the same way as
     * mergeConsoles. For a matched existing user the result is a union. Its existing video list is
     * kept, and its existing full-access CPUs are never put in no-access. Source entries can then
     * only widen access. Dropped entries are reported only for new users.
     */
    private void mergeAcls(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel, UserData existingUser, UserData userData, UserData selectedUser) {
        Collection<CpuData> videoAccessCpuData = selectedUser.getVideoAccessCpuDatas();

        Collection<CpuData> noAccessCpuData = selectedUser.getNoAccessCpuDatas();
        Collection<CpuData> fullAccessCpuData = sourceModel.getConfigDataManager().getActiveCpusAndGroups();
        fullAccessCpuData.removeAll(videoAccessCpuData);
        fullAccessCpuData.removeAll(noAccessCpuData);

        Collection<CpuData> newNoAccessCpuData = destinationModel.getConfigDataManager().getCpusAndGroups();
        
        Collection<CpuData> newVideoAccessCpuData = new ArrayList<>();
        
        // Example for a matched user: existing video {X} and full {Y}, source video {Z} mapped to
        // Z'. The video list becomes {X, Z'}, and no-access is all destination CPUs minus {Y}
        // minus {X, Z'}, further reduced by mapped source full-access CPUs.
        if (existingUser != null) {
            Collection<CpuData> existingUserVideoAccessCpuData = existingUser.getVideoAccessCpuDatas();
            Collection<CpuData> existingUserNoAccessCpuData = existingUser.getNoAccessCpuDatas();
            Collection<CpuData> existingUserFullAccessCpuData = destinationModel.getConfigDataManager().getActiveCpusAndGroups();
            existingUserFullAccessCpuData.removeAll(existingUserVideoAccessCpuData);
            existingUserFullAccessCpuData.removeAll(existingUserNoAccessCpuData);
            
            newNoAccessCpuData.removeAll(existingUserFullAccessCpuData);
            newVideoAccessCpuData.addAll(existingUserVideoAccessCpuData);
        }
                
        // Only positive-ID, non-ignored, mapped CPUs are carried over. An entry without a mapping
        // is reported only when the user is new.
        for (CpuData cpuData : videoAccessCpuData) {
            if (cpuData.getId() > 0 && !cpuIgnoreList.contains(cpuData) && cpuIdMapper.containsKey(cpuData.getId())) {
                int newId = cpuIdMapper.get(cpuData.getId());
                CpuData newCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newId);
                newVideoAccessCpuData.add(newCpuData);
            } else if (existingUser == null) {
                info("ConfigurationMerger.merge.user.acl.ignore", userData.getName(), String.valueOf(cpuData.getId()), cpuData.getName());
            }
        }
        userData.setVideoAccessCpus(newVideoAccessCpuData);
        
        // Anything granted video access must not stay in no-access, so it is removed before the
        // full-access entries are subtracted.
        newNoAccessCpuData.removeAll(newVideoAccessCpuData);

        Collection<CpuData> newFullAccessCpuData = new ArrayList<>();
        for (CpuData cpuData : fullAccessCpuData) {
            if (cpuData.getId() > 0 && !cpuIgnoreList.contains(cpuData) && cpuIdMapper.containsKey(cpuData.getId())) {
                int newId = cpuIdMapper.get(cpuData.getId());
                CpuData newCpuData = destinationModel.getConfigDataManager().getCpuData4ID(newId);
                newFullAccessCpuData.add(newCpuData);
            } else if (existingUser == null) {
                info("ConfigurationMerger.merge.user.acl.ignore", userData.getName(), String.valueOf(cpuData.getId()), cpuData.getName());
            }
        }
        newNoAccessCpuData.removeAll(newFullAccessCpuData);
        userData.setNoAccessCpus(newNoAccessCpuData);
    }

    /**
     * Favourites are copied only into a freshly filled user. A matched existing user keeps its
     * favourites unchanged. Slots are filled by index up to the source's favourites count, and
     * ignored or unmapped favourites are reported.
     */
    private void mergeFavorites(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel, UserData existingUser, UserData userData, UserData selectedUser) {
        if (existingUser == null) {
            for (int i = 0; i < sourceModel.getConfigMetaData().getFavoritesCount(); i++) {
                CpuData oldFavorite = selectedUser.getFavoriteData(i);
                if (oldFavorite != null) {
                    if (!cpuIgnoreList.contains(oldFavorite) && cpuIdMapper.containsKey(oldFavorite.getId())) {
                        int newId = cpuIdMapper.get(oldFavorite.getId());
                        userData.setFavoriteData(i, destinationModel.getConfigDataManager().getCpuData4ID(newId));
                    } else {
                        info("ConfigurationMerger.merge.fav.remove", oldFavorite.getName(), userData.getName());
                    }
                }
            }
        }
    }
    
    /**
     * The collection starts empty. For a matched user, that user's existing login-lock consoles
     * are kept; the mapped consoles of the source user's list are then added.
     */
    private void mergeLoginLock(TeraConfigDataModel destinationModel, UserData existingUser, UserData userData, UserData selectedUser) {
        Collection<ConsoleData> newLockConsoleDatas = new ArrayList<>();
        Collection<ConsoleData> loginLockConsoleDatas = selectedUser.getLoginLockConsoleDatas();
        
        if (existingUser != null) {
            Collection<ConsoleData> existingUserLoginLockConsoleDatas = existingUser.getLoginLockConsoleDatas();
            Collection<ConsoleData> existingUserConsoleDatas = destinationModel.getConfigDataManager().getActiveConsoles();
            
            existingUserConsoleDatas.removeAll(existingUserLoginLockConsoleDatas);
            newLockConsoleDatas.addAll(existingUserLoginLockConsoleDatas);
        }
                
        // Source lock consoles are carried over only when they have a positive ID, are not ignored
        // and have a console mapping. Dropped ones are reported only for new users.
        for (ConsoleData consoleData : loginLockConsoleDatas) {
            if (consoleData.getId() > 0 && !consoleIgnoreList.contains(consoleData) && consoleIdMapper.containsKey(consoleData.getId())) {
                int newId = consoleIdMapper.get(consoleData.getId());
                ConsoleData newConsoleData = destinationModel.getConfigDataManager().getConsoleData4ID(newId);
                newLockConsoleDatas.add(newConsoleData);
            } else if (existingUser == null) {
                info("ConfigurationMerger.merge.user.loginlock.ignore", userData.getName(), String.valueOf(consoleData.getId()), consoleData.getName());
            }
        }
        userData.setLoginLockConsoles(newLockConsoleDatas);
    }

    /**
     * Copies source function keys into free destination function-key slots, re-addressing the
     * owner console or user and the command parameters through the ID maps. The key's bits hold
     * the owner index (bits 0–15), key number (16–20), position (21–24), command (25–28) and a
     * console flag (bit 29). The parameter holds p1 in its high 16 bits and p2 in its low 16 bits.
     * A macro is dropped when its owner or a referenced item is ignored or unmapped.
     */
    private void mergeMacros(TeraConfigDataModel destinationModel, TeraConfigDataModel sourceModel) throws ConfigException, DeviceConnectionException, BusyException {

        info("ConfigurationMerger.merge.macro.title");
        for (FunctionKeyData functionKeyData : sourceModel.getConfigData().getFunctionKeyDatas()) {
            int key = functionKeyData.getKey();
            int parameter = functionKeyData.getParameter();

            // Example: key 0x20220003 gives owner index 3, fkey 2, pos 1, cmd 0 and isConsole
            // true. Owner index 0 marks an empty entry and is skipped.
            int oldIndex = 0xFFFF & key;
            if (oldIndex == 0) {
                continue;
            }

            int cmd = (0x1E000000 & key) >> 25;
            int fkey = (0x001F0000 & key) >> 16;
            int pos = (0x01E00000 & key) >> 21;
            boolean isConsole = (0x20000000 & key) == 0x20000000;

            TeraConstants.FunctionKey.Cmd.Command command = TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
            int p1 = (0xFFFF0000 & parameter) >> 16;
            int p2 = 0xFFFF & parameter;

            int newIndex = -1;

            // A console owner is looked up at index oldIndex-1, and its new owner index is the
            // mapped console's OId plus one. An unmapped console yields -1 + 1 = 0, and the macro
            // is skipped with a message. An ignored owner console skips the macro silently.
            if (isConsole) {
                ConsoleData oldConsoleData = sourceModel.getConfigDataManager().getConsoleData(oldIndex - 1);
                if (!consoleIgnoreList.contains(oldConsoleData)) {
                    if (oldConsoleData != null) {
                        newIndex = getNewConsoleDataIndex(destinationModel, oldConsoleData) + 1;
                    }
                    if (newIndex == 0) {
                        if (oldConsoleData != null) {
                            info("ConfigurationMerger.merge.macro.console.ignore", oldConsoleData.getName());
                        }
                        continue;
                    }
                } else {
                    continue;
                }
            } else {
                // A user owner's new index is the mapped user ID returned by getNewUserDataIndex.
                // -1 means unmapped and skips the macro with a warning. An ignored user skips it
                // silently.
                UserData oldUserData = sourceModel.getConfigDataManager().getUserData(oldIndex - 1);
                if (!userIgnoreList.contains(oldUserData)) {
                    if (oldUserData != null) {
                        newIndex = getNewUserDataIndex(oldUserData);
                    }
                    if (newIndex == -1) {
                        if (oldUserData != null) {
                            warning("ConfigurationMerger.merge.macro.user.ignore", oldUserData.getName());
                        }
                        continue;
                    }
                } else {
                    continue;
                }
            }

            // -1 marks a parameter half that was not remapped. The rebuild below turns such a half
            // into 0.
            int newP1 = -1, newP2 = -1;

            // For the connect commands, p1 names a console and p2 a CPU, both 1-based. Each is
            // remapped only when it exists and is active or new. If either target is ignored, a
            // warning names the owner, key and command, and the whole macro is dropped.
            if (command == TeraConstants.FunctionKey.Cmd.Command.Connect || 
                command == TeraConstants.FunctionKey.Cmd.Command.ConnectVideo ||
                command == TeraConstants.FunctionKey.Cmd.Command.ConnectPrivate) {
                ConsoleData consoleData = sourceModel.getConfigDataManager().getConsoleData(p1-1);
                CpuData cpuData = sourceModel.getConfigDataManager().getCpuData(p2-1);

                if (consoleData != null && (consoleData.isStatusActive() || consoleData.isStatusNewData())) {
                    if (!consoleIgnoreList.contains(consoleData)) {
                        newP1 = getNewConsoleDataIndex(destinationModel, consoleData) + 1;
                    } else {
                        String param1 = consoleData.getName();
                        String param2 = cpuData != null ? cpuData.getName() : "";
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, param2);
                        continue;
                    }
                }
                if (cpuData != null && (cpuData.isStatusActive() || cpuData.isStatusNewData())) {
                    if (!cpuIgnoreList.contains(cpuData)) {
                        newP2 = getNewCpuDataIndex(destinationModel, cpuData) + 1;
                    } else {
                        String param1 = consoleData != null ? consoleData.getName() : "";
                        String param2 = cpuData.getName();
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, param2);
                        continue;
                    }
                }
            } else if (command == TeraConstants.FunctionKey.Cmd.Command.Disconnect ||
                       command == TeraConstants.FunctionKey.Cmd.Command.Get ||
                       command == TeraConstants.FunctionKey.Cmd.Command.GetVideo ||
                       command == TeraConstants.FunctionKey.Cmd.Command.Push ||
                       command == TeraConstants.FunctionKey.Cmd.Command.PushVideo) {
                ConsoleData consoleData = sourceModel.getConfigDataManager().getConsoleData(p1-1);
                if (consoleData != null && (consoleData.isStatusActive() || consoleData.isStatusNewData())) {
                    if (!consoleIgnoreList.contains(consoleData)) {
                        newP1 = getNewConsoleDataIndex(destinationModel, consoleData) + 1;
                    } else {
                        String param1 = consoleData.getName();
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, "");
                        continue;
                    }
                }
            } else if (command == TeraConstants.FunctionKey.Cmd.Command.AssignCpu) {
                CpuData cpuDataP1 = sourceModel.getConfigDataManager().getCpuData(p1-1);
                CpuData cpuDataP2 = sourceModel.getConfigDataManager().getCpuData(p2-1);
                
                if (cpuDataP1 != null && (cpuDataP1.isStatusActive() || cpuDataP1.isStatusNewData())) {
                    if (!cpuIgnoreList.contains(cpuDataP1)) {
                        newP1 = getNewCpuDataIndex(destinationModel, cpuDataP1) + 1;
                    } else {
                        String param1 = cpuDataP1.getName();
                        String param2 = cpuDataP2 != null ? cpuDataP2.getName() : "";
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, param2);
                        continue;
                    }
                }
                if (cpuDataP2 != null && (cpuDataP2.isStatusActive() || cpuDataP2.isStatusNewData())) {
                    if (!cpuIgnoreList.contains(cpuDataP2)) {
                        newP2 = getNewCpuDataIndex(destinationModel, cpuDataP2) + 1;
                    } else {
                        String param1 = cpuDataP1 != null ? cpuDataP1.getName() : "";
                        String param2 = cpuDataP2.getName();
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, param2);
                        continue;
                    }
                }
            } else if (command == TeraConstants.FunctionKey.Cmd.Command.AssignCon) {
                ConsoleData consoleDataP1 = sourceModel.getConfigDataManager().getConsoleData(p1-1);
                ConsoleData consoleDataP2 = sourceModel.getConfigDataManager().getConsoleData(p2-1);
                
                if (consoleDataP1 != null && (consoleDataP1.isStatusActive() || consoleDataP1.isStatusNewData())) {
                    if (!consoleIgnoreList.contains(consoleDataP1)) {
                        newP1 = getNewConsoleDataIndex(destinationModel, consoleDataP1) + 1;
                    } else {
                        String param1 = consoleDataP1.getName();
                        String param2 = consoleDataP2 != null ? consoleDataP2.getName() : "";
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, param2);
                        continue;
                    }
                }
                consoleDataP2 = sourceModel.getConfigDataManager().getConsoleData(p2-1);
                if (consoleDataP2 != null && (consoleDataP2.isStatusActive() || consoleDataP2.isStatusNewData())) {
                    if (!consoleIgnoreList.contains(consoleDataP2)) {
                        newP2 = getNewConsoleDataIndex(destinationModel, consoleDataP2) + 1;
                    } else {
                        String param1 = consoleDataP1 != null ? consoleDataP1.getName() : "";
                        String param2 = consoleDataP2.getName();
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, param2);
                        continue;
                    }
                }
            } else if (command == TeraConstants.FunctionKey.Cmd.Command.Login) { 
                ConsoleData consoleData = sourceModel.getConfigDataManager().getConsoleData(p1-1);
                if (consoleData != null && (consoleData.isStatusActive() || consoleData.isStatusNewData())) {
                    if (!consoleIgnoreList.contains(consoleData)) {
                        newP1 = getNewConsoleDataIndex(destinationModel, consoleData) + 1;
                    } else {
                     String param1 = consoleData.getName();
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, "");
                        continue;
                    }
                }
                UserData userData = sourceModel.getConfigDataManager().getUserData(p2-1);
                if (userData != null && (userData.isStatusActive() || userData.isStatusNew())) {
                    if (!userIgnoreList.contains(userData)) {
                        newP2 = getNewUserDataIndex(userData);
                    } else {
                        warning("ConfigurationMerger.merge.macro.user.ignore", userData.getName());
                        continue;
                    }
                }
            } else if (command == TeraConstants.FunctionKey.Cmd.Command.MscConnect) {
                ConsoleData consoleData = sourceModel.getConfigDataManager().getConsoleData(p1-1);
                if (consoleData != null && (consoleData.isStatusActive() || consoleData.isStatusNewData())) {
                    if (!consoleIgnoreList.contains(consoleData)) {
                        newP1 = getNewConsoleDataIndex(destinationModel, consoleData) + 1;
                    } else {
                     String param1 = consoleData.getName();
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, "");
                        continue;
                    }
                }
                consoleData = sourceModel.getConfigDataManager().getConsoleData(p2-1);
                if (consoleData != null && (consoleData.isStatusActive() || consoleData.isStatusNewData())) {
                    if (!consoleIgnoreList.contains(consoleData)) {
                        newP2 = getNewConsoleDataIndex(destinationModel, consoleData) + 1;
                    } else {
                     String param1 = consoleData.getName();
                        addIgnoreMessage(destinationModel.getConfigDataManager(), isConsole, newIndex, fkey, pos, command, param1, "");
                        continue;
                    }
                }
            }

            // When no free function key is left, the limit is reported and the method returns.
            // Remaining macros are skipped, and so is the commit.
            FunctionKeyData fkd = destinationModel.getConfigDataManager().getFreeFunctionKeyData();
            if (fkd == null) {
                error("ConfigurationMerger.merge.fkd.limit.error");
                return;
            }
            Threshold oldThreshold = fkd.getThreshold();
            fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);

            // Rebuilds the key from the new owner index and the original key number, position,
            // command and console flag. Bits outside those fields are not carried over. Example:
            // newIndex 5, fkey 2, pos 1, cmd 0, console gives 0x20220005.
            key = newIndex;
            key = (fkey << 16) | key;
            key = (pos << 21) | key;
            key = (cmd << 25) | key;
            key = (isConsole ? 0x20000000 : 0) | key;
            fkd.setKey(key);

            // Keeps the low half, places newP1 in the high half, then clears the low half and
            // places newP2 there. Example: parameter 0x00050007 with newP1 9 and newP2 -1 gives
            // 0x00090000.
            parameter &= 0xFFFF;
            if (newP1 != -1) {
                parameter = (newP1 << 16) | parameter;
            }
            parameter &= 0xFFFF0000;
            if (newP2 != -1) {
                parameter = newP2 | parameter;
            }
            fkd.setParameter(parameter);

            fkd.setThreshold(oldThreshold);
        }

        // A single commit for all copied macros. The free-slot limit return skips it.
        destinationModel.commit(destinationModel.getUIThreshold());
    }

    /**
     * Translates a source console into the OId of its destination counterpart through
     * consoleIdMapper, or returns -1 when it was not merged. Callers add one to get the 1-based
     * index stored in macros.
     */
    private int getNewConsoleDataIndex(TeraConfigDataModel model, ConsoleData oldConsoleData) {
        if (consoleIdMapper.containsKey(oldConsoleData.getId())) {
            int newId = consoleIdMapper.get(oldConsoleData.getId());
            ConsoleData newConsoleData = model.getConfigDataManager().getConsoleData4ID(newId);
            return newConsoleData.getOId();
        } else {
            return -1;
        }
    }

    /**
     * Same translation for CPUs through cpuIdMapper, returning the destination CPU's OId, or -1
     * when the CPU was not merged.
     */
    private int getNewCpuDataIndex(TeraConfigDataModel model, CpuData oldCpuData) {
        if (cpuIdMapper.containsKey(oldCpuData.getId())) {
            int newId = cpuIdMapper.get(oldCpuData.getId());
            CpuData newCpuData = model.getConfigDataManager().getCpuData4ID(newId);
            return newCpuData.getOId();
        } else {
            return -1;
        }
    }

    /**
     * Returns the mapped destination user ID itself, not an OId, or -1 when the user was not
     * merged.
     */
    private int getNewUserDataIndex(UserData oldUserData) {
        return userIdMapper.containsKey(oldUserData.getId()) ? userIdMapper.get(oldUserData.getId()) : -1;
    }
    
    /**
     * Warns that a macro was dropped because it refers to an ignored item. The owner is looked up
     * in the destination by index-1 to show its name. The key number and position are shown
     * 1-based, so fkey 2 and pos 1 appear as 3 and 2.
     */
    private void addIgnoreMessage(ConfigDataManager manager, boolean isConsole, int index, int key, int pos, TeraConstants.FunctionKey.Cmd.Command command, String p1, String p2) {
        if (isConsole) {
            ConsoleData master = manager.getConsoleData(index-1);
            warning("ConfigurationMerger.merge.macro.console.macro.ignore", master.getName(), key + 1, pos + 1, command.getName(), p1, p2);
        } else {
            UserData master = manager.getUserData(index-1);
            warning("ConfigurationMerger.merge.macro.user.macro.ignore", master.getName(), key + 1, pos + 1, command.getName(), p1, p2);
        }
    }

    /**
     * A console is skipped only when it has at least one extender and every one of them is on
     * extenderIgnoreList. Example: two extenders, both ignored, gives true. No extenders gives
     * false. Two extenders with one ignored gives false, and the ignored one is dropped later
     * during the slot walk.
     */
    private boolean skipDevice(ConsoleData consoleData, boolean verbose) {
        boolean skipDevice = false;
        int extenderCount = 0;
        int skipCount = 0;
        for (int i = 0; i < 8; i++) {
           ExtenderData extenderData = consoleData.getExtenderData(i);
           if (extenderData != null) {
               extenderCount++;
               if (extenderIgnoreList.contains(extenderData)) {
                   skipCount++;
               }
           }
        }
        if (extenderCount > 0 && extenderCount == skipCount) {
            if (verbose) {
                info("ConfigurationMerger.merge.empty.device", consoleData.getName());
            }
            skipDevice = true;
        }
        return skipDevice;
    }

    /**
     * Same rule for CPUs over their eight extender slots. It is called once per CPU pass, with
     * verbose only in the first pass.
     */
    private boolean skipDevice(CpuData cpuData, boolean verbose) {
        boolean skipDevice = false;
        int extenderCount = 0;
        int skipCount = 0;
        for (int i = 0; i < 8; i++) {
           ExtenderData extenderData = cpuData.getExtenderData(i);
           if (extenderData != null) {
               extenderCount++;
               if (extenderIgnoreList.contains(extenderData)) {
                   skipCount++;
               }
           }
        }
        if (extenderCount > 0 && extenderCount == skipCount) {
            if (verbose) {
                info("ConfigurationMerger.merge.empty.device", cpuData.getName());
            }
            skipDevice = true;
        }
        return skipDevice;
    }
    
    /**
     * Resolves the message key from this class's resource bundle, filling in params. It shows the
     * text in messagePanel and logs it at INFO.
     */
    private void info(final String key, final Object... params) {
        String message = NbBundle.getMessage(ConfigurationMerger.class, key, params);
        messagePanel.info(message);
        LOG.log(System.Logger.Level.INFO, message);
    }
    
    /**
     * Same as info, but shown as a panel warning and logged at WARNING.
     */
    private void warning(final String key, final Object... params) {
        String message = NbBundle.getMessage(ConfigurationMerger.class, key, params);
        messagePanel.warning(message);
        LOG.log(System.Logger.Level.WARNING, message);
    }

    /**
     * Same as info, but shown as a panel error and logged at ERROR. merge and the limit checks
     * report through it.
     */
    private void error(final String key, final Object... params) {
        String message = NbBundle.getMessage(ConfigurationMerger.class, key, params);
        messagePanel.error(message);
        LOG.log(System.Logger.Level.ERROR, message);
    }    
}
