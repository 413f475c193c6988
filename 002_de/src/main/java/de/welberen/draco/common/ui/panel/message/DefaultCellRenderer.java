/*
 * Colors message table cells by the severity of the message in each row, on top of the
 * alternating-row rendering of its superclass. Severity colors come from look-and-feel keys read
 * once when the class loads and are kept in an EnumMap per instance. The severity is read from the
 * MessageTableModel while its lock is held. An optional RendererAdapter can then replace the cell
 * text.
 */
package de.welberen.draco.common.ui.panel.message;

import de.welberen.draco.common.panel.message.Constants;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;

import java.awt.Color;
import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

public class DefaultCellRenderer extends AlternatingRowTableCellRenderer {

   /**
    * Any of these is null when the current look and feel defines no value for its key. Null
    * severity colors are skipped when painting.
    */
   private static final Color COLOR_DEBUG = UIManager.getColor("MessagePanel.debug");
   private static final Color COLOR_INFO = UIManager.getColor("MessagePanel.info");
   private static final Color COLOR_NOTICE = UIManager.getColor("MessagePanel.notice");
   private static final Color COLOR_WARN = UIManager.getColor("MessagePanel.warning");
   private static final Color COLOR_ERROR = UIManager.getColor("MessagePanel.error");
   private static final Color COLOR_SUCCESS = UIManager.getColor("MessagePanel.success");
   private static final Color COLOR_FOREGROUND = UIManager.getColor("MessagePanel.textForeground");
   private static final Color COLOR_FOREGROUND2 = UIManager.getColor("MessagePanel.textForeground2");

   private RendererAdapter adapter;
   
   private final Map<Constants.Severity, Color> colorMap = new EnumMap<>(Constants.Severity.class);
   
   public DefaultCellRenderer() {
      this(null);
   }
   
   public DefaultCellRenderer(RendererAdapter adapter) {
      super();
      this.adapter = adapter;
      colorMap.put(Constants.Severity.DEBUG, COLOR_DEBUG);
      colorMap.put(Constants.Severity.INFO, COLOR_INFO);
      colorMap.put(Constants.Severity.NOTICE, COLOR_NOTICE);
      colorMap.put(Constants.Severity.WARNING, COLOR_WARN);
      colorMap.put(Constants.Severity.ERROR, COLOR_ERROR);
      colorMap.put(Constants.Severity.SUCCESS, COLOR_SUCCESS);

   }

   @Override
   public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
      final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      final TableModel model = table.getModel();
      if (model instanceof MessageTableModel) {
         MessageTableModel messageTableModel = (MessageTableModel) model;
         messageTableModel.getLock().lock();
         Constants.Severity severity = Constants.Severity.INFO;
         try {
            // The view row is converted to a model row, so sorting or filtering of the table still
            // picks the right message. The model's lock is held because getSeverity reads the row
            // list without locking.
            severity = messageTableModel.getSeverity(table.convertRowIndexToModel(row));
         } finally {
            messageTableModel.getLock().unlock();
         }
         setEnabled(true);
         setHorizontalAlignment(SwingConstants.LEFT);
         final Color color = colorMap.get(severity);
         // Selected rows keep the selection background and only take the severity color as their
         // text color.
         if (isSelected) {
            if (color != null) {
               setForeground(color);
            }
         } else {
            // For unselected rows, INFO and NOTICE use the first text color and every other
            // severity uses the second. The severity color becomes the background.
            if(severity == Constants.Severity.INFO || severity == Constants.Severity.NOTICE) {
               setForeground(COLOR_FOREGROUND);
            }
            else {
               setForeground(COLOR_FOREGROUND2);
            }
            if (color != null) {
               setBackground(color);
            }
         }
      }
      // Runs for any table model, so an adapter also formats cells of tables that are not message
      // tables.
      if(adapter != null && comp instanceof JLabel) {
         ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
         ((JLabel) comp).setText(adapter.formatValue(value));
      }

      return comp;
   }

}
