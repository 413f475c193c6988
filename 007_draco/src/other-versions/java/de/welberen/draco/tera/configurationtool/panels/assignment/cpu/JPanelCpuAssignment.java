/*
 * Builds a Swing panel with a four-column table that pairs each CPU from the configuration model
 * with its assigned real CPU, where the last column is edited through a filterable combo box.
 * Single-cell edits go through an AutoApplyManager, which is wired to a send button that pushes
 * the assignment to the switch and then reads it back. A reload button refreshes CPU data and
 * assignments. The send button, the reload button and an auto-send checkbox exist only when a
 * switch data model is present and IO capable. A row context menu offers a detail view and, for
 * switch models, a matrix view.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpu;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.runnable.RunnableProvider;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.table.TableHeaderContainerLayout;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

public class JPanelCpuAssignment extends AbstractTaskPanePanel {

   private static final Logger LOG = Logger.getLogger(JPanelCpuAssignment.class.getName());

   public final static String NAME = "ASSIGNMENT_CPU";

   /**
    * Separator placed between ID and name in the combo box list entries, through
    * DataObject.IdNameObjectTransformer.
    */
   private static final String DELIM = "   ";

   private ExtTable table;

   private CpuAssignmentTableModel tableModel;

   /**
    * Created with the panel so that createSendButton, createAutoSendCheckBox and the table
    * listener all share one manager; removeNotify sets it to null.
    */
   private AutoApplyManager applyManager = new AutoApplyManager();

   public JPanelCpuAssignment(final LookupModifiable lookupModifiable) {
      super(NAME, "Assignment.Cpu.Title", lookupModifiable);
   }

   @Override
   protected void initComponent() {
      // This model feeds the table model, and its type (SwitchDataModel or not) decides which
      // context menu actions are offered further down.
      final TeraConfigDataModel configDataModel = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);

      tableModel = new CpuAssignmentTableModel(configDataModel);

      // Disabled background colours are set for both plain and alternate rows, so disabled rows
      // keep the striping.
      final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
      idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
      idRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
      idRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
      // The columns are built by hand on an explicit column model;
      // setAutoCreateColumnsFromModel(false) below stops the table from replacing them with
      // default columns when the model's structure changes.
      final TableColumnModel columnModel = new DefaultTableColumnModel();
      columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, idRenderer));
      final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
      nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
      nameRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
      nameRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
      columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer));
      columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2, new IDable.IdObjectTransformer(5)));
      final ObjectTransformer transformer = Nameable.TRANSFORMER_NAME;
      final ObjectTransformer listTransformer = new DataObject.IdNameObjectTransformer(5, DELIM);
      // The combo box list shows ID plus name through listTransformer, while the cell shows only
      // the name through transformer; RealCpuModelProvider rebuilds the choices every time an edit
      // starts.
      columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, new RealCpuModelProvider(getLookupModifiable(), listTransformer), transformer, listTransformer));
      // The two ID columns are capped at 75 pixels so the name columns get the remaining width.
      columnModel.getColumn(0).setMaxWidth(75);
      columnModel.getColumn(2).setMaxWidth(75);

      table = CommonTableUtility.createTable(tableModel, columnModel, false);
      table.setAutoCreateColumnsFromModel(false);
      // Single selection keeps OpenDetailAction and the selection restore in update() working on
      // exactly one row.
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      ItemCountDisplayer.register(table);

      final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
      // Sorting and text filtering compare the displayed text rather than the objects' toString():
      // columns 0 and 2 use the ID transformer, and columns 1 and 3 use the name. Lower-casing
      // with Locale.ENGLISH avoids locale-specific case rules, such as the Turkish dotless i.
      sorter.setStringConverter(new TableStringConverter() {

         private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);

         @Override
         public String toString(final TableModel model, final int row, final int column) {
            if (column == 0) {
               return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            } else if (column == 1) {
               return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            } else if (column == 2) {
               return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            } else {
               return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
         }
      });
      sorter.setModel(tableModel);
      // Null sort keys leave the rows in model order until the user clicks a header.
      sorter.setSortKeys(null);
      sorter.setRowFilter(new CombineRowFilter<>());
      table.setRowSorter(sorter);

      // The table header is taken out of its default place and stacked below a row of group
      // labels; the combined panel becomes the scroll pane's column header view.
      final JTableHeader th = table.getTableHeader();

      final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));

      final JLabel label1 = new JLabel(Bundle.Assignment_Cpu_header_virtual(), SwingConstants.CENTER);
      // A one-pixel light gray right border separates the two group labels, much like a header
      // column divider.
      label1.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
      labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));
      final JLabel label2 = new JLabel(Bundle.Assignment_Cpu_header_real(), SwingConstants.CENTER);
      label2.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
      labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 2));

      final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(SwingConstants.HORIZONTAL));
      headerPanel.add(labelPanel, BorderLayout.CENTER);
      headerPanel.add(th, BorderLayout.PAGE_END);

      // The group labels are laid out from the header's columns, so any change in columns, order
      // or width revalidates labelPanel to keep them aligned. Selection changes do not affect the
      // layout and are ignored.
      table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

         @Override
         public void columnAdded(TableColumnModelEvent tcme) {
            labelPanel.revalidate();
         }

         @Override
         public void columnRemoved(TableColumnModelEvent tcme) {
            labelPanel.revalidate();
         }

         @Override
         public void columnMoved(TableColumnModelEvent tcme) {
            labelPanel.revalidate();
         }

         @Override
         public void columnMarginChanged(ChangeEvent ce) {
            labelPanel.revalidate();
         }

         @Override
         public void columnSelectionChanged(ListSelectionEvent lse) {
         }
      });

      final List<Action> actions = new ArrayList<>();

      final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
      // The detail action is offered to administrators, or for any configuration model that is not
      // a SwitchDataModel. With a switch model and no UserRightsFeature in the lookup, the action
      // is left out.
      if ((userRightsFeature != null && userRightsFeature.isAdmin()) || !(configDataModel instanceof SwitchDataModel)) {
         actions.add(new OpenDetailAction(table));
      }
      if (configDataModel instanceof SwitchDataModel) {
         actions.add(new OpenMatrixViewAction(getLookupModifiable(), table));

      }

      // One adapter serves both the table and the scroll pane, so right-clicks on the pane get the
      // same menu as those on rows.
      final RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
      table.addMouseListener(rcma);

      final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
      pane.setColumnHeaderView(headerPanel);
      pane.addMouseListener(rcma);
      final JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
      mainPanel.add(pane, BorderLayout.CENTER);
      setContentContainer(mainPanel);

      // IO capability is checked only once, when the content is built. Afterwards the property
      // listeners inside the button factories only toggle the buttons' enabled state.
      final TeraSwitchDataModel switchDataModel = getSwitchDataModel();
      if (null != switchDataModel && switchDataModel.isIOCapable()) {
         final DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
         // createSendButton hands the send button to applyManager, and createAutoSendCheckBox then
         // switches auto-apply on.
         panel.add(createSendButton());
         panel.add(createReloadButton());
         addBottomContentLeft(createAutoSendCheckBox());
         addBottomContentRight(panel);
         addBottomContentNext();
      }

      // a single edited cell triggers the apply manager (auto send)
      tableModel.addTableModelListener(new TableModelListener() {

         @Override
         public void tableChanged(TableModelEvent e) {
            // Only a real single-cell edit passes this check. fireTableDataChanged(), which
            // update() calls, sends firstRow 0, lastRow Integer.MAX_VALUE and column -1, so a
            // refresh never starts an auto send. A whole-row update has column -1 and is skipped
            // as well.
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow() && e.getColumn() >= 0) {
               applyManager.apply();
            }
         }
      });
   }

   @Override
   public void removeNotify() {
      super.removeNotify();
      removeAll();
      if (tableModel != null) {
         tableModel.destroy();
         tableModel = null;
      }
      if (table != null) {
         table.removeAll();
         table = null;
      }
      applyManager = null;
   }

   /**
    * The checkbox starts selected. setSelected does not fire ActionListeners, so
    * setAutoApply(true) is called explicitly to bring the manager into line with the box.
    */
   private JCheckBox createAutoSendCheckBox() {
      final JCheckBox ckbAutoSend = new JCheckBox(Bundle.Assignment_Cpu_AutoSend());
      ckbAutoSend.setToolTipText(Bundle.Assignment_Cpu_AutoSend_tooltip());
      // The 50-pixel right padding keeps space between the checkbox and the content that follows
      // it.
      ckbAutoSend.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
      ckbAutoSend.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent ae) {
            applyManager.setAutoApply(ckbAutoSend.isSelected());
         }
      });
      ckbAutoSend.setSelected(true);
      applyManager.setAutoApply(true);
      return ckbAutoSend;
   }

   /**
    * The lookup runs on every call and may return null; the button factories call it without a
    * null check because they are only reached after initComponent found a model.
    */
   private TeraSwitchDataModel getSwitchDataModel() {
      return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
   }

   private JButton createReloadButton() {
      final RunnableButton reloadButton = new RunnableButton(Bundle.JPanelCpuAssignment_buttonReload_text());
      // The enabled state follows the model's "BasicController.ioCapable" property, so the button
      // greys out while the switch cannot do IO.
      getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent pce) {
            reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
         }
      });
      reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
      reloadButton.setRunnableProvider(new RunnableProvider() {
         @Override
         public Runnable createRunnable() {
            // The reload runs off the event dispatch thread, locked on this panel, so the UI stays
            // responsive while the switch is queried.
            return new LockingRunnable<JPanelCpuAssignment>(JPanelCpuAssignment.this, LockingRunnable.DispatchMode.OFF_EDT) {
               @Override
               protected void runImpl() {
                  final LookupModifiable lm = getLookupModifiable();
                  // A "reloading" status item is placed in the lookup for the duration of the
                  // work; each handled outcome removes it before adding a success or failure item.
                  final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
                  lm.addLookupItem(componentProvider);
                  try {
                     // CPU data is reloaded before the real CPU assignment, so the assignment is
                     // read against the current CPU list.
                     getSwitchDataModel().reloadCpuData();
                     getSwitchDataModel().reloadRealCpuAssignment();
                     lm.removeLookupItem(componentProvider);
                     lm.addLookupItem(StatusBar.createReloadSuccessful(lm));
                  } catch (ConfigException ex) {
                     lm.removeLookupItem(componentProvider);
                     lm.addLookupItem(StatusBar.createReloadFailed(lm));
                     LOG.log(Level.SEVERE, "Failure Reloading the CpuAssignment", ex);
                  } catch (BusyException ex) {
                     lm.removeLookupItem(componentProvider);
                     lm.addLookupItem(StatusBar.createReloadFailed(lm));
                     LOG.log(Level.WARNING, "Failure Reloading the CpuAssignment", ex);
                  }
               }
            };
         }
      });

      // The reload feature drives the reload button based on component events on this panel.
      addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));
      return reloadButton;
   }

   private JButton createSendButton() {
      final RunnableButton sendButton = new RunnableButton(Bundle.JPanelCpuAssignment_buttonSend_text());
      getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent pce) {
            sendButton.setEnabled(getSwitchDataModel().isIOCapable());
         }
      });
      sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
      sendButton.setEnabled(getSwitchDataModel().isIOCapable());
      sendButton.setRunnableProvider(new RunnableProvider() {
         @Override
         public Runnable createRunnable() {
            return new LockingRunnable<JPanelCpuAssignment>(JPanelCpuAssignment.this, LockingRunnable.DispatchMode.OFF_EDT) {
               @Override
               protected void runImpl() {
                  try {
                     // The assignment is sent and then read back. Only when both steps succeed is
                     // applyManager marked unchanged; any failure leaves the changed state set.
                     getSwitchDataModel().sendRealCpuAssignment();
                     getSwitchDataModel().reloadRealCpuAssignment();
                     applyManager.setChanged(false);
                     getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                             Bundle.JPanelCpuAssignment_succesful_text(), getLookupModifiable()));
                  } catch (ConfigException ex) {
                     LOG.log(Level.SEVERE, "Failure Sending the CpuAssignment", ex);
                     getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                             Bundle.JPanelCpuAssignment_failed_text(), getLookupModifiable()));
                  } catch (BusyException ex) {
                     LOG.log(Level.SEVERE, "Failure Sending the CpuAssignment", ex);
                     BusyDialog.showDialog(Bundle.JPanelCpuAssignment_failed_busy_text());
                  }
               }
            };
         }
      });
      // Registering the button lets table edits, through applyManager.apply(), use it for auto
      // send.
      applyManager.setButton(sendButton);
      return sendButton;
   }

   @Override
   public void reload() {
      update();
   }

   @Override
   public void reloadOnShow() {
      update();
   }

   /**
    * The configuration reload is posted to the Tera request processor and is not awaited. The
    * table is refreshed at once with the data the model currently holds.
    */
   public void update() {
      if (getSwitchDataModel() != null) {
         TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
               try {
                  getSwitchDataModel().reloadConfigData();
               } catch (ConfigException ex) {
                  LOG.log(Level.SEVERE, "Failure Reloading the CpuData", ex);
               } catch (BusyException ex) {
                  LOG.log(Level.SEVERE, "Failure Reloading the CpuData", ex);
               }
            }
         });
      }
      if (null != table) {
         // The selected view row index is saved and selected again after the data change. If rows
         // changed in between, the same index may now point to a different CPU.
         final int row = table.getSelectedRow();
         tableModel.fireTableDataChanged();
         table.changeSelection(row, 0, false, false);
      }
   }

   /**
    * One FilterComboBoxModel and one values list are reused across every edit, and both are
    * refilled on each getModel call.
    */
   private final static class RealCpuModelProvider implements ComboBoxTableCellEditor.ModelProvider {

      private final LookupModifiable lm;

      private FilterComboBoxModel comboBoxModel;

      private List<Object> values = new ArrayList<>();

      public RealCpuModelProvider(final LookupModifiable lm, final ObjectTransformer transformer) {
         comboBoxModel = new FilterComboBoxModel(transformer);
         this.lm = lm;
      }

      @Override
      public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
         final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
         final Collection<CpuData> cpuDatas = model.getConfigDataManager().getActiveCpus();
         values.clear();
         // A blank entry is offered first, ahead of the CPUs.
         values.add(" ");
         // offer the current value and all real CPUs that are not yet assigned
         for (CpuData cpuData : cpuDatas) {
            if (cpuData.isReal() && cpuData.isStatusActive()) {
               if (cpuData.equals(value) || 0 == cpuData.getRealCpu()) {
                  values.add(cpuData);
               }
            }
         }
         SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
         // With user lock on, CPUs the current user may not access are removed. If there is no
         // PropertyFeature or no "userObject", nothing is removed.
         if (systemConfigData.getAccessData().isUserLock()) {
            final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
            UserData userData = null;
            if (null != propertyFeature) {
               userData = propertyFeature.getValue("userObject", UserData.class);
               if (null != userData) {
                  values.removeAll(userData.getNoAccessCpuDatas());
               }
            }
         }
         comboBoxModel.setValues(values);
         // If the current value was filtered out, for example by the access check, the selection
         // is cleared instead of showing a value the list does not contain.
         if (comboBoxModel.getIndexOf(value) > -1) {
            comboBoxModel.setSelectedItem(value);
         } else {
            comboBoxModel.setSelectedItem(null);
         }
         return comboBoxModel;
      }

   }

   /**
    * Context menu action that opens the CPU definition panel for the selected cell's CpuData.
    */
   private static final class OpenDetailAction extends AbstractAction {

      /**
       * Used as the action command, so handlers can tell this action apart from the others in the
       * menu.
       */
      private static final String ID = "OpenDetailAction.name";

      private ExtTable table;

      public OpenDetailAction(ExtTable table) {
         super(Bundle.OpenDetailAction_name());
         putValue(ACTION_COMMAND_KEY, ID);
         this.table = table;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // The selected column decides which cell is read, so the action depends on that cell
         // holding a CpuData.
         final Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
         if (object instanceof CpuData) {
            ObjectToPanelProvider.showPanel("DEFINITION_CPU", (CpuData) object);
         }
      }

      @Override
      public boolean isEnabled() {
         if (table.getSelectedRow() >= 0) {
            final Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
            if (object instanceof CpuData) {
               return true;
            }
         }
         return false;
      }

   }
}
