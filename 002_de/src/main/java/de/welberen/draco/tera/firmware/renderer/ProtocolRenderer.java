/*
 * Renders the firmware update protocol table, colouring each row by the UpdateState held in its
 * last column. Each cell whose own value is an UpdateState shows a localized message instead of
 * the constant name. Selected cells always take the look-and-feel selection colours. An unselected
 * row keeps whatever background the superclass set, unless its state calls for a warning or error
 * colour.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class ProtocolRenderer extends AlternatingRowTableCellRenderer {
    
    /** Creates a new instance of ProtocolRenderer */
    public ProtocolRenderer() {
    }
    
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        // The row's state is always read from the last column, so every column of a row gets the
        // same colour. If that value is not an UpdateState, no state colouring happens.
        Object obj = table.getValueAt(row, table.getColumnCount() -1);
        if (isSelected) {
            // The selection colours take precedence, so a selected failed row shows no error
            // colour.
            setBackground(UIManager.getColor( "Table[Enabled+Selected].textBackground" ));
            setForeground(UIManager.getColor( "Table[Enabled+Selected].textForeground" ));
        } else {                  
            if (obj instanceof UpdateState) {
              final UpdateState type = (UpdateState) obj;
              // FILE_NOT_FOUND_ERROR is tested first, so it gets the warning colour even though it
              // is not in the list of accepted states below.
              if (type ==  UpdateState.FILE_NOT_FOUND_ERROR){
                  setBackground(UIManager.getColor( "State.Warning" ));                  
              } else if (type != UpdateState.OK && type != UpdateState.NO_UPDATE_REQUIRED
                   && type != UpdateState.SWITCH_RESTART && type != UpdateState.IORESTART && type != UpdateState.ABORTED ) {
                  // Any other state outside OK, NO_UPDATE_REQUIRED, SWITCH_RESTART, IORESTART and
                  // ABORTED counts as an error. For example, WRITE_ERROR or CHECKSUM_ERROR turns
                  // the row to the error colour, while ABORTED leaves the superclass background.
                  setBackground(UIManager.getColor( "State.Error" ));
              } 
            }
        }

        
        
        // Every cell label is left-aligned, whether or not its value is an UpdateState.
        if ( component instanceof JLabel ) {
                JLabel label = (JLabel) component;
                label.setHorizontalAlignment( SwingConstants.LEFT );
                
                // The text is replaced only when the cell's own value is an UpdateState. Other
                // columns of the same row keep the superclass text.
                if (value instanceof UpdateState) {
                    final UpdateState type = (UpdateState) value;
                    
                    switch (type) {
                    case OK:
                        label.setText(Bundle.ProtocolRenderer_Ok());                                
                        break;
                    case NO_UPDATE_REQUIRED:
                        label.setText(Bundle.ProtocolRenderer_NoUpdate());                                
                        break;
                    case ABORTED:
                        label.setText(Bundle.ProtocolRenderer_Aborted());                                
                        break;
                    case IORESTART:
                        label.setText(Bundle.ProtocolRenderer_IORestart());                                
                        break;
                    case SWITCH_RESTART:
                        label.setText(Bundle.ProtocolRenderer_SwitchRestart());                                
                        break;
                    case INIT_ERROR:
                        label.setText(Bundle.ProtocolRenderer_Init());                                
                        break;
                    case FILE_NOT_FOUND_ERROR:
                        label.setText(Bundle.ProtocolRenderer_fileNotFound());                                
                        break;
                    case CONFIG_FILE_ERROR:
                        label.setText(Bundle.ProtocolRenderer_ConfigFile());                                
                        break;
                    case OPEN_ERROR:
                        label.setText(Bundle.ProtocolRenderer_Open());                                
                        break;
                    case WRITE_ERROR:
                        label.setText(Bundle.ProtocolRenderer_Write());                                
                        break;
                    case CLOSE_ERROR:
                        label.setText(Bundle.ProtocolRenderer_Close());                                
                        break;
                    case RESTART_ERROR:
                        label.setText(Bundle.ProtocolRenderer_Restart());                                
                        break;
                    case CHECKSUM_ERROR:
                        label.setText(Bundle.ProtocolRenderer_Checksum());                                
                        break;
                    case VERSION_CHECK:
                        label.setText(Bundle.ProtocolRenderer_VersionCheck());                                
                        break;
                    // Any constant not listed above falls back to its enum name, so it is still
                    // shown, only without a localized message.
                    default:
                        label.setText(type.toString());
                    }
                }
            }
        
        
        
        return component;
    }
    
}
