/*
 * Opens configuration panels and builds PDF reports headlessly, the way the main window would.
 * Swing work runs on the event dispatch thread through onEdt, which rethrows on the test thread
 * whatever the work threw. Panels find the current tab through the WindowManager singleton, so
 * currentTab replaces its static instance with a TabWindowManager serving the tab's lookup. The
 * original instance is saved before the tests and put back after them. Panels that build their
 * content when first shown get it from show, which calls their component listeners directly.
 */
package de.welberen.draco.tera.configurationtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.report.pdf.ContentEvent;
import de.welberen.draco.common.report.pdf.PdfUtils;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.common.ui.theme.UIDark;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.report.ReportConstants;
import de.welberen.draco.tera.common.report.ReportGenerator;
import de.welberen.draco.tera.configurationtool.panels.configuration.SystemProvider;
import de.welberen.draco.tera.configurationtool.panels.configuration.network.JPanelNetwork;
import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetButton;
import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetsTableModel;
import de.welberen.draco.tera.configurationtool.panels.definition.console.ConsoleDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.licence.JPanelLicense;
import de.welberen.draco.tera.configurationtool.panels.licence.LicenseProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.ip.extender.JPanelIpExtender;
import de.welberen.draco.tera.ip.gateway.JPanelIpIoBoard;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.io.ByteArrayOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

/**
 * The configuration panels a new file offers, opened as the task pane opens them, the PDF report
 * of a configuration, the licence rule of the network panel and the licence panel of a switch.
 */
class TeraPanelsTest {

    /**
     * JUnit injects a fresh directory for each test for the report and preset files.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void setUp() throws Exception {
        // Headless mode lets components be built without a display. It is set before the first
        // Swing call below, as AWT reads it when it starts.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("default.charset", "windows-1252");
        // the colours and fonts the main window loads at start
        SwingUtilities.invokeAndWait(UIDark::loadDefaults);
    }

    /**
     * Lets onEdt accept work that throws checked exceptions, which a Runnable cannot.
     */
    private interface UiWork {
        void run() throws Exception;
    }

    /** Builds and reads the panels on the event dispatch thread, as the program does: Nimbus is not thread safe. */
    private static void onEdt(final UiWork work) throws Exception {
        // A one-element array carries the failure out of the lambda, whose captured locals must be
        // effectively final.
        final Throwable[] failure = new Throwable[1];
        // invokeAndWait returns only after the work has run, so the failure slot is filled before
        // it is read below.
        SwingUtilities.invokeAndWait(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        // Errors, including AssertionError from failed assertions, are rethrown unchanged.
        // Anything else can only be an Exception, since UiWork.run declares nothing wider.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    /**
     * Holds the WindowManager instance present before any test, so restoreWindowManager can put it
     * back after currentTab replaced it.
     */
    private static Object previousWindowManager;

    /** The main window's window manager, which hands the panels the lookup of the current tab. */
    private static final class TabWindowManager extends WindowManager {
        private final Lookup lookup;

        TabWindowManager(final Lookup lookup) {
            this.lookup = lookup;
        }

        @Override
        public Lookup getLookup() {
            return lookup;
        }
    }

    /**
     * Sets the static instance by reflection; from then on the installed manager returns this
     * tab's lookup, until the next call or the restore after all tests.
     */
    private static void currentTab(final TeraToolFixture tab) throws ReflectiveOperationException {
        final Field instance = WindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new TabWindowManager(tab.getLookup()));
    }

    /**
     * Both BeforeAll methods run before any test, so the original instance is saved before a test
     * replaces it.
     */
    @BeforeAll
    static void keepWindowManager() throws ReflectiveOperationException {
        final Field instance = WindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        previousWindowManager = instance.get(null);
    }

    @AfterAll
    static void restoreWindowManager() throws ReflectiveOperationException {
        final Field instance = WindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, previousWindowManager);
    }

    /** Fires the first "shown" event, which builds a task pane panel's content. */
    private static void show(final Component panel) {
        // Each listener gets a new COMPONENT_SHOWN event; the panel is never made visible, only
        // its listeners are called.
        for (var listener : panel.getComponentListeners()) {
            listener.componentShown(new ComponentEvent(panel, ComponentEvent.COMPONENT_SHOWN));
        }
    }

    /**
     * Collects tab titles depth first. For a JTabbedPane only its titles are taken and its
     * children are not searched; every other container is searched recursively.
     */
    private static List<String> tabTitles(final Container container) {
        final List<String> titles = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (c instanceof JTabbedPane) {
                final JTabbedPane tabs = (JTabbedPane) c;
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    titles.add(tabs.getTitleAt(i));
                }
            } else if (c instanceof Container) {
                titles.addAll(tabTitles((Container) c));
            }
        }
        return titles;
    }

    @Test
    void everyPanelOfANewConfigurationOpens() throws Exception {
        onEdt(() -> {
            final TeraToolFixture tab = new TeraToolFixture(TeraToolFixture.newConfiguration());
            currentTab(tab);
            final Set<String> opened = new TreeSet<>();
            // Goes through every registered PanelProvider and opens only those from the
            // configuration tool package that are granted.
            for (PanelProvider provider : Lookup.getDefault().lookupAll(PanelProvider.class)) {
                final boolean teraPanel = provider.getClass().getName().startsWith("de.welberen.draco.tera.configurationtool.");
                // A provider is granted when its token is the full-configuration token or one of
                // its child tokens. Each alternative tests instanceof before casting.
                final boolean granted = provider instanceof TokenProvider
                        && ConfigurationToolToken.FULL_CONFIGURATION.getChildTokens().contains(((TokenProvider) provider).getToken())
                        || provider instanceof TokenProvider && ((TokenProvider) provider).getToken() == ConfigurationToolToken.FULL_CONFIGURATION;
                if (teraPanel && granted) {
                    final JPanel panel = provider.createPanel(tab);
                    // A provider returns null for a tab it does not serve; such panels are not
                    // counted.
                    if (panel != null) {
                        // these three build content that needs the running main window (its connect
                        // action, its tab panel, a display); they are opened under Xvfb instead
                        if (!Set.of("SYSTEM_MATRIX_GRID", "PRESETS", "DEFINITION_CONSOLE").contains(panel.getName())) {
                            show(panel);
                        }
                        // The three panels that are not shown are still recorded, so the check
                        // below still requires them to be created.
                        opened.add(panel.getName());
                    }
                }
            }
            // containsAll tolerates extra panels: only the twelve names listed must be among those
            // opened.
            assertTrue(opened.containsAll(List.of("SYSTEM_SYSTEMDATA", "SYSTEM_ACCESS", "SYSTEM_SWITCH", "SYSTEM_NETWORK",
                    "SYSTEM_DATEANDTIME", "SYSTEM_MATRIX_GRID", "DEFINITION_CONSOLE", "DEFINITION_CPU_OVERVIEW",
                    "DEFINITION_EXTENDER", "DEFINITION_USER_OVERVIEW", "EXTENDED_SWITCH", "PRESETS")), opened.toString());
        });
    }

    @Test
    void reportOfAConfigurationIsAPdf() throws Exception {
        onEdt(() -> {
            UIManager.put("InfoLogo", ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/resources/info.png", false));
            final TeraToolFixture tab = new TeraToolFixture(TeraToolFixture.newConfiguration());
            final Path pdf = dir.resolve("report.pdf");
            // every content the report wizard offers for a file (the matrix view needs a switch)
            PdfUtils.createPdf(pdf.toString(), new ReportGenerator(tab,
                    new ArrayList<>(EnumSet.complementOf(EnumSet.of(ReportConstants.Content.MATRIX_VIEW)))));
            // A PDF file begins with the bytes %PDF, so the first four bytes show that a PDF was
            // written, without parsing it.
            assertEquals("%PDF", new String(Files.readAllBytes(pdf), 0, 4));
        });
    }

    @Test
    void reportIndexNamesEveryChapterEvenWhenItOnlyHoldsTheMissingNote() throws Exception {
        onEdt(() -> {
            // a new file has no CPU groups, user groups or IP sessions
            final ReportGenerator report = new ReportGenerator(new TeraToolFixture(TeraToolFixture.newConfiguration()),
                    new ArrayList<>(EnumSet.of(ReportConstants.Content.CPU_GROUPS, ReportConstants.Content.USER_GROUPS,
                            ReportConstants.Content.IP_SESSION_CONFIG, ReportConstants.Content.USER)));
            // the pass that PdfUtils lays out to number the index; the chapter list is added again after it
            final ContentEvent event = new ContentEvent();
            // A throwaway document written into memory, with the ContentEvent as its page event so
            // its index collects the chapter titles met during layout.
            final Document content = new Document();
            PdfWriter.getInstance(content, new ByteArrayOutputStream()).setPageEvent(event);
            content.open();
            report.addContent(content);
            content.close();
            // Four contents were requested, so four chapters are expected, although three of them
            // hold only the missing note on a new file.
            assertEquals(4, report.getChapterList().size());
            for (Chapter chapter : report.getChapterList()) {
                // Each chapter's title must be a key of the index the event built.
                assertTrue(event.getIndex().containsKey(chapter.getTitle().getContent()), chapter.getTitle().getContent() + " " + event.getIndex());
            }
        });
    }

    @Test
    void ipGatewayAndIpExtenderPanelsAreFoundUnderTheirOwnIds() throws Exception {
        onEdt(() -> {
            // The IP panels are made for a default switch model installed as the current tab. Each
            // panel's name must equal its NAME constant, and the panel ID registry must map that
            // name back to its class.
            final TeraSwitchDataModel device = new TeraSwitchDataModel();
            device.initDefaults();
            final TeraToolFixture tab = new TeraToolFixture(device);
            currentTab(tab);
            assertEquals(JPanelIpIoBoard.NAME, new SystemProvider.IpIoBoardProvider().createPanel(tab).getName());
            assertEquals(JPanelIpExtender.NAME, new SystemProvider.IpExtenderProvider().createPanel(tab).getName());
            assertEquals(JPanelIpIoBoard.class, ObjectToPanelProvider.PanelIdManager.get(JPanelIpIoBoard.NAME));
            assertEquals(JPanelIpExtender.class, ObjectToPanelProvider.PanelIdManager.get(JPanelIpExtender.NAME));
        });
    }

    @Test
    void networkPanelKeepsSyslogAndSnmpClosedWithoutTheirLicence() throws Exception {
        onEdt(() -> {
            final TeraConfigDataModel file = TeraToolFixture.newConfiguration();
            final TeraToolFixture fileTab = new TeraToolFixture(file);
            currentTab(fileTab);
            // For a file configuration the network panel must offer the Syslog and SNMP tabs.
            final JPanelNetwork offline = new JPanelNetwork(fileTab);
            show(offline);
            assertTrue(tabTitles(offline).containsAll(List.of("Syslog", "SNMP")), tabTitles(offline).toString());

            final TeraSwitchDataModel device = new TeraSwitchDataModel();
            device.initDefaults();
            // Confirms that the default switch has neither licence, so the checks below run
            // against a switch without either.
            assertFalse(device.getLicenseData().hasLicenseSnmp() || device.getLicenseData().hasLicenseSyslog());
            final TeraToolFixture deviceTab = new TeraToolFixture(device);
            currentTab(deviceTab);
            // Built only after currentTab switched to the device tab, so the panel reads the
            // switch's licence data.
            final JPanelNetwork online = new JPanelNetwork(deviceTab);
            show(online);
            assertFalse(tabTitles(online).contains("Syslog"), tabTitles(online).toString());
            assertFalse(tabTitles(online).contains("SNMP"), tabTitles(online).toString());
        });
    }

    @Test
    void licencePanelIsOfferedForAConnectedSwitchOnly() throws Exception {
        onEdt(() -> {
            // Finds the licence provider among all registered providers; orElseThrow fails the
            // test if it is not registered.
            final PanelProvider licence = Lookup.getDefault().lookupAll(PanelProvider.class).stream()
                    .filter(LicenseProvider.LicencePanelProvider.class::isInstance).findFirst().orElseThrow();
            assertEquals(ConfigurationToolToken.SWITCH_CONNECTED, ((TokenProvider) licence).getToken());
            final TeraSwitchDataModel device = new TeraSwitchDataModel();
            device.initDefaults();
            assertEquals(JPanelLicense.NAME, licence.createPanel(new TeraToolFixture(device)).getName());
            // For a file configuration the provider returns null, so no licence panel is offered.
            assertNull(licence.createPanel(new TeraToolFixture(TeraToolFixture.newConfiguration())));
        });
    }

    @Test
    void assignmentIsKeptWhenTheDialogHoldingThePanelCloses() throws Exception {
        onEdt(() -> {
            final AssignmentPanel<String> panel = new AssignmentPanel<>();
            panel.getModel().setAllObjects(List.of("CPU 1", "CPU 2"));
            panel.getModel().setAssignedObjects(List.of("CPU 2"));
            // what disposing the dialog does to its content before the caller reads the model
            panel.removeNotify();
            // Compared as sets, so the order in which the model returns the assigned objects is
            // not checked.
            assertEquals(Set.of("CPU 2"), Set.copyOf(panel.getModel().getAssignedObjects()));
        });
    }

    @Test
    void closedConsoleTableIsNoLongerHeldByTheConfiguration() throws Exception {
        final TeraConfigDataModel file = TeraToolFixture.newConfiguration();
        ConsoleDataTableModel table = new ConsoleDataTableModel(file);
        // destroy runs before the only strong reference is dropped. The file model stays alive, so
        // if it still held the table, the weak reference would never clear.
        table.destroy();
        final WeakReference<ConsoleDataTableModel> closed = new WeakReference<>(table);
        table = null;
        // Up to twenty GC requests with 50 ms pauses, about one second at most, because System.gc
        // is only a request.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
        // Keeps the configuration reachable up to here, so the table cannot be freed merely
        // because the whole model became garbage.
        Reference.reachabilityFence(file);
    }

    @Test
    void aPresetThatCannotBeWrittenIsNotMarkedSaved() throws Exception {
        final TeraToolFixture tab = new TeraToolFixture(TeraToolFixture.newConfiguration());
        onEdt(() -> {
            tab.addLookupItem(new PresetsTableModel(tab));
            final PresetButton preset = new PresetButton(tab);
            // The directory named missing is never created in the temporary directory, so writing
            // the preset must fail.
            preset.setFileName(dir.resolve("missing").resolve("studio.dtp").toString());
            // save must report the failure and leave the preset unassigned.
            assertFalse(preset.save(false));
            assertFalse(preset.isAssigned());
        });
    }
}
