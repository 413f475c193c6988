/*
 * Represents one matrix in a supergrid layout: its grid position, names, address, display flags
 * and the ports placed on it, plus the switch data model used to reach it. createFromJSON rebuilds
 * an instance from a JSON object and write produces one with the same keys, so a saved layout
 * passes through both. Port changes are reported through a PropertyChangeSupport that must first
 * be set with setPropertyChangeSupport; until then addPort and removePort change the list without
 * events. For a non-master matrix the model is connected and loaded on a background task, and
 * modelInitialized becomes true only if that load succeeds.
 */
package de.welberen.draco.tera.supergrid.data;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Point;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.openide.util.RequestProcessor;

public class MatrixData implements Nameable {
    
    private final static Logger LOG = Logger.getLogger(MatrixData.class.getName());

    public static final String PROPERTY_BASE = "MatrixData.";
    
    public static final String FIELD_X = "x";
    public static final String FIELD_Y = "y";
    public static final String FIELD_DEVICENAME = "DeviceName";
    public static final String FIELD_GRIDNAME = "GridName";
    public static final String FIELD_IPADDRESS = "IpAddress";
    public static final String FIELD_PORTS_ON_TOP = "PortsOnTop";
    public static final String FIELD_SUPERGRIDMASTER = "SupergridMaster";
    public static final String FIELD_PORTS = "Ports";
    
    public static final String FIELD_PORT = "Port";
    /**
     * Property name ("MatrixData.Port") used for every port add, remove and clear event.
     */
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    
    private PropertyChangeSupport pcs;
    
    /**
     * -1 marks an unplaced matrix until setX, setY or setLocation runs; createFromJSON always
     * overwrites it from the stored values.
     */
    private int x = -1;
    private int y = -1;
    private final TeraSwitchDataModel model;
    private final String deviceName;
    private final String gridName;
    private String ipAddress;
    private final boolean portsOnTop;
    private final boolean supergridMaster;
    
    private final List<PortData> ports = new ArrayList<>();
    
    /**
     * Set to true only by the background load in createFromJSON, so a master matrix built there
     * keeps false.
     */
    private boolean modelInitialized = false;
    
    public MatrixData(TeraSwitchDataModel model, String deviceName, String gridName, String ipAddress, boolean portsOnTop, boolean supergridMaster) {
        this.model = model;
        this.deviceName = deviceName;
        this.gridName = gridName;
        this.ipAddress = ipAddress;
        this.portsOnTop = portsOnTop;
        this.supergridMaster = supergridMaster;
    }
        
    public void setPropertyChangeSupport(PropertyChangeSupport pcs) {
        this.pcs = pcs;
    }
        
    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
    
    public void setLocation(Point p) {
        this.x = p.x;
        this.y = p.y;
    }
    
    public TeraSwitchDataModel getModel() {
        return model;
    }
    
    public boolean isModelInitialized() {
        return modelInitialized;
    }

    public void setModelInitialized(boolean modelInitialized) {
        this.modelInitialized = modelInitialized;
    }
    
    public String getDeviceName() {
        return deviceName;
    }
    
    public String getGridName() {
        return gridName;
    }
    
    @Override
    public String getName() {
        return gridName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Sets the address that is stored with the layout. The model of the matrix is not reconnected.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isPortsOnTop() {
        return portsOnTop;
    }

    public boolean isSupergridMaster() {
        return supergridMaster;
    }
    
    /**
     * Returns the live list, so changes made through it skip the duplicate check and fire no
     * events.
     */
    public List<PortData> getPorts() {
        return ports;
    }
    
    public void addPort(PortData portData) {
        // Duplicates are detected with PortData equality; a repeated port is ignored and no event
        // fires.
        if (!ports.contains(portData)) {
            ports.add(portData);
            if (pcs != null) {
                pcs.firePropertyChange(PROPERTY_PORT, null, portData);
            }
        }
    }
    
    public void removePort(PortData portData) {
        ports.remove(portData);
        // The event fires even when the port was not in the list.
        if (pcs != null) {
            pcs.firePropertyChange(PROPERTY_PORT, portData, null);
        }
    }
    
    public void removeAllPorts() {
        // A whole clear yields one event carrying only the first port as old value; on an empty
        // list both values are null, which PropertyChangeSupport still delivers.
        PortData portData = !ports.isEmpty()?ports.get(0):null;
        ports.clear();
        if (pcs != null) {
            pcs.firePropertyChange(PROPERTY_PORT, portData, null);
        }
    }
    
    public static MatrixData createFromJSON(LookupModifiable lm, JSONObject obj) {
        // JSON numbers parsed by json-simple arrive as Long; a missing key gives null and an
        // exception when unboxed.
        int x = (Long.class.cast(obj.get(FIELD_X))).intValue();
        int y = (Long.class.cast(obj.get(FIELD_Y))).intValue();
        String deviceName = (String.class.cast(obj.get(FIELD_DEVICENAME)));
        String gridName = (String.class.cast(obj.get(FIELD_GRIDNAME)));
        String ipAddress = (String.class.cast(obj.get(FIELD_IPADDRESS)));
        boolean portsOnTop = (Boolean.class.cast(obj.get(FIELD_PORTS_ON_TOP)));
        boolean supergridMaster = (Boolean.class.cast(obj.get(FIELD_SUPERGRIDMASTER)));
        
        TeraSwitchDataModel masterModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // A master reuses the model found in the lookup when there is one; every other matrix gets
        // a fresh model.
        TeraSwitchDataModel model = supergridMaster && masterModel != null ? masterModel : new TeraSwitchDataModel();
        model.setPingEnabled(true);
        MatrixData matrixData = new MatrixData(model, deviceName, gridName, ipAddress, portsOnTop, supergridMaster);
        
        // Only non-master models are connected here; the work runs on the default
        // RequestProcessor, so this method returns before the connection is made.
        if (!supergridMaster) {
            RequestProcessor.getDefault().post(() -> {
                try {
                    model.setConnection(ipAddress);
                    model.setLevel(10);
                    model.reloadConfigData();
                    matrixData.setModelInitialized(true);
                } catch (ConfigException | BusyException ex) {
                    // On failure the error is only logged and modelInitialized stays false.
                    LOG.log(Level.SEVERE, "matrix not reachable {0}", String.format("%s %s", deviceName, ipAddress));
                }
            });
        } 
        
        matrixData.setX(x);
        matrixData.setY(y);
        
        // Each port is built with this matrix as its owner; pcs is still null here, so adding
        // fires no events.
        JSONArray array = JSONArray.class.cast(obj.get(FIELD_PORTS));
        Iterator<JSONObject> iterator = array.iterator();
        while (iterator.hasNext()) {
            PortData portData = PortData.createFromJSON(matrixData, iterator.next());
            matrixData.addPort(portData);
        }   
        
        return matrixData;
    }
    
    /**
     * Uses the same keys createFromJSON reads, with x and y written as their current int values.
     */
    public JSONObject write() {     
        JSONObject obj = new JSONObject();
        obj.put(FIELD_X, x);
        obj.put(FIELD_Y, y);
        obj.put(FIELD_DEVICENAME, getDeviceName());
        obj.put(FIELD_GRIDNAME, getGridName());
        obj.put(FIELD_IPADDRESS, getIpAddress());
        obj.put(FIELD_PORTS_ON_TOP, isPortsOnTop());
        obj.put(FIELD_SUPERGRIDMASTER, isSupergridMaster());
        
        JSONArray list = new JSONArray();
        for (PortData portData : getPorts()) {
            list.add(portData.write());
        }
        obj.put(FIELD_PORTS, list);
        
        return obj;
    }

}
