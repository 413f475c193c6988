/*
 * Supplies the rows of the matrix grid wizard table: one GridWizardData entry per row, with
 * columns for device name, host, port count, a verify button and an integer status.
 * setDataCollection copies the wizard's entries into the table. When online mode was switched on
 * beforehand with setOnlineEnabled, it also fills device name and port count for each
 * authenticated entry, either from this switch's own model or from a reloaded model for the
 * entry's host. Edits to device name or port count mark the row not verified. A listener on the
 * shared property change support refreshes the whole table when grid data properties change
 * elsewhere.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online.AccessTableModel;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import org.openide.util.NbBundle;

public class MatrixGridWizardTableModel extends DefaultCellEnabledTableModel {

  private static final Logger LOG = Logger.getLogger(MatrixGridWizardTableModel.class.getName());
  
  /**
   * Column positions; each index must match the position of its bundle key in COLUMN_NAMES, and
   * the panel uses them to build its columns.
   */
  protected static final int COLUMN_DEVICENAME_IDX = 0;
  protected static final int COLUMN_HOSTNAME_IDX = 1;
  protected static final int COLUMN_PORTS_IDX = 2;
  protected static final int COLUMN_BUTTON_IDX = 3;
  protected static final int COLUMN_STATUS_IDX = 4;

  /**
   * Bundle keys resolved by getColumnName, in the same order as the index constants above.
   */
  private static final String[] COLUMN_NAMES = new String[]{
    "MatrixGridWizardTableModel.column.device.text",
    "MatrixGridWizardTableModel.column.host.text",
    "MatrixGridWizardTableModel.column.ports.text",
    "MatrixGridWizardTableModel.column.verify.text",
    "MatrixGridWizardTableModel.column.status.text",
  };

  /**
   * Set only by setDataCollection; getValueAt, setValueAt, isCellEditable and getDataCollection
   * all read it, so setDataCollection must run before the table is shown.
   */
  private List<GridWizardData> list;
  private final TeraConfigDataModel model;

  /**
   * Must be set before setDataCollection, because that method chooses its loading path from this
   * flag.
   */
  private boolean isOnline = false;

  public MatrixGridWizardTableModel(LookupModifiable lm, TeraConfigDataModel model) {
    // The initial row count comes from the matrix count; setDataCollection later replaces it with
    // the size of the given collection.
    super(model.getConfigMetaData().getMatrixCount(), COLUMN_NAMES.length);
    CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
    // Any change to one of these three property names makes the whole table reload its values.
    pcs.addPropertyChangeListener(Arrays.asList(
            "GridWizardData..Devicename",
            "GridWizardData..Portcount",              
            "GridWizardData..Gridstatus"), 
            new PropertyChangeListener() {
              @Override
              public void propertyChange(PropertyChangeEvent evt) {
                // react to changes from the outside
                fireTableDataChanged();
              }
    });
    this.model = model;
  }

  @Override
  public String getColumnName(int columnIDX) {
    return NbBundle.getMessage(MatrixGridWizardTableModel.class, COLUMN_NAMES[columnIDX]);
  }

  public void setOnlineEnabled(boolean isOnline) {
    this.isOnline = isOnline;
  }

  public void setDataCollection(Collection<GridWizardData> collection) {
    // The ArrayList constructor copies the elements, so later changes to the caller's collection
    // do not add or remove rows.
    list = new ArrayList<GridWizardData>(collection);
    setRowCount(list.size());
    if (isOnline) {
      String hostname;
      //Get the hostname of the currently used CPU
      final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
      // The hostname of the CPU in use decides which entry is served by the local model; a
      // secondary CPU takes its address from the second current network data, otherwise from the
      // first.
      if (systemConfigData.isSecondaryCpu()) {
        hostname = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
      }
      else {
        hostname = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
      }
      //iterate over hostnames
      for (final GridWizardData accessData : list) {
        // Entries without a valid authentication status are skipped entirely; even their status
        // flags stay as delivered.
        if (accessData.isAuthenticationStatusValid()) {
          // In online mode the data model must be a TeraSwitchDataModel, otherwise this cast
          // throws ClassCastException.
          final TeraSwitchDataModel switchModel = (TeraSwitchDataModel) model;
          accessData.setGridDataStatusEmpty(false);
          accessData.setGridDataStatusNotVerified(true);
          // The local switch is read from the already loaded model without a reload.
          if (hostname.equals(accessData.getHostname())) {
            accessData.setDevicename(switchModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
            accessData.setPortCount(getPortNumber(switchModel));
          }
          else {
            TeraSwitchDataModel externalModel;
            try {
              // A remote host's model is fetched, its level set, and its config and modules
              // reloaded before name and ports are read. On ConfigException or BusyException the
              // error is logged, and the row keeps its previous name and ports but is still marked
              // not verified.
              externalModel = TeraSwitchDataModelManager.getInstance().getModel(accessData.getHostname());
              externalModel.setLevel(10);
              externalModel.reloadConfigData();
              externalModel.getSwitchModuleData().reloadModules();                     
              accessData.setDevicename(externalModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
              accessData.setPortCount(getPortNumber(externalModel));
            } catch (ConfigException ex) {
              LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
              LOG.log(Level.SEVERE, null, ex);
            }
          }
        }
      }
    } else {
      // Offline, only the status flags are reset; device names and port counts stay as they came
      // in.
      for (final GridWizardData accessData : list) {
        accessData.setGridDataStatusEmpty(false);
        accessData.setGridDataStatusNotVerified(true);
      }  
    }
  }

  /**
   * Reads the firmware name of module 0. A name that is not a TeraVersion constant is logged and
   * gives 0 ports.
   */
  private int getPortNumber(TeraSwitchDataModel model) {
    final SwitchModuleData smd = model.getSwitchModuleData();     
    final ModuleData cpuData = smd.getModuleData(0);
    String name = cpuData.getFirmwareName();
    int ports = 0;
    try{
      // valueOf needs the exact constant name. A matching firmware name yields that constant's
      // port count; any other name throws IllegalArgumentException, which is caught so that 0 is
      // returned.
      final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
      ports = teraVersion.getPorts();
    }
    catch(IllegalArgumentException ex){
      LOG.log(Level.SEVERE, null, ex);
    }   
    return ports;
  }

  @Override
  public Class<?> getColumnClass(int columnIDX) {
    // Ports and status are Integer values. The button column reports JButton, although getValueAt
    // returns a label string for it.
    switch (columnIDX) {
      case COLUMN_DEVICENAME_IDX:
        return String.class;
      case COLUMN_HOSTNAME_IDX:
        return String.class;
      case COLUMN_PORTS_IDX:
        return Integer.class;
      case COLUMN_BUTTON_IDX:
        return  JButton.class;
      case COLUMN_STATUS_IDX:
        return Integer.class;
      default:
        return Object.class;
    }
  }

  @Override
  public Object getValueAt(int rowIDX, int columnIDX) {
  
    final GridWizardData accessData = list.get(rowIDX);
    switch (columnIDX) {
      case COLUMN_DEVICENAME_IDX:
        return accessData.getDevicename();
      case COLUMN_HOSTNAME_IDX:
        return accessData.getHostname();
      case COLUMN_PORTS_IDX:
        return accessData.getPortCount();
      case COLUMN_BUTTON_IDX:
        // Every row shows the same button label, taken from AccessTableModel's bundle rather than
        // from the row data.
        return NbBundle.getMessage(AccessTableModel.class, "AccessTableModel.column.verify.text");
      case COLUMN_STATUS_IDX:
        return accessData.getGridDataStatus();
      default:
        return null;
    }
  }

  @Override
  public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
   
    final GridWizardData accessData = list.get(rowIDX);
    switch (columnIDX) {
      case COLUMN_DEVICENAME_IDX: {
        // A non-String value throws ClassCastException. Trimming stores " SW1 " as "SW1", which
        // the verify step's duplicate name count compares with equals.
        final String device = String.class.cast(newValue).trim();
        accessData.setDevicename(device);
        accessData.setGridDataStatusNotVerified(true);
        
        break;
      }
      case COLUMN_PORTS_IDX: {
        // The port combo editor delivers a Ports constant, and its id becomes the port count.
        final int ports = TeraConstants.Matrix.Ports.class.cast(newValue).getId();
        accessData.setPortCount(ports);
        accessData.setGridDataStatusNotVerified(true);
        break;
      }
      // isCellEditable never allows the status column, so writes here come only from direct
      // setValueAt calls in code.
      case COLUMN_STATUS_IDX: {
        final Integer status = Integer.class.cast(newValue);
        accessData.setGridDataStatus(status);
        break;
      }
      // Hostname and button values are not stored.
      default: {
        break;
      }
    }
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    final GridWizardData accessData = list.get(row);
    // In online mode a row flagged empty is locked completely. Rows skipped during online loading
    // keep whatever empty flag they arrived with.
    if (isOnline && accessData.isGridDataStatusEmpty()) {
      return false;
    }
    // The button column must count as editable so that its cell editor receives the click.
    return column == COLUMN_DEVICENAME_IDX || column == COLUMN_PORTS_IDX || column == COLUMN_BUTTON_IDX;
  }

  public Collection<GridWizardData> getDataCollection() {
    // A read-only view over the same list; the entries themselves stay mutable, so the verify
    // action changes row flags through it.
    return Collections.unmodifiableList(list);
  }

}
