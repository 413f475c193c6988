/*
 * Registers, through @ServiceProvider, a task pane for the "TaskPane.View" group together with the
 * view panel providers that fill it. Each provider is built with a localized label, that group id
 * and the SWITCH_FULL_CONFIGURATION token. Its createPanel reads the TeraSwitchDataModel, and for
 * some views the UserRightsFeature, from the context lookup. It returns a new panel, or null when
 * the view does not apply. The custom, matrix and port providers also map a status id to their
 * panel class in ObjectToPanelProvider.PanelIdManager before building the panel, so that panel can
 * later be opened by id. Most views need a non-SNMP configuration, while the SNMP view is shown
 * only when that test fails.
 */
package de.welberen.draco.tera.configurationtool.panels.view;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.tera.common.matrix.JPanelMatrixView;
import de.welberen.draco.tera.common.matrix.JPanelPortView;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.snmp.JPanelSnmpView;
import de.welberen.draco.tera.common.view.control.JPanelCustomView;
import de.welberen.draco.tera.common.view.grid.JPanelGridView;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.supergrid.JPanelSuperGridView;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;

public interface ViewProvider {
    /**
     * Shared by the task pane and every provider below, so they all land in the same group; it is
     * also the bundle key of the group's label.
     */
    static final String GROUP_ID_VIEW = "TaskPane.View";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_VIEW, Bundle.TaskPane_View());
        }

        @Override
        protected boolean isCollapsed(LookupModifiable context) {
            // The view group is never shown collapsed, whatever the context.
            return false;
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class CustomViewProvider extends AbstractGroupableTokenPanelProvider {

        public CustomViewProvider() {
          super (Bundle.TaskPane_View_Customview(), GROUP_ID_VIEW, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            final TeraSwitchDataModel dataModel = context.getLookup().lookup(TeraSwitchDataModel.class);
            final UserRightsFeature userRightsFeature = context.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts as full rights; otherwise the user must be admin
            // or super user.
            if (null != dataModel && !dataModel.getConfigMetaData().isSnmpVersion() && (userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser())) {
                // The id mapping is refreshed on every successful call, just before the panel is
                // built, and is not registered when null is returned.
                ObjectToPanelProvider.PanelIdManager.put("STATUS_MODULE_CUSTOM_VIEW", JPanelCustomView.class);
                return new JPanelCustomView(context);
            } else {
                return null;
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class MatrixViewProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public MatrixViewProvider() {
          super (Bundle.TaskPane_View_Matrixview(), GROUP_ID_VIEW, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            final TeraSwitchDataModel dataModel = context.getLookup().lookup(TeraSwitchDataModel.class);
            if (null != dataModel && !dataModel.getConfigMetaData().isSnmpVersion()) {
                // This is the id OpenMatrixViewAction passes to showPanel, so that action depends
                // on this mapping having been put here first.
                ObjectToPanelProvider.PanelIdManager.put("STATUS_MODULE_MATRIX_VIEW", JPanelMatrixView.class);
                return new JPanelMatrixView(context);
            } else {
                return null;
            }
        }

        @Override
        public int getDefaultPosition() {
            // Shares position 3000 with the SNMP view; for any context at most one of the two
            // returns a panel, because their SNMP conditions are opposite.
            return 3000;
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class SnmpViewProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public SnmpViewProvider() {
          super (Bundle.TaskPane_View_Snmpview(), GROUP_ID_VIEW, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            final TeraSwitchDataModel dataModel = context.getLookup().lookup(TeraSwitchDataModel.class);
            // Inverse of the other views: a non-SNMP model gives null, while an SNMP model or a
            // missing data model yields the SNMP panel.
            if (null != dataModel && !dataModel.getConfigMetaData().isSnmpVersion()) {
                return null;
            }
            return new JPanelSnmpView(context);
        }

        @Override
        public int getDefaultPosition() {
            return 3000;
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class PortViewProvider extends AbstractGroupableTokenPanelProvider {

        public PortViewProvider() {
          super (Bundle.TaskPane_View_Portview(), GROUP_ID_VIEW, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            final TeraSwitchDataModel dataModel = context.getLookup().lookup(TeraSwitchDataModel.class);
            if (null != dataModel) {
                final ConfigMetaData cfgMetaData = dataModel.getConfigMetaData();

                // Unlike the custom and grid views, no user-rights check applies here.
                if (!cfgMetaData.isSnmpVersion()) {
                    ObjectToPanelProvider.PanelIdManager.put("STATUS_MODULE_PORT_VIEW", JPanelPortView.class);
                    return new JPanelPortView(context);
                }
            }
            return null;
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class GridViewProvider extends AbstractGroupableTokenPanelProvider {

        public GridViewProvider() {
          super (Bundle.TaskPane_View_Gridview(), GROUP_ID_VIEW, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            final TeraSwitchDataModel dataModel = context.getLookup().lookup(TeraSwitchDataModel.class);
            final UserRightsFeature userRightsFeature = context.getLookup().lookup(UserRightsFeature.class);
            if (null != dataModel && !dataModel.getConfigMetaData().isSnmpVersion() && (userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser())) {
                // No status id is registered for the grid view, so it cannot be opened through
                // ObjectToPanelProvider by id.
                return new JPanelGridView(context);
            } else {
                return null;
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class SuperGridViewProvider extends AbstractGroupableTokenPanelProvider {

        public SuperGridViewProvider() {
          super (Bundle.TaskPane_View_SuperGridview(), GROUP_ID_VIEW, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable context) {
            final TeraSwitchDataModel dataModel = context.getLookup().lookup(TeraSwitchDataModel.class);
            final UserRightsFeature userRightsFeature = context.getLookup().lookup(UserRightsFeature.class);
            // Opt-in switch: without this system property the super grid view is never offered.
            final String prop = System.getProperty("default.view.supergrid");
            boolean superGridView = false;
            if (prop != null) {
                // Boolean.valueOf is true only for "true" in any letter case; every other value
                // keeps the view hidden.
                superGridView = Boolean.valueOf(prop).booleanValue();
            }
            if (null != dataModel && !dataModel.getConfigMetaData().isSnmpVersion() && (userRightsFeature == null
                    || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser()) && superGridView) {
                return new JPanelSuperGridView(context);
            } else {
                return null;
            }
        }
    }
}
