package de.welberen.draco.major.configurationtool;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.panels.activateconfig.ActivateProvider;
import de.welberen.draco.major.configurationtool.panels.cpu.CpuProvider;
import de.welberen.draco.major.configurationtool.panels.status.StatusProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.help.HelpSet;
import javax.help.Map;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * What the main window's panels rest on: the CPU, activate-config and status-matrix parts are
 * registered where the tab looks them up, the texts the panels and tables ask for exist, and the
 * help set of the Help action holds a page for every panel the help dialog can be opened on.
 */
class MajorPanelsRegisteredTest {

    private static boolean has(final Collection<?> all, final Class<?> type) {
        return all.stream().anyMatch(type::isInstance);
    }

    @Test
    void cpuActivateAndOnlineMatrixPartsAreRegistered() {
        final Collection<? extends PanelProvider> panels = Lookup.getDefault().lookupAll(PanelProvider.class);
        assertAll(
                () -> assertTrue(has(panels, CpuProvider.CpuPortsPanelProvider.class)),
                () -> assertTrue(has(panels, ActivateProvider.ActivateConfigPanelProvider.class)),
                () -> assertTrue(has(Lookup.getDefault().lookupAll(TaskPaneProvider.class), CpuProvider.TaskPane.class)),
                () -> assertTrue(has(Lookup.getDefault().lookupAll(FeatureProvider.class),
                        StatusProvider.SwitchMatrixOnOfflineFeatureProvider.class)));
    }

    @Test
    void panelTitlesAndColumnsHaveTexts() {
        final String base = "de.welberen.draco.major.configurationtool.panels.";
        final String[][] keys = {
            {"cpu", "JPanelCPUPorts.labelPanelTitle.text", "CpuPortsTableModel.column.cpu.text"},
            {"user", "JPanelUserData.labelPanelTitle.text", "UserDataTableModel.column.admin.text"},
            {"console", "JPanelConsoleCONPorts.labelPanelTitle.text", "KeyboardMouseTableModel.column.country.text"},
            {"status", "JPanelStatusConPorts.labelPanelTitle.text", "ConPortsStatusPanelModel.column.name.text"},
            {"firmware", "JPanelUpdateFirmware.labelPanelTitle.text", "FirmwareUpdateTableModel.column.update.text"},
            {"configuration", "SysConfigData.SystemData.Title", "SysConfigData.SystemData.DeviceName.Tooltip"},
            {"assignment", "AssignmentDataTableModel.column.type.text", "AbstractAssignmentSysPcName.labelAssigned.text"}};
        for (final String[] k : keys) {
            final ResourceBundle bundle = NbBundle.getBundle(base + k[0] + ".Bundle");
            for (int i = 1; i < k.length; i++) {
                assertTrue(bundle.containsKey(k[i]), k[0] + ": " + k[i]);
            }
        }
        assertEquals("Untitled 3", NbBundle.getMessage(
                de.welberen.draco.major.configurationtool.actions.NewAction.class, "action.new.untitled", 3));
    }

    @Test
    void helpSetHasAPageForEveryPanelName() throws Exception {
        // Found the way HelpDialog looks for it; a panel's name is the help ID it shows.
        final HelpSet hs = new HelpSet(null, HelpSet.findHelpSet(JDialog.class.getClassLoader(), "jhelpset.hs"));
        final Map map = hs.getCombinedMap();
        assertTrue(hs.getNavigatorView("TOC") != null);
        final String[] panels = {"user.JPanelUserData", "user.JPanelUserMatrix", "configuration.JPanelAccess",
            "configuration.JPanelNetwork", "configuration.JPanelSwitch", "configuration.JPanelSystemData",
            "cpu.JPanelCPUPorts", "console.JPanelConsoleCONMatrix", "console.JPanelConsoleCONPorts",
            "console.JPanelConsoleKeyboardMouse", "console.JPanelConsoleMacroKey", "console.JPanelMulticast",
            "status.JPanelCpSwitchConPorts#NAME_CP_SWITCH", "status.JPanelCpSwitchCpuPorts#NAME_CP_SWITCH",
            "status.JPanelKvmSwitchConPorts#NAME_KVM_SWITCH", "status.JPanelStatusConPorts#NAME_STATUS",
            "status.JPanelStatusCpuPorts#NAME_STATUS", "firmware.JPanelStatusFirmware#NAME_STATUS",
            "firmware.JPanelUpdateFirmware#NAME_UPDATE"};
        for (final String panel : panels) {
            final String[] cf = (panel + "#NAME").split("#");
            final Field f = Class.forName("de.welberen.draco.major.configurationtool.panels." + cf[0]).getDeclaredField(cf[1]);
            f.setAccessible(true);
            final String id = (String) f.get(null);
            assertTrue(map.isValidID(id, hs), id);
            map.getURLFromID(Map.ID.create(id, hs)).openStream().close();
        }
        assertTrue(map.isValidID(de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig.NAME, hs));
        assertFalse(map.isValidID("NO_SUCH_PANEL", hs), "an unknown help ID stays unknown");
    }
}
