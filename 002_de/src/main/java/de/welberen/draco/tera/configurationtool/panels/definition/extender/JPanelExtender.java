/*
 * Builds the extender definition panel from an overview table and a detail editor, which the
 * superclass obtains through createOverview and createDetail. The constructor publishes the
 * ActivateMatricesWrapper singleton in the lookup, and updateImpl refills that wrapper with the
 * active matrices after reloading the config data. createOverview stores the table model, overview
 * and model change listener in fields, and removeNotify releases them in that order. The detail
 * and the overview are built from the same object reference.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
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
 * {@code JPanel} displaying the
 * Definition.Extender window.
 *
 */
public final class JPanelExtender extends AbstractDefinitionPanel<ExtenderData> {

    /**
     * Passed to the superclass as this panel's name.
     */
    public final static String NAME = "DEFINITION_EXTENDER";
    private DefaultDefinitionOverview<ExtenderData> overview;
    private ExtenderDataTableModel extenderDataTableModel;
    private ChangedListener changedListener;
    
    public JPanelExtender(final LookupModifiable lookupModifiable) {
        super(NAME, "Definition.Extender.Title", lookupModifiable);
        // Only the collection inside this singleton is replaced later, in updateImpl, so lookup
        // users keep the same instance.
        lookupModifiable.replaceLookupItem(ActivateMatricesWrapper.getInstance());
    }

    @Override
    protected ObjectView<ExtenderData> createDetail(AbstractTaskPanePanel panel) {
        // The detail editor gets the panel's model and object reference, so it works on the same
        // extender object reference as the overview.
        return new ExtenderAssignment(getLookupModifiable(), getModel(), getObjectReference(), panel);
    }

    @Override
    protected ObjectView<ExtenderData> createOverview() {
        extenderDataTableModel = new ExtenderDataTableModel(getModel());
        overview = new ExtenderDefinitionOverview(getLookupModifiable(), getObjectReference(), extenderDataTableModel);
        // Tracks the previous changed state so that only a change from true to false moves focus
        // back to the table. For example, oldValue true and newValue false requests focus, while
        // false and false does nothing.
        changedListener = new ChangedListener() {

            private boolean oldValue = false;

            /**
             * Requests the focus for the table when the model is no longer changed.
             * @param ce the change event
             */
            @Override
            public void handleChanged(ChangedEvent ce) {
                // The change state is read against the model's UI threshold, not with the plain
                // isChanged check.
                final boolean newValue = getModel().isChanged(getModel().getUIThreshold());
                if (oldValue && !newValue) {
                    overview.getTable().requestFocus();
                }
                oldValue = newValue;
            }
        };
        // Registered only here and removed in removeNotify, so the model does not keep notifying a
        // panel that has been torn down.
        getModel().addChangedListener(changedListener);
      
        
     
            
              // The matrix view and device actions are added only for a SwitchDataModel whose
              // config is not an SNMP version; otherwise the context menu has neither.
              if ( ( getModel() instanceof SwitchDataModel ) && !getModel().getConfigMetaData().isSnmpVersion() ) {
                   overview.addContextMenuAction(new OpenMatrixViewAction<ExtenderData>(getLookupModifiable(), overview.getTable()));
                   overview.addContextMenuAction(new OpenDeviceAction(getObjectReference()));
                  }

   
              
        overview.getComponent().setPreferredSize(new Dimension(420, 200));
        // Both edit-mode texts are read from the ExtenderAssignment resource bundle, not from this
        // class's bundle.
        overview.setEditModeTitle(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.applycancelvalidator.message"));

        return overview;
    }

    @Override
    protected void updateImpl() {

        // Models other than TeraSwitchDataModel leave the wrapper's collection as it was.
        if (getModel() instanceof TeraSwitchDataModel) { 
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
                // The matrices are read only after the reload, so the wrapper reflects the config
                // data just fetched.
                Collection<MatrixDefinitionData> mddc = Utilities.getActiveMatrices((TeraSwitchDataModel)getModel());
                ActivateMatricesWrapper.getInstance().setCollection(mddc);
            } catch (ConfigException ex) {
                // On either failure the wrapper keeps its previous collection and the error is
                // only shown to the user.
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException e ) {
                BusyDialog.showDialog();
            }
        }
    }
    
    @Override
    public void removeNotify() {
        
        // The model listener, table model and overview are released after the superclass
        // teardown. Setting the fields to null makes a second call do nothing.
        super.removeNotify();
    
        if (changedListener != null) {
            getModel().removeChangedListener(changedListener);
            changedListener = null;
        }
    
        if (extenderDataTableModel != null) {
            extenderDataTableModel.destroy();
            extenderDataTableModel = null;
        }
    
        if ( null != overview ) {
            overview.destroy();    
            overview = null;
        }
    }


}
