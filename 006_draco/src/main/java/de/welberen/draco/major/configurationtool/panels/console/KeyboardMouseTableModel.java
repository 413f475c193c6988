/*
 * Table model with 16 rows, one per system access point slot, showing the name, horizontal and
 * vertical speed, the value read by getCSpeed and the keyboard country. Names are read at the row
 * index, while speed and country data are read at row plus one. Edits go straight into the config
 * data, and CSV import through the transfer helper skips the name column and parses the other
 * columns. Changes to the listed properties refresh either a single row (indexed events) or the
 * whole table.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.table.transferable.AbstractTableTransferHelper;
import de.welberen.draco.common.table.transferable.TableTransferHelper;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JTable;

import org.openide.util.NbBundle;

final class KeyboardMouseTableModel extends DefaultCellEnabledTableModel {
  
  /**
   * Bundle keys for the headers; array position equals column index.
   */
  private static final String[] columnNames = new String[]{
    "KeyboardMouseTableModel.column.name.text",
    "KeyboardMouseTableModel.column.hSpeed.text",
    "KeyboardMouseTableModel.column.vSpeed.text",
    "KeyboardMouseTableModel.column.dblClick.text",
    "KeyboardMouseTableModel.column.country.text"
  };

  private final ConfigData configData;
  /**
   * Only used to decide whether cells are editable.
   */
  private MajorConfigDataModel configDataModel;

  public KeyboardMouseTableModel(final MajorConfigDataModel configDataModel) {
    super(16, columnNames.length);
    this.configDataModel = configDataModel;
    configData = configDataModel.getConfigData();

    configDataModel.addPropertyChangeListener(Arrays.asList(
            "SysConfigData.SysApData.NAME",
            "ScrConfigData.C_SPEED",
            "ScrConfigData.H_SPEED",
            "ScrConfigData.V_SPEED",
            "KeyConfigData.COUNTRY"
    ), new PropertyChangeListener() {

      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        if (evt instanceof IndexedPropertyChangeEvent) {
          // The event index is one-based, so one is subtracted and Math.min keeps the row at most
          // 15; index 16 maps to row 15.
          final int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex() - 1;
          fireTableRowsUpdated(Math.min(index, 15), Math.min(index, 15));
        }
        else {
          fireTableDataChanged();
        }
      }
    });
  }

  @Override
  public String getColumnName(int columnIDX) {
    return NbBundle.getMessage(KeyboardMouseTableModel.class, columnNames[columnIDX]);
  }

  @Override
  public Object getValueAt(int rowIDX, int columnIDX) {
    switch (columnIDX) {
      case 0:
        return configData.getSysConfigData().getSysApData().getName(rowIDX);
      case 1:
        // Speed and country data are indexed from 1, so row 0 reads slot 1.
        return configData.getScrConfigData().getHSpeed(rowIDX + 1);
      case 2:
        return configData.getScrConfigData().getVSpeed(rowIDX + 1);
      case 3:
        return configData.getScrConfigData().getCSpeed(rowIDX + 1);
      case 4:
        return configData.getKeyConfigData().getCountry(rowIDX + 1);
    }
    return null;
  }

  @Override
  public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
    // Column 0 has no case, so names are never written here. A value of the wrong type makes the
    // cast throw ClassCastException.
    switch (columnIDX) {
      case 1:
        configData.getScrConfigData().setHSpeed(rowIDX + 1, Integer.class.cast(newValue));
        break;
      case 2:
        configData.getScrConfigData().setVSpeed(rowIDX + 1, Integer.class.cast(newValue));
        break;
      case 3:
        configData.getScrConfigData().setCSpeed(rowIDX + 1, Integer.class.cast(newValue));
        break;
      case 4:
        configData.getKeyConfigData().setCountry(rowIDX + 1, MajorConstants.Keyboard.class.cast(newValue));
        break;
    }
  }

  @Override
  public Class<?> getColumnClass(final int columnIDX) {
    switch (columnIDX) {
      case 0:
        return String.class;
      case 1:
      case 2:
      case 3:
        return Integer.class;
      case 4:
        return MajorConstants.Keyboard.class;
    }
    return Object.class;
  }

  @Override
  public boolean isCellEditable(final int row, final int column) {
    // Against a SwitchDataModel the whole table is read-only; otherwise every column except the
    // name column can be edited.
    if (configDataModel instanceof SwitchDataModel) {
      return false;
    } else {
      return 0 != column;
    }
  }
  /**
   * Handles CSV import into this table, reading headers through getColumnName.
   */
  private final TableTransferHelper transferHelper = new AbstractTableTransferHelper() {

    @Override
    public void importCellValue(final JTable table, final int row, final String csvColumnName, final String csvValue) {
      // Compares the CSV header with the localized title of column 0.
      if (getColumnName(0).equals(csvColumnName)) {
        // the name column is not imported
        return;
      }
      // default behaviour ...
      super.importCellValue(table, row, csvColumnName, csvValue);
    }

    @Override
    protected Object getImportValue(final JTable table, final int tableColumnIndex, final String stringValue) {
      // Integer.valueOf throws NumberFormatException on non-numeric text, and Keyboard.valueOf
      // throws IllegalArgumentException for an unknown constant name.
      switch (tableColumnIndex) {
        case 1:
        case 2:
        case 3:
          return Integer.valueOf(stringValue);
        case 4:
          return MajorConstants.Keyboard.valueOf(stringValue);
        default:
          return null;
      }
    }
  };

  public TableTransferHelper getTransferHelper() {
    return transferHelper;
  }

}
