/*
 * Reads the EDID of the extender in the clicked table row and shows it in a property sheet.
 * readEdid puts the extender into service mode, waits a second, fetches the EDID bytes for its
 * three levels, parses them and labels the result with the extender's id and name. It then places
 * the result in the sheet as a node. Errors appear in a modal dialog shown while holding the
 * shared DialogQueue lock. Service mode is always switched off again in the finally block, which
 * shows its own dialog if that fails.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.button.SelectiveButton;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.awt.event.ActionEvent;
import java.beans.IntrospectionException;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.openide.nodes.Node;
import org.openide.util.Exceptions;

public class ShowEdidButton extends SelectiveButton {
    private static final Logger LOG = Logger.getLogger(ShowEdidButton.class.getName());
    private final LookupModifiable lm;
    private final JTable table;
    private final ExtPropertySheet ps;
    
    public ShowEdidButton(LookupModifiable lm, JTable table, ExtPropertySheet ps) {
        super(Bundle.ShowEdidButton_title(), table);
        this.lm = lm;
        this.table = table;
        this.ps = ps;
    }

    @Override
    protected void actionPerformedImpl(int row, int column, ActionEvent ae) {
        // Column -1 returns the whole row object from the model, not a cell value, so the
        // extender's levels and name are available.
        Object obj = table.getValueAt(row, -1); // get raw object from model !
        if (obj instanceof FirmwareTableData) {
            FirmwareTableData ftd = (FirmwareTableData)obj;
            if (readEdid(ftd)) {
            }
        }
    }
    
    private boolean readEdid(FirmwareTableData ftd) {
        boolean successful = false;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        try {
            // Service mode is set on the first two levels, and the one-second pause gives the
            // extender time before the EDID is requested.
            model.setServiceMode((byte)ftd.getLevel1(), (byte)ftd.getLevel2(), true);
            try  {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            final byte[] data = model.getEdid((byte)ftd.getLevel1(), (byte)ftd.getLevel2(), (byte)ftd.getLevel3());
            // A null or empty answer leaves the property sheet showing whatever it showed before.
            if (data != null && data.length > 0) {
                EdidData edidData = EdidParser.parse(data);

                edidData.setExtenderID(ftd.getExtenderId());
                edidData.setExtenderName(ftd.getExtenderName());
                EdidDataNode node = new EdidDataNode(edidData);
                ps.setNodes(new Node[]{node});
            }
        } catch (ConfigException | BusyException | IntrospectionException ex) {
            LOG.log(Level.SEVERE, null, ex);
            // Taking the DialogQueue lock serialises this error dialog with any other dialog that
            // uses the same queue.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.ShowEdidButton_error_edid_message(), Bundle.ShowEdidButton_error_edid_message(), JOptionPane.ERROR_MESSAGE);
            } finally {
                lock.unlock();
            }
            return successful;
        } finally {
            try {
                // Runs on every path, including after an error, so the extender does not stay in
                // service mode. A failure here is logged with the three levels and shown in a
                // separate dialog.
                model.setServiceMode((byte)ftd.getLevel1(), (byte)ftd.getLevel2(), false);
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", (byte) ftd.getLevel1(), (byte) ftd.getLevel2(), (byte) ftd.getLevel3(), ex.getMessage()));
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.ShowEdidButton_error_servicemode_message(), Bundle.ShowEdidButton_error_servicemode_message(), JOptionPane.ERROR_MESSAGE);
                } finally {
                    lock.unlock();
                }
            }
        }
        return successful;
    }
}
