/*
 * Base table model listing CpuData rows for an access-control object held in an ObjectReference.
 * The constructor subscribes to data-model changes of no-access and video-access rights and of CPU
 * name, ID and status. Each such change calls update, which recomputes the rows through the
 * subclass's getDataCollection and installs them with setDataCollection on the Swing event thread.
 * Every cell holds the whole CpuData of its row, leaving display to the renderers.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

abstract class AbstractKVMAssignmentTableModel<T extends AccessControlObject & BaseObject> extends AssignmentDataTableModel<CpuData> {

    private final ConfigData configData;
    private final ObjectReference<T> objectReference;

    public AbstractKVMAssignmentTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference) {
        // The config data is captured once here; getConfigData keeps returning this instance.
        this.configData = configDataModel.getConfigData();
        this.objectReference = objectReference;

        configDataModel.addPropertyChangeListener(Arrays.asList(
                "AccessControlObject.NoAccess",
                "AccessControlObject.VideoAccess",
                "CpuData.Name",
                "CpuData.ID",
                "CpuData.Status"
                ), new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        update();
                    }
                });
    }

    protected final T getSelectedItem() {
        return objectReference.getObject();
    }

    @Override
    public final void update() {
        // Off the event thread the refresh is queued with invokeLater, so the rows change later
        // and getDataCollection also runs on the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            setDataCollection(getDataCollection());
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setDataCollection(getDataCollection());
                }
            });
        }
    }

    protected final ConfigData getConfigData() {
        return configData;
    }

    protected abstract List<CpuData> getDataCollection();

    @Override
    protected Object getValueAtImpl(final List<CpuData> dataCollection, final int rowIDX, final int columnIDX) {
        // The column index is ignored; each column gets the same CpuData object and the column's
        // renderer picks what to show.
        return dataCollection.get(rowIDX);
    }

}
