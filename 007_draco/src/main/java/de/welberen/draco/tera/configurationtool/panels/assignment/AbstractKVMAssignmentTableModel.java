/*
 * Holds the base for assignment table models whose rows are rebuilt from the list that
 * getDataCollection returns. A rebuild happens whenever one of a fixed set of config-data
 * properties changes. The model keeps the ConfigData taken from the data model, and an
 * ObjectReference that gives subclasses the currently selected object. Rebuilds run on the Swing
 * event thread. After destroy clears configData, change events and rebuilds that are already
 * queued no longer refresh the rows.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class AbstractKVMAssignmentTableModel<T extends BaseObject, K extends BaseObject> extends AssignmentDataTableModel<K> {

    private ConfigData configData;
    private final ObjectReference<T> objectReference;

    public AbstractKVMAssignmentTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference) {
        super();
        this.configData = configDataModel.getConfigData();
        this.objectReference = objectReference;
        
        // Any change to one of these five property names triggers a row rebuild.
        configDataModel.addPropertyChangeListener(Arrays.asList(
                new String[] {
                    "AccessControlObject.NoAccess",
                    "AccessControlObject.VideoAccess",
                    "CpuData.Name",
                    "CpuData.ID",
                    "CpuData.Status"
                }), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (AbstractKVMAssignmentTableModel.this.configData != null) {
                    AbstractKVMAssignmentTableModel.this.update();
                }
            }
        }); 
        
    }
    
    @Override
    public void destroy() {
        super.destroy();
        this.configData = null;
    }
    
    protected final T getSelectedItem() {
        return objectReference.getObject();
    }
    
    @Override
    public final void update() {
        // On the event thread the rows are replaced at once; from other threads the rebuild is
        // queued with invokeLater, because Swing models must be changed on the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            setDataCollection(getDataCollection());
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // This is checked again because destroy may run between queuing and execution.
                    if (configData != null) {
                        setDataCollection(getDataCollection());
                    }
                }                
            });
        }
    }
    
    protected final ConfigData getConfigData() {
        return configData;
    }
    
    abstract protected List<K> getDataCollection();
    
    @Override
    protected Object getValueAtImpl(final List<K> dataCollection, final int rowIDX, final int columnIDX) {
        // The column index is not used, so every cell of a row holds the whole row object and
        // renderers pick what to show. Rows past the end of the list give null instead of
        // throwing.
        return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;        
    }
    
}
