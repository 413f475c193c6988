/*
 * Runs the file jobs on the model. Configurations from TeraToolFixture are written to a .dtc file
 * in a temporary directory and read back into a fresh TeraConfigDataModel, and the tests check
 * which units and links survive. Two tests reach code the UI normally drives: the DSD import
 * feature and the Assign to wizard are called through reflection. The choices the wizard's steps
 * would store are put into a WizardDescriptor by hand. Text that is no configuration, an empty
 * path and a missing file must each make readFile throw ConfigException.
 */
package de.welberen.draco.tera.configurationtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.actions.utils.DsdImportFeature;
import de.welberen.draco.tera.configurationtool.actions.utils.DsdImportFeatureProvider;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig.IpSessionAssignToWizardAction;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

/**
 * New, Save, Save As, Open and DSD import of a configuration file, as the file actions run them on the model.
 */
class TeraFileJobsTest {

    /**
     * JUnit injects a fresh directory for each test, so the .dtc files of different tests never
     * meet.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void charset() {
        // set by the application at start
        System.setProperty("default.charset", "windows-1252");
    }

    @Test
    void newConfigurationWithConsolesSavesAndOpensAgain() throws Exception {
        // File > New sizes the console arrays and the file version from one version, so a
        // configuration with an active console can be written (favourites are written per version).
        final TeraConfigDataModel model = TeraToolFixture.newConfiguration();
        // All fixture changes are committed before writeFile; the reopened model must then show
        // console 3001 named Desk 1.
        model.commit(Threshold.ALL);
        final Path file = dir.resolve("desk.dtc");
        model.writeFile(file.toString());

        // Opening into a new model without initDefaults checks that readFile alone builds the
        // consoles from the file.
        final TeraConfigDataModel opened = new TeraConfigDataModel();
        opened.readFile(file.toString());
        final ConsoleData console = opened.getConfigDataManager().getActiveConsoles().iterator().next();
        assertEquals("Desk 1", console.getName());
        assertEquals(3001, console.getId());
    }

    @Test
    void aCpuExtenderSlotKeepsItsExtenderAndCpuIndexThroughSaveAndOpen() throws Exception {
        // A CPU's extender word holds the extender in its low half and the CPU index in its high half.
        final TeraConfigDataModel model = TeraToolFixture.newConfiguration();
        // A free extender with ID 1101 goes into slot 0 of the first active CPU, together with CPU
        // index 2. Both halves of the slot's word then carry a value that a lost or swapped half
        // would change.
        final ExtenderData extender = model.getConfigDataManager().getFreeExtender();
        extender.setId(1101);
        extender.setStatusActive(true);
        final CpuData cpu = model.getConfigDataManager().getActiveCpus().iterator().next();
        cpu.setExtenderData(0, extender);
        cpu.setCpuIndex(0, 2);
        model.commit(Threshold.ALL);
        final Path file = dir.resolve("studio.dtc");
        model.writeFile(file.toString());

        final TeraConfigDataModel opened = new TeraConfigDataModel();
        opened.readFile(file.toString());
        final CpuData openedCpu = opened.getConfigDataManager().getActiveCpus().iterator().next();
        assertEquals(2, openedCpu.getCpuIndex(0));
        assertEquals(1101, openedCpu.getExtenderData(0).getId());
    }

    @Test
    void aCpuThatLeftASessionIsDroppedFromItWhenTheFileIsOpenedAgain() throws Exception {
        final TeraConfigDataModel model = TeraToolFixture.newConfiguration();
        final CpuData host = model.getConfigDataManager().getCpuData4ID(1001);
        final CpuData[] sessions = new CpuData[2];
        // CPUs 1002 and 1003 become sessions of host 1001 only through their own switch CPU link.
        // The host's session list is never set here, so its two entries after open come from what
        // the file holds.
        for (int i = 0; i < 2; i++) {
            sessions[i] = model.getConfigDataManager().getFreeCpu();
            sessions[i].setId(1002 + i);
            sessions[i].setStatusActive(true);
            sessions[i].setSwitchCpuData(host);
        }
        final Path file = dir.resolve("sessions.dtc");
        model.writeFile(file.toString());
        final TeraConfigDataModel opened = new TeraConfigDataModel();
        opened.readFile(file.toString());
        assertEquals(2, opened.getConfigDataManager().getCpuData4ID(1001).getSessionDatas().size());

        // 1002 is unlinked and the file is written again, then read into the same opened model.
        // Only 1003 may remain, so a second readFile must not keep a session from the first.
        sessions[0].setSwitchCpuData(null);
        model.writeFile(file.toString());
        opened.readFile(file.toString());
        assertEquals(List.of(1003), opened.getConfigDataManager().getCpuData4ID(1001).getSessionDatas().stream()
                .map(CpuData::getId).collect(Collectors.toList()));
    }

    @Test
    void openRefusesAFileThatIsNoConfiguration() throws Exception {
        final Path bogus = dir.resolve("notes.dtc");
        Files.writeString(bogus, "not a configuration");
        final TeraConfigDataModel model = new TeraConfigDataModel();
        // readFile must fail with error -1 for text that is no configuration.
        assertEquals(-1, assertThrows(ConfigException.class, () -> model.readFile(bogus.toString())).getError());
        // Open shows the error and closes the tab, as the model holds no part of a configuration
        assertTrue(model.getConfigData().getDataParts().isEmpty());
        // An empty path and a path to a file that doesn't exist must fail the same way, each on a
        // fresh model.
        assertThrows(ConfigException.class, () -> new TeraConfigDataModel().readFile(""));
        assertThrows(ConfigException.class, () -> new TeraConfigDataModel().readFile(dir.resolve("missing.dtc").toString()));
    }

    @Test
    void dsdImportCreatesTheUnitsAndExtendersOfAZippedListThatSaveKeeps() throws Exception {
        final TeraConfigDataModel model = TeraToolFixture.newConfiguration();
        final Path zip = dir.resolve("plant.zip");
        // Builds a zip with one JSON entry listing two mainboard slots: extender 1101 with device
        // type L named Studio 2, and extender 3101 with device type R named Desk 2. The assertions
        // expect the first under a CPU and the second under a console.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("plant.json"));
            out.write(("{\"products\":{\"extender\":[{\"subProducts\":{\"slot\":["
                    + "{\"extenderId\":\"1101\",\"customName\":\"Studio 2\",\"productData\":{\"productSlotType\":\"mainboard\",\"deviceType\":\"L\"}},"
                    + "{\"extenderId\":\"3101\",\"customName\":\"Desk 2\",\"productData\":{\"productSlotType\":\"mainboard\",\"deviceType\":\"R\"}}]}}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // File > DSD import: the feature of the tab; its wizard hands the chosen file to importFile
        final DsdImportFeature dsd = (DsdImportFeature) new DsdImportFeatureProvider().getFeature(new TeraToolFixture(model));
        assertTrue(dsd.canImport());
        // importFile is reached through getDeclaredMethod and setAccessible because the wizard
        // that would call it is not run.
        final Method importFile = dsd.getClass().getDeclaredMethod("importFile", File.class);
        importFile.setAccessible(true);
        importFile.invoke(dsd, zip.toFile());
        final Path file = dir.resolve("plant.dtc");
        // Saving and reopening checks that the created units and their extender links are written
        // to the file, not only held in memory.
        model.writeFile(file.toString());

        final TeraConfigDataModel opened = new TeraConfigDataModel();
        opened.readFile(file.toString());
        final ConfigDataManager units = opened.getConfigDataManager();
        assertEquals("Studio 2", units.getExtenderDataById(1101).getCpuData().getName());
        assertEquals("Desk 2", units.getExtenderDataById(3101).getConsoleData().getName());
    }

    @Test
    void assignToWithTheSoundSettingCopiesSoundAndLeavesFullScreenAlone() throws Exception {
        final TeraConfigDataModel model = TeraToolFixture.newConfiguration();
        // Two active remotes: the source has sound on, the target has sound and full screen off.
        // Copying only the sound setting turns the target's sound on and leaves its full screen
        // off.
        final RemoteData source = model.getConfigDataManager().getFreeRemote();
        source.setStatusActive(true);
        source.setSoundEnabled(true);
        final RemoteData target = model.getConfigDataManager().getFreeRemote();
        target.setStatusActive(true);
        target.setSoundEnabled(false);
        target.setFullScreen(false);
        // The selection holds the source remote, whose settings the wizard copies to the assigned
        // remotes.
        final ObjectReference<RemoteData> selected = new ObjectReference<>();
        selected.setObjects(List.of(source));
        // the wizard of Assign to..., finished with the settings and the remotes its two steps store
        final IpSessionAssignToWizardAction action = new IpSessionAssignToWizardAction(null, new TeraToolFixture(model), selected);
        // getWizardIterator is looked up and invoked by reflection to get the iterator the action
        // would show.
        final Method wizardIterator = IpSessionAssignToWizardAction.class.getDeclaredMethod("getWizardIterator");
        wizardIterator.setAccessible(true);
        final ProgressInstantiatingWizardIterator wizard = (ProgressInstantiatingWizardIterator) wizardIterator.invoke(action);
        final WizardDescriptor data = new WizardDescriptor(wizard);
        // Each choice is stored under the class name of the panel that would make it: only Sound
        // as the setting, and the target remote as the only assignee.
        data.putProperty(AbstractSelectSettingsWizardPanel.class.getName(), List.of("Sound"));
        data.putProperty(AbstractAssignToWizardPanel.class.getName(), List.of(target));
        // initialize hands the filled descriptor to the iterator before instantiate performs the
        // assignment under a progress handle.
        wizard.initialize(data);
        wizard.instantiate(ProgressHandle.createHandle("Assign to"));
        assertTrue(target.isSoundEnabled());
        assertFalse(target.isFullScreen());
    }
}
