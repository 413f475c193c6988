/*
 * Shows and edits the channels of one port, selected by portIdx, of an IP module configuration as
 * a seven-column table. The constructor builds the column model by hand, giving each column its
 * renderer or editor. All columns are backed by one IpIoBoardPortChannelTableModel for the same
 * reference and port. updateComponent refreshes the table whenever the panel is showing, and a
 * listener calls it each time the panel is shown. Row deletion runs on the request-processor
 * thread through Utilities.deleteChannel and reports failures in dialogs. removeNotify destroys
 * the destination-choice provider created for column 2.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.ip.Ports;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.MaskFormatter;

public class IpIoBoardPortChannelPanel extends JPanel implements ObjectView<IpModuleConfigData> {

    private static final System.Logger LOG = System.getLogger(IpIoBoardPortChannelPanel.class.getName());

    private final ObjectReference<IpModuleConfigData> objectReference;
    private final IpIoBoardPortChannelTableModel tableModel;
    private final JComponent historyComponent;
    private final LookupModifiable lm;
    /**
     * Index into getPorts(); updateComponent skips the refresh while the list has no entry at this
     * index.
     */
    private final int portIdx;
    /**
     * Created for column 2 in the constructor, then destroyed and cleared in removeNotify.
     */
    private AssignableGridModelProvider assignableGridModelProvider;

    public IpIoBoardPortChannelPanel(LookupModifiable lm, ObjectReference<IpModuleConfigData> objectReference, JComponent historyComponent, int portIdx) {
        super(new BorderLayout());

        this.lm = lm;
        this.objectReference = objectReference;
        this.historyComponent = historyComponent;
        this.portIdx = portIdx;
        this.tableModel = new IpIoBoardPortChannelTableModel(lm, objectReference, portIdx);

        int columnWidth;

        final TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tableColumn;

        // Column 0 is a combo box of all Type values, shown through their names, with a fixed
        // width of 140.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnComboBox(tableModel, 0, IpModuleChannelData.Type.values(), Nameable.TRANSFORMER_NAME));
        final AlternatingRowTableCellRenderer typeRenderer = new AlternatingRowTableCellRenderer();
        typeRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        tableColumn.setCellRenderer(typeRenderer);
        tableColumn.setMinWidth(140);
        tableColumn.setMaxWidth(140);
        // Width 120, or 160 under Locale.JAPAN, becomes both preferred and maximum width of column
        // 1.
        columnWidth = 120;
        if (getLocale() == Locale.JAPAN) {
            columnWidth = 160;
        }

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 1, 6));
        tableColumn.setMinWidth(80);
        tableColumn.setPreferredWidth(columnWidth);
        tableColumn.setMaxWidth(columnWidth);
        final AlternatingRowTableCellRenderer sourePortsCellRenderer = new AlternatingRowTableCellRenderer();
        sourePortsCellRenderer.setObjectTransformer(PortsTransformer.INSTANCE);
        tableColumn.setCellRenderer(sourePortsCellRenderer);

        // Column 2 offers destinations through a filterable combo box. The provider is stored so
        // removeNotify can destroy it. Two separate DestinationTransformer instances are made: one
        // for the provider and one for display.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnFilterableComboBox(tableModel, 2, assignableGridModelProvider = new AssignableGridModelProvider(lm, new DestinationTransformer(), objectReference, portIdx), new DestinationTransformer()));
        tableColumn.setMinWidth(250);
        tableColumn.setPreferredWidth(350);
        tableColumn.setMaxWidth(350);



        // tableColumn still points at this column when the Japan widths below are applied, because
        // column 4 is added without being assigned to tableColumn.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 3, 15));

        // Column 4 choices depend on the row's type, which PortsModelProvider reads from column 0.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 4, new PortsModelProvider(tableModel), PortsTransformer.INSTANCE));

        if (getLocale() == Locale.JAPAN) {
            tableColumn.setMinWidth(80);
            tableColumn.setPreferredWidth(230);
            tableColumn.setMaxWidth(230);
        }

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 5, 17));
        JFormattedTextField ftext = new JFormattedTextField();
        try {
            // In MaskFormatter, H accepts one hex digit, so the editor takes six colon-separated
            // pairs of hex digits.
            MaskFormatter mask = new MaskFormatter("HH:HH:HH:HH:HH:HH");
            mask.install(ftext);
        } catch (ParseException e) {
            LOG.log(System.Logger.Level.WARNING, "", e);
        }

        tableColumn.setCellEditor(new DefaultCellEditor(ftext));

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 6));
        // Width 50, or 70 under Locale.FRENCH, is fixed as both minimum and maximum width.
        columnWidth= 50 + (getLocale() == Locale.FRENCH ? 20 : 0);
        tableColumn.setMinWidth(columnWidth);
        tableColumn.setMaxWidth(columnWidth);
        // The same action instance serves the renderer and the editor, so clicking the rendered
        // button triggers the delete.
        final DeleteAction deleteAction = new DeleteAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(deleteAction));
        tableColumn.setCellEditor(new ButtonTableCellEditor(deleteAction));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Columns come only from the hand-built model above and are never regenerated from the
        // table model.
        table.setAutoCreateColumnsFromModel(false);
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 172));
        pane.setBorder(BorderFactory.createEmptyBorder());

        // The row header gets the table's background colour.
        pane.getRowHeader().setBackground(UIManager.getColor("Table.background"));

        add(pane, BorderLayout.CENTER);

        // Refreshes each time the panel becomes visible, which covers refreshes that
        // updateComponent skipped while hidden.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The null check makes repeated removeNotify calls harmless after the first destroy.
        if (assignableGridModelProvider != null) {
            assignableGridModelProvider.destroy();
            assignableGridModelProvider = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectReference<IpModuleConfigData> getObjectReference() {
        return objectReference;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateComponent() {
        // A hidden panel is not refreshed; the componentShown listener refreshes it later.
        if (!isShowing()) {
            return;
        }

        IpModuleConfigData ipModuleConfigData = objectReference.getObject();
        // Nothing is refreshed when there is no object, or when the port list is too short. For
        // example, with two ports and portIdx 2, this returns.
        if (ipModuleConfigData == null || ipModuleConfigData.getPorts().size() <= portIdx) {
            return;
        }
        // When called on the event dispatch thread, the data-changed event is posted to the
        // request processor; on any other thread it fires directly.
        if (SwingUtilities.isEventDispatchThread()) {
            TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                @Override
                public void run() {
                    tableModel.fireTableDataChanged();
                }
            });
        } else {
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setForceDisabled(boolean forceDisabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isForceDisabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private final class DeleteAction extends AbstractConvenienceAction {

        DeleteAction() {
            setSmallIcon(IpIoBoardPortChannelTableModel.DELETE_ICON);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                // The data collection is copied first, so the row index is resolved against a
                // fixed snapshot.
                List<IpModuleChannelData> dataList = new ArrayList<>(tableModel.getDataCollection());
                // The action command carries the row index as a decimal string, for example "2"
                // for the third channel. Text that is not a number throws NumberFormatException.
                int row = Integer.parseInt(e.getActionCommand());
                IpModuleChannelData channelData = dataList.get(row);
                int result = Utilities.deleteChannel(lm, channelData);
                // A result of -1 shows a warning dialog and -2 an error dialog; any other result
                // shows nothing.
                if (result == -1) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.IpIoBoardPortChannelPanel_delete_extender_error_message(), Bundle.IpIoBoardPortChannelPanel_delete_title(), JOptionPane.WARNING_MESSAGE);
                } else if (result == -2) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.IpIoBoardPortChannelPanel_delete_error_message(), Bundle.IpIoBoardPortChannelPanel_delete_title(), JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    /**
     * Formats DestinationData as one display line. The module id is zero-padded to five digits, so
     * 42 becomes 00042, and the device is left-aligned in 16 characters. Any other value is
     * returned unchanged.
     */
    private static final class DestinationTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof DestinationData) {
                final DestinationData data = (DestinationData) value;
                return String.format("%s %05d      %s %-16s %s %s", Bundle.IpIoBoardPortChannelPanel_slot(), data.getModuleId(), Bundle.IpIoBoardPortChannelPanel_device(), data.getDevice(), Bundle.IpIoBoardPortChannelPanel_port(), data.getPort());
            }
            return value;
        }

    }

    /**
     * Builds a new combo-box model for each edit of column 4.
     */
    private static class PortsModelProvider implements ComboBoxTableCellEditor.ModelProvider {

        private final IpIoBoardPortChannelTableModel tableModel;

        public PortsModelProvider(IpIoBoardPortChannelTableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {

            IpModuleChannelData.Type type = (IpModuleChannelData.Type) tableModel.getValueAt(row, 0);
            final Ports[] ports;
            // Rows of type GRID offer only Ports.getBasicValues(); every other type, including a
            // null type, offers all Ports values.
            if (type == IpModuleChannelData.Type.GRID) {
                ports = Ports.getBasicValues();
            } else {
                ports = Ports.values();
            }
            final FilterComboBoxModel dcbm = new FilterComboBoxModel(ports, PortsTransformer.INSTANCE);
            // The current value is preselected only when it appears in the offered list; otherwise
            // the model keeps its default selection.
            if (dcbm.getIndexOf(value) >= 0) {
                dcbm.setSelectedItem(value);
            }
            return dcbm;
        }
    }
}
