/*
 * Checks that the panel, task pane and feature providers the main window is built from are
 * registered as services in the platform's default Lookup. Each lookupAll result is searched for
 * an instance of one concrete provider class. assertAll reports every missing provider instead of
 * stopping at the first.
 */
package de.welberen.draco.major.configurationtool;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.panels.activateconfig.ActivateProvider;
import de.welberen.draco.major.configurationtool.panels.cpu.CpuProvider;
import de.welberen.draco.major.configurationtool.panels.status.KvmSwitchProvider;
import de.welberen.draco.major.configurationtool.panels.status.StatusProvider;

import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * What the main window's panels rest on: the CPU, activate-config, status-matrix and KVM switch
 * parts are registered where the tab looks them up.
 */
class MajorPanelsRegisteredTest {

    /**
     * True when any element is an instance of the given class, so a subclass also counts; an empty
     * collection gives false.
     */
    private static boolean has(final Collection<?> all, final Class<?> type) {
        return all.stream().anyMatch(type::isInstance);
    }

    @Test
    void cpuActivateAndOnlineMatrixPartsAreRegistered() {
        // Panel providers are fetched once and reused. Task panes and features are separate
        // service types, so they are looked up on their own.
        final Collection<? extends PanelProvider> panels = Lookup.getDefault().lookupAll(PanelProvider.class);
        assertAll(
                () -> assertTrue(has(panels, CpuProvider.CpuPortsPanelProvider.class)),
                () -> assertTrue(has(panels, ActivateProvider.ActivateConfigPanelProvider.class)),
                () -> assertTrue(has(Lookup.getDefault().lookupAll(TaskPaneProvider.class), CpuProvider.TaskPane.class)),
                () -> assertTrue(has(panels, KvmSwitchProvider.ConPortsPanelProvider.class)),
                () -> assertTrue(has(Lookup.getDefault().lookupAll(TaskPaneProvider.class), KvmSwitchProvider.TaskPane.class)),
                () -> assertTrue(has(Lookup.getDefault().lookupAll(FeatureProvider.class),
                        StatusProvider.SwitchMatrixOnOfflineFeatureProvider.class)));
    }
}
