/*
 * Makes a LayoutableScreenPanel a move-only drag source for its assigned CPU id. It is also a drop
 * target that accepts the CPU flavor but imports nothing. The source panel is kept in a field from
 * createTransferable until exportDone, which clears that panel's CPU once a move finishes.
 */
package de.welberen.draco.tera.switchpreview.dragndrop;

import de.welberen.draco.tera.switchpreview.LayoutableScreenPanel;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ScreenCpuTransferHandler extends TransferHandler {

    private LayoutableScreenPanel screen = null;

    public ScreenCpuTransferHandler() {
        super();
    }

    @Override
    public boolean canImport(final TransferHandler.TransferSupport info) {
        return info.isDataFlavorSupported(CpuDataFlavor.CPU_DATA_FLAVOR);
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        // The panel is remembered even when null is returned below, so exportDone always has a
        // panel to check.
        screen = (LayoutableScreenPanel) c;
        if (screen.getCpuData() != null) {
            return new CpuTransferable(screen.getCpuData().getId());
        }

        return null;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.MOVE;
    }

    @Override
    public boolean importData(final TransferHandler.TransferSupport info) {
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        if (screen != null && action == TransferHandler.MOVE) {
            // -1 is set only after a MOVE, and a COPY or cancelled drag leaves the panel's CPU in
            // place.
            screen.setCpuDevice(-1);
            screen.repaint();
        }
        // The field is reset in every case, so a later export never acts on a stale panel.
        screen = null;

    }

}
