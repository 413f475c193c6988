/*
 * Definition panel for IP session remotes that pairs an overview table with a detail assignment
 * view for the selected remote. It puts itself into the shared lookup when it is shown or when its
 * detail view is created, and takes itself out when it is hidden. On update it reloads the
 * configuration from the switch when the model is a switch model. On removal it destroys the table
 * model and the overview so that their listeners are released.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.openide.util.NbBundle.Messages;

@Messages({
    "JPanelIpSessionConfig.applycancelvalidator.message.title=Edit existing source",
    "JPanelIpSessionConfig.applycancelvalidator.message=You are already editing a source. Do you want to save your changes?"
})
public class JPanelIpSessionConfig extends AbstractDefinitionPanel<RemoteData> {
    
    public final static String PARENT_NAME = "DEFINITION_CPU_OVERVIEW";
    // Panel name passed to the superclass together with the title key.
    public final static String NAME = "DEFINITION_CPU_IPSESSIONCONFIG";

    private DefaultDefinitionOverview<RemoteData> overview;
    private IpSessionConfigDataTableModel dataTableModel;

    public JPanelIpSessionConfig(final LookupModifiable lookupModifiable) {
        super(NAME, "Definition.IpSessionConfig.text", lookupModifiable);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // While the panel is visible, other components can find it through the lookup;
                // replace keeps at most one entry for it.
                getLookupModifiable().replaceLookupItem(JPanelIpSessionConfig.this);
            }
            
            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(JPanelIpSessionConfig.this);
            }
        });
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected ObjectView<RemoteData> createDetail(final AbstractTaskPanePanel panel) {
        // Registers the panel before the detail is built, so the assignment can reach it through
        // the lookup.
        getLookupModifiable().replaceLookupItem(JPanelIpSessionConfig.this);
        return new IpSessionConfigAssignment(getLookupModifiable(), getModel(), getObjectReference(), JPanelIpSessionConfig.this);
    }

    @Override
    protected ObjectView<RemoteData> createOverview() {
        // The table model is kept in a field so removeNotify can destroy it and unregister its
        // config-model listener.
        dataTableModel = new IpSessionConfigDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<RemoteData>(getLookupModifiable(),
                getObjectReference(), RemoteData.class, dataTableModel, 5);
        overview.setEditModeTitle(Bundle.JPanelIpSessionConfig_applycancelvalidator_message_title());
        overview.setEditModeMessage(Bundle.JPanelIpSessionConfig_applycancelvalidator_message());
        return overview;
    }

    @Override
    protected void updateImpl() {
        // Offline models have nothing to reload; a config failure opens an error pane, and a busy
        // switch opens the busy dialog.
        if(getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel)getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException e) {
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Fields are set to null after destroy, so a second removeNotify does nothing;
        // createOverview builds fresh instances again.
        if (dataTableModel != null) {
            dataTableModel.destroy();
            dataTableModel = null;
        }
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

}
