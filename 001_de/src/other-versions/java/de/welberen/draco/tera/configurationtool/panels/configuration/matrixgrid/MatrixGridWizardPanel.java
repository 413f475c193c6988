/*
 * Presents the matrix grid wizard step: an info header and a table where the user names each
 * device, picks its port count and presses a verify button per row. readSettings loads the online
 * flag and the entries from the wizard descriptor into MatrixGridWizardTableModel, and
 * storeSettings writes the edited entries back. VerifyAction checks one row and sets its status
 * flags, which the status column shows as colour and text. Table model events fire the panel's
 * change event, so the wizard re-checks isValid; it passes when every row is either valid or
 * flagged empty.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MatrixGridWizardPanel extends AbstractWizardPanel.Active<Component> {

  /**
   * Lookup that must supply the TeraConfigDataModel and the property change support the table
   * model registers with.
   */
  private final LookupModifiable lm;
  /**
   * Created in createComponent; readSettings, storeSettings, isValid and VerifyAction all use it,
   * so createComponent has to run first.
   */
  private MatrixGridWizardTableModel tableModel;
  private boolean isOnline;

  public MatrixGridWizardPanel(LookupModifiable lm) {
    this.lm = lm;
  }

  @Override
  public String getName() {
    return NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.name");
  }

  @Override
  protected Component createComponent() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.setName(MatrixGridWizardPanel.class.getCanonicalName());

    // info head
    final JPanel infoPanel = new JPanel(new VerticalLayout(4));
    infoPanel.add(new JLabel(NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info")));
    infoPanel.add(new OrderedListLabel("1", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step1")));
    infoPanel.add(new OrderedListLabel("2", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step2")));
    infoPanel.add(new OrderedListLabel("3", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step3")));
    panel.add(infoPanel, BorderLayout.NORTH);

    // The table model constructor dereferences this model, so the lookup must hold a
    // TeraConfigDataModel.
    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
    tableModel = new MatrixGridWizardTableModel(lm, model);
    // Every table model event, including the full refreshes triggered by outside property changes,
    // makes the wizard re-check isValid.
    tableModel.addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        // react to changes from the outside
        fireChangeEvent();
      }
    });
    final TableColumnModel columnModel = new DefaultTableColumnModel();
    TableColumn tableColumn;
    columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, MatrixGridWizardTableModel.COLUMN_DEVICENAME_IDX, 16));
    tableColumn.setCellRenderer(new RowTableCellRenderer(false));
    columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, MatrixGridWizardTableModel.COLUMN_HOSTNAME_IDX, 16));
    tableColumn.setCellRenderer(new RowTableCellRenderer(false));
    // One transformer serves both the combo editor and the cell renderer, so the dropdown and the
    // cell show the same text for a port count.
    final PortTransformer portTransformer = new PortTransformer();
    columnModel.addColumn(tableColumn = CommonTableUtility.createColumnComboBox(tableModel, MatrixGridWizardTableModel.COLUMN_PORTS_IDX,
            TeraConstants.MATRIX.Ports.values(), portTransformer));
    final RowTableCellRenderer portCellRenderer = new RowTableCellRenderer(false);
    portCellRenderer.setObjectTransformer(portTransformer);
    tableColumn.setCellRenderer(portCellRenderer);
    tableColumn.setMinWidth(100);
    tableColumn.setMaxWidth(100);
    // Verify button column, fixed at 70 pixels. The renderer and the editor share one
    // VerifyAction, whose actionPerformed reads the row index from the action command.
    columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, MatrixGridWizardTableModel.COLUMN_BUTTON_IDX));
    tableColumn.setMinWidth(70);  
    tableColumn.setMaxWidth(70);
    final VerifyAction verfiyAction = new VerifyAction();
    tableColumn.setCellRenderer(new ButtonTableCellRenderer(verfiyAction));
    final ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(verfiyAction);
    tableColumn.setCellEditor(cellEditor);

    // Status column: the renderer colours it by status bits, and the transformer turns the status
    // into text.
    columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, MatrixGridWizardTableModel.COLUMN_STATUS_IDX, 50));
    final StatusTableCellRenderer statusRenderer = new StatusTableCellRenderer();
    statusRenderer.setObjectTransformer(new StatusObjectTransformer());
    tableColumn.setCellRenderer(statusRenderer);
    final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // Row header 70 wide. Grid colour, grid visibility and font are set again in updateUI, so a
    // look-and-feel update does not reset them.
    final DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(false), false, 70) {
          @Override
          public void updateUI() {
            super.updateUI();
            setGridColor(Color.LIGHT_GRAY);
            setShowGrid(true);
            setFont(UIManager.getFont("TableFontSmall"));
          }
    };
    panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader), BorderLayout.CENTER);

    panel.setMinimumSize(new Dimension(750, 450));
    panel.setPreferredSize(new Dimension(750, 450));

    return panel;
  }

  @Override
  public void readSettings(WizardDescriptor data) {
    // Returning from the next page keeps the table as edited, with no reload of entries and no
    // online lookups.
    if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
      return;
    }
    // The online property must be present, since unboxing null throws NullPointerException. The
    // flag is passed on before setDataCollection, which branches on it.
    isOnline = (Boolean) data.getProperty(Properties.PROPERTY_ONLINE);
    tableModel.setOnlineEnabled(isOnline);
    final Collection<GridWizardData> collection = (Collection<GridWizardData>) data.getProperty(Properties.PROPERTY_VALID_DATA);
    tableModel.setDataCollection(collection);
  }

  @Override
  public void storeSettings(WizardDescriptor data) {
    // The edited entries are stored under this class's fully qualified name, not under
    // PROPERTY_VALID_DATA.
    data.putProperty(MatrixGridWizardPanel.class.getName(), tableModel.getDataCollection());
  }

  @Override
  public boolean isValid() {
    boolean result = true;
    // Returns false at the first row that is neither valid nor flagged empty; an empty table
    // counts as valid.
    for (final GridWizardData accessData : tableModel.getDataCollection()) {
      if (!accessData.isGridDataStatusValid() && !accessData.isGridDataStatusEmpty()) {  
        result = false;
        return result;
      }
    }
    return result;
  }

  private final class VerifyAction extends AbstractConvenienceAction {

    public VerifyAction() {
      setName(NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.button.verify.text"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The unmodifiable view is used for the duplicate count, and the copied list gives indexed
      // access to the clicked row.
      final Collection<GridWizardData> collection = tableModel.getDataCollection();
      final List<GridWizardData> accessDataList = new ArrayList<>(tableModel.getDataCollection());
      final int row = Integer.valueOf(e.getActionCommand());
      final GridWizardData selectedData = accessDataList.get(row);
      
      //check for default values
      final String device = selectedData.getDevicename();
      final Integer port = selectedData.getPortCount();
      
      // Old error flags are cleared first, so after this run only the first failing check is
      // flagged.
      selectedData.resetGridDataErrors();
      // Checks run in order: empty name, the default name "SWITCH_01", duplicate name, port 0. The
      // first failure sets its flag and returns; a row passing all of them is marked valid.
      if (device.isEmpty()) {
        selectedData.setGridDataStatusEmptyDeviceName(true);
        return;
      }
      if (device.equals("SWITCH_01")) {
        selectedData.setGridDataStatusDefaultDeviceName(true);
        return;
      }
      //check for duplicate names
      int matchCounter = 0;
      // The count includes the clicked row itself, hence the test for more than one. Example: two
      // rows named "SW1" give a count of 2, and only the clicked row is flagged duplicate until
      // the other row is verified too.
      for(final GridWizardData accessData : collection) {
        if(device.equals(accessData.getDevicename())) {
          matchCounter++;
        }
      }
      if (matchCounter > 1) {
        selectedData.setGridDataStatusDuplicateName(true);
        return;
      }
      if (port == 0) {
        selectedData.setGridDataStatusEmptyPort(true);
        return;
      }
      selectedData.setGridDataStatusValid(true);
    }
  }

  private final static class StatusObjectTransformer implements ObjectTransformer {

    @Override
    public Object transform(Object value) {
      if (value instanceof Integer) {
        final Integer status = Integer.class.cast(value);
        // status bits, checked in order of priority
        if (Utilities.areBitsSet(status, false, 512)) {
          return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.duplicatename.text");    
        }
        else if (Utilities.areBitsSet(status, false, 256)) {
          return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.emptyport.text");        
        }
        else if (Utilities.areBitsSet(status, false, 128)) {
          return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.emptyname.text");   
        }
        else if (Utilities.areBitsSet(status, false, 8192)) {
          return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.defaultname.text"); 
        }

        else if (Utilities.areBitsSet(status, false, 32)) {
          return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.notverified.text"); 
        }
        else if (Utilities.areBitsSet(status, false, 8)) {
          return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.valid.text");       
        }
        return "";
      }
      return "";
    }

  }

  private final static class PortTransformer implements ObjectTransformer {

    @Override
    public Object transform(Object value) {
      // Combo constants arrive as IDable. Id 0 shows "<select>", 80 and 48 show their number with
      // the listed sizes, and any other id shows its number.
      if (value instanceof IDable) {
        final Integer ports = ((IDable) IDable.class.cast(value)).getId();
        switch (ports) {
          case 0: {
            return "<select>";
          }
          case 80: {
            return String.format("%d (64, 80)", ports);
          }
          case 48: {
            return String.format("%d (16, 32, 48)", ports);
          }
          default: {
            return ports;
          }
        }
      }
      // Plain Integer port counts from the model show "<select>" for 0 and the number otherwise;
      // any other value is returned unchanged.
      if (value instanceof Integer) {
        final Integer ports = Integer.class.cast(value);
        switch (ports) {
          case 0: {
            return "<select>";
          }
          default: {
            return ports;
          }
        }
      }
      return value;
    }

  }
}
