/*
 * Checks the jobs of the multiviewer main window against the real registrations and data models in
 * a headless JVM. Providers are looked up through PanelProviderUtility and the global Lookup, and
 * configuration files are written to a JUnit temporary directory and read back. Private fields and
 * methods of panels are reached by reflection, and the static WindowManager instance is swapped
 * for a stub while a status file is loaded. Panels are built on the event thread through
 * invokeAndWait, each with a lookup from holding that contains its model.
 */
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
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProviderUtility;
import de.welberen.draco.common.ui.theme.UIDark;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SnmpData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.actions.LoadStatusAction;
import de.welberen.draco.multiviewer.tool.actions.utils.ServiceModeFeatureProvider;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateProvider;
import de.welberen.draco.multiviewer.tool.panels.configuration.SystemProvider;
import de.welberen.draco.multiviewer.tool.panels.configuration.network.SnmpPanel;
import de.welberen.draco.multiviewer.tool.panels.definition.in.DefinitionInputProvider;
import de.welberen.draco.multiviewer.tool.panels.firmware.FirmwareProvider;
import de.welberen.draco.multiviewer.tool.panels.status.DeviceStatusProvider;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * What the main window's jobs rest on: the configuration, definition, administration (activate,
 * firmware) and status panels and their task panes are registered where the tab looks them up;
 * Save (also unencrypted), Open (a file that is no configuration refused) and Reload of a
 * configuration file; the service mode feature of a connected multiviewer; the activate panel's
 * title; Load status of a file without a configuration.
 */
class MultiviewerToolJobsTest {

    /**
     * JUnit gives each test its own empty directory and deletes it afterwards, so the files
     * written here never clash.
     */
    @TempDir
    Path dir;

    /**
     * Runs once for the class before any test; the panels created later take their look from these
     * defaults, which are loaded on the event thread.
     */
    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // the colours and fonts the main window loads at start
        SwingUtilities.invokeAndWait(UIDark::loadDefaults);
    }

    @Test
    void panelsAndTaskPanesAreRegistered() {
        // Panel providers grouped by group id; a group that is not registered gives null, which
        // has treats as not found.
        final Map<String, List<PanelProvider>> groups = PanelProviderUtility.getInstance().getPanelProvidersGrouped();
        // assertAll runs every check and reports all misses together, so one missing registration
        // does not hide the others; the administration group must hold the firmware, device status
        // and activate providers.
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

        // A separate model reads the file back, so the name can only come from what was written.
        final MultiviewerConfigDataModel opened = new MultiviewerConfigDataModel();
        opened.readFile(file);
        assertEquals("Studio", opened.getConfigData().getInputData(0).getName());
        // Reload reads the file again: an edit not saved is gone
        opened.getConfigData().getInputData(0).setName("Changed");
        opened.readFile(file);
        assertEquals("Studio", opened.getConfigData().getInputData(0).getName());

        // This system property makes writeFile write without encryption; it is cleared in finally
        // so it does not carry over into later tests, even if writing fails.
        System.setProperty("ConfigFilesUnencrypted", "true");
        try {
            model.writeFile(file);
        } finally {
            System.clearProperty("ConfigFilesUnencrypted");
        }
        final byte[] plain = Files.readAllBytes(Path.of(file));
        assertNotEquals((byte) 0xff, plain[0]);
        assertEquals(0x08, plain[0], "version V01.08 in the clear");
        // The same model reads the plain file as well, so readFile accepts both forms.
        opened.readFile(file);
        assertEquals("Studio", opened.getConfigData().getInputData(0).getName());
        // Open refuses a file that is no configuration
        Files.writeString(Path.of(file), "no configuration");
        // A new model is used, and the call must fail with ConfigException rather than load the
        // text.
        assertThrows(ConfigException.class, () -> new MultiviewerConfigDataModel().readFile(file));
    }

    /**
     * A default output record, given the same status as the input above so that it is saved, must
     * come back from the file with MONITOR as its resolution.
     */
    @Test
    void aNewOutputSavesAndOpensWithTheMonitorResolution() throws Exception {
        final String file = dir.resolve("new.dmc").toString();
        final MultiviewerConfigDataModel model = new MultiviewerConfigDataModel();
        model.initDefaults();
        model.getConfigData().getOutputData(0).initDefaults();
        model.getConfigData().getOutputData(0).setStatus(Integer.MIN_VALUE);
        model.writeFile(file);

        final MultiviewerConfigDataModel opened = new MultiviewerConfigDataModel();
        opened.readFile(file);
        assertEquals(MultiviewerConstants.Edid.MONITOR, opened.getConfigData().getOutputData(0).getResolution());
    }

    @Test
    void serviceModeIsOfferedForAConnectedMultiviewerOnly() {
        // ServiceModeFeatureProvider must be registered as a FeatureProvider in the global lookup.
        assertTrue(has(Lookup.getDefault().lookupAll(FeatureProvider.class), ServiceModeFeatureProvider.class));
        final ServiceModeFeatureProvider provider = new ServiceModeFeatureProvider();
        // A lookup holding only a configuration model yields no feature; one holding a switch data
        // model yields a ServiceModeFeature with service mode off.
        assertNull(provider.getFeature(holding(new MultiviewerConfigDataModel())));
        final Object feature = provider.getFeature(holding(new MultiviewerSwitchDataModel()));
        assertTrue(feature instanceof ServiceModeFeature && !((ServiceModeFeature) feature).isServiceMode());
    }

    @Test
    void activatePanelShowsItsTitle() throws Exception {
        // One-element array so the event-thread lambda can hand back either the title or the
        // reflection error.
        final Object[] title = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            final Component panel = new ActivateProvider.ActivateConfigPanelProvider().createPanel(holding(new MultiviewerSwitchDataModel()));
            try {
                // Reads the private titledPanel field of AbstractTaskPanePanel; its first child
                // must be a JLabel whose text is the title. A reflection failure is stored
                // instead, so the equality check below fails and shows it.
                final Field titled = AbstractTaskPanePanel.class.getDeclaredField("titledPanel");
                titled.setAccessible(true);
                title[0] = ((JLabel) ((Container) titled.get(panel)).getComponent(0)).getText();
            } catch (ReflectiveOperationException ex) {
                title[0] = ex;
            }
        });
        assertEquals(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActivateConfig.labelPanelTitle.text"), title[0]);
    }

    @Test
    void clearingTheTrapPortKeepsThePortAndEndsTheLocalChange() throws Exception {
        final MultiviewerConfigDataModel model = new MultiviewerConfigDataModel();
        model.initDefaults();
        final SnmpData snmp = model.getConfigData().getSystemConfigData().getSnmpData();
        // The port is set before the panel is built, so 162 is the value the panel starts from.
        snmp.setPort(162);
        // Taken before the edit, to check afterwards that the threshold has not changed.
        final Threshold threshold = snmp.getThreshold();
        final SnmpPanel[] panel = new SnmpPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new SnmpPanel(holding(model), model));
        // Reaches the panel's private form listener and its update method; getDeclaredMethod looks
        // only at the listener's own class, so update must be declared there.
        final Field field = SnmpPanel.class.getDeclaredField("snmpForm1ChangeListener");
        field.setAccessible(true);
        final Object listener = field.get(panel[0]);
        final Method update = listener.getClass().getDeclaredMethod("update", PropertyChangeEvent.class);
        update.setAccessible(true);
        // what the form hands on when the trap port field is emptied and left
        update.invoke(listener, new PropertyChangeEvent(panel[0], "SystemConfigData.SnmpData.Port", null, ""));
        // An empty port is not applied: the port stays 162 and the threshold compares equal to the
        // one taken before.
        assertEquals(162, snmp.getPort());
        assertEquals(threshold, snmp.getThreshold());
    }

    @Test
    void loadStatusWithoutConfigurationClosesItsTabWithoutTokens() throws Exception {
        // A zip whose only entry, settings.txt, is empty, so the status file holds no
        // configuration.
        final Path status = dir.resolve("status.zip");
        // try-with-resources closes the stream, which finishes the zip before the runnable reads
        // it.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(status))) {
            zip.putNextEntry(new ZipEntry("settings.txt"));
        }
        final List<TabPanel<?>> tabs = new ArrayList<>();
        // WindowManager keeps its instance in a static field; the old value is saved so that
        // finally can put it back whatever the runnable throws.
        final Field instance = WindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        final Object previous = instance.get(null);
        // the main window: it takes the new tab and destroys a closed one, as its tabbed pane does
        instance.set(null, new WindowManager() {
            @Override
            public void addComponent(final Icon icon, final String title, final String tip, final Component c) {
                tabs.add((TabPanel<?>) c);
            }

            @Override
            public void selectComponent(final Component component) {
            }

            @Override
            public Component getCurrentTabComponent() {
                return null;
            }

            @Override
            public javax.swing.JFrame getMainFrame() {
                return null;
            }

            @Override
            public void closeComponent(final Component component) {
                ((TabPanel<?>) component).destroy();
            }
        });
        try {
            // Runs the load directly on the test thread; it must add a tab and then close it
            // through the stub.
            new LoadStatusAction.LoadStatusRunnable(status.toString()).run();
        } finally {
            instance.set(null, previous);
        }
        // tabs.get(0) fails if no tab was added; the closed tab must have no model and hold no
        // tokens.
        assertNull(tabs.get(0).getModel(), "closed");
        assertTrue(tabs.get(0).getTokens().isEmpty());
    }

    /** A lookup holding the model, as a tab's lookup does. */
    private static LookupModifiable holding(final Object model) {
        // RefreshNodeService in STATUS mode serves as the modifiable lookup; providers and panels
        // find the model in it by type.
        final LookupModifiable lm = new RefreshNodeService(RefreshNodeService.Mode.STATUS);
        lm.addLookupItem(model);
        return lm;
    }

    private static boolean has(final java.util.Collection<?> all, final Class<?> type) {
        // A null collection counts as not found; isInstance also matches subclasses of type.
        return all != null && all.stream().anyMatch(type::isInstance);
    }
}
