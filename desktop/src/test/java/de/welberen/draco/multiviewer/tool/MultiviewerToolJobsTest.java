package de.welberen.draco.multiviewer.tool;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProviderUtility;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.actions.utils.ServiceModeFeatureProvider;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateProvider;
import de.welberen.draco.multiviewer.tool.panels.configuration.SystemProvider;
import de.welberen.draco.multiviewer.tool.panels.definition.in.DefinitionInputProvider;
import de.welberen.draco.multiviewer.tool.panels.firmware.FirmwareProvider;
import de.welberen.draco.multiviewer.tool.panels.status.DeviceStatusProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * What the main window's jobs rest on: the configuration, definition, administration (activate,
 * firmware) and status panels and their task panes are registered where the tab looks them up;
 * Save (also unencrypted), Open (a file that is no configuration refused) and Reload of a
 * configuration file; the service mode feature of a connected multiviewer.
 */
class MultiviewerToolJobsTest {

    @TempDir
    Path dir;

    @Test
    void panelsAndTaskPanesAreRegistered() {
        final Map<String, List<PanelProvider>> groups = PanelProviderUtility.getInstance().getPanelProvidersGrouped();
        assertAll(
                () -> assertTrue(has(groups.get(SystemProvider.GROUP_ID_SYSTEM), SystemProvider.NetworkPanelProvider.class)),
                () -> assertTrue(has(groups.get("DefinitionProvider.Definition"), DefinitionInputProvider.InputPanelProvider.class)),
                () -> assertTrue(has(groups.get("TaskPane.Administration"), FirmwareProvider.UpdateFirmwarePanelProvider.class)),
                () -> assertTrue(has(groups.get("TaskPane.Administration"), DeviceStatusProvider.UpdateFirmwarePanelProvider.class)),
                () -> assertTrue(has(groups.get("TaskPane.Administration"), ActivateProvider.ActivateConfigPanelProvider.class)),
                () -> assertTrue(has(Lookup.getDefault().lookupAll(TaskPaneProvider.class), SystemProvider.TaskPane.class)));
    }

    @Test
    void saveOpenReloadAndSaveUnencrypted() throws Exception {
        final String file = dir.resolve("lab.dmc").toString();
        final MultiviewerConfigDataModel model = new MultiviewerConfigDataModel();
        model.initDefaults();
        model.getConfigData().getInputData(0).initDefaults();
        model.getConfigData().getInputData(0).setName("Studio");
        // only active records go into the file
        model.getConfigData().getInputData(0).setStatus(Integer.MIN_VALUE);
        model.writeFile(file);
        // saved encrypted: marked by two 0xff bytes
        assertEquals((byte) 0xff, Files.readAllBytes(Path.of(file))[0]);

        final MultiviewerConfigDataModel opened = new MultiviewerConfigDataModel();
        opened.readFile(file);
        assertEquals("Studio", opened.getConfigData().getInputData(0).getName());
        // Reload reads the file again: an edit not saved is gone
        opened.getConfigData().getInputData(0).setName("Changed");
        opened.readFile(file);
        assertEquals("Studio", opened.getConfigData().getInputData(0).getName());

        System.setProperty("ConfigFilesUnencrypted", "true");
        try {
            model.writeFile(file);
        } finally {
            System.clearProperty("ConfigFilesUnencrypted");
        }
        final byte[] plain = Files.readAllBytes(Path.of(file));
        assertNotEquals((byte) 0xff, plain[0]);
        assertEquals(0x08, plain[0], "version V01.08 in the clear");
        opened.readFile(file);
        assertEquals("Studio", opened.getConfigData().getInputData(0).getName());
        // Open refuses a file that is no configuration
        Files.writeString(Path.of(file), "no configuration");
        assertThrows(ConfigException.class, () -> new MultiviewerConfigDataModel().readFile(file));
    }

    @Test
    void serviceModeIsOfferedForAConnectedMultiviewerOnly() {
        assertTrue(has(Lookup.getDefault().lookupAll(FeatureProvider.class), ServiceModeFeatureProvider.class));
        final ServiceModeFeatureProvider provider = new ServiceModeFeatureProvider();
        assertNull(provider.getFeature(holding(new MultiviewerConfigDataModel())));
        final Object feature = provider.getFeature(holding(new MultiviewerSwitchDataModel()));
        assertTrue(feature instanceof ServiceModeFeature && !((ServiceModeFeature) feature).isServiceMode());
    }

    /** A lookup holding the model, as a tab's lookup does. */
    private static LookupModifiable holding(final Object model) {
        final LookupModifiable lm = new RefreshNodeService(RefreshNodeService.Mode.STATUS);
        lm.addLookupItem(model);
        return lm;
    }

    private static boolean has(final java.util.Collection<?> all, final Class<?> type) {
        return all != null && all.stream().anyMatch(type::isInstance);
    }
}
