/*
 * Renders log table cells coloured by severity. For each cell it reads a numeric level from the
 * row's second-to-last column and maps it through LogLevel to a localized name and a background
 * colour. It then applies these to the label that the default renderer returns. Every label is
 * left-aligned, and only column 2 has its text replaced by the level name.
 */
package de.welberen.draco.tera.firmware.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class LogRenderer extends DefaultTableCellRenderer {

    /**
     * Level
     */
    enum LogLevel {

        /**
         * Ids run from 0 to 7 in declaration order. valueOf(int) matches the number stored in the
         * table against this id, not against the ordinal.
         */
        DEBUG(0, Bundle.LogRenderer_debug(), new Color(203, 207, 254)),
        INFO(1, Bundle.LogRenderer_info(), new Color(255, 255, 255)),
        NOTICE(2, Bundle.LogRenderer_notice(), new Color(242, 242, 242)),
        WARNING(3, Bundle.LogRenderer_warning(), new Color(255, 252, 185)),
        ERROR(4, Bundle.LogRenderer_error(), new Color(252, 216, 218)),
        CRITICAL(5, Bundle.LogRenderer_critical(), new Color(251, 196, 199)),
        ALERT(6, Bundle.LogRenderer_alert(), new Color(250, 175, 180)),
        EMERGENCY(7, Bundle.LogRenderer_emergency(), new Color(250, 160, 167));

        private int id;
        private String name;
        private Color color;

        LogLevel(int id, String name, Color color) {
            this.id = id;
            this.name = name;
            this.color = color;
        }

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public Color getColor() {
            return this.color;
        }


        /**
         * Get the LogLevel by its (int) id.
         * @param id
         */
        public static LogLevel valueOf(int id) {
            // Linear search over all eight constants. An id outside 0..7 ends in the
            // IllegalArgumentException below, which propagates out of
            // getTableCellRendererComponent.
            for (LogLevel logLevel : values()) {
                if (logLevel.getId() == id) {
                    return logLevel;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }



    };

    /**
     * Text colour for unselected cells only; selected cells use the level colour as their text
     * colour instead.
     */
    private static final Color COLOR_FOREGROUND = new Color(96, 96, 96);

    public LogRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The level comes from the second-to-last column of the view, whatever column is being
        // rendered. For example, "3" there selects WARNING and a pale yellow background. A value
        // that is not an integer string throws NumberFormatException.
        final int type = Integer.parseInt(table.getValueAt(row, table.getColumnCount() - 2).toString());
        
        if ( component instanceof JLabel ) {
            final JLabel label = (JLabel) component;
            
            label.setHorizontalAlignment(SwingConstants.LEFT);
            
            final LogLevel level = LogLevel.valueOf(type);
            
            // Column 2 shows the localized level name in place of the cell's own value; every
            // other column keeps the text set by the superclass.
            if (column == 2) {
                label.setText(level.getName());
            }
            
            final Color color = level.getColor();

            // A selected cell gets the level colour as its text colour and the UI manager's
            // selection background as its background.
            if (isSelected) {

                if (color != null) {
                    setForeground(color);
                } else {
                    setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
                }

                setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            } else {

                // An unselected cell gets grey text over the level's own background, so a whole
                // row shares one severity colour.
                setForeground(COLOR_FOREGROUND);

                if (color != null) {
                    setBackground(color);
                }
            }
        }

        return component;
    }
}
