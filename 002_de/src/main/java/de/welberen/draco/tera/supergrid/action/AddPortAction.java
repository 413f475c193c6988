/*
 * Adds ports to a matrix widget's MatrixData by letting the user pick extenders in a table dialog.
 * The target widget is either fixed at construction or tracked from the scene's property changes,
 * which also enable or disable the action. actionPerformed builds an AssignmentPanelView over the
 * lazily created ADTM model and the four-column model from getTableColumnModel, then fills it from
 * getDataCollection. On OK it turns each selected ExtenderData into a PortData. ADTM returns whole
 * ExtenderData rows, and each column's renderer and sorter comparator extracts the value it needs.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.common.panels.assignment.AssignmentPanelView;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.common.transformer.NameParentTransformer;
import de.welberen.draco.tera.common.transformer.PortTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.supergrid.data.PortData;
import de.welberen.draco.tera.supergrid.gridswitch.transformer.DeviceNameTransformer;
import de.welberen.draco.tera.supergrid.scene.SuperGridViewScene;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

public class AddPortAction extends AbstractConvenienceAction {

    private final static System.Logger LOG = System.getLogger(AddPortAction.class.getName());

    private final static ImageIcon ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/add-port.png", "de/welberen/draco/common/ui/resources/darkui/24x24/add-port.png");
    public final static String ID = "action.addport";

    /**
     * Created once by getAvailableTableModel and shared by the view and every column built in
     * getTableColumnModel, so all of them refer to the same model.
     */
    private AssignmentDataTableModel<ExtenderData> assignedTableModel;
    /**
     * Target matrix; in the scene-based constructor it is replaced on each property change and may
     * be null, which actionPerformed checks.
     */
    private MatrixWidget widget;

    public AddPortAction(MatrixWidget matrixWidget) {
        super(Bundle.AddPortAction_title());
        widget = matrixWidget;
        setActionCommand(ID);
        setLargeIcon(ICON);
    }

    /**
     * A property change whose new value is a MatrixWidget selects that widget and enables the
     * action; any other new value, including null, clears the widget and disables the action.
     */
    public AddPortAction(SuperGridViewScene scene) {
        super(Bundle.AddPortAction_title());
        
        scene.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Object o = evt.getNewValue();
                if (o instanceof MatrixWidget) {
                    widget = (MatrixWidget) o;
                    setEnabled(true);
                } else {
                    setEnabled(false);
                    widget = null;
                }
            }
        });
        setActionCommand(ID);
        setLargeIcon(ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is built and shown later on the Swing event thread, and the widget is read at
        // that time, so a selection change in between decides the target.
        SwingUtilities.invokeLater(() -> {
            if (widget != null) {
                AssignmentPanelView<ExtenderData> view = new AssignmentPanelView<>(ExtenderData.class, getAvailableTableModel(), getTableColumnModel());
                view.setData(getDataCollection());
                // Comparators are set only when the sorter is a DefaultTableRowSorter; indices 0
                // to 3 follow the name, port, type and device column order of getTableColumnModel
                // and ADTM.
                if (view.getComponent().getRowSorter() instanceof DefaultTableRowSorter) {
                    ((DefaultTableRowSorter) view.getComponent().getRowSorter()).setComparator(0, new TransformerComparator<>(String.class, Nameable.TRANSFORMER_NAME));
                    ((DefaultTableRowSorter) view.getComponent().getRowSorter()).setComparator(1, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
                    ((DefaultTableRowSorter) view.getComponent().getRowSorter()).setComparator(2, new TransformerComparator<>(String.class, ExtenderTypeTransformer.INSTANCE));
                    ((DefaultTableRowSorter) view.getComponent().getRowSorter()).setComparator(3, new TransformerComparator<>(String.class, NameParentTransformer.INSTANCE));
                }
                final BaseDialog dlg = BaseDialog.create(Bundle.AddPortAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, new JScrollPane(view.getComponent()), BaseDialog.Option.OK, BaseDialog.Option.CANCEL);

                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setSize(440, 300);
                dlg.setResizable(false);
                dlg.setVisible(true);

                // Ports are added only on OK; each selected extender yields a PortData holding the
                // matrix, the extender id, its port and whether it is a CPU type.
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    for (ExtenderData extenderData : view.getSelectedItems()) {
                        widget.getMatrixData().addPort(new PortData(widget.getMatrixData(), extenderData.getId(), extenderData.getPort(), extenderData.isCustCpuType()));
                    }
                }
            }
        });
    }

    /**
     * Returns the CPU and CON extenders of the widget's model whose port is not already among the
     * matrix's ports. For example, with ports 3 and 7 present, an extender on port 3 is dropped.
     * Without a model it logs an error and returns an empty list.
     */
    private Collection<ExtenderData> getDataCollection() {
        Collection<ExtenderData> activeExtenders = Collections.emptyList();
        final TeraSwitchDataModel model = widget.getMatrixData().getModel();
        if (model != null) {
            try {
                // reload ExtenderData
                model.reloadExtenderData();
            } catch (ConfigException | BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
            activeExtenders = model.getConfigData().getConfigDataManager().getActiveExtenders();
            // Entries are removed through the iterator from the collection returned by
            // getActiveExtenders, so that collection must support removal.
            Iterator<ExtenderData> iter = activeExtenders.iterator();
            while (iter.hasNext()) {
                ExtenderData extenderData = iter.next();
                if (!extenderData.isCustConType() && !extenderData.isCustCpuType()) {
                    // remove if not CPU or CON
                    iter.remove();
                } else {
                    // One matching port is enough to drop the extender; break stops the inner loop
                    // so iter.remove runs at most once per entry.
                    for (PortData portData : widget.getMatrixData().getPorts()) {
                        if (extenderData.getPort() == portData.getPort()) {
                            // remove already added port
                            iter.remove();
                            break;
                        }
                    }
                }
            }
        } else {
            LOG.log(System.Logger.Level.ERROR, "model == null");
        }
        return activeExtenders;
    }

    /**
     * Builds four columns over the shared table model, each with an alternating-row renderer whose
     * transformer turns the row's ExtenderData into the shown value. Minimum widths are 140, 45,
     * 85 and 140 pixels.
     */
    protected TableColumnModel getTableColumnModel() {
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        TableColumn tc = CommonTableUtility.createColumn(getAvailableTableModel(), 0, nameRenderer);
        tc.setMinWidth(140);
        columnModel.addColumn(tc);

        AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        tc = CommonTableUtility.createColumn(getAvailableTableModel(), 1, portRenderer);
        tc.setMinWidth(45);
        columnModel.addColumn(tc);

        AlternatingRowTableCellRenderer typeRenderer = new AlternatingRowTableCellRenderer();
        typeRenderer.setObjectTransformer(ExtenderTypeTransformer.INSTANCE);
        tc = CommonTableUtility.createColumn(getAvailableTableModel(), 2, typeRenderer);
        tc.setMinWidth(85);
        columnModel.addColumn(tc);

        AlternatingRowTableCellRenderer deviceRenderer = new AlternatingRowTableCellRenderer();
        deviceRenderer.setObjectTransformer(DeviceNameTransformer.INSTANCE);
        tc = CommonTableUtility.createColumn(getAvailableTableModel(), 3, deviceRenderer);
        tc.setMinWidth(140);
        columnModel.addColumn(tc);

        return columnModel;
    }

    protected AssignmentDataTableModel<ExtenderData> getAvailableTableModel() {
        if (assignedTableModel == null) {
            assignedTableModel = new ADTM<>();
        }
        return assignedTableModel;
    }

    /**
     * Table model whose column headers come from the AddPortAction bundle keys and whose cells all
     * hold the row object itself, leaving display to the renderers.
     */
    public static class ADTM<T> extends AssignmentDataTableModel<T> {

        private final static String[] COLUMN_NAMES = {
            "AddPortAction.column.name.text",
            "AddPortAction.column.port.text",
            "AddPortAction.column.type.text",
            "AddPortAction.column.device.text"
        };

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int columnIDX) {
            // A column index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return NbBundle.getMessage(AddPortAction.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        protected Object getValueAtImpl(List<T> dataCollection, int rowIDX, int columnIDX) {
            // A row index past the end yields null instead of throwing.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
        }
    }
}
