/*
 * Shows a follower table and a master table side by side in a split pane, each backed by its own
 * model over the same config data model. Double-clicking a row in the follower table fires
 * SELECTION_CHANGED, carrying whatever that model returns for column -1 of the selected row. The
 * master table has no listeners.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

final class JPanelMulticastOverview extends JPanel {

  /**
   * Property name that JPanelMulticastAssignment's SelectionChangeListener reacts to.
   */
  public static final String SELECTION_CHANGED = "JPanelMulticastOverview.Selection_Changed";
  private final MajorConfigDataModel configDataModel;

  public JPanelMulticastOverview(final MajorConfigDataModel configDataModel) {
    super(new BorderLayout());
    this.configDataModel = configDataModel;
    final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createConFollowerTable(), createConMasterTable());
    splitPane.setOneTouchExpandable(true);
    // The left (follower) pane receives 61.8% of any extra width when the split pane is resized.
    splitPane.setResizeWeight(0.618); // golden ratio

    add(splitPane, BorderLayout.CENTER);
  }

  private JScrollPane createConFollowerTable() {
    final TableModel model = new ConFollowerTableModel(configDataModel);
    final TableColumnModel columnModel = new DefaultTableColumnModel();
    columnModel.addColumn(CommonTableUtility.createColumnText(model, 0));
    columnModel.addColumn(CommonTableUtility.createColumnText(model, 1));
    final ExtTable table = CommonTableUtility.createTable(model, columnModel);
    table.setAdjustColumnsEnabled(true);
    table.setAutoAdjustColumnsEnabled(true);
    table.activateAutoTableUpdate(500);

    // Columns are readjusted each time the panel becomes visible, since widths computed while
    // hidden may not fit.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        table.adjustColumns();
      }
    });
    
    table.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        if (MouseEvent.BUTTON1 == e.getButton() && 2 == e.getClickCount()) {
          // The old value is -1 so that firePropertyChange, which skips events with equal old and
          // new values, fires for any other row value; the listener casts the new value to
          // Integer.
          firePropertyChange(SELECTION_CHANGED, Integer.valueOf(-1), model.getValueAt(table.getSelectedRow(), -1));
        }
      }
    });
    return CommonTableUtility.createTablePaneWithRowHeader(table, false);
  }

  private JScrollPane createConMasterTable() {
    final TableModel model = new ConMasterTableModel(configDataModel);
    final TableColumnModel columnModel = new DefaultTableColumnModel();
    columnModel.addColumn(CommonTableUtility.createColumnText(model, 0));
    columnModel.addColumn(CommonTableUtility.createColumnText(model, 1));
    final ExtTable table = CommonTableUtility.createTable(model, columnModel);
    return CommonTableUtility.createTablePaneWithRowHeader(table, false);
  }
}
