/*
 * Lets a JList of CpuDevice entries act as a copy-only drag source. The selected device's CPU id,
 * not the device itself, is wrapped in a CpuTransferable. As a drop target the list accepts the
 * CPU flavor, but its import step stores nothing, so drops onto it change no data.
 */
package de.welberen.draco.tera.switchpreview.dragndrop;

import de.welberen.draco.tera.switchpreview.CpuDevice;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetEvent;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class CpuListTransferHandler extends TransferHandler {

    private static final Logger LOG = Logger.getLogger(CpuListTransferHandler.class.getName());

    public CpuListTransferHandler() {
        super();
    }

    @Override
    public boolean canImport(final TransferHandler.TransferSupport info) {
        return info.isDataFlavorSupported(CpuDataFlavor.CPU_DATA_FLAVOR);
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        if (c instanceof JList) {
            JList list = (JList) c;
            // The selected entry is read as a CpuDevice, and the cast fails for any other element
            // type.
            CpuDevice cpuDevice = (CpuDevice) list.getSelectedValue();
            return new CpuTransferable(cpuDevice.getCpuData().getId());
        }
        // Components that are not lists give no transferable, so no drag starts from them.
        return null;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY;
    }

    /**
     * Resets the drag and drop state of the transfer support via reflection; never imports any data.
     */
    @Override
    public boolean importData(final TransferHandler.TransferSupport info) {
        try {
            // getDeclaredMethod searches only the runtime class of info itself. Any failure in the
            // lookup, the access change or the call is logged as a warning, and the method still
            // returns false.
            Method m = info.getClass().getDeclaredMethod("setDNDVariables", Component.class, DropTargetEvent.class);
            m.setAccessible(true);
            m.invoke(info, null, null);
        } catch (Exception e) {
            LOG.log(Level.WARNING, null, e);
        }
        return false;
    }
}
