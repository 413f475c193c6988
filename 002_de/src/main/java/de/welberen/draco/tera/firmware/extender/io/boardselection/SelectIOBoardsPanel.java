/*
 * Builds the board selection panel: a description and title above a scrollable table of updateable
 * modules, with a numbered row header and a deselect-all popup. The table model starts empty and
 * is filled by a background task posted at the end of construction. getUpdateableModules therefore
 * returns the ticked modules only after that load has run, and an empty list before it.
 */
package de.welberen.draco.tera.firmware.extender.io.boardselection;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.RequestProcessor;

public class SelectIOBoardsPanel extends JPanel {

    private final LookupModifiable lm;
    private IOModuleTableModel tableModel;
    private final Collection<ModuleData> updateableBoards;
    private final Collection<ModuleData> selectedBoards;

    public SelectIOBoardsPanel(LookupModifiable lm, Collection<ModuleData> updateableBoards, Collection<ModuleData> selectedBoards) {
        this.lm = lm;
        this.updateableBoards = updateableBoards;
        this.selectedBoards = selectedBoards;

        // All three fields must be set before initComponent builds the table model from them.
        initComponent();
    }

    private void initComponent() {
        setLayout(new BorderLayout());

        JPanel infoPanel = new JPanel(new GridBagLayout());
        infoPanel.setMinimumSize(new Dimension(800, 100));

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        JLabel lblDescription = new JLabel(Bundle.SelectIOBoardsPanel_description());
        lblDescription.setName("SelectIOBoardsPanel.description");

        infoPanel.add(lblDescription,
                gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(10, 5, 2, 0)).build());

        // An empty label in grid column 1 takes all spare width, which keeps the texts on the
        // left.
        gbcb = new GridBagConstraintsBuilder(1, 0);
        infoPanel.add(new JLabel(" "),
                gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0d).insets(new Insets(10, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 1);
        JLabel lblTitle = new JLabel(Bundle.SelectIOBoardsPanel_title());
        lblTitle.setName("SelectIOBoardsPanel.title");

        infoPanel.add(lblTitle,
                gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(10, 5, 2, 0)).build());

        add(infoPanel, BorderLayout.NORTH);

        tableModel = new IOModuleTableModel(lm, updateableBoards, selectedBoards);

        TableColumnModel columnModel = new DefaultTableColumnModel();

        // Column 0 holds the device list and column 1 the checkbox; these indexes must match the
        // model's.
        TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, 0, 800);
        columnModel.addColumn(tcDevice);
        tcDevice.setPreferredWidth(800);

        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 1, 50));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);

        // The row header is 80 pixels wide. The override reapplies the grid colour, the grid lines
        // and the small font after each updateUI call.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new IOModuleRowHeaderRenderer(), false, 80) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(UIManager.getColor("Table.gridColor"));
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, Bundle.SelectIOBoardsPanel_corner(), null, rowHeader);

        pane.setPreferredSize(new Dimension(1000, 500));

        final JPopupMenu popupMenu = new JPopupMenu();

        // The action receives the table and the checkbox column's display name.
        popupMenu.add(new DeselectAllAction(table, tableModel.getColumnName(1)));

        // The same menu is attached to the header, the table body and the scroll pane, so
        // right-clicking any of them opens it.
        table.getTableHeader().setComponentPopupMenu(popupMenu);
        table.setComponentPopupMenu(popupMenu);
        pane.setComponentPopupMenu(popupMenu);

        add(pane, BorderLayout.CENTER);

        // The load runs on a RequestProcessor thread, and fireTableDataChanged then moves the
        // rebuild onto the event dispatch thread, so construction does not wait for it.
        RequestProcessor.getDefault().post(() -> {
            tableModel.fireTableDataChanged();
        });
    }

    /**
     * Liefert die in der Tabelle ausgewählten IOBoards.
     */
    public Collection<ModuleData> getUpdateableModules() {
        // "Selected" here means ticked in the checkbox column, not highlighted table rows.
        return tableModel.getSelectedModules();
    }
}
