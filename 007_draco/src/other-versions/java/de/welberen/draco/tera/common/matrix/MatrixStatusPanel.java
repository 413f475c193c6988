/*
 * Shows the switch's matrix status as a two-column table: a fixed-width label column and a value
 * column whose cells hold MatrixStatusData. Rows are positional: row 0 is matrix temperature, rows
 * 1 to 4 are power supplies, and rows 5 and 6 are fans. StatusObjectTransformer and
 * StatusTableCellRenderer both switch on the row index to pick the field. The transformer turns
 * the data into a status text, and the renderer colours it as ok or error. The table model is
 * built from the TeraSwitchDataModel in the lookup and is handed the table once it exists.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.renderer.TableRendererInformation;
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
     * Built from the lookup's TeraSwitchDataModel; it receives a reference to the table in
     * initComponent.
     */
    private final StatusTableModel statusTableModel;
    
    public MatrixStatusPanel(LookupModifiable lookupModifiable) {
        super(new BorderLayout());
        TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        statusTableModel = new StatusTableModel(model);
        initComponent();
    }
    
    private void initComponent() {
        TableColumnModel columnModel = new DefaultTableColumnModel();
        
        // Column 0 is pinned to exactly 120 px by equal minimum and maximum widths; column 1 takes
        // the rest.
        TableColumn tc = CommonTableUtility.createColumnText(statusTableModel, 0);  
        tc.setMinWidth(120);
        tc.setMaxWidth(120);
        columnModel.addColumn(tc);
        
        tc = CommonTableUtility.createColumnText(statusTableModel, 1);  
        // Column 1 pairs the colouring renderer with the text transformer.
        StatusTableCellRenderer renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new StatusObjectTransformer());
        tc.setCellRenderer(renderer);
        columnModel.addColumn(tc);
        
        ExtTable table = CommonTableUtility.createTable(statusTableModel, columnModel);
        // The table is display-only: no cell selection and no keyboard focus.
        table.setCellSelectionEnabled(false);
        table.setFocusable(false);
        // Keeps the hand-built column model. Otherwise JTable would rebuild default columns when
        // the model's structure changes, dropping the fixed width and the renderer.
        table.setAutoCreateColumnsFromModel(false);
        // Gives the model a reference to its table.
        statusTableModel.setTable(table);
        
        JScrollPane scrollPane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        add(scrollPane, BorderLayout.CENTER);

    }
    
    /**
     * Holds per-cell state: prepare records the row and transform reads it. prepare must therefore
     * run before transform for each cell, and one instance cannot serve two cells at the same
     * time.
     */
    private static final class StatusObjectTransformer implements ObjectTransformer.Prepared {

        private int row = 0;
        
        @Override
        public void prepare(ObjectTransformer.Information i) {
            // Any other information type leaves the previous row in place.
            if (i instanceof TableRendererInformation) {
                row = ((TableRendererInformation) i).getRow();
            }
        }
        
        @Override
        public Object transform(Object o) {
            // Values that are not MatrixStatusData, and rows past 6, are returned unchanged.
            if (o instanceof MatrixStatusData) {
                MatrixStatusData data = (MatrixStatusData) o;
                switch (row) {
                    case 0: { // matrix temperature
                        // Temperature is only reported while isMindspeedActive; then an alert
                        // gives the temperature text and anything else gives ok.
                        if (data.isMindspeedActive() == true) {
                            return (data.hasTemperatureAlert() == true ? Bundle.StatusObjectTransformer_matrix_temp() : Bundle.StatusObjectTransformer_ok());
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }
                    }
                    case 1: { // power supply 1
                        // For power rows 1 to 4, an unavailable supply shows not-available.
                        // Otherwise an error outranks the ok flag: error=true with ok=true gives
                        // alert, and ok=false with no error gives off.
                        if (data.isPower1Available() == true) {
                            return (data.hasPower1Error() == true ? 
                                    Bundle.StatusObjectTransformer_alert() : 
                                    (data.isPower1Ok() == true ? Bundle.StatusObjectTransformer_on() : 
                                    Bundle.StatusObjectTransformer_off()));
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }
                    }
                    case 2: { // power supply 2
                        if (data.isPower2Available() == true) {
                            return (data.hasPower2Error() == true ? 
                                    Bundle.StatusObjectTransformer_alert() : 
                                    (data.isPower2Ok() == true ? Bundle.StatusObjectTransformer_on() : 
                                    Bundle.StatusObjectTransformer_off()));
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }
                    }
                    case 3: { // power supply 3
                        if (data.isPower3Available() == true) {
                            return (data.hasPower3Error() == true ? 
                                    Bundle.StatusObjectTransformer_alert() : 
                                    (data.isPower3Ok() == true ? Bundle.StatusObjectTransformer_on() : 
                                    Bundle.StatusObjectTransformer_off()));
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }
                    }
                    case 4: { // power supply 4
                        if (data.isPower4Available() == true) {
                            return (data.hasPower4Error() == true ? 
                                    Bundle.StatusObjectTransformer_alert() : 
                                    (data.isPower4Ok() == true ? Bundle.StatusObjectTransformer_on() : 
                                    Bundle.StatusObjectTransformer_off()));
                        } else {
                            return Bundle.StatusObjectTransformer_notavailable();
                        }
                    }
                    case 5: { // fan 1
                          // Fans have no availability flag and count as present when the ok or the
                          // error flag is set. They read ok only with ok set and error clear. So
                          // ok=true with error=true shows alert, and both false shows not
                          // available.
                          if (data.isFan1Ok() == true || data.hasFan1Error() == true) {
                              return (data.isFan1Ok() == true && data.hasFan1Error() == false ? Bundle.StatusObjectTransformer_ok() : Bundle.StatusObjectTransformer_alert());
                          } else {
                              return Bundle.StatusObjectTransformer_notavailable();
                          }
                    }
                    case 6: { // fan 2
                          if (data.isFan2Ok() == true || data.hasFan2Error() == true) {
                              return (data.isFan2Ok() == true && data.hasFan2Error() == false ? Bundle.StatusObjectTransformer_ok() : Bundle.StatusObjectTransformer_alert());
                          } else {
                              return Bundle.StatusObjectTransformer_notavailable();
                          }
                    }
                }
            }
            
            return o;
        }
    }
    
    /**
     * Colours status cells after the alternating-row base renderer has set them up, switching on
     * the same row indices as the transformer.
     */
    private static final class StatusTableCellRenderer extends AlternatingRowTableCellRenderer {

        private StatusTableCellRenderer() {
            // Colour the base renderer uses for uneditable cells.
            setUneditableColor(Color.GRAY);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // super runs first and the colouring in finally runs afterwards, so the status colour
            // overrides the one super set. The finally block also runs if super throws.
            try {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            } finally {
                if (value instanceof MatrixStatusData) {
                    MatrixStatusData data = (MatrixStatusData) value;
                    switch (row) {
                        case 0: { // matrix temperature
                            // Temperature is coloured only with mindspeed active: the ok colour
                            // without an alert, the error colour with one. Otherwise super's
                            // colour stays.
                            if (data.isMindspeedActive() == true) {
                                setForeground((data.hasTemperatureAlert() != true));
                            }
                            break;
                        }
                        case 1: { // power supply 1
                            // Power 1 and 2: an error takes the error colour, and ok without an
                            // error takes the ok colour. A supply that is off keeps super's
                            // colour.
                            if (data.isPower1Available() == true) {
                                if (data.hasPower1Error() == true) {
                                    setForeground(false);
                                    break;
                                }
                                if (data.isPower1Ok() == true) {
                                    setForeground(true);
                                }
                            }
                            break;
                        }
                        case 2: { // power supply 2
                            if (data.isPower2Available() == true) {
                                if (data.hasPower2Error() == true) {
                                    setForeground(false);
                                    break;
                                }
                                if (data.isPower2Ok() == true) {
                                    setForeground(true);
                                }
                            }
                            break;
                        }
                        case 3: { // power supply 3
                            // Power 3 and 4 colour every available supply, using the ok colour
                            // only when ok is set and no error is flagged. Unlike rows 1 and 2, a
                            // supply that is off shows the error colour here.
                            if (data.isPower3Available() == true) {
                                setForeground(data.isPower3Ok() == true && data.hasPower3Error() == false);
                            }
                            break;
                        }
                        case 4: { // power supply 4
                            if (data.isPower4Available() == true) {
                                setForeground(data.isPower4Ok() == true && data.hasPower4Error() == false);
                            }
                            break;
                        }
                        case 5: { // fan 1
                           // Same presence test as the transformer; a fan with neither flag keeps
                           // super's colour.
                           if (data.isFan1Ok() == true || data.hasFan1Error() == true) {
                              setForeground(data.isFan1Ok() == true && data.hasFan1Error() == false);
                           }
                           break;
                        }
                        case 6: { // fan 2
                           if (data.isFan2Ok() == true || data.hasFan2Error() == true) {
                              setForeground(data.isFan2Ok() == true && data.hasFan2Error() == false);
                           }
                           break;
                        }
                        default: {
                            // Rows past 6 that hold MatrixStatusData are drawn in the inactive
                            // text colour.
                            setForeground(UIManager.getColor("textInactiveText"));
                            break;
                        }
                    }
                }
            }
        }
        
        /**
         * Uses a brighter FullAccessColor for ok and MatrixErrorColor otherwise, both read from
         * UIManager.
         */
        public void setForeground(boolean ok) {
            setForeground(ok ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("MatrixErrorColor"));
        }
    }
}
