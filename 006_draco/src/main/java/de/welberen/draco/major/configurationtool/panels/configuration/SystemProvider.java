/*
 * Registers the system section of the configuration tool with the NetBeans lookup through
 * ServiceProvider annotations: one task pane group and four panel providers. TaskPane builds the
 * group under GROUP_ID_SYSTEM. Each panel provider passes that same id and the CONFIGURATION token
 * to its superclass, which puts it in that group. Every panel provider returns null unless the
 * lookup holds a MajorConfigDataModel, and otherwise builds its panel from the given lookup.
 * Titles are read from the bundle under GROUP_ID_SYSTEM and under GROUP_ID_SYSTEM with a suffix
 * such as ".Data".
 */
package de.welberen.draco.major.configurationtool.panels.configuration;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface SystemProvider {
	
	/**
	 * Serves both as the group id and as the bundle key prefix, so renaming it needs matching
	 * bundle entries for the pane and for all four panel titles.
	 */
	public final static String GROUP_ID_SYSTEM = "TaskPane.System";
	
	/**
	 * ServiceProvider registration needs a public class with a public no-argument constructor,
	 * which is why these nested classes are public static with constructors that take no
	 * arguments.
	 */
	@ServiceProvider(service = TaskPaneProvider.class)
	public final static class TaskPane extends TaskPaneProvider.Abstract {
		
		public TaskPane() {
			super(GROUP_ID_SYSTEM, NbBundle.getMessage(SystemProvider.class, GROUP_ID_SYSTEM));
		}
		
		@Override
                public de.welberen.draco.components.panel.TaskPane createTaskPane(LookupModifiable lookupModifiable) {
                    UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
                    // Returns no pane for users who are not admins; if the lookup holds no
                    // UserRightsFeature, the pane is built for everyone.
                    if ((userRightsFeature != null) && !userRightsFeature.isAdmin()){
                        return null;
                    }
                    return super.createTaskPane(lookupModifiable);
                }
		
		@Override
		protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // The group starts collapsed whenever the lookup holds a MajorSwitchDataModel, and
            // expanded otherwise.
            return null != lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);
        }
		
	}
	
	@ServiceProvider(service = PanelProvider.class)
	public final static class AccessPanelProvider extends AbstractGroupableTokenPanelProvider {
		
		public AccessPanelProvider() {
			super(NbBundle.getMessage(SystemProvider.class, GROUP_ID_SYSTEM + ".Access"), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
		}
		
		@Override
		public JPanel createPanel(LookupModifiable lookupModifiable) {
			// Returning null means no Access panel is built for this lookup.
			if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class))
				return null;
			
			return new JPanelAccess(lookupModifiable);
		}
		
	}
	
	@ServiceProvider(service = PanelProvider.class)
	public final static class NetworkPanelProvider extends AbstractGroupableTokenPanelProvider {
		
		public NetworkPanelProvider() {
			super(NbBundle.getMessage(SystemProvider.class, GROUP_ID_SYSTEM + ".Network"), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
		}
		
		@Override
		public JPanel createPanel(LookupModifiable lookupModifiable) {
			if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class))
				return null;
			
			return new JPanelNetwork(lookupModifiable);
		}
		
	}
	
	@ServiceProvider(service = PanelProvider.class)
	public final static class SwitchPanelProvider extends AbstractGroupableTokenPanelProvider {
		
		public SwitchPanelProvider() {
			super(NbBundle.getMessage(SystemProvider.class, GROUP_ID_SYSTEM + ".Switch"), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
		}
		
		@Override
		public JPanel createPanel(LookupModifiable lookupModifiable) {
			if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class))
				return null;
			
			return new JPanelSwitch(lookupModifiable);
		}
		
	}
	
	@ServiceProvider(service = PanelProvider.class)
	public final static class SystemDataPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {
		
		public SystemDataPanelProvider() {
			super(NbBundle.getMessage(SystemProvider.class, GROUP_ID_SYSTEM + ".Data"), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
		}
		
		@Override
		public JPanel createPanel(LookupModifiable lookupModifiable) {
			if (null == lookupModifiable.getLookup().lookup(MajorConfigDataModel.class))
				return null;
			
			// JPanelSystemData relies on this check, because its initComponent looks up the model
			// and uses it without testing for null.
			return new JPanelSystemData(lookupModifiable);
		}
		
		@Override
		public int getDefaultPosition() {
			return 3000;
		}
		
	}
	
}
