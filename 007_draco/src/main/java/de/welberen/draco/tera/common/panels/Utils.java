/*
 * Classifies how an extender takes part in console-to-CPU switching and decides whether a console
 * or user may get full or video access to a CPU. getSwitchType reads the console and CPU links on
 * the extender and calls hasFullSharedAccess to tell a shared full connection from a sole one. The
 * two access checks read the switch and access settings of the system configuration. Each check
 * starts from "allowed" and lets every applicable rule veto it. All methods are static and keep no
 * state.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.Collection;

public final class Utils {
    
    public static enum SwitchType {
        FULL,
        FULL_SHARED,
        SHARED,
        VIDEO,
        PRIVATE,
        NOT_SWITCHED;
    }
    
    private Utils() {
        
    }
    
    /**
     * Returns NOT_SWITCHED when the extender is neither a console nor a CPU extender, or when the
     * link it needs is null. For a console extender, a CPU whose own console is this console means
     * a full connection. That connection is reported as FULL_SHARED, PRIVATE or FULL, in that
     * order of precedence. A CPU that points elsewhere gives SHARED or VIDEO. For a CPU extender,
     * a console set on the CPU gives FULL. Otherwise the CPU is VIDEO only if some active
     * console's CPU, resolved to its real CPU when virtual, is this CPU.
     */
    public static SwitchType getSwitchType(ExtenderData extenderData, TeraSwitchDataModel sdm) {
        SwitchType switchType = SwitchType.NOT_SWITCHED;
        if (extenderData.isConType()) {
            final ConsoleData consoleData = extenderData.getConsoleData();
            if (consoleData != null) {
                final CpuData cpuData = consoleData.getCpuData();
                if (cpuData != null) {
                    if (consoleData.equals(cpuData.getConsoleData())) {
                        if (hasFullSharedAccess(sdm, consoleData, cpuData)) {
                            return SwitchType.FULL_SHARED;
                        }
                        if (consoleData.isStatusPrivate()) {
                            return SwitchType.PRIVATE;
                        }
                        return SwitchType.FULL;
                    } else {
                        // The console shows this CPU but the CPU is switched to another console. A
                        // video-only console status downgrades the result from SHARED to VIDEO.
                        if (consoleData.getCpuData() != null && !consoleData.isStatusVideoOnly()) {
                            return SwitchType.SHARED;
                        } else {
                            return SwitchType.VIDEO;
                        }
                    }
                }
            }
        } else if (extenderData.isCpuType()) {
            final CpuData realCpuData = extenderData.getCpuData();
            if (realCpuData != null) {
                if (realCpuData.getConsoleData() != null) {
                    return SwitchType.FULL;
                }
                
                final Collection<ConsoleData> consoles = sdm.getConfigDataManager().getActiveConsoles();
                for (ConsoleData consoleData : consoles) {
                    CpuData cpuData = consoleData.getCpuData();
                    if (cpuData != null) {
                        // get the real CPU if a virtual is selected
                        if (cpuData.isVirtual()) {
                            cpuData = cpuData.getRealCpuData();
                        }
                        if (cpuData != null && cpuData.equals(realCpuData)) {
                            return SwitchType.VIDEO;
                        }
                    }
                }
            }
        }
        return switchType;
    }
    
    /**
     * True only when the CPU and console point at each other and at least one other active console
     * also has this CPU selected. Either argument being null gives false, and so does a CPU that
     * is linked to a different console. For example, console A and CPU X linked both ways, plus
     * active console B with CPU X, gives true. Without B it gives false.
     */
    public static boolean hasFullSharedAccess(TeraConfigDataModel cdm, ConsoleData consoleData, CpuData cpuData) {
        if (consoleData != null && cpuData != null) {
            // check if CPU and CON are connected
            if (consoleData.equals(cpuData.getConsoleData())) {
                // search for the CPU in other CONs
                final Collection<ConsoleData> consoles = cdm.getConfigDataManager().getActiveConsoles();
                for (ConsoleData activeConsole : consoles) {
                    // the CPU is already connected to CON (not himself)
                    if (!activeConsole.equals(consoleData) && cpuData.equals(activeConsole.getCpuData())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both consoleData and cpuData are dereferenced without a null check, so neither may be null.
     * A null userData only skips the user-lock rule.
     */
    public static boolean isFullAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData) {
        final AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        boolean hasFullAccess = true;
        
        // Rules are checked against the console's virtual console and the CPU's real CPU where
        // these exist. The first rule still compares against the console that was passed in.
        ConsoleData localConsoleData = consoleData;
        CpuData localCpuData = cpuData;
        
        // با virtual console کار کردن
		if (consoleData.getConsoleDataVirtual() != null) {
			localConsoleData = consoleData.getConsoleDataVirtual();
		}

        // با cpu واقعی کار کردن
        if (cpuData.isVirtual() && cpuData.getRealCpuData() != null) {
            localCpuData = cpuData.getRealCpuData();
        }
        
        // آیا  disconnect , مجاز نیست   و  CPU, به کنسول دیگر است ؟
        if (!switchData.isCpuConnect() && !switchData.isConDisconnect() && localCpuData.getConsoleData() != null) {
            // آیا  CPU با  Console, متصل شده ؟
            if (!consoleData.equals(localCpuData.getConsoleData())) {
                hasFullAccess = false;
            }
        }
        
        // آیا   CONSOLE  , قفل شده است ؟
        if (accessData.isConLock() && localConsoleData != null) {
            // only video access or no access for this CPU
            if (!localConsoleData.isVideoAccess(localCpuData) && !localConsoleData.isNoAccess(localCpuData)) {
                // keep hasFullAccess
            } else {
                hasFullAccess = false;
            }
        }
        
        // آیا  کاربر قفل شده است ؟
        if (accessData.isUserLock() && userData != null) {
            // only video access or no access for this CPU
            if (!userData.isVideoAccess(localCpuData) && !userData.isNoAccess(localCpuData)) {
                // keep hasFullAccess
            } else {
                hasFullAccess = false;
            }
        }

        return hasFullAccess;
    }

    /**
     * Starts from allowed. Without CPU watch, a CPU that is already linked to a console may only
     * be watched if it is the selected item. The lock rules are then applied on top.
     */
    public static boolean isVideoAccessAllowed(final TeraConfigDataModel cdm, final ConsoleData consoleData, final CpuData cpuData, final UserData userData, final CpuData selectedItem) {
        final SwitchData switchData = cdm.getConfigData().getSystemConfigData().getSwitchData();
        boolean hasVideoAccess  = true;
        
        // watch , مجاز نیست و  CPU, به کنسول دیگری متصل است ؟
        if (!switchData.isCpuWatch() && cpuData.getConsoleData() != null) {
            // آیا CPU همان مورد انتخاب شده نیست ؟
            if (!cpuData.equals(selectedItem)) {
                hasVideoAccess = false;
            }
         }
            
        final AccessData accessData = cdm.getConfigData().getSystemConfigData().getAccessData();
        // The user lock takes precedence. When it is on, only the user's no-access rights are
        // consulted, and a null user imposes no restriction. The console's rights are consulted
        // only when the user lock is off and the console lock is on. Unlike full access, a
        // video-only right does not block here.
        if (accessData.isUserLock()) {
            if (userData != null && userData.isNoAccess(cpuData)) {
                hasVideoAccess = false;
            }
        } else if (accessData.isConLock() && consoleData.isNoAccess(cpuData)) {
            hasVideoAccess = false;
        }
        
        return hasVideoAccess;
    }
}
