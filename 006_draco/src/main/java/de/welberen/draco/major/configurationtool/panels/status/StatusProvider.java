/*
 * Registers the status section of the configuration tool as NetBeans service providers: a task
 * pane group, two panels placed in that group for the switch token, and a feature for the switch
 * configuration token. The two panel providers and the feature provider first look for a
 * MajorSwitchDataModel in the supplied context. When it is absent they return null, so their panel
 * or feature exists only for contexts that hold a switch data model. All display titles are read
 * from the bundle of StatusProvider.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface StatusProvider {

    /**
     * Group key shared by the task pane and both panel providers. It also serves as the bundle key
     * for the task pane title, which is why it is passed twice in TaskPane.
     */
    public static final String GROUP_ID_STATUS = "TaskPane.Status";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_STATUS, NbBundle.getMessage(StatusProvider.class, GROUP_ID_STATUS));
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class ConPortsPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public ConPortsPanelProvider() {
            super(NbBundle.getMessage(StatusProvider.class, "TaskPane.Status.CONPorts"), GROUP_ID_STATUS, ConfigurationToolToken.SWITCH);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            // Returning null here yields no panel for this context, for example when the context
            // holds no MajorSwitchDataModel.
            if (null == context.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }

            return new JPanelStatusConPorts(context);
        }

        @Override
        public int getDefaultPosition() {
            // Fixed default position for this panel within its group. CpuPortsPanelProvider does
            // not override this and does not implement PanelProvider.Default.
            return 1000;
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class CpuPortsPanelProvider extends AbstractGroupableTokenPanelProvider{

        public CpuPortsPanelProvider() {
            super(NbBundle.getMessage(StatusProvider.class, "TaskPane.Status.CPUPorts"), GROUP_ID_STATUS, ConfigurationToolToken.SWITCH);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            if (null == context.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }

            return new JPanelStatusCpuPorts(context);
        }

    }

    /**
     * Being nested in an interface, this class is implicitly public and static. The token ties the
     * feature to SWITCH_CONFIGURATION rather than to the SWITCH token used by the panels.
     */
    @ServiceProvider(service = FeatureProvider.class)
    public final class SwitchMatrixOnOfflineFeatureProvider implements FeatureProvider, TokenProvider {
        @Override
        public Object getFeature(LookupModifiable context) {
            final MajorSwitchDataModel dataModel = context.getLookup().lookup(MajorSwitchDataModel.class);

            if (null == dataModel) {
                return null;
            }

            // A new OnOfflineStatusHelper is built for each call, bound to the supplied context.
            return new OnOfflineStatusHelper(context);
        }

        @Override
        public Token getToken() {
            return ConfigurationToolToken.SWITCH_CONFIGURATION;
        }
    }

}
