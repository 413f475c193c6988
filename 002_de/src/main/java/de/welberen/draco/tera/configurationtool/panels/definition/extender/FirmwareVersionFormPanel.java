/*
 * Shows the firmware modules of the extender held by the object reference as a table of name, type
 * and current version, with an ExtenderInfoPanel below it. FirmwareVersionTableModel supplies the
 * rows, and every table-model event refreshes the info panel from the same reference.
 * updateComponent also runs whenever the panel is shown. It asks the model for an uncached read
 * when the extender changed or the history component is reloading, then fires a data change,
 * moving that off the event thread when called on it. Each column's renderer uses a Transformer to
 * pick one field out of a FirmwareTableData row.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.firmware.extender.FirmwareDataTableModel;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.renderer.StatusTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

public class FirmwareVersionFormPanel extends JPanel implements ObjectView<ExtenderData> {

    /**
     * Passed to the table model and read again for the info panel, so both always show the
     * extender currently held here.
     */
    private final ObjectReference<ExtenderData> objectReference;
    private final FirmwareVersionTableModel tableModel;
    private final ExtenderInfoPanel extenderInfoPanel;
    /**
     * Only consulted in updateComponent: when it is Reloadable and currently reloading, the table
     * is re-read without cache even for an unchanged extender.
     */
    private final JComponent historyComponent;
    /**
     * Id of the extender last forced to reload; it starts at 0, so the first extender shown with a
     * non-zero id triggers an uncached read.
     */
    private int lastExtenderId = 0;
    private final LookupModifiable lm;

    public FirmwareVersionFormPanel(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final JComponent historyComponent) {
        super(new BorderLayout());

        this.lm = lm;
        this.objectReference = objectReference;
        this.historyComponent = historyComponent;

        tableModel = new FirmwareVersionTableModel(lm, objectReference);
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Runs on every model event so the info panel follows the table; extenderInfoPanel
                // is assigned further down in this constructor and is only read when an event
                // arrives.
                extenderInfoPanel.update(objectReference.getObject());
            }
        });

        // Columns are built by hand so each gets its own renderer; model indices 0, 1 and 2 are
        // name, type and version, and the model's fourth column (date) gets no view column.
        TableColumnModel columnModel = new DefaultTableColumnModel();

        StatusTableCellRenderer renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMNAME));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMTYPE));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMVERSION));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2, renderer));

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Stops JTable from rebuilding its columns from the model on a structure change, which
        // would drop the custom renderers and bring the date column back.
        table.setAutoCreateColumnsFromModel(false);

        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 172));
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.getRowHeader().setBackground(UIManager.getColor("Table.background"));

        add(pane, BorderLayout.NORTH);

        extenderInfoPanel = new ExtenderInfoPanel(lm);
        add(extenderInfoPanel, BorderLayout.CENTER);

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
        // Releases the table model once the panel leaves the component hierarchy; the field is
        // final, so it is not replaced if the panel is added again later.
        tableModel.destroy();
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void updateComponent() {
        // A hidden panel skips the refresh; the componentShown listener calls this again when it
        // appears.
        if (!isShowing()) {
            return;
        }

        ExtenderData extenderData = objectReference.getObject();

        if (extenderData != null) {
            // A new extender id, for example 0 changing to 5 on first display, sets the model's
            // force flag so its next data read uses NO_CACHE.
            if (lastExtenderId != extenderData.getId()) {
                tableModel.forceUpdate();
                lastExtenderId = extenderData.getId();
            } else if (historyComponent instanceof Reloadable) {
                if (((Reloadable) historyComponent).isReloading()) {
                    tableModel.forceUpdate();
                }
            }

            // On the event dispatch thread the data-change event is posted to the Tera request
            // processor, keeping that event and the listener work it starts off the UI thread;
            // elsewhere it fires in place.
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
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isForceDisabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Turns a FirmwareTableData row into the one field its descriptor names, for a
     * StatusTableCellRenderer; any other object, and any descriptor without a case, renders as an
     * empty string.
     */
    private static final class Transformer implements ObjectTransformer {

        private final FirmwareDataTableModel.ColumnDescriptor desc;

        Transformer(final FirmwareDataTableModel.ColumnDescriptor desc) {
            this.desc = desc;
        }

        @Override
        public Object transform(final Object o) {
            if (o instanceof FirmwareTableData) {
                FirmwareTableData ftd = (FirmwareTableData) o;

                switch (desc) {
                    case EXTID:
                        return ftd.getExtenderId();
                    case EXTNAME:
                        return ftd.getExtenderName();
                    case EXTPORT:
                        return ftd.getExtenderPort();
                    case EXTTYPE:
                        return ftd.getExtenderType();
                    case FIRMNAME:
                        return ftd.getName();
                    case FIRMTYPE:
                        return ftd.getType();
                    case FIRMVERSION:
                        // This is the prefix-plus-version text that FirmwareVersionTableModel
                        // stored for the row.
                        return ftd.getCurrentVersion();
                    default:
                        return "";
                }
            }

            return "";
        }
    }
}
