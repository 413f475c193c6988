package de.welberen.draco.major.configurationtool;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.panels.activateconfig.ActivateProvider;
import de.welberen.draco.major.configurationtool.panels.cpu.CpuProvider;
import de.welberen.draco.major.configurationtool.panels.status.StatusProvider;

import java.util.Collection;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * What the main window's panels rest on: the CPU, activate-config and status-matrix parts are
 * registered where the tab looks them up, and the texts the panels and tables ask for exist.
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
}
