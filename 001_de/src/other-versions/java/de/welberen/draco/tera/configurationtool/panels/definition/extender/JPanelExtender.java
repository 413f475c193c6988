/*
 * Definition panel for extenders that pairs an overview table with an ExtenderAssignment detail;
 * the base class builds both through createOverview and createDetail, and they share its
 * ObjectReference. createOverview adds a changed listener that returns focus to the table when
 * pending edits disappear, adds device-related context-menu actions for switch models, and hides a
 * column for older configurations. updateImpl reloads switch data and refreshes the shared
 * ActivateMatricesWrapper, and removeNotify releases what createOverview set up.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Dimension;
import java.util.Collection;

import org.openide.util.NbBundle;

/**
 * The extender definition panel provides an overview table and an assignment detail for the extenders.
 */
public final class JPanelExtender extends AbstractDefinitionPanel<ExtenderData> {

    /** Name of this panel */
    public static final String NAME = "DEFINITION_EXTENDER";
    // --------------------------------------------------------------------------------------------

    /** A visualization of the configuration data */
    private DefaultDefinitionOverview<ExtenderData> overview;
    // --------------------------------------------------------------------------------------------

    /** Configuration table model of the overview */
    private ExtenderDataTableModel extenderDataTableModel;

    /** Listener registered on the model by the overview */
    private ChangedListener changedListener;
    // --------------------------------------------------------------------------------------------

    public JPanelExtender(final LookupModifiable lookupModifiable) {
        super(NAME, "Definition.Extender.Title", lookupModifiable);
        // Puts the shared wrapper instance into the lookup so other components can reach the
        // active-matrix collection that updateImpl fills.
        lookupModifiable.replaceLookupItem(ActivateMatricesWrapper.getInstance());
    }

    @Override
    protected ObjectView<ExtenderData> createDetail(AbstractTaskPanePanel parent) {
        return new ExtenderAssignment(getLookupModifiable(), getModel(), getObjectReference(), parent);
    }

    @Override
    protected ObjectView<ExtenderData> createOverview() {
        extenderDataTableModel = new ExtenderDataTableModel(getModel());
        overview = new ExtenderDefinitionOverview(getLookupModifiable(), getObjectReference(), extenderDataTableModel);

        changedListener = new ChangedListener() {
            // Holds the previous changed state and starts false; only a step from true to false
            // moves focus back to the table.
            private boolean oldValue = false;
            @Override
            public void handleChanged(final ChangedEvent ce) {
                boolean newValue = getModel().isChanged(getModel().getUIThreshold());

                if (oldValue && !newValue) {
                    overview.getTable().requestFocus();
                }
                oldValue = newValue;
            }
        };
        getModel().addChangedListener(changedListener);

        // The matrix-view and open-device entries are offered only for switch models whose
        // configuration is not an SNMP version.
        if (getModel() instanceof SwitchDataModel && !getModel().getConfigMetaData().isSnmpVersion()) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getTable()));
            overview.addContextMenuAction(new OpenDeviceAction(getObjectReference()));
        }

        // older configuration versions don't show column 3
        if (getModel().getConfigMetaData().getVersion() < 196609) {
            // JTable.removeColumn drops only the view column at index 3; the table model keeps its
            // column, so model indices stay the same.
            overview.getTable().removeColumn(overview.getTable().getColumnModel().getColumn(3));
        }

        overview.getComponent().setPreferredSize(new Dimension(420, 200));
        overview.setEditModeTitle(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.applycancelvalidator.message"));
        return overview;
    }
    // --------------------------------------------------------------------------------------------

    @Override
    protected void updateImpl() {
        // Only a TeraSwitchDataModel is reloaded here; for any other model this method does
        // nothing.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();

                // Active matrices are read after the reload so the wrapper matches the fresh data.
                Collection<MatrixDefinitionData> mddc = Utilities.getActiveMatrices((TeraSwitchDataModel) getModel());
                ActivateMatricesWrapper.getInstance().setCollection(mddc);
            } catch (ConfigException ex) {
                // A config failure is shown as an error and a busy device shows the busy dialog;
                // in both cases the wrapper keeps its previous collection.
                CfgError.showError("Config", ex);
            } catch (BusyException e) {
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // The null checks cover the case where createOverview never ran and repeated calls, since
        // each field is set to null after it is released.
        if (changedListener != null) {
            getModel().removeChangedListener(changedListener);
            changedListener = null;
        }

        if (extenderDataTableModel != null) {
            extenderDataTableModel.destroy();
            extenderDataTableModel = null;
        }

        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

}
