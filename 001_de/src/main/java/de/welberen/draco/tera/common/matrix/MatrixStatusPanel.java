/*
 * Shows matrix hardware status in a two-column Swing table that allows no selection or focus. The
 * constructor takes the TeraSwitchDataModel from the lookup and wraps it in a StatusTableModel,
 * and initComponent builds fixed columns, the table and a scroll pane around it. Column 1 cells go
 * through StatusTableCellRenderer, whose StatusObjectTransformer turns a MatrixStatusData into a
 * status text chosen by row index, while the renderer colors the same cell from the same flags.
 * Rows 0 to 6 stand for the temperature, four power supply and two fan checks, so both switches
 * must keep this row order in step with the table model.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.TableRendererInformation;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixStatusData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MatrixStatusPanel extends JPanel {

    /**
     * Created before initComponent because every column factory and the table read it; the
     * finished table is handed back to it afterwards.
     */
    private final StatusTableModel statusTableModel;

    /**
     * Whatever the lookup returns for TeraSwitchDataModel, including null when none is registered,
     * goes unchanged into the StatusTableModel.
     */
    public MatrixStatusPanel(final LookupModifiable lookupModifiable) {
        super(new BorderLayout());
        TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        statusTableModel = new StatusTableModel(model);
        initComponent();
    }

    private void initComponent() {
        // Columns are built by hand into a fresh column model, and automatic column creation is
        // switched off further down so the table never replaces them with columns derived from the
        // model.
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        TableColumn tc = CommonTableUtility.createColumnText(statusTableModel, 0);
        // Equal minimum and maximum pin column 0 to exactly 120 pixels, so column 1 takes all the
        // remaining width.
        tc.setMinWidth(120);
        tc.setMaxWidth(120);
        columnModel.addColumn(tc);

        tc = CommonTableUtility.createColumnText(statusTableModel, 1);
        // Only column 1 gets this renderer, and it carries StatusObjectTransformer, which maps the
        // cell's MatrixStatusData to a status text for its row.
        final StatusTableCellRenderer renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new StatusObjectTransformer());
        tc.setCellRenderer(renderer);
        columnModel.addColumn(tc);

        final ExtTable table = CommonTableUtility.createTable(statusTableModel, columnModel);
        // No cell can be selected and the table cannot take keyboard focus.
        table.setCellSelectionEnabled(false);
        table.setFocusable(false);
        table.setAutoCreateColumnsFromModel(false);

        // The model gets the table only after the columns, selection and focus settings are in
        // place.
        statusTableModel.setTable(table);

        final JScrollPane scrollPane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        // The empty border keeps the scroll pane from drawing its own frame inside this panel.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * prepare must run before transform for every cell, because the row index it stores decides
     * which check is used; the field keeps its value, so a transform without a fresh prepare
     * reuses the previous cell's row.
     */
    private static final class StatusObjectTransformer implements ObjectTransformer.Prepared {

        /**
         * Starts at 0, so a transform before any prepare applies the temperature check.
         */
        private int row = 0;

        @Override
        public void prepare(ObjectTransformer.Information information) {
            // Information of any other type leaves the stored row unchanged.
            if (information instanceof TableRendererInformation) {
                row = ((TableRendererInformation) information).getRow();
            }
        }

        @Override
        public Object transform(Object o) {
            // Values that are not MatrixStatusData, and rows outside 0 to 6, fall through and are
            // returned unchanged.
            if (o instanceof MatrixStatusData) {
                MatrixStatusData data = (MatrixStatusData) o;

                switch (row) {
                    case 0:
                        // The temperature alert counts only while the Mindspeed flag is set; when
                        // it is not set, not available is shown even if an alert flag is present.
                        if (data.isMindspeedActive()) {
                            return data.hasTemperatureAlert() ? Bundle.StatusObjectTransformer_matrix_temp() : Bundle.StatusObjectTransformer_ok();
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }

                    case 1:
                        // Power supplies: unavailable gives not available, an error wins over the
                        // ok flag, ok without error gives on, and available with neither flag
                        // gives off. Example: available with both error and ok set yields alert.
                        if (data.isPower1Available()) {
                            if (data.hasPower1Error()) {
                                return Bundle.StatusObjectTransformer_alert();
                            } else if (data.isPower1Ok()) {
                                return Bundle.StatusObjectTransformer_on();
                            } else {
                                return Bundle.StatusObjectTransformer_off();
                            }
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }

                    case 2:
                        if (data.isPower2Available()) {
                            if (data.hasPower2Error()) {
                                return Bundle.StatusObjectTransformer_alert();
                            } else if (data.isPower2Ok()) {
                                return Bundle.StatusObjectTransformer_on();
                            } else {
                                return Bundle.StatusObjectTransformer_off();
                            }
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }

                    case 3:
                        if (data.isPower3Available()) {
                            if (data.hasPower3Error()) {
                                return Bundle.StatusObjectTransformer_alert();
                            } else if (data.isPower3Ok()) {
                                return Bundle.StatusObjectTransformer_on();
                            } else {
                                return Bundle.StatusObjectTransformer_off();
                            }
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }

                    case 4:
                        if (data.isPower4Available()) {
                            if (data.hasPower4Error()) {
                                return Bundle.StatusObjectTransformer_alert();
                            } else if (data.isPower4Ok()) {
                                return Bundle.StatusObjectTransformer_on();
                            } else {
                                return Bundle.StatusObjectTransformer_off();
                            }
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }

                    case 5:
                        // A fan counts as reporting when either flag is set; ok is shown only for
                        // ok without error, so ok and error both set yields alert, and neither
                        // flag yields not available.
                        if (data.isFan1Ok() || data.hasFan1Error()) {
                            return data.isFan1Ok() && !data.hasFan1Error() ? Bundle.StatusObjectTransformer_ok() : Bundle.StatusObjectTransformer_alert();
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }

                    case 6:
                        if (data.isFan2Ok() || data.hasFan2Error()) {
                            return data.isFan2Ok() && !data.hasFan2Error() ? Bundle.StatusObjectTransformer_ok() : Bundle.StatusObjectTransformer_alert();
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }
                }
            }

            return o;
        }
    }

    /**
     * Colors column 1 cells by the same per-row checks as StatusObjectTransformer: a passed check
     * gets a brightened FullAccessColor, a failed one MatrixErrorColor, and a check with unknown
     * state keeps the color the superclass gave it.
     */
    private static final class StatusTableCellRenderer extends AlternatingRowTableCellRenderer {

        private StatusTableCellRenderer() {
            setUneditableColor(Color.GRAY);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The color logic sits in finally, so it runs after the superclass has set up the
            // returned component and its foreground replaces the superclass's choice.
            try {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            } finally {
                if (value instanceof MatrixStatusData) {
                    MatrixStatusData data = (MatrixStatusData) value;

                    // These cases must stay in step with the row cases of StatusObjectTransformer.
                    switch (row) {
                        case 0:
                            if (data.isMindspeedActive()) {
                                setForeground(!data.hasTemperatureAlert());
                            }
                            break;
                        case 1:
                            // Color is set only when the supply reports ok or error; an available
                            // supply with neither flag, shown as off, keeps the superclass color.
                            // With both flags set, the error flag selects the error color.
                            if (data.isPower1Available() && (data.isPower1Ok() || data.hasPower1Error())) {
                                setForeground(!data.hasPower1Error());
                            }
                            break;
                        case 2:
                            if (data.isPower2Available() && (data.isPower2Ok() || data.hasPower2Error())) {
                                setForeground(!data.hasPower2Error());
                            }
                            break;
                        case 3:
                            if (data.isPower3Available() && (data.isPower3Ok() || data.hasPower3Error())) {
                                setForeground(!data.hasPower3Error());
                            }
                            break;
                        case 4:
                            if (data.isPower4Available() && (data.isPower4Ok() || data.hasPower4Error())) {
                                setForeground(!data.hasPower4Error());
                            }
                            break;
                        case 5:
                            if (data.isFan1Ok() || data.hasFan1Error()) {
                                // Both fan flags set gives the error color, matching the alert
                                // text.
                                setForeground(data.isFan1Ok() && !data.hasFan1Error());
                            }
                            break;
                        case 6:
                            if (data.isFan2Ok() || data.hasFan2Error()) {
                                setForeground(data.isFan2Ok() && !data.hasFan2Error());
                            }
                            break;
                        default:
                            // Rows beyond 6 get the look and feel's inactive text color.
                            setForeground(UIManager.getColor("textInactiveText"));
                    }
                }
            }
        }

        /**
         * Maps a pass flag to a UIManager color: true gives a brightened FullAccessColor, false
         * gives MatrixErrorColor.
         */
        public void setForeground(boolean ok) {
            setForeground(ok ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("MatrixErrorColor"));
        }
    }
}
