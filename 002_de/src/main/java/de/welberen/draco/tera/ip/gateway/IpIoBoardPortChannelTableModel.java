/*
 * Supplies the Swing table model for the channels of one port of an IP module, taken from the
 * referenced config at the given port index. Each refresh copies that port's channel list into a
 * row snapshot and notifies Swing listeners on the event dispatch thread. A listener on the config
 * data model for channel ip, vport, type and mac changes starts that refresh, until destroy
 * removes it. Edits run on the request processor, which writes the channel fields under the
 * local-changes threshold, restores the old threshold and fires a cell update. Whether a cell is
 * editable depends on the channel type, the column and the switch's online config mode.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.ip.Ports;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class IpIoBoardPortChannelTableModel extends DefaultCellEnabledTableModel {

    private static final System.Logger LOG = System.getLogger(IpIoBoardPortChannelTableModel.class.getName());
    /**
     * Header resource keys in column order; getColumnName indexes this array directly, so each
     * position must match its *_COLUMN constant.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "IpIoBoardPortChannelTableModel.column.type.text",	//TYPE_COLUMN
        "IpIoBoardPortChannelTableModel.column.sourceports.text",      // NOI18N	//SOURCEPORT_COLUMN
        "IpIoBoardPortChannelTableModel.column.selectgrid.text",      // NOI18N	//SELECTGRID_COLUMN
        "IpIoBoardPortChannelTableModel.column.address.text",	//ADDRESS_COLUMN
        "IpIoBoardPortChannelTableModel.column.destports.text",	//DESTPORT_COLUMN
        "IpIoBoardPortChannelTableModel.column.mac.text",	//MAC_COLUMN
        "IpIoBoardPortChannelTableModel.column.delete.text",				//DELETE_COLUMN
    };	

    /**
     * Config data model properties this table listens to; a change to any of them reloads every
     * row, not just the affected one.
     */
    private static final List<String> PROPERTIES = Arrays.asList(new String[]{
        "IpModuleChannelData.ip",//NOI18N
        "IpModuleChannelData.vport",//NOI18N
        "IpModuleChannelData.type",//NOI18N
        "IpModuleChannelData.mac"//NOI18N
    });

    public static final ImageIcon DELETE_ICON
	    = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png",  // DEFAULT THEME
	            "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png");                 // DARK THEME
    
    
    /**
     * Column indices shared by getColumnClass, getValueAt, setValueAt and isCellEnabled; they must
     * stay in step with the order of COLUMN_NAMES.
     */
    public static final int TYPE_COLUMN		= 0;
    public static final int SOURCEPORT_COLUMN	= 1;
    public static final int SELECTGRID_COLUMN	= 2;
    public static final int ADDRESS_COLUMN	= 3;
    public static final int DESTPORT_COLUMN	= 4;
    public static final int MAC_COLUMN		= 5;
    public static final int DELETE_COLUMN		= 6;
    
    /**
     * Snapshot of the port's channels, replaced on each refresh; it stays null until the first
     * refresh has run on the EDT, and getRowCount reports 0 rows until then.
     */
    private List<IpModuleChannelData> rows;
    private final LookupModifiable lm;
    private final ObjectReference<IpModuleConfigData> objectReference;
    private final int portIdx;
    /**
     * Kept so destroy can unregister this exact instance; it stays null when no
     * TeraConfigDataModel is found in the lookup.
     */
    private PropertyChangeListener listener;

    public IpIoBoardPortChannelTableModel(final LookupModifiable lm, final ObjectReference<IpModuleConfigData> objectReference, final int portIdx) {
        // The row count given to super is 0 because rows are served from the rows snapshot, not
        // from the default storage.
        super(0, COLUMN_NAMES.length);
        
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            model.addPropertyChangeListener(PROPERTIES, listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {                    
                    fireTableDataChanged();
                }
            });
        }
        
        this.lm = lm;
        this.objectReference = objectReference;
        this.portIdx = portIdx;

        // Initial load; when the model is built off the EDT, the rows appear only after the queued
        // refresh has run.
        fireTableDataChanged();
    }

    /*
     Updatet die Tabelle
    
     **/
    @Override
    public void fireTableDataChanged() {
        // Refreshes can be triggered from request processor threads or from model events on any
        // thread, so they are moved to the EDT before rows are replaced and listeners are told.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> fireTableDataChangedImpl());
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // The copy gives the table a fixed snapshot; the unmodifiable view from getDataCollection
        // would otherwise show later changes to the port's list between notifications.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }
    
    /**
     * Must be called when the table is discarded, so the shared config data model drops the
     * listener; afterwards rows is empty and the table reports zero rows.
     */
    public void destroy() {
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            model.removePropertyChangeListener(PROPERTIES, listener);
        }
        rows = Collections.emptyList();
    }
    

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(IpIoBoardPortChannelTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            
            case TYPE_COLUMN:
                return IpModuleChannelData.Type.class;
            case SOURCEPORT_COLUMN:
                return Ports.class;
            case SELECTGRID_COLUMN:
            	return String.class;
            case ADDRESS_COLUMN:
                return String.class;
            case DESTPORT_COLUMN:
                return Ports.class;
            case MAC_COLUMN:
                return String.class;
            case DELETE_COLUMN:
            	return JButton.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        final IpModuleChannelData channelData = rows.get(rowIDX);
        switch (columnIDX) {
            case TYPE_COLUMN:
                return channelData.getType();
            case SOURCEPORT_COLUMN:
                // The source port comes from the row position, not from the channel: row 0 shows
                // 52000 and row 3 shows 52003. setChannel writes the same 52000 + row value into
                // the linked destination channel.
                return Ports.valueOf(52000 + rowIDX);
            case SELECTGRID_COLUMN:
            	// The info text appears only for a channel with an active address and a port above
            	// 0; a deactivated address or port 0 gives an empty cell.
            	return !IpUtil.isDeactivated(channelData.getAddress()) && channelData.getPort() > 0 ? Bundle.IpIoBoardPortChannelTableModel_column_selectgrid_info_text() : "";
            case ADDRESS_COLUMN:
                return IpUtil.getAddressString(channelData.getAddress());
            case DESTPORT_COLUMN:
                return Ports.valueOf(channelData.getPort());
            case MAC_COLUMN:
                return channelData.getMacAddress();
            case DELETE_COLUMN:
            	return DELETE_ICON;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        // The edit is applied later on the request processor thread, so this method returns before
        // the channel changes, and the cell update event is fired from that thread.
        TeraRequestProcessor.getDefault(lm).post(() -> {
            boolean hasChanged = false;
            final IpModuleChannelData channelData = rows.get(rowIDX);
            final Threshold oldThreshold = channelData.getThreshold();
            // Every setter in the switch runs while the channel carries
            // THRESHOLD_UI_LOCAL_CHANGES; the threshold it had before is put back once the switch
            // is done.
            channelData.setThreshold(IpModuleChannelData.THRESHOLD_UI_LOCAL_CHANGES);
            switch (columnIDX) {
            	case TYPE_COLUMN:
            		setType(channelData, newValue);
            		hasChanged = true;
            		break;
                case ADDRESS_COLUMN:
                    // A real change of the address also clears the MAC; both branches of
                    // setMacAddress store an empty string for "".
                    hasChanged = setAddress(channelData, newValue);
                    if (hasChanged) {
                        setMacAddress(channelData, "");
                    }
                    break;
                case DESTPORT_COLUMN:
                    setPort(channelData, newValue);
                    hasChanged = true;
                    break;
                case SELECTGRID_COLUMN:
                	setChannel(channelData, newValue, rowIDX);
                	hasChanged = true;
                	break;
                case MAC_COLUMN:
                    setMacAddress(channelData, newValue);
                    hasChanged = true;
                    break;
            }
            
            channelData.setThreshold(oldThreshold);

            // The SOURCEPORT and DELETE columns have no case, so hasChanged stays false and no
            // update event is fired for them.
            if (hasChanged) {
            	fireTableCellUpdated(rowIDX, columnIDX);
            }
        });
    }

    /**
     * Handles a grid selection. When the value is a DestinationData, this row's channel is first
     * removed through Utilities.deleteChannel, then takes the destination's address, port and MAC.
     * The destination's own channel is pointed back at the source address, port 52000 + rowIDX and
     * source MAC, under the local-changes threshold, so the two channels refer to each other. Any
     * other value is ignored, although setValueAt still fires an update.
     */
    private void setChannel(IpModuleChannelData channelData, Object value, int rowIDX) {
    	if (value instanceof DestinationData) {
            Utilities.deleteChannel(lm, channelData);
    		
    		final DestinationData data = DestinationData.class.cast(value);
    		
    		setAddress(channelData, IpUtil.getAddressString(data.getIpAddress()));
    		setPort(channelData, Ports.valueOf(data.getPort()));
    		setMacAddress(channelData, data.getMacAddress());
    		
    		final Threshold oldThreshold = data.getIpModuleChannelData().getThreshold();
    		data.getIpModuleChannelData().setThreshold(IpModuleChannelData.THRESHOLD_UI_LOCAL_CHANGES);
    		data.getIpModuleChannelData().setAddress(data.getSourceIpAddress());
    		data.getIpModuleChannelData().setPort(52000 + rowIDX);
    		data.getIpModuleChannelData().setMacAddress(data.getSourceMacAddress());
    		data.getIpModuleChannelData().setThreshold(oldThreshold);
    	}
    }

	/**
	 * The value must be a String, or the cast throws. Text that IpUtil cannot parse stores
	 * 0.0.0.0. The result compares the entered text with the old address string, so a changed but
	 * unparseable text still returns true.
	 */
	private boolean setAddress(final IpModuleChannelData channelData, final Object value) {
        final String addressString = String.class.cast(value);
        byte[] address = IpUtil.getAddressByte(addressString);
        final String oldAddressString = IpUtil.getAddressString(channelData.getAddress());
        if (address != null) {
            channelData.setAddress(address);
        } else {        	
            channelData.setAddress(new byte[]{0, 0, 0, 0});
        }
        return !oldAddressString.equals(addressString);
    }
    
    /**
     * A Ports value stores its video port; any other value, including null, stores 0.
     */
    private void setPort(final IpModuleChannelData channelData, final Object value) {
        if (value instanceof Ports) {
            channelData.setPort(Ports.class.cast(value).getVideoPort());
        } else {
            channelData.setPort(0);
        }
    }
    
    private void setType(final IpModuleChannelData channelData, final Object value) {
        try {
    		channelData.setType(IpModuleChannelData.Type.class.cast(value));
    		if (channelData.getType() == IpModuleChannelData.Type.EXTDYN) {
    			channelData.setAddress(new byte[]{0, 0, 0, 0});
    			channelData.setPort(0);
    			channelData.setMacAddress("");
    		}
        } catch (IllegalArgumentException ex) {
        	channelData.setType(IpModuleChannelData.Type.GRID);
        }
    }

    /**
     * A MAC that HardwareAddressUtil rejects is stored as an empty string instead of being kept.
     */
    private void setMacAddress(final IpModuleChannelData channelData, final Object value) {
        final String macAddressString = String.class.cast(value);
        if (isValidMacAddress(macAddressString)) {
            channelData.setMacAddress(macAddressString);
        } else {
            channelData.setMacAddress("");
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
    	return isCellEnabled(row, column);
    }
    
    @Override
    public boolean isCellEnabled(final int row, final int column) {
    	final IpModuleChannelData channelData = rows.get(row);
    	
    	// For EXTDYN rows only column 0, the type, may be edited, and only while the address is
    	// deactivated; every other cell of such a row is locked.
    	if (channelData.getType() == IpModuleChannelData.Type.EXTDYN && (column > 0 || !IpUtil.isDeactivated(channelData.getAddress()))) {
    		return false;
    	}
    	
    	if (column == SOURCEPORT_COLUMN)
    	{
    		return false;
    	}
    	
    	// selectgrid_column nur für die reine grid verwendung
    	if (column == SELECTGRID_COLUMN && channelData.getType() != IpModuleChannelData.Type.GRID)
    	{
    		return false;
    	}
    	// Any cell that passes the checks above is editable only while the switch data model
    	// reports online config mode.
    	return lm.getLookup().lookup(TeraSwitchDataModel.class).isOnlineConfigModeEnabled();
    }    

    /**
     * Returns a read-only view of the channels of port portIdx, or an empty list when no config is
     * referenced; portIdx must be a valid index into getPorts().
     */
    public Collection<IpModuleChannelData> getDataCollection() {
        if (objectReference.getObject() != null) {
            final IpModulePortData portData = objectReference.getObject().getPorts().get(portIdx);
            return Collections.unmodifiableList(portData.getChannel());
        }
        return Collections.emptyList();
    }

    private static boolean isValidMacAddress(final String macAddress) {
        return HardwareAddressUtil.isValidAddress(macAddress);
    }
}
