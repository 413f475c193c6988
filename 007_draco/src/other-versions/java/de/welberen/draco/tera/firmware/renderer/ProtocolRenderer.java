/*
 * Renders cells of a protocol table in which each row's last column holds a
 * FirmwareUpdateException.UpdateState. The alternating-row base renderer builds the component
 * first. The whole row is then recolored from that last-column state: selected rows take the
 * look-and-feel selection colors, and error rows take warning or critical colors. Cells whose own
 * value is an UpdateState also get their text replaced by the localized Bundle string, while all
 * other cells keep the base renderer's text.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Implements a cell renderer for drawing the protocol table status information.
 * 
 */
public final class ProtocolRenderer extends AlternatingRowTableCellRenderer {
 
    /**
     * Colors the row from the state in its last column, then, if the cell itself holds an
     * UpdateState, replaces the label text with the matching Bundle string.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        // Uses view indices, so the state must sit in the rightmost visible column; every cell of
        // the row reads that same column, which gives the whole row one color.
        Object obj = table.getValueAt(row, table.getColumnCount() - 1);
        
        // Selection is checked first, so a selected error row shows selection colors rather than
        // warning or critical.
        if (isSelected) {
            setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else if (obj instanceof FirmwareUpdateException.UpdateState) {
            FirmwareUpdateException.UpdateState type = (FirmwareUpdateException.UpdateState) obj;
            if (type == FirmwareUpdateException.UpdateState.FILE_NOT_FOUND_ERROR) {
                setBackground(UIManager.getColor("State.Warning"));
            } else if (! (type == FirmwareUpdateException.UpdateState.OK || 
                        type == FirmwareUpdateException.UpdateState.NO_UPDATE_REQUIRED || 
                        type == FirmwareUpdateException.UpdateState.SWITCH_RESTART || 
                        type == FirmwareUpdateException.UpdateState.IORESTART || 
                        type == FirmwareUpdateException.UpdateState.ABORTED)) {
                // Any other state, for example CHECKSUM_ERROR or WRITE_ERROR, marks the row
                // critical; OK, NO_UPDATE_REQUIRED, SWITCH_RESTART, IORESTART and ABORTED leave
                // the base background.
                setBackground(UIManager.getColor("State.Critical"));
            }       
        }
        
        // Text and alignment changes need a JLabel; any other component is returned with only the
        // colors applied.
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            label.setHorizontalAlignment(JLabel.LEFT);
            // The text depends on the cell's own value, not on the last column, so only cells that
            // hold a state get translated text.
            if (value instanceof FirmwareUpdateException.UpdateState) {
                FirmwareUpdateException.UpdateState type = (FirmwareUpdateException.UpdateState) value;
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
                    // A state without a case here shows its enum toString, untranslated.
                    default:
                        label.setText(type.toString());
                }
            }
        }
        
        return component;
    }
    
}
