/*
 * Combo box table cell editor for the CPU/CON status grids. The drop-down list shows every choice
 * as the edited column's two-digit number in bold, coloured by value: 1 in the monitor colour, 2
 * in the KM colour and 3 in the combined colour. The 0 choice appears as a blank entry.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.combobox.AdaptableComboBox;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingConstants;

final class CpuConStatusEditor extends ComboBoxTableCellEditor {

    /**
     * One renderer is shared by all list rows; the editor rewrites its messageText each time
     * editing starts.
     */
    private final ListRenderer renderer;

    //<editor-fold defaultstate="collapsed" desc=" constructor ">
    public CpuConStatusEditor(final Color colorMon, final Color colorKM, final Color colorMonKM) {
        renderer = new ListRenderer(colorMon, colorKM, colorMonKM);
        getComponent().setRenderer(renderer);
        // The combo box must be an AdaptableComboBox or this cast throws; its popup width is fixed
        // at 60.
        AdaptableComboBox.class.cast(getComponent()).setPopupWidth(60);
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc=" Overrides ">
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        try {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        } finally {
            // Set in finally, after super has returned, so list items rendered afterwards show
            // this column, e.g. "07" for column 7.
            renderer.messageText = String.format("%02d", column);
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc=" ListRenderer ">
    private static final class ListRenderer extends ValueTransformerListCellRenderer {

        /**
         * Placeholder shown only until the first editor call sets the column number.
         */
        private String messageText = "dummyTODO";

        private final Color colorMon;
        private final Color colorKM;
        private final Color colorMonKM;

        //<editor-fold defaultstate="collapsed" desc=" constructor ">
        public ListRenderer(final Color colorMon, final Color colorKM, final Color colorMonKM) {
            this.colorMon = colorMon;
            this.colorKM = colorKM;
            this.colorMonKM = colorMonKM;
            // No border and centred text, so the number sits in the middle of each list row.
            setBorder(BorderFactory.createEmptyBorder());
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc=" Overrides ">
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            try {
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            } finally {

                // Runs after the superclass has set text and colours, so the bold column number
                // replaces each item's own text.
                setText(String.format("<html><b>%s</b>", messageText));
                if (null != value) {
                    // Items must be Integer or the cast throws. A null item keeps the number with
                    // the superclass colour.
                    switch (Integer.class.cast(value)) {
                        case 0:
                            // Value 0 shows a blank and, like values above 3, keeps the superclass
                            // foreground.
                            setText(" ");
                            break;
                        case 1:
                            setForeground(colorMon);
                            break;
                        case 2:
                            setForeground(colorKM);
                            break;
                        case 3:
                            setForeground(colorMonKM);
                            break;
                        default:
                            break;
                    }
                }
            }

        }

        //</editor-fold>
    }

    //</editor-fold>
}
