/*
 * Round-trips configuration units through CSV files. Each test builds a configuration from
 * TeraToolFixture and writes it with a CSV exporter into a temporary directory. It then reads the
 * file into a second model with the matching importer and checks what arrived there. The two
 * export helpers share that directory and write windows-1252, the charset the tests read with and
 * the one set as default before any test runs. Some tests edit the exported text or write a file
 * by hand between export and import. Failing imports must throw an IOException and leave the
 * target without the partial result.
 */
package de.welberen.draco.tera.configurationtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.configurationtool.actions.utils.TeraCsvExport;
import de.welberen.draco.tera.configurationtool.actions.utils.TeraCsvImExportConsole;
import de.welberen.draco.tera.configurationtool.actions.utils.TeraCsvImExportCpu;
import de.welberen.draco.tera.configurationtool.actions.utils.TeraCsvImExportExtender;
import de.welberen.draco.tera.configurationtool.actions.utils.TeraCsvImExportUserFavorites;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Export and File > Import of consoles as CSV, through the registered im-/exporters.
 */
class TeraCsvJobsTest {

    /**
     * JUnit injects a fresh directory for each test, so exported and hand-written CSV files of one
     * test are never seen by another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void charset() {
        // Matches the charset the export helper writes and the tests read with, so the
        // im-/exporters run with the same default charset as the application sets at start.
        System.setProperty("default.charset", "windows-1252");
    }

    private Path export(final TeraConfigDataModel model, final String name) throws IOException {
        // Console export is the default, so the console tests pass only a model and a file name.
        return export(model, name, new TeraCsvImExportConsole.Export());
    }

    /**
     * Creates the file in the temporary directory and returns its path. The try-with-resources
     * closes and flushes the buffered writer before the path is handed to an importer, which would
     * otherwise read a truncated file.
     */
    private Path export(final TeraConfigDataModel model, final String name, final TeraCsvExport exporter) throws IOException {
        final Path file = dir.resolve(name);
        try (Writer writer = Files.newBufferedWriter(file, Charset.forName("windows-1252"))) {
            exporter.performExport(model, writer);
        }
        return file;
    }

    @Test
    void exportedConsolesImportIntoAnotherConfiguration() throws Exception {
        final Path csv = export(TeraToolFixture.newConfiguration(), "consoles.csv");
        final String text = Files.readString(csv, Charset.forName("windows-1252"));
        assertTrue(text.startsWith("# Flavor:de.switch.console"), text);
        assertTrue(text.contains("3001,Desk 1"), text);

        // The target is a separate default model, so every console it holds afterwards came from
        // the file; joining all active names checks there is exactly one, named Desk 1.
        final TeraConfigDataModel target = new TeraConfigDataModel();
        target.initDefaults();
        new TeraCsvImExportConsole.Import().performImport(target, csv.toFile());
        assertEquals("Desk 1", target.getConfigDataManager().getActiveConsoles().stream()
                .map(ConsoleData::getName).collect(Collectors.joining(",")));
    }

    @Test
    void aConsoleForcedToLogInButNotToScanKeepsBothFlags() throws Exception {
        final TeraConfigDataModel source = TeraToolFixture.newConfiguration();
        final ConsoleData desk = source.getConfigDataManager().getActiveConsoles().iterator().next();
        // Login and scan get opposite values, so a swap of the two columns or one shared column
        // would show as a wrong pair after the round trip.
        desk.setStatusForceLogin(true);
        desk.setStatusForceScan(false);
        final Path csv = export(source, "consoles.csv");

        final TeraConfigDataModel target = new TeraConfigDataModel();
        target.initDefaults();
        new TeraCsvImExportConsole.Import().performImport(target, csv.toFile());
        final ConsoleData imported = target.getConfigDataManager().getActiveConsoles().iterator().next();
        // Both flags are compared as one list, so a failure reports both values at once.
        assertEquals(List.of(true, false), List.of(imported.isStatusForceLogin(), imported.isStatusForceScan()));
    }

    @Test
    void importRefusesAFileOfAnotherKindOrWithUnknownColumns() throws Exception {
        final TeraConfigDataModel target = new TeraConfigDataModel();
        target.initDefaults();
        final Path consoles = export(TeraToolFixture.newConfiguration(), "consoles.csv");
        // a console file offered to the CPU import
        assertThrows(IOException.class, () -> new TeraCsvImExportCpu.Import().performImport(target, consoles.toFile()));

        // This file carries the right console flavour header but a column row naming a column the
        // importer doesn't know, so it must fail as well.
        final Path wrongColumns = dir.resolve("wrong.csv");
        Files.writeString(wrongColumns, "# Flavor:de.switch.console\nID,Colour\n3002,red\n");
        assertThrows(IOException.class, () -> new TeraCsvImExportConsole.Import().performImport(target, wrongColumns.toFile()));
        // Neither refused file may leave an active console in the target.
        assertTrue(target.getConfigDataManager().getActiveConsoles().isEmpty());
    }

    @Test
    void userFavouritesInTheFirstTwoSlotsComeBackInTheirSlots() throws Exception {
        final TeraConfigDataModel source = TeraToolFixture.newConfiguration();
        final TeraConfigDataModel target = TeraToolFixture.newConfiguration();
        // Both models get the same CPU 1002, so the favourites exported from the source can be
        // resolved by ID in the target.
        for (TeraConfigDataModel model : List.of(source, target)) {
            final CpuData cpu = model.getConfigDataManager().getFreeCpu();
            cpu.setId(1002);
            cpu.setName("Edit PC");
            cpu.setStatusActive(true);
        }
        // the admin user every new configuration has
        final UserData admin = source.getConfigDataManager().getActiveUsers().iterator().next();
        // Slot 0 gets the new CPU and slot 1 CPU 1001, which the fixture names Studio PC, so a
        // lost slot order would swap the two names below.
        admin.setFavoriteData(0, source.getConfigDataManager().getCpuData4ID(1002));
        admin.setFavoriteData(1, source.getConfigDataManager().getCpuData4ID(1001));
        final Path csv = export(source, "favourites.csv", new TeraCsvImExportUserFavorites.Export());

        // The target already holds the admin user and both CPUs, so the import only has to set the
        // favourites in the same slots.
        new TeraCsvImExportUserFavorites.Import().performImport(target, csv.toFile());
        final UserData imported = target.getConfigDataManager().getActiveUsers().iterator().next();
        assertEquals("Edit PC", imported.getFavoriteData(0).getName());
        assertEquals("Studio PC", imported.getFavoriteData(1).getName());
    }

    @Test
    void aUniCombiExtenderKeepsItsTypeThroughExportAndImport() throws Exception {
        final TeraConfigDataModel source = TeraToolFixture.newConfiguration();
        final ExtenderData extender = source.getConfigDataManager().getFreeExtender();
        extender.setId(2101);
        extender.setName("Uni 1");
        // The type value is written as it is and must come back unchanged when the extender is
        // looked up by its ID 2101 in the new model.
        extender.setType(4194368);
        extender.setStatusActive(true);
        final Path csv = export(source, "extenders.csv", new TeraCsvImExportExtender.Export());

        final TeraConfigDataModel target = new TeraConfigDataModel();
        target.initDefaults();
        new TeraCsvImExportExtender.Import().performImport(target, csv.toFile());
        assertEquals(4194368, target.getConfigDataManager().getExtenderDataById(2101).getType());
    }

    @Test
    void aRowThatFailsLeavesNoExtenderLinkedToItsConsole() throws Exception {
        final String[] lines = Files.readString(export(TeraToolFixture.newConfiguration(), "consoles.csv"),
                Charset.forName("windows-1252")).split("\r?\n");
        // the row of Desk 1: extender column 1 names extender 2101, column 2 is no number
        final int row = List.of(lines).indexOf(List.of(lines).stream().filter(l -> l.startsWith("3001,")).findFirst().get());
        // The limit of -1 keeps trailing empty cells, so the row is joined again with the same
        // number of columns it had.
        final String[] cells = lines[row].split(",", -1);
        cells[11] = "2101";
        cells[12] = "abc";
        lines[row] = String.join(",", cells);
        final Path csv = dir.resolve("failing.csv");
        // The lines are joined with plain newlines; the split above accepted both CRLF and LF
        // endings.
        Files.writeString(csv, String.join("\n", lines), Charset.forName("windows-1252"));

        final TeraConfigDataModel target = new TeraConfigDataModel();
        target.initDefaults();
        // Extender 2101 exists and is committed in the target before the import, so the row's
        // first extender cell names a real extender that could be linked before the next cell
        // fails.
        final ExtenderData extender = target.getConfigDataManager().getFreeExtender();
        extender.setId(2101);
        extender.setType(1 << 16);   // a console extender
        extender.setStatusActive(true);
        extender.commit();
        assertThrows(IOException.class, () -> new TeraCsvImExportConsole.Import().performImport(target, csv.toFile()));
        // After the IOException the extender must hold no console: any link made while the row was
        // read must not outlast the failed row.
        assertNull(target.getConfigDataManager().getExtenderDataById(2101).getConsoleData());
    }

    @Test
    void anExtenderImportedOntoANewCpuLeavesItsFormerCpu() throws Exception {
        final TeraConfigDataModel source = TeraToolFixture.newConfiguration();
        final TeraConfigDataModel target = TeraToolFixture.newConfiguration();
        // Both models get extender 2001, so the CPU file exported from the source refers to an
        // extender the target already has.
        for (TeraConfigDataModel model : List.of(source, target)) {
            final ExtenderData extender = model.getConfigDataManager().getFreeExtender();
            extender.setId(2001);
            extender.setType(1);   // a CPU extender
            extender.setStatusActive(true);
        }
        // In the source, CPU 1001 becomes 1005, Edit PC, with the extender in slot 0. In the
        // target, CPU 1001 holds the same extender, with the link set on both sides and one port.
        final CpuData edit = source.getConfigDataManager().getCpuData4ID(1001);
        edit.setId(1005);
        edit.setName("Edit PC");
        edit.setExtenderData(0, source.getConfigDataManager().getExtenderDataById(2001));
        final CpuData studio = target.getConfigDataManager().getCpuData4ID(1001);
        studio.setExtenderData(0, target.getConfigDataManager().getExtenderDataById(2001));
        target.getConfigDataManager().getExtenderDataById(2001).setCpuData(studio);
        studio.setPorts(1);
        // Committing records the link to the studio CPU in the target before the import moves the
        // extender.
        target.commit(Threshold.ALL);
        final Path csv = export(source, "cpus.csv", new TeraCsvImExportCpu.Export());

        // After import, extender 2001 must belong to the imported Edit PC. The former CPU's slot 0
        // must be empty and its port count back to 0.
        new TeraCsvImExportCpu.Import().performImport(target, csv.toFile());
        assertEquals("Edit PC", target.getConfigDataManager().getExtenderDataById(2001).getCpuData().getName());
        assertNull(studio.getExtenderData(0));
        assertEquals(0, studio.getPorts());
    }
}
