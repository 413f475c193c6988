/*
 * Groups the console-related UI registrations: one task pane for the console group and five panel
 * providers that place their panels in it. Each nested class is registered as a service through
 * the ServiceProvider annotation, and every panel provider declines to build a panel when the
 * lookup holds no MajorConfigDataModel.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface ConsoleProvider {

    /**
     * Shared group id and bundle key; each panel provider passes it so its panel appears in this
     * task pane.
     */
    public static final String GROUP_ID_CONSOLE = "TaskPane.Console"; // NOI18N
    
    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_CONSOLE, NbBundle.getMessage(ConsoleProvider.class, GROUP_ID_CONSOLE)); // NOI18N
        }
        
        @Override
        public de.welberen.draco.components.panel.TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            // Only an explicit non-admin right hides the pane; when no UserRightsFeature is in the
            // lookup, the pane is still created.
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            if (userRightsFeature != null && !userRightsFeature.isAdmin()) {
                return null;
            }
            return super.createTaskPane(lookupModifiable);
        }

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // Collapse in multiswitch mode
            return null != lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);
        }
        
    }
    
    @ServiceProvider(service = PanelProvider.class)
    public static final class ConPortsPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ConPortsPanelProvider() {
            super(NbBundle.getMessage(ConsoleProvider.class, "TaskPane.Console.Ports"), GROUP_ID_CONSOLE, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // A null return means no ports panel is built when the lookup carries no
            // MajorConfigDataModel.
            if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class)) {
                return null;
            }
            return new JPanelConsoleCONPorts(lookupModifiable);
        }
        
    }
    
    @ServiceProvider(service = PanelProvider.class)
    public static final class ConMatrixPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ConMatrixPanelProvider() {
            super(NbBundle.getMessage(ConsoleProvider.class, "TaskPane.Console.Matrix"), GROUP_ID_CONSOLE, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Same guard as the other providers: no MajorConfigDataModel, no panel.
            if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class)) {
                return null;
            }
            return new JPanelConsoleCONMatrix(lookupModifiable);
        }
        
    }
    
    @ServiceProvider(service = PanelProvider.class)
    public static final class MulticastPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MulticastPanelProvider() {
            super(NbBundle.getMessage(ConsoleProvider.class, "TaskPane.Console.FollowMe"), GROUP_ID_CONSOLE, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Returns null without a MajorConfigDataModel; otherwise the panel gets the whole
            // lookup.
            if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class)) {
                return null;
            }
            return new JPanelMulticast(lookupModifiable);
        }
        
    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class KeyboardMousePanelProvider extends AbstractGroupableTokenPanelProvider {

        public KeyboardMousePanelProvider() {
            super(NbBundle.getMessage(ConsoleProvider.class, "TaskPane.Console.KeyboardMouse"), GROUP_ID_CONSOLE, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Skipped when the lookup has no MajorConfigDataModel.
            if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class)) {
                return null;
            }
            return new JPanelConsoleKeyboardMouse(lookupModifiable);
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class MacroKeyPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MacroKeyPanelProvider() {
            super(NbBundle.getMessage(ConsoleProvider.class, "TaskPane.Console.MacroKeys"), GROUP_ID_CONSOLE, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Skipped when the lookup has no MajorConfigDataModel.
            if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class)) {
                return null;
            }
            return new JPanelConsoleMacroKey(lookupModifiable);
        }

    }

}
