package de.welberen.draco.tera.configurationtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.tera.configurationtool.actions.utils.TeraCsvImExportConsole;
import de.welberen.draco.tera.configurationtool.actions.utils.TeraCsvImExportCpu;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Export and File > Import of consoles as CSV, through the registered im-/exporters.
 */
class TeraCsvJobsTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void charset() {
        System.setProperty("default.charset", "windows-1252");
    }

    private Path export(final TeraConfigDataModel model, final String name) throws IOException {
        final Path file = dir.resolve(name);
        try (Writer writer = Files.newBufferedWriter(file, Charset.forName("windows-1252"))) {
            new TeraCsvImExportConsole.Export().performExport(model, writer);
        }
        return file;
    }

    @Test
    void exportedConsolesImportIntoAnotherConfiguration() throws Exception {
        final Path csv = export(TeraToolFixture.newConfiguration(), "consoles.csv");
        final String text = Files.readString(csv, Charset.forName("windows-1252"));
        assertTrue(text.startsWith("# Flavor:de.switch.console"), text);
        assertTrue(text.contains("3001,Desk 1"), text);

        final TeraConfigDataModel target = new TeraConfigDataModel();
        target.initDefaults();
        new TeraCsvImExportConsole.Import().performImport(target, csv.toFile());
        assertEquals("Desk 1", target.getConfigDataManager().getActiveConsoles().stream()
                .map(ConsoleData::getName).collect(Collectors.joining(",")));
    }

    @Test
    void importRefusesAFileOfAnotherKindOrWithUnknownColumns() throws Exception {
        final TeraConfigDataModel target = new TeraConfigDataModel();
        target.initDefaults();
        final Path consoles = export(TeraToolFixture.newConfiguration(), "consoles.csv");
        // a console file offered to the CPU import
        assertThrows(IOException.class, () -> new TeraCsvImExportCpu.Import().performImport(target, consoles.toFile()));

        final Path wrongColumns = dir.resolve("wrong.csv");
        Files.writeString(wrongColumns, "# Flavor:de.switch.console\nID,Colour\n3002,red\n");
        assertThrows(IOException.class, () -> new TeraCsvImExportConsole.Import().performImport(target, wrongColumns.toFile()));
        assertTrue(target.getConfigDataManager().getActiveConsoles().isEmpty());
    }
}
