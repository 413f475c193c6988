/*
 * Builds the finder view: a table over a FinderTableModel inside a scroll pane with a row header.
 * Once the panel becomes displayable, it also gets a two-level column header whose upper row
 * carries a gateway label above the columns. The column model is built once by hand and automatic
 * column creation is off, so model events never rebuild the columns. reset clears the rows held by
 * the model.
 */
package de.welberen.draco.conappgui.finder;

import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FinderPanel extends JPanel {

    private ExtTable table;

    /**
     * Created together with the panel and shared with createTableColumnModel, which builds the
     * columns from it, and with callers of getTableModel.
     */
    private final FinderTableModel tableModel = new FinderTableModel();

    public FinderPanel() {
        super(new BorderLayout());
        add(createTable(), BorderLayout.CENTER);
    }

    private JScrollPane createTable() {
        final TableColumnModel columnModel = createTableColumnModel();
        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        // Without this, a structure change event from the model would make JTable replace the
        // hand-built columns and lose their width limits.
        table.setAutoCreateColumnsFromModel(false);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true); // NOI18N
        // Draws a line only on the top and bottom edges (insets 1, 0, 1, 0).
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        return pane;
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // super.addNotify also makes the table displayable, and a JTable then installs its plain
        // header as the column header of the enclosing scroll pane. Replacing that header
        // afterwards keeps the custom view. If the table is not inside a viewport within a
        // JScrollPane, nothing changes.
        final Container parent = SwingUtilities.getUnwrappedParent(table);
        if (parent instanceof JViewport) {
            final JViewport port = (JViewport) parent;
            final Container gp = port.getParent();

            if (gp instanceof JScrollPane) {
                final JScrollPane scrollPane = (JScrollPane) gp;
                scrollPane.setColumnHeaderView(createHeaderView(table));
            }
        }

    }

    @Override
    public void removeNotify() {
        super.removeNotify();
    }

    public FinderTableModel getTableModel() {
        return tableModel;
    }

    public void reset() {
        tableModel.clear();
    }

    /**
     * Columns are added in Column id order 0 to 5, matching the model's enum, so view and model
     * indices coincide at the start.
     */
    private TableColumnModel createTableColumnModel() {
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        final TableColumn tcMatrixHostname = CommonTableUtility.createColumnText(tableModel, FinderTableModel.Column.MATRIX_HOSTNAME.getId(), 16);
        // Equal minimum and maximum widths pin each of the first five columns to a fixed pixel
        // width. The channel column has no limits and is the only one whose width can vary.
        tcMatrixHostname.setMinWidth(170);
        tcMatrixHostname.setMaxWidth(170);
        columnModel.addColumn(tcMatrixHostname);

        final TableColumn tcDeviceName = CommonTableUtility.createColumnText(tableModel, FinderTableModel.Column.DEVICENAME.getId(), 16);
        tcDeviceName.setMinWidth(170);
        tcDeviceName.setMaxWidth(170);
        columnModel.addColumn(tcDeviceName);

        final TableColumn tcGatewayHostname = CommonTableUtility.createColumnText(tableModel, FinderTableModel.Column.GATEWAY_HOSTNAME.getId(), 64);
        columnModel.addColumn(tcGatewayHostname);
        tcGatewayHostname.setMinWidth(150);
        tcGatewayHostname.setMaxWidth(150);

        final TableColumn tcIp = CommonTableUtility.createColumnText(tableModel, FinderTableModel.Column.ADDRESS.getId(), 16);
        columnModel.addColumn(tcIp);
        tcIp.setMinWidth(130);
        tcIp.setMaxWidth(130);

        final TableColumn tcSlot = CommonTableUtility.createColumnText(tableModel, FinderTableModel.Column.SLOT.getId(), 16);
        columnModel.addColumn(tcSlot);
        tcSlot.setMinWidth(80);
        tcSlot.setMaxWidth(80);

        final TableColumn tcChannel = CommonTableUtility.createColumnText(tableModel, FinderTableModel.Column.CHANNEL.getId(), 16);
        columnModel.addColumn(tcChannel);

        return columnModel;
    }

    /**
     * labelPanel, laid out by TableHeaderAdapterLayout against the table header, holds the gateway
     * label with constraints (0, 6) and an empty label with constraints (6, 1). It is stacked with
     * the real table header inside a TableHeaderContainerLayout.
     */
    private JPanel createHeaderView(JTable table) {
        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(SwingConstants.HORIZONTAL));

        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(table.getTableHeader()));

        final JLabel label1 = new JLabel(Bundle.FinderPanel_gateway(), SwingConstants.CENTER);
        label1.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),      // NOI18N
            BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 6));
        final JLabel label2 = new JLabel("", SwingConstants.CENTER);
        label2.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),      // NOI18N
            BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(6, 1));

        labelPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor")));   // NOI18N

        headerPanel.add(labelPanel, "Center"); // NOI18N

        // The adapter layout positions the labels from the header's columns. So every column
        // addition, move, removal or margin change revalidates labelPanel to keep the labels
        // aligned. Selection changes do not alter geometry and are ignored.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnRemoved(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnSelectionChanged(final ListSelectionEvent e) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                labelPanel.revalidate();
            }

        });

        headerPanel.add(table.getTableHeader(), "Last"); // NOI18N

        return headerPanel;
    }

}
