/*
 * Builds the list of design firmware entries that can be updated, using the firmware files
 * reported by the connected switch model found in the lookup. A refresh always runs on the event
 * dispatch thread: fireDataChanged either calls straight through or posts itself there. The list
 * is then cleared and rebuilt, and callers read that same list through getItems.
 */
package de.welberen.draco.tera.firmware.design;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public class DesignUpdateModel {
  
    private final List<BaseNodeData> items = new ArrayList<>();
    private final LookupModifiable lm;

    public DesignUpdateModel(final LookupModifiable lm) {
        this.lm = lm;
    }    
    
    public void fireDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireDataChangedImpl();
                }
            });
        } else {
            fireDataChangedImpl();
        }                
    }

    private void fireDataChangedImpl() {
        getDataCollection();
    }
        
    public void destroy() {
        items.clear();
    }
    
    private void getDataCollection() {
        // Clearing first means a missing or disconnected model leaves the list empty rather than
        // stale.
        items.clear();
                
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);  
        if (model != null && model.isConnected()) {
            try {
                final Collection<FirmwareData.FirmwareInformation> firmwarefileInformations = model.getFirmwareData().getFirmwareInformations();
                for (FirmwareData.FirmwareInformation firmwareInfo : firmwarefileInformations) {
                    // Uppercasing makes the prefix and name checks ignore case; dsgncpu.bin
                    // becomes DSGNCPU.BIN and then the name DSGNCPU, which is compared with the
                    // type names.
                    final String fileName = firmwareInfo.getFileName().toUpperCase();
                    if (fileName.startsWith("DSGN")) {                        
                        final String firmwareName = getName(fileName);
                        if (FirmwareData.UpdType.DSGNCPU.getName().equals(firmwareName)) {
                          // The first argument is 0 for the CPU design entry and 1 for the IO8
                          // design entry; any other DSGN file is skipped.
                          final BaseNodeData bnd = new BaseNodeData(0, (byte)0, (byte)1);
                          bnd.setName(firmwareName);
                          items.add(bnd);
                        } else if (FirmwareData.UpdType.DSGNIO8.getName().equals(firmwareName)) {
                          final BaseNodeData bnd = new BaseNodeData(1, (byte)0, (byte)1);
                          bnd.setName(firmwareName);
                          items.add(bnd);
                        }
                    }
                } 
            } catch (BusyException ex) {
              // A busy switch is reported and leaves the list with only the entries added before
              // the failure.
              Exceptions.printStackTrace(ex);
            } 
        }
    }
    
    /**
     * Returns the live list, not a copy; a later refresh or destroy changes what the caller holds.
     */
    public List<BaseNodeData> getItems() {
      return items;
    }
    
    /**
     * Cuts at the first dot, so A.B.C gives A; a name without a dot is returned whole.
     */
    private String getName(final String fileName) {
      final int stopIndex = fileName.indexOf('.');
      if (stopIndex < 0) {
        return fileName;
      }
      return fileName.substring(0, stopIndex);
    }
}
