/*
 * Shows a Swing table of consoles from one matrix, where each row can be given a full-access CPU
 * from a second matrix, with a message panel below it that reports loading and connection
 * progress. The constructor builds the layout once, and setData later fills the table: both
 * matrices reload their configuration on a background request processor before they reach the
 * table model and the CPU choice provider. Events from the table model drive the progress and
 * result messages. Column indices 0 to 4 are shared by the column model, the renderers, the
 * sorter's string converter and the grouping headers, so they must stay in step.
 */
package de.welberen.draco.tera.supergrid.gridswitch;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.HeaderLabelDescriptor;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.gridswitch.renderer.FullAccessTableCellRenderer;
import de.welberen.draco.tera.supergrid.gridswitch.transformer.ConnectionsTransformer;
import de.welberen.draco.tera.supergrid.gridswitch.transformer.FullAccessCpuTransformer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The table sits in the center and the message panel in the south; the panel's state is the table
 * model, the CPU provider and the two header labels that setData rewrites.
 */
public class GridSwitchPanel extends JPanel {

  private static final System.Logger LOG = System.getLogger(GridSwitchPanel.class.getName());
  /**
   * Passed to the table model and used to find the request processor that runs setData's
   * background work.
   */
  private final LookupModifiable   lm;
  private ExtendedSwitchTableModel tableModel;
  private ExtTable                 table;
  private JLabel                   lblConHeader;
  private JLabel                   lblCpuHeader;
  /**
   * Provides the CPU choices for the column 2 combo box; setData hands it the CPU matrix's
   * configuration model.
   */
  private AssignableCpusModelProvider assignableFullAccessCpusModelProvider;


  /**
   * Assigned in initComponents after the table is built, then used by setData and by the table
   * model's property listener.
   */
  private MessagePanel             messagePanel;

  public GridSwitchPanel(LookupModifiable lm) {
    super(new BorderLayout());
    this.lm = lm;
    // All components exist once the constructor returns, but the table stays empty until setData
    // is called.
    initComponents();
  }

  private void initComponents() {
    JPanel mainPanel = new JPanel(new VerticalLayout(20));
    mainPanel.setName(GridSwitchPanel.class.getCanonicalName());

    mainPanel.add(createTable());
    add(mainPanel, BorderLayout.CENTER);

    messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
    // A top-only matte line separates the messages from the table.
    messagePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, javax.swing.UIManager.getColor("nimbusBorder")));
    messagePanel.setPreferredSize(new Dimension(500, 150));
    add(messagePanel, BorderLayout.SOUTH);
  }

  private JPanel createTable() {
    TableColumnModel cmTable = new DefaultTableColumnModel();

    // The listener is registered before any data is set, so connect and disconnect events from the
    // model reach the message panel.
    tableModel = new ExtendedSwitchTableModel(lm);
    tableModel.addPropertyChangeListener(new TablePropertyChangeListener());

    AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
    renderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
    renderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
    renderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    // Column 0 shows the ID, formatted by the ID transformer, at a fixed width of 60.
    cmTable.addColumn(CommonTableUtility.createColumn(tableModel, 0, renderer));
    cmTable.getColumn(0).setMinWidth(60);
    cmTable.getColumn(0).setMaxWidth(60);


    renderer = new AlternatingRowTableCellRenderer();
    renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
    renderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
    renderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    // Column 1 shows the name, at a fixed width of 140.
    cmTable.addColumn(CommonTableUtility.createColumn(tableModel, 1, renderer));
    cmTable.getColumn(1).setMinWidth(140);
    cmTable.getColumn(1).setMaxWidth(140);

    // Reduces a cell value to a CPU before formatting it: a console yields its CPU, or its rd CPU
    // when getCpuData is null; a state wrapper yields its inner CPU; a CPU is formatted directly
    // and null is passed on. Any other object, such as a plain string, is returned unchanged.
    ObjectTransformer cpuNameTransformer = new ExtendedIdNameTransformer(5) {
      @Override
      public Object transform(Object o) {
        CpuData cpu = null;
        if (o instanceof ConsoleData) {
          ConsoleData console = ConsoleData.class.cast(o);
          cpu = console.getCpuData() != null
                ? console.getCpuData()
                : console.getRdCpuData();
          return super.transform(cpu);
        } else if (o instanceof CpuDataStateWrapper) {
          cpu = ((CpuDataStateWrapper)o).getCpuData();
          return super.transform(cpu);
        } else if (o instanceof CpuData) {
          return super.transform(o);
        } else if (o == null) {
          return super.transform(null);
        } else {
          return o;
        }
      }
    };
    // The same transformer serves the combo box list and the cell, so the choices and the shown
    // value are formatted alike; the provider is limited to CPUs with FULL access.
    assignableFullAccessCpusModelProvider = new AssignableCpusModelProvider(cpuNameTransformer, CpuDataStateWrapper.Access.FULL);
    cmTable.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 2, assignableFullAccessCpusModelProvider, cpuNameTransformer));
    // Devices without an extender and inactive devices are left out of the choices.
    assignableFullAccessCpusModelProvider.setHideDeviceWithoutExtender(true);
    assignableFullAccessCpusModelProvider.setHideInactiveDevice(true);
    // The cell renderer replaces the one given to the combo box column, so the display uses the
    // full-access renderer while editing uses the combo box.
    cmTable.getColumn(2).setCellRenderer(new FullAccessTableCellRenderer(true));
    cmTable.getColumn(2).setMinWidth(200);
    cmTable.getColumn(2).setMaxWidth(200);

    // Column 3 shows connections through ConnectionsTransformer at width 140.
    cmTable.addColumn(CommonTableUtility.createColumn(tableModel, 3, 140));
    renderer = new AlternatingRowTableCellRenderer();
    renderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
    renderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    renderer.setObjectTransformer(new ConnectionsTransformer());
    cmTable.getColumn(3).setCellRenderer(renderer);

    cmTable.addColumn(CommonTableUtility.createColumn(tableModel, 4, 140));
    // Column 4 uses the full-access renderer with false instead of the true given to column 2.
    FullAccessTableCellRenderer renderer2 = new FullAccessTableCellRenderer(false);
    renderer2.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
    renderer2.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    cmTable.getColumn(4).setCellRenderer(renderer2);

    table = CommonTableUtility.createTable(tableModel, cmTable, false);
    // Keeps the hand-built column model, because JTable would otherwise rebuild its columns from
    // the model on a structure change and drop these renderers, editors and widths.
    table.setAutoCreateColumnsFromModel(false);
    // The filterable header works on the same model and column model as the table.
    table.setTableHeader(new FilterableTableHeader(tableModel, cmTable));

    DefaultTableRowSorter sorter = new DefaultTableRowSorter();
    // Gives the sorter the text of each cell for ordering and filtering. The text is lower-cased
    // with Locale.ENGLISH so that case is ignored and the result does not depend on the default
    // locale.
    sorter.setStringConverter(new TableStringConverter() {
      private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);
      private final FullAccessCpuTransformer fullAccessTransformer = new FullAccessCpuTransformer(false);

      @Override
      public String toString(TableModel model, int row, int column) {
        switch (column) {
          case (0):
            // ID
            return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
          case (1):
            // Name
            return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
          case (4):
            // ActiveName
            return String.valueOf(fullAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
          // Columns 2 and 3 also reach this branch, so they are converted with the full-access
          // transformer like column 4.
          default: {
            return String.valueOf(fullAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
          }
        }
      }
    });
    sorter.setModel(tableModel);
    // Null sort keys start the table unsorted.
    sorter.setSortKeys(null);
    sorter.setRowFilter(new CombineRowFilter());
    table.setRowSorter(sorter);

    // Adds a row header and a right-edge line to the scroll pane.
    JScrollPane scrollPane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
    scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
    scrollPane.setPreferredSize(new Dimension(700, 350));


    // Each descriptor pairs a label with two numbers. The pairs (0,2), (2,1) and (3,2) place the
    // console label from column 0, the CPU label at column 2 and the active-connections label from
    // column 3.
    List<HeaderLabelDescriptor> headers = new ArrayList<>();
    int startIndex = 0;
    int endIndex = 2;

    // Starts with an empty matrix name; setData fills in the console matrix's name.
    lblConHeader = new JLabel(Bundle.GridSwitchPanel_header_console(""), SwingConstants.CENTER);
    lblConHeader.setName("GridSwitchPanel.header.console");
    lblConHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")), BorderFactory.createEmptyBorder(2, 0, 3, 0)));
    headers.add(new HeaderLabelDescriptor(lblConHeader, startIndex, endIndex));

    startIndex = 2;
    endIndex = 1;

    lblCpuHeader = new JLabel(Bundle.GridSwitchPanel_header_cpu(""), SwingConstants.CENTER);
    lblCpuHeader.setName("GridSwitchPanel.header.cpu");
    lblCpuHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")), BorderFactory.createEmptyBorder(2, 0, 3, 0)));
    headers.add(new HeaderLabelDescriptor(lblCpuHeader, startIndex, endIndex));

    startIndex = 3;
    endIndex = 2;

    JLabel lblCurrentHeader = new JLabel(Bundle.GridSwitchPanel_header_active_connections(), SwingConstants.CENTER);
    lblCurrentHeader.setName("GridSwitchPanel.header.active.connections");
    lblCurrentHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")), BorderFactory.createEmptyBorder(2, 0, 3, 0)));
    headers.add(new HeaderLabelDescriptor(lblCurrentHeader, startIndex, endIndex));

    // The grouping header above the column header shows which matrix the columns come from.
    scrollPane.setColumnHeaderView(ComponentFactory.createGroupingTableHeader(table, headers));

    JPanel mainPanel = new JPanel(new BorderLayout());
    // The filter field above the scroll pane works on the same table.
    mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
    return mainPanel;
  }

  /**
   * Both arguments are dereferenced, so neither may be null. Progress starts on the calling
   * thread, and the reloads and model updates run on the request processor so the UI is not
   * blocked during loading.
   */
  public void setData(MatrixData dataConsole, MatrixData dataCpu) {
    messagePanel.startProgress(Bundle.GridSwitchPanel_loading());

    TeraRequestProcessor.getDefault(lm).post(() -> {
      lblConHeader.setText(Bundle.GridSwitchPanel_header_console(dataConsole.getName()));
      try {
        // A failed reload is logged and loading goes on, so the model keeps whatever configuration
        // it held before.
        dataConsole.getModel().reloadConfigData();
      } catch (ConfigException | BusyException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
      }
      // The console configuration model is set before the console matrix, so the model has its
      // configuration when it receives the matrix.
      tableModel.setConfigModel(dataConsole.getModel());
      tableModel.setMatrixDataConsole(dataConsole);

      lblCpuHeader.setText(Bundle.GridSwitchPanel_header_cpu(dataCpu.getName()));
      try {
        dataCpu.getModel().reloadConfigData();
      } catch (ConfigException | BusyException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
      }
      // The CPU choices come from the CPU matrix, while the rows come from the console matrix.
      assignableFullAccessCpusModelProvider.setConfigDataModel(dataCpu.getModel());
      tableModel.setMatrixDataCpu(dataCpu);

      // Progress is stopped through invokeLater so that the message panel is changed on the event
      // dispatch thread.
      SwingUtilities.invokeLater(() -> {
        messagePanel.stopProgress();
        messagePanel.repaint();
      });
    });
  }

  /**
   * Turns table model events into messages: connect and disconnect start a progress message,
   * success ends it as SUCCESS, and failure or running out of gridlines ends it as ERROR. Property
   * names that match none of these are ignored.
   */
  private final class TablePropertyChangeListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if ("ExtendedSwitchTableModel.connect".equals(evt.getPropertyName())) {
        messagePanel.startProgress(Bundle.GridSwitchPanel_connecting());
      } else if ("ExtendedSwitchTableModel.connect.successful".equals(evt.getPropertyName())) {
        messagePanel.stopProgress(Bundle.GridSwitchPanel_connect_successful(), Constants.Severity.SUCCESS);
      } else if ("ExtendedSwitchTableModel.connect.failed".equals(evt.getPropertyName())) {
        messagePanel.stopProgress(Bundle.GridSwitchPanel_connect_failed(), Constants.Severity.ERROR);
      } else if ("ExtendedSwitchTableModel.disconnect".equals(evt.getPropertyName())) {
        messagePanel.startProgress(Bundle.GridSwitchPanel_disconnecting());
      } else if ("ExtendedSwitchTableModel.disconnect.successful".equals(evt.getPropertyName())) {
        messagePanel.stopProgress(Bundle.GridSwitchPanel_disconnect_successful(), Constants.Severity.SUCCESS);
      } else if ("ExtendedSwitchTableModel.disconnect.failed".equals(evt.getPropertyName())) {
        messagePanel.stopProgress(Bundle.GridSwitchPanel_disconnect_failed(), Constants.Severity.ERROR);
      } else if ("ExtendedSwitchTableModel.no.more.gridlines".equals(evt.getPropertyName())) {
        messagePanel.stopProgress(Bundle.GridSwitchPanel_connect_no_more_gridlines(), Constants.Severity.ERROR);
      }

    }
  }
}
