/*
 * Supplies the combo-box model for a table cell editor that chooses a free GRID channel on another
 * device for one port of the IP module config held by the object reference. getModel first posts a
 * data reload to the request processor and blocks until that task ends. It then scans every
 * available module config and turns each qualifying channel into a DestinationData. The collected
 * list is wrapped in a FilterComboBoxModel that uses the transformer given at construction.
 * destroy nulls the transformer and the reference that getModel depends on, so getModel is not
 * meant to run after it.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.InvalidIpException;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

public class AssignableGridModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    private final static System.Logger LOG = System.getLogger(AssignableGridModelProvider.class.getName());

    private final LookupModifiable lm;
    private ObjectTransformer objectTransformer;
    private ObjectReference<IpModuleConfigData> objectReference;
    /**
     * Index into the referenced config's port list; when the config has no port at this index,
     * getModel returns a model with no entries.
     */
    private final int portIdx;

    public AssignableGridModelProvider(LookupModifiable lm, ObjectTransformer objectTransformer, ObjectReference<IpModuleConfigData> objectReference, int portIdx) {
        this.lm = lm;
        this.objectTransformer = objectTransformer;
        this.objectReference = objectReference;
        this.portIdx = portIdx;
    }

    public void destroy() {
        // release held references
        objectTransformer = null;
        objectReference = null;
    }

    @Override
    public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
        // Looked up on every call; the same model serves the reload below and the list of
        // available configs read afterwards.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        final List<DestinationData> freeChannels = new ArrayList<>();

        // Set in the finally block, so the wait loop ends whether the reload ran, was skipped or
        // threw BusyException.
        final AtomicBoolean finished = new AtomicBoolean(false);

        TeraRequestProcessor.getDefault(lm).post(() -> {
            try {
                // The reload is skipped while the referenced config reports changes, leaving its
                // current data in place.
                if (!objectReference.getObject().isChanged()) {
                    model.reloadIpIoModuleData();
                }
            } catch (BusyException ex) {
                // A busy model only logs a warning, and the scan below then uses the data already
                // held.
                LOG.log(System.Logger.Level.WARNING, "", ex);
            } finally {
                finished.getAndSet(true);
            }
        });

        // wait until the reload request has been processed
        while(!finished.get()) {
            try {
                // Polls every 10 ms; an InterruptedException does not end the wait.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }

        IpModuleConfigData currentIpModuleConfigData = objectReference.getObject();

        // A null config or a too-short port list skips the scan; for example, portIdx 1 with a
        // single port gives an empty list.
        if(currentIpModuleConfigData != null && currentIpModuleConfigData.getPorts().size() > portIdx) {
            final IpModulePortData currentPortData = currentIpModuleConfigData.getPorts().get(portIdx);
            final String currentDevice = currentIpModuleConfigData.getDevice();
            final byte[] currentIpAddress = currentPortData.getAddress();

            final Collection<IpModuleConfigData> collection = model.getConfigDataManager().getAvailableIpModuleConfigDatas();

            for (final IpModuleConfigData ipModuleConfigData : collection) {
                // do not add source from current device
                if(!currentDevice.equals(ipModuleConfigData.getDevice())) {
                    for (final IpModulePortData ipModulePortData : ipModuleConfigData.getPorts()) {
                        try {
                            // A remote port is skipped when its address is deactivated or equals
                            // the current port's address.
                            if (!IpUtil.isDeactivated(ipModulePortData.getAddress()) && !IpUtil.compareIps(ipModulePortData.getAddress(), currentIpAddress)) {
                                for (IpModuleChannelData ipModuleChannelData : ipModulePortData.getChannel()) {
                                    if (ipModuleChannelData.getType() == IpModuleChannelData.Type.GRID) {
                                        String channelIpAddress = IpUtil.getAddressString(ipModuleChannelData.getAddress());

                                        // A GRID channel is offered only when its own address
                                        // string counts as deactivated.
                                        if (IpUtil.isDeactivated(channelIpAddress)) {
                                            final DestinationData data = new DestinationData();
                                            data.setDevice(ipModuleConfigData.getDevice());
                                            data.setModuleId(ipModuleConfigData.getId());
                                            data.setPortId(ipModulePortData.getId());
                                            // The destination port is 52000 plus the channel id,
                                            // so channel 3 gives 52003.
                                            data.setPort(52000 + ipModuleChannelData.getId());
                                            data.setIpAddress(ipModulePortData.getAddress());
                                            data.setMacAddress(ipModulePortData.getMacAddress());
                                            data.setIpModuleChannelData(ipModuleChannelData);
                                            // The source fields come from the edited port, so each
                                            // entry pairs that port with one remote channel.
                                            data.setSourceIpAddress(currentPortData.getAddress());
                                            data.setSourceMacAddress(currentPortData.getMacAddress());
                                            freeChannels.add(data);
                                        }
                                    }
                                }
                            }
                        } catch (InvalidIpException ex) {
                            // An invalid address logs an error and drops the rest of that port's
                            // channels, while scanning continues with the next port.
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        }
                    }
                }

            }
        }

        final FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(freeChannels, objectTransformer);
        if (comboBoxModel.getIndexOf(freeChannels) >= 0) {
            comboBoxModel.setSelectedItem(freeChannels);
        }
        return comboBoxModel;
    }
}
