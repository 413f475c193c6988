/*
 * Definition tab for extenders, pairing an overview table with an IpExtenderAssignment detail view
 * for the selected extender. createOverview builds the table model and overview. It also adds a
 * model listener that returns focus to the table once pending changes are gone. updateImpl reloads
 * config data from a Tera switch. removeNotify unregisters the listener and destroys the table
 * model and overview.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;

import org.openide.util.NbBundle;

/**
 * Tab für die Verwaltung der Extender.
 * <p>
 */
public final class JPanelIpExtender extends AbstractDefinitionPanel<ExtenderData> {

    /**
     * Identifier of this tab, passed to the superclass.
     */
    public final static String NAME = "DEFINITION_IPEXTENDER";
    private DefaultDefinitionOverview<ExtenderData> overview;
    private IpExtenderDataTableModel ipExtenderDataTableModel;
    private ChangedListener changedListener;

    public JPanelIpExtender(final LookupModifiable lookupModifiable) {
        super(NAME, "Gateway.Extender.Title", lookupModifiable);
    }

    @Override
    protected ObjectView<ExtenderData> createDetail(final AbstractTaskPanePanel panel) {
        return new IpExtenderAssignment(getLookupModifiable(), getModel(), getObjectReference(), panel);
    }

    @Override
    protected ObjectView<ExtenderData> createOverview() {
        ipExtenderDataTableModel = new IpExtenderDataTableModel(getModel());
        overview = new IpExtenderDefinitionOverview(getLookupModifiable(), getObjectReference(), ipExtenderDataTableModel);
        changedListener = new ChangedListener() {

            // Whether the model had changes at the UI threshold on the previous event. Starts
            // false.
            private boolean oldValue = false;

            @Override
            public void handleChanged(ChangedEvent ce) {
                boolean newValue = getModel().isChanged(getModel().getUIThreshold());
                // Focus moves to the table only on a change from changed to unchanged. An
                // unchanged to unchanged event does nothing.
                if (oldValue && newValue == false) {
                    overview.getTable().requestFocus();
                }
                oldValue = newValue;
            }
        };
        getModel().addChangedListener(changedListener);
        // Preferred overview size: 420 wide, 200 high.
        overview.getComponent().setPreferredSize(new Dimension(420, 200));

        overview.setEditModeTitle(NbBundle.getMessage(IpExtenderAssignment.class, "IpExtenderAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(IpExtenderAssignment.class, "IpExtenderAssignment.applycancelvalidator.message"));
        return overview;
    }

    @Override
    protected void updateImpl() {
        // Only a TeraSwitchDataModel is reloaded; other models skip the reload.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // Config errors are shown in a dialog and a busy switch shows the busy dialog.
                // Neither exception leaves this method.
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException e) {
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Each resource is released once and its field nulled, so a second removeNotify call does
        // nothing.
        if (changedListener != null) {
            getModel().removeChangedListener(changedListener);
            changedListener = null;
        }
        if (ipExtenderDataTableModel != null) {
            ipExtenderDataTableModel.destroy();
            ipExtenderDataTableModel = null;
        }
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

}
