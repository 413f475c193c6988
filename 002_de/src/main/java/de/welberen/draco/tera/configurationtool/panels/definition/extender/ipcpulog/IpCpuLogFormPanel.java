/*
 * Shows the IP CPU log controls for one extender: a save-log button panel on the left and an info
 * panel along the bottom. The panel listens on the switch data model for indexed
 * "IpCpuConfigData.State" changes whose index matches the extender's OId and then recomputes, on
 * the Swing event thread, whether saving is possible and which info message to show.
 * updateComponent combines device support state, config mode, the force-disabled flag and whether
 * the model is a demo model. The listener is detached in removeNotify only after
 * setRemovable(true) has been called.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpulog;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The viewed extender is read through the shared object reference on each update, so the panel
 * follows whatever object the parent assignment currently holds.
 */
public class IpCpuLogFormPanel extends JPanel implements ObjectView<ExtenderData> {
    private final ObjectReference<ExtenderData> objectReference;
    private final LookupModifiable lm;
    /**
     * Looked up once from the parent's lookup and may be null; set to null after the listener is
     * removed, so getModel() then returns null.
     */
    private TeraSwitchDataModel model;
    private SaveIpCpuLog ipCpuLog;
    private InfoPanel infoPanel;
   
    // removed from the model in removeNotify when the panel is removable
    private PropertyChangeListener ipCpuStateChangeListener;
    /**
     * Defaults to false, in which case removeNotify leaves the listener attached and the panel can
     * be re-added without losing updates.
     */
    private boolean removable;
    
    /**
     * When true, updateComponent keeps the save button disabled even if config mode is on.
     */
    private boolean forceDisabled = false;
    
    public IpCpuLogFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent) {
        lm = parent.getLookupModifiable();
        objectReference = parent.getObjectReference();
        
        // With no TeraSwitchDataModel in the lookup, no listener is registered and the panel only
        // changes when updateComponent is called from outside.
        model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        
        if (null != model) {
            // The listener is kept in a field so the same instance can be removed from the model
            // later.
            model.addPropertyChangeListener(ipCpuStateChangeListener = (PropertyChangeEvent pce) -> {

                // Only indexed events are considered; the index is compared with the extender's
                // OId to ignore changes belonging to other extenders.
                if (null != objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {

                    final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                    if (ipce.getIndex() == objectReference.getObject().getOId()) {
                        
                        // Events raised on the event thread update at once; events from other
                        // threads are re-posted with invokeLater because updateComponent touches
                        // Swing components.
                        if (SwingUtilities.isEventDispatchThread()) {
                            if ("IpCpuConfigData.State".equals(ipce.getPropertyName())) {
                                updateComponent();
                            }
                        } else {
                            SwingUtilities.invokeLater(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if ("IpCpuConfigData.State".equals(ipce.getPropertyName())) {
                                        updateComponent();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        
        // Builds the child components after the listener is registered; an event arriving before
        // this line finishes would reach updateComponent while ipCpuLog and infoPanel are still
        // null.
        initComponent();
    }
    
    private void initComponent() {
        setLayout(new BorderLayout());
        // The save panel shares the same lookup and object reference, so it works on the same
        // extender and reports into the same status bar.
        ipCpuLog = new SaveIpCpuLog(lm, objectReference);
        ipCpuLog.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        add(ipCpuLog, BorderLayout.WEST);
        
        infoPanel = new InfoPanel(Bundle.IpCpuLogFormPanel_info_name(), 0);
        add(infoPanel, BorderLayout.SOUTH);
        // The background comes from the UI theme key "CustomInfoBackground"; if the theme lacks
        // it, UIManager returns null and the default background applies.
        infoPanel.setBackground(UIManager.getColor("CustomInfoBackground"));
        infoPanel.setPreferredSize(new Dimension(100, 50));
    }
    
    public TeraSwitchDataModel getModel() {
        return model;
    }
    
    public void setRemovable(final boolean removable) {
        this.removable = removable;
    }
    
    @Override
    public void removeNotify() {
        // Both conditions are required: non-removable panels keep listening, and the null check
        // avoids a second removal after the model has already been cleared.
        if (removable && model != null) {
            model.removePropertyChangeListener(ipCpuStateChangeListener);
            model = null;
        }
        super.removeNotify(); 
    }
    
    @Override
    public Component getComponent() {
        return this;
    }
    
    /**
     * Derives the button state and info text from the current extender. Saving is enabled only
     * when the device reports SUPPORTED, a ConfigModeFeature is present and enabled, the panel is
     * not force-disabled, and the model is not a DemoSwitchDataModel.
     */
    @Override
    public void updateComponent() {

        if(null != getObjectReference().getObject()) {
            IpCpuConfigUtilities.Support configSupported = IpCpuConfigUtilities.getSaveLogSupportState(getModel(), getObjectReference().getObject());
            
            if (configSupported == IpCpuConfigUtilities.Support.SUPPORTED) {  
                ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // A missing ConfigModeFeature counts as disabled, so the button stays off in
                // contexts that do not provide one.
                boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                ipCpuLog.setSaveIpCpuLogEnabled(isConfigModeEnabled && !(model instanceof DemoSwitchDataModel));    
            } else {
                ipCpuLog.setSaveIpCpuLogEnabled(false);
            }
            
            // The info panel follows the support state alone: it shows the warning text even when
            // the button is disabled by config mode or demo mode, and any state other than
            // SUPPORTED or NOT_SUPPORTED is shown as not connected.
            switch (configSupported) {
                case SUPPORTED:
                    infoPanel.showWarningInfo();
                    break;
                case NOT_SUPPORTED:
                    infoPanel.showNotSupportedInfo();
                    break;
                default:
                    infoPanel.showNotConnectedInfo();
                    break;
            }
        }
        else {
            // With no extender selected only the button is disabled; the info panel keeps whatever
            // message it showed before.
            ipCpuLog.setSaveIpCpuLogEnabled(false);
        }
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }
    
    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }
}
