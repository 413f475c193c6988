/*
 * Lets the user pick several ports of one switch and delete them in one step. actionPerformed
 * builds an AssignmentPanelView over the matrix's ports with two columns and sort comparators. It
 * shows the view in a modal OK/Cancel dialog and, on OK, removes every selected PortData from the
 * widget's MatrixData. The table model is created lazily and cached, so the view and its column
 * definitions share one instance. ADTM supplies the column titles and returns each row's PortData
 * itself for every column.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.common.panels.assignment.AssignmentPanelView;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.supergrid.data.PortData;
import de.welberen.draco.tera.supergrid.gridswitch.transformer.PortTransformer;
import de.welberen.draco.tera.supergrid.gridswitch.transformer.TypeTransformer;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

public class DeletePortsAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(DeletePortsAction.class.getName());

    public static final String ID = "action.deleteports";

    private final MatrixWidget widget;
    private AssignmentDataTableModel<PortData> assignedTableModel;

    @NbBundle.Messages({
        "DeletePortsAction.title=Delete Ports"
    })
    public DeletePortsAction(final MatrixWidget widget) {
        super(Bundle.DeletePortsAction_title());
        this.widget = widget;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // invokeLater moves all dialog work onto the event dispatch thread, whichever thread fired
        // the action.
        SwingUtilities.invokeLater(() -> {
            if (widget != null) {
                final AssignmentPanelView<PortData> view = new AssignmentPanelView<>(PortData.class, getAvailableTableModel(), getTableColumnModel());
                view.setData(getDataCollection());
                // Comparators are installed only when the view uses a DefaultTableRowSorter.
                // Column 0 sorts ports by the Integer from PortTransformer, and column 1 sorts by
                // the String from ExtenderTypeTransformer.
                if (view.getComponent().getRowSorter() instanceof DefaultTableRowSorter) {
                    ((DefaultTableRowSorter) view.getComponent().getRowSorter()).setComparator(0, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
                    ((DefaultTableRowSorter) view.getComponent().getRowSorter()).setComparator(1, new TransformerComparator<>(String.class, ExtenderTypeTransformer.INSTANCE));
                }
                final BaseDialog dlg = BaseDialog.create(Bundle.DeletePortAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, new JScrollPane(view.getComponent()), BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setSize(250, 300);
                dlg.setResizable(false);
                // The dialog is document-modal, so setVisible blocks until it closes, and
                // getOption afterwards reports the chosen button.
                dlg.setVisible(true);
                // Any option other than OK deletes nothing; on OK the selected ports are removed
                // one at a time.
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    for (final PortData portData : view.getSelectedItems()) {
                        widget.getMatrixData().removePort(portData);
                    }
                }
            } else {
                LOG.log(System.Logger.Level.WARNING, "Widget is null");
            }
        });
    }

    private Collection<PortData> getDataCollection() {
        return widget.getMatrixData().getPorts();
    }

    /**
     * Builds the two visible columns against the cached model. Column 0 renders ports through
     * PortTransformer with a minimum width of 100 px, and column 1 renders the type through
     * TypeTransformer with a minimum width of 128 px.
     */
    protected TableColumnModel getTableColumnModel() {
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tc = null;
        AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        tc = CommonTableUtility.createColumn(getAvailableTableModel(), 0, portRenderer);
        tc.setMinWidth(100);
        columnModel.addColumn(tc);
        AlternatingRowTableCellRenderer extenderTypeRenderer = new AlternatingRowTableCellRenderer();
        extenderTypeRenderer.setObjectTransformer(TypeTransformer.INSTANCE);
        tc = CommonTableUtility.createColumn(getAvailableTableModel(), 1, extenderTypeRenderer);
        tc.setMinWidth(128);
        columnModel.addColumn(tc);
        return columnModel;
    }

    /**
     * Creates the ADTM on the first call and returns the same instance on every later call, so the
     * view and the column model built in getTableColumnModel refer to one table model.
     */
    protected AssignmentDataTableModel<PortData> getAvailableTableModel() {
        if (assignedTableModel == null) {
            assignedTableModel = new ADTM<>();
        }

        return assignedTableModel;
    }

    /**
     * Minimal table model for the port dialog; only the column titles and cell values are
     * customised.
     */
    public static class ADTM<T> extends AssignmentDataTableModel<T> {

        private static final String[] COLUMN_NAMES = {
            "AddPortAction.column.port.text",
            "AddPortAction.column.type.text"
        };

        @Override
        public String getColumnName(final int columnIDX) {
            // Titles are read by key from AddPortAction's bundle, so columnIDX must be 0 or 1; any
            // other index throws ArrayIndexOutOfBoundsException.
            return NbBundle.getMessage(AddPortAction.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        protected Object getValueAtImpl(final List<T> dataCollection, final int rowIDX, final int columnIDX) {
            // Every column returns the whole row object and leaves the conversion to that column's
            // renderer. A row past the end yields null, for example row 3 of a three-item list.
            return rowIDX < (dataCollection.size()) ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
        }
    }

}
